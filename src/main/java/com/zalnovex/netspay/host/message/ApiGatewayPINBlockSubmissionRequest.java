package com.zalnovex.netspay.host.message;

/**
 * Gateway request that carries the encrypted PIN block in table_data; every field is in the base.
 */
public class ApiGatewayPINBlockSubmissionRequest
	extends ApiGatewayMessageBase
{
}
