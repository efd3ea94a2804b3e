package ObriLia;

/**
 * A block of keywords run in order: rsb:finally, and (TableElement) a script.
 */
public class ScriptClause extends KeywordHandler {
  public ScriptClause(TemplateElement element) {
    super(element);
  }

  @Override
  public void handleFirst(ExecutionContext context) throws ScriptException {
    run(context);
  }

  public void run(ExecutionContext context) throws ScriptException {
    runChildren(context);
  }

  /** Writes the compiled code of the block's keywords. */
  public void generateCode(CodeWriter writer) throws ScriptException {
    writeChildren(writer);
  }
}
