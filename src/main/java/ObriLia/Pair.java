package ObriLia;

/**
 * Holds a pair of objects and a number that tags the pair's kind.
 */
class Pair
{
	public Object first;
	public Object second;
	private int type;

	public Pair(Object first, Object second)
	{
		this.first = first;
		this.second = second;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}
}
