package com.ab.calculator;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ab.calculator.paid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "paid";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.2.0 plus";
  // Fields from build type: release
  // Fields from product flavor: paid
  public static final boolean PAID_VERSION = true;
}
