package ObriLia;

import java.sql.*;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The driver's java.sql.Connection: holds the checked connection properties (names ignore case)
 * and creates statements and metadata.
 */
public class DriverConnection implements Connection {
  private final String url;
  /**
   * Names ignore case, so getProperty("logfile") finds "Logfile".
   */
  private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private boolean closed;
  private ExecutionContext engine;
  private SwitchListener provider;
  /** The table schemas read so far, by schema.table (lower case). */
  final Hashtable<String, TableSchema> schemaCache = new Hashtable<String, TableSchema>();
  private CursorSink cursorSink;
  /** The log of the Logfile property, null without one. */
  private final LogSession logSession;

  DriverConnection(String url, Map<String, String> properties) throws SQLException {
    this.url = url;
    // A copy: later changes to the caller's map do not reach the connection, and setProperty
    // changes only this copy.
    this.properties.putAll(properties);
    String file = getProperty("Logfile");
    // With no Logfile, every log call does nothing. Verbosity falls back to 1.
    logSession = PlatformUtils.isEmpty(file) ? null : LogSession.open(file, getProperty("LogModules"),
        PlatformUtils.toInt(getProperty("Verbosity"), 1), getProperty("MaxLogFileSize"));
    // Logged after logSession is set, so the message reaches the file.
    log("Connection opened to " + getProperty("Server") + ".", 1, "INFO", "Connec");
    // With ConnectOnOpen, a failed test makes the constructor, and so connect, throw.
    if (PlatformUtils.toBoolean(getProperty("ConnectOnOpen"), false)) {
      run(new TestConnectionProcedure(), new ResultItemData());
    }
  }

  /** The op engine of this connection, with the connection's properties as the ops' options. */
  ExecutionContext getEngine() throws ScriptException {
    // Created on the first call and kept for the life of the connection.
    if (engine == null) {
      engine = new ExecutionContext(DialectRegistry.classRegistry, ItemFactory.create());
      engine.putProperty("connection", this);
      // The query op reads its statements through the pipeline behind this data access.
      engine.putProperty("dataaccess", new QueryConversion(this, getProvider()));
      // The check below reads the options that this fills in, so it runs first, and it runs again
      // after a renewal.
      applySettings();
      if (PlatformUtils.equalsIgnoreCase(getProperty("AuthScheme"), "Token")
          && PlatformUtils.isEmpty(engine.getOptions().getValue("operationtoken"))
          && !PlatformUtils.isEmpty(engine.getOptions().getValue("user"))) {
        AuthHelper.renewToken(engine, this);
        applySettings();
      }
    }
    return engine;
  }

  /** The data provider that statements run against: the dialect's statement pipeline. */
  SwitchListener getProvider() {
    if (provider == null) {
      provider = DialectRegistry.createPipeline(this, PipelineType.FULL);
      if (PlatformUtils.toBoolean(getProperty("CacheMetadata"), false)) {
        // The cache wraps the pipeline and reads through the unwrapped one.
        provider = new FilteredMetadataProvider(this, provider, new MetadataCache(this, provider));
      }
    }
    return provider;
  }

  /** Logs the message (an error's stack trace for an error) at the level under the id. */
  public void log(int level, String id, Object message) {
    if (logSession != null) {
      // An error is logged as its stack trace and anything else as String.valueOf, so a null
      // message logs "null".
      logSession.log(level, id, message instanceof Throwable ? PlatformUtils.stackTraceOf((Throwable) message) : String.valueOf(message));
    }
  }

  /** The number the named setting (property) holds, or the default. */
  public int getSetting(SettingKey key, int defaultValue) {
    // The key's enum name is used as the property name, which is looked up ignoring case.
    return PlatformUtils.toInt(getProperty(key.name()), defaultValue);
  }

  /** The catalog a table name with no catalog is in: HarperDB's. */
  public String getDefaultCatalog() throws SQLException {
    return getCatalog();
  }

