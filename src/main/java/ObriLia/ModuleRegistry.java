package ObriLia;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The connectors and ops an engine holds. Its registry names each op "PREFIX.NAME" (such as
 * COREOPS.CREATESCHEMA): the prefix is the op's connector, and the connector's library is the jar
 * or folder its op classes are loaded from.
 */
class ModuleRegistry {
  private final Map<String, ConnectorInfo> connectors = new LinkedHashMap<String, ConnectorInfo>();
  private final List<ModuleInfo> operations = new ArrayList<ModuleInfo>();

  /** Reads the context's registry in the order of its keys; the ops are listed when withOperations is set. */
  public void load(ExecutionContext context, boolean withOperations) {
    // Sorted by key, so connectors and ops come in name order whatever the registry's own order.
    for (Map.Entry<String, Class> e : new TreeMap<String, Class>(context.getRegistry()).entrySet()) {
      // The last dot splits: "A.B.C" gives connector "A.B" and op "C".
      int dot = e.getKey().lastIndexOf('.');
      // A key without a dot has connector "anonymous"; substring(dot + 1) then keeps the whole key
      // as the op name.
      String connector = dot < 0 ? "anonymous" : e.getKey().substring(0, dot);
      if (!connectors.containsKey(connector)) {
        // A connector's library is taken from its first op class in key order; later classes are
        // not checked.
        java.security.CodeSource source = e.getValue().getProtectionDomain().getCodeSource();
        // A class with no code source gives an empty library path.
        String library = source == null ? "" : new File(URI.create(source.getLocation().toString())).getPath();
        connectors.put(connector, new ConnectorInfo(connector, library));
      }
      if (withOperations) {
        operations.add(new ModuleInfo(e.getKey().substring(dot + 1), e.getKey(), connector));
      }
    }
  }

  public ConnectorInfo[] getConnectors() {
    return connectors.values().toArray(new ConnectorInfo[0]);
  }

  public ModuleInfo[] getOperations() {
    return operations.toArray(new ModuleInfo[0]);
  }

  public ConnectorInfo findConnector(String name) {
    return connectors.get(name);
  }

  /** The absolute path of a library the caller names; a relative path is taken from the working directory. */
  public static String resolvePath(ExecutionContext context, String path) {
    return PlatformUtils.resolvePath(path);
  }
}
