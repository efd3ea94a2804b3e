/*
 * A comparator of ExprValue that also supplies a Comparator2 through comparator().
 */
package ObriLia;

import java.util.Comparator;

interface SortKeyComparator extends Comparator<ExprValue> {
    public abstract Comparator2 comparator();
}
