package ObriLia;

// Statement that runs a query through the cache.
class CacheTableStatement extends SqlStatement {


    @Override
	protected void validate() throws Exception {
    	// The base checks run first. CACHE is rejected if the connection lacks capability flag
    	// 128.
    	super.validate();

    	if (cacheRequested && !connection.supports(128))
            throw ProviderErrors.create("CacheTableStatement", 
        		"The provider does not allow the \"{0}\" operation.", new Object[]{"CACHE"});
    }
	
    @Override
	protected void parse() throws Exception {
    	// Make sure context is initialized
    	if (this.context == null)
    		this.context = new ExecutionContext();
    	
    	// Should we override the cache mode?
    	CacheDecider modeDecider = new CacheDecider(connection, context);
    	// When the decider overrides the cache mode, the query is translated into the Sqlite
    	// dialect and parsed again before metadata is read.
    	if (modeDecider.shouldOverride(query)) {
    		SqlDialect dialect = SqlDialect.forName("Sqlite");
    		query = SqlUtils.parse(dialect.translate(query.getSql()));
    	}
    	
    	// Get metadata
        this.metadata = getQueryMetadata();
           
        // Parse query
        super.parse();    
    }
    
	// Execute the query
	@Override
	protected QueryResult executeQuery() throws Exception {
		SwitchListener switchListener = connection.getSwitchListener(false);
		
		// The schema is cached first when the query names a cache table.
		if (query.getCacheTable() != null)
		    this.cacheSchema(switchListener, metadata);
		
		try {
            // Execute statement
		    CacheRequest request = new CacheRequest(query, cacheName, null, null);
	        cacheId = switchListener.start(request);
	        QueryResult result = switchListener.getResult(cacheId, context, cacheOptions);
	        
	        return result;
		} catch (Exception e) {
		    // Both log entries are written before the error is wrapped and thrown again.
		    connection.log("Executed query: " + query.getQueryText() + ". ", 0, "EXEC", "Orignl");
            connection.log("Cache failed: " + OsUtils.getMessage(e) + ".", 0, "META", "Cache ");
            
            throw QueryErrors.wrap(e);
		}
	}
    
    // private methods
	private void cacheSchema(SwitchListener switchListener, QueryMetadata metadata) throws Exception {
	    // A schema-only cache statement is run only when the listener reports that the schema is
	    // missing.
	    if (CacheSchemaUtils.needsSchema(switchListener, metadata)) {
	        String cacheSql = "CACHE SCHEMA ONLY SELECT * FROM [" + metadata.getTableName() + "]";
	        
            QueryResult cacheResult = null;
            SqlStatement cacheStmt = new SqlStatementFactory().create(connection, 1, cacheSql);
            
	        try {
	            cacheResult = cacheStmt.execute((ExecutionContext) null);
	            // Closes on success. The finally block closes the result again, so close() must
	            // accept a second call.
	            cacheResult.close();
	        } finally {
	            if (cacheResult != null)
	                cacheResult.close();
	            
	            if (cacheStmt != null)
	                cacheStmt.dispose();
	        }
	    }
	}
}
