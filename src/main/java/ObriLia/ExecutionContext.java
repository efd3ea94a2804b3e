package ObriLia;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The op engine: finds an op by name in its registry, creates it, and runs it against an
 * OperationInvoker over a child context that holds the call's input, output, aux data and
 * callback. Pushed items reach the callback. The session's options and objects are shared by the
 * contexts of one session.
 */
public class ExecutionContext {
  /** How pushed output is delivered. */
  public static class OutputSettings {
    public boolean normalizeOutput = true;
  }

  /**
   * This matches <input name=x ... default='v'> in an op's label: group 1 is the name and group 2
   * the default. The name may be bare or quoted, while the default must be quoted and may be
   * empty.
   */
  private static final Pattern INPUT_DEFAULT =
      Pattern.compile("<input\\s+name=['\"]?([^'\"\\s/>]+)['\"]?[^>]*?\\sdefault=['\"]([^'\"]*)['\"]");
  private final Map<String, Class> registry;
  private final Item options;
  private final Hashtable<String, Object> properties;
  public final Stack<String> stack;
  public final OutputSettings outputSettings;
  private final ResultItemData inputData;
  private final ResultItemData outputData;
  private final ResultItemData auxData;
  private ResultCallback callback;

  public ExecutionContext(Map<String, Class> registry, Item options) {
    // A root context gets its own property table, call stack and output settings, and has no
    // input, output, aux data or callback.
    this(registry, options, new Hashtable<String, Object>(), new Stack<String>(), new OutputSettings(), null, null, null, null);
  }

  private ExecutionContext(Map<String, Class> registry, Item options, Hashtable<String, Object> properties,
      Stack<String> stack, OutputSettings outputSettings, ResultItemData input, ResultItemData output,
      ResultItemData aux, ResultCallback callback) {
    this.registry = registry;
    this.options = options;
    this.properties = properties;
    this.stack = stack;
    this.outputSettings = outputSettings;
    this.inputData = input;
    this.outputData = output;
    this.auxData = aux;
    this.callback = callback;
    // settings starts as the same object as options.
    this.settings = options;
  }

  public Item getOptions() {
    return options;
  }

  /** Op names ("PREFIX.NAME") to their classes. */
  public Map<String, Class> getRegistry() {
    return registry;
  }

  public ResultItemData getInputData() {
    return inputData;
  }

  public ResultItemData getOutputData() {
    return outputData;
  }

  public ResultItemData getAuxData() {
    return auxData;
  }

  public ResultCallback getCallback() {
    return callback;
  }

  /**
   * The rules by which the values evaluated in this context compare, with the data provider (the
   * "provider" property) that runs the subqueries of an evaluation.
   */
  public Comparator2 getCursor() {
    // A new comparator is made on every call. Its provider is null when the "provider" property is
    // unset.
    return new Comparator2((SwitchListener) getProperty("provider"), java.util.Comparator.<String>naturalOrder());
  }

  /** How values are written as text in this context; quoted, text as SQL string literals. */
  public ValueFormatter getFormatter(boolean quoted) {
    return new ValueFormatter(quoted);
  }

  /** The settings the context runs with: those of its connection. */
  public DriverConnection getSettings() {
    return (DriverConnection) getProperty("connection");
  }

  /**
   * Makes the columns of a result known to the column references that run in this context: the
   * index names each column by its lower-case alias and name.
   */
  public void resolveColumns(boolean cache, boolean distinct, List<QueryMetadata> tables,
      Hashtable<String, List<ColumnInfo>> index, ColumnInfo[] columns, int count) {
    // The index is stored in values under "columns", and a later call replaces it.
    values.put("columns", index);
  }

  public Object getProperty(String name) {
    // Names are lower-cased on both put and get, so property lookup ignores case.
    return properties.get(name.toLowerCase());
  }

  public Object getPropertyValue(String name) throws ScriptException {
    Object value = getProperty(name);
    if (value == null) {
      throw new ScriptException("rsb:property", "The property " + name + " is not set.");
    }
    return value;
  }

  public void putProperty(String name, Object value) {
    // Putting null removes the entry, so an unset property and a null one read the same.
    if (value == null) {
      properties.remove(name.toLowerCase());
    } else {
      properties.put(name.toLowerCase(), value);
    }
  }

  /** Creates the op registered under the name, without regard to case. */
  public ItemKey createOperation(String name) throws ScriptException {
    // This is a linear scan that ignores case. If two keys differ only in case, the first in the
    // map's iteration order wins.
    for (Map.Entry<String, Class> e : registry.entrySet()) {
      if (e.getKey().equalsIgnoreCase(name)) {
        try {
          // The class needs a no-argument constructor. A class that is not an ItemKey throws
          // ClassCastException, which is not wrapped.
          return (ItemKey) e.getValue().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
          throw new ScriptException("rsb:call", "The operation " + name + " could not be created: " + ex, ex);
        }
      }
    }
    throw new ScriptException("rsb:call", "Unknown operation: " + name + ".");
  }

