/*
 * Message kinds, with UNDEFINED as the fallback for text that names no constant.
 */
package com.solraria.kaas.core.repository.entity;

import androidx.annotation.Keep;

@Keep
public enum MessageType {
   VIRTUAL_KEY,
   VIRTUAL_KEY_REVOKATION,
   UNDEFINED;

   /**
    * Scans values() in declaration order and compares names without regard to case, so
    * "virtual_key" gives VIRTUAL_KEY; null or unmatched text gives UNDEFINED rather than throwing.
    */
   public static MessageType fromString(String text) {
      for (MessageType contains_type : MessageType.values()) {
         if (contains_type.toString().equalsIgnoreCase(text)) {
            return contains_type;
         }
      }
      return UNDEFINED;
   }
}
