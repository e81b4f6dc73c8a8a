/*
 * Adds two exposed string fields for a response to the shared base fields.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.Expose;

public class ApiGatewayPINBlockSubmissionResponse
	extends ApiGatewayMessageBase
{
	@Expose
	public String host_timestamp;
	
	@Expose
	public String response_code;

	public String getHost_timestamp()
	{
		return host_timestamp;
	}


	public String getResponse_code()
	{
		return response_code;
	}

	public void setHost_timestamp(String host_timestamp)
	{
		this.host_timestamp = host_timestamp;
	}

	public void setResponse_code(String response_code)
	{
		this.response_code = response_code;
	}

	/**
	 * Output is the base text, then " - ", then this class's block, e.g.
	 * ApiGatewayMessageBase{...} - ApiGatewayPINBlockSubmissionResponse{response_code='...',
	 * host_timestamp='...'}.
	 */
	@Override
	public String toString()
	{
		return super.toString() + " - " + "ApiGatewayPINBlockSubmissionResponse{" +
		       "response_code='" + response_code + '\'' +
		       ", host_timestamp='" + host_timestamp + '\'' +
		       '}';
	}
}
