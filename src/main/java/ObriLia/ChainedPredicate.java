/*
 * Predicate list that compares through sortWith, ranks every expression 0, and keeps any nested
 * ChainedPredicate as a single whole entry.
 */
package ObriLia;

class ChainedPredicate extends PredicateList
{
	public ChainedPredicate()
	{
		super(true, "", null, null, null);
	}

	@Override
	public int compare(ExprValue targetItem, Comparator2 compareItem)
	{
		return sortWith(targetItem, compareItem);
	}

	@Override
	protected int rank(ExprValue expr)
	{
		return 0;
	}

	@Override
	public void addPredicate(ExprValue expr)
	{
		if (expr instanceof ChainedPredicate)
		{
			add(expr);
		}
		else
		{
			super.addPredicate(expr);
		}
	}
}
