/*
 * Parses JSON holding a "verifications" array into a private parser object and exposes that array
 * through getVerifications. Unknown JSON properties are ignored, and unparsable input leaves the
 * parser null, so the getter then returns null. Parcelling writes nothing and recreates an empty
 * instance, so the array does not survive a Parcel round trip.
 */
package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

class CloudTransactionResult implements Parcelable{

	private static final String logTag = "com.ibm.security.verifysdk." + CloudTransactionResult.class.getSimpleName() + "(v2.0.6)";

	private CloudTransactionResultParser parser;

	protected CloudTransactionResult() {}

	CloudTransactionResult(String data) {
		VerifyUtils.requireNotNull(data, LogHelper.lookupString("LkZBBoMKHm1ju6LiLpw0"));
		try {		
			// parse json to object
			ObjectMapper mapper = new ObjectMapper();
			// Visibility ANY lets Jackson fill the package-private parser field without setters.
			mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			parser = mapper.readValue(data, CloudTransactionResultParser.class);
		} catch (IOException e) {
			// unparsable data leaves the verifications unset
		} finally {
			LogHelper.lookupString("TTFmLM0HRehRlPHMg7R7");
		}
	}
	
	public final VerificationInfo[] getVerifications() {
		// Yields null both when parsing failed and when the JSON had no "verifications" key.
		return parser != null ? parser.verifications : null;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {

	}
	
	static class CloudTransactionResultParser {
		/**
		 * Verified status information.
		 */
		@JsonProperty("verifications")
		VerificationInfo[]  verifications;
	}

	public static final Creator<CloudTransactionResult> CREATOR = new Creator<CloudTransactionResult>() {
		public CloudTransactionResult createFromParcel(Parcel in) {
			// The new instance has a null parser, so its getVerifications returns null.
			return new CloudTransactionResult();
		}

		public CloudTransactionResult[] newArray(int size) {
			return new CloudTransactionResult[size];
		}
	};

}
