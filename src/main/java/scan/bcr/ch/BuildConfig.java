package scan.bcr.ch;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
