/*
 * Gives Gson the generic type List<HashMap<String,String>> for decoding transaction custom data.
 */
package co.jalnoto.RNIbmVerify;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

class CustomDataTypeToken extends TypeToken<List<HashMap<String, String>>> {
  CustomDataTypeToken(RNIbmVerifyModule module) {}
}
