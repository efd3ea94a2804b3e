package ObriLia;

/**
 * Told of the progress of a result as its rows are read: before each page is fetched, and of the
 * continuation (rows@next) of a paged result.
 */
public interface Listener {
  default void onFetch(QueryResultSet result) throws Exception {
  }

  default void accept(Object value) throws Exception {
  }

  default void setCursor(PageToken data) throws Exception {
  }
}
