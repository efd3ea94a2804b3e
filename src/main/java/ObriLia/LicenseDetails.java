package ObriLia;

/**
 * A licence: its serial number, or null when none is installed.
 */
class LicenseDetails {
  private final String serialNumber;

  LicenseDetails(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public boolean isInstalled() {
    return serialNumber != null;
  }

  public String getSerialNumber() {
    return serialNumber;
  }
}