  public void call(String operation, ResultItemData input, ResultCallback callback, ResultItemData output,
      ResultItemData aux) throws ScriptException {
    call(createOperation(operation), input, callback, output, aux);
  }

  public void call(String operation, ResultItemData input, ResultHandler handler, ResultItemData output,
      ResultItemData aux) throws ScriptException {
    // The handler gets records through a BadRecordHandler around it.
    call(createOperation(operation), input, new BadRecordHandler(handler), output, aux);
  }

  /**
   * Runs the op with the input, delivering each pushed item to the callback. An input the op's info
   * declares with a default (&lt;input name=x ... default='v'/&gt;) gets it when the call gives none.
   */
  public void call(ItemKey operation, ResultItemData input, ResultCallback callback, ResultItemData output,
      ResultItemData aux) throws ScriptException {
    // A given input is changed in place, so the caller sees any defaults added to it.
    input = input != null ? input : new ResultItemData();
    Matcher defaults = INPUT_DEFAULT.matcher(operation.getLabel() == null ? "" : operation.getLabel());
    while (defaults.find()) {
      // Only names the call left without a value get their default.
      if (input.getValue(defaults.group(1)) == null) {
        input.setValue(defaults.group(1), defaults.group(2));
      }
    }
    // The child shares this context's registry, options, property table, stack and output
    // settings, so properties the op sets stay visible here.
    ExecutionContext child = new ExecutionContext(registry, options, properties, stack, outputSettings,
        input, output != null ? output : new ResultItemData(),
        aux != null ? aux : new ResultItemData(), callback);
    OperationInvoker invoker = new OperationInvoker(child);
    // Popping in finally keeps the stack balanced when the op throws.
    stack.push(operation.getLabel() == null ? operation.getClass().getSimpleName() : operation.getLabel());
    try {
      operation.execute(invoker);
    } finally {
      stack.pop();
      // close runs after the pop, even on failure. An exception from close replaces one from
      // execute.
      operation.close(invoker);
    }
  }

  /** Runs the call and returns the items it pushed. */
  public Vector execute(CallRequest request, ResultItemData input, ResultItemData output, ResultItemData aux)
      throws ScriptException {
    final Vector<ResultItemData> results = new Vector<ResultItemData>();
    ResultCallback collect = new ResultCallback() {
      public void onRecord(ExecutionContext context, ResultItemData record) {
        results.add(ResultItemData.copy(record, true));
      }
    };
    // A given operationKey is used as it is; otherwise the op is made from its name.
    ItemKey operation = request.operationKey != null ? request.operationKey : createOperation(request.operation);
    call(operation, input, collect, output, aux);
    return results;
  }

  // Members for contexts that run a call on another thread (OperationIterator).

  /** Where and for whom the context runs; createChild is given host and scope. */
  public Object host;
  public Object scope;
  public Object principal;
  /** Per-context call options (the session-wide options are getOptions()). */
  public CallOptions callOptions = new CallOptions();
  /** Named values of this context, such as applied call options (OptionApplier). */
  public final Hashtable<String, Object> values = new Hashtable<String, Object>();
  /** Bit flags; 8: a context made from this one does not get its input. */
  public int flags;
  /**
   * Each context keeps its own saved inputs for pushInput and popInput.
   */
  private final Stack<ResultItemData> pushedInputs = new Stack<ResultItemData>();

  public boolean hasFlag(int flag) {
    // This is true when any bit of flag is set.
    return (flags & flag) != 0;
  }

  /**
   * A context for a call that runs on another thread: records it emits go to the listener, and it
   * has its own copy of the input (empty when none), its own property table and call stack
   * (copies of this context's), and empty output and aux data.
   */
  public ExecutionContext createChild(ResultCallback listener, Object host, Object scope, ResultItemData input) {
    // The stack and property table are copied so the other thread's pushes and puts do not reach
    // this context. The property values themselves are shared.
    Stack<String> childStack = new Stack<String>();
    childStack.addAll(stack);
    // flags, values and session are not carried over: the child starts with flags 0, no values and
    // fresh CallOptions.
    ExecutionContext child = new ExecutionContext(registry, options, new Hashtable<String, Object>(properties),
        childStack, outputSettings, input != null ? ResultItemData.copy(input, true) : new ResultItemData(),
        new ResultItemData(), new ResultItemData(), listener);
    child.host = host;
    child.scope = scope;
    return child;
  }

