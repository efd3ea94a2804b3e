/*
 * Serves column and table lookups for a named table from a MetadataCache, filling an empty catalog
 * or schema with the connection's defaults. Otherwise it asks the wrapped delegate, or returns an
 * empty array when there is none.
 */
package ObriLia;

public class FilteredMetadataProvider extends MetadataProviderWrapper {
   private DriverConnection connectionInfo;
   private MetadataCache metadataSource;
   /**
    * Read once from the dialect options with a default of false; decides whether the table name is
    * passed on to the delegate.
    */
   private boolean exactFilterSupported;

   public FilteredMetadataProvider(DriverConnection config, SwitchListener listener, MetadataCache source) {
      super(config, listener);
      this.connectionInfo = config;
      this.metadataSource = source;
      this.exactFilterSupported = DialectRegistry.options.getBoolean(DialectOption.SupportsMetadataTableExactFilter, false);
   }

   @Override
   public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
      if (!PlatformUtils.isEmpty(table)) {
         catalog = PlatformUtils.valueOrDefault(catalog, this.connectionInfo.getDefaultCatalog());
         schema = PlatformUtils.valueOrDefault(schema, this.connectionInfo.getDefaultSchema());
         ColumnInfo[] res = this.metadataSource.getColumns(catalog, schema, table);
         // A cache miss (null) falls through to the delegate, which then receives the defaulted
         // catalog and schema.
         if (res != null) {
            return res;
         }
      }

      if (super.delegate != null) {
         return super.delegate.getColumns(catalog, schema, table);
      } else {
         return new ColumnInfo[0];
      }
   }

   @Override
   public TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception {
      if (!PlatformUtils.isEmpty(table)) {
         catalog = PlatformUtils.valueOrDefault(catalog, this.connectionInfo.getDefaultCatalog());
         schema = PlatformUtils.valueOrDefault(schema, this.connectionInfo.getDefaultSchema());
         TableInfo cached = this.metadataSource.getTable(catalog, schema, table);
         // A cached table counts only if no type filter was given or its type is in the list.
         if (cached != null && (tableTypes == null || PlatformUtils.contains(tableTypes, cached.getType()))) {
            return new TableInfo[]{cached};
         }
      }

      if (super.delegate != null) {
         // Without exact-filter support the delegate is asked with a null table name instead of
         // the requested one.
         return super.delegate.getTables(catalog, schema, this.exactFilterSupported ? table : null, tableTypes);
      } else {
         return new TableInfo[0];
      }
   }
}
