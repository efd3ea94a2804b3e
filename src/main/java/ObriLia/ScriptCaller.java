package ObriLia;

/**
 * The call context an op runs against: its input, its options, its output item that pushRecord
 * delivers, objects of the session, and calls to other ops.
 */
public interface ScriptCaller {
  void invoke(String operation) throws ScriptException;

  void call(ItemKey operation) throws ScriptException;

  void call(ItemKey operation, Item scriptInput) throws ScriptException;

  void call(String operation, Item scriptInput) throws ScriptException;

  void call(String operation, Item scriptInput, ResultHandler scriptCallback) throws ScriptException;

  void call(ItemKey operationID, Item scriptInput, ResultHandler scriptCallback) throws ScriptException;

  void call(String operation, Item scriptInput, ResultHandler scriptCallback, Item scriptOutput) throws ScriptException;

  void call(ItemKey operationID, Item scriptInput, ResultHandler scriptCallback, Item scriptOutput) throws ScriptException;

  void call(String operation, Item scriptInput, ResultHandler scriptCallback, Item scriptOutput, Item scriptAux) throws ScriptException;

  Item[] call(String operation, Item scriptInput, Item scriptOutput) throws ScriptException;

  Item[] call(ItemKey operation, Item scriptInput, Item scriptOutput) throws ScriptException;

  Item[] callWithOutput(String operation, Item scriptInput) throws ScriptException;

  void callAsync(String operation) throws ScriptException;

  void callAsync(String operation, Item scriptInput) throws ScriptException;

  void callAsync(String operation, Item scriptInput, ResultHandler scriptCallback) throws ScriptException;

  void callAsync(String operation, Item scriptInput, ResultHandler scriptCallback, Item scriptOutput) throws ScriptException;

  void callAsync(String operation, Item scriptInput, ResultHandler scriptCallback, Item scriptOutput, Item scriptAux) throws ScriptException;

  Item[] callAsync(ItemKey operation, Item scriptInput) throws ScriptException;

  ItemChannel openChannel(ItemKey key, Item item) throws ScriptException;

  ItemChannel openChannel(String operation, Item item) throws ScriptException;

  /** The first value of the named input. */
  String getInput(String selector) throws ScriptException;

  String getStringValue(String selector, int option) throws ScriptException;

  int getIntValue(String selector) throws ScriptException;

  Item getInputItem();

  Item getAuxItem();

  Item getOutputItem();

  Item newEmptyItem();

  /** The op's options: the connection's settings as ConnectionSettings applies them. */
  Item getOptions();

  void setOutput(String selector, String value) throws ScriptException;

  void setValueWithType(String selector, String value, int columnType) throws ScriptException;

  void clearProperty(String propertyName) throws ScriptException;

  /** Delivers the output item to the caller, then clears it. */
  void pushRecord() throws ScriptException;

  void writeTitleAndDescription(String title, String description) throws ScriptException;

  String decodeUrl(String url) throws ScriptException;

  /** An object of the session, such as the connection, or null. */
  Object getObject(String name);

  Object getPropertyValue(String name) throws ScriptException;

  void putProperty(String name, Object value) throws ScriptException;

  /** Lets go of what the op held in this context: its output item is cleared. */
  void release() throws ScriptException;

  /** Runs the script file (ScriptLoader) in this caller's context. */
  void run(String file) throws ScriptException;

  /** Runs the op in this caller's context: its input, output and callback. */
  void runItem(ItemKey operation) throws ScriptException;
}
