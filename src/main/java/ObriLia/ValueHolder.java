package ObriLia;

/**
 * Holds one TimedValue under a fixed key; subclasses can hook reads through onLoad.
 */
class ValueHolder
{
  public
  ValueHolder(String key)
  {
    this.key = key;
  }

  // Called before the value is returned; does nothing by default.
  public void
  onLoad(TimedValue value, String key)
  {
  }

  public void
  setValue(TimedValue value)
  {
    this.value = value;
  }

  public TimedValue
  getValue()
  {
    // The hook runs on every read, before the value is returned, and may see a null value.
    onLoad(this.value, this.key);
    return this.value;
  }

  private TimedValue value;
  private String      key;
}
