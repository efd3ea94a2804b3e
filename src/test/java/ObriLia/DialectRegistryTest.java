package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DialectRegistryTest {
  @Test
  void engineCreatesRegisteredOpsAndRefusesUnknownNames() {
    ExecutionContext context = new ExecutionContext(DialectRegistry.classRegistry, ItemFactory.create());
    assertInstanceOf(TestConnectionProcedure.class, context.createOperation("RSSBUS.HARPERDBADOOPS.TESTCONNECTION"));
    assertInstanceOf(HarperDbWriteStatement.class, context.createOperation("rssbus.harperdbadoops.executesql"));
    assertThrows(ScriptException.class, () -> context.createOperation("RSSBUS.HARPERDBADOOPS.NOSUCHOP"));
  }

  @Test
  void localFunctionsAreRegisteredByNameWithTheirArgumentCounts() {
    ConstantValue sprintf = LocalFunctionRegistry.get("sprintf");
    assertNotNull(sprintf);
    assertEquals(java.sql.Types.VARCHAR, sprintf.getSqlType());
    assertEquals(2, sprintf.getMinArgs());
    assertEquals(20, sprintf.getMaxArgs());
    assertEquals(1, LocalFunctionRegistry.get("YEAR").getMaxArgs());
    assertNull(LocalFunctionRegistry.get("UPPER"));
  }

  @Test
  void optionsHoldTheIdentifierQuote() {
    assertEquals("`", DialectRegistry.options.get(DialectOption.IdentifierOpenQuote));
    assertEquals("`", DialectRegistry.options.get(DialectOption.IdentifierCloseQuote));
  }
}
