package ObriLia;

/**
 * Holds three long values.
 */
class LongTriple {
	/**
	 * The names are as given; nothing here enforces any order among the three values.
	 */
	public long m_lHigh;
	public long m_lMiddle;
	public long m_lLow;
}
