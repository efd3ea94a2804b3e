package ObriLia;

/**
 * Receives the content lines PropertyParser reads: each property, then each of its parameters.
 */
interface PropertyListener {
  void onProperty(String name, String value);

  /**
   * Called after onProperty, for the property the parameter belongs to.
   */
  void onParameter(String param, String value);
}
