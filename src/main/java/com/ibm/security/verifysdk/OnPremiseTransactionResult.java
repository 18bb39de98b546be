package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Objects;

/**
 * A class that represents the response from a OnPremise transaction
 */
class OnPremiseTransactionResult implements Parcelable {

  /**
   * The tag string is built once per class load; the version suffix is part of the string.
   */
  private static final String TAG = "com.ibm.security.verifysdk." + OnPremiseTransactionResult.class.getSimpleName() + "(v2.0.6)";

  public static final Parcelable.Creator<OnPremiseTransactionResult> CREATOR = new Parcelable.Creator<OnPremiseTransactionResult>() {
    public OnPremiseTransactionResult createFromParcel(Parcel in) {
      return new OnPremiseTransactionResult(in);
    }

    public OnPremiseTransactionResult[] newArray(int size) {
      return new OnPremiseTransactionResult[size];
    }
  };

  /**
   * JSON parser object
   */
  private OnPremiseTransactionResultParser onPremiseTransactionResultParser;

  /**
   *  Basic constructor
   * @param json Response data in JSON format
   */
  OnPremiseTransactionResult(String json){

    LogHelper.lookupString("bkKgpqa47mNqcqyEn2J6");
    try {
      VerifyUtils.requireNotNull(json, LogHelper.lookupString("LkZBBoMKHm1ju6LiLpw0"));
      ObjectMapper mapper = new ObjectMapper();

      // Enable all fields
      mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);

      // Disable failure on missing unknowns
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

      // Populate
      onPremiseTransactionResultParser = mapper.readValue(json, OnPremiseTransactionResultParser.class);
    }
    catch (IOException e) {
      // The parser stays unset when the data can't be read
    }
    finally {
      LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
    }
  }

  /**
   * Basic constructor that unwraps the parcel contents
   * @param in Parcel
   */
  protected OnPremiseTransactionResult(Parcel in) { }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Returns transaction attributes
   * @return Attributes of the transaction
   */
  AttributeInfo[] getAttributeInfoArray(){
    AttributeInfo[] transaction = null;

    // Null is returned both when the JSON could not be read and when the transaction extension is
    // absent, so callers must handle null.
    if(onPremiseTransactionResultParser != null && onPremiseTransactionResultParser.transaction != null){
      transaction = onPremiseTransactionResultParser.transaction.attributesPending;
    }

    return transaction;
  }

  /**
   * Returns how many transaction is available
   * @return Transaction count.
   */
  int getTransactionCount(IMfaAuthenticator authenticator){
    int transactionCount = 0;

    String authn_id = "";
    // The authenticator id comes from the OAuth token's additional data. If the token or the key
    // is missing, the id stays empty and the count is 0 without scanning any attributes.
    if(authenticator.getOauthToken() != null && authenticator.getOauthToken()
                                                             .getAdditionalData()
                                                             .containsKey("authenticator_id")
    )
      authn_id = Objects.requireNonNull(authenticator.getOauthToken()
                                                     .getAdditionalData()
                                                     .get("authenticator_id"))
                        .toString();

    if(onPremiseTransactionResultParser != null &&
       onPremiseTransactionResultParser.transaction != null &&
       onPremiseTransactionResultParser.transaction.attributesPending != null &&
       !authn_id.isEmpty()){
      // Count the pending attributes whose id matches the authenticator id
      for (AttributeInfo attribute : onPremiseTransactionResultParser.transaction.attributesPending) {
        // Only pending attributes with this URI are counted, and both the URI and the first value
        // are compared case-insensitively. For example, values "ABC" and "xyz" against the id
        // "abc" give a count of 1.
        if ("mmfa:request:authenticator:id".equalsIgnoreCase(attribute.uri)) {
          // Attributes with an empty value list are passed over rather than indexed.
          if (attribute.values.length != 0 &&
              attribute.values[0].equalsIgnoreCase(authn_id))
            transactionCount++;
        }
      }
    }

    return transactionCount;
  }

  /**
   * Returns transaction info
   * @return Transaction
   */
  TransactionInfo[] getTransactionInfoArray(){
    TransactionInfo[] transactions = null;

    // This mirrors getAttributeInfoArray: the result is null when parsing failed or no transaction
    // object was present.
    if(onPremiseTransactionResultParser != null && onPremiseTransactionResultParser.transaction != null){
      transactions = onPremiseTransactionResultParser.transaction.transactionsPending;
    }

    return transactions;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {

  }

  static class OnPremiseTransactionResultParser {
    /**
     * Represents a transaction object within the Parser object
     */
    private static class Transaction {

      @JsonProperty("transactionsPending")
      TransactionInfo[] transactionsPending;

      @JsonProperty("attributesPending")
      AttributeInfo[] attributesPending;
    }

    /**
     * The whole payload is read through this one SCIM extension key. Other top-level keys are
     * dropped because unknown properties don't fail deserialization.
     */
    @JsonProperty("urn:ietf:params:scim:schemas:extension:isam:1.0:MMFA:Transaction")
    Transaction transaction;
  }
}
