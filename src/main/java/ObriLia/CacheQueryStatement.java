package ObriLia;

import java.util.Hashtable;
import java.util.List;

/**
 * An executable cache query statement.
 *
 */
public class CacheQueryStatement extends SqlStatement {

    /**
     * The statement factory
     */
    protected final static SqlStatementFactory factory = new SqlStatementFactory();

    /**
     * JSON functions which we support in caching
     */
    public final static String[] JSON_FUNCTIONS = new String[] {
        "JSON_EXTRACT", "JSON_AVG", "JSON_COUNT", "JSON_MAX", "JSON_MIN", "JSON_SUM", "XML_EXTRACT", "EXPR"
    };

    /**
     * Options
     */
    private QueryOptions options;

    /**
     * The default provider
     */
    private SwitchListener defaultProvider;

    /**
     * The local provider which will override the default provider
     */
    private SwitchListener provider;

    /**
     * The rewritten query
     */
    private QueryTree rewrittenQuery;

    /**
     * The cached schema for tables in this query.
     */
    private Hashtable<String, TableSchema> schemaCache;

    /** True for a CACHE statement, which the connection's permissions must allow. */
    boolean cacheQuery;

    /** The request kind, the prepared request and the run flags of the query sent to the provider. */
    private int requestMode = 1;
    private Cursor requestHandle;
    private int execOptions;

    /** The cache table the rows go to. */
    private String getCacheKey() {
        return query.getCacheTable();
    }

    /**
     * Sets the query provider.
     *
     * @param p
     */
    public void setProvider(SwitchListener p) {
        provider = p;
    }

    /**
     * Closes this query.
     *
     * @throws Exception
     */
    @Override
    public void releaseResources()
        throws Exception
    {
        if ( defaultProvider != null ) {
            defaultProvider.disconnect();
        }

        defaultProvider = null;

        super.releaseResources();
    }

    /**
     * Returns a hashtable of schema for the tables in the query.  This method
     * is for internal use only.
     *
     * @return The hashtable of schema
     * @throws Exception
     */
    @Override
    protected Hashtable<String, TableSchema> loadSchemas()
        throws Exception {

        // Schemas are loaded once per statement, and later calls return the cached table, even if
        // it is empty.
        if ( schemaCache != null ) {
            return schemaCache;
        }

        Hashtable<String, TableSchema> tables = new Hashtable<String, TableSchema>();

        // get table list.
        for(QueryMetadata schema : query.getSelect().getTableRefs()) {
            // The catalog and schema fall back to the connection defaults when the table reference
            // leaves them out.
            String fqn = schema.getCatalog();
            String table = schema.getSchema();
            String name = schema.getName();

            if(fqn == null) {
                fqn = connection.getDefaultCatalog();
            }
            if(table == null) {
                table = connection.getDefaultSchema();
            }

            ColumnInfo[] colArr =activeProvider().getColumns(fqn, table, name);
            // Tables that report no columns are left out of the map, so a query whose tables all
            // lack columns ends up with an empty cache.
            if( colArr != null && colArr.length > 0) {
                // The key is the lower-cased table name only. Two tables with the same name in
                // different schemas overwrite each other's entry.
                tables.put(schema.getName().toLowerCase(), new TableSchema(colArr));
            }
        }

        schemaCache = tables;

        return tables;
    }


