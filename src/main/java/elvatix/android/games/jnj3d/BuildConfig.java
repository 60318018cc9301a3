package elvatix.android.games.jnj3d;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "elvatix.android.games.jnj3d";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.31";
  public static final int VERSION_CODE = 32;
}
