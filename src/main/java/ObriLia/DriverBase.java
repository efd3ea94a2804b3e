/*
 * Turns a JDBC URL and a Properties object into a checked property map and a DriverConnection.
 * connect first tests the prefix with acceptsURL. readProperties then puts the Properties into a
 * case-insensitive map and lays the URL's pairs, parsed by parseConnectionString, over them.
 * checkProperties fills defaults and enforces allowed and required values from the flat
 * HarperDbProperties table before the connection is built. getPropertyInfo reports the descriptors
 * of HarperDbDriverInfo with any values given, and register hands DriverManager the handle a
 * subclass creates.
 */
package ObriLia;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * The java.sql.Driver of the driver: accepts URLs that begin with HarperDbDriverInfo.urlPrefix,
 * reads their name=value pairs and the given properties, checks them against the property table
 * HarperDbProperties and opens a DriverConnection.
 */
abstract class DriverBase implements Driver, DriverHandle {
  /** Fields of one property in HarperDbProperties. */
  private static final int FIELDS = 19;
  /**
   * Offsets inside one row of the flat table: field f of the row starting at k is table[k + f], so
   * with 19 fields the second property's allowed values sit at table[19 + 4].
   */
  private static final int NAME = 0, DEFAULT = 3, ALLOWED = 4, REQUIRED = 6, CONDITION = 12, TIER = 16;

  private String driverName;

  protected abstract DriverHandle createDriver();

  public void setDriverName(String name) {
    this.driverName = name;
  }

  public String getDriverName() {
    return driverName;
  }

