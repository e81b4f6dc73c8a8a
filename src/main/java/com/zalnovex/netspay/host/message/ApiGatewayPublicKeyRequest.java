package com.zalnovex.netspay.host.message;

/**
 * Gateway request for the PIN encryption key (message type 0800); every field is in the base.
 */
public class ApiGatewayPublicKeyRequest
	extends ApiGatewayMessageBase
{
}
