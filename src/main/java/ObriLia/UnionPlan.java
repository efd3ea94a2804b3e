package ObriLia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Plan to execute a UNION of two operations
 */
public class UnionPlan extends BaseQuery {
   private QueryResult primaryResult, bottomResult;
   private QueryNode topNode, bottomNode;
   private HashSet<List<TypedValue>> seenHashes;
   private ColumnInfo[] topColumns, bottomColumns;
   //Index for all columns
   private Hashtable<String, List<ColumnInfo>> columnIndex = new Hashtable<String, List<ColumnInfo>>();
   //Set once the bottom query has been started; cleared when it runs out of rows
   private boolean bottomDone;
   private ValueConverter converter;
   //Indicates that we should NOT execute the bottom query now -- only prep it
   private boolean bottomSchemaOnly;
   //Rowset params
   private RowSet rowSetParams;
   private ExecutionContext execContext;

   private static final String AVOID_UNION_CACHING_KEY = "AvoidUnionCaching";

   /**
    * Constructor, assigns top and bottom nodes
    */
   UnionPlan(SwitchListener listener, ProviderMetadata metadata, UnionNode union, QueryOptions options, AbortFlag abort)
           throws Exception {
      super(listener, metadata, union.getTop().getTableRef(), options, abort);

      //Get operation type and do not allow certain operations
      SetOperator op = union.getOperator();
      if (op == SetOperator.EXCEPT || op == SetOperator.INTERSECT) {
         throw new Exception(op + " is not supported.");
      } else if (op == SetOperator.UNION) {
         //Only UNION uses seenHashes
         seenHashes = new HashSet<List<TypedValue>>();
      }
      topNode = union.getTop();
      bottomNode = union.getBottom();

      converter = metadata.getProvider().getConverter();
   }

   @Override
   protected void release(QueryResult result) throws Exception {
      super.release(result);
      //Also release the bottom result
      if (bottomResult != null) {
         bottomResult.close();
      }
   }

   private QueryResult runSubQuery(QueryNode node, ExecutionContext sess, RowSet rowSetParams,
           int ft, String name) throws Exception {
      QueryResult qr = null;
      Exception bottomException = null;
      try {
         if (QueryLog.enabled) QueryLog.log("*** Executing " + name + " union query " + (ft == 2 ? "(Schema only) " : "") + "*** ");

         qr = executeNode(node, rowSetParams, ft, sess);

      } catch (Exception e) {
         bottomException = e;
         throw e;
      } finally {
         QueryLog.logResult(bottomException, qr);
      }
      return qr;
   }

   @Override
   protected QueryResult execute(ExecutionContext sess, QueryMetadata master, ColumnInfo[] finalColumns,
           RowSet rowSetParams, int ft) throws Exception {
      this.rowSetParams = rowSetParams;
      this.execContext = sess;
      //Run both queries
      primaryResult = runSubQuery(topNode, sess, rowSetParams, ft, "top");

      if (FetchFlags.allowsSharedSchema(ft)) {
         //If the schemas of both queries are the same, run the bottom query schema only
         QueryMetadata topMd = topNode.getTableRef(), bottomMd = bottomNode.getTableRef();
         if (PlatformUtils.areEqual(topMd.getSchema(), bottomMd.getSchema())) {
            ft = 2; //schema only
         }

      } else if (!FetchFlags.isSchemaOnly(ft) && sess.getSettings().getCacheOptions().isEnabled()) {
         bottomSchemaOnly = true;
         ft = 2; //schema only
      }
      bottomResult = runSubQuery(bottomNode, sess, rowSetParams, ft, "bottom");
      return primaryResult;
   }

   @Override
   protected ColumnInfo[] fetchColumns(QueryResult res, ExecutionContext session) throws Exception {
      //Get column info from both queries, then merge as best we can
      topColumns = super.fetchColumns(res, session);
      bottomColumns = bottomResult.getColumns();

      //Merge the columns from both together
      mergeTargetLists();
      return topColumns;
   }

   private void mergeTargetLists() throws Exception {
      if (topColumns.length != bottomColumns.length) {
         throw new Exception(String.format("Queries combined using a UNION must have an equal number of items in their target lists. Top query items: %s. Bottom query items: %s", topColumns.length, bottomColumns.length));
      }

      //Record any names that don't match to lowercase match and add to index if not exists
      Hashtable<String, List<ColumnInfo>> caseMismatchNames = new Hashtable<String, List<ColumnInfo>>();
      //Merge each column
      for (int x = 0; x < topColumns.length; ++x) {
         ColumnInfo c1 = topColumns[x], c2 = bottomColumns[x];
         ColumnInfo selected = c1;
         int t1 = c1.getColumnSize(), t2 = c2.getColumnSize();
         if (t1 >= 0 && (t1 < t2 || t2 < 0)) {
            //Copy the top column with the size of the bottom column
            selected = new ColumnInfo(selected.getCatalog(), selected.getSchema(), selected.getTableName(), selected.getTableAlias(), selected.getBaseColumn(), selected.getName(), selected.getAlias(), selected.getDataType(), 0, t2, selected.getPrecision(), selected.getScale(), selected.isNullable(), selected.isKey(), selected.isAutoIncrement(), selected.isReadOnly(), selected.isCaseSensitive(), selected.isSearchable(), selected.isSigned(), selected.getDefaultValue(), selected.getDescription(), ColumnAttributes.copyOf(selected));
         }

         //Get full name and alias with alias used for the column name if specified
         String colName = selected.getName(), alias = selected.getAlias();
         if (PlatformUtils.isEmpty(alias)) {
            alias = colName;
         }
         String aliasLower = alias.toLowerCase(), colNameLower = colName.toLowerCase();

         //Add to index
         addToIndex(columnIndex, aliasLower, selected, true);

         //To expose the fieldnames and cases too
         if (!PlatformUtils.areEqual(colNameLower, aliasLower)) {
            addToIndex(caseMismatchNames, colNameLower, selected, false);
         }
      }

      //Now, add the columns for any name entries that don't exist to the index as well
      for (String name : caseMismatchNames.keySet()) {
         if (!columnIndex.containsKey(name)) {
            columnIndex.put(name, caseMismatchNames.get(name));
         }
      }
   }

