/*
 * Forms the body of a virtual-key update for Gson, with a vk_version key plus the same validity,
 * client-device and csm keys as the create request. The Builder has two constructors, and the one
 * chosen decides which identifier addresses the key: one takes a Long id and leaves integratorId
 * null, the other takes a String integratorId and leaves id null. build() passes the builder to
 * the private constructor, which copies its values and sets sharedDeviceId to null.
 */
package com.solraria.kaas.core.repository.net.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

@Keep
public class UpdateVirtualKeyJsonRequest
{
	@SerializedName( "vk_version" )
	private final Integer  version;
	
	@SerializedName( "integrator_id" )
	private final String  integratorId;
	
	/**
	 * Numeric id, set only through the Builder constructor that takes a Long.
	 */
	@SerializedName( "id" )
	private final Long    id;
	
	@SerializedName( "shared_device_id" )
	private final Long    sharedDeviceId;
	
	@SerializedName( "validity_start_date" )
	private final DateTime validityStartDate;
	
	@SerializedName( "validity_end_date" )
	private final DateTime validityEndDate;
	
	@SerializedName( "client_device_number_of_actions_allowed" )
	private final Long  accessDeviceNumberOfActionsAllowed;
	
	@SerializedName( "client_device_actions_allowed" )
	private final String  accessDeviceActionsAllowed;
	
	@SerializedName( "client_device_public_key_online_flag" )
	private final Boolean flagAccessDevicePublicKeyOnline;
	
	@SerializedName( "csm_freeze_security_counter_flag" )
	private final Boolean csmFreezeSecurityCounterFlag;
	
	@SerializedName( "csm_increment_security_counter_flag" )
	private final Boolean csmIncrementSecurityCounterFlag;
	
	@SerializedName( "csm_client_data" )
	private final String  csmClientData;
	
	@SerializedName( "csm_client_security_data" )
	private final String  csmClientSecurityData;
	
	@SerializedName( "csm_client_security_code" )
	private final String  csmClientSecurityCode;
	
	
	private UpdateVirtualKeyJsonRequest( final Builder builder )
	{
		this.version                           = builder.version;
		this.integratorId                      = builder.integratorId;
		this.id                                = builder.id;
		// No builder value feeds this field, because the builder has no shared device field, so no
		// instance built here carries a value for shared_device_id.
		this.sharedDeviceId                    = null;
		this.validityStartDate                 = builder.validityStartDate;
		this.validityEndDate                   = builder.validityEndDate;
		// As in the create request, values named client* at the builder's constructor end up in
		// access* fields, while the JSON keys keep their client_device_... names.
		this.accessDeviceNumberOfActionsAllowed = builder.accessDeviceNumberOfActionsAllowed;
		this.accessDeviceActionsAllowed         = builder.accessDeviceActionsAllowed;
		this.flagAccessDevicePublicKeyOnline   = builder.flagAccessDevicePublicKeyOnline;
		this.csmFreezeSecurityCounterFlag      = builder.csmFreezeSecurityCounterFlag;
		this.csmIncrementSecurityCounterFlag   = builder.csmIncrementSecurityCounterFlag;
		this.csmClientData                     = builder.csmClientData;
		this.csmClientSecurityData             = builder.csmClientSecurityData;
		this.csmClientSecurityCode             = builder.csmClientSecurityCode;
	}
	
	
	/*
	 *
	 * GETTERS
	 *
	 */
	
	public Long getId()
	{
		return id;
	}
	
	/**
	 * Update virtual key json request builder
	 */
	@Keep
	public static class Builder
	{
		private final Long     id;
		private final String  integratorId;
		private       Integer version;
		private final DateTime validityStartDate;
		private final DateTime validityEndDate;
		private final Long     accessDeviceNumberOfActionsAllowed;
		private final String     accessDeviceActionsAllowed;
		private final Boolean  flagAccessDevicePublicKeyOnline;
		private String     csmClientData;
		private String     csmClientSecurityCode;
		private String     csmClientSecurityData;
		private Boolean    csmFreezeSecurityCounterFlag;
		private Boolean    csmIncrementSecurityCounterFlag;
		
		/**
		 * Example: new Builder(42L, 3, start, end, 5L, actions, true) gives id 42, integratorId
		 * null and version 3. Passing a bare null as the first argument does not compile, because
		 * it matches both this Long constructor and the String one; a cast such as (Long) null
		 * picks one of them.
		 */
		public Builder( final Long id,
		                final Integer version,
						final DateTime validityStartDate,
		                final DateTime validityEndDate,
		                final Long clientDeviceNumberOfActionsAllowed,
		                final String clientDeviceActionsAllowed,
		                final Boolean flagClientDevicePublicKeyOnline )
		{
			this.id                          = id;
			this.integratorId                = null;
			this.version                     = version;
			this.validityStartDate           = validityStartDate;
			this.validityEndDate             = validityEndDate;
			this.accessDeviceNumberOfActionsAllowed = clientDeviceNumberOfActionsAllowed;
			this.accessDeviceActionsAllowed         = clientDeviceActionsAllowed;
			this.flagAccessDevicePublicKeyOnline   = flagClientDevicePublicKeyOnline;
		}
		
		/**
		 * Mirror of the other constructor for the integrator case: the first argument becomes
		 * integrator_id, id is left null, and the other six arguments are copied the same way.
		 */
		public Builder( final String integratorId,
                        final Integer version,
                        final DateTime validityStartDate,
                        final DateTime validityEndDate,
                        final Long clientDeviceNumberOfActionsAllowed,
                        final String clientDeviceActionsAllowed,
                        final Boolean flagClientDevicePublicKeyOnline )
		{
            this.id                          = null;
			this.integratorId                = integratorId;
			this.version                     = version;
			this.validityStartDate           = validityStartDate;
			this.validityEndDate             = validityEndDate;
			this.accessDeviceNumberOfActionsAllowed = clientDeviceNumberOfActionsAllowed;
			this.accessDeviceActionsAllowed         = clientDeviceActionsAllowed;
			this.flagAccessDevicePublicKeyOnline   = flagClientDevicePublicKeyOnline;
		}
		
		
		/**
		 * Build an instance of UpdateVirtualKeyJsonRequest
		 * @return      UpdateVirtualKeyJsonRequest
		 */
		public UpdateVirtualKeyJsonRequest build()
		{
			// The built request keeps whichever of id and integratorId the chosen constructor set,
			// and the other stays null.
			return new UpdateVirtualKeyJsonRequest( this );
		}
	}
}
