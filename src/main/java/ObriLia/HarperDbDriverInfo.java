/*
 * Supplies fixed metadata for a JDBC driver: identity strings, lists of connection-property keys
 * to be masked, a table of connection-property descriptors, supported SQL features and operators,
 * and answers to named info queries. The static initializer fills the identity fields and key
 * arrays when the class loads. The feature string and the operator array are built on first
 * request and reused after that. getConnectionProperties flattens every property into one string
 * array for PropertyDescriptorSet, and getProperty rebuilds that set before each lookup. getInfo
 * maps an indicator name, ignoring case, to a literal or to a value from Licensing, NodeInfo or
 * PlatformUtils.
 */
package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and nothing here creates an instance. The public String fields are plain
 * assignable statics, so any caller can overwrite them after the static block has run.
 */
public class HarperDbDriverInfo {
/**
 * The third part of the version string that getInfo returns for Version is the same 8307, but that
 * string is a separate literal and is not built from this field, so the two must be edited
 * together.
 */
public static String buildNumber;
public static String packageName;
public static String productCode;
public static String dataSourceName;
/**
 * Prefix that JDBC URLs for this driver begin with, in the usual jdbc:subprotocol: form.
 */
public static String urlPrefix;
public static String vendorName;
public static String vendorUrl;
public static String copyrightNotice;
public static String jarFileName;

/**
 * Keys whose values are treated as passwords; getAllSensitiveProperties places them after the
 * sensitive keys.
 */
private static String[] passwordProperties;
private static String[] sensitiveProperties;
/**
 * Both entries also appear in sensitiveProperties, so a key can belong to more than one of these
 * lists.
 */
private static String[] tokenProperties;
/**
 * Empty array; getNoProperties returns this same instance on every call.
 */
private static String[] noProperties;
/**
 * The static block sets this to null, so the first getSupportedOperators call builds the array.
 */
private static String[] supportedOperators;
/**
 * The static block does not assign this field, so it stays null until getSupportedFeatures first
 * runs.
 */
private static String supportedFeatures;

static {
buildNumber = "8307";
packageName = "cdata.jdbc.harperdb";
productCode = "FHRHV";
dataSourceName = "HarperDB";  
urlPrefix = "jdbc:harperdb:"; 
vendorName = "Nimbus Labs, Ltd.";
vendorUrl = "www.nimbus.example";
copyrightNotice = "All rights reserved.";
jarFileName = "cdata.jdbc.harperdb.jar";
// PWD and OdaPassword have no record in getConnectionProperties; only Password, FirewallPassword
// and ProxyPassword carry the PASSWORD marker there, so this list is kept separately from the
// descriptor table.
passwordProperties = new String[] { "FirewallPassword","OdaPassword","Password","ProxyPassword","PWD" };
// Of these seven keys, only the two tokens and their two timeouts have records marked SENSITIVE in
// the descriptor table; OAuthEncryptKey, OEMKey and PLI have no record.
sensitiveProperties = new String[] { "OAuthEncryptKey","OEMKey","OperationToken","OperationTokenTimeout","PLI","RefreshToken","RefreshTokenTimeout" };
tokenProperties = new String[] {"OperationToken","RefreshToken" };
noProperties = new String[] {  };
supportedOperators = null;
}


// Each property is described by 18 consecutive values.
public static PropertyDescriptorSet getConnectionProperties() {
// Builds a new list on every call: 59 records, 1062 strings in all, passed as one flat array, so a
// record's fields are found only by offset, with record k starting at index 18*k. Judging by the
// data, offset 0 is the display name, 1 the description, 2 the type, 3 a comma list of allowed
// values, 4 the default, 5 the category, 9 a PASSWORD or SENSITIVE marker, and 10 and 14 the key.
List<String> properties = new ArrayList<String>();
// Record 0, at indexes 0 to 17. Offset 12 holds a category number shared by each group: 1
// Authentication, 20 SSL, 25 Firewall, 26 Proxy, 30 Logging, 35 Schema, 40 Caching, 99
// Miscellaneous. Offset 11 gives a position inside that group.
properties.add("Auth Scheme");
properties.add("The scheme used for authentication. Accepted entries are Basic and Token.");
properties.add("String");
properties.add("Basic,Token");
properties.add("Basic");
properties.add("Authentication");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("AuthScheme");
properties.add("1");
properties.add("1");
properties.add("");
properties.add("AuthScheme");
// Offset 15 is RequiredBasic for AuthScheme, Server, User and Password, UnrequiredBasic for UseSSL
// and Port, and empty for every later record.
properties.add("RequiredBasic");
properties.add("Basic");
properties.add("");
// Offset 6 is true for Server, Port, User and Password and false for every other record; offset 16
// carries a sample host.
properties.add("Server");
properties.add("The host name or IP address of the server hosting the HarperDB database. For example, demo.harperdbcloud.com/hdbinstance or 127.0.0.1.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Authentication");
properties.add("true");
properties.add("");
properties.add("false");
properties.add("");
properties.add("Server");
properties.add("2");
properties.add("1");
properties.add("");
properties.add("Server");
properties.add("RequiredBasic");
properties.add("demo.harperdbcloud.com/hdbinstance");
properties.add("");
properties.add("Use SSL");
properties.add("This field sets whether SSL is enabled.");
properties.add("Boolean");
properties.add("");
properties.add("false");
properties.add("Authentication");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("UseSSL");
properties.add("3");
properties.add("1");
properties.add("");
properties.add("UseSSL");
properties.add("UnrequiredBasic");
properties.add("");
properties.add("");
// Declared String with an empty default, unlike FirewallPort and ProxyPort, which are Integer with
// defaults 0 and 80.
properties.add("Port");
properties.add("The port for the connection to the HarperDB instance. If no port value should be used in the URL for your HarperDB instance, leave the Port connection property blank. The driver does not assign a default port value.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Authentication");
properties.add("true");
properties.add("");
properties.add("false");
properties.add("");
properties.add("Port");
properties.add("4");
properties.add("1");
properties.add("");
properties.add("Port");
properties.add("UnrequiredBasic");
properties.add("");
properties.add("");
// Offset 13 holds the condition AuthScheme=Basic,Token only on User and Password. Offset 17 is
// true only on these two records and empty elsewhere.
properties.add("User");
properties.add("The HarperDB user account used to authenticate.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Authentication");
properties.add("true");
properties.add("");
properties.add("false");
properties.add("");
properties.add("User");
properties.add("5");
properties.add("1");
properties.add("AuthScheme=Basic,Token");
properties.add("User");
properties.add("RequiredBasic");
properties.add("");
properties.add("true");
// Offset 9 is PASSWORD here, as on FirewallPassword and ProxyPassword; all three keys are also
// listed in passwordProperties.
properties.add("Password");
properties.add("The password used to authenticate the user.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Authentication");
properties.add("true");
properties.add("");
properties.add("false");
properties.add("PASSWORD");
properties.add("Password");
properties.add("6");
properties.add("1");
properties.add("AuthScheme=Basic,Token");
properties.add("Password");
properties.add("RequiredBasic");
properties.add("");
properties.add("true");
// Offset 8 is true only here and on RefreshToken. Both are SENSITIVE at offset 9 and leave offset
// 15 empty, unlike the four records before them.
properties.add("Operation Token");
properties.add("The operation_token used to authenticate to HarperDB.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Authentication");
properties.add("false");
properties.add("");
properties.add("true");
properties.add("SENSITIVE");
properties.add("OperationToken");
properties.add("7");
properties.add("1");
properties.add("");
properties.add("OperationToken");
properties.add("");
properties.add("");
properties.add("");
properties.add("Refresh Token");
properties.add("The refresh_token used to refresh an operation_token.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Authentication");
properties.add("false");
properties.add("");
properties.add("true");
properties.add("SENSITIVE");
properties.add("RefreshToken");
properties.add("8");
properties.add("1");
properties.add("");
properties.add("RefreshToken");
properties.add("");
properties.add("");
properties.add("");
// The two timeout records carry SENSITIVE at offset 9 like the tokens, but keep false at offset 8.
properties.add("Operation Token Timeout");
properties.add("The lifetime of the retrieved operation_token. This setting defaults to the default operation_token lifetime for HarperDB. This setting only applies when OperationToken and RefreshToken are left unspecified, and the driver is instead retrieving and managing token credentials using the supplied User and Password .");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Authentication");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("SENSITIVE");
properties.add("OperationTokenTimeout");
properties.add("9");
properties.add("1");
properties.add("");
properties.add("OperationTokenTimeout");
properties.add("");
properties.add("");
properties.add("");
properties.add("Refresh Token Timeout");
properties.add("The lifetime of the retrieved refresh_token. This setting defaults to the default refresh_token lifetime for HarperDB. This setting only applies when OperationToken and RefreshToken are left unspecified, and the driver is instead retrieving and managing token credentials using the supplied User and Password .");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Authentication");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("SENSITIVE");
properties.add("RefreshTokenTimeout");
properties.add("10");
properties.add("1");
properties.add("");
properties.add("RefreshTokenTimeout");
properties.add("");
properties.add("");
properties.add("");
// The default path, with %APPDATA% left unexpanded in the text, shares its directory prefix with
// the Location and CacheLocation defaults.
properties.add("Credentials Location");
properties.add("The location of the settings file where credentials are saved.");
properties.add("String");
properties.add("");
properties.add("%APPDATA%\\Nimbus\\HarperDB Data Provider\\CredentialsFile.txt");
properties.add("Authentication");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("CredentialsLocation");
properties.add("11");
properties.add("1");
properties.add("");
properties.add("CredentialsLocation");
properties.add("");
properties.add("");
properties.add("");
// The only record with category number 20. Its offset-11 value of 11 repeats
// CredentialsLocation's, which is allowed because that record sits in group 1.
properties.add("SSL Server Cert");
properties.add("The certificate to be accepted from the server when connecting using TLS/SSL.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("SSL");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("SSLServerCert");
properties.add("11");
properties.add("20");
properties.add("");
properties.add("SSLServerCert");
properties.add("");
properties.add("");
properties.add("");
// Allowed values NONE, TUNNEL, SOCKS4 and SOCKS5, with default NONE. The five Firewall records
// share group 25 at positions 1 to 5.
properties.add("Firewall Type");
properties.add("The protocol used by a proxy-based firewall.");
properties.add("String");
properties.add("NONE,TUNNEL,SOCKS4,SOCKS5");
properties.add("NONE");
properties.add("Firewall");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("FirewallType");
properties.add("1");
properties.add("25");
properties.add("");
properties.add("FirewallType");
properties.add("");
properties.add("");
properties.add("");
properties.add("Firewall Server");
properties.add("The name or IP address of a proxy-based firewall.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Firewall");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("FirewallServer");
properties.add("2");
properties.add("25");
properties.add("");
properties.add("FirewallServer");
properties.add("");
properties.add("");
properties.add("");
// Integer type with default 0.
properties.add("Firewall Port");
properties.add("The TCP port for a proxy-based firewall.");
properties.add("Integer");
properties.add("");
properties.add("0");
properties.add("Firewall");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("FirewallPort");
properties.add("3");
properties.add("25");
properties.add("");
properties.add("FirewallPort");
properties.add("");
properties.add("");
properties.add("");
properties.add("Firewall User");
properties.add("The user name to use to authenticate with a proxy-based firewall.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Firewall");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("FirewallUser");
properties.add("4");
properties.add("25");
properties.add("");
properties.add("FirewallUser");
properties.add("");
properties.add("");
properties.add("");
properties.add("Firewall Password");
properties.add("A password used to authenticate to a proxy-based firewall.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Firewall");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("PASSWORD");
properties.add("FirewallPassword");
properties.add("5");
properties.add("25");
properties.add("");
properties.add("FirewallPassword");
properties.add("");
properties.add("");
properties.add("");
// The default is written False with a capital letter, while UseSSL and others use false, so an
// exact string comparison of defaults would treat them differently; UseConnectionPooling does the
// same.
properties.add("Proxy Auto Detect");
properties.add("This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.");
properties.add("Boolean");
properties.add("");
properties.add("False");
properties.add("Proxy");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("ProxyAutoDetect");
properties.add("1");
properties.add("26");
properties.add("");
properties.add("ProxyAutoDetect");
properties.add("");
properties.add("");
properties.add("");
// The Proxy records share group 26 and take positions 1 to 7, then 10 for ProxyExceptions, so
// positions need not be consecutive.
properties.add("Proxy Server");
properties.add("The hostname or IP address of a proxy to route HTTP traffic through.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Proxy");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("ProxyServer");
properties.add("2");
properties.add("26");
properties.add("");
properties.add("ProxyServer");
properties.add("");
properties.add("");
properties.add("");
// Integer type with default 80.
properties.add("Proxy Port");
properties.add("The TCP port the ProxyServer proxy is running on.");
properties.add("Integer");
properties.add("");
properties.add("80");
properties.add("Proxy");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("ProxyPort");
properties.add("3");
properties.add("26");
properties.add("");
properties.add("ProxyPort");
properties.add("");
properties.add("");
properties.add("");
// Six allowed values with default BASIC.
properties.add("Proxy Auth Scheme");
properties.add("The authentication type to use to authenticate to the ProxyServer proxy.");
properties.add("String");
properties.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY");
properties.add("BASIC");
properties.add("Proxy");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("ProxyAuthScheme");
properties.add("4");
properties.add("26");
properties.add("");
properties.add("ProxyAuthScheme");
properties.add("");
properties.add("");
properties.add("");
properties.add("Proxy User");
properties.add("A user name to be used to authenticate to the ProxyServer proxy.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Proxy");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("ProxyUser");
properties.add("5");
properties.add("26");
properties.add("");
properties.add("ProxyUser");
properties.add("");
properties.add("");
properties.add("");
properties.add("Proxy Password");
properties.add("A password to be used to authenticate to the ProxyServer proxy.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Proxy");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("PASSWORD");
properties.add("ProxyPassword");
properties.add("6");
properties.add("26");
properties.add("");
properties.add("ProxyPassword");
properties.add("");
properties.add("");
properties.add("");
properties.add("Proxy SSL Type");
properties.add("The SSL type to use when connecting to the ProxyServer proxy.");
properties.add("String");
properties.add("AUTO,ALWAYS,NEVER,TUNNEL");
properties.add("AUTO");
properties.add("Proxy");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("ProxySSLType");
properties.add("7");
properties.add("26");
properties.add("");
properties.add("ProxySSLType");
properties.add("");
properties.add("");
properties.add("");
// The value is a semicolon-separated list, while other list-valued properties such as
// BrowsableSchemas and Tables are described with commas.
properties.add("Proxy Exceptions");
properties.add("A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Proxy");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("ProxyExceptions");
properties.add("10");
properties.add("26");
properties.add("");
properties.add("ProxyExceptions");
properties.add("");
properties.add("");
properties.add("");
// The Logging records in group 30 take positions 1, 5, 6, 10 and 11.
properties.add("Logfile");
properties.add("A filepath which designates the name and location of the log file.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Logging");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("Logfile");
properties.add("1");
properties.add("30");
properties.add("");
properties.add("Logfile");
properties.add("");
properties.add("");
properties.add("");
// Typed String although the default 1 is numeric.
properties.add("Verbosity");
properties.add("The verbosity level that determines the amount of detail included in the log file.");
properties.add("String");
properties.add("");
properties.add("1");
properties.add("Logging");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("Verbosity");
properties.add("5");
properties.add("30");
properties.add("");
properties.add("Verbosity");
properties.add("");
properties.add("");
properties.add("");
properties.add("Log Modules");
properties.add("Core modules to be included in the log file.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Logging");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("LogModules");
properties.add("6");
properties.add("30");
properties.add("");
properties.add("LogModules");
properties.add("");
properties.add("");
properties.add("");
// The default 100MB includes a unit, which suits the String type.
properties.add("Max Log File Size");
properties.add("A string specifying the maximum size in bytes for a log file (for example, 10 MB).");
properties.add("String");
properties.add("");
properties.add("100MB");
properties.add("Logging");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("MaxLogFileSize");
properties.add("10");
properties.add("30");
properties.add("");
properties.add("MaxLogFileSize");
properties.add("");
properties.add("");
properties.add("");
// Integer with default -1.
properties.add("Max Log File Count");
properties.add("A string specifying the maximum file count of log files.");
properties.add("Integer");
properties.add("");
properties.add("-1");
properties.add("Logging");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("MaxLogFileCount");
properties.add("11");
properties.add("30");
properties.add("");
properties.add("MaxLogFileCount");
properties.add("");
properties.add("");
properties.add("");
// This default is the same text that getDefaultLocation returns for getInfo("DefaultLocation");
// change both together.
properties.add("Location");
properties.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
properties.add("String");
properties.add("");
properties.add("%APPDATA%\\Nimbus\\HarperDB Data Provider\\Schema");
properties.add("Schema");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("Location");
properties.add("1");
properties.add("35");
properties.add("");
properties.add("Location");
properties.add("");
properties.add("");
properties.add("");
// The Schema records share group 35 at positions 1 to 4. BrowsableSchemas, Tables and Views all
// take comma lists, per their descriptions.
properties.add("Browsable Schemas");
properties.add("This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Schema");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("BrowsableSchemas");
properties.add("2");
properties.add("35");
properties.add("");
properties.add("BrowsableSchemas");
properties.add("");
properties.add("");
properties.add("");
properties.add("Tables");
properties.add("This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Schema");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("Tables");
properties.add("3");
properties.add("35");
properties.add("");
properties.add("Tables");
properties.add("");
properties.add("");
properties.add("");
properties.add("Views");
properties.add("Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Schema");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("Views");
properties.add("4");
properties.add("35");
properties.add("");
properties.add("Views");
properties.add("");
properties.add("");
properties.add("");
// The Caching records share group 40 at positions 1, 3, 5, 10, 15, 16 and 20.
properties.add("Auto Cache");
properties.add("Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .");
properties.add("Boolean");
properties.add("");
properties.add("false");
properties.add("Caching");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("AutoCache");
properties.add("1");
properties.add("40");
properties.add("");
properties.add("AutoCache");
properties.add("");
properties.add("");
properties.add("");
properties.add("Cache Driver");
properties.add("The database driver used to cache data.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Caching");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("CacheDriver");
properties.add("3");
properties.add("40");
properties.add("");
properties.add("CacheDriver");
properties.add("");
properties.add("");
properties.add("");
properties.add("Cache Connection");
properties.add("The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Caching");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("CacheConnection");
properties.add("5");
properties.add("40");
properties.add("");
properties.add("CacheConnection");
properties.add("");
properties.add("");
properties.add("");
properties.add("Cache Location");
properties.add("Specifies the path to the cache when caching to a file.");
properties.add("String");
properties.add("");
properties.add("%APPDATA%\\Nimbus\\HarperDB Data Provider");
properties.add("Caching");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("CacheLocation");
properties.add("10");
properties.add("40");
properties.add("");
properties.add("CacheLocation");
properties.add("");
properties.add("");
properties.add("");
properties.add("Cache Tolerance");
properties.add("The tolerance for stale data in the cache specified in seconds when using AutoCache .");
properties.add("Integer");
properties.add("");
properties.add("600");
properties.add("Caching");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("CacheTolerance");
properties.add("15");
properties.add("40");
properties.add("");
properties.add("CacheTolerance");
properties.add("");
properties.add("");
properties.add("");
properties.add("Offline");
properties.add("Use offline mode to get the data from the cache instead of the live source.");
properties.add("Boolean");
properties.add("");
properties.add("false");
properties.add("Caching");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("Offline");
properties.add("16");
properties.add("40");
properties.add("");
properties.add("Offline");
properties.add("");
properties.add("");
properties.add("");
properties.add("Cache Metadata");
properties.add("This property determines whether or not to cache the table metadata to a file store.");
properties.add("Boolean");
properties.add("");
properties.add("false");
properties.add("Caching");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("CacheMetadata");
properties.add("20");
properties.add("40");
properties.add("");
properties.add("CacheMetadata");
properties.add("");
properties.add("");
properties.add("");
// From here to the end, every record is Miscellaneous, leaves offset 11 empty and has 99 at offset
// 12, so none of them carries a position.
properties.add("Batch Size");
properties.add("The maximum size of each batch operation to submit.");
properties.add("Integer");
properties.add("");
properties.add("0");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("BatchSize");
properties.add("");
properties.add("99");
properties.add("");
properties.add("BatchSize");
properties.add("");
properties.add("");
properties.add("");
properties.add("Connection Life Time");
properties.add("The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.");
properties.add("Integer");
properties.add("");
properties.add("0");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("ConnectionLifeTime");
properties.add("");
properties.add("99");
properties.add("");
properties.add("ConnectionLifeTime");
properties.add("");
properties.add("");
properties.add("");
properties.add("Connect On Open");
properties.add("This property specifies whether to connect to the HarperDB when the connection is opened.");
properties.add("Boolean");
properties.add("");
properties.add("false");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("ConnectOnOpen");
properties.add("");
properties.add("99");
properties.add("");
properties.add("ConnectOnOpen");
properties.add("");
properties.add("");
properties.add("");
// Typed String with the numeric default 0, while FlattenObjects next to it is Boolean.
properties.add("Flatten Arrays");
properties.add("Set FlattenArrays to the number of array elements you want to return as table columns. Otherwise, arrays are returned as strings of JSON.");
properties.add("String");
properties.add("");
properties.add("0");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("FlattenArrays");
properties.add("");
properties.add("99");
properties.add("");
properties.add("FlattenArrays");
properties.add("");
properties.add("");
properties.add("");
properties.add("Flatten Objects");
properties.add("Set FlattenObjects to true to flatten object properties into columns of their own. Otherwise, nested objects are returned as strings of JSON.");
properties.add("Boolean");
properties.add("");
properties.add("false");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("FlattenObjects");
properties.add("");
properties.add("99");
properties.add("");
properties.add("FlattenObjects");
properties.add("");
properties.add("");
properties.add("");
// Integer with default -1.
properties.add("Max Rows");
properties.add("Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.");
properties.add("Integer");
properties.add("");
properties.add("-1");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("MaxRows");
properties.add("");
properties.add("99");
properties.add("");
properties.add("MaxRows");
properties.add("");
properties.add("");
properties.add("");
// Empty type-specific fields like most Miscellaneous records; the value is free text.
properties.add("Other");
properties.add("These hidden properties are used only in specific use cases.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("Other");
properties.add("");
properties.add("99");
properties.add("");
properties.add("Other");
properties.add("");
properties.add("");
properties.add("");
// The four pool records are Integer with defaults 60, 100, 1 and 60.
properties.add("Pool Idle Timeout");
properties.add("The allowed idle time for a connection before it is closed.");
properties.add("Integer");
properties.add("");
properties.add("60");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("PoolIdleTimeout");
properties.add("");
properties.add("99");
properties.add("");
properties.add("PoolIdleTimeout");
properties.add("");
properties.add("");
properties.add("");
properties.add("Pool Max Size");
properties.add("The maximum connections in the pool.");
properties.add("Integer");
properties.add("");
properties.add("100");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("PoolMaxSize");
properties.add("");
properties.add("99");
properties.add("");
properties.add("PoolMaxSize");
properties.add("");
properties.add("");
properties.add("");
properties.add("Pool Min Size");
properties.add("The minimum number of connections in the pool.");
properties.add("Integer");
properties.add("");
properties.add("1");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("PoolMinSize");
properties.add("");
properties.add("99");
properties.add("");
properties.add("PoolMinSize");
properties.add("");
properties.add("");
properties.add("");
properties.add("Pool Wait Time");
properties.add("The max seconds to wait for an available connection.");
properties.add("Integer");
properties.add("");
properties.add("60");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("PoolWaitTime");
properties.add("");
properties.add("99");
properties.add("");
properties.add("PoolWaitTime");
properties.add("");
properties.add("");
properties.add("");
properties.add("Pseudo Columns");
properties.add("This property indicates whether or not to include pseudo columns as columns to the table.");
properties.add("String");
properties.add("");
properties.add("");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("PseudoColumns");
properties.add("");
properties.add("99");
properties.add("");
properties.add("PseudoColumns");
properties.add("");
properties.add("");
properties.add("");
properties.add("Readonly");
properties.add("You can use this property to enforce read-only access to HarperDB from the provider.");
properties.add("Boolean");
properties.add("");
properties.add("false");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("Readonly");
properties.add("");
properties.add("99");
properties.add("");
properties.add("Readonly");
properties.add("");
properties.add("");
properties.add("");
properties.add("Refresh Cached Schema After DDL");
properties.add("Whether or not the driver should refresh cached metadata, whether cached in memory or cached otherwise as configured by the driver's caching settings, after the successful execution of the driver's stored procedures, which all affect the schema in HarperDB itself.");
properties.add("Boolean");
properties.add("");
properties.add("false");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("RefreshCachedSchemaAfterDDL");
properties.add("");
properties.add("99");
properties.add("");
properties.add("RefreshCachedSchemaAfterDDL");
properties.add("");
properties.add("");
properties.add("");
// Typed String with the numeric default 100.
properties.add("Row Scan Depth");
properties.add("The maximum number of rows to scan when generating table metadata. Set this property to gain more control over how the provider detects data types.");
properties.add("String");
properties.add("");
properties.add("100");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("RowScanDepth");
properties.add("");
properties.add("99");
properties.add("");
properties.add("RowScanDepth");
properties.add("");
properties.add("");
properties.add("");
properties.add("Timeout");
properties.add("The value in seconds until the timeout error is thrown, canceling the operation.");
properties.add("Integer");
properties.add("");
properties.add("60");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("Timeout");
properties.add("");
properties.add("99");
properties.add("");
properties.add("Timeout");
properties.add("");
properties.add("");
properties.add("");
// Allowed values None and RowScan, with default RowScan.
properties.add("Type Detection Scheme");
properties.add("Comma-separated options for how the provider will scan the data to determine the fields and datatypes in each document collection.");
properties.add("String");
properties.add("None,RowScan");
properties.add("RowScan");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("TypeDetectionScheme");
properties.add("");
properties.add("99");
properties.add("");
properties.add("TypeDetectionScheme");
properties.add("");
properties.add("");
properties.add("");
properties.add("Use Connection Pooling");
properties.add("This property enables connection pooling.");
properties.add("Boolean");
properties.add("");
properties.add("False");
properties.add("Miscellaneous");
properties.add("false");
properties.add("");
properties.add("false");
properties.add("");
properties.add("UseConnectionPooling");
properties.add("");
properties.add("99");
properties.add("");
properties.add("UseConnectionPooling");
properties.add("");
properties.add("");
properties.add("");
// A presized array lets toArray fill it directly. The set receives the strings in insertion order,
// so adding, removing or moving a single add call shifts every later field into the wrong record.
return new PropertyDescriptorSet(properties.toArray(new String[properties.size()]));
}

public static PropertyDescriptor getProperty(String connectionPropName) {
  // Rebuilds all 59 records on every call before the lookup. How names are matched, including case
  // and unknown names, is up to PropertyDescriptorSet.lookup.
  return getConnectionProperties().lookup(connectionPropName);
}

public static String[] getPasswordProperties() {
  // Returns the stored array itself rather than a copy, so a caller that writes into it changes
  // what later callers see; the same holds for the sensitive, token and empty arrays below.
  return passwordProperties;
}

public static String[] getSensitiveProperties() {
  return sensitiveProperties;
}

public static String[] getAllSensitiveProperties() {
  // Builds a new 12-element array on each call, with the seven sensitive keys at indexes 0 to 6
  // and the five password keys at 7 to 11. Writing into the result does not touch the stored
  // arrays.
  String[] allSensitiveProps = new String[sensitiveProperties.length + passwordProperties.length];
  System.arraycopy(sensitiveProperties, 0, allSensitiveProps, 0, sensitiveProperties.length);
  System.arraycopy(passwordProperties, 0, allSensitiveProps, sensitiveProperties.length, passwordProperties.length);
  return allSensitiveProps;
}

public static String[] getTokenProperties() {
  return tokenProperties;
}

public static String[] getNoProperties() {
  return noProperties;
}

/**
 * Parses the setting through a new ConnectionBase object that is not kept afterwards. Any lasting
 * effect can only come from what parse itself does.
 */
public static void enableFipsCompliance() {
  new ConnectionBase(new Object()).getProperty("UseFIPSCompliantAPI=true");
}

public static String getSupportedFeatures() {
  // Built on the first call and cached in the static field. The text ends in a comma;
  // String.split(",") drops that trailing empty piece and yields 18 feature names.
  if (supportedFeatures == null) {
    supportedFeatures = "aggs,count,distinct,orderby,limit,like,groupby,jsonextract,xmlextract,select,joins,innerjoins,outerjoins,bulkinsert,bulkupdate,bulkdelete,bulkupsert,multipleschemas,";
  }

  return supportedFeatures;
}

public static String[] getSupportedOperators() {
  if (supportedOperators == null) {
    // Eleven entries: seven comparisons, with both <> and != for inequality, plus LIKE, IN, AND
    // and OR.
    List<String> ops = new ArrayList<String>();
    ops.add("=");
    ops.add(">");
    ops.add("<");
    ops.add(">=");
    ops.add("<=");
    ops.add("<>");
    ops.add("!=");
    ops.add("LIKE");
    ops.add("IN");
    ops.add("AND");
    ops.add("OR");

    // Converted once and stored, so later calls skip this block and return this same array.
    supportedOperators = ops.toArray(new String[0]);
  }

  return supportedOperators;
}

/**
 * Tests the indicators in a fixed order with equalsIgnoreCase, so version and VERSION both give
 * 22.0.8307.0. A null indicator matches nothing, because equalsIgnoreCase(null) is false, and
 * returns null like any unknown name.
 */
public static String getInfo(String infoIndicator) {
  if ("Product".equalsIgnoreCase(infoIndicator)) {	
    return "Nimbus JDBC Driver for HarperDB 2022";
  }
  if ("Edition".equalsIgnoreCase(infoIndicator)) {
    return "JDBC";
  }
  if ("Version".equalsIgnoreCase(infoIndicator)) {	
    return "22.0.8307.0";
  }
  if ("Datasource".equalsIgnoreCase(infoIndicator)) {
    return dataSourceName;
  }
  if ("NodeId".equalsIgnoreCase(infoIndicator)) {
    // The node id comes from NodeInfo and is not cached here.
    return NodeInfo.getNodeId();
  }
  if ("HelpURL".equalsIgnoreCase(infoIndicator)) {
    return "https://cdn.nimbus.example/help/FHH/jdbc/default.htm";
  }
  if ("SKU".equalsIgnoreCase(infoIndicator)) {
    return "FHH";
  }
  if ("Lang".equalsIgnoreCase(infoIndicator)) {
    return "en";
  }
  if ("License".equalsIgnoreCase(infoIndicator)) {
    // The license description comes from Licensing, as does the license object that getLicense
    // returns.
    return Licensing.describeLicense();
  }
  if ("Location".equalsIgnoreCase(infoIndicator)) {
    // Path of the location this class was loaded from, such as the jar path when it is loaded from
    // a jar. URL.getPath leaves percent escapes such as %20 undecoded.
    return HarperDbDriverInfo.class.getProtectionDomain().getCodeSource().getLocation().getPath();
  }
  if ("Environment".equalsIgnoreCase(infoIndicator)) {
    // Reads the java.version system property through PlatformUtils, with null as the second
    // argument.
    return PlatformUtils.getProperty("java.version", null);
  }
  if ("DataSyncVersion".equalsIgnoreCase(infoIndicator)) {
    return "Enterprise";
  }
  if ("DataSyncCategory".equalsIgnoreCase(infoIndicator)) {
    return "Source";
  }
  if ("AppCfg".equalsIgnoreCase(infoIndicator)) {
    // AppCfg and EnterpriseHubVersion return empty strings rather than null, so callers can tell
    // them apart from unknown indicators.
    return "";
  }
  if ("DefaultLocation".equalsIgnoreCase(infoIndicator)) {
    // Returns the same path as the Location record's default in the descriptor table.
    return getDefaultLocation();
  }
  if ("EnterpriseHubVersion".equalsIgnoreCase(infoIndicator)) {
    return "";
  }
  if ("RealDB".equalsIgnoreCase(infoIndicator)) {
    // RealDB and WhiteLabel return the text false, not a boolean.
    return "false";
  }
  if ("MarketingCategory".equalsIgnoreCase(infoIndicator)) {
    return "Other";
  }
  if ("WhiteLabel".equalsIgnoreCase(infoIndicator)) {
    return "false";
  }
  if ("SNO".equalsIgnoreCase(infoIndicator)) {
    try {
      // The casts fix the null arguments to boolean[], boolean[] and int[], so the call binds to a
      // method with those parameter types.
      return Licensing.getSerialNumber((boolean[])null, (boolean[])null, (int[])null);
    } catch (Exception e) {
      // Any exception becomes null, so to the caller a failed serial lookup looks the same as an
      // unknown indicator.
      return null;
    }
  }
  return null;
}

public static String getTextForCode(int i) {
return null;
}

public static LicenseDetails getLicense() {
return Licensing.getLicense();
}

private static String getDefaultLocation() {
// Same text as the Location record's default; changing one without the other makes
// getInfo("DefaultLocation") disagree with the descriptor table.
return "%APPDATA%\\Nimbus\\HarperDB Data Provider\\Schema";
}
}
