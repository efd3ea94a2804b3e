/*
 * A listener whose message, begin and end callbacks all do nothing, and whose label is empty.
 */
package ObriLia;

class NoOpListener  extends BaseListener implements MessageListener
{
	public NoOpListener(Object op, Object compartment)
	{
		super(op,compartment);
	}
	
	@Override
	public void onMessage(String message, int type, String source)
	{
	}

	public void onBegin(String message) {}

	public void onEnd(String message) {}

	public String getLabel()
	{
		return "";
	}
}
