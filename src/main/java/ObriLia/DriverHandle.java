package ObriLia;

/**
 * One instance of the driver, as DriverBase creates and registers it.
 */
interface DriverHandle {
  String getDriverName();
}
