package ObriLia;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Base of the codec plugins: a codec reads a file's text into the items it pushes through its
 * caller, and writes the caller's input item as text. The caller is given with setCaller.
 */
abstract class CodecBase {
  private ScriptCaller caller;

  public void setCaller(ScriptCaller caller) {
    this.caller = caller;
  }

  /** The caller the codec reads inputs from and pushes items to, or null when none is given. */
  public ScriptCaller getCaller() {
    return caller;
  }

  /** Sets up the codec's fields for a read or a write. */
  public void prepare() {
    // Each read or write starts from reset, so no state carries over from the previous run;
    // subclasses put their setup there.
    reset();
  }

  public abstract void reset();

  public abstract void read(InputStreamReader in) throws ScriptException;

  public abstract void write(OutputStreamWriter out) throws ScriptException;

  /** Counts the occurrences of a name, from 1. */
  static class Counter {
    /**
     * The first occurrence counts as 1.
     */
    public int value = 1;

    public void increment() {
      value++;
    }
  }

  /** A parameter written with a property: NAME=value. */
  static class ParamPair {
    public String name;
    public String value;

    public String getValue() {
      return value;
    }
  }
}
