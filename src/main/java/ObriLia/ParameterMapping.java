/*
 * Builds parallel arrays that pair parameter names with target key names, resolver indexes and
 * column metadata, either for a write statement or for explicit name and key lists. The
 * statement-based constructors take the column list and table reference from an INSERT, UPSERT,
 * UPDATE or DELETE tree and chain to the seven-argument constructor. That constructor loads the
 * table's columns through MetadataLoader when none are passed and fills one slot per name. It also
 * calls the empty init and initColumn methods, which a subclass may override.
 */
package ObriLia;

public class ParameterMapping
{
  public final String[] names;
  public final ColumnInfo[] columns;
  public final String[] keys;
  public final int[] types;
  
  /**
   * Wraps each column name in a ColumnRef bound to the given table metadata, keeping the list
   * order.
   */
  private static ExprList<NamedItem> buildColumns(QueryMetadata metadata, ColumnList columns) throws ScriptException
  {
    ExprList<NamedItem> ret = new ExprList<NamedItem>();
    for ( int i = 0; i < columns.size(); i++ )
    {
      ret.add(new ColumnRef(metadata, columns.getName(i)));
    }
    return ret;
  }
  
  public ParameterMapping( NameResolver resolver, QueryTree insert, DriverConnection dbs ) throws ScriptException
  {
    this(resolver, insert, dbs, null, false);
  }

  public ParameterMapping( NameResolver resolver, QueryTree insert, ColumnList columns, DriverConnection dbs ) throws ScriptException
  {
    this(resolver, insert, dbs, columns, false);
  }
  public ParameterMapping( NameResolver resolver, QueryTree insert, DriverConnection dbs, boolean direct ) throws ScriptException
  {
    this(resolver, insert, dbs, null, direct);
  }
  public ParameterMapping( NameResolver resolver, QueryTree insert, DriverConnection dbs, ColumnList columns, boolean direct ) throws ScriptException
  {
    // Names and keys both come from the same statement column list, and the table is the
    // statement's target. For any other statement type all three are null.
    this(resolver, extractInsertColumns(insert), extractValueColumns(insert), extractTable(insert), columns, dbs, direct);
  }

  public ParameterMapping( NameResolver resolver, ExprList<NamedItem> names, ExprList<NamedItem> keys, QueryMetadata original, DriverConnection dbs ) throws ScriptException
  {
    this(resolver, names, keys, original, dbs, false);
  }
  
  public ParameterMapping( NameResolver resolver, ExprList<NamedItem> names, ExprList<NamedItem> keys, QueryMetadata original, DriverConnection dbs, boolean direct ) throws ScriptException
  {
    this(resolver, names, keys, original, null, dbs, direct);
  }

  public ParameterMapping( NameResolver resolver, ExprList<NamedItem> names, ExprList<NamedItem> keys, QueryMetadata original, ColumnList columns, DriverConnection dbs, boolean direct ) throws ScriptException
  {
    // Column metadata is fetched from the database only when a table is known and the caller
    // passed no column list.
    if (original != null && columns == null)
    {
      columns = MetadataLoader.loadColumns(dbs, original.getCatalog(), original.getSchema(), original.getName());
    }
    // When no keys are given, every column of the loaded table becomes a key, in table order.
    if (keys.size() == 0 && columns != null)
    {
      keys = buildColumns(original, columns);      
    }
    // names and the other three arrays are sized separately, but the loop indexes all of them with
    // i up to names.size(). Keys must therefore have at least as many entries as names.
    this.names   = new String[names.size()];
    this.columns = new ColumnInfo[keys.size()];
    this.keys    = new String[keys.size()];
    this.types   = new int[keys.size()];
    init();
    for ( int i = 0; i < names.size(); i++ )
    {
      this.names[i] = names.get(i).getName();
      // types[i] holds whatever resolver.indexOf returns for the lowercased parameter name.
      this.types[i] = resolver.indexOf(this.names[i].toLowerCase());
      this.keys[i]  = keys.get(i).getName().toLowerCase();
      if (columns != null)
      {
        // In direct mode the column's position comes from indexOf, and a result of -1 stores null.
        // Otherwise the lookup is left to getColumnInfo by name. With no columns at all, every
        // slot of this.columns stays null.
        if (direct)
        {
          int index = columns.indexOf(keys.get(i).getName(), null);
          this.columns[i] = (index == -1) ? null : columns.get(index);
        } else
        {
          this.columns[i] = columns.getColumnInfo(keys.get(i).getName());
        }
      }
      // initColumn runs only after slot i is filled in all four arrays.
      initColumn(i);
    }
  }
  
  /**
   * Runs after the arrays are allocated and before any slot is filled.
   */
  public void init() { }
  
  public void initColumn(int index) { }
  
  
  /**
   * Returns the column list of the statement's write node, or null for any other statement type.
   */
  private static ExprList<NamedItem> extractInsertColumns(QueryTree statement)
  {
    ExprList<NamedItem> ret = null;
    if (statement.getStatementType() == StatementType.INSERT)
    {
      ret = statement.getInsertNode().getColumns();
    } else if (statement.getStatementType() == StatementType.UPSERT)
    {
      ret = statement.getUpsertNode().getColumns();
    } else if (statement.getStatementType() == StatementType.UPDATE)
    {
      ret = statement.getUpdateNode().getColumns();
    } else if (statement.getStatementType() == StatementType.DELETE)
    {
      ret = statement.getDeleteNode().getColumns();
    }
    return ret;
  }

  private static ExprList<NamedItem> extractValueColumns(QueryTree statement)
  {
    // A write statement's columns hold the values they are given, so the value list is the
    // column list itself, the same one used for the names.
    return extractInsertColumns(statement);
  }

  /**
   * Uses the same dispatch as extractInsertColumns but returns the write node's target table
   * reference.
   */
  private static QueryMetadata extractTable(QueryTree statement)
  {
    QueryMetadata ret = null;
    if (statement.getStatementType() == StatementType.INSERT)
    {
      ret = statement.getInsertNode().getTableRef();
    } else if (statement.getStatementType() == StatementType.UPSERT)
    {
      ret = statement.getUpsertNode().getTableRef();
    } else if (statement.getStatementType() == StatementType.UPDATE)
    {
      ret = statement.getUpdateNode().getTableRef();
    } else if (statement.getStatementType() == StatementType.DELETE)
    {
      ret = statement.getDeleteNode().getTableRef();
    }
    return ret;
  }
  
}
