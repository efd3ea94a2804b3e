package ObriLia;

/**
 * The step that makes a script request a session of the connection: the context holds the
 * connection (unless it holds one already) and its options become the connection's settings
 * (ConnectionSettings), which the ops a script calls read.
 */
public class SessionStep implements ExecStep {
  private final DriverConnection connection;

  public SessionStep(DriverConnection connection) {
    this.connection = connection;
  }

  @Override
  public void run(ExecutionContext context) throws ScriptException {
    // A connection the context already holds is kept. Options are applied on every run.
    if (!(context.getProperty("connection") instanceof DriverConnection)) {
      context.putProperty("connection", connection);
    }
    ConnectionSettings.applyConnectionProperties(new OperationInvoker(context), context.getOptions());
  }
}
