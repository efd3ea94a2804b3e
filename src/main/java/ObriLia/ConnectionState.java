/*
 * Per-connection holder of request, response, stream, session, cache and logger objects, null
 * until set, plus a buffer starting as LzmaDefaults.DEFAULT_BUFFER.
 */
package ObriLia;

  class ConnectionState {
    public RequestInfo request = null;
    public ResponseInfo response = null;
    public StreamInfo stream = null;
    public SessionInfo session = null;
    public CacheInfo cache = null;
    public LogSession logger = null;

    public byte[] buffer = LzmaDefaults.DEFAULT_BUFFER;
  }
