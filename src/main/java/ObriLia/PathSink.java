package ObriLia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Gathers the content of one aggregated container as path and raw value pairs, and gives it back
 * as JSON text. A path's first step names the container itself ("/tags[1]" is element 1 of it);
 * later steps name members, "name[n]" element n of a member array, and "Row[n]" element n of the
 * enclosing array. Values are JSON text as read (strings keep their quotes), "{}" for an empty
 * object, empty text for an empty array; none is null.
 */
public class PathSink {
  final String path;
  final int index;
  ContainerType type;
  // A TreeMap of index to element for an array, a LinkedHashMap of name to member for an object.
  private Map<Object, Object> root;

  public PathSink(String path, int index, ContainerType type) {
    this.path = path;
    this.index = index;
    this.type = type;
  }

  public void add(String path, String value) {
    ArrayList<Object> keys = new ArrayList<Object>();
    // Splitting on "/" gives an empty first step, so steps start at 1. "/tags[1]/name" gives the
    // keys [1, "name"]: the container's step gives only its index, and later steps give their name
    // and then their index.
    String[] steps = path.split("/");
    for (int i = 1; i < steps.length; i++) {
      String name = steps[i];
      int n = -1;
      int bracket = name.indexOf('[');
      if (bracket > 0 && name.endsWith("]")) {
        n = Integer.parseInt(name.substring(bracket + 1, name.length() - 1));
        name = name.substring(0, bracket);
      }
      if (i > 1 && !name.equals("Row")) {
        keys.add(name);
      }
      // A Row step keys only by index, and a "Row" without brackets counts as element 0.
      if (n >= 0 || (i > 1 && name.equals("Row"))) {
        keys.add(Math.max(n, 0));
      }
    }
    // The container's own path adds nothing: its content comes from its elements.
    if (keys.isEmpty()) {
      return;
    }
    if (root == null) {
      // The first key picks the kind of the root: an index makes an array, and a name makes an
      // object.
      root = newContainer(keys.get(0));
    }
    Map<Object, Object> node = root;
    for (int i = 0; i < keys.size() - 1; i++) {
      Object next = node.get(keys.get(i));
      // A scalar met on the way, such as the placeholder of a container that closed, is replaced
      // by a container.
      if (!(next instanceof Map)) {
        next = newContainer(keys.get(i + 1));
        node.put(keys.get(i), next);
      }
      node = (Map<Object, Object>) next;
    }
    // A container already gathered stays: the value added when it closes ("{}", or its empty raw
    // text) stands for it only when it had no content.
    if (!(node.get(keys.get(keys.size() - 1)) instanceof Map)) {
      node.put(keys.get(keys.size() - 1), value);
    }
  }

  private static Map<Object, Object> newContainer(Object key) {
    return key instanceof Integer ? new TreeMap<Object, Object>() : new LinkedHashMap<Object, Object>();
  }

  @Override
  public String toString() {
    if (root == null) {
      // With nothing gathered, the declared type decides between [] and {}.
      return type == ContainerType.Array ? "[]" : "{}";
    }
    StringBuilder out = new StringBuilder();
    write(out, root);
    return out.toString();
  }

  private static void write(StringBuilder out, Object node) {
    if (node instanceof TreeMap) {
      TreeMap<Object, Object> elements = (TreeMap<Object, Object>) node;
      // Elements start at 0, and gaps are written as null: elements only at 1 and 2 give
      // [null,a,b].
      int last = elements.isEmpty() ? -1 : (Integer) elements.lastKey();
      out.append('[');
      for (int i = 0; i <= last; i++) {
        out.append(i > 0 ? "," : "");
        write(out, elements.get(i));
      }
      out.append(']');
    } else if (node instanceof Map) {
      String separator = "{\"";
      for (Map.Entry<Object, Object> member : ((Map<Object, Object>) node).entrySet()) {
        out.append(separator);
        separator = ",\"";
        // Only backslashes and quotes are escaped in member names.
        out.append(member.getKey().toString().replace("\\", "\\\\").replace("\"", "\\\"")).append("\":");
        write(out, member.getValue());
      }
      out.append(separator.equals("{\"") ? "{}" : "}");
    } else {
      // Empty text stands for an empty array and becomes []. Other values are written raw, since
      // they are already JSON text.
      out.append(node == null ? "null" : node.toString().isEmpty() ? "[]" : node.toString());
    }
  }
}
