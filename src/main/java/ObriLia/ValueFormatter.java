package ObriLia;

import java.math.BigDecimal;

/**
 * Writes values as text: numbers in plain notation, truth values as true and false, others as
 * they are; quoted, text goes in single quotes with its quotes doubled.
 */
public class ValueFormatter {
  private final boolean quoted;

  public ValueFormatter(boolean quoted) {
    this.quoted = quoted;
  }

  public String format(Object value) {
    if (value == null || value instanceof Number || value instanceof Boolean) {
      // Null stays null rather than the text "null". A BigDecimal prints plainly, so 1E+2 becomes
      // 100.
      return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value == null ? null : value.toString();
    }
    // Doubling the quotes keeps the text inside one literal: it's becomes 'it''s'.
    return quoted ? "'" + value.toString().replace("'", "''") + "'" : value.toString();
  }
}
