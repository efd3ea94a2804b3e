/*
 * Checks quoting in ConnectionStringBuilder.build, as the expected string shows. Plain values stay
 * bare, and an "=" in a key is doubled. An empty value, or one holding double quotes, is
 * single-quoted. A ";" forces double quotes, and with both quote kinds present, inner double
 * quotes are doubled.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConnectionStringBuilderTest {
  @Test
  void writesPairsQuotingValuesThatNeedIt() {
    ConnectionStringBuilder b = new ConnectionStringBuilder();
    b.put("Server", "127.0.0.1");
    b.put("a=b", "");
    b.put("Password", "p;w");
    b.put("Say", "say \"hi\"");
    b.put("Both", "it's \"x\"");
    assertEquals("Server=127.0.0.1;a==b='';Password=\"p;w\";Say='say \"hi\"';Both=\"it's \"\"x\"\"\"", b.build());
  }
}
