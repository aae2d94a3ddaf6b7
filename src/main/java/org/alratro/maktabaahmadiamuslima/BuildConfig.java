package org.alratro.maktabaahmadiamuslima;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.alratro.maktabaahmadiamuslima";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "Abu Bakar 6.0";
}
