package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains pending transaction to sign.
 */
public class PendingTransaction implements Parcelable {
	
	// Local fields
	/** TAG for logging */
	private static final String logTag = "com.ibm.security.verifysdk." + PendingTransaction.class.getSimpleName()
			+ "(v2.0.6)";

	/** Enum of all the valid additional data keys that can be sent in a transaction */
	public static enum TransactionAttribute {
		ipAddress, location, image, userAgent, type, custom
	};
	
	/** The transaction identifier sent as part of sign request. */
	private String transactionId;
	
	/** The message that needs to be displayed through transaction. */
	private String message;
	
	/** The post back uri where the transaction response will be send. */
	private String postbackUri;
	
	/** The subtype of the pending transaction. */
	private SubType subType;
	
	/** The transaction challenge value that which need to be signed. */
	private String dataToSign;

	/** The signature method key name. */
	private String signatureMethodKeyName;

	/** The date that transaction was created on. */
	private Date createdOn;
	
	/** Additional data sent in an optional transaction field */
	private Map<TransactionAttribute, String> additionalData = new HashMap<TransactionAttribute, String>();
	
	/**
	 * Constructs a pending transaction.
	 * 
	 * @param transactionId The transaction identifier. 
	 * @param message The message that needs to be displayed through transaction. 
	 * @param postbackUri The post back uri where the transaction response will be send.
	 * @param subType The subtype of the pending transaction. 
	 * @param dataToSign The transaction challenge value that which need to be signed. 
	 * @param signatureMethodKeyName The signature method key name.
	 * @param createdOn The date that transaction was created on.
	 * @param additionalData Additional data sent in an optional transaction field.
	 */
	public PendingTransaction(
			String transactionId, 
			String message, 
			String postbackUri, 
			SubType subType, 
			String dataToSign,
			String signatureMethodKeyName,
			Date createdOn,
			Map<TransactionAttribute, String> additionalData
	){
		LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");
		try {
			// Every argument must be non-null; the first null stops construction, and the catch
			// below hands the caller the same IllegalArgumentException.
			this.transactionId			 =	VerifyUtils.requireNotNull(transactionId, LogHelper.lookupString("msRn3vjjH30Gu0JmfOt0"));							
			this.message				 =	VerifyUtils.requireNotNull(message, LogHelper.lookupString("qdbmPgiweihnJro4WDVU"));				
			this.postbackUri			 =	VerifyUtils.requireNotNull(postbackUri, LogHelper.lookupString("me7a9HCO4K6l64CZrlvs")); 
			this.subType				 =	VerifyUtils.requireNotNull(subType, LogHelper.lookupString("sDYvLeH7ESvTzZHuZkv0"));
			this.dataToSign				 =	VerifyUtils.requireNotNull(dataToSign, LogHelper.lookupString("Ff1q1WIDs49aElbuI5BM")); 	
			this.signatureMethodKeyName	 =	VerifyUtils.requireNotNull(signatureMethodKeyName, LogHelper.lookupString("g7dEsXH4g5v2eZ3HUiYA"));	
			this.createdOn				 =	VerifyUtils.requireNotNull(createdOn, LogHelper.lookupString("0SqVNr7XD4wfj2i7TSzv"));	
			this.additionalData			 =	VerifyUtils.requireNotNull(additionalData, LogHelper.lookupString("M4gDLgfcZQUcydnDrsuw"));
			new StringBuilder("  subType: ").append(subType.toString());
			new StringBuilder("  createdOn: ").append(createdOn.toString());
			new StringBuilder("  additionalData: ").append(additionalData.toString());
		}catch(IllegalArgumentException ill){
			VerifySdkException vex = new VerifySdkException(ill, ErrorCode.GENERAL_PARAMETER_IS_NULL);
			// Add transaction identifier to the log record.
			vex.put("transaction_id", transactionId);
			// Rethrow exception.
			throw ill;
		}finally{
			LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
		}
	}

	/**
	 * Constructs a pending transaction.
	 * 
	 * @param transactionId The transaction identifier. 
	 * @param message The message that needs to be displayed through transaction. 
	 * @param postbackUri The post back uri where the transaction response will be send.
	 * @param subType The subtype of the pending transaction. 
	 * @param dataToSign The transaction challenge value that which need to be signed. 
	 * @param signatureMethodKeyName The signature method key name.
	 * @param additionalData Additional data sent in an optional transaction field.
	 */
	public PendingTransaction(
			String transactionId, 
			String message, 
			String postbackUri, 
			SubType subType, 
			String dataToSign,
			String signatureMethodKeyName,
			Map<TransactionAttribute, String> additionalData
	)
	{
		// Stamps the transaction with the current time; the other constructor takes an explicit
		// creation date.
		this(transactionId, message, postbackUri, subType, dataToSign, signatureMethodKeyName, new Date(System.currentTimeMillis()), additionalData);
	}

