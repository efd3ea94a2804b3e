package ObriLia;

/**
 * The TESTCONNECTION procedure: asks HarperDB to describe its schemas with the connection's
 * credentials and pushes one item whose "success" is true; a refusal is thrown.
 */
public class TestConnectionProcedure implements ItemKey {
  @Override
  public String getLabel() {
    return "TestConnection";
  }

  @Override
  public void execute(ScriptCaller request) throws ScriptException {
    Item input = ItemFactory.create();
    JsonBuilder body = new JsonBuilder();
    body.set("/json/operation", "describe_all", JsonTypes.STRING);
    input.setValue("requestdata", body.toString());
    // The schemas themselves are not needed: a reply is the test.
    request.call(new JsonRequestCommand(), input, item -> { });
    // Reached only when the call returns; a refused request throws before any item is pushed.
    request.setOutput("success", "true");
    request.pushRecord();
  }
}
