/*
 * Fills a PredicateMap with one entry per row of a QueryResult. loadRows turns each column value
 * into a TypedValue with that column's data type, chains the values in column order and adds the
 * chain; hasKey is a plain containsKey.
 */
package ObriLia;

/// <exclude/>
class ResultLoader extends PredicateMap {
	public ResultLoader(Comparator2 comparator) {
		super(-99, comparator);
	}

	@Override
	public boolean hasKey(ExprValue key) {
		return containsKey(key);
	}
	
	public void loadRows(QueryResult source, Comparator2 comparator)
			throws Exception {
		ColumnInfo[] ci = source.getColumns();

		while (source.next()) {
			Predicate chain = new ChainedPredicate();
			for (int i = 0; i < ci.length; i++) {
				Object cv = source.getValue(i);
				chain.add(new TypedValue(cv, ci[i].getDataType(), comparator));
			}
			add(chain);
		}
	}


}
