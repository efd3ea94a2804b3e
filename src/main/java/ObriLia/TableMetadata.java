package ObriLia;

import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * Detects the type of each column from the values a row scan finds: a column keeps the narrowest
 * type that fits all its non-null values (bool, int, long, decimal, date, time, datetime), or
 * becomes a string.
 */
public class TableMetadata {
  private static final String[] ORDER = {"bool", "int", "long", "decimal", "date", "time", "datetime", "string"};
  private static final Pattern INTEGER = Pattern.compile("-?\\d+");
  private static final Pattern DECIMAL = Pattern.compile("-?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
  private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
  private static final Pattern TIME = Pattern.compile("\\d{2}:\\d{2}(:\\d{2}(\\.\\d+)?)?");
  private static final Pattern TIMESTAMP = Pattern.compile("\\d{4}-\\d{2}-\\d{2}[T ]\\d{2}:\\d{2}(:\\d{2}(\\.\\d+)?)?(Z|[-+]\\d{2}:?\\d{2})?");

  private final TypeDetectionOptions options;
  private final Hashtable<String, String> columns = new Hashtable<String, String>();

  public TableMetadata(TypeDetectionOptions options) {
    this.options = options;
  }

  /** Column name to its detected type name. */
  public Hashtable<String, String> getColumns() {
    return columns;
  }

  public boolean hasColumn(String column) {
    return columns.containsKey(column);
  }

  public String getTypeName(String column) {
    return columns.get(column);
  }

  public void addValue(String column, String value) {
    if (value == null) {
      return;
    }
    // Values are trimmed before detection; a null never counts toward a column's type.
    String type = detect(value.trim());
    String known = columns.get(column);
    // The first value sets the type; each later value can only keep it or widen it.
    columns.put(column, known == null ? type : widen(known, type));
  }

  private String detect(String v) {
    // A leading zero followed by more digits makes text: "00501" and "-012.5" are strings. "0" and
    // "0.5" do not match and are detected as numbers.
    if (v.matches("-?0\\d+(\\.\\d*)?")) {
      return "string"; // digits after a leading zero are text, such as the zip code 00501
    }
    if (options.detectBooleans && (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false"))) {
      return "bool";
    }
    // Fewer than 19 characters keeps Long.parseLong from overflowing (18 digits fit a long). A
    // sign counts toward the length. Longer integers fall through to the decimal check.
    if (options.detectIntegers && INTEGER.matcher(v).matches() && v.length() < 19) {
      long n = Long.parseLong(v);
      // A value that survives the cast to int is int; 2147483648 does not, so it is long.
      return n == (int) n ? "int" : "long";
    }
    if (options.detectDecimals && DECIMAL.matcher(v).matches()) {
      return "decimal";
    }
    if (options.detectDates && DATE.matcher(v).matches()) {
      return "date";
    }
    if (options.detectTimes && TIME.matcher(v).matches()) {
      return "time";
    }
    if (options.detectTimestamps && TIMESTAMP.matcher(v).matches()) {
      return "datetime";
    }
    return "string";
  }

  /** The type that holds values of both: numbers widen to the wider number, a date to a datetime, anything else to a string. */
  private static String widen(String a, String b) {
    if (a.equals(b)) {
      return a;
    }
    int i = indexOf(a), j = indexOf(b);
    // Indexes 1 to 3 are int, long and decimal, so int with decimal gives decimal.
    boolean numbers = i >= 1 && i <= 3 && j >= 1 && j <= 3;
    // date with datetime gives datetime, the later one in ORDER. time with either of them gives
    // string, and so does bool with int.
    boolean dates = (a.equals("date") || a.equals("datetime")) && (b.equals("date") || b.equals("datetime"));
    return numbers || dates ? ORDER[Math.max(i, j)] : "string";
  }

  private static int indexOf(String type) {
    for (int i = 0; i < ORDER.length; i++) {
      if (ORDER[i].equals(type)) {
        return i;
      }
    }
    // A name not in ORDER counts as string.
    return ORDER.length - 1;
  }
}
