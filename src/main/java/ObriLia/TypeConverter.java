package ObriLia;

import java.sql.Types;

/**
 * The scale of a java.sql.Types type as the system tables record it: the decimal digits its
 * values keep.
 */
public final class TypeConverter {
  private TypeConverter() {
  }

  /**
   * Only floating types keep digits after the point: DOUBLE and FLOAT keep 15, REAL keeps 7, and
   * every other type keeps 0.
   */
  public static int convertType(int sqlType) {
    switch (sqlType) {
      case Types.DOUBLE:
      case Types.FLOAT:
        return 15;
      case Types.REAL:
        return 7;
      default:
        return 0;
    }
  }
}
