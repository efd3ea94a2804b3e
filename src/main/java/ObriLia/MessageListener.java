package ObriLia;

/**
 * Receives a component's messages: their source, code and text.
 */
interface MessageListener {
  /**
   * The code's meaning belongs to the component that sends it.
   */
  void onMessage(String source, int code, String message);
}
