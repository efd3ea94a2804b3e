package ObriLia;

/**
 * The protection settings of the files the driver writes outside a request (JarProfile's
 * downloads): protection off.
 */
class FileContext {
  private FileContext() {
  }

  /**
   * One shared instance holds the settings for every such file.
   */
  public static final ProtectionSettings current = new ProtectionSettings(false, null, null);
}
