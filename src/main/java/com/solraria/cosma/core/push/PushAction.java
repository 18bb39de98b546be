/*
 * Lists the kinds of push message action; synchronisation is the only one defined.
 */
package com.solraria.cosma.core.push;

import androidx.annotation.Keep;

@Keep
public enum PushAction {
  SYNCHRONISATION
}
