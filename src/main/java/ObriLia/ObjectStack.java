/*
 * Keeps the top at the Vector's last index, so push appends while pop and peek read the last
 * element and size and isEmpty follow the Vector's size.
 */
package ObriLia;

import java.util.Vector;

/**
 * Last-in-first-out stack over a Vector; pop and peek on an empty stack throw CodecException 3501.
 */
public class ObjectStack
{
	private Vector items = new Vector();

	public void push(Object obj)
	{
		items.add(obj);
	}

	public Object pop()
	{
		if (isEmpty())
		{
			throw new CodecException(3501, "Stack is empty.");
		}
		Object top = items.get(size() - 1);
		items.removeElementAt(size() - 1);
		return top;
	}

	public Object peek()
	{
		if (isEmpty())
		{
			throw new CodecException(3501, "Stack is empty.");
		}
		Object top = items.get(size() - 1);
		return top;
	}

	public int size()
	{
		return items.size();
	}

	public boolean isEmpty()
	{
		return size() == 0;
	}

	public void clear()
	{
		items.clear();
	}

	public Object peekAt(int depth)
	{
		// Depth 0 is the top; with three items, depth 2 reads index 0, and a depth outside 0 to
		// size-1 makes Vector.get throw.
		return items.get(size() - depth - 1);
	}
}
