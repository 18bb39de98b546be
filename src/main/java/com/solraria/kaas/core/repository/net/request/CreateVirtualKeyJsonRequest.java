/*
 * Holds the body of a create-virtual-key call as an immutable object that Gson turns into JSON,
 * with each key given by its @SerializedName annotation rather than by the Java field name.
 * Callers pass seven values to the Builder constructor and then call build(), which hands the
 * builder to the private constructor that copies each field across. The Builder's client* names
 * become access* names on the request, but the JSON keys still read client_device_..., so renaming
 * a Java field does not change what is sent.
 */
package com.solraria.kaas.core.repository.net.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

@Keep
public class CreateVirtualKeyJsonRequest
{
	/**
	 * The integrator identifier goes out under integrator_id even though the field is only called
	 * id.
	 */
	@SerializedName( "integrator_id" )
	private final String               id;
	@SerializedName( "shared_device_id" )
	private final String               sharedDeviceId;
	@SerializedName( "validity_start_date" )
	private final DateTime             validityStartDate;
	@SerializedName( "validity_end_date" )
	private final DateTime             validityEndDate;
	@SerializedName( "client_device_number_of_actions_allowed" )
	private final Long                 accessDeviceNumberOfActionsAllowed;
	@SerializedName( "client_device_actions_allowed" )
	private final String               accessDeviceActionsAllowed;
	@SerializedName( "client_device_public_key_online_flag" )
	private final Boolean              flagAccessDevicePublicKeyOnline;
	@SerializedName( "csm_freeze_security_counter_flag" )
	private final Boolean              csmFreezeSecurityCounterFlag;
	@SerializedName( "csm_increment_security_counter_flag" )
	private final Boolean              csmIncrementSecurityCounterFlag;
	@SerializedName( "csm_client_data" )
	private final String               csmClientData;
	@SerializedName( "csm_client_security_data" )
	private final String               csmClientSecurityData;
	@SerializedName( "csm_client_security_code" )
	private final String               csmClientSecurityCode;
	
	
	/**
	 * Private, so instances come only from Builder.build(), and every field takes the builder's
	 * value at that moment.
	 */
	private CreateVirtualKeyJsonRequest( final Builder builder )
	{
		id                                  = builder.id;
		sharedDeviceId                      = builder.sharedDeviceId;
		validityStartDate                   = builder.validityStartDate;
		validityEndDate                     = builder.validityEndDate;
		// The builder's clientDevice* and flagClientDevice* values land in accessDevice* fields
		// here and on the next two lines; these three are the only assignments where the names
		// differ.
		accessDeviceNumberOfActionsAllowed  = builder.clientDeviceNumberOfActionsAllowed;
		accessDeviceActionsAllowed          = builder.clientDeviceActionsAllowed;
		flagAccessDevicePublicKeyOnline     = builder.flagClientDevicePublicKeyOnline;
		csmFreezeSecurityCounterFlag        = builder.csmFreezeSecurityCounterFlag;
		csmIncrementSecurityCounterFlag     = builder.csmIncrementSecurityCounterFlag;
		csmClientData                       = builder.csmClientData;
		csmClientSecurityData               = builder.csmClientSecurityData;
		csmClientSecurityCode               = builder.csmClientSecurityCode;
	}
	
	
	/*
	 *
	 * BUILDER
	 *
	 */
	
	
	/**
	 * Create virtual key json request builder
	 */
	@Keep
	public static class Builder
	{
		private       String           id;
		private final String           sharedDeviceId;
		private final DateTime         validityStartDate;
		private final DateTime         validityEndDate;
		private final Long             clientDeviceNumberOfActionsAllowed;
		private final String           clientDeviceActionsAllowed;
		private final Boolean          flagClientDevicePublicKeyOnline;
		private       String           csmClientData;
		private       String           csmClientSecurityCode;
		private       String           csmClientSecurityData;
		private       Boolean          csmFreezeSecurityCounterFlag;
		private       Boolean          csmIncrementSecurityCounterFlag;
		
		
		/**
		 * Takes every value except the csm* fields, in the same order as the JSON fields above; no
		 * argument is checked, so a null argument is carried into the request as null.
		 */
		public Builder( final String id,
		                final String sharedDeviceId,
		                final DateTime validityStartDate,
		                final DateTime validityEndDate,
		                final Long clientDeviceNumberOfActionsAllowed,
		                final String clientDeviceActionsAllowed,
		                final Boolean flagClientDevicePublicKeyOnline)
		{
			this.id                                  = id;
			this.sharedDeviceId                      = sharedDeviceId;
			this.validityStartDate                   = validityStartDate;
			this.validityEndDate                     = validityEndDate;
			this.clientDeviceNumberOfActionsAllowed  = clientDeviceNumberOfActionsAllowed;
			this.clientDeviceActionsAllowed          = clientDeviceActionsAllowed;
			this.flagClientDevicePublicKeyOnline     = flagClientDevicePublicKeyOnline;
		}
		
		
		/**
		 * Build an instance of CreateVirtualKeyJsonRequest
		 *
		 * @return created create virtual key json request
		 */
		public CreateVirtualKeyJsonRequest build()
		{
			// Each call returns a new request from the builder's current values, so one builder
			// can produce several equal requests.
			return new CreateVirtualKeyJsonRequest( this );
		}
	}
}
