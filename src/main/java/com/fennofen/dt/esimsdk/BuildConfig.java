package com.fennofen.dt.esimsdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.fennofen.dt.esimsdk";
  public static final String BUILD_TYPE = "release";
}
