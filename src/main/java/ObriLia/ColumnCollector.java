/*
 * Gathers, in visit order, every ColumnInfo that a column walk reports, and ignores skipped items.
 */
package ObriLia;

import java.util.ArrayList;
import java.util.List;

class ColumnCollector implements ColumnVisitor
{
	List<ColumnInfo> columns = new ArrayList<>();
	
	@Override
	public void addColumn(Subquery queryContext, QueryMetadata metadata, NamedItem element,
			ColumnInfo info)
	{
		columns.add(info);
	}

	/**
	 * Left empty, so a skipped item adds nothing and does not set abort.
	 */
	@Override
	public void onSkipped(Subquery q, QueryMetadata m, NamedItem e, ScriptException se,
			boolean[] abort)
	{
	}
}
