package ObriLia;

/**
 * The driver's licence state. No licence is installed with this build and none can be made here,
 * so there is no serial number.
 */
class Licensing {
  private Licensing() {
  }

  public static LicenseDetails getLicense() {
    return new LicenseDetails(null);
  }

  public static String describeLicense() {
    return getLicense().isInstalled() ? "Licensed" : "No license installed.";
  }

  public static String getSerialNumber(boolean[] trial, boolean[] expired, int[] daysLeft) {
    return getLicense().getSerialNumber();
  }
}
