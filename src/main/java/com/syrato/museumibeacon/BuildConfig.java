package com.syrato.museumibeacon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "co.theguru.bnc";
  public static final String BUILD_TYPE = "release";
  public static final String app = "18";
  public static final String app_PROD = "18";
  public static final String app_QA = "18";
  public static final String app_STG = "18";
  public static final int VERSION_CODE = 215;
  public static final String VERSION_NAME = "2.1.5";
  public static final String wsHost = "api.museumguide.example";
  public static final String wsPrefix = "https";
  public static final String FLAVOR_api = "bnc";
  public static final String FLAVOR = "bnc_prod_";
  public static final String FLAVOR_wshost = "_prod_";
}
