package ObriLia;

/**
 * rsb:catch inside rsb:render: takes the error the render raised when its code attribute matches
 * the error's code ("*" or no code: any error) and runs its body, with the error's code and message
 * in the item _error.
 */
public class CatchClause extends KeywordHandler {
  private ScriptException error;

  public CatchClause(TemplateElement element) {
    super(element);
  }

  /** Hands the clause the error to catch. */
  public void handleError(ScriptException error) {
    this.error = error;
  }

  public boolean isCaught() {
    String code = element.getValue("code");
    // Codes match with case ignored; with no error handed over, nothing is caught.
    return error != null && (code == null || code.equals("*") || code.equalsIgnoreCase(error.getCode()));
  }

  /** Runs the body when the clause caught the error. */
  public void run(ExecutionContext context) throws ScriptException {
    if (isCaught()) {
      ResultItemData item = context.getItem("_error");
      // The item is filled before the body runs, so the body can read the code and message.
      item.setValue("code", error.getCode());
      item.setValue("message", error.getMessage());
      runChildren(context);
    }
  }

  /** A catch runs when a keyword hands it an error, not in the order of the script. */
  @Override
  public void handleFirst(ExecutionContext context) {
  }

  /** Writes the compiled test of the error's code and the body's code. */
  public void generateCode(CodeWriter writer) throws ScriptException {
    String code = element.getValue("code");
    // The compiled test also requires that no earlier catch took the error, so only the first
    // matching catch runs.
    writer.append("if (!" + writer.variable("caughtEx") + " && (" + (code == null || code.equals("*") ? "true" : CodeWriter.literal(code)
        + ".equalsIgnoreCase(" + writer.variable("exr") + ".getCode())") + ")) {").newLine().indent();
    // Marks the error taken, so later catches in the same render skip it.
    writer.append(writer.variable("caughtEx") + " = true").endStatement();
    writeChildren(writer);
    writer.outdent().append("}").newLine();
  }
}
