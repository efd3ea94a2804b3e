package ObriLia;

/**
 * Hears a storage client's transfer progress and events.
 */
public interface TransferListener {
  void reportProgress(int direction, int percentDone, boolean[] cancel);

  void reportEvent(int code, String name, String key, long size, String modified, String etag, String owner);
}
