package ObriLia;

/**
 * Follows a component's work: progress in percent, messages, stages and data transferred.
 */
interface ProgressListener extends MessageListener {
  /**
   * percent is a share of the whole work, counted in percent.
   */
  void onProgress(int percent, String message);

  void onStage(String stage);

  void onData(long position, int offset, int length, boolean[] flags);
}
