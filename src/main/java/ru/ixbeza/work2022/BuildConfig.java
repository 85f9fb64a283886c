package ru.ixbeza.work2022;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.ixbeza.work2022";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final int VERSION_CODE = 7;
  // Field from default config.
  public static final String VERSION_NAME = "1.2.3.3";
}
