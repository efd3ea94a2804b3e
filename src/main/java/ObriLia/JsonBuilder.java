package ObriLia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a JSON request body from values set at paths such as /json/records[0]/name, where /json
 * is the document itself; objects and arrays on the way are created as the path needs them.
 */
public class JsonBuilder {
  private final Map<String, Object> root = new LinkedHashMap<String, Object>();
  private boolean autoCreate = true;
  private boolean autoArrays = true;
  private boolean indent;

  /** A value written as it is: a number, a boolean, null or raw JSON. */
  private static final class Literal {
    final String text;

    Literal(String text) {
      this.text = text;
    }
  }

  public void setAutoCreate(boolean autoCreate) {
    this.autoCreate = autoCreate;
  }

  public void setAutoArrays(boolean autoArrays) {
    this.autoArrays = autoArrays;
  }

  public void setIndent(boolean indent) {
    this.indent = indent;
  }

  @SuppressWarnings("unchecked")
  public void set(String path, String value, int type) throws ScriptException {
    String[] steps = (path.startsWith("/json/") ? path.substring(6) : path.replaceFirst("^/", "")).split("/");
    Object node = root;
    for (int s = 0; s < steps.length; s++) {
      String step = steps[s];
      int bracket = step.indexOf('[');
      String name = bracket < 0 ? step : step.substring(0, bracket);
      int index = bracket < 0 ? -1 : Integer.parseInt(step.substring(bracket + 1, step.indexOf(']')));
      boolean last = s == steps.length - 1;
      Map<String, Object> object = (Map<String, Object>) node;
      if (index < 0) {
        if (last) {
          object.put(name, value(value, type));
        } else {
          node = child(object, name, new LinkedHashMap<String, Object>(), path);
        }
        continue;
      }
      if (!autoArrays && !object.containsKey(name)) {
        throw new ScriptException("JsonBuilder", "No array at " + name + " in " + path + ".");
      }
      List<Object> array = (List<Object>) child(object, name, new ArrayList<Object>(), path);
      while (array.size() <= index) {
        array.add(last ? null : new LinkedHashMap<String, Object>());
      }
      if (last) {
        array.set(index, value(value, type));
      } else {
        if (array.get(index) == null) {
          array.set(index, new LinkedHashMap<String, Object>());
        }
        node = array.get(index);
      }
    }
  }

  private Object child(Map<String, Object> object, String name, Object created, String path) throws ScriptException {
    if (!object.containsKey(name)) {
      if (!autoCreate) {
        throw new ScriptException("JsonBuilder", "Nothing at " + name + " in " + path + ".");
      }
      object.put(name, created);
    }
    return object.get(name);
  }

  private static Object value(String value, int type) {
    if (value == null || type == JsonTypes.NULL) {
      return new Literal("null");
    }
    return type == JsonTypes.STRING ? value : new Literal(type == JsonTypes.BOOLEAN ? value.trim().toLowerCase() : value.trim());
  }

  @Override
  public String toString() {
    StringBuilder out = new StringBuilder();
    write(out, root, 0);
    return out.toString();
  }

  private void write(StringBuilder out, Object node, int depth) {
    if (node instanceof Map || node instanceof List) {
      boolean isMap = node instanceof Map;
      out.append(isMap ? '{' : '[');
      int i = 0;
      for (Object entry : isMap ? ((Map<?, ?>) node).entrySet() : (List<?>) node) {
        out.append(i++ > 0 ? "," : "");
        if (indent) {
          out.append('\n').append("  ".repeat(depth + 1));
        }
        if (isMap) {
          quote(out, (String) ((Map.Entry<?, ?>) entry).getKey());
          out.append(indent ? ": " : ":");
          entry = ((Map.Entry<?, ?>) entry).getValue();
        }
        write(out, entry, depth + 1);
      }
      if (indent && i > 0) {
        out.append('\n').append("  ".repeat(depth));
      }
      out.append(isMap ? '}' : ']');
    } else if (node instanceof Literal) {
      out.append(((Literal) node).text);
    } else {
      quote(out, node == null ? null : node.toString());
    }
  }

  private static void quote(StringBuilder out, String text) {
    if (text == null) {
      out.append("null");
      return;
    }
    out.append('"');
    for (char c : text.toCharArray()) {
      switch (c) {
        case '"': out.append("\\\""); break;
        case '\\': out.append("\\\\"); break;
        case '\n': out.append("\\n"); break;
        case '\r': out.append("\\r"); break;
        case '\t': out.append("\\t"); break;
        default:
          if (c < 0x20) {
            out.append(String.format("\\u%04x", (int) c));
          } else {
            out.append(c);
          }
      }
    }
    out.append('"');
  }
}
