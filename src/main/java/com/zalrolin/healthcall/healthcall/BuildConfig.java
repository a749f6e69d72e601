package com.zalrolin.healthcall.healthcall;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalrolin.healthcall.healthcall.dev";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "devTablet";
  public static final String FLAVOR_environment = "dev";
  public static final String FLAVOR_formFactor = "tablet";
  public static final int VERSION_CODE = 51;
  public static final String VERSION_NAME = "1.2.35-dev-tablet";
  // Fields from product flavor: dev
  public static final boolean IS_DEV = true;
  // Fields from product flavor: tablet
  public static final boolean IS_TABLET = true;
}