	/**
	 * Constructs a pending transaction from a Parcel.
	 * 
	 * @param parcel The parcel to read the values from.
	 */
	private PendingTransaction(Parcel parcel){
		
		// Validate input parameters.
		VerifyUtils.requireNotNull(parcel, "Parcel is null");
		// Fields are read in exactly the order writeToParcel writes them: id, postback URI,
		// subtype, data to sign, key name, date, message, then the attribute count and pairs.
		// Changing one order without the other misreads every later field.
		this.transactionId = parcel.readString();
		this.postbackUri = parcel.readString();
		// valueOf needs the constant name, so the round trip holds only while SubType.toString()
		// returns it; any other string throws IllegalArgumentException.
		this.subType = SubType.valueOf(parcel.readString());
		this.dataToSign = parcel.readString();
		this.signatureMethodKeyName = parcel.readString();
		// The date travels as epoch milliseconds, so the restored Date equals the original.
		this.createdOn = new Date(parcel.readLong());
		this.message = parcel.readString();
		// A count of zero or less reads no pairs and leaves the empty map from the field
		// initializer, so a restored transaction never has a null map.
		int size = parcel.readInt();
		if (size > 0){
			for(int i = 0; i < size; i++){
				String key = parcel.readString();
				String value = parcel.readString();
				// Keys must be TransactionAttribute names or valueOf throws; a repeated key keeps
				// the last value read.
				additionalData.put(TransactionAttribute.valueOf(key), value);
			}
		}
	}
	
	/**
	 * @see Parcelable#describeContents()
	 */
	@Override
	public int describeContents(){
		return 0;
	}

	/**
	 * @see Parcelable#writeToParcel(Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags){
		LogHelper.lookupString("V8TByQ2FjcW4xv2XbF4o");
		try {
			// Write all values to Parcelable object.
			dest.writeString(this.transactionId);
			dest.writeString(this.postbackUri);
			dest.writeString(this.subType.toString());
			dest.writeString(this.dataToSign);
			dest.writeString(this.signatureMethodKeyName);
			dest.writeLong(this.createdOn.getTime());
			dest.writeString(this.message);
			// Null and empty maps both write a count of zero, and both come back as an empty map.
			if (this.additionalData == null || this.additionalData.isEmpty()){
				dest.writeInt(0);
			} else {
				dest.writeInt(this.additionalData.size());
				for(Map.Entry<TransactionAttribute, String> e : this.additionalData.entrySet()){
					// TransactionAttribute does not override toString, so this writes the constant
					// name that valueOf expects on read.
					dest.writeString(e.getKey().toString());
					dest.writeString(e.getValue());
				}
			}
		}finally{
			LogHelper.lookupString("GDFYSeG7wJ1q29FGmNNl");
		}
	}

	/** Returns the additional data */
	public Map<TransactionAttribute, String> getAdditionalData() {
		// Returns the live map, not a copy; changes made through it show up in the next parcel
		// write.
		return additionalData;
	}

	/**
	 * Returns the created on date
	 * 
	 * @return Created on date
	 */
	public Date getCreatedOn() {
		return this.createdOn;
	}

	/**
	 * Returns the pending transaction data value that need to be signed. 
	 * 
	 * @return The pending transaction data value that need to be signed. 
	 */
	public String getDataToSign() {
		return this.dataToSign;
	}

	/**
	 * Returns the pending transaction message.
	 * 
	 * @return The pending transaction message. 
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * Returns the URI where the authentication response will be post.
	 * 
	 * @return The post uri where the authentication response will be post. 
	 */
	public String getPostbackUri() {
		return this.postbackUri;
	}

	/**
	 * Returns the signature method key name.
	 *
	 * @return The signature method key name.
	 */
	public String getSignatureMethodKeyName(){
		return this.signatureMethodKeyName;
	}

	/**
	 * Returns the sub type of the pending transaction.
	 * 
	 * @return The sub type of the pending transaction.
	 */
	public SubType getSubType() {
		return this.subType;
	}

	/**
	 * Returns the transaction identifier.
	 * 
	 * @return The transaction identifier.
	 */
	public String getTransactionId(){
		return this.transactionId;
	}

	/**
	 * Returns the part of the transaction identifier before the first "-".
	 * 
	 * @return The part of the transaction identifier before the first "-",
	 *         or the whole identifier if it contains no "-".
	 */
	public String getTransactionIdShort(){
		// Examples: "ab12-cd-ef" gives "ab12", "ab12" gives "ab12", and "-ab" gives an empty
		// string.
		if (this.transactionId.contains("-")){
			return this.transactionId.substring(0, this.transactionId.indexOf("-")); 
		}
		else{
			return this.transactionId;
		}
	}
		
	/**
	 * Unlike the constructor and the other setters, this accepts null.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public void setPostbackUri(String postbackUri) {
		this.postbackUri = VerifyUtils.requireNotNull(postbackUri, LogHelper.lookupString("me7a9HCO4K6l64CZrlvs")); 
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = VerifyUtils.requireNotNull(transactionId, LogHelper.lookupString("msRn3vjjH30Gu0JmfOt0"));
	}

	/** The creator object for the {@link Parcelable}. */
	public static final Parcelable.Creator<PendingTransaction> CREATOR = new Parcelable.Creator<PendingTransaction>() {
		// Android requires this public static CREATOR field to rebuild the object from a parcel.
		public PendingTransaction createFromParcel(Parcel in) {
			return new PendingTransaction(in);
		}

		public PendingTransaction[] newArray(int size) {
			return new PendingTransaction[size];
		}
	};
			
}
