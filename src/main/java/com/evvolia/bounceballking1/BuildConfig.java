package com.evvolia.bounceballking1;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evvolia.bounceballking1";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 240103;
  public static final String VERSION_NAME = "1.3.12";
}
