/*
 * An HTTP adapter that is built with the shared defaultArg value.
 */
package ObriLia;

class DefaultAdapter extends HttpAdapterBase
{
  public DefaultAdapter()
  {
    super(defaultArg);
  }
}
