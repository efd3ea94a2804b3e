package ObriLia;

/**
 * Binds parameter values to the parameters of a parsed statement: a value of a numeric type, or
 * with no type one that reads as a number, is bound as a number.
 */
public final class Binder {
  private Binder() {
  }

  public static void bind(QueryTree query, ParameterList params, BindMode mode) throws ScriptException {
    // Null parameters bind nothing, leaving every marker unbound.
    if (params == null) {
      return;
    }
    ExprList<ParameterMarker> markers = query.getParameters();
    for (int i = 0; i < markers.size(); i++) {
      // The value at the marker's position comes first. A later one whose name matches the
      // marker's (case ignored, "?" excluded) replaces it, and the last match wins.
      Parameter param = i < params.size() ? params.get(i) : null;
      for (Parameter named : params) {
        if (named.getName() != null && named.getName().equalsIgnoreCase(markers.get(i).getName()) && !"?".equals(named.getName())) {
          param = named;
        }
      }
      if (param != null) {
        String value = param.getValue();
        // A nonzero type decides; with type 0 the text decides, and a null value is never a
        // number.
        boolean number = param.getType() != 0 ? PlatformUtils.isNumericType(param.getType()) : value != null && PlatformUtils.isNumeric(value);
        markers.get(i).bind(number && value != null ? new TypedValue(ValueType.NUMBER, value) : TypedValue.of(value));
      }
    }
  }
}
