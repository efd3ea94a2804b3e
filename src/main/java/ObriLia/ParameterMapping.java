package ObriLia;

public class ParameterMapping
{
  public final String[] names;
  public final ColumnInfo[] columns;
  public final String[] keys;
  public final int[] types;
  
  private static ExprList<NamedItem> buildColumns(QueryMetadata metadata, ColumnList columns) throws FunctionException
  {
    ExprList<NamedItem> ret = new ExprList<NamedItem>();
    for ( int i = 0; i < columns.count(); i++ )
    {
      // Each table column becomes a reference tied to the table metadata.
      ret.add(new ColumnReference(metadata, columns.getColumn(i)));
    }
    return ret;
  }
  
  public ParameterMapping( NameResolver resolver, DmlStatement insert, DbSession dbs ) throws FunctionException
  {
    this(resolver, insert, dbs, null, false);
  }

  public ParameterMapping( NameResolver resolver, DmlStatement insert, ColumnList columns, DbSession dbs ) throws FunctionException
  {
    this(resolver, insert, dbs, columns, false);
  }
  public ParameterMapping( NameResolver resolver, DmlStatement insert, DbSession dbs, boolean direct ) throws FunctionException
  {
    this(resolver, insert, dbs, null, direct);
  }
  public ParameterMapping( NameResolver resolver, DmlStatement insert, DbSession dbs, ColumnList columns, boolean direct ) throws FunctionException
  {
    // All three pieces come from the statement kind; a kind not handled below gives nulls.
    this(resolver, extractInsertColumns(insert), extractValueColumns(insert), extractTable(insert), columns, dbs, direct);
  }

  public ParameterMapping( NameResolver resolver, ExprList<NamedItem> names, ExprList<NamedItem> keys, QueryMetadata original, DbSession dbs ) throws FunctionException
  {
    this(resolver, names, keys, original, dbs, false);
  }
  
  public ParameterMapping( NameResolver resolver, ExprList<NamedItem> names, ExprList<NamedItem> keys, QueryMetadata original, DbSession dbs, boolean direct ) throws FunctionException
  {
    this(resolver, names, keys, original, null, dbs, direct);
  }

  public ParameterMapping( NameResolver resolver, ExprList<NamedItem> names, ExprList<NamedItem> keys, QueryMetadata original, ColumnList columns, DbSession dbs, boolean direct ) throws FunctionException
  {
    // Columns are loaded from the database only when table metadata exists and none were given.
    if (original != null && columns == null)
    {
      columns = MetadataLoader.loadColumns(dbs, original.getCatalog(), original.getSchema(), original.getTable());
    }
    // With no key list, every table column becomes a key in column order.
    if (keys.size() == 0 && columns != null)
    {
      keys = buildColumns(original, columns);      
    }
    // The keys arrays are sized from keys, but the loop runs over names, so names must not
    // outnumber keys.
    this.names   = new String[names.size()];
    this.columns = new ColumnInfo[keys.size()];
    this.keys    = new String[keys.size()];
    this.types   = new int[keys.size()];
    // This hook runs after the arrays are allocated and before they are filled, so subclasses can
    // prepare per-mapping state.
    init();
    for ( int i = 0; i < names.size(); i++ )
    {
      this.names[i] = names.get(i).getName();
      // Lookup uses the lower-cased name; keys are also stored in lower case.
      this.types[i] = resolver.indexOf(this.names[i].toLowerCase());
      this.keys[i]  = keys.get(i).getName().toLowerCase();
      if (columns != null)
      {
        if (direct)
        {
          int index = columns.indexOf(keys.get(i).getName(), null);
          this.columns[i] = (index == -1) ? null : columns.getColumnInfo(index);
        } else
        {
          this.columns[i] = columns.getColumnInfo(keys.get(i).getName());
        }
      }
      // This hook runs once per entry after it is filled.
      initColumn(i);
    }
  }
  
  public void init() { }
  
  public void initColumn(int index) { }
  
  
  private static ExprList<NamedItem> extractInsertColumns(DmlStatement statement)
  {
    ExprList<NamedItem> ret = null;
    if (statement.getKind() == StatementKind.INSERT)
    {
      ret = statement.getInsert().getSelect().getColumns();
    } else if (statement.getKind() == StatementKind.UPSERT)
    {
      ret = statement.getUpsert().getSelect().getColumns();
    } else if (statement.getKind() == StatementKind.UPDATE)
    {
      ret = statement.getUpdate().getSource().getColumns();
    } else if (statement.getKind() == StatementKind.DELETE)
    {
      ret = statement.getDelete().getSource().getColumns();
    }
    return ret;
  }

  private static ExprList<NamedItem> extractValueColumns(DmlStatement statement)
  {
    ExprList<NamedItem> ret = null;
    if (statement.getKind() == StatementKind.INSERT)
    {
      ret = statement.getInsert().getValues();
    } else if (statement.getKind() == StatementKind.UPSERT)
    {
      ret = statement.getUpsert().getValues();
    } else if (statement.getKind() == StatementKind.UPDATE)
    {
      ret = statement.getUpdate().getValues();
    } else if (statement.getKind() == StatementKind.DELETE)
    {
      // For DELETE the value list is the source column list itself, the same one used for the
      // names.
      ret = statement.getDelete().getSource().getColumns();
    }
    return ret;
  }

  private static QueryMetadata extractTable(DmlStatement statement)
  {
    QueryMetadata ret = null;
    if (statement.getKind() == StatementKind.INSERT)
    {
      ret = statement.getInsert().getMetadata();
    } else if (statement.getKind() == StatementKind.UPSERT)
    {
      ret = statement.getUpsert().getMetadata();
    } else if (statement.getKind() == StatementKind.UPDATE)
    {
      ret = statement.getUpdate().getMetadata();
    } else if (statement.getKind() == StatementKind.DELETE)
    {
      ret = statement.getDelete().getMetadata();
    }
    return ret;
  }
  
}
