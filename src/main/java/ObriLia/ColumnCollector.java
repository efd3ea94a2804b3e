package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects every column passed to addColumn, in call order; skipped elements are ignored and never
 * abort the visit.
 */
class ColumnCollector implements ColumnVisitor
{
	List<ColumnInfo> columns = new ArrayList<>();
	
	@Override
	public void addColumn(QueryContext queryContext, QueryMetadata metadata, Element element,
			ColumnInfo info)
	{
		columns.add(info);
	}

	@Override
	public void onSkipped(QueryContext q, QueryMetadata m, Element e, ScriptException se,
			boolean[] abort)
	{
	}
}
