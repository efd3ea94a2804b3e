package ObriLia;

/**
 * Receives the progress of the steps a component hands its document to.
 */
interface EventSink {
  /** Reports value percent past the start of the component's current progress window. */
  void updateProgress(int value, int detail);
}
