package ObriLia;

import java.util.Vector;

/**
 * Per-context call options. reuseRecords tells the receiver of pushed records that the producer
 * may reuse a record after delivering it; names lists the context values (ExecutionContext.values)
 * that a context made for another thread copies from its parent.
 */
public class CallOptions {
  public boolean reuseRecords;
  /** The results of a script request may be kept and given again for the same request. */
  public boolean cacheable;
  /** The script request runs as one unit of work. */
  public boolean transactional;
  public final Vector<String> names = new Vector<String>();

  public CallOptions() {
  }

  /** A copy with its own list of names. */
  public CallOptions(CallOptions other) {
    // A null other gives the defaults: all false and no names.
    if (other != null) {
      reuseRecords = other.reuseRecords;
      cacheable = other.cacheable;
      transactional = other.transactional;
      // The names are copied, so later changes to either list leave the other alone.
      names.addAll(other.names);
    }
  }
}
