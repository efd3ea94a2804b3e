/*
 * Contract for a named handler with two steps, each of which may throw ScriptException.
 */
package ObriLia;

public interface MessageHandler {

    void handleFirst(ExecutionContext cxt) throws ScriptException;

    void handleSecond(CodeNode out) throws ScriptException;

    String name();

}
