/*
 * Carries ECU commands under the ecuCommands key for Gson and is built the same way as
 * EcuCommandJsonRequest: the Builder maps the given entities with
 * EcuCommandEntityDataMapper.toNetPairs, and build() passes that list to the private constructor.
 */
package com.solraria.kaas.core.repository.net.request;

import androidx.annotation.Keep;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;
import com.solraria.kaas.core.repository.entity.mapper.EcuCommandEntityDataMapper;
import com.solraria.kaas.core.repository.net.sharing.SharingCallbacks;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Keep
public class EcuCommandRequest
{
	@SerializedName( "ecuCommands" )
	private final List<SharingCallbacks> ecuCommands;
	
	
	private EcuCommandRequest( final Builder builder )
	{
		// The request shares the builder's list rather than copying it, so calling build() twice
		// gives two requests over the same list object.
		this.ecuCommands = builder.ecuCommands;
	}
	
	
	/**
	 * ECU command request builder
	 */
	@Keep
	public static class Builder
	{
		private final List<SharingCallbacks>      ecuCommands;
		private       EcuCommandEntityDataMapper  ecuCommandEntityDataMapper = new EcuCommandEntityDataMapper();
		
		
		public Builder( final List<EcuCommandEntity> request )
		{
			ecuCommands = new ArrayList<>( EcuCommandEntityDataMapper.toNetPairs( request ) );
		}
		
		
		/**
		 * Build an instance of class
		 *
		 * @return      created EcuCommandRequest
		 */
		public EcuCommandRequest build()
		{
			return new EcuCommandRequest( this );
		}
	}
}
