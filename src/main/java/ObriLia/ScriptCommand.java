package ObriLia;

/**
 * A script that runs directly against a call context: it reads the context's input and delivers
 * its records with ExecutionContext.emit.
 */
public interface ScriptCommand {
  void run(ExecutionContext context) throws ScriptException;
}