  /** Registers a fresh handle of the driver with DriverManager. */
  protected static void register(DriverBase driver) {
    try {
      // createDriver returns a DriverHandle, so the subclass's handle must also be a Driver for
      // this cast; a registration failure is rethrown unchecked as IllegalStateException.
      DriverManager.registerDriver((Driver) driver.createDriver());
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public boolean acceptsURL(String url) {
    String prefix = HarperDbDriverInfo.urlPrefix;
    // Case is ignored over the prefix only, and a null URL is refused instead of failing.
    return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      // Null, not an exception, tells DriverManager that the URL belongs to another driver, as the
      // Driver contract requires.
      return null;
    }
    return new DriverConnection(url, checkProperties(readProperties(url, info)));
  }

  /** The URL's pairs merged over the given properties; names ignore case. */
  static Map<String, String> readProperties(String url, Properties info) throws SQLException {
    Map<String, String> props = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    if (info != null) {
      for (String name : info.stringPropertyNames()) {
        props.put(name, info.getProperty(name));
      }
    }
    // The URL's pairs go in after the Properties, so the URL wins: User=a in info and user=b in
    // the URL leave b under one case-insensitive key.
    props.putAll(parseConnectionString(url.substring(HarperDbDriverInfo.urlPrefix.length())));
    return props;
  }

  /**
   * Reads name=value pairs separated by ';', quoted the way ConnectionStringBuilder writes them:
   * '==' in a name stands for '=', a value may be wrapped in single quotes (taken as they are) or
   * in double quotes (with "" for a quote).
   */
  static Map<String, String> parseConnectionString(String text) throws SQLException {
    Map<String, String> pairs = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    int i = 0, n = text.length();
    while (i < n) {
      StringBuilder name = new StringBuilder();
      while (i < n && text.charAt(i) != ';') {
        char c = text.charAt(i);
        // A doubled '=' is an escaped '=' in the name, so a==b=1 gives the name a=b with value 1;
        // the first single '=' ends the name, and later '=' signs belong to the value.
        if (c == '=' && i + 1 < n && text.charAt(i + 1) == '=') {
          name.append('=');
          i += 2;
        } else if (c == '=') {
          break;
        } else {
          name.append(c);
          i++;
        }
      }
      // Reaching ';' or the end with no '=' is allowed only for a blank segment, so ";;" and a
      // trailing ';' are skipped, but "x;" throws.
      if (i >= n || text.charAt(i) == ';') {
        if (name.toString().trim().length() > 0) {
          throw new SQLException("Invalid connection string: no value for \"" + name.toString().trim() + "\".");
        }
        i++;
        continue;
      }
      i++;
      while (i < n && text.charAt(i) == ' ') {
        i++;
      }
      StringBuilder value = new StringBuilder();
      // When the text ends right after '=', quote is 0 and the unquoted branch stores an empty
      // value, so "k=" maps k to an empty value.
      char quote = i < n ? text.charAt(i) : 0;
      if (quote == '\'' || quote == '"') {
        int start = i++;
        while (true) {
          if (i >= n) {
            throw new SQLException("Invalid connection string: unclosed quote at position " + start + ".");
          }
          char c = text.charAt(i++);
          // Inside double quotes a doubled quote yields one quote; inside single quotes there is
          // no escape and the next ' closes the value. Example: k="x""y" gives x"y.
          if (c == quote && quote == '"' && i < n && text.charAt(i) == '"') {
            value.append('"');
            i++;
          } else if (c == quote) {
            break;
          } else {
            value.append(c);
          }
        }
        // Anything after the closing quote up to ';' is dropped, so k='a' b keeps only a.
        while (i < n && text.charAt(i) != ';') {
          i++;
        }
      } else {
        while (i < n && text.charAt(i) != ';') {
          value.append(text.charAt(i++));
        }
      }
      i++;
      // Quoted values keep their spaces while unquoted ones are trimmed; a repeated name keeps its
      // last value.
      pairs.put(name.toString().trim(), quote == '\'' || quote == '"' ? value.toString() : value.toString().trim());
    }
    return pairs;
  }

  /** Adds the table's defaults, and refuses values outside a property's allowed values and missing required ones. */
  static Map<String, String> checkProperties(Map<String, String> props) throws SQLException {
    String[] table = new HarperDbProperties().getConnectionProperties();
    for (int k = 0; k + FIELDS <= table.length; k += FIELDS) {
      String name = table[k + NAME];
      String value = props.get(name);
      // An empty value counts as missing, so k= in the URL takes the row's default.
      if ((value == null || value.isEmpty()) && !table[k + DEFAULT].isEmpty()) {
        props.put(name, table[k + DEFAULT]);
      } else if (value != null && !table[k + ALLOWED].isEmpty() && !contains(table[k + ALLOWED], value)) {
        throw new SQLException("Invalid value \"" + value + "\" for the connection property " + name
            + ". Allowed values are: " + table[k + ALLOWED] + ".");
      }
    }
    // Required values are checked in a second pass so that every default is already in place,
    // including defaults of rows after a row whose condition names them.
    for (int k = 0; k + FIELDS <= table.length; k += FIELDS) {
      String name = table[k + NAME];
      String value = props.get(name);
      if ("true".equals(table[k + REQUIRED]) && !"UnrequiredBasic".equals(table[k + TIER])
          && conditionHolds(table[k + CONDITION], props) && (value == null || value.isEmpty())) {
        throw new SQLException("The connection property " + name + " is required.");
      }
    }
    return props;
  }

  /** A condition "Key=Value1,Value2" holds when Key has one of the values; an empty one always holds. */
  private static boolean conditionHolds(String condition, Map<String, String> props) {
    // Example: Mode=A,B holds when props gives Mode the value a or B (case ignored by contains); a
    // missing key makes it false.
    int eq = condition.indexOf('=');
    if (eq < 0) {
      return true;
    }
    String value = props.get(condition.substring(0, eq));
    return value != null && contains(condition.substring(eq + 1), value);
  }

  private static boolean contains(String list, String value) {
    // Items and value are both trimmed and compared ignoring case, so "a, B" contains " b"; an
    // empty list splits into one empty item.
    for (String item : list.split(",")) {
      if (item.trim().equalsIgnoreCase(value.trim())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    // For a URL of another driver nothing is parsed and only the defaults are reported.
    Map<String, String> given = acceptsURL(url) ? readProperties(url, info) : new TreeMap<String, String>();
    List<DriverPropertyInfo> result = new ArrayList<DriverPropertyInfo>();
    for (PropertyDescriptor d : HarperDbDriverInfo.getConnectionProperties().getDescriptors()) {
      String value = given.get(d.getName());
      DriverPropertyInfo p = new DriverPropertyInfo(d.getName(), value != null ? value : d.getDefaultValue());
      p.description = d.getDescription();
      p.required = d.isRequired();
      // An empty allowed list becomes null choices instead of an empty array.
      p.choices = d.getAllowedValues().length > 0 ? d.getAllowedValues() : null;
      result.add(p);
    }
    return result.toArray(new DriverPropertyInfo[0]);
  }

  @Override
  public int getMajorVersion() {
    // Version "3.4.1" gives 3 here and 4 as the minor version.
    return Integer.parseInt(HarperDbDriverInfo.getInfo("Version").split("\\.")[0]);
  }

  @Override
  public int getMinorVersion() {
    // A Version with no '.' makes this throw ArrayIndexOutOfBoundsException, and a non-numeric
    // part throws NumberFormatException.
    return Integer.parseInt(HarperDbDriverInfo.getInfo("Version").split("\\.")[1]);
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("getParentLogger");
  }
}
