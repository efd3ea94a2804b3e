package ObriLia;

/**
 * Told each time an op iterator changes state (OperationIterator.STATE_* values: 1 running,
 * 2 error or aborted, 3 finished). Called on the thread that made the change.
 */
public interface StateListener {
  /**
   * A listener shared by iterators on several threads must do its own synchronization.
   */
  void onStateChanged(int state);
}
