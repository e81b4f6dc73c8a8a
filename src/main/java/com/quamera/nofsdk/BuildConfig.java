package com.quamera.nofsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.quamera.nofsdk";
  /**
   * @deprecated Use {@link #LIBRARY_PACKAGE_NAME} instead
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.quamera.nofsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "uat";
  public static final int VERSION_CODE = 56;
  public static final String VERSION_NAME = "1.8.9";
  // Fields from build type: release
  public static final boolean IS_STUB_SDK = false;
  // Fields from product flavor: uat
  public static final boolean IS_PROD = false;
  public static final boolean IS_SIT = false;
  public static final boolean IS_UAT = true;
}
