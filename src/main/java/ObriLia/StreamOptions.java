package ObriLia;

/**
 * Settings of a StreamBuffer. The flag, when set, sends every write on to the stream below at once
 * instead of keeping it in the buffer.
 */
public class StreamOptions {
  private boolean flag = false;

  public boolean isFlag() {
    return flag;
  }

  public void setFlag(boolean flag) {
    this.flag = flag;
  }
}
