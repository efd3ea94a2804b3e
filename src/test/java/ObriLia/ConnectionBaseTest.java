/*
 * Checks ConnectionBase.getProperty and its pending errors. Given "name=value", getProperty sets
 * the property and returns an empty string; given a name in any case, it reads the value back; an
 * unknown name gives CodecException code 202. setErrorException keeps only the first error, and
 * throwPendingErrors throws it once, after which a second call throws nothing.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ConnectionBaseTest {
  @Test
  void configPropertiesAreSetAndQueriedByName() {
    ConnectionBase c = new ConnectionBase(new Object());
    assertEquals("", c.getProperty("Charset=ISO-8859-1"));
    assertEquals("ISO-8859-1", c.getProperty("charset"));
    c.getProperty("CharsetMode=1");
    assertEquals("1", c.getProperty("charsetmode"));
    CodecException e = assertThrows(CodecException.class, () -> c.getProperty("Nope=1"));
    assertEquals(202, e.getCode());
  }

  @Test
  void pendingErrorIsThrownOnceAndFirstErrorWins() {
    ConnectionBase c = new ConnectionBase(new Object());
    c.setErrorException(new IllegalStateException("first"));
    c.setErrorException(new IllegalStateException("second"));
    assertEquals("first", assertThrows(CodecException.class, c::throwPendingErrors).getMessage());
    c.throwPendingErrors();
  }
}
