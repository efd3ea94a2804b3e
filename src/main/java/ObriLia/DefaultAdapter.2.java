package ObriLia;

class DefaultAdapter extends Adapter
{
  public DefaultAdapter()
  {
    // defaultArg is inherited from Adapter.
    super(defaultArg);
  }
}
