package ObriLia;

/**
 * Base of the ops that run a statement or a request for the driver: the call context
 * (resultHandler), the settings (the connection's options with the call's inputs over them), the
 * connection, the parsed statement and the data provider, all taken from the call context by
 * prepare.
 */
public abstract class BaseResponse {
  protected ScriptCaller resultHandler;
  protected Item settings;
  protected DriverConnection connection;
  protected QueryTree statement;
  protected SwitchListener provider;

  protected void prepare(ScriptCaller caller) throws ScriptException {
    resultHandler = caller;
    // Built fresh on each prepare: the connection's options are copied first, then each input is
    // set over them, so an input replaces an option of the same name.
    settings = ItemFactory.create();
    settings.copyFrom(caller.getOptions());
    Item given = caller.getInputItem();
    for (String name : given.getNames()) {
      settings.setValue(name, given.getValue(name));
    }
    // A null object stays null through these casts; an object of another type throws
    // ClassCastException here.
    connection = (DriverConnection) caller.getObject("connection");
    statement = (QueryTree) caller.getObject("statement");
    provider = (SwitchListener) caller.getObject("provider");
  }
}
