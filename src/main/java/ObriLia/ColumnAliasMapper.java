/*
 * Rewrites a query's table and column references so that column names fit a maximum length and
 * stay unique within each table. The constructor builds, per lower-cased table name, a map from
 * original column names (or preserved user aliases) to short aliases, drawn from the table schemas
 * and then from the select list. mapColumn replaces each plain column reference using that map.
 * mapTable can trim table names and replace catalog and schema with the configured table name,
 * recording trimmed names in aliasFields for callers. inNestedElement is set while descending into
 * compound expressions, so only top-level select columns keep an output alias.
 */
package ObriLia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class ColumnAliasMapper extends QueryRewriter {
    /**
     * Keyed by the lower-cased original table name. Each value describes the trimmed table under
     * the configured tableName.
     */
    private Hashtable<String, QueryMetadata> aliasFields = new Hashtable();
    private boolean trimLabels = false;
    private int maxLength;
    private boolean keepVowels;
    private boolean preserveNames;
    /**
     * Lower-cased table key to a map from original column name, or preserved user alias, to its
     * shortened unique alias.
     */
    private Hashtable<String, Hashtable<String, String>> aliasMap;
    /**
     * True while mapping inside a compound expression. It is saved and restored around
     * super.mapColumn, so column refs found there get no output alias.
     */
    private boolean inNestedElement = false;
    private String tableName;
    /**
     * Both cases are listed because String.replace is case-sensitive. The list is applied only
     * when keepVowels is false, and 'y' counts as a vowel here.
     */
    private static final String[] vowels = {"a", "e", "i", "o", "u", "y", "A", "E", "I", "O", "U", "Y"};

    public ColumnAliasMapper(Hashtable<String, TableSchema> tables, SelectNode select, boolean preserveNames, String tableName, CacheOptions options, boolean trimLabels) throws ScriptException {
        this.keepVowels = options.keepVowels;
        this.maxLength = options.maxColumnLength;
        this.preserveNames = preserveNames;
        // buildAliasMap reads maxLength and keepVowels, so those two fields must be assigned
        // before this call.
        this.aliasMap = this.buildAliasMap(tables, select);
        this.tableName = tableName;
        this.trimLabels = trimLabels;
    }

    public Hashtable<String, QueryMetadata> getAliasFields() {
        return this.aliasFields;
    }

    @Override
    protected QueryMetadata mapTable(QueryMetadata table) throws Exception {
        String name;
        if (this.trimLabels) {
            name = this.trimName(table.getName());
            if (!PlatformUtils.equalsIgnoreCase(name, table.getName())) {
                String key = table.getName().toLowerCase();
                if (!this.aliasFields.contains(key)) {
                    this.aliasFields.put(key, new QueryMetadata((String)null, this.tableName, name, (String)null));
                }
            }
        } else {
            name = table.getName();
        }

        // The table is rebuilt only when names aren't preserved and it carries a catalog or schema
        // or its name was trimmed. The rebuilt reference drops catalog and schema in favour of
        // tableName. Every other table goes to the superclass unchanged.
        if (!this.preserveNames && (!PlatformUtils.isEmpty(table.getCatalog()) || !PlatformUtils.isEmpty(table.getSchema()) || !PlatformUtils.equalsIgnoreCase(name, table.getName()))) {
            JoinClause join = table.getJoin();
            if (join != null) {
                QueryMetadata joinedTable = this.mapTable(join.getTable());
                join = new JoinClause(join.getJoinType(), joinedTable, join.getCondition());
            }

            QueryMetadata nextTable = table.getNextTable();
            if (nextTable != null) {
                nextTable = this.mapTable(nextTable);
            }

            // A subquery keeps its query and alias; a named table gets the trimmed name and its
            // original alias.
            return table.isSubquery() ? new QueryMetadata(table.getQuery(), table.getAlias()) : new QueryMetadata((String)null, this.tableName, name, table.getAlias());
        } else {
            return super.mapTable(table);
        }
    }

    @Override
    protected Expression mapColumn(Expression column) throws Exception {
        if (column instanceof ColumnRef && !(column instanceof Wildcard)) {
            // The starting alias is the user alias only when names are preserved; the alias mapped
            // from it takes its place.
            String alias = column.hasAlias() && this.preserveNames ? column.getAlias() : column.getName();
            // An unqualified column is looked up under the statement's own table name.
            String tableKey = PlatformUtils.isEmpty(column.getTableName()) ? null : column.getTableName().toLowerCase();
            if (PlatformUtils.isEmpty(tableKey)) {
                tableKey = this.statement.getTableName().toLowerCase();
            }

            // If the table or the column has no entry, the starting name is kept as the alias.
            if (this.aliasMap.containsKey(tableKey)) {
                Hashtable columnAliases = (Hashtable)this.aliasMap.get(tableKey);
                if (columnAliases.containsKey(alias)) {
                    alias = (String)columnAliases.get(alias);
                }
            }

            if (this.preserveNames) {
                // The column is returned as is when its alias already equals the mapped one.
                // Otherwise the mapped alias is attached only in the top-level select list, and
                // elsewhere the alias is dropped.
                return (Expression)(PlatformUtils.equalsIgnoreCase(column.getAlias(), alias) ? column : (this.clause == ClauseType.COLUMNS && !this.inNestedElement ? new ColumnRef(column.getMetadata(), column.getName(), alias) : new ColumnRef(column.getMetadata(), column.getName())));
            } else {
                // Without preserved names, the mapped alias becomes the column's name and its
                // table reference is trimmed. The user's alias survives only in the top-level
                // select list.
                QueryMetadata table = this.trimmedCopy(column.getMetadata());
                return (Expression)(this.clause == ClauseType.COLUMNS && !this.inNestedElement ? new ColumnRef(table, alias, column.getAlias()) : new ColumnRef(table, alias));
            }
        } else {
            // The previous flag is restored rather than cleared, so deeper nesting unwinds
            // correctly.
            boolean wasNested = this.inNestedElement;
            this.inNestedElement = true;
            Expression mapped = super.mapColumn(column);
            this.inNestedElement = wasNested;
            return mapped;
        }
    }

    /**
     * Builds the map in two passes: schema columns first, then select-list columns, which reuse
     * and extend the names taken by the first pass.
     */
    private Hashtable<String, Hashtable<String, String>> buildAliasMap(Hashtable<String, TableSchema> tables, SelectNode select) throws ScriptException {
        Hashtable result = new Hashtable();
        // Each schema table gets its own name list, so aliases are unique only within one table.
        if (tables != null && tables.size() > 0) {
            Enumeration keys = tables.keys();

            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                TableSchema descriptor = (TableSchema)tables.get(key);
                ArrayList<String> names = new ArrayList<>();
                Hashtable columnAliases = new Hashtable();
                // Schema entries are stored under their keys as given, while select columns look
                // tables up by lower-cased name. The two passes share a map only when the schema
                // key is already lower case.
                result.put(key, columnAliases);

                for (int i = 0; i < descriptor.getColumnCount(); ++i) {
                    ColumnInfo columnDescriptor = descriptor.getColumn(i);
                    String alias = uniqueName(names, columnDescriptor.getName(), this.maxLength, this.keepVowels);
                    names.add(alias);
                    columnAliases.put(columnDescriptor.getName(), alias);
                }
            }
        }

        Hashtable namesByTable = new Hashtable();
        ExprList columns = select.getColumns();

        for (int i = 0; i < columns.size(); ++i) {
            Expression column = (Expression)columns.get(i);
            if (!(column instanceof ColumnRef) || column instanceof Wildcard) {
                continue;
            }

            String qualifier = column.getTableName();
            String tableKey;
            if (PlatformUtils.isEmpty(qualifier)) {
                tableKey = select.getTableName().toLowerCase();
            } else {
                tableKey = qualifier.toLowerCase();
            }

            ArrayList<String> names;
            Hashtable columnAliases;
            // Uniqueness tracking for select columns is kept per table and starts from the names
            // already assigned from the descriptors.
            if (namesByTable.containsKey(tableKey)) {
                names = (ArrayList<String>)namesByTable.get(tableKey);
                columnAliases = (Hashtable)result.get(tableKey);
            } else {
                // A table absent from the schemas gets a fresh, empty alias map.
                columnAliases = result.containsKey(tableKey) ? (Hashtable)result.get(tableKey) : new Hashtable();
                names = new ArrayList<String>(columnAliases.values());
                namesByTable.put(tableKey, names);
                result.put(tableKey, columnAliases);
            }

            // A preserved user alias is mapped by the alias itself. An unaliased column is mapped
            // by name only once, so selecting the same column twice reuses its alias.
            if (column.hasAlias() && this.preserveNames) {
                String alias = uniqueName(names, column.getAlias(), this.maxLength, this.keepVowels);
                names.add(alias);
                columnAliases.put(column.getAlias(), alias);
            } else if (!columnAliases.containsKey(column.getName())) {
                String alias = uniqueName(names, column.getName(), this.maxLength, this.keepVowels);
                names.add(alias);
                columnAliases.put(column.getName(), alias);
            }
        }

        return result;
    }

    private String trimName(String name) {
        String trimmed = name;
        // Only applies when trimming is on, a positive maxLength is set and the name is at least
        // maxLength long. A name exactly maxLength long comes back unchanged.
        if (this.trimLabels && this.maxLength > 0 && name.length() >= this.maxLength) {
            // 95 is the character code of '_'. A trailing segment that fits within maxLength is
            // kept whole.
            if (name.lastIndexOf(95) > 0 && name.length() - name.lastIndexOf(95) <= this.maxLength) {
                String head = name.substring(0, name.lastIndexOf(95));
                String suffix = name.substring(name.lastIndexOf(95));
                // Keeps the last underscore segment and cuts the head, e.g. "customer_address_id"
                // with max 10: suffix "_id" (3), head cut to 7, giving "custome_id". A name whose
                // suffix is longer than maxLength is cut as a whole.
                trimmed = head.substring(0, this.maxLength - suffix.length()) + suffix;
            } else {
                trimmed = name.substring(0, this.maxLength);
            }
        }

        return trimmed;
    }

    private QueryMetadata trimmedCopy(QueryMetadata table) {
        // The same instance is returned when the table is null or its name needs no trimming.
        QueryMetadata copy = table;
        if (table != null) {
            String name = this.trimName(table.getName());
            if (!PlatformUtils.equalsIgnoreCase(name, table.getName())) {
                if (table.isSubquery()) {
                    copy = new QueryMetadata(table.getQuery(), table.getAlias());
                } else {
                    copy = new QueryMetadata(table.getCatalog(), table.getSchema(), name, table.getAlias());
                }
            }
        }

        return copy;
    }

    /**
     * Builds an alias of at most maxLength - 1 characters: optionally drops vowels, caps the
     * length, then resolves clashes. For example, "address" with vowels removed becomes "ddrss";
     * with maxLength 6 the cap is 5, so it stays "ddrss" if that name is free.
     */
    private static String uniqueName(ArrayList<String> existing, String name, int maxLength, boolean keepVowels) throws ScriptException {
        String result = name;
        if (!keepVowels) {
            for (String vowel : vowels) {
                result = result.replace(vowel, "");
            }
        }

        // A maxLength of -1 means no limit.
        if (maxLength != -1 && result.length() > maxLength - 1) {
            result = result.substring(0, maxLength - 1);
        }

        // With no limit, counters are appended until the name is free, e.g. "name" taken gives
        // "name0", then "name1". The result is then unique, so the shortening loop below does not
        // run.
        if (maxLength == -1) {
            String base = result;
            for (int suffix = 0; containsName(existing, result); ++suffix) {
                result = base + suffix;
            }
        }

        // shorten the name and try numeric suffixes until it no longer conflicts
        int length = maxLength - 1;
        // Each round shortens the base by one more character and tries suffixes whose digit count
        // fits in the freed room, e.g. max 6 with "abcde" taken: length 4, "abcd0" to "abcd9";
        // next round "abc" with "abc0" to "abc99". With maxLength -1 a numeric suffix is appended
        // to the full name instead.
        while (containsName(existing, result)) {
            // Once the base has shrunk to nothing, no shorter candidate is left, so the method
            // gives up with an error.
            if (length <= 0) {
                throw ErrorFactory.create("CacheSqlModified", "The column [{0}] could not be trimmed to the max column size without conflicting with other columns", new Object[]{name});
            }

            --length;
            // Math.min keeps substring in range when the result is already shorter than the target
            // length.
            result = result.substring(0, Math.min(length, result.length()));

            // A suffix is tried only while its digit count fits in the room freed by shortening.
            // If none fits or all are taken, the shortened base is checked again on the next
            // round.
            for (int suffix = 0; maxLength - 1 - length >= (suffix + "").length(); ++suffix) {
                if (!containsName(existing, result + suffix)) {
                    result = result + suffix;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Linear scan using PlatformUtils.equalsIgnoreCase, so the comparison rules are whatever that helper
     * applies.
     */
    private static boolean containsName(ArrayList<String> existing, String name) {
        for (int i = 0; i < existing.size(); ++i) {
            if (PlatformUtils.equalsIgnoreCase(name, (String)existing.get(i))) {
                return true;
            }
        }

        return false;
    }
}
