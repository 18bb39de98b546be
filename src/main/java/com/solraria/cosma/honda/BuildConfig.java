package com.solraria.cosma.honda;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.solraria.cosma.honda";
  public static final String BUILD_TYPE = "prodRelease";
}
