/*
 * Scalar function converting a number between bases 2 and 36. The value is parsed in the input
 * base into a long, then written in the output base. The first argument, the output base, is
 * required; the second, the input base, defaults to 10. Input digits are case-insensitive, and
 * digits in non-decimal output are upper-case. Any parse failure surfaces as a ScriptException.
 */
package ObriLia;

import java.util.Stack;

/**
 * Radix Conversion Function Description : The base must be between 2 and 36
 */
public class RadixConverter extends BaseFunction implements ScalarFunction2 {
  /**
   * Upper-case digits followed by lower-case ones, so half the length (36) is the largest base,
   * and an index minus 36 folds a lower-case digit onto its upper-case value.
   */
  private static String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789abcdefghijklmnopqrstuvwxyz";

  @Override
  public String getInfo() {
    return "<rsb:info title='[rss:attr | \" + Utilities.getClassName(this) + \"([outputformat][, inputformat])]' desc='Convert and radix base number to any other radix base number(between 2 and 36).'><input name='inputformat' desc=''/><input name='outputformat' desc=''/><output desc=''/></rsb:info>";
  }

  @Override
  public String evaluate(String value, String[] args) throws ScriptException {
    if (args.length < 1) {
      throw new ScriptException(PlatformUtils.getClassName(this), "You must set at least one parameter.");
    }

    int outRaidx = PlatformUtils.toInt(args[0], 0);
    // The bounds come from DIGITS: bases 2 through 36 inclusive are accepted, for output here and
    // for input below.
    if (outRaidx < 2 || outRaidx > DIGITS.length() / 2) {
      throw new ScriptException(PlatformUtils.getClassName(this), "The radix base number must between 2 and 36.");
    }

    int inRadix = (args.length > 1) ? PlatformUtils.toInt(args[1], 10) : 10;
    if (inRadix < 2 || inRadix > DIGITS.length() / 2) {
      throw new ScriptException(PlatformUtils.getClassName(this), "The radix base number must between 2 and 36.");
    }

    // Failures from either step, including the ScriptException from parseRadix, are rewrapped with
    // this class's name and the original message.
    try {
      return toRadixString(parseRadix(value, inRadix), outRaidx);

    } catch (Exception ex) {
      throw new ScriptException(PlatformUtils.getClassName(this), PlatformUtils.getMessage(ex));
    }
  }

  /**
   * Base 10 output uses formatDecimal. Other bases push remainders so that they pop most
   * significant first; for example, 255 in base 16 pushes F, then F, and yields FF.
   */
  private String toRadixString(long value, int outRaidx) {
    if (outRaidx == 10) {
      return PlatformUtils.formatDecimal(value);
    }

    Stack s = new Stack();
    StringBuilder builder = new StringBuilder(0);
    long i = value;

    while (i != 0) {
      s.push(DIGITS.charAt((int)(i % outRaidx)) + "");
      i = i / outRaidx;
    }

    while (s.size() > 0) {
      builder.append((String)s.pop());
    }

    // A value of 0 never enters the loop, so the empty builder is returned as "0".
    return ((builder.length() == 0) ? "0" : builder.toString());
  }

  private long parseRadix(String value, int inRadix) throws ScriptException {
    if (inRadix == 10) {
      // Base 10 is parsed directly; text that does not parse is read digit by digit below, as in
      // any other base, so unparseable text is an error.
      try {
        return Long.parseLong(value.trim());
      } catch (NumberFormatException e) {
      }
    }

    char[] cs = value.toCharArray();
    int s = cs.length;
    long b = 0;
    long r = 1;
    int h = DIGITS.length() / 2;
    int i;
    int u;

    // Scans right to left with r as the place value: "1f" in base 16 gives 15*1 + 1*16 = 31.
    for (i = s - 1; i >= 0; i--) {
      u = DIGITS.indexOf(cs[i]);

      // lower-case digits map onto the same values as upper-case ones
      if (u >= h) {
        u = u - h;
      }

      // A character outside DIGITS, or a digit too large for the base such as 9 in base 8, is
      // rejected; in this digit-by-digit path, signs and spaces are rejected too.
      if ((u >= 0) && (u < inRadix)) {
        b += (u * r);
        r *= inRadix;

      } else {
        throw new ScriptException(PlatformUtils.getClassName(this),
          "Error parsing number [" + value + "].");
      }
    }

    return b;
  }
}