  public ResultItemData createRecord() {
    return new ResultItemData();
  }

  /** An empty record named like this context's output. */
  public ResultItemData createOutputRecord() {
    // Without output data, the record is named "item".
    return new ResultItemData(outputData != null ? outputData.name : "item");
  }

  /** Delivers a record to this context's callback. */
  public void emit(ResultItemData record) throws ScriptException {
    // Contexts made by the public constructor have no callback, so emitting from them fails.
    if (callback == null) {
      throw new ScriptException("rsb:push", "Callback can't be null.");
    }
    callback.onRecord(this, record);
  }

  /** Makes the record this context's input until popInput; the input data object stays the same. */
  public void pushInput(ResultItemData record) {
    // Each pushInput must be paired with a popInput. A pop with nothing saved throws
    // EmptyStackException.
    pushedInputs.push(ResultItemData.copy(inputData, true));
    // Assigning into the same object lets anyone holding inputData see the pushed record.
    inputData.assign(record, true);
  }

  public void popInput() {
    inputData.assign(pushedInputs.pop(), true);
  }

  // Members of the script engine (ScriptLoader, the keyword handlers, TemplateRenderer).

  /** What the contexts of one script run share: the templates rendering, and the item names shared with templates. */
  public static class ScriptSession {
    public final Stack<String> templateStack = new Stack<String>();
    public final Vector<String> sharedNames = new Vector<String>();
  }

  public ScriptSession session = new ScriptSession();
  /** The settings the context's scripts run with: the engine's options. */
  public Item settings;
  /** The script's items by name (any case): _input and _out, and those it sets. */
  public final Map<String, ResultItemData> items =
      java.util.Collections.synchronizedMap(new java.util.TreeMap<String, ResultItemData>(String.CASE_INSENSITIVE_ORDER));
  private java.io.OutputStream output = java.io.OutputStream.nullOutputStream();
  private String location;

  public void setCallback(ResultCallback callback) {
    this.callback = callback;
  }

  /**
   * A context for the body of a keyword (a template): the same session objects, input, output
   * data and callback as this one, no items, and its output written to the stream; its host is
   * the keyword that made it.
   */
  public ExecutionContext createChild(MessageHandler caller, Object scope, java.io.OutputStream output) {
    ExecutionContext child = new ExecutionContext(registry, options, properties, stack, outputSettings, inputData,
        outputData, auxData, callback);
    // values is copied entry by entry, while callOptions is the same object as this context's. The
    // child still gets a new ScriptSession, settings equal to options, and no location.
    child.values.putAll(values);
    child.callOptions = callOptions;
    child.host = caller;
    child.scope = scope;
    child.output = output;
    return child;
  }

  /** Where the text the context's keywords write goes (nowhere unless a keyword gave a stream). */
  public java.io.OutputStream getOutput() {
    return output;
  }

  /** A new, empty item of that name. */
  public ResultItemData createItem(String name) {
    // Any existing item of that name is replaced.
    items.put(name, new ResultItemData(name));
    return items.get(name);
  }

  /** The item of that name, or null. */
  public ResultItemData findItem(String name) {
    return items.get(name);
  }

  /** The item of that name, made when there is none. */
  public ResultItemData getItem(String name) {
    return findItem(name) != null ? findItem(name) : createItem(name);
  }

  /** The item [name] refers to: the input (_input). */
  public ResultItemData getDefaultItem() {
    return getItem("_input");
  }

  /** The stream of a resource of that name on the driver's class path, or null. */
  public java.io.InputStream openStream(String name) {
    // Backslashes become slashes, so names written with backslashes resolve as class path resource
    // names.
    return ExecutionContext.class.getClassLoader().getResourceAsStream(name.replace('\\', '/'));
  }

  /** Where the keyword that runs is: its script. */
  public void setLocation(String location) {
    this.location = location;
  }

  /** The keyword starts running: its name is on the call stack until it leaves. */
  public void enter(MessageHandler handler) {
    stack.push(handler.name());
  }

  public void leave(MessageHandler handler) {
    // This removes the last entry with the handler's name, which need not be the top of the stack.
    // A leave with no matching enter does nothing.
    int last = stack.lastIndexOf(handler.name());
    if (last >= 0) {
      stack.remove(last);
    }
  }

  /** Logs the error of a keyword, with the script it ran in, to the connection's log. */
  public void reportError(MessageHandler handler, ScriptException error) {
    // Without a DriverConnection in the "connection" property, the error is not logged. It is
    // logged at level 1.
    if (getProperty("connection") instanceof DriverConnection) {
      getSettings().log(handler.name() + " in " + location + ": " + error.getMessage(), 1, "EXEC", "Script");
    }
  }
}
