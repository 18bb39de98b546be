/*
 * Module kinds, with UNDEFINED as the fallback when parsing text.
 */
package com.solraria.kaas.core.repository.entity;

import androidx.annotation.Keep;

@Keep
public enum ModuleType {
   RABBIT,
   SAE,
   RCK,
   MOUSE,
   UNDEFINED;

   /**
    * Matches names without regard to case, so "rck" gives RCK; null or unknown text gives
    * UNDEFINED instead of an exception.
    */
   public static ModuleType fromString(String text) {
      for (ModuleType contains_type : ModuleType.values()) {
         if (contains_type.toString().equalsIgnoreCase(text)) {
            return contains_type;
         }
      }
      return UNDEFINED;
   }
}
