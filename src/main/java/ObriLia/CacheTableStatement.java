/*
 * Runs a query through the connection's cache manager. Validation rejects a CACHE statement that
 * the connection lacks permission for. Parsing may first rewrite the query in the Sqlite dialect,
 * then reads the query metadata and hands off to the base parser. Execution creates the cache
 * table's schema when it is missing, then prepares and runs the statement on the cache manager.
 * The metadata read during parse is the one that executeQuery later uses to create the schema, so
 * parse must run before execution.
 */
package ObriLia;

// Statement that runs a query through the cache.
class CacheTableStatement extends SqlStatement {
    /** True for a CACHE statement; false for a SELECT that the cache answers (Offline, AutoCache). */
    boolean cacheRequested;
    /**
     * Set in parse and read in executeQuery to name the table whose schema may need creating.
     */
    private QueryMetadata metadata;
    /**
     * The handle returned by prepare and passed straight to run.
     */
    private Cursor cacheId;


    @Override
	protected void validate() throws Exception {
    	super.validate();

    	// Only a CACHE statement needs connection permission flag 128; a SELECT the cache answers
    	// skips the check.
    	if (cacheRequested && !connection.hasPermission(128))
            throw ErrorFactory.create("CacheTableStatement", 
        		"The provider does not allow the \"{0}\" operation.", new Object[]{"CACHE"});
    }
	
    @Override
	protected void parse() throws Exception {
    	// Make sure context is initialized
    	if (this.context == null)
    		this.context = new SessionContext(connection);
    	
    	// Should we override the cache mode?
    	CacheDecider modeDecider = new CacheDecider(connection, context);
    	// When the decider overrides the query, the SQL is translated to the Sqlite dialect and
    	// re-parsed, so the metadata and base parse below see the rewritten query.
    	if (modeDecider.shouldOverride(query)) {
    		SqlDialect dialect = SqlDialect.forName("Sqlite");
    		query = SqlParser.parse(dialect.translate(query.getSql()));
    	}
    	
    	// Get metadata
        this.metadata = getQueryMetadata();
           
        // Parse query
        super.parse();    
    }
    
	// Execute the query
	@Override
	protected QueryResult executeQuery() throws Exception {
		SwitchListener switchListener = connection.getCacheManager();
		
		// Only a query that names a cache table gets its schema checked and, if needed, created
		// before it runs.
		if (query.getCacheTable() != null)
		    this.cacheSchema(switchListener, metadata);
		
		try {
            // Execute statement
		    StatementRequest request = new StatementRequest(query);
	        cacheId = switchListener.prepare(request);
	        QueryResult result = switchListener.run(cacheId, params, 0);
	        
	        return result;
		} catch (Exception e) {
		    // On any failure, both the SQL that was run and the cause are logged before the
		    // exception is wrapped and rethrown.
		    connection.log("Executed query: " + query.getSql() + ". ", 0, "EXEC", "Orignl");
            connection.log("Cache failed: " + PlatformUtils.getMessage(e) + ".", 0, "META", "Cache ");
            
            throw ErrorFactory.wrap(e);
		}
	}
    
    // private methods
	private void cacheSchema(SwitchListener switchListener, QueryMetadata metadata) throws Exception {
	    // When the table already exists in the cache, nothing runs; otherwise a schema-only CACHE
	    // of SELECT * over the table's qualified name creates it with no rows.
	    if (!TableUtils.exists(switchListener, metadata)) {
	        String cacheSql = "CACHE SCHEMA ONLY SELECT * FROM " + new BaseSqlWriter(null).qualifiedName(metadata);
	        
            QueryResult cacheResult = null;
            SqlStatement cacheStmt = new SqlStatementFactory().create(connection, 1, cacheSql);
            
	        try {
	            cacheResult = cacheStmt.execute((ExecutionContext) null);
	            cacheResult.close();
	        } finally {
	            // The finally block disposes of the statement even when execute throws, and closes
	            // the result whenever one was returned.
	            if (cacheResult != null)
	                cacheResult.close();
	            
	            if (cacheStmt != null)
	                cacheStmt.dispose();
	        }
	    }
	}
}
