package ObriLia;

import java.util.ArrayList;

/**
 * The columns a query part gives, in order.
 */
public class ColumnList extends ArrayList<ColumnInfo> {
}
