package com.ibm.security.verifysdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Internal utility class.
 */
final class VerifyUtils {
    
    private VerifyUtils() {
        
    }
    
    /**
     * Returns the first non-Zero'd value.
     * @param value1 The target value.
     * @param value2 The default value.
     * @return The value1 if it's not zero, or the value2.
     * 
     */
    static int firstNonZero(final int value1, final int value2) {
        // Zero counts as unset; negative values are returned as they are.
        return (value1 != 0)? value1 : value2;
    }
    
    /**
     * Returns the first non-null value.
     * @param value1 The target value.
     * @param value2 The default value.
     * @return The value1 if it's not null, or the value2. It will only return null if the
     * value1/value2 are both null.
     * 
     */
    static <T> T firstNonNull(final T value1, final T value2) {
        return (value1 == null)? value2 : value1;
    }
    
    /**
     * Returns the value, or throws IllegalArgumentException if the value is null.
     * @param value The value to check.
     * @param errorMessage The message, or the name of the value, used for the exception.
     * @return The value, or throws IllegalArgumentException.
     * 
     */
    static <T> T requireNotNull(final T value, final String errorMessage) {
        if(value == null) {
            // A message with a space is used as given. Otherwise it is treated as a value name and
            // a fixed suffix is appended. errorMessage must not be null.
            if(errorMessage.contains(" ")) {
                throw new IllegalArgumentException(errorMessage);
            } else {
                throw new IllegalArgumentException(errorMessage + LogHelper.lookupString("7P4hMt5dMdxCDMIelamA"));
            }
        }
        
        return value;
    }
    
    /**
     * Returns a new instance of the list of Parcelable (not a deep clone).
     * @param sources The list to copy.
     * @param creator The creator used to read the items back.
     * @return The copied list.
     * 
     */
    static <T extends Parcelable> ArrayList<T> copyParcelableList(final List<T> sources, final Parcelable.Creator<T> creator) {
    	final Parcel parcel = Parcel.obtain();
    	parcel.writeTypedList(sources); 
    	// Rewinds to the start so the read sees what was just written. The parcel must not be used
    	// after recycle.
    	parcel.setDataPosition(0); 
    	final ArrayList<T> objList = new ArrayList<T>();
    	parcel.readTypedList(objList,creator);
    	parcel.recycle();
        
        return objList;
    }
    
    /**
     * Parses the map from its string form, e.g.
     * {a=1, b=2} --> {a:"1", b:"2"}
     * 
     */
    static HashMap<String, String> parseStringMap(final String string) {
        final HashMap<String, String> results = new HashMap<String, String>();
        if(string != null) {
            // "{a=1, b=2}" gives a→"1" and b→"2". Entries without a value are dropped, "k=a=b"
            // keeps only "a", and a value containing a comma is cut at the comma.
            String[] entries = string.replaceAll("^\\{|\\}$", "").split(", *");
            for(String entry:entries) {
                String[] items = entry.split("=");
                if(items.length > 1) {
                    results.put(items[0], items[1]);
                }
            }
        }
        return results;
    }
    
    /**
     * Parses the JSON map with the complex object values to string map,
     * String:Object -> String:String.
     * 
     */
    static HashMap<String, String> toStringMap(final Map<String, Object> map) {
        HashMap<String, String> result = new HashMap<>();
        if (map != null) {
            for( Map.Entry<String, Object> entry : map.entrySet() ) {
                // Every value must be non-null, since toString is called on it.
                result.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return result;
    }
    
    /**
     * Converts the Bundle object to map of key-value pairs.
     * @param value The Bundle object.
     * 
     */
    static Map<String, String>  bundleToMap(final Bundle value) {
        Map<String, String> result = new HashMap<>();
        // value must not be null. Keys whose value is null are left out.
        final Set<String> keys = value.keySet();
        for(final String key: keys) {
            Object o = value.get(key);
            if( o != null ) {
                result.put(key, o.toString());
            }
        }
        return result;
    }
    
    /**
     * Throws an exception (IllegalArgumentException) if input is false.
     * @param input
     * @param messsage String message
     * 
     */
    static void checkArgument(final Boolean input, final String messsage) {
        // A null input throws NullPointerException when it is unboxed.
        if(!input) {
            throw new IllegalArgumentException(messsage);
        }
    }
    
    /**
     * Converts the map of key-value pairs to Bundle.
     * @param value The map to convert.
     * 
     */
    static Bundle mapToBundle(final Map<String, ?> value) {
        Bundle result = new Bundle();
        if(value != null) {
            for( Map.Entry<String, ?> entry : value.entrySet() ) {
                // Only String, Integer, Float, Long and Short are accepted. Any other type throws,
                // and a null value fails on getClass.
                if(entry.getValue() instanceof String) {
                    result.putString(entry.getKey(), (String) entry.getValue());
                } else if(entry.getValue() instanceof Integer) {
                    result.putInt(entry.getKey(), (int) entry.getValue());
                } else if(entry.getValue() instanceof Float) {
                    result.putFloat(entry.getKey(), (float) entry.getValue());
                } else if(entry.getValue() instanceof Long) {
                    result.putLong(entry.getKey(), (long) entry.getValue());
                } else if(entry.getValue() instanceof Short) {
                    result.putShort(entry.getKey(), (short) entry.getValue());
                } else {
                    throw new IllegalArgumentException("Value type '" + entry.getValue().getClass().getName() + "' is not supported");
                }
            }
        }
        return result;
    }
    
    /**
     * Parses the input Json as <key,val>
     * @param input
     * @return HashMap of <key,val>
     * 
     */
    static HashMap<String, String> parseJsonMap(final String input) {
        HashMap<String, String> out = new HashMap<String, String>();
        if(input!=null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Unknown properties are ignored. Null input gives an empty map, and JSON that
                // cannot be read as a flat string map raises IllegalArgumentException.
                mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                final TypeReference<HashMap<String, String>> typeRef = new TypeReference<HashMap<String, String>>() {};
                out  = mapper.readValue(input, typeRef);
            } catch (IOException e) {
                throw new IllegalArgumentException("Can not parse json input");
            }
        }
        return out;
    }
}
