/*
 * Builds an ordered map of transaction attributes from either a push JSON payload or a list of
 * attribute entries holding an extras entry. Known keys are mapped onto
 * PendingTransaction.TransactionAttribute entries, and any remaining name/value pairs are packed
 * into a one-element JSON array string under custom. The type attribute falls back to a string
 * resource fetched through ContextHelper. JSONException is caught and ignored, so the map keeps
 * whatever was put before the failure. LinkedHashMap keeps the entries in insertion order.
 */
package com.ibm.security.verifysdk;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map of transaction attributes parsed from transaction data.
 *
 */

final class TransactionAttributeMap extends LinkedHashMap<PendingTransaction.TransactionAttribute, String>
{
    /**
     * Built from PendingTransaction's simple name, not this class's name.
     */
    private static final String logTag = "com.ibm.security.verifysdk." + PendingTransaction.class.getSimpleName()
            + "(v2.0.6)";  // NON-NLS

    /**
     * Creates an instance of {@code TransactionAttributeMap} from a JSON string.
     *
     */
    TransactionAttributeMap(String jsonData)
    {
        try
        {
            // If jsonData is not a valid JSON object, the exception is caught at the end and the
            // map stays empty.
            JSONObject transactionPushInfoObject = new JSONObject(jsonData);

            // Set a default value for type; this will be overwritten if it exists in the payload
            put(PendingTransaction.TransactionAttribute.type, ContextHelper.sharedInstance().getContext().getString(R.string.pending_request_type_default));

            // In this form, userAgent and ipAddress come only from top-level keys, while location,
            // image and type come from additionalData.
            if (transactionPushInfoObject.has("originUserAgent"))  // NON-NLS
            {
                put(PendingTransaction.TransactionAttribute.userAgent, transactionPushInfoObject.getString("originUserAgent"));  // NON-NLS
            }

            if (transactionPushInfoObject.has("originIpAddress"))  // NON-NLS
            {
                put(PendingTransaction.TransactionAttribute.ipAddress, transactionPushInfoObject.getString("originIpAddress"));  // NON-NLS
            }

            if (transactionPushInfoObject.has("additionalData"))  // NON-NLS
            {
                // Each array element must be an object with name and value strings; if one is
                // missing, the loop stops, but entries already put remain. A repeated name keeps
                // the last value.
                JSONArray additionalDataArray = transactionPushInfoObject.getJSONArray("additionalData");  // NON-NLS

                Map<String, String> customAttributes = new LinkedHashMap<>();

                for (int i = 0; i < additionalDataArray.length(); i++)
                {
                    customAttributes.put(additionalDataArray.getJSONObject(i).getString("name"), additionalDataArray.getJSONObject(i).getString("value"));  // NON-NLS
                }

                // Overwrites the default type put earlier and is removed so that it does not also
                // appear under custom.
                if (customAttributes.containsKey("type"))  // // NON-NLS
                {
                    put(PendingTransaction.TransactionAttribute.type, customAttributes.get("type"));  // NON-NLS
                    customAttributes.remove("type"); // NON-NLS
                }

                if (customAttributes.containsKey("originLocation"))  // NON-NLS
                {
                    put(PendingTransaction.TransactionAttribute.location, customAttributes.get("originLocation"));  // NON-NLS
                    customAttributes.remove("originLocation");  // NON-NLS
                }

                if (customAttributes.containsKey("imageURL"))  // NON-NLS
                {
                    put(PendingTransaction.TransactionAttribute.image, customAttributes.get("imageURL"));  // NON-NLS
                    customAttributes.remove("imageURL");  // NON-NLS
                }

                // Keep any additional data as custom fields
                if (customAttributes.size() > 0)
                {
                    JSONObject json = new JSONObject(customAttributes);
                    // Leftovers {"a":"1"} give the custom value [{"a":"1"}], a JSON array holding
                    // one object.
                    put(PendingTransaction.TransactionAttribute.custom, (new JSONArray("[" + json.toString() + "]")).toString());  // NON-NLS
                }
            }
        }
        catch (JSONException e)
        {
        }
    }

    /**
     * Creates an instance of {@code TransactionAttributeMap} from a list of attributes.
     *
     */
    TransactionAttributeMap(List<AttributeInfo> transactionAttributes)
    {
        // The loop does not break, so if several entries have this uri, the last one is used.
        AttributeInfo extras = null;

        for (AttributeInfo attribute : transactionAttributes)
        {
            if (attribute.uri.equals("mmfa:request:extras"))  // NON-NLS
            {
                extras = attribute;
            }
        }
        // Parse the extras data.
        if (extras != null)
        {
            try
            {
                // Each value is parsed on its own, and put replaces existing keys, so a later
                // value overrides attributes set by an earlier one. A custom entry from an earlier
                // value stays if a later value has no leftovers.
                for (String data : extras.values)
                {
                    JSONObject extraJson = new JSONObject(data);

                    Map<String, String> customAttributes = new LinkedHashMap<>();
                    Iterator<String> keys = extraJson.keys();
                    while (keys.hasNext())
                    {
                        String key = keys.next();
                        customAttributes.put(key, extraJson.getString(key));
                    }

                    if (extraJson.has("type")) // NON-NLS
                    {
                        put(PendingTransaction.TransactionAttribute.type, extraJson.getString("type")); // NON-NLS
                        customAttributes.remove("type"); // NON-NLS
                    }
                    else
                    {
                        // A value without type resets type to the default, even if an earlier
                        // value set it.
                        put(PendingTransaction.TransactionAttribute.type, ContextHelper.sharedInstance().getContext().getString(R.string.pending_request_type_default));
                    }

                    if (extraJson.has("originUserAgent"))  // NON-NLS
                    {
                        put(PendingTransaction.TransactionAttribute.userAgent, extraJson.getString("originUserAgent"));  // NON-NLS
                        customAttributes.remove("originUserAgent");  // NON-NLS
                    }

                    if (extraJson.has("originIpAddress"))  // NON-NLS
                    {
                        put(PendingTransaction.TransactionAttribute.ipAddress, extraJson.getString("originIpAddress"));  // NON-NLS
                        customAttributes.remove("originIpAddress");  // NON-NLS
                    }

                    if (extraJson.has("originLocation"))  // NON-NLS
                    {
                        put(PendingTransaction.TransactionAttribute.location, extraJson.getString("originLocation"));  // NON-NLS
                        customAttributes.remove("originLocation");  // NON-NLS
                    }

                    if (extraJson.has("imageURL"))  // NON-NLS
                    {
                        put(PendingTransaction.TransactionAttribute.image, extraJson.getString("imageURL"));  // NON-NLS
                        customAttributes.remove("imageURL");  // NON-NLS
                    }

                    // Keep any additional data as custom fields
                    if (customAttributes.size() > 0)
                    {
                        // Just rebuild the JSON from the values left over after removing the ones that we now know.
                        JSONObject json = new JSONObject(customAttributes);
                        // Only keys not mapped above reach custom; unlike the JSON-string
                        // constructor, originUserAgent and originIpAddress are removed here too.
                        put(PendingTransaction.TransactionAttribute.custom, (new JSONArray("[" + json.toString() + "]")).toString());  // NON-NLS
                    }
                }
            }
            catch (JSONException ex)
            {
            }
        }
    }

}
