/*
 * Sends only a push id, under the pushId key, for a client device update; the Builder takes the
 * value in its constructor, and build() copies it into the request, which exposes it through
 * getPushId.
 */
package com.solraria.kaas.core.repository.net.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class UpdateClientDeviceJsonRequest
{
	@SerializedName( "pushId" )
	private final String  pushId;
	
	
	private UpdateClientDeviceJsonRequest( final Builder builder )
	{
		this.pushId = builder.pushId;
	}
	
	
	public String getPushId()
	{
		return pushId;
	}
	
	/**
	 * Update client device json request builder
	 */
	@Keep
	public static class Builder
	{
		private String  pushId;
		
		
		public Builder( final String pushId )
		{
			this.pushId = pushId;
		}
		
		
		/**
		 * Build an instance of UpdateClientDeviceJsonRequest
		 *
		 * @return      UpdateClientDeviceJsonRequest
		 */
		public UpdateClientDeviceJsonRequest build()
		{
			return new UpdateClientDeviceJsonRequest( this );
		}
	}
}