    /**
     * Convenience method.
     *
     * @throws Exception
     */
    @Override
     protected void validateQuery()
         throws Exception {

         super.validateQuery();

         // Caching requires the connection permission flag 128. Without it, validation fails
         // before the query itself is checked.
         if(cacheQuery) {
             if(!connection.hasPermission(128)) {
                 throw ErrorFactory.create("CacheQueryStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{ "CACHE QUERY" });
             }
         }

         if ( query == null ) {
             throw ErrorFactory.create("ExecutionException", "Invalid query [{0}].", new Object[] { "<NULL>" });
         }

         if(query.getStatementType() == StatementType.SELECT) {
             if(query.getSelect() == null) {
                 throw ErrorFactory.create("ExecutionException", "Invalid query [{0}].", new Object[] { query.getSql() });
             }
         }
     }


    /**
     * Convenience method.
     *
     * @throws Exception
     */
    @Override
    protected void initProvider()
        throws Exception {

        options = connection.getQueryOptions();

        // We will use the default connection if no other provider was
        // specified.
        if ( ( provider == null ) && ( defaultProvider == null ) ) {
            defaultProvider = connection.getProvider();
            defaultProvider.connect();
        }
    }

    /**
     * Execute the prepared statement. Return a result set containing the statement results.
     *
     * @return The result set
     * @throws Exception
     */
    @Override
    protected QueryResult executeStatement()
        throws Exception {

        // JSON queries are rewritten, others run directly.
        if(query.getSourceNode() instanceof JsonSourceNode) {
            return executeJsonQuery();
        } else {
            return executeDirect();
        }
    }

    /**
     * Post process the result set.
     *
     * @param rs The input result set
     * @return The updated result set
     * @throws Exception
     */
    @Override
    protected QueryResult postProcess( QueryResult rs )
        throws Exception {

        rs = super.postProcess(rs);

        // Hand the result to the cache manager.
        connection.getCacheManager().store(getCacheKey(), query, rs);

        return rs;
    }

    /**
     * Direct execution of the query.
     *
     * @return
     * @throws Exception
     */
    private QueryResult executeDirect()
            throws Exception {

        StatementRequest reqData = new StatementRequest(query, requestMode);
        requestHandle = activeProvider().prepare(reqData);
        QueryResult res =  activeProvider().run(requestHandle, params, execOptions);

        return res;
    }

    /**
     * Rewrites the query with its JSON functions and executes it.
     *
     * @return
     * @throws Exception
     */
    private QueryResult executeJsonQuery() throws Exception {

        // retrieve schema. throw exception if no schema found.
        loadSchemas();
        // JSON rewriting needs column types, so having no schema at all is an error here rather
        // than a fallback to direct execution.
        if(schemaCache == null || schemaCache.size() == 0) {
            throw ErrorFactory.create("ExecutionException", "Unable to get schema.", new Object[0]);
        }

        rewrittenQuery = QueryRewriter.rewrite(query, schemaCache, null);
        verifyQuery(rewrittenQuery);

        QueryTree flattenedQuery = flattenJsonFunctions(rewrittenQuery);
        // The limit and alias wrappers apply only to the flattened query sent to the provider. The
        // rewritten query keeps its original shape for result mapping.
        QueryTree postQuery = wrapWithLimit((QueryTree)flattenedQuery.clone(), options.rowLimit, options.unbounded);
        postQuery = wrapWithAlias(postQuery, connection.getDefaultSchema());

        StatementRequest reqData = new StatementRequest(postQuery, 1);
        requestHandle = activeProvider().prepare(reqData);
        QueryResult res = activeProvider().run(requestHandle, params, execOptions);

        // create new result columns for JSON version.
        ColumnInfo[] colInfos = null;
        // Column resolution is optional. On failure, colInfos stays null, and the mapping is built
        // without resolved column info.
        try {
            List<ColumnInfo> cols = new ColumnResolver(connection, rewrittenQuery.getSelect()).resolve();
            colInfos = cols.toArray(new ColumnInfo[0]);
        } catch(Exception ex) {
            // ignore
        }

        JsonFunctionMapper mapper = new JsonFunctionMapper();
        // The mapping pairs the rewritten query's projection with the flattened projection
        // actually executed, so that JSON function results can be recomputed from their parameter
        // columns.
        ResultMapping mdata = new ResultMapping(rewrittenQuery.getSelect().getColumns(), flattenedQuery.getSelect().getColumns(), colInfos, res.getColumns());

        ResultProcessor processor = new ResultProcessor(connection, res);
        return processor.process(mapper, mdata, rewrittenQuery.getSelect(), true).getResult();
    }

    private SwitchListener activeProvider() {
        return (provider == null)? this.defaultProvider: this.provider;
    }

    /**
     * This function splits the expressions in query into top-level ones. If the function is
     * in the 'JSON_FUNCTIONS' list this function will replace the function with its inner components.
     *
     * @throws Exception
     */
    private static QueryTree flattenJsonFunctions(QueryTree horizontal)
        throws Exception {

        // Replace listed functions in the projection with their parameters.
        ExprList<NamedItem> newCols = new ExprList<NamedItem>();
        for( NamedItem colExpr : horizontal.getSelect().getColumns() ) {

            if ( ! (colExpr instanceof FunctionCall) ) {
                newCols.add(colExpr);
                continue;
            }

            FunctionCall func = (FunctionCall) colExpr;
            String fName = func.getName();
            ExprList<Expression> pColumns = func.getArguments();

            boolean b = true;
            // Every list entry is tested without breaking out of the loop. A name that matches
            // several entries would add its parameter columns more than once.
            for(int i = 0; i < JSON_FUNCTIONS.length; i ++) {
                if(PlatformUtils.equalsIgnoreCase(JSON_FUNCTIONS[i], fName)) {
                    for ( Expression expr : pColumns ) {
                        // Only plain column parameters are kept. Literal or nested-expression
                        // parameters of a flattened function are dropped from the projection.
                        if(expr instanceof ColumnRef) {
                            newCols.add(expr);
                        }
                    }
                    b = false;
                }
            }

            if(b) {
                newCols.add(colExpr);
            }
        }

        QueryTree newTree = (QueryTree) horizontal.clone();
        newTree.getSelect().setColumns(newCols);

        return newTree;
    }

    /**
     * Wrap the query with a limit expression.
     *
     * @param tree The tree to wrap
     * @param limit The limit to apply
     * @param unbounded The flag to make the query unbounded
     * @throws Exception If an error occurs
     */
    private static QueryTree wrapWithLimit(QueryTree tree, int limit, boolean unbounded)
        throws Exception {

        // A limit is applied when a positive limit is given, or whenever the query is not
        // unbounded. In the second case it is applied even with a limit of 0.
        if ( ( limit > 0 ) || ( ! unbounded ) ) {
            tree = (QueryTree) tree.clone();

            LimitClause limitExpr = new LimitClause();
            limitExpr.setLimit( limit );
            limitExpr.setRestricted( ! unbounded );
            limitExpr.applyTo( tree );
        }

        return tree;
    }

    /**
     * Wraps the query in alias functions as it goes down to a provider.
     *
     * @param tree The inner tree
     * @param tableName The alias for the table.
     * @return The wrapped tree
     */
    private static QueryTree wrapWithAlias(QueryTree tree, String tableName)
        throws Exception {

        // No alias is applied when the default schema is empty.
        if ( ! PlatformUtils.isEmpty( tableName ) ) {

            tree = (QueryTree) tree.clone();

            AliasClause qs = new AliasClause();
            qs.setKind( 7 );
            qs.setQualifier( ( String ) null );
            qs.setAlias( tableName );
            qs.applyTo( tree );
        }

        return tree;
    }
}
