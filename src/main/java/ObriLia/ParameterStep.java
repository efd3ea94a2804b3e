package ObriLia;

import java.util.Hashtable;
import java.util.Map;

/**
 * The step that gives a request's parameters to its script and query: each text parameter becomes
 * an input of the context, and the query's parameters are bound to them by name (Binder); a
 * schema-only request (behavior FetchFlags.SCHEMA_ONLY) reads no rows and binds none.
 */
public class ParameterStep implements ExecStep {
  private final QueryTree query;
  private final Hashtable<String, Object> parameters;
  private final int behavior;

  public ParameterStep(QueryTree query, Hashtable<String, Object> parameters, int behavior) {
    this.query = query;
    this.parameters = parameters;
    this.behavior = behavior;
  }

  @Override
  public void run(ExecutionContext context) throws ScriptException {
    ParameterList list = new ParameterList();
    for (Map.Entry<String, Object> e : parameters.entrySet()) {
      // Only text values are taken. Values of other types become neither inputs nor parameters.
      if (e.getValue() instanceof String) {
        context.getInputData().setValue(e.getKey(), (String) e.getValue());
        list.add(new Parameter(e.getKey(), (String) e.getValue()));
      }
    }
    // Binding needs a query that has parameters. A schema-only request still sets the inputs, but
    // binds nothing.
    if (query != null && query.getParameterCount() > 0 && !FetchFlags.isSchemaOnly(behavior)) {
      Binder.bind(query, list, BindMode.DEFAULT);
    }
  }
}
