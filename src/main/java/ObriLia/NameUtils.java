package ObriLia;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * SQL names: the reserved words that SqlParser does not take as bare identifiers or aliases, and
 * how names compare.
 */
public final class NameUtils {
  /**
   * Upper case only, since isReserved upper-cases the name before the lookup.
   */
  private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
      "ALL", "AND", "AS", "ASC", "BETWEEN", "BY", "CAST", "CROSS", "DELETE", "DESC", "DISTINCT",
      "EXCEPT", "EXTRACT", "FALSE", "FROM", "FULL", "GROUP", "HAVING", "IN", "INNER", "INSERT",
      "INTERSECT", "INTO", "IS", "JOIN", "LEFT", "LIKE", "LIMIT", "NOT", "NULL", "OFFSET", "ON", "OR", "ORDER", "OUTER", "RIGHT",
      "SELECT", "SET", "TRUE", "UNION", "UPDATE", "UPSERT", "VALUES", "WHERE"));

  private NameUtils() {
  }

  /** True when the name, in any case, is a reserved word. */
  public static boolean isReserved(String name) {
    // Null is never reserved.
    return name != null && RESERVED.contains(name.toUpperCase());
  }

  /** True when the two names are the same, without regard to case. */
  public static boolean equalNames(String a, String b) {
    // False whenever a is null, even when b is null too.
    return a != null && a.equalsIgnoreCase(b);
  }
}
