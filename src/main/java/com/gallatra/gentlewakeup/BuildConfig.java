package com.gallatra.gentlewakeup;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.gallatra.quicksleep";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "quickSleepFree";
  public static final int VERSION_CODE = 357;
  public static final String VERSION_NAME = "3.9.0.2";
  // Fields from product flavor: quickSleepFree
  public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
  public static final String DOWNLOAD_LINK = "https://play.google.com/store/apps/details?id=com.gallatra.quicksleep";
  public static final String MORE_APPS_LINK = "market://search?q=pub:Example Developer";
  public static final boolean PRO_VERSION = false;
  public static final String PRO_LINK = "market://details?id=com.gallatra.gentlewakeuppro";
  public static final String RATE_LINK = "market://details?id=com.gallatra.quicksleep";
  public static final String STORE = "Play Store";
}
