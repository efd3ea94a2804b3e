package ObriLia;

/**
 * Holds one StoredValue under a fixed key; subclasses can hook reads through onLoad.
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
  onLoad(StoredValue value, String key)
  {
  }

  public void
  setValue(StoredValue value)
  {
    this.value = value;
  }

  public StoredValue
  getValue()
  {
    // The hook runs on every read, before the value is returned, and may see a null value.
    onLoad(this.value, this.key);
    return this.value;
  }

  private StoredValue value;
  private String      key;
}
