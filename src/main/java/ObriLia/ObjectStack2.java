package ObriLia;

import java.util.Vector;

/**
 * ObjectStack data structure.
 *
 */
public class ObjectStack2 {
  /**
   * This error code is used for both pop and peek on an empty stack.
   */
  public static final int STACK_EMPTY_CODE = 3501;
  private Vector items = new Vector();

  /**
   * Adds the Object onto the top of the stack.
   * @param o The Object to be added onto the stack.
   */
  public void push(Object o) {
    items.add(o);
  }

  /**
   * Removes the Object from the top of the stack.
   * @return The Object at the top of the stack.
   * @throws CodecException if the stack is empty.
   */
  public Object pop() {
    if (isEmpty())
    {
      throw new CodecException(STACK_EMPTY_CODE, "Stack is empty.");
    }
    else
    {
      // The end of the vector is the top of the stack, so push and pop stay cheap.
      Object o = items.get(size() - 1);
      items.removeElementAt(size() - 1);
      return o;
    }
  }
  
  /**
   * Retrieves the Object from the top of the stack.
   * @return The Object at the top of the stack.
   * @throws CodecException if the stack is empty.
   */
  public Object peek() {
    if (isEmpty())
    {
      throw new CodecException(STACK_EMPTY_CODE, "Stack is empty.");
    }
    else
    {
      return items.get(size() - 1);
    }
  }

  /**
   * Returns the size of the stack.
   * @return The number of Objects on this stack.
   */
  public int size() {
    return items.size();
  }
    
  /**
   * Indicates whether the stack is empty or not.
   * @return Boolean whether or not the stack is empty.
   */
  public boolean isEmpty() {
    return (size() == 0);
  }  
  
  /**
   * Removes all Objects from the stack.
   */
  public void clear() {
    items.clear();
  }

  /**
   * Used to traverse through the stack without actually removing
   * anything from it.
   * @param i The index of stack element to be retrieved.
   * @return The index'd Object from the stack.
   */
  public Object peekAt(int i) {
    // The index counts down from the top, so 0 is the top. With three items, peekAt(2) returns the
    // bottom one. An index outside 0 to size-1 throws.
    return items.get(size() - i - 1);
  }
}
