/*
 * Holds scanner state for a parse: an offset, a current symbol, a count and limit, a nesting depth
 * starting at 1, and a flag, all set through plain accessors with no checks.
 */
package ObriLia;

class TokenState extends ParseState
{
  private int offset;
  private char symbol;
  private int count;
  private int limit;
  private int depth = 1;
  private boolean flag;
  
  public TokenState()
  {
    count = 0;
    limit = 0;
    flag = false;
  }
  
  public int getOffset()
  {
    return offset;
  }
  
  /**
   * Takes a char and stores its numeric value as the int offset.
   */
  public void setOffset(char value)
  {
    offset = value;
  }
  
  public char getSymbol()
  {
    return symbol;
  }
  
  public void setSymbol(char value)
  {
    symbol = value;
  }
  
  public int getCount()
  {
    return count;
  }
  
  public void setCount(int value)
  {
    count = value;
  }
  
  public int getLimit()
  {
    return limit;
  }
  
  public void setLimit(int value)
  {
    limit = value;
  }
  
  public int getDepth()
  {
    return depth;
  }
  
  public void setDepth(int value)
  {
    depth = value;
  }
  
  public void setFlag(boolean value)
  {
    flag = value;
  }
}
