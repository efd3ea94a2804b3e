/*
 * SQL type descriptor tying the BIGINT name to the JDBC BIGINT type code.
 */
package ObriLia;

import java.sql.Types;

class BigIntType extends SqlTypeBase {
  public BigIntType() {
    super(BIGINT, Types.BIGINT);
  }
}
