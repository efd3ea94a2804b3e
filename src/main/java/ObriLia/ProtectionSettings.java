package ObriLia;

/**
 * Whether files are protected, and the primary and secondary keys that protect them.
 */
public class ProtectionSettings {
  /**
   * The keys are held whether or not protection is enabled.
   */
  public boolean enabled;
  public String primaryKey;
  public String secondaryKey;

  public ProtectionSettings(boolean enabled, String primaryKey, String secondaryKey) {
    this.enabled = enabled;
    this.primaryKey = primaryKey;
    this.secondaryKey = secondaryKey;
  }
}
