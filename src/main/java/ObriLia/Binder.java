package ObriLia;

/**
 * Binds parameter values to the parameters of a parsed statement; a value that reads as a number
 * is bound as a number.
 */
public final class Binder {
  private Binder() {
  }

  public static void bind(QueryTree query, ParamList params, BindMode mode) throws ScriptException {
    if (params == null) {
      return;
    }
    ExprList<ParameterMarker> markers = query.getParameters();
    for (int i = 0; i < markers.size(); i++) {
      Parameter param = i < params.size() ? params.get(i) : null;
      for (Parameter named : params) {
        if (named.getName() != null && named.getName().equalsIgnoreCase(markers.get(i).getName()) && !"?".equals(named.getName())) {
          param = named;
        }
      }
      if (param != null) {
        String value = param.getValue();
        markers.get(i).bind(value != null && PlatformUtils.isNumeric(value) ? new TypedValue(ValueType.NUMBER, value) : TypedValue.of(value));
      }
    }
  }
}
