package ObriLia;

/**
 * The folder for temporary files: the JDK's java.io.tmpdir.
 */
class TempDirectory {
  private TempDirectory() {
  }

  public static String getPath() {
    // "." is the fallback the call is given.
    return PlatformUtils.getProperty("java.io.tmpdir", ".");
  }
}
