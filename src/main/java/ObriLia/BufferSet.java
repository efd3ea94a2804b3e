package ObriLia;

/**
	Holds a set of StringHolders; provides get and set operations.
**/
public class BufferSet implements Cloneable
{
	/**
	 * The six holders are fixed slots with no array behind them. The count is stored separately
	 * and is never derived from how many slots hold values.
	 */
	private StringHolder m_sh1, m_sh2, m_sh3, m_sh4, m_sh5, m_sh6;
	private int m_nCount;
 
	/**
		Creates a BufferSet containing 6 StringHolders.
	**/
	public BufferSet()
	{
		m_sh1 = new StringHolder();
		m_sh2 = new StringHolder();
		m_sh3 = new StringHolder();
		m_sh4 = new StringHolder();
		m_sh5 = new StringHolder();
		m_sh6 = new StringHolder();
  	// The count starts at zero and changes only through setCount.
  	m_nCount = 0;  
	}

	/**
		Returns a string representation of the first StringHolder of a set of StringHolders.
	**/
	public String getFirst()
	{
		return m_sh1.getValue();
	}

	/**
		Returns a string representation of the second StringHolder of a set of StringHolders.
	**/
	public String getSecond()
	{
		return m_sh2.getValue();
	}

	/**
		Returns a string representation of the third StringHolder of a set of StringHolders.
	**/
	public String getThird()
	{
		return m_sh3.getValue();
	}

	/**
		Returns a string representation of the fourth StringHolder of a set of StringHolders.
	**/
	public String getFourth()
	{
		return m_sh4.getValue();
	}

	/**
		Returns a string representation of the fifth StringHolder of a set of StringHolders.
	**/
	public String getFifth()
	{
		return m_sh5.getValue();
	}

	/**
		Returns a string representation of the sixth StringHolder of a set of StringHolders.
	**/
	public String getSixth()
	{
		return m_sh6.getValue();
	}

	/**
	 * Returns whatever setCount last stored. No getter or setter of a slot updates it.
	 */
	public int getCount()
	{
		return m_nCount;
	}
  /**
		Sets the first StringHolder of a set of StringHolders.
	**/
	public void setFirst(String v)
	{
		m_sh1.setValue(v);
	}

	/**
		Sets the second StringHolder of a set of StringHolders.
	**/
	public void setSecond(String v)
	{
		m_sh2.setValue(v);
	}

	/**
		Sets the third StringHolder of a set of StringHolders.
	**/
	public void setThird(String v)
	{
		m_sh3.setValue(v);
	}

	/**
		Sets the fourth StringHolder of a set of StringHolders.
	**/
	public void setFourth(String v)
	{
		m_sh4.setValue(v);
	}

	/**
		Sets the fifth StringHolder of a set of StringHolders.
	**/
	public void setFifth(String v)
	{
		m_sh5.setValue(v);
	}

	/**
		Sets the sixth StringHolder of a set of StringHolders.
	**/
	public void setSixth(String v)
	{
		m_sh6.setValue(v);
	}

  public void setCount(int ix)
  {
    m_nCount = ix;
  }

  /**
   * super.clone() gives a shallow copy, so the clone shares the same six StringHolder objects and
   * setting a value through one copy is visible in the other.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
	{
 		return super.clone();
	}
}
