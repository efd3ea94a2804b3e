/*
 * Copies connection properties from the request's "connection" object into the options item. Only
 * non-empty properties are copied, so an empty property leaves an existing option untouched. User
 * and password are filled only when the options lack them, and the two token settings accept
 * either a plain or an underscored property name. Auth settings are applied last, from the options
 * and the connection together.
 */
package ObriLia;

/**
 * Connection settings.
 */
public class ConnectionSettings {
  public static void applyConnectionProperties(ScriptCaller request, Item options)
      throws ScriptException {
    // The request object stored under "connection" must be a DriverConnection, or this cast throws
    // ClassCastException.
    DriverConnection props = (DriverConnection)request.getObject("connection");

    // A rejected property is swallowed so that the copying below still runs.
    try {
      props.setProperty("_catalog", "HarperDB");

    } catch (Exception ex) {
      // Eat, unknown property.
    }

    if (!PlatformUtils.isEmpty(props.getProperty("Server"))) {
      options.setValue("Server", props.getProperty("Server"));
    }

    if (!PlatformUtils.isEmpty(props.getProperty("Port"))) {
      options.setValue("Port", props.getProperty("Port"));
    }

    if (!PlatformUtils.isEmpty(props.getProperty("UseSSL"))) {
      options.setValue("UseSSL", props.getProperty("UseSSL"));
    }

    // An explicit user option wins: with option user "a" and property User "b", user stays "a";
    // password follows the same rule.
    if ((PlatformUtils.isEmpty(options.getValue("user")))
        && (!PlatformUtils.isEmpty(props.getProperty("User")))) {
      options.setValue("user", props.getProperty("User"));
    }

    if ((PlatformUtils.isEmpty(options.getValue("password")))
        && (!PlatformUtils.isEmpty(props.getProperty("Password")))) {
      options.setValue("password", props.getProperty("Password"));
    }

    if (!PlatformUtils.isEmpty(props.getProperty("FlattenArrays"))) {
      options.setValue("FlattenArrays", props.getProperty("FlattenArrays"));
    }

    if (!PlatformUtils.isEmpty(props.getProperty("FlattenObjects"))) {
      options.setValue("FlattenObjects", props.getProperty("FlattenObjects"));
    }

    // From here on, several options are stored under lowercase keys while the properties they come
    // from keep mixed-case names.
    if (!PlatformUtils.isEmpty(props.getProperty("RowScanDepth"))) {
      options.setValue("rowscandepth", props.getProperty("RowScanDepth"));
    }

    if (!PlatformUtils.isEmpty(props.getProperty("TypeDetectionScheme"))) {
      options.setValue("typedetectionscheme", props.getProperty("TypeDetectionScheme"));
    }

    if (!PlatformUtils.isEmpty(props.getProperty("EnforceTableSchema"))) {
      options.setValue("enforcetableschema", props.getProperty("EnforceTableSchema"));
    }

    if (!PlatformUtils.isEmpty(props.getProperty("IdentifyArrays"))) {
      options.setValue("identifyarrays", props.getProperty("IdentifyArrays"));
    }

    if (!PlatformUtils.isEmpty(props.getProperty("RefreshCachedSchemaAfterDDL"))) {
      options.setValue("refreshcachedschemaafterddl", props.getProperty("RefreshCachedSchemaAfterDDL"));
    }

    if (!PlatformUtils.isEmpty(props.getProperty("connectionobject"))) {
      options.setValue("connectionobject", props.getProperty("connectionobject"));
    }

    if (!PlatformUtils.isEmpty(props.getProperty("authscheme"))) {
      options.setValue("authscheme", props.getProperty("authscheme"));
    }

    // The plain name takes priority: with both operationtoken and _operation_token set, only
    // operationtoken is copied; the underscored one is read only when the first is empty.
    if (!PlatformUtils.isEmpty(props.getProperty("operationtoken"))) {
      options.setValue("operationtoken", props.getProperty("operationtoken"));

    } else if (!PlatformUtils.isEmpty(props.getProperty("_operation_token"))) {
      options.setValue("operationtoken", props.getProperty("_operation_token"));
    }

    if (!PlatformUtils.isEmpty(props.getProperty("refreshtoken"))) {
      options.setValue("refreshtoken", props.getProperty("refreshtoken"));

    } else if (!PlatformUtils.isEmpty(props.getProperty("_refresh_token"))) {
      options.setValue("refreshtoken", props.getProperty("_refresh_token"));
    }

    if (!PlatformUtils.isEmpty(props.getProperty("operationtokentimeout"))) {
      options.setValue("operationtokentimeout", props.getProperty("operationtokentimeout"));
    }

    if (!PlatformUtils.isEmpty(props.getProperty("refreshtokentimeout"))) {
      options.setValue("refreshtokentimeout", props.getProperty("refreshtokentimeout"));
    }

    // Runs after every copy above, so it sees the merged options.
    AuthHelper.applyAuthSettings(options, props);
  }
}
