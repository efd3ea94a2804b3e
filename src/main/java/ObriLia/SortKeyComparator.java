package ObriLia;

import java.util.Comparator;

/**
 * A comparator for sort keys that also exposes a Comparator2.
 */
interface SortKeyComparator extends Comparator<SortKey> {
    public abstract Comparator2 comparator();
}
