/*
 * Writes one output item per connector module, with fields taken from the main attributes of the
 * module's jar manifest. execute first stores the connector and operation filters in fields. It
 * then either loads the module registry and walks its operations or its name-sorted connectors, or
 * resolves a single given assembly path. addModuleInfo reads those filter fields, skips names that
 * do not match, and writes the outputs. The filters therefore hold only for the execute call in
 * progress.
 */
package ObriLia;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

public class ModuleLister implements ItemKey {

	/**
	 * These "*" defaults are replaced by the request inputs at the start of each execute call.
	 */
	private String operationFilter = "*";
	private String connectorFilter = "*";

	@Override
	public String getLabel() {
		// Returns the operation's description markup, which declares its inputs (some with
		// defaults) and each output field with a description.
		return "<rsb:info desc='Lists all available modules or reads modules information from a specified assembly.' treatas='list'><ns prefix='rsb' name='http://www.quillon.example/ns?RsbOps/v2/'/><input name=connector desc='To select the connector to be listed based on name.' default='*'/><input name=operation desc='To select the modules based on an operation name.' default='*'/><input name=assembly desc='The assembly to read the module information from.'/><input name=listinfo desc='To optionally list the info of the connector.' def='false' values='false, true'/><output name=connector desc='The name of the module.'/><output name=library desc='The name of the library that contains the module.'/><output name=description desc='The description of the module.'/><output name=title desc='The title of the module.'/><output name=company desc='The company that authored the module.'/><output name=product desc='The name of the product.'/><output name=copyright desc='The copyright of the module.'/><output name=version desc='The version of the module.'/><output name=info desc='The info of the connector.'/><output name=date desc='The creation date of the module.'/><output name=keywords desc='Keywords that describe the utility of the connector.'/></rsb:info>";
	}

	@Override
	public void execute(ScriptCaller request) throws ScriptException {
		connectorFilter = request.getInput("connector");
		operationFilter = request.getInput("operation");
		String assembly = request.getInput("assembly");
		PlatformUtils.toBoolean(request.getInput("listinfo"), false);
		ExecutionContext context = ((OperationInvoker) request).getSession();
		try {
			if (assembly == null) {
				ModuleRegistry mr = new ModuleRegistry();
				mr.load(context, true);
				// When only an operation filter is given, each connector with a matching operation
				// is listed once.
				if (!operationFilter.equals("*") && connectorFilter.equals("*")) {
					ModuleInfo[] opInfos = mr.getOperations();
					java.util.Set<String> listed = new java.util.HashSet<String>();
					for (int i = 0; i < opInfos.length; i++) {
						ModuleInfo opInfo = opInfos[i];
						// An operation matches when the filter matches its operation name, its
						// module name, or its module name after the fixed prefix. Operations whose
						// connector id is not registered are skipped.
						if (PlatformUtils.wildcardMatch(opInfo.getOperationName(), operationFilter)
								|| PlatformUtils.wildcardMatch(opInfo.getModuleName(), operationFilter)
								|| PlatformUtils.wildcardMatch(opInfo.getModuleName(), "rssbus."
										+ operationFilter)) {
							ConnectorInfo cntInfo = mr.findConnector(opInfo.getConnectorId());
							if (cntInfo != null && listed.add(cntInfo.getName())) {
								addModuleInfo(request, cntInfo.getName(), new File(
										cntInfo.getPath()));
							}
						}
					}
				} 
				else {
					ConnectorInfo[] connectors = mr.getConnectors();
					// NameComparator uses String.compareTo, so connectors are listed in
					// case-sensitive name order.
					Arrays.sort(connectors, new NameComparator());
					for (int i = 0; i < connectors.length; i++) {
						addModuleInfo(request, connectors[i].getName(), new File(
								connectors[i].getPath()));
					}
				}
			} 
			else {
				// An explicit assembly bypasses the registry. Its path is resolved against the
				// session, and it is labelled "external", a name that must still pass the
				// connector filter in addModuleInfo.
				String cntPath = ModuleRegistry.resolvePath(context, assembly);
				addModuleInfo(request, "external", new File(cntPath));
			}
		} 
		catch (IOException e) {
			// I/O failures from loading the registry or reading a jar become a ScriptException
			// carrying this operation's error code and the original message.
			throw new ScriptException("rsbListConnectors",
					"The operation could not be completed: " + e.getMessage());
		}
	}

	private void addModuleInfo(ScriptCaller ecb, String connectorName, File jar)
			throws IOException, ScriptException {
		// A connector passes when its name matches the filter as a wildcard, or when it equals,
		// ignoring case, the fixed prefix plus the filter, with or without "ops" appended. For
		// example, filter "Csv" accepts the prefix followed by "csv" or by "csvops" in any case.
		if (!PlatformUtils.wildcardMatch(connectorName, connectorFilter)
				&& !connectorName.toLowerCase().equals("rssbus." + connectorFilter.toLowerCase())
				&& !connectorName.toLowerCase().equals("rssbus." + connectorFilter.toLowerCase()+ "ops")) return;
		// A connector named "anonymous" is never listed, even when the filter matches it.
		if (connectorName.equals("anonymous")) return;
		JarFile jf = new JarFile(jar.getAbsolutePath());
		// getManifest returns null for a jar without a manifest, whose attributes are then empty.
		// The JarFile is closed once the manifest has been read.
		Manifest mf;
		try {
			mf = jf.getManifest();
		} finally {
			jf.close();
		}
		Attributes att = mf == null ? new Attributes() : mf.getMainAttributes();
		// Output keys follow the manifest attribute names, except that Title and Version come from
		// Specification-Title and Implementation-Version. Attributes.getValue gives null for a
		// missing attribute, except for keywords, which falls back to an empty string.
		ecb.getOutputItem().setName("rsb");
		ecb.setOutput("library", jar.getName());
		ecb.setOutput("connector", connectorName);
		ecb.setOutput("Company", att.getValue("Company"));
		ecb.setOutput("Configuration", att.getValue("Configuration"));
		ecb.setOutput("Copyright", att.getValue("Copyright"));
		ecb.setOutput("Description", att.getValue("Description"));
		ecb.setOutput("Product", att.getValue("Product"));
		ecb.setOutput("Title", att.getValue("Specification-Title"));
		ecb.setOutput("Version", att.getValue("Implementation-Version"));
		String keywords = att.getValue("Keywords");
		if (keywords == null) keywords = "";
		ecb.setOutput("keywords", keywords);
		// The item is titled "Module:" plus the connector name, with an empty description.
		ecb.writeTitleAndDescription("Module:" + connectorName, "");
	}

	private boolean containsConnector(JarFile assembly) {
		Class x = ItemKey.class;
		boolean found = false;
		try {
			Enumeration entries = assembly.entries();
			while (entries.hasMoreElements()) {
				String name = ((ZipEntry) entries.nextElement()).getName()
						.replace('/', '.');
				if (name.endsWith(".class")) {
					name = name.substring(0, name.length() - ".class".length());
					Class cls = Class.forName(name);
					if (!x.isAssignableFrom(cls)) continue;
					found = true;
					break;
				}
			}
		} 
		catch (Throwable localThrowable) {
		}

		return found;
	}

	/**
	 * Raw Comparator: both arguments are cast to ConnectorInfo and compared by name only.
	 */
	class NameComparator implements Comparator {
		@Override
		public int compare(Object a, Object b) {
			ConnectorInfo ac = (ConnectorInfo) a;
			ConnectorInfo bc = (ConnectorInfo) b;
			return ac.getName().compareTo(bc.getName());
		}
	}
}
