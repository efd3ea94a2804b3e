package ObriLia;

/**
 * A call that an op makes to another op, named or given, from the op on top of the session's stack.
 */
public class CallRequest {
  final ExecutionContext session;
  final String caller;
  final String operation;
  final ItemKey operationKey;

  public CallRequest(ExecutionContext session, String caller, String operation) {
    this(session, caller, operation, null);
  }

  public CallRequest(ExecutionContext session, String caller, ItemKey operation) {
    this(session, caller, null, operation);
  }

  /**
   * Exactly one of operation and operationKey is set, depending on which public constructor was
   * used.
   */
  private CallRequest(ExecutionContext session, String caller, String operation, ItemKey operationKey) {
    this.session = session;
    this.caller = caller;
    this.operation = operation;
    this.operationKey = operationKey;
  }
}