   private void addToIndex(Hashtable<String, List<ColumnInfo>> index, String key, ColumnInfo col, boolean checkDupColumn) {
      List<ColumnInfo> colList;
      if (index.containsKey(key)) {
         if (!checkDupColumn) {
            return;
         }
         //Just add to the existing list
         colList = index.get(key);

         //Check for dup column to prevent adding twice
         for (ColumnInfo existing : colList) {
            if (PlatformUtils.areEqual(existing.getName(), col.getName()) && PlatformUtils.areEqual(existing.getAlias(), col.getAlias())) {
               return;
            }
         }
      } else {
         //No entry, so create one
         colList = new ArrayList<ColumnInfo>();
         index.put(key, colList);
      }
      colList.add(col);
   }

   @Override
   protected void processRows(QueryMetadata top, ExecutionContext sess, ColumnInfo[] cols) throws Exception {
      //Build our list of metadata structs to use in index
      List<QueryMetadata> meta = new ArrayList<QueryMetadata>();
      meta.add(top);

      //Resolve the column references of the session against the index
      sess.resolveColumns(false, false, meta, columnIndex, cols, 0);
   }

   private void runBottom() throws Exception {
      //Start the bottom query
      bottomResult.run(RunOptions.DEFAULT);
      bottomDone = true;
   }

   @Override
   protected void finish(QueryResult res) throws Exception {
      super.finish(res);
      //If the bottom part was not deferred, run it now
      if (!this.bottomSchemaOnly) {
         runBottom();
      }
      //If we used a seenHashes set, then clear now
      if (seenHashes != null) {
         seenHashes.clear();
      }
   }

   private RowSet nextBottomRows(QueryResult primaryResult, RowSet row) throws Exception {
      RowSet bottomRow = super.fetchNext(primaryResult, row);

      if (bottomRow != null) {
         //We got rows from the primary result
         return bottomRow;
      } else if (!bottomDone) {
         //The bottom query has not been started yet
         if (!this.bottomSchemaOnly) {
            return null;

         } else {
            //bottom schema only -- so execute now and then finish bottom
            int ft = execContext.getSettings().getFetchType();
            bottomResult = runSubQuery(bottomNode, execContext, this.rowSetParams, ft, "bottom");
            runBottom();
            bottomSchemaOnly = false;
         }
      }

      //Read the next row of the bottom query
      if (bottomResult.next()) {
         //Convert the row to the row in question, potentially converting each datatype, then return it
         int cols = bottomResult.getColumnCount();
         for (int x = 0; x < cols; ++x) {
            row.addValue(new TypedValue(convertValue(x, bottomResult.getValue(x)), topColumns[x].getDataType(), getValueContext()));
         }
         return row;
      } else {
         bottomDone = false;
         return null;
      }
   }

   //Returns the next row, skipping duplicates when seenHashes is used
   @Override
   protected RowSet fetchNext(QueryResult res, RowSet row) throws Exception {

      RowSet testRow = null;
      List<TypedValue> hash;

      //Check for dups, then add to hashmap
      do {
         //Clear any row data that it contains from last time, then get a row
         row.clear();
         testRow = nextBottomRows(res, row);

         if (testRow == null) {
            //Both queries are done with processing - so, return null
            return testRow;
         } else if (seenHashes == null) {
            //No duplicate checking, so simply return the row now
            return testRow;
         }
         hash = rowHash(testRow);

      } while (seenHashes.contains(hash));
      //If we got here - we want to return the row, but add the hash to the seenHashes
      seenHashes.add(hash);
      return testRow;
   }

   //Converts the nth column value
   private Object convertValue(int n, Object val) throws Exception {
      //If the types are the same, return the object
      if (topColumns[n].getDataType() == bottomColumns[n].getDataType()) {
         return val;
      }
      //Otherwise, perform a conversion
      TypedValue sdv = converter.wrap(val);
      sdv = converter.convert(sdv, topColumns[n].getDataType(), topColumns[n].getScale());
      return sdv;
   }

   //A copy of the row's values, since the row is refilled for the next one
   private List<TypedValue> rowHash(RowSet rsd) {
      return new ArrayList<TypedValue>(((Row) rsd).values);
   }

   @Override
   protected void setListener(QueryResult qr, Listener listener) {
      //Sets the listener on the result and the bottom result
      qr.setListener(listener);
      if (bottomResult != null) {
         bottomResult.setListener(listener);
      }
   }

   @Override
   protected void completeFrom(Object state) throws Exception {
      QueryResult res = (QueryResult)state;
      finish(res);
   }

   @Override
   protected Object executeTree(ExecutionContext sess, QueryMetadata top, ColumnInfo[] cols, RowSet rowSetParams, int ftOptions) throws Exception {
      return execute(sess, top, cols, rowSetParams, ftOptions);
   }

   @Override
   protected void releaseObject(Object obj) throws Exception {
      QueryResult res = (QueryResult)obj;
      release(res);
   }

}
