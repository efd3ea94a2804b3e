package ObriLia;

/**
 * A table of connection properties: each property is a flat run of fields in one string array.
 */
interface PropertyProvider {
  /**
   * PropertyDescriptorSet reads this array in runs of 18 strings per property.
   */
  String[] getConnectionProperties();
}
