/*
 * Maps a JSON reply to string fields through Gson. The constructor presets version, so a reply
 * without a version key keeps "2.0", while one with the key overwrites it.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

public class DHResponse
{
	@SerializedName("messageType")
	public String messageType;

	@SerializedName("version")
	public String version;

	@SerializedName("pubKey")
	public String pubKey;

	@SerializedName("kcv")
	public String kcv;

	@SerializedName("tk")
	public String tk;

	/**
	 * The JSON key ends in ID while the field ends in Id; the annotation links them.
	 */
	@SerializedName("instanceID")
	public String instanceId;

	@SerializedName("respCode")
	public String respCode;


	/**
	 * Gson calls this constructor before filling fields from the JSON, which is why the preset
	 * version survives only when the JSON omits that key.
	 */
	public DHResponse()
	{
		version = "2.0";
	}

	public String getInstanceId()
	{
		return instanceId;
	}

	public String getKcv()
	{
		return kcv;
	}

	public String getMessageType()
	{
		return messageType;
	}

	public String getPubKey()
	{
		return pubKey;
	}

	/**
	 * respCode and version have no setters; they change only through Gson or by direct assignment
	 * to the public fields.
	 */
	public String getRespCode()
	{
		return respCode;
	}

	public String getTk()
	{
		return tk;
	}

	public String getVersion()
	{
		return version;
	}

	public void setInstanceId(String instanceId)
	{
		this.instanceId = instanceId;
	}

	public void setKcv(String key)
	{
		this.kcv = key;
	}

	public void setMessageType(String messageType)
	{
		this.messageType = messageType;
	}

	public void setPubKey(String pubKey)
	{
		this.pubKey = pubKey;
	}


	public void setTk(String tk)
	{
		this.tk = tk;
	}

	@Override
	public String toString()
	{
		return "DHResponse{" +
				"messageType='" + messageType + '\'' +
				"version='" + version + '\'' +
				"pubKey='" + pubKey + '\'' +
				", kcv='" + kcv + '\'' +
				", tk='" + tk + '\'' +
				", instanceId='" + instanceId + '\'' +
				", respCode='" + respCode + '\'' +
				'}';
	}
}