  /** The schema a table name with no schema is in: none, HarperDB names each table's schema. */
  public String getDefaultSchema() throws SQLException {
    return getSchema();
  }

  /** The isolation level of the connection's reads. */
  public IsolationLevel getIsolation() {
    return IsolationLevel.DEFAULT;
  }

  /** How the connection caches results: AutoCache turns caching on. */
  public CacheOptions getCacheOptions() {
    return new CacheOptions(PlatformUtils.toBoolean(getProperty("AutoCache"), false));
  }

  /** The FetchFlags the connection's query parts are fetched with. */
  public int getFetchType() {
    return FetchFlags.DEFAULT;
  }

  /** Forgets the table schemas read so far, as after DDL. */
  public void refreshMetadata() {
    schemaCache.clear();
  }

  /** The cursor sink of the statement that runs. */
  CursorSink getCursorSink() {
    return cursorSink;
  }

  Hashtable<String, TableSchema> getTableSchemas(SqlNode node) throws SQLException {
    try {
      return getProvider().getTableSchemas(node);
    } catch (ScriptException e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  /** Runs a parsed statement through the EXECUTESQL op and returns the items it pushed. */
  synchronized Vector runStatement(QueryTree tree, CursorSink sink) throws SQLException {
    try {
      // The statement and provider are properties of the one shared engine, which is why
      // runStatement is synchronized.
      getEngine().putProperty("statement", tree);
      // Uses the field directly, since the getEngine call just above has created it.
      engine.putProperty("provider", getProvider());
    } catch (ScriptException e) {
      throw new SQLException(e.getMessage(), e);
    }
    // The outer sink is put back in the finally below, even when the inner statement fails.
    CursorSink outer = cursorSink;
    cursorSink = sink;
    try {
      return run(new HarperDbWriteStatement(), new ResultItemData());
    } finally {
      // A statement that reads rows for its writes runs another statement inside its own.
      cursorSink = outer;
    }
  }

  private void applySettings() throws ScriptException {
    ConnectionSettings.applyConnectionProperties(new OperationInvoker(engine), engine.getOptions());
    // The TLS settings that HttpResponse hands to an SslConfig.
    engine.getOptions().setValue("sslservercert", PlatformUtils.valueOrDefault(getProperty("SSLServerCert"), ""));
    engine.getOptions().setValue("sslcert", PlatformUtils.valueOrDefault(getProperty("SSLCert"), ""));
  }

  /**
   * Runs the op with the input and returns the items it pushed. When the server refuses the
   * operation token, a new one is got and the op runs once more.
   */
  Vector run(ItemKey operation, ResultItemData input) throws SQLException {
    checkOpen();
    try {
      try {
        return getEngine().execute(new CallRequest(engine, null, operation), input, null, null);
      } catch (TokenAuthException e) {
        AuthHelper.renewToken(engine, this);
        applySettings();
        // Retries only once: a second refusal, with the fresh token, is reported like any other
        // error.
        return engine.execute(new CallRequest(engine, null, operation), input, null, null);
      }
    } catch (ScriptException e) {
      // A refused token is reported with the server's own words.
      Throwable reported = e instanceof TokenAuthException && e.getCause() != null ? e.getCause() : e;
      log(reported.getMessage(), 1, "EXEC", "Error ");
      throw new SQLException(reported.getMessage(), e);
    }
  }

  String getUrl() {
    return url;
  }

  /** The value of a connection property, or null when it is not set. */
  public String getProperty(String name) {
    return properties.get(name);
  }

  public void setProperty(String name, String value) {
    properties.put(name, value);
  }

  void checkOpen() throws SQLException {
    if (closed) {
      throw new SQLException("The connection is closed.");
    }
  }

  @Override
  public void abort(java.util.concurrent.Executor a0) throws SQLException {
    // Closes at once; the executor is not used.
    close();
  }

  @Override
  public void clearWarnings() throws SQLException {
  }

  @Override
  public void close() throws SQLException {
    // The log is written to and closed only on the first close; later calls just keep closed true.
    if (!closed && logSession != null) {
      log("Connection closed.", 1, "INFO", "Connec");
      logSession.close();
    }
    closed = true;
  }

  @Override
  public void commit() throws SQLException {
  }

  @Override
  public Array createArrayOf(String a0, Object[] a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("createArrayOf");
  }

  @Override
  public Blob createBlob() throws SQLException {
    throw new SQLFeatureNotSupportedException("createBlob");
  }

  @Override
  public Clob createClob() throws SQLException {
    throw new SQLFeatureNotSupportedException("createClob");
  }

  @Override
  public NClob createNClob() throws SQLException {
    throw new SQLFeatureNotSupportedException("createNClob");
  }

  @Override
  public SQLXML createSQLXML() throws SQLException {
    throw new SQLFeatureNotSupportedException("createSQLXML");
  }

  @Override
  public Statement createStatement() throws SQLException {
    checkOpen();
    return new DriverStatement(this);
  }

  @Override
  public Statement createStatement(int a0, int a1) throws SQLException {
    DriverStatement statement = (DriverStatement) createStatement();
    // Only the result set type is kept; the concurrency is ignored.
    statement.resultSetType = a0;
    return statement;
  }

  @Override
  public Statement createStatement(int a0, int a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("createStatement");
  }

  @Override
  public Struct createStruct(String a0, Object[] a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("createStruct");
  }

  @Override
  public boolean getAutoCommit() throws SQLException {
    return true;
  }

  @Override
  public String getCatalog() throws SQLException {
    return HarperDbDriverInfo.getInfo("Datasource");
  }

  @Override
  public java.util.Properties getClientInfo() throws SQLException {
    return new java.util.Properties();
  }

  @Override
  public String getClientInfo(String a0) throws SQLException {
    return null;
  }

  @Override
  public int getHoldability() throws SQLException {
    return java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT;
  }

  @Override
  public DatabaseMetaData getMetaData() throws SQLException {
    checkOpen();
    return new DriverDatabaseMetaData(this);
  }

  @Override
  public int getNetworkTimeout() throws SQLException {
    return 0;
  }

  @Override
  public String getSchema() throws SQLException {
    return null;
  }

  @Override
  public int getTransactionIsolation() throws SQLException {
    // Reported as TRANSACTION_NONE. Commit, rollback and setAutoCommit do nothing, and auto-commit
    // is always on.
    return TRANSACTION_NONE;
  }

  @Override
  public java.util.Map<String, Class<?>> getTypeMap() throws SQLException {
    return new java.util.HashMap<String, Class<?>>();
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    return null;
  }

  @Override
  public boolean isClosed() throws SQLException {
    return closed;
  }

  @Override
  public boolean isReadOnly() throws SQLException {
    // "true" in any case makes the connection read-only; setReadOnly does not change this.
    return "true".equalsIgnoreCase(getProperty("Readonly"));
  }

  @Override
  public boolean isValid(int a0) throws SQLException {
    try {
      // Valid when the test procedure returns at least one item. The timeout is ignored, and a
      // closed connection gives false through checkOpen.
      return !run(new TestConnectionProcedure(), new ResultItemData()).isEmpty();
    } catch (SQLException e) {
      return false;
    }
  }

  @Override
  public boolean isWrapperFor(Class<?> a0) throws SQLException {
    return a0.isInstance(this);
  }

  @Override
  public String nativeSQL(String a0) throws SQLException {
    return a0;
  }

  @Override
  public CallableStatement prepareCall(String a0) throws SQLException {
    checkOpen();
    // The JDBC escape {call name(?, ...)} is the CALL statement inside the braces.
    String sql = a0.trim();
    // "{call P(?)}" becomes "call P(?)"; text without both braces passes through unchanged apart
    // from trimming.
    return new DriverCallableStatement(this, sql.startsWith("{") && sql.endsWith("}") ? sql.substring(1, sql.length() - 1) : sql);
  }

  @Override
  public CallableStatement prepareCall(String a0, int a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("prepareCall");
  }

  @Override
  public CallableStatement prepareCall(String a0, int a1, int a2, int a3) throws SQLException {
    throw new SQLFeatureNotSupportedException("prepareCall");
  }

  @Override
  public PreparedStatement prepareStatement(String a0) throws SQLException {
    checkOpen();
    return new DriverPreparedStatement(this, a0);
  }

  @Override
  public PreparedStatement prepareStatement(String a0, String[] a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("prepareStatement");
  }

  @Override
  public PreparedStatement prepareStatement(String a0, int a1) throws SQLException {
    return prepareStatement(a0);
  }

  @Override
  public PreparedStatement prepareStatement(String a0, int[] a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("prepareStatement");
  }

  @Override
  public PreparedStatement prepareStatement(String a0, int a1, int a2) throws SQLException {
    DriverPreparedStatement statement = (DriverPreparedStatement) prepareStatement(a0);
    statement.resultSetType = a1;
    return statement;
  }

  @Override
  public PreparedStatement prepareStatement(String a0, int a1, int a2, int a3) throws SQLException {
    throw new SQLFeatureNotSupportedException("prepareStatement");
  }

  @Override
  public void releaseSavepoint(Savepoint a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("releaseSavepoint");
  }

  @Override
  public void rollback() throws SQLException {
  }

  @Override
  public void rollback(Savepoint a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("rollback");
  }

  @Override
  public void setAutoCommit(boolean a0) throws SQLException {
  }

  @Override
  public void setCatalog(String a0) throws SQLException {
  }

  @Override
  public void setClientInfo(java.util.Properties a0) throws SQLClientInfoException {
  }

  @Override
  public void setClientInfo(String a0, String a1) throws SQLClientInfoException {
  }

  @Override
  public void setHoldability(int a0) throws SQLException {
  }

  @Override
  public void setNetworkTimeout(java.util.concurrent.Executor a0, int a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNetworkTimeout");
  }

  @Override
  public void setReadOnly(boolean a0) throws SQLException {
  }

  @Override
  public Savepoint setSavepoint() throws SQLException {
    throw new SQLFeatureNotSupportedException("setSavepoint");
  }

  @Override
  public Savepoint setSavepoint(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("setSavepoint");
  }

  @Override
  public void setSchema(String a0) throws SQLException {
  }

  @Override
  public void setTransactionIsolation(int a0) throws SQLException {
  }

  @Override
  public void setTypeMap(java.util.Map<String, Class<?>> a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("setTypeMap");
  }

  @Override
  public <T> T unwrap(Class<T> a0) throws SQLException {
    if (!a0.isInstance(this)) {
      throw new SQLException("Not a wrapper for " + a0.getName());
    }
    return a0.cast(this);
  }

  /**
   * Refuses an operation that needs a permission the ProviderPermissions property does not grant:
   * "All" (its default) grants every permission; any other value lists the granted permissions,
   * separated by commas, and the ones it does not list are refused.
   */
  public void checkPermission(String permission, String operation) throws ScriptException {
    if (!hasPermission(permission)) {
      throw new ScriptException(operation, "The provider does not allow the \"" + operation + "\" operation (" + permission + " permission).");
    }
  }

  /** True when ProviderPermissions grants the capability flag: All, or the flag's number listed (128: caching). */
  public boolean hasPermission(int flag) {
    return hasPermission(String.valueOf(flag));
  }

  private boolean hasPermission(String permission) {
    // Unset means "All". Items are trimmed and ignore case: " all " grants everything, while "128,
    // 64" grants only 128 and 64.
    for (String granted : PlatformUtils.valueOrDefault(getProperty("ProviderPermissions"), "All").split(",")) {
      if (granted.trim().equalsIgnoreCase("All") || granted.trim().equalsIgnoreCase(permission)) {
        return true;
      }
    }
    return false;
  }

  /** The options of a cached query: at most MaxRows rows, unbounded without MaxRows. */
  QueryOptions getQueryOptions() {
    QueryOptions options = new QueryOptions();
    // A MaxRows of zero or below means no limit; "100" gives at most 100 rows.
    options.rowLimit = PlatformUtils.toInt(getProperty("MaxRows"), -1);
    options.unbounded = options.rowLimit <= 0;
    return options;
  }

  private CacheManager cacheManager;

  /** The connection's cache (CACHE statements, AutoCache and Offline), made on first use. */
  synchronized CacheManager getCacheManager() {
    if (cacheManager == null) {
      // Created once under the connection's lock, so concurrent first calls share one manager.
      cacheManager = new CacheManager(this);
    }
    return cacheManager;
  }

  /** The connection's log (Logfile at its Verbosity, LogModules and MaxLogFileSize), or null with no Logfile. */
  public LogSession getLogger() {
    return logSession;
  }

  /** Logs the message at the level (1 is the most important), when the Logfile is set. */
  public void log(String message, int level) {
    if (logSession != null) {
      logSession.log(level, "", message);
    }
  }

  /** Logs the message of the module (INFO, EXEC, HTTP) with its tag, when the Logfile is set. */
  public void log(String message, int level, String module, String tag) {
    if (logSession != null) {
      // Each line starts with the module and tag, e.g. "[INFO|Connec] ".
      logSession.log(level, "[" + module + "|" + tag + "] ", message, module, tag);
    }
  }

  // What MetadataCatalog reads of the connection (the script files in Location).

  private MetadataCatalog catalog;

  /** The catalog of the script files in Location, made on first use. */
  synchronized MetadataCatalog getMetadataCatalog() {
    if (catalog == null) {
      catalog = new MetadataCatalog(this, getProvider());
    }
    return catalog;
  }

  /** The name of the connection's data source: the dialect's. */
  public String getName() {
    return (String) DialectRegistry.options.get(DialectOption.Dialect);
  }

  /** The Location property: the folder of the schema files (tables, views, procedures). */
  public String getOtherPath() {
    return getProperty("Location");
  }

  /** The driver's own folder (that of its jar or classes), where its native libraries would be. */
  public String getPath() {
    try {
      // Returns the parent folder of the jar file or class folder. Any failure, including a
      // missing code source, gives null.
      return new java.io.File(DriverConnection.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
    } catch (Exception e) {
      return null;
    }
  }

  /** The folder of the schema files: Location, else the driver's own folder. */
  public String getDirectory() {
    // A non-empty Location wins.
    return PlatformUtils.isEmpty(getOtherPath()) ? getPath() : getOtherPath();
  }

  /** The package of schema files embedded as resources; the connection reads them from Location only. */
  public ProfileArchive getResourceLookup() {
    return null;
  }

  /** The package schema files are read from in place of Location's folder; none, the folder is read. */
  public ProfileArchive getFileLookup() {
    return null;
  }

  /** The dialect option as a boolean, or the default. */
  public boolean getConfigFlag(DialectOption option, boolean defaultValue) {
    return DialectRegistry.options.getBoolean(option, defaultValue);
  }

  /** The connection property as a boolean, or the default. */
  public boolean getConfigFlag(String property, boolean defaultValue) {
    return PlatformUtils.toBoolean(getProperty(property), defaultValue);
  }

  public boolean isSet(DialectOption option) {
    return getConfigFlag(option, false);
  }

  public String[] getStringArray(DialectOption option) {
    // The option must hold a String[]; anything else fails the cast.
    return (String[]) get(option);
  }

  public Object get(DialectOption option) {
    return DialectRegistry.options.get(option);
  }
}
