/*
 * Carries a set of string fields shared by gateway messages, mapped to and from JSON by Gson.
 * Every field is marked @Expose, so a Gson instance set to handle only exposed fields still reads
 * and writes all of them, and subclasses add their own exposed fields on top. The fields are
 * public and also have getters and setters. Both routes read and write the same state, with no
 * checks or conversion.
 */
package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiGatewayMessageBase
{
	/**
	 * Every field is a String, so dates, times, counters and codes pass through exactly as the
	 * JSON text gives them; nothing here parses or validates them.
	 */
	@Expose
	public String condition_code;
	
	@Expose
	public String host_mid;
	
	@Expose
	public String host_tid;
	
	
	@Expose
	public String message_type;
	
	@Expose
	public String posting_date;
	
	@Expose
	public String retrieval_ref;
	
	/**
	 * The annotation gives the same JSON key as the field name, so renaming the Java field will
	 * not change the key on the wire.
	 */
	@Expose
	@SerializedName("SDK_counter")
	public String SDK_counter;
	
	@Expose
	public String stan;
	
	@Expose
	public String table_data;
	
	@Expose
	public String transaction_date;
	
	@Expose
	public String transaction_time;
	
	@Expose
	public String uuid;

	public String getCondition_code()
	{
		return condition_code;
	}

	public String getHost_mid()
	{
		return host_mid;
	}

	public String getHost_tid()
	{
		return host_tid;
	}

	public String getMessage_type()
	{
		return message_type;
	}

	public String getPosting_date()
	{
		return posting_date;
	}

	public String getRetrieval_ref()
	{
		return retrieval_ref;
	}

	public String getSDK_counter()
	{
		return SDK_counter;
	}

	public String getStan()
	{
		return stan;
	}

	public String getTable_data()
	{
		return table_data;
	}

	public String getTransaction_date()
	{
		return transaction_date;
	}

	public String getTransaction_time()
	{
		return transaction_time;
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setCondition_code(String condition_code)
	{
		this.condition_code = condition_code;
	}
	
	public void setHost_mid(String host_mid)
	{
		this.host_mid = host_mid;
	}
	
	public void setHost_tid(String host_tid)
	{
		this.host_tid = host_tid;
	}
	

	public void setMessage_type(String message_type)
	{
		this.message_type = message_type;
	}

	public void setPosting_date(String posting_date)
	{
		this.posting_date = posting_date;
	}

	public void setRetrieval_ref(String retrieval_ref)
	{
		this.retrieval_ref = retrieval_ref;
	}

	/**
	 * The parameter differs from the field only in case, so the bare name already refers to the
	 * field and needs no this qualifier.
	 */
	public void setSDK_counter(String sDK_counter)
	{
		SDK_counter = sDK_counter;
	}

	public void setStan(String stan)
	{
		this.stan = stan;
	}

	public void setTable_data(String table_data)
	{
		this.table_data = table_data;
	}

	public void setTransaction_date(String transaction_date)
	{
		this.transaction_date = transaction_date;
	}

	public void setTransaction_time(String transaction_time)
	{
		this.transaction_time = transaction_time;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	/**
	 * Lists fields in a different order than they are declared and quotes each value; an unset
	 * field prints as the word null inside the quotes, e.g. stan='null'.
	 */
	@Override
	public String toString()
	{
		return "ApiGatewayMessageBase{" +
		       "message_type='" + message_type + '\'' +
		       ", condition_code='" + condition_code + '\'' +
		       ", transaction_time='" + transaction_time + '\'' +
		       ", transaction_date='" + transaction_date + '\'' +
		       ", retrieval_ref='" + retrieval_ref + '\'' +
		       ", posting_date='" + posting_date + '\'' +
		       ", host_tid='" + host_tid + '\'' +
		       ", host_mid='" + host_mid + '\'' +
		       ", uuid='" + uuid + '\'' +
		       ", SDK_counter='" + SDK_counter + '\'' +
		       ", stan='" + stan + '\'' +
		       ", table_data='" + table_data + '\'' +
		       '}';
	}
}
