package ObriLia;

/**
 * The script engine of a MetadataCatalog: a context over the ops of an OperationSet, and the
 * callers (OperationInvoker) that requests run in, each over a context of its own.
 */
public class EngineHolder {
  /** The log the engine's contexts are given as their "logger"; none when null. */
  public LogSession logger;
  /** The folder the engine's native libraries would be loaded from; the driver's ops load none. */
  public final String libraryPath;
  private final ExecutionContext root;
  private final ScriptCaller first;

  /**
   * An engine with the options of the parent context (new ones when null), calling the ops of the
   * set; its contexts have the flags given (8: a context made from one does not get its input).
   */
  public EngineHolder(ExecutionContext parent, String libraryPath, OperationSet operations, int flags) {
    this.libraryPath = libraryPath;
    // A null parent gets fresh options; otherwise the root shares the parent's options object.
    root = new ExecutionContext(operations.getOperations(), parent != null ? parent.getOptions() : ItemFactory.create());
    root.flags = flags;
    // The logger is still null at this point, and putProperty with null leaves the property unset,
    // so this first caller has no logger. Set logger before calling getInitialEngine to give later
    // callers one.
    first = getInitialEngine();
  }

  /** The caller made with the engine. */
  public ScriptCaller getEngine() {
    return first;
  }

  /** A new caller over a new context of the engine. */
  public ScriptCaller getInitialEngine() {
    ExecutionContext context = root.createChild(null, null, null, null);
    // createChild does not carry flags over, so they are copied here.
    context.flags = root.flags;
    context.putProperty("logger", logger);
    return new OperationInvoker(context);
  }
}
