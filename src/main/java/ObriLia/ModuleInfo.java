package ObriLia;

/**
 * An op as the ModuleRegistry lists it: its name, its registry key (the module name) and the
 * connector that holds it.
 */
class ModuleInfo {
  private final String operationName;
  private final String moduleName;
  private final String connectorId;

  /**
   * From the registry key "PREFIX.NAME": the op is NAME, the module the whole key, and the
   * connector PREFIX.
   */
  ModuleInfo(String operationName, String moduleName, String connectorId) {
    this.operationName = operationName;
    this.moduleName = moduleName;
    this.connectorId = connectorId;
  }

  public String getOperationName() {
    return operationName;
  }

  public String getModuleName() {
    return moduleName;
  }

  public String getConnectorId() {
    return connectorId;
  }
}
