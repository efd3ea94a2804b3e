package ObriLia;

/**
 * Finds the file protection settings of a request.
 */
final class SettingsReader {
  private SettingsReader() {
  }

  /** The settings the request's session holds as the object "ProtectionSettings", else protection off. */
  static ProtectionSettings fromRequest(ScriptCaller request) {
    Object settings = request.getObject("ProtectionSettings");
    // A missing object, or one of another type, turns protection off instead of raising an error.
    return settings instanceof ProtectionSettings ? (ProtectionSettings) settings : new ProtectionSettings(false, null, null);
  }
}
