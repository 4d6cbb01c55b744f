package dorladex.goldencat;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
