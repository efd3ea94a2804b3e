/*
 * Static configuration for a SQL dialect: a function table, a class table for named procedures and
 * operations, and a DialectOptions set, all filled once when the class loads. The static block
 * creates the tables, fills the function table, sets the options, registers an expression provider
 * and a value converter, and then sorts the functions into those sent to the server and those
 * evaluated locally. createPipeline builds a chain of conversion stages for one connection, each
 * stage wrapping the one built before it. All of this is held in static fields, so every
 * connection shares the same tables.
 */
package ObriLia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DialectRegistry
{
    /**
     * Maps upper-case dotted names to implementing classes; the static block fills it.
     */
    public static final Hashtable<String, Class> classRegistry;
    public static final Hashtable<String, Class> legacyRegistry;
    /**
     * Each value is either "" or a function object, and the type of the value decides where the
     * function runs.
     */
    public static final Hashtable<String, Object> functionRegistry;
    /**
     * Option values are stored as Object, so readers must cast them back to the type set here,
     * such as String[], Boolean or Class.
     */
    public static final DialectOptions options;
    
    /**
     * Stages are built innermost first: each constructor takes the stage before it, so the
     * QueryConversion created with null ends the chain.
     */
    public static SwitchListener createPipeline(final DriverConnection connection, final PipelineType pipelineType) {
        // Going outward, the FULL order is QueryConversion, ConstraintConversion,
        // QuerySplitConversion, OrderByConversion, and then the FromEvaluator that is returned.
        if (pipelineType == PipelineType.FULL) {
            final QueryConversion queryConversion = new QueryConversion(connection, null);
            final ConstraintConversion constraintConversion = new ConstraintConversion(connection, queryConversion);
            final QuerySplitConversion querySplitConversion = new QuerySplitConversion(connection, constraintConversion);
            final OrderByConversion orderByConversion = new OrderByConversion(connection, querySplitConversion);
            return new FromEvaluator(connection, orderByConversion, new HarperDbSourceEvaluator());
        }
        // Other pipeline types leave out QuerySplitConversion and return the OrderByConversion
        // stage.
        final QueryConversion queryConversion2 = new QueryConversion(connection, null);
        final ConstraintConversion constraintConversion2 = new ConstraintConversion(connection, queryConversion2);
        final OrderByConversion orderByConversion2 = new OrderByConversion(connection, constraintConversion2);
        new FromEvaluator(connection, orderByConversion2, new HarperDbSourceEvaluator());
        return orderByConversion2;
    }
    
    // Functions mapped to "" are passed to the server; ConstantValue entries are evaluated locally.
    private static void registerFunctions() {
        // Once any entry exists, repeat calls do nothing.
        if (DialectRegistry.functionRegistry.size() > 0) {
            return;
        }
        DialectRegistry.functionRegistry.put("ABS", "");
        DialectRegistry.functionRegistry.put("ADDDATE", "");
        DialectRegistry.functionRegistry.put("ASCII", "");
        // ASIN holds an ArcSineFunction rather than a ConstantValue, so the split in the static
        // block files it with the server-side names.
        DialectRegistry.functionRegistry.put("ASIN", new ArcSineFunction());
        DialectRegistry.functionRegistry.put("AVG", "");
        DialectRegistry.functionRegistry.put("BOOLEAN", "");
        DialectRegistry.functionRegistry.put("CAST", "");
        DialectRegistry.functionRegistry.put("CEIL", new ConstantValue("CEIL", 4, 1, 1));
        DialectRegistry.functionRegistry.put("CEILING", "");
        DialectRegistry.functionRegistry.put("CHAR", "");
        DialectRegistry.functionRegistry.put("CLONEDEEP", "");
        DialectRegistry.functionRegistry.put("COALESCE", "");
        DialectRegistry.functionRegistry.put("CONCAT", "");
        DialectRegistry.functionRegistry.put("CONCAT_WS", "");
        DialectRegistry.functionRegistry.put("CONVERT", "");
        DialectRegistry.functionRegistry.put("COUNT", "");
        DialectRegistry.functionRegistry.put("CURRENT_DATE", "");
        DialectRegistry.functionRegistry.put("CURRENT_TIME", new ConstantValue("CURRENT_TIME", 92, 0, 0));
        DialectRegistry.functionRegistry.put("CURRENT_TIMESTAMP", "");
        DialectRegistry.functionRegistry.put("DATE", "");
        DialectRegistry.functionRegistry.put("DATE_ADD", new ConstantValue("DATE_ADD", 93, 2, 2));
        DialectRegistry.functionRegistry.put("DATE_DIFF", new ConstantValue("DATE_DIFF", 4, 3, 3));
        DialectRegistry.functionRegistry.put("DATE_SUB", new ConstantValue("DATE_SUB", 93, 2, 2));
        DialectRegistry.functionRegistry.put("DATE_FORMAT", "");
        // The local forms the EXTRACT and TRUNCATE rules rewrite to.
        DialectRegistry.functionRegistry.put("DATEPART", new ConstantValue("DATEPART", 4, 2, 2));
        DialectRegistry.functionRegistry.put("DATEDIFF", "");
        DialectRegistry.functionRegistry.put("DATEADD", "");
        DialectRegistry.functionRegistry.put("DAY", "");
        DialectRegistry.functionRegistry.put("DAYOFWEEK", new ConstantValue("DAYOFWEEK", 4, 1, 1));
        DialectRegistry.functionRegistry.put("DAYOFMONTH", "");
        DialectRegistry.functionRegistry.put("DISTINCT", "");
        DialectRegistry.functionRegistry.put("DISTINCT_ARRAY", "");
        DialectRegistry.functionRegistry.put("EXP", "");
        DialectRegistry.functionRegistry.put("EXPR", "");
        DialectRegistry.functionRegistry.put("EXTEND", "");
        DialectRegistry.functionRegistry.put("EXTRACT", new ConstantValue("EXTRACT", 12, 2, 2));
        DialectRegistry.functionRegistry.put("FLOOR", "");
        DialectRegistry.functionRegistry.put("FORMAT", "");
        DialectRegistry.functionRegistry.put("GEOAREA", "");
        DialectRegistry.functionRegistry.put("GEOCIRCLE", "");
        DialectRegistry.functionRegistry.put("GEOCONTAINS", "");
        DialectRegistry.functionRegistry.put("GEOCONVERT", "");
        DialectRegistry.functionRegistry.put("GEOCROSSES", "");
        DialectRegistry.functionRegistry.put("GEODIFFERENCE", "");
        DialectRegistry.functionRegistry.put("GEODISTANCE", "");
        DialectRegistry.functionRegistry.put("GEOEQUAL", "");
        DialectRegistry.functionRegistry.put("GEOLENGTH", "");
        DialectRegistry.functionRegistry.put("GEONEAR", "");
        DialectRegistry.functionRegistry.put("GETDATE", "");
        DialectRegistry.functionRegistry.put("GEN_RANDOM_UUID", "");
        DialectRegistry.functionRegistry.put("GET_SERVER_TIME", "");
        DialectRegistry.functionRegistry.put("GROUP_CONCAT", "");
        DialectRegistry.functionRegistry.put("GREATEST", "");
        DialectRegistry.functionRegistry.put("HOUR", new ConstantValue("HOUR", 4, 1, 1));
        DialectRegistry.functionRegistry.put("IIF", "");
        DialectRegistry.functionRegistry.put("IFNULL", "");
        DialectRegistry.functionRegistry.put("INSTR", new ConstantValue("INSTR", 4, 2, 2));
        DialectRegistry.functionRegistry.put("INTERVAL", "");
        DialectRegistry.functionRegistry.put("ISNULL", "");
        DialectRegistry.functionRegistry.put("JSON_EXTRACT", "");
        DialectRegistry.functionRegistry.put("LCASE", "");
        DialectRegistry.functionRegistry.put("LEAST", "");
        DialectRegistry.functionRegistry.put("LEN", "");
        DialectRegistry.functionRegistry.put("LENGTH", "");
        DialectRegistry.functionRegistry.put("LOWER", "");
        DialectRegistry.functionRegistry.put("LTRIM", "");
        DialectRegistry.functionRegistry.put("MAD", "");
        DialectRegistry.functionRegistry.put("MAX", "");
        DialectRegistry.functionRegistry.put("MEAN", "");
        DialectRegistry.functionRegistry.put("MEDIAN", "");
        DialectRegistry.functionRegistry.put("MID", "");
        DialectRegistry.functionRegistry.put("MIN", "");
        DialectRegistry.functionRegistry.put("MINUTE", new ConstantValue("MINUTE", 4, 1, 1));
        DialectRegistry.functionRegistry.put("MODE", "");
        DialectRegistry.functionRegistry.put("MONTH", new ConstantValue("MONTH", 4, 1, 1));
        DialectRegistry.functionRegistry.put("NEWID", "");
        DialectRegistry.functionRegistry.put("NOW", "");
        DialectRegistry.functionRegistry.put("NULLIF", "");
        DialectRegistry.functionRegistry.put("NUMBER", "");
        DialectRegistry.functionRegistry.put("OBJECT_ID", "");
        DialectRegistry.functionRegistry.put("OFFSET_UTC", "");
        DialectRegistry.functionRegistry.put("POWER", "");
        DialectRegistry.functionRegistry.put("PROD", "");
        DialectRegistry.functionRegistry.put("QUART", "");
        DialectRegistry.functionRegistry.put("QUART2", "");
        DialectRegistry.functionRegistry.put("QUART3", "");
        DialectRegistry.functionRegistry.put("RANDOM", "");
        DialectRegistry.functionRegistry.put("REGEXP_LIKE", "");
        DialectRegistry.functionRegistry.put("REPLACE", "");
        DialectRegistry.functionRegistry.put("ROUND", "");
        DialectRegistry.functionRegistry.put("ROWNUM", "");
        DialectRegistry.functionRegistry.put("ROW_NUMBER", "");
        DialectRegistry.functionRegistry.put("RTRIM", "");
        DialectRegistry.functionRegistry.put("SEARCH_JSON", "");
        DialectRegistry.functionRegistry.put("SECOND", new ConstantValue("SECOND", 4, 1, 1));
        DialectRegistry.functionRegistry.put("SPRINTF", new ConstantValue("SPRINTF", 12, 2, 20));
        DialectRegistry.functionRegistry.put("SQRT", "");
        DialectRegistry.functionRegistry.put("STD", "");
        DialectRegistry.functionRegistry.put("STDDEV", new ConstantValue("STDDEV", 8, 1, 1));
        DialectRegistry.functionRegistry.put("STDEV", new ConstantValue("STDEV", 8, 1, 1));
        DialectRegistry.functionRegistry.put("STDEVP", new ConstantValue("STDEVP", 8, 1, 1));
        DialectRegistry.functionRegistry.put("STRING", "");
        DialectRegistry.functionRegistry.put("SUBDATE", "");
        DialectRegistry.functionRegistry.put("SUBSTR", "");
        DialectRegistry.functionRegistry.put("SUBSTRING", "");
        DialectRegistry.functionRegistry.put("SUM", "");
        DialectRegistry.functionRegistry.put("TRIM", "");
        DialectRegistry.functionRegistry.put("TRUNC", new ConstantValue("TRUNC", 8, 1, 2));
        DialectRegistry.functionRegistry.put("UCASE", "");
        DialectRegistry.functionRegistry.put("UPPER", "");
        DialectRegistry.functionRegistry.put("USER", "");
        DialectRegistry.functionRegistry.put("UUID", "");
        DialectRegistry.functionRegistry.put("VAR", new ConstantValue("VAR", 8, 1, 1));
        DialectRegistry.functionRegistry.put("VARP", new ConstantValue("VARP", 8, 1, 1));
        DialectRegistry.functionRegistry.put("WEEKDAY", "");
        DialectRegistry.functionRegistry.put("YEAR", new ConstantValue("YEAR", 4, 1, 1));
    }
    
    static {
        // The tables must exist before registerFunctions runs, and registerFunctions must run
        // before the split loop below reads the function table.
        classRegistry = new Hashtable<String, Class>();
        legacyRegistry = null;
        functionRegistry = new Hashtable<String, Object>();
        options = new DialectOptions();
        registerFunctions();
        // Normalization steps are named as strings; what each one does is decided by whatever
        // reads this option.
        DialectRegistry.options.set(DialectOption.NormalizationOptions, (Object)new String[] { "Distinct", "Criteria", "CriteriaWithNot", "RightJoin", "TableExprWithQuery", "ConstantColumn", "OperationExpression", "ReplaceAliasInGroupBy", "ReplaceAliasInOrderBy" });
        DialectRegistry.options.set(DialectOption.SQLCapabilityCriteria, (Object)SqlCapabilities.CRITERIA);
        // A Class object is stored here, not an instance.
        DialectRegistry.options.set(DialectOption.QueryEvaluation, (Object)HarperDbQueryEvaluation.class);
        DialectRegistry.options.set(DialectOption.SupportsMultipleSchemas, (Object)true);
        DialectRegistry.options.set(DialectOption.IsBulkModeSupport, (Object)true);
        DialectRegistry.options.set(DialectOption.SourceResolvesAliases, (Object)true);
        DialectRegistry.options.set(DialectOption.FlexibleSchema, (Object)true);
        DialectRegistry.options.set(DialectOption.DefaultCatalog, (Object)"HarperDB");
        DialectRegistry.options.set(DialectOption.UseNewHttpApi, (Object)true);
        DialectRegistry.options.set(DialectOption.CreateSchemaProcedures, (Object)new String[] { "CreateDriverSchema.RSB" });
        DialectRegistry.options.set(DialectOption.ExpandAsteriskColumn, (Object)true);
        DialectRegistry.options.set(DialectOption.PreferredDateFormats, (Object)new String[] { "UNIX", "UNIXMILIS" });
        // Keys are upper case, and Hashtable matches keys exactly, so lookups must use the same
        // case.
        DialectRegistry.classRegistry.put("RSSBUS.HARPERDBADOOPS.SYSSCHEMAS", SysSchemasProcedure.class);
        DialectRegistry.classRegistry.put("RSSBUS.HARPERDBADOOPS.SYSTABLES", SysTablesProcedure.class);
        DialectRegistry.classRegistry.put("RSSBUS.HARPERDBADOOPS.SYSTABLECOLUMNS", SysTableColumnsProcedure.class);
        DialectRegistry.classRegistry.put("RSSBUS.HARPERDBADOOPS.EXECUTESQL", HarperDbWriteStatement.class);
        DialectRegistry.classRegistry.put("RSSBUS.HARPERDBADOOPS.EXECUTEOPERATION", HarperDbDdlOperation.class);
        DialectRegistry.classRegistry.put("RSSBUS.HARPERDBADOOPS.TESTCONNECTION", TestConnectionProcedure.class);
        DialectRegistry.classRegistry.put("COREOPS.CREATESCHEMA", CreateSchemaOperation.class);
        DialectRegistry.classRegistry.put("COREOPS.QUERY", QueryOperation.class);
        DialectRegistry.classRegistry.put("RSBOPS.LISTCONNECTORS", ModuleLister.class);
        DialectRegistry.options.set(DialectOption.Dialect, (Object)"HarperDB");
        // Identifiers are quoted with a backtick on both sides.
        DialectRegistry.options.set(DialectOption.IdentifierOpenQuote, (Object)"`");
        DialectRegistry.options.set(DialectOption.IdentifierCloseQuote, (Object)"`");
        // The provider and the converter go into shared registries, so this happens once per class
        // load and affects every connection.
        ExpressionFactory.register(new HarperDbExpressionProvider());
        ValueConverterRegistry.register(new HarperDbValueConverter());
        final ArrayList<String> functionsSupportedBySource = new ArrayList<String>();
        final ArrayList<String> localFunctions = new ArrayList<String>();
        // Hashtable key enumeration has no fixed order, so the ServerSideFunctions array is not
        // alphabetical and can differ between runs.
        final Enumeration<String> fxs = DialectRegistry.functionRegistry.keys();
        while (fxs.hasMoreElements()) {
            final String fxName = fxs.nextElement();
            // Only ConstantValue entries count as local; "" and any other object go to the
            // server-side list.
            if (DialectRegistry.functionRegistry.get(fxName) instanceof ConstantValue) {
                localFunctions.add(fxName);
            }
            else {
                functionsSupportedBySource.add(fxName);
            }
        }
        // The array is sized in advance, so toArray fills it in place and returns it.
        String[] fxArray = new String[functionsSupportedBySource.size()];
        fxArray = functionsSupportedBySource.toArray(fxArray);
        DialectRegistry.options.set(DialectOption.ServerSideFunctions, (Object)fxArray);
        DialectRegistry.options.set(DialectOption.SourceResolvesFunctions, (Object)"UnregisteredFunction");
        // Each local function is handed to LocalFunctionRegistry only after the server-side list
        // has been stored.
        for (final String fx : localFunctions) {
            LocalFunctionRegistry.register((ConstantValue)DialectRegistry.functionRegistry.get(fx));
        }
    }
}
