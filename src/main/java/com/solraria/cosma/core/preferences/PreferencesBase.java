/*
 * Empty package-private base type that SharedPreferencesStore extends.
 */
package com.solraria.cosma.core.preferences;

abstract class PreferencesBase {}
