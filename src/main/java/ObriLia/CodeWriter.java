package ObriLia;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes the Java code of a compiled script, as rsb:render's handleSecond writes it: indented
 * lines, variables declared by name (each gets a numbered name), and a keyword's constructor call
 * with its arguments as literals. toString gives the code.
 */
public class CodeWriter implements CodeNode {
  private final StringBuilder code = new StringBuilder();
  private final Map<String, String> variables = new HashMap<String, String>();
  private int indent;
  private int count;
  private boolean lineStart = true;

  public CodeWriter append(String text) {
    // Indentation is written at the first text of a line, so an indent or outdent between newLine
    // and append still applies to that line.
    if (lineStart) {
      code.append("  ".repeat(indent));
      lineStart = false;
    }
    code.append(text);
    return this;
  }

  public CodeWriter newLine() {
    code.append('\n');
    lineStart = true;
    return this;
  }

  public CodeWriter indent() {
    indent++;
    return this;
  }

  public CodeWriter outdent() {
    // Stops at zero, so an extra outdent leaves the indentation as it is.
    indent = Math.max(0, indent - 1);
    return this;
  }

  /** Cuts the last characters written. */
  public CodeWriter trimEnd(int length) {
    // Cutting more than was written empties the buffer; lineStart is unchanged, so cutting a
    // newline does not re-indent.
    code.setLength(Math.max(0, code.length() - length));
    return this;
  }

  public CodeWriter endStatement() {
    return append(";").newLine();
  }

  /** A comment naming the script and keyword the code comes from. */
  public CodeWriter writeLocation(TemplateElement element) {
    return append("// " + element.location + ": " + element.getQualifiedName());
  }

  public String declareVariable(String name) {
    // Each declaration takes a fresh number: "row" then "row" again gives "row1" then "row2", and
    // the second replaces the first. endScope leaves count alone, so numbers stay unique across
    // methods.
    variables.put(name, name + (++count));
    return variables.get(name);
  }

  public String variable(String name) {
    return variables.get(name);
  }

  public void releaseVariable(String name) {
    variables.remove(name);
  }

  /** Ends a generated method: the variables it declared are forgotten. */
  public void endScope() {
    variables.clear();
  }

  /** The variable that holds the context in the generated code. */
  public String contextVariable() {
    return "ctx";
  }

  /** "new type(arguments)", each argument a Java literal (expressions as their text). */
  public CodeWriter writeArguments(String type, Object... arguments) {
    append("new " + type + "(");
    for (int i = 0; i < arguments.length; i++) {
      append(i > 0 ? ", " : "").append(literal(arguments[i]));
    }
    return append(")");
  }

  /** The last argument of a keyword's call: the context. */
  public CodeWriter finishArguments() {
    return append(contextVariable());
  }

  static String literal(Object value) {
    // null and booleans are written bare (null, true); numbers and all other values become quoted
    // strings.
    if (value == null || value instanceof Boolean) {
      return String.valueOf(value);
    }
    // Backslashes are escaped first so the backslashes added by the later escapes are not doubled.
    return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
  }

  @Override
  public void reportUnsupported(String keyword) throws ScriptException {
    throw new ScriptException(keyword, "The keyword " + keyword + " has no compiled form.");
  }

  @Override
  public String toString() {
    return code.toString();
  }
}
