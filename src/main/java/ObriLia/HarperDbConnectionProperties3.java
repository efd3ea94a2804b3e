/*
 * Supplies a fixed table describing connection properties, as one flat array of strings with 19
 * entries per property. The single method reads the OS name through PlatformUtils and sets local
 * flags from it. It then builds the array from a literal and returns it. The literal is constant
 * text, so every call yields the same contents. Records come in two runs. The first run has
 * descriptions and "true" at position 8. The second has empty descriptions and "false" there.
 * Nothing is stored between calls.
 */
package ObriLia;

/**
 * Package-private, so only code in ObriLia can name this class directly. Others reach the table
 * through the PropertyProvider interface it implements. The class has no fields, so instances
 * carry no state and any instance gives the same result.
 */
class HarperDbConnectionProperties3 implements PropertyProvider {

  /**
   * Returns the property table with 19 consecutive strings per record, so record k starts at index
   * 19*k. For example AuthScheme starts at 0, AutoCache at 19 and BrowsableSchemas at 38. Position
   * 0 is the name, 1 a spaced display name, 2 the type ("String", "boolean" or "int"), 3 the
   * default, 4 an optional comma-separated list of choices, 5 the description and 7 a category
   * name. Position 9 holds markers such as "PASSWORD" or "SENSITIVE", 14 markers such as
   * "FILESELECTOR", "FOLDERSELECTOR" or "MULTILINE", and 15 repeats the name. An edit that adds or
   * drops a single string shifts every later record: with one entry removed from AuthScheme, index
   * 19 would read "Auto Cache" instead of "AutoCache".
   */
  @Override
  public String[] getConnectionProperties() {
    // The OS name is fetched once and then passed to each PlatformUtils.matches test below, so
    // both tests compare against the same value.
    String osName = PlatformUtils.getOsName();
    // Starts false, and no statement below assigns it again. The UseSSL record in the table
    // carries its own literal default of "false" at position 3.
    boolean useSSL = false;
    // Starts false, so any OS name that neither test below accepts leaves it false.
    boolean connectOnOpenDefaultValue = false;
    // The Unix test runs first and the Mac test only if it fails, but both branches set the same
    // true value, so their order does not change the result. A name that matches either one yields
    // true; for instance, a name that matches neither ends with the flag still false from its
    // initial value.
    if (PlatformUtils.matches("Unix", osName))
      connectOnOpenDefaultValue = true;
    else if (PlatformUtils.matches("Mac", osName))
      connectOnOpenDefaultValue = true;

    // Each property is described by 19 consecutive entries.
    String[] htmlProperties = 
    {
      "AuthScheme", "Auth Scheme" ,"String" ,"Basic" ,"Basic,Token" ,"The scheme used for authentication. Accepted entries are Basic and Token." ,"false" ,"Authentication" ,"true" ,"" ,"1" ,"1" ,"" ,"" ,"" ,"AuthScheme" ,"RequiredBasic","Basic" ,"" ,
      "AutoCache" ,"Auto Cache" ,"boolean" ,"false" ,"" ,"Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider ." ,"false" ,"Caching" ,"true" ,"" ,"1" ,"40" ,"" ,"" ,"" ,"AutoCache" ,"","","" ,
      "BrowsableSchemas" ,"Browsable Schemas" ,"String" ,"" ,"" ,"This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC." ,"false" ,"Schema" ,"true" ,"" ,"2" ,"35" ,"" ,"" ,"" ,"BrowsableSchemas" ,"","","" ,
      "CacheConnection" ,"Cache Connection" ,"String" ,"" ,"" ,"The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data." ,"false" ,"Caching" ,"true" ,"" ,"5" ,"40" ,"" ,"" ,"" ,"CacheConnection" ,"","","" ,
      "CacheDriver" ,"Cache Driver" ,"String" ,"" ,"" ,"The database driver used to cache data." ,"false" ,"Caching" ,"true" ,"" ,"3" ,"40" ,"" ,"" ,"" ,"CacheDriver" ,"","","" ,
      "CacheLocation" ,"Cache Location" ,"String" ,"%APPDATA%\\ExampleVendor\\HarperDB Data Provider" ,"" ,"Specifies the path to the cache when caching to a file." ,"false" ,"Caching" ,"true" ,"" ,"10" ,"40" ,"" ,"" ,"FOLDERSELECTOR" ,"CacheLocation" ,"","","" ,
      "CacheMetadata" ,"Cache Metadata" ,"boolean" ,"false" ,"" ,"This property determines whether or not to cache the table metadata to a file store." ,"false" ,"Caching" ,"true" ,"" ,"20" ,"40" ,"" ,"" ,"" ,"CacheMetadata" ,"","","" ,
      "CacheProvider" ,"Cache Provider" ,"String" ,"" ,"" ,"The name of the provider to be used to cache data." ,"false" ,"Caching" ,"true" ,"" ,"2" ,"40" ,"" ,"" ,"" ,"CacheProvider" ,"","","" ,
      "CacheTolerance" ,"Cache Tolerance" ,"int" ,"600" ,"" ,"The tolerance for stale data in the cache specified in seconds when using AutoCache ." ,"false" ,"Caching" ,"true" ,"" ,"15" ,"40" ,"" ,"" ,"" ,"CacheTolerance" ,"","","" ,
      "CredentialsLocation" ,"Credentials Location" ,"String" ,"%APPDATA%\\ExampleVendor\\HarperDB Data Provider\\CredentialsFile.txt" ,"" ,"The location of the settings file where credentials are saved." ,"false" ,"Authentication" ,"true" ,"" ,"11" ,"1" ,"" ,"" ,"FILESELECTOR" ,"CredentialsLocation" ,"","","" ,
      "DefaultDomain" ,"Default Domain" ,"String" ,"" ,"" ,"This property is used for the Oracle Database Gateway for ODBC." ,"false" ,"" ,"true" ,"" ,"" ,"" ,"" ,"" ,"" ,"DefaultDomain" ,"","","" ,
      "EnableForeignKeyDetection" ,"Enable Foreign Key Detection" ,"boolean" ,"false" ,"" ,"Whether to detect the foreign keys in ODBC." ,"false" ,"" ,"true" ,"" ,"" ,"" ,"" ,"" ,"" ,"EnableForeignKeyDetection" ,"","","" ,
      "FirewallPassword" ,"Firewall Password" ,"String" ,"" ,"" ,"A password used to authenticate to a proxy-based firewall." ,"false" ,"Firewall" ,"true" ,"PASSWORD" ,"5" ,"25" ,"" ,"" ,"" ,"FirewallPassword" ,"","","" ,
      "FirewallPort" ,"Firewall Port" ,"int" ,"0" ,"" ,"The TCP port for a proxy-based firewall." ,"false" ,"Firewall" ,"true" ,"" ,"3" ,"25" ,"" ,"" ,"" ,"FirewallPort" ,"","","" ,
      "FirewallServer" ,"Firewall Server" ,"String" ,"" ,"" ,"The name or IP address of a proxy-based firewall." ,"false" ,"Firewall" ,"true" ,"" ,"2" ,"25" ,"" ,"" ,"" ,"FirewallServer" ,"","","" ,
      "FirewallType" ,"Firewall Type" ,"String" ,"NONE" ,"NONE,TUNNEL,SOCKS4,SOCKS5" ,"The protocol used by a proxy-based firewall." ,"false" ,"Firewall" ,"true" ,"" ,"1" ,"25" ,"" ,"" ,"" ,"FirewallType" ,"","","" ,
      "FirewallUser" ,"Firewall User" ,"String" ,"" ,"" ,"The user name to use to authenticate with a proxy-based firewall." ,"false" ,"Firewall" ,"true" ,"" ,"4" ,"25" ,"" ,"" ,"" ,"FirewallUser" ,"","","" ,
      "FlattenArrays" ,"Flatten Arrays" ,"String" ,"0" ,"" ,"Set FlattenArrays to the number of array elements you want to return as table columns. Otherwise, arrays are returned as strings of JSON." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"" ,"FlattenArrays" ,"","","" ,
      "FlattenObjects" ,"Flatten Objects" ,"boolean" ,"false" ,"" ,"Set FlattenObjects to true to flatten object properties into columns of their own. Otherwise, nested objects are returned as strings of JSON." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"" ,"FlattenObjects" ,"","","" ,
      "IncludeDualTable" ,"Include Dual Table" ,"boolean" ,"false" ,"" ,"Set this property to mock the Oracle DUAL table for better compatibility with Oracle database." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"" ,"IncludeDualTable" ,"","","" ,
      "LimitKeySize" ,"Limit Key Size" ,"int" ,"255" ,"" ,"The maximum length of a primary key column." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"" ,"LimitKeySize" ,"","","" ,
      "Location" ,"Location" ,"String" ,"%APPDATA%\\ExampleVendor\\HarperDB Data Provider\\Schema" ,"" ,"A path to the directory that contains the schema files defining tables, views, and stored procedures." ,"false" ,"Schema" ,"true" ,"" ,"1" ,"35" ,"" ,"" ,"DEFAULT FOLDERSELECTOR" ,"Location" ,"","","" ,
      "Logfile" ,"Logfile" ,"String" ,"" ,"" ,"A filepath which designates the name and location of the log file." ,"false" ,"Logging" ,"true" ,"" ,"1" ,"30" ,"" ,"" ,"FILESELECTOR" ,"Logfile" ,"","","" ,
      "LogModules" ,"Log Modules" ,"String" ,"" ,"" ,"Core modules to be included in the log file." ,"false" ,"Logging" ,"true" ,"" ,"6" ,"30" ,"" ,"" ,"" ,"LogModules" ,"","","" ,
      "MapBigintToVarchar" ,"Map Bigint To Varchar" ,"boolean" ,"false" ,"" ,"This property controls whether or not the bigint type maps to SQL_VARCHAR instead of SQL_BIGINT. This property is false by default." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"" ,"MapBigintToVarchar" ,"","","" ,
      "MapToInt" ,"Map To Int" ,"boolean" ,"false" ,"" ,"This property controls whether or not the long type maps to SQL_INTEGER instead of SQL_BIGINT. This property is false by default." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"" ,"MapToInt" ,"","","" ,
      "MapToLongVarchar" ,"Map To Long Varchar" ,"String" ,"-1" ,"" ,"This property controls whether or not a column is returned as SQL_LONGVARCHAR." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"" ,"MapToLongVarchar" ,"","","" ,
      "MapToWVarchar" ,"Map To WVarchar" ,"boolean" ,"true" ,"" ,"This property controls whether or not string types map to SQL_WVARCHAR instead of SQL_VARCHAR. This property is set by default." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"" ,"MapToWVarchar" ,"","","" ,
      "MaximumColumnSize" ,"Maximum Column Size" ,"int" ,"16000" ,"" ,"The maximum column size." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"" ,"MaximumColumnSize" ,"","","" ,
      "MaxLogFileCount" ,"Max Log File Count" ,"int" ,"-1" ,"" ,"A string specifying the maximum file count of log files." ,"false" ,"Logging" ,"true" ,"" ,"11" ,"30" ,"" ,"" ,"" ,"MaxLogFileCount" ,"","","" ,
      "MaxLogFileSize" ,"Max Log File Size" ,"String" ,"100MB" ,"" ,"A string specifying the maximum size in bytes for a log file (for example, 10 MB)." ,"false" ,"Logging" ,"true" ,"" ,"10" ,"30" ,"" ,"" ,"" ,"MaxLogFileSize" ,"","","" ,
      "MaxRows" ,"Max Rows" ,"int" ,"-1" ,"" ,"Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"" ,"MaxRows" ,"","","" ,
      "Offline" ,"Offline" ,"boolean" ,"false" ,"" ,"Use offline mode to get the data from the cache instead of the live source." ,"false" ,"Caching" ,"true" ,"" ,"16" ,"40" ,"" ,"" ,"" ,"Offline" ,"","","" ,
      "OperationToken" ,"Operation Token" ,"String" ,"" ,"" ,"The operation_token used to authenticate to HarperDB." ,"false" ,"Authentication" ,"true" ,"SENSITIVE" ,"7" ,"1" ,"" ,"true" ,"" ,"OperationToken" ,"","","" ,
      "OperationTokenTimeout" ,"Operation Token Timeout" ,"String" ,"" ,"" ,"The lifetime of the retrieved operation_token. This setting defaults to the default operation_token lifetime for HarperDB. This setting only applies when OperationToken and RefreshToken are left unspecified, and the driver is instead retrieving and managing token credentials using the supplied User and Password ." ,"false" ,"Authentication" ,"true" ,"SENSITIVE" ,"9" ,"1" ,"" ,"" ,"" ,"OperationTokenTimeout" ,"","","" ,
      "Other" ,"Other" ,"String" ,"" ,"" ,"These hidden properties are used only in specific use cases." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"" ,"Other" ,"","","" ,
      "Password" ,"Password" ,"String" ,"" ,"" ,"The password used to authenticate the user." ,"true" ,"Authentication" ,"true" ,"PASSWORD" ,"6" ,"1" ,"AuthScheme=Basic,Token" ,"" ,"" ,"Password" ,"RequiredBasic","" ,"true" ,
      "Port" ,"Port" ,"String" ,"" ,"" ,"The port for the connection to the HarperDB instance. If no port value should be used in the URL for your HarperDB instance, leave the Port connection property blank. The driver does not assign a default port value." ,"true" ,"Authentication" ,"true" ,"" ,"4" ,"1" ,"" ,"" ,"" ,"Port" ,"UnrequiredBasic","","" ,
      "ProxyAuthScheme" ,"Proxy Auth Scheme" ,"String" ,"BASIC" ,"BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY" ,"The authentication type to use to authenticate to the ProxyServer proxy." ,"false" ,"Proxy" ,"true" ,"" ,"4" ,"26" ,"" ,"" ,"" ,"ProxyAuthScheme" ,"","","" ,
      "ProxyAutoDetect" ,"Proxy Auto Detect" ,"boolean" ,"True" ,"" ,"This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings." ,"false" ,"Proxy" ,"true" ,"" ,"1" ,"26" ,"" ,"" ,"" ,"ProxyAutoDetect" ,"","","" ,
      "ProxyExceptions" ,"Proxy Exceptions" ,"String" ,"" ,"" ,"A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer ." ,"false" ,"Proxy" ,"true" ,"" ,"10" ,"26" ,"" ,"" ,"" ,"ProxyExceptions" ,"","","" ,
      "ProxyPassword" ,"Proxy Password" ,"String" ,"" ,"" ,"A password to be used to authenticate to the ProxyServer proxy." ,"false" ,"Proxy" ,"true" ,"PASSWORD" ,"6" ,"26" ,"" ,"" ,"" ,"ProxyPassword" ,"","","" ,
      "ProxyPort" ,"Proxy Port" ,"int" ,"80" ,"" ,"The TCP port the ProxyServer proxy is running on." ,"false" ,"Proxy" ,"true" ,"" ,"3" ,"26" ,"" ,"" ,"" ,"ProxyPort" ,"","","" ,
      "ProxyServer" ,"Proxy Server" ,"String" ,"" ,"" ,"The hostname or IP address of a proxy to route HTTP traffic through." ,"false" ,"Proxy" ,"true" ,"" ,"2" ,"26" ,"" ,"" ,"" ,"ProxyServer" ,"","","" ,
      "ProxySSLType" ,"Proxy SSL Type" ,"String" ,"AUTO" ,"AUTO,ALWAYS,NEVER,TUNNEL" ,"The SSL type to use when connecting to the ProxyServer proxy." ,"false" ,"Proxy" ,"true" ,"" ,"7" ,"26" ,"" ,"" ,"" ,"ProxySSLType" ,"","","" ,
      "ProxyUser" ,"Proxy User" ,"String" ,"" ,"" ,"A user name to be used to authenticate to the ProxyServer proxy." ,"false" ,"Proxy" ,"true" ,"" ,"5" ,"26" ,"" ,"" ,"" ,"ProxyUser" ,"","","" ,
      "PseudoColumns" ,"Pseudo Columns" ,"String" ,"" ,"" ,"This property indicates whether or not to include pseudo columns as columns to the table." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"" ,"PseudoColumns" ,"","","" ,
      "Readonly" ,"Readonly" ,"boolean" ,"false" ,"" ,"You can use this property to enforce read-only access to HarperDB from the provider." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"" ,"Readonly" ,"","","" ,
      "RefreshCachedSchemaAfterDDL" ,"Refresh Cached Schema After DDL" ,"boolean" ,"false" ,"" ,"Whether or not the driver should refresh cached metadata, whether cached in memory or cached otherwise as configured by the driver's caching settings, after the successful execution of the driver's stored procedures, which all affect the schema in HarperDB itself." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"" ,"RefreshCachedSchemaAfterDDL" ,"","","" ,
      "RefreshToken" ,"Refresh Token" ,"String" ,"" ,"" ,"The refresh_token used to refresh an operation_token." ,"false" ,"Authentication" ,"true" ,"SENSITIVE" ,"8" ,"1" ,"" ,"true" ,"" ,"RefreshToken" ,"","","" ,
      "RefreshTokenTimeout" ,"Refresh Token Timeout" ,"String" ,"" ,"" ,"The lifetime of the retrieved refresh_token. This setting defaults to the default refresh_token lifetime for HarperDB. This setting only applies when OperationToken and RefreshToken are left unspecified, and the driver is instead retrieving and managing token credentials using the supplied User and Password ." ,"false" ,"Authentication" ,"true" ,"SENSITIVE" ,"10" ,"1" ,"" ,"" ,"" ,"RefreshTokenTimeout" ,"","","" ,
      "RowScanDepth" ,"Row Scan Depth" ,"String" ,"100" ,"" ,"The maximum number of rows to scan when generating table metadata. Set this property to gain more control over how the provider detects data types." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"" ,"RowScanDepth" ,"","","" ,
      "Server" ,"Server" ,"String" ,"" ,"" ,"The host name or IP address of the server hosting the HarperDB database. For example, demo.harperdbcloud.com/hdbinstance or 127.0.0.1." ,"true" ,"Authentication" ,"true" ,"" ,"2" ,"1" ,"" ,"" ,"" ,"Server" ,"RequiredBasic","demo.harperdbcloud.com/hdbinstance","" ,
      "SQLDBMSName" ,"SQLDBMS Name" ,"String" ,"" ,"" ,"TBD. An option can be used to control what SQL_DBMS_NAME exposed from odbc driver." ,"false" ,"" ,"true" ,"" ,"" ,"" ,"" ,"" ,"" ,"SQLDBMSName" ,"","","" ,
      "SSLServerCert" ,"SSL Server Cert" ,"String" ,"" ,"" ,"The certificate to be accepted from the server when connecting using TLS/SSL." ,"false" ,"SSL" ,"true" ,"" ,"11" ,"20" ,"" ,"" ,"MULTILINE" ,"SSLServerCert" ,"","","" ,
      "Tables" ,"Tables" ,"String" ,"" ,"" ,"This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC." ,"false" ,"Schema" ,"true" ,"" ,"3" ,"35" ,"" ,"" ,"" ,"Tables" ,"","","" ,
      "Timeout" ,"Timeout" ,"int" ,"60" ,"" ,"The value in seconds until the timeout error is thrown, canceling the operation." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"ASTERIABASIC" ,"Timeout" ,"","","" ,
      "TypeDetectionScheme" ,"Type Detection Scheme" ,"String" ,"RowScan" ,"None,RowScan" ,"Comma-separated options for how the provider will scan the data to determine the fields and datatypes in each document collection." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"" ,"TypeDetectionScheme" ,"","","" ,
      "UpperCaseIdentifiers" ,"Upper Case Identifiers" ,"boolean" ,"false" ,"" ,"This property reports all identifiers in uppercase. This is the default for Oracle databases and thus allows better integration with Oracle tools such as the Oracle Database Gateway." ,"false" ,"" ,"true" ,"" ,"" ,"99" ,"" ,"" ,"" ,"UpperCaseIdentifiers" ,"","","" ,
      "User" ,"User" ,"String" ,"" ,"" ,"The HarperDB user account used to authenticate." ,"true" ,"Authentication" ,"true" ,"" ,"5" ,"1" ,"AuthScheme=Basic,Token" ,"" ,"" ,"User" ,"RequiredBasic","" ,"true" ,
      "UseSSL" ,"Use SSL" ,"boolean" ,"false" ,"" ,"This field sets whether SSL is enabled." ,"false" ,"Authentication" ,"true" ,"" ,"3" ,"1" ,"" ,"" ,"" ,"UseSSL" ,"UnrequiredBasic","","" ,
      "Verbosity" ,"Verbosity" ,"String" ,"1" ,"" ,"The verbosity level that determines the amount of detail included in the log file." ,"false" ,"Logging" ,"true" ,"" ,"5" ,"30" ,"" ,"" ,"" ,"Verbosity" ,"","","" ,
      "Views" ,"Views" ,"String" ,"" ,"" ,"Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC." ,"false" ,"Schema" ,"true" ,"" ,"4" ,"35" ,"" ,"" ,"" ,"Views" ,"","","" ,
      "AllowLoadLocalInfile" ,"Allow Load Local Infile" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"AllowLoadLocalInfile" ,"","","" ,
      "AllowLocalInfile" ,"Allow Local Infile" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"AllowLocalInfile" ,"","","" ,
      "AllowNormalizeBitAsBool" ,"Allow Normalize Bit As Bool" ,"boolean" ,"false" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"AllowNormalizeBitAsBool" ,"","","" ,
      "AllowReadOnlyColumnsInUpdate" ,"Allow Read Only Columns In Update" ,"boolean" ,"false" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"AllowReadOnlyColumnsInUpdate" ,"","","" ,
      "BooleanAsBit" ,"Boolean As Bit" ,"boolean" ,"True" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"BooleanAsBit" ,"","","" ,
      "BooleanColumnSize" ,"Boolean Column Size" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"BooleanColumnSize" ,"","","" ,
      "CacheCommandTimeout" ,"Cache Command Timeout" ,"String" ,"300" ,"" ,"" ,"false" ,"Caching" ,"false" ,"" ,"50" ,"40" ,"" ,"" ,"" ,"CacheCommandTimeout" ,"","","" ,
      "CacheDbHasPoolingEnabled" ,"Cache Db Has Pooling Enabled" ,"boolean" ,"false" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"CacheDbHasPoolingEnabled" ,"","","" ,
      "CacheOptions" ,"Cache Options" ,"String" ,"" ,"" ,"" ,"false" ,"Caching" ,"false" ,"" ,"53" ,"40" ,"" ,"" ,"" ,"CacheOptions" ,"","","" ,
      "CacheSchema" ,"Cache Schema" ,"String" ,"" ,"" ,"" ,"false" ,"Caching" ,"false" ,"" ,"25" ,"40" ,"" ,"" ,"" ,"CacheSchema" ,"","","" ,
      "CacheStatusConnection" ,"Cache Status Connection" ,"String" ,"" ,"" ,"" ,"false" ,"Caching" ,"false" ,"" ,"54" ,"40" ,"" ,"" ,"" ,"CacheStatusConnection" ,"","","" ,
      "CacheStatusProvider" ,"Cache Status Provider" ,"String" ,"" ,"" ,"" ,"false" ,"Caching" ,"false" ,"" ,"55" ,"40" ,"" ,"" ,"" ,"CacheStatusProvider" ,"","","" ,
      "CacheTransactionSize" ,"Cache Transaction Size" ,"String" ,"" ,"" ,"" ,"false" ,"Caching" ,"false" ,"" ,"56" ,"40" ,"" ,"" ,"" ,"CacheTransactionSize" ,"","","" ,
      "Charset" ,"Charset" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"Charset" ,"","","" ,
      "CheckPromptMode" ,"Check Prompt Mode" ,"boolean" ,"True" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"CheckPromptMode" ,"","","" ,
      "Class" ,"Class" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"Class" ,"","","" ,
      "ClientCulture" ,"Client Culture" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"ClientCulture" ,"","","" ,
      "ConnectTimeout" ,"Connect Timeout" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"ConnectTimeout" ,"","","" ,
      "ContentBidiFormatStr" ,"Content Bidi Format Str" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"ContentBidiFormatStr" ,"","","" ,
      "ConvertDatetimeToGMT" ,"Convert Datetime To GMT" ,"boolean" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"ConvertDatetimeToGMT" ,"","","" ,
      "Culture" ,"Culture" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"Culture" ,"","","" ,
      "CustomizedDefaultSchemaName" ,"Customized Default Schema Name" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"CustomizedDefaultSchemaName" ,"","","" ,
      "CustomizedLog" ,"Customized Log" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"CustomizedLog" ,"","","" ,
      "Database" ,"Database" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"Database" ,"","","" ,
      "DateStringFormat" ,"Date String Format" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"DateStringFormat" ,"","","" ,
      "DateTimeStringFormat" ,"Date Time String Format" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"DateTimeStringFormat" ,"","","" ,
      "DbTable" ,"Db Table" ,"String" ,"" ,"" ,"" ,"false" ,"Spark" ,"false" ,"" ,"1" ,"51" ,"" ,"" ,"" ,"DbTable" ,"","","" ,
      "DefaultColumnSize" ,"Default Column Size" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"DefaultColumnSize" ,"","","" ,
      "DefaultDecimalPrecision" ,"Default Decimal Precision" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"DefaultDecimalPrecision" ,"","","" ,
      "DefaultDecimalScale" ,"Default Decimal Scale" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"DefaultDecimalScale" ,"","","" ,
      "DefaultLongVarcharColumnSize" ,"Default Long Varchar Column Size" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"DefaultLongVarcharColumnSize" ,"","","" ,
      "DefaultTimestampScale" ,"Default Timestamp Scale" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"DefaultTimestampScale" ,"","","" ,
      "DisableTelemetry" ,"Disable Telemetry" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"DisableTelemetry" ,"","","" ,
      "Driver" ,"Driver" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"Driver" ,"","","" ,
      "DriverConfigOnly" ,"Driver Config Only" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"DriverConfigOnly" ,"","","" ,
      "EmptyDateValue" ,"Empty Date Value" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"EmptyDateValue" ,"","","" ,
      "EnabledScriptTypes" ,"Enabled Script Types" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"99" ,"" ,"" ,"" ,"EnabledScriptTypes" ,"","","" ,
      "EnableLooseCriteriaEvaluation" ,"Enable Loose Criteria Evaluation" ,"boolean" ,"false" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"EnableLooseCriteriaEvaluation" ,"","","" ,
      "EnableMultipeSyncs" ,"Enable Multipe Syncs" ,"boolean" ,"false" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"EnableMultipeSyncs" ,"","","" ,
      "EnablePowerBICriteriaModifier" ,"Enable Power BI Criteria Modifier" ,"boolean" ,"false" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"EnablePowerBICriteriaModifier" ,"","","" ,
      "EncAlgo" ,"Enc Algo" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"EncAlgo" ,"","","" ,
      "EncIV" ,"Enc IV" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"EncIV" ,"","","" ,
      "EncKey" ,"Enc Key" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"EncKey" ,"","","" ,
      "EncKeyLen" ,"Enc Key Len" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"EncKeyLen" ,"","","" ,
      "ExcludeEmbeddedSchemas" ,"Exclude Embedded Schemas" ,"String" ,"False" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"ExcludeEmbeddedSchemas" ,"","","" ,
      "ExecuteStoredProcForSchema" ,"Execute Stored Proc For Schema" ,"String" ,"True" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"ExecuteStoredProcForSchema" ,"","","" ,
      "FetchSize" ,"Fetch Size" ,"int" ,"" ,"" ,"" ,"false" ,"Spark" ,"false" ,"" ,"3" ,"51" ,"" ,"" ,"" ,"FetchSize" ,"","","" ,
      "HideConnectionStringInLog" ,"Hide Connection String In Log" ,"boolean" ,"false" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"HideConnectionStringInLog" ,"","","" ,
      "HideCustomerDataInExceptions" ,"Hide Customer Data In Exceptions" ,"boolean" ,"false" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"HideCustomerDataInExceptions" ,"","","" ,
      "HideProperties" ,"Hide Properties" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"99" ,"" ,"" ,"" ,"HideProperties" ,"","","" ,
      "IdentifierQuoteString" ,"Identifier Quote String" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"IdentifierQuoteString" ,"","","" ,
      "IgnoreTypeErrors" ,"Ignore Type Errors" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"IgnoreTypeErrors" ,"","","" ,
      "IgnoreTypes" ,"Ignore Types" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"IgnoreTypes" ,"","","" ,
      "IncludeSynonyms" ,"Include Synonyms" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"IncludeSynonyms" ,"","","" ,
      "InvariantDecimalString" ,"Invariant Decimal String" ,"boolean" ,"False" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"InvariantDecimalString" ,"","","" ,
      "Jar" ,"Jar" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"Jar" ,"","","" ,
      "JdbcDriverClassName" ,"Jdbc Driver Class Name" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"JdbcDriverClassName" ,"","","" ,
      "JdbcURL" ,"Jdbc URL" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"JdbcURL" ,"","","" ,
      "LogPrefix" ,"Log Prefix" ,"String" ,"" ,"" ,"" ,"false" ,"Logging" ,"false" ,"" ,"20" ,"30" ,"" ,"" ,"" ,"LogPrefix" ,"","","" ,
      "MaxKeyColumnSize" ,"Max Key Column Size" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"MaxKeyColumnSize" ,"","","" ,
      "MaxPrecision" ,"Max Precision" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"MaxPrecision" ,"","","" ,
      "MaxThreads" ,"Max Threads" ,"String" ,"5" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"MaxThreads" ,"","","" ,
      "MetadataBidiFormatStr" ,"Metadata Bidi Format Str" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"MetadataBidiFormatStr" ,"","","" ,
      "MinimumDateTime" ,"Minimum Date Time" ,"boolean" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"MinimumDateTime" ,"","","" ,
      "OAuthEncryptKey" ,"OAuth Encrypt Key" ,"String" ,"" ,"" ,"" ,"false" ,"OAuth" ,"false" ,"SENSITIVE" ,"60" ,"10" ,"" ,"" ,"" ,"OAuthEncryptKey" ,"","","" ,
      "OdaDriverClass" ,"Oda Driver Class" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"OdaDriverClass" ,"","","" ,
      "OdaJndiName" ,"Oda Jndi Name" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"OdaJndiName" ,"","","" ,
      "OdaPassword" ,"Oda Password" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"PASSWORD" ,"" ,"" ,"" ,"" ,"" ,"OdaPassword" ,"","","" ,
      "OdaPropertyConfigId" ,"Oda Property Config Id" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"OdaPropertyConfigId" ,"","","" ,
      "OdaURL" ,"Oda URL" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"OdaURL" ,"","","" ,
      "OdaUser" ,"Oda User" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"OdaUser" ,"","","" ,
      "OEMKey" ,"OEM Key" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"SENSITIVE" ,"" ,"" ,"" ,"" ,"" ,"OEMKey" ,"","","" ,
      "PLI" ,"PLI" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"SENSITIVE" ,"" ,"" ,"" ,"" ,"" ,"PLI" ,"","","" ,
      "PreferredDateFormats" ,"Preferred Date Formats" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"PreferredDateFormats" ,"","","" ,
      "PreloadDataLocation" ,"Preload Data Location" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"FILESELECTOR" ,"PreloadDataLocation" ,"","","" ,
      "Prompt" ,"Prompt" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"Prompt" ,"","","" ,
      "ProviderPermissions" ,"Provider Permissions" ,"String" ,"All" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"ProviderPermissions" ,"","","" ,
      "PWD" ,"PWD" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"PASSWORD" ,"" ,"" ,"" ,"" ,"" ,"PWD" ,"","","" ,
      "Query" ,"Query" ,"String" ,"" ,"" ,"" ,"false" ,"Spark" ,"false" ,"" ,"2" ,"51" ,"" ,"" ,"" ,"Query" ,"","","" ,
      "QueryCache" ,"Query Cache" ,"String" ,"" ,"" ,"" ,"false" ,"Caching" ,"false" ,"" ,"57" ,"40" ,"" ,"" ,"" ,"QueryCache" ,"","","" ,
      "RemarksReporting" ,"Remarks Reporting" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"RemarksReporting" ,"","","" ,
      "ReplaceInvalidDatesWithNull" ,"Replace Invalid Dates With Null" ,"boolean" ,"false" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"ReplaceInvalidDatesWithNull" ,"","","" ,
      "ReplaceInvalidTypesWithNull" ,"Replace Invalid Types With Null" ,"boolean" ,"false" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"ReplaceInvalidTypesWithNull" ,"","","" ,
      "ReplicateIgnoreDeletedErrors" ,"Replicate Ignore Deleted Errors" ,"boolean" ,"false" ,"" ,"" ,"false" ,"Caching" ,"false" ,"" ,"58" ,"40" ,"" ,"" ,"" ,"ReplicateIgnoreDeletedErrors" ,"","","" ,
      "ReplicateInterval" ,"Replicate Interval" ,"String" ,"" ,"" ,"" ,"false" ,"Caching" ,"false" ,"" ,"59" ,"40" ,"" ,"" ,"" ,"ReplicateInterval" ,"","","" ,
      "ReplicateStartDate" ,"Replicate Start Date" ,"String" ,"" ,"" ,"" ,"false" ,"Caching" ,"false" ,"" ,"60" ,"40" ,"" ,"" ,"" ,"ReplicateStartDate" ,"","","" ,
      "ReportMetadataExceptions" ,"Report Metadata Exceptions" ,"boolean" ,"False" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"ReportMetadataExceptions" ,"","","" ,
      "ReturnCatalog" ,"Return Catalog" ,"boolean" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"ReturnCatalog" ,"","","" ,
      "ReturnSchema" ,"Return Schema" ,"boolean" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"ReturnSchema" ,"","","" ,
      "ReturnViewsAsTables" ,"Return Views As Tables" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"ReturnViewsAsTables" ,"","","" ,
      "RTK" ,"RTK" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"RTK" ,"","","" ,
      "SchemaCacheDuration" ,"Schema Cache Duration" ,"String" ,"3600" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"SchemaCacheDuration" ,"","","" ,
      "SelectMethod" ,"Select Method" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"SelectMethod" ,"","","" ,
      "SetBigStringTryClob" ,"Set Big String Try Clob" ,"boolean" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"SetBigStringTryClob" ,"","","" ,
      "SQLDBMSName" ,"SQLDBMS Name" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"SQLDBMSName" ,"","","" ,
      "SSLCert" ,"SSL Cert" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"MULTILINE" ,"SSLCert" ,"","","" ,
      "SupportAccessLinkedMode" ,"Support Access Linked Mode" ,"boolean" ,"True" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"SupportAccessLinkedMode" ,"","","" ,
      "SupportEnhancedSQL" ,"Support Enhanced SQL" ,"boolean" ,"true" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"99" ,"" ,"" ,"" ,"SupportEnhancedSQL" ,"","","" ,
      "SupportNativeDataType" ,"Support Native Data Type" ,"boolean" ,"False" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"SupportNativeDataType" ,"","","" ,
      "SupportsCatalogsInTableDefinitions" ,"Supports Catalogs In Table Definitions" ,"boolean" ,"False" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"SupportsCatalogsInTableDefinitions" ,"","","" ,
      "SupportsSchemasInTableDefinitions" ,"Supports Schemas In Table Definitions" ,"boolean" ,"False" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"SupportsSchemasInTableDefinitions" ,"","","" ,
      "TestPooledConnection" ,"Test Pooled Connection" ,"boolean" ,"false" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"99" ,"" ,"" ,"" ,"TestPooledConnection" ,"","","" ,
      "ThrowsKeyNotFound" ,"Throws Key Not Found" ,"boolean" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"ThrowsKeyNotFound" ,"","","" ,
      "TimeStringFormat" ,"Time String Format" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"TimeStringFormat" ,"","","" ,
      "TransactionAsBatch" ,"Transaction As Batch" ,"boolean" ,"false" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"TransactionAsBatch" ,"","","" ,
      "UID" ,"UID" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"UID" ,"","","" ,
      "URL" ,"URL" ,"String" ,"" ,"" ,"" ,"false" ,"Authentication" ,"false" ,"" ,"1" ,"1" ,"" ,"" ,"" ,"URL" ,"","","" ,
      "UseCacheInAccessLinkedMode" ,"Use Cache In Access Linked Mode" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"UseCacheInAccessLinkedMode" ,"","","" ,
      "UseColumnLabelAsColumnName" ,"Use Column Label As Column Name" ,"boolean" ,"false" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"UseColumnLabelAsColumnName" ,"","","" ,
      "UseInternalSecurityAPI" ,"Use Internal Security API" ,"boolean" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"UseInternalSecurityAPI" ,"","","" ,
      "UserAgent" ,"User Agent" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"UserAgent" ,"","","" ,
      "UserDefinedViews" ,"User Defined Views" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"UserDefinedViews" ,"","","" ,
      "Username" ,"Username" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"Username" ,"","","" ,
      "UserViewsSchemaName" ,"User Views Schema Name" ,"String" ,"" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"UserViewsSchemaName" ,"","","" ,
      "ValidateStoredProcedureParameters" ,"Validate Stored Procedure Parameters" ,"String" ,"False" ,"" ,"" ,"false" ,"" ,"false" ,"" ,"" ,"" ,"" ,"" ,"" ,"ValidateStoredProcedureParameters" ,"","","" ,
    };
    return htmlProperties;
  }
}
