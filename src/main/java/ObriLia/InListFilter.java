/*
 * A join filter that turns the rows of a one-column result into a set of typed values and renders
 * that set as an IN list. The base class calls hasNextRow and collectRows on a QueryResult.
 * buildInClause and buildValueLists then read the collected set back through getCollectedValues,
 * either as SQL text or as lists of Constant expressions. newInstance lets the base class create
 * copies of the same kind.
 */
package ObriLia;

import java.util.ArrayList;
import java.util.List;

public class InListFilter extends InFilterBase
{
    InListFilter(final QueryMetadata alias, final String path, final Condition condition, final boolean left, final ExprList<Expression> ors, final Comparator2 comparator) {
        super(alias, path, condition, left, true, ors, comparator);
    }
    
    @Override
    protected JoinFilter newInstance(final QueryMetadata alias, final String path, final Condition condition, final boolean left, final ExprList<Expression> ors, final Comparator2 comparator) {
        return new InListFilter(alias, path, condition, left, ors, comparator);
    }
    
    @Override
    protected boolean hasNextRow(final QueryResult joinEnum) throws Exception {
        // The result is accepted only when it has exactly one column; no row is read here.
        return joinEnum.getColumnCount() == 1;
    }
    
    @Override
    protected ExprValue collectRows(final QueryResult joinEnum) throws Exception {
        // The first column's type sets the type of the whole set and of each entry in it.
        final int keyFieldType = joinEnum.getColumns()[0].getDataType();
        final InValueSet inFilter = new InValueSet(keyFieldType, getContext());
        while (joinEnum.next()) {
            final Object keyValue = joinEnum.getValue(0);
            // Null keys are never added to the set.
            if (keyValue != null) {
                final TypedValue entry = new TypedValue(keyValue, keyFieldType, getContext().getCursor());
                inFilter.add(entry);
            }
        }
        return inFilter;
    }
    
    public String getInClause() throws Exception {
        return this.buildInClause();
    }
    
    public List<List<Expression>> getValueLists() throws Exception {
        return this.buildValueLists();
    }
    
    /**
     * Returns null when nothing was collected; otherwise gives one single-item list per non-null
     * value, formatted as a literal of the value's type.
     */
    protected List<List<Expression>> buildValueLists() throws Exception {
        final InValueSet items = (InValueSet)getCollectedValues();
        if (items.size() == 0) {
            return null;
        }
        final List<List<Expression>> valueLists = new ArrayList<List<Expression>>();
        for (final ExprValue value : items.keySet()) {
            if (value.isNull()) {
                continue;
            }
            // This uses the same formatter as buildInClause, but the text stays unquoted and is
            // retyped with the value's own data type.
            final String text = getContext().getFormatter(false).format(value.getValue());
            final List<Expression> valueList = new ArrayList<Expression>();
            valueList.add(new Constant(new TypedValue(text, value.getDataType(), null)));
            valueLists.add(valueList);
        }
        return valueLists;
    }
    
    protected String buildInClause() throws Exception {
        final InValueSet items = (InValueSet)getCollectedValues();
        // The method returns null both when nothing was collected and, below, when every value is
        // null or formats to null, so callers never get an empty "IN ()".
        if (items.size() == 0) {
            return null;
        }
        final StringBuilder builder = new StringBuilder();
        // Every value is quoted whatever its type, so the values 5 and 7 give IN ('5', '7').
        builder.append("IN (");
        boolean addComma = false;
        for (final ExprValue value : items.keySet()) {
            if (value.isNull()) {
                continue;
            }
            final String text = getContext().getFormatter(false).format(value.getValue());
            if (text != null) {
                if (addComma) {
                    builder.append(", ");
                }
                // Single quotes are doubled, so O'Neil becomes 'O''Neil'. A null format result is left out.
                builder.append("'").append(text.replace("'", "''")).append("'");
                addComma = true;
            }
        }
        if (!addComma) {
            return null;
        }
        builder.append(")");
        return builder.toString();
    }
}
