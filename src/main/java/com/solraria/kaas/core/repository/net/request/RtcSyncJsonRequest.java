/*
 * Forms an RTC sync request for Gson with the keys rtcRequest, sharedDeviceId and functionCode.
 * The request and shared device identifiers go into the Builder constructor, and the function code
 * is optional, added by setFunctionCode before build().
 */
package com.solraria.kaas.core.repository.net.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class RtcSyncJsonRequest
{
	/**
	 * The JSON key is rtcRequest, not rtcRequestId, so the field name and the name that is sent
	 * differ.
	 */
	@SerializedName( "rtcRequest" )
	private final String  rtcRequestId;
	@SerializedName( "sharedDeviceId" )
	private final String  sharedDeviceId;
	@SerializedName( "functionCode" )
	private final Integer functionCode;
	
	
	private RtcSyncJsonRequest( final Builder builder )
	{
		this.rtcRequestId  = builder.rtcRequestId;
		this.sharedDeviceId = builder.sharedDeviceId;
		this.functionCode   = builder.functionCode;
	}
	
	
	public Integer getFunctionCode()
	{
		return functionCode;
	}
	
	public String getRtcRequestId()
	{
		return rtcRequestId;
	}
	
	public String getSharedDeviceId()
	{
		return sharedDeviceId;
	}
	
	
	/**
	 * Rtc sync json request builder
	 */
	@Keep
	public static class Builder
	{
		private final String  rtcRequestId;
		private final String  sharedDeviceId;
		/**
		 * Not final and not set by the constructor, so it is null unless setFunctionCode runs
		 * before build(); because it is an Integer rather than an int, it can stay unset.
		 */
		private       Integer functionCode;
		
		
		public Builder( final String rtcRequestId, final String sharedDeviceId )
		{
			this.rtcRequestId  = rtcRequestId;
			this.sharedDeviceId = sharedDeviceId;
		}
		
		
		/**
		 * Build an instance of RtcSyncJsonRequest
		 *
		 * @return      RtcSyncJsonRequest class entity
		 */
		public RtcSyncJsonRequest build()
		{
			return new RtcSyncJsonRequest( this );
		}
		
		
		/**
		 * Sets the rtc function code.
		 *
		 * @param functionCode
		 *      functionCode entity
		 *
		 * @return      current builder instance
		 */
		public Builder setFunctionCode( final Integer functionCode )
		{
			this.functionCode = functionCode;
			return this;
		}
	}
}
