package com.altavo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bluelionsolutions.altavo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "taxicontroller";
  public static final int VERSION_CODE = 2744;
  public static final String VERSION_NAME = "5.2.1.2";
  public static final String mtc = "TaxiController";
}
