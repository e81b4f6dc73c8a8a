package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.Expose;

/**
 * Gateway reply to a key request: the host's response code, with the PIN key in table_data.
 */
public class ApiGatewayPublicKeyResponse
	extends ApiGatewayMessageBase
{
	@Expose
	public String response_code;

	public String getResponse_code()
	{
		return response_code;
	}

	public void setResponse_code(String response_code)
	{
		this.response_code = response_code;
	}

	@Override
	public String toString()
	{
		// Prefixed with the base class's text so logs show the shared fields too.
		return super.toString() + " - " + "ApiGatewayPublicKeyResponse{" +
		       "response_code='" + response_code + '\'' +
		       '}';
	}
}
