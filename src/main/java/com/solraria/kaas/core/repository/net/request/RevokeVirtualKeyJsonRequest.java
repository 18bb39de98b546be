/*
 * Wraps a single identifier, which Gson sends under the id key, as the body of a
 * revoke-virtual-key call; the Builder takes the identifier in its constructor, and build() copies
 * it into a new immutable request.
 */
package com.solraria.kaas.core.repository.net.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class RevokeVirtualKeyJsonRequest
{
	@SerializedName( "id" )
	private final String id;
	
	
	private RevokeVirtualKeyJsonRequest( final Builder builder )
	{
		this.id = builder.id;
	}
	
	
	public String getId()
	{
		return id;
	}
	
	
	/**
	 * Revoke virtual key json request builder
	 */
	@Keep
	public static class Builder
	{
		private final String id;
		
		
		public Builder( final String id )
		{
			this.id = id;
		}
		
		
		/**
		 * Build an instance of RevokeVirtualKeyJsonRequest
		 *
		 * @return      RevokeVirtualKeyJsonRequest
		 */
		public RevokeVirtualKeyJsonRequest build()
		{
			return new RevokeVirtualKeyJsonRequest( this );
		}
	}
}
