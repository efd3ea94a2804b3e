package ObriLia;

/**
 * What a job factory makes a runner for: the request whose query the jobs read, the context they
 * run in, and the rows they read (from the offset, at most limit) and how.
 */
public class JobPlan {
  final StatementRequest request;
  final ExecutionContext context;

  public JobPlan(Object source, StatementRequest request, ExecutionContext context, int offset, Object key, int limit, CallType callType, Object parent) {
    this.request = request;
    this.context = context;
  }
}
