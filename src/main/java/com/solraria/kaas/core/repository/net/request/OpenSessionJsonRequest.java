/*
 * Builds the JSON body for opening a session, which Gson sends as token, pushId and signedToken.
 * The Builder constructor requires the access device token and the push id, while the signed token
 * is optional and is set with setSignedAccessDeviceToken before build(). The getters let other
 * code read the values back after construction.
 */
package com.solraria.kaas.core.repository.net.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class OpenSessionJsonRequest
{
	@SerializedName( "token" )
	private final String accessDeviceToken;
	
	@SerializedName( "pushId" )
	private final String pushId;
	
	/**
	 * Stays null when the builder's setter was not called before build().
	 */
	@SerializedName( "signedToken" )
	private final String signedAccessDeviceToken;
	
	
	private OpenSessionJsonRequest( final Builder builder )
	{
		this.accessDeviceToken       = builder.accessDeviceToken;
		this.pushId                  = builder.pushId;
		this.signedAccessDeviceToken = builder.signedAccessDeviceToken;
	}
	
	
	public String getAccessDeviceToken()
	{
		return accessDeviceToken;
	}
	
	public String getPushId()
	{
		return pushId;
	}
	
	public String getSignedAccessDeviceToken()
	{
		return signedAccessDeviceToken;
	}
	
	
	/**
	 * Session open json request builder
	 */
	@Keep
	public static class Builder
	{
		private final String accessDeviceToken;
		
		private final String pushId;
		
		private String signedAccessDeviceToken;
		
		
		public Builder( final String accessDeviceToken, final String pushId )
		{
			this.accessDeviceToken = accessDeviceToken;
			this.pushId            = pushId;
		}
		
		
		/**
		 * Build an instance of OpenSessionJsonRequest
		 *
		 * @return created OpenSessionJsonRequest instance
		 */
		public OpenSessionJsonRequest build()
		{
			return new OpenSessionJsonRequest( this );
		}
		
		
		/**
		 * Sets the signed access device token.
		 *
		 * @param signedAccessDeviceToken
		 * 		signed token
		 *
		 * @return current builder instance
		 */
		public Builder setSignedAccessDeviceToken( final String signedAccessDeviceToken )
		{
			// Returns the same builder so calls can chain, as in new Builder(token,
			// pushId).setSignedAccessDeviceToken(signed).build(); calling it after build() does
			// not change requests already built, because their fields are final copies.
			this.signedAccessDeviceToken = signedAccessDeviceToken;
			return this;
		}
	}
}
