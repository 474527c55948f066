package ooo.oxo.early;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ooo.oxo.early";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "coolapk";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "1.0.0";
}
