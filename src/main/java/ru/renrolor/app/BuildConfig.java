package ru.renrolor.app;

public final class BuildConfig {
  public static final String API_BASE_URL = "https://api.appserver.example/";

  public static final String APPLICATION_ID = "ru.renrolor.app";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 21;

  public static final String VERSION_NAME = "0.1.20";

  public static final String WS_BASE_URL = "https://api.appserver.example";
}
