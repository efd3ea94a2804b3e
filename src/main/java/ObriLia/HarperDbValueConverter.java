/*
 * Wraps values, reads them as doubles through Comparator2.toNumber, and retypes them by SQL type,
 * rounding numbers to the given scale.
 */
package ObriLia;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The HarperDB dialect's value converter, registered with ValueConverterRegistry: HarperDB's
 * values are JSON numbers, truth values and text.
 */
public class HarperDbValueConverter implements ValueConverter {
  @Override
  public TypedValue wrap(Object value) {
    return TypedValue.of(value);
  }

  @Override
  public double toDouble(Object value, double defaultValue) {
    BigDecimal number = Comparator2.toNumber(value);
    // When toNumber gives null, the caller's default is returned instead.
    return number == null ? defaultValue : number.doubleValue();
  }

  @Override
  public TypedValue convert(TypedValue value, int sqlType, int scale) {
    TypedValue converted = new TypedValue(value, sqlType, null);
    if (scale > 0 && converted.getType() == ValueType.NUMBER) {
      // A positive scale rounds half up, so 2.345 at scale 2 becomes 2.35; a scale of 0 or less
      // keeps the converted value.
      return new TypedValue(ValueType.NUMBER, ((BigDecimal) converted.getValue()).setScale(scale, RoundingMode.HALF_UP));
    }
    return converted;
  }
}
