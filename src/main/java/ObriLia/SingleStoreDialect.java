package ObriLia;

import java.util.List;

/**
 * SingleStore dialect implementation.
 */
class SingleStoreDialect extends BaseDialect
{
 	public static final String DRIVER_CLASS_NAME = "cdata.jdbc.singlestore.SingleStoreDriver";

  @Override
  public String getDriverClassName() {
    return DRIVER_CLASS_NAME;
  }

  @Override
  protected SqlDialect createDialect()
  {
    return new SingleStoreDialect();
  }

  @Override
  public String buildUpsertSql(String destTablePath, String sourceTable, List<String> _keyColumns, int[] keyIndexes) throws Exception
  {
    StringBuilder updateSet = new StringBuilder();
    // _keyColumns holds every column in the row, not just the keys; keyIndexes picks out positions
    // in this list.
    for (int i=0; i<_keyColumns.size(); i++)
    {
    	String sColName = (String)_keyColumns.get(i);
      boolean isKey = false;
      for (int j=0; j<keyIndexes.length; j++)
      {
      	if (i == keyIndexes[j])
        {
        	isKey = true;
          break;
        }
      }
      // Key columns are left out of the update list, because the duplicate-key match already fixes
      // their values.
      if (! isKey)
      {
        if (updateSet.length() > 0)
        	updateSet.append(",");
        updateSet.append(quoteIdentifier(sColName)).append("=").append("VALUES(").append(quoteIdentifier(sColName)).append(")");
      }
    }

    // SELECT * relies on sourceTable having the same column order as destTablePath. If every
    // column is a key, the first one is set to its own value, which keeps the existing row.
    String on = "INSERT INTO " + destTablePath + " SELECT * FROM " + sourceTable + " AS B ON DUPLICATE KEY UPDATE " + (updateSet.length() > 0 ? updateSet.toString()
        : quoteIdentifier(_keyColumns.get(0)) + "=VALUES(" + quoteIdentifier(_keyColumns.get(0)) + ")");

    return on;
  }

  
}
