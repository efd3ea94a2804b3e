/*
 * Finds script objects (.rsd or .rsb) for a driver connection and runs them through a script
 * engine that is built on first use. createRequest must come first. It builds the engine once
 * under the shared lock and fills the session of the returned caller with the connection, logger,
 * query and option properties. That caller is then passed to runObject, runOperation or
 * createIterator. resolveObject looks a name up in a resource archive, then in the file system or
 * file lookup, then in the embedded schema, and returns an ObjectLocation holding either a file
 * path or inline content. listItems gathers object names from those same sources, and runObject
 * keeps one loaded script for reuse, keyed by its content.
 */
package ObriLia;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.List;

public class MetadataCatalog
{
	/**
	 * Bit flags for resolveObject and readAttributes. They can be OR-ed together, and all three
	 * together make 7, the mask the one-argument resolveObject uses.
	 */
	public final static int FLAG_FILE_SYSTEM = 0x0001;
	public final static int FLAG_DATABASE = 0x0002;
	public final static int FLAG_RESOURCE = 0x0004;
	public final static int FLAG_DEFAULT = FLAG_FILE_SYSTEM;
	
	/**
	 * Guards the lazy creation of engine and schema, and the single cached loader that runObject
	 * keeps.
	 */
	private Object lock = new Object();
	private EngineHolder engine;
	private SchemaInfo schema;
	private DriverConnection config;
	/**
	 * Source of each request's context properties; the constructor sets it to the same object as
	 * config.
	 */
	private DriverConnection metadata;
	private SwitchListener listener;
	private String baseDir;
	private LogSession logger;
	/**
	 * Content of the script held in cachedLoader; the two fields are set and cleared together
	 * under lock.
	 */
	private String lastName;
	private ScriptLoader cachedLoader;
	
	public MetadataCatalog(DriverConnection config, SwitchListener listener)
	{
		this.config = config;
		this.metadata = config;
		this.listener = listener;
		// The logger is null when no connection is given, so resolveObject checks it before
		// logging.
		this.logger = metadata == null ? null : metadata.getLogger();
	}
	
	public ScriptCaller createRequest(StatementRequest request, ResultCollector callback)
		throws ScriptException
	{
		ScriptCaller caller = null;
		// Double-checked creation. Only the thread that builds the engine takes its caller from
		// getEngine. Every later call, and a thread that lost the race, gets its caller from
		// getInitialEngine.
		if (engine == null) {
			synchronized (lock) {
				if (engine == null) {
					engine = createEngine(metadata);
					caller = engine.getEngine();
					engine.logger = null;
				}
			}
		}
		if (caller == null) {
			caller = engine.getInitialEngine();
		}
		
		// The session belongs to the returned caller, so the properties set below travel with it
		// into runObject or runOperation.
		ExecutionContext context = ((OperationInvoker)caller).getSession();
		context.callOptions.cacheable = true;
		context.callOptions.transactional = true;
		
		// UseICoreConnectionInProvider decides which connection field is stored as "connection";
		// its default, false, gives metadata.
		if (metadata.getConfigFlag(DialectOption.UseICoreConnectionInProvider, false)) {
			context.putProperty("connection", config);
		} else {
			context.putProperty("connection", metadata);
		}
		context.putProperty("dataaccess", listener);
		
		LogSession logger = metadata == null ? null : metadata.getLogger();
		context.putProperty("logger", logger);
		// Each request gets a fresh StateStore, so state does not carry over between callers.
		context.putProperty("statestore", new StateStore(logger));
		
		if (request != null) {
			context.putProperty("statement", request.getQuery());
			StatementNode node = request.getNode();
			// The node's query is cloned, so the parameter step works on this request's copy
			// rather than on the node's own tree.
			QueryTree query = node == null ? null : (QueryTree)node.getQuery().clone();
			context.putProperty("query", query);
			
			context.putProperty("parameters", request.getParameters());
			context.putProperty("behavior", Integer.valueOf(request.getBehavior()));
			
			context.putProperty("queryid", node == null ? "" : node.getId());
			
			// SessionStep runs before ParameterStep on the same context, and both run only when a
			// request is given.
			ExecStep[] steps = new ExecStep[2];
			steps[0] = new SessionStep(getMetadata());
			steps[1] = new ParameterStep(query, request.getParameters(), request.getBehavior());
			Pipeline.run(context, steps);
		}
		
		if (callback != null) {
			// Results are wrapped in a BadRecordHandler before they reach the callback.
			context.setCallback(new BadRecordHandler(callback));
		}
		
		// When the request carries options, the method entry is added to that same table; without
		// a request, an empty table is applied.
		Hashtable options = request == null ? null : request.getOptions();
		if (options == null) {
			options = new Hashtable();
		}
		if (request != null) {
			// The request type maps to the "@x-http-method" option; for example, type 2 gives
			// MERGE. A type outside 0 to 4 adds no method entry.
			switch (request.getType()) {
				case 0:
					options.put("@x-http-method", "GET");
					break;
				case 1:
					options.put("@x-http-method", "POST");
					break;
				case 2:
					options.put("@x-http-method", "MERGE");
					break;
				case 3:
					options.put("@x-http-method", "DELETE");
					break;
				case 4:
					options.put("@x-http-method", "GETDELETED");
					break;
			}
		}
		// Options are applied last, after every session property is in place.
		OptionApplier.apply(context, options);
		
		return caller;
	}
	
	public SwitchListener getListener()
	{
		return listener;
	}
	
	public DriverConnection getMetadata()
	{
		return metadata;
	}
	
	public SchemaInfo getSchema()
		throws ScriptException
	{
		// Returns without locking once the schema has been built.
		if (schema != null)
			return schema;
		
		synchronized (lock) {
			if (schema == null) {
				String name;
				// Schema name: a fixed default when the connection supports multiple schemas.
				// Otherwise the connection's name is used, falling back to the default when that
				// name is empty or matches, ignoring case, the schema name PlatformUtils derives
				// from the connection.
				if (metadata.isSet(DialectOption.SupportsMultipleSchemas)) {
					name = "HarperDB";
				} else {
					name = getMetadata().getName();
					if (PlatformUtils.isEmpty(name) || PlatformUtils.equalsIgnoreCase(name, PlatformUtils.getSchemaName(metadata))) {
						name = "HarperDB";
					}
				}
				schema = SchemaInfo.create(name);
			}
			return schema;
		}
	}
	
	public ObjectLocation resolveObject(String name)
		throws ScriptException
	{
		// 7 is FLAG_FILE_SYSTEM | FLAG_DATABASE | FLAG_RESOURCE, so all three sources are tried.
		return resolveObject(name, 7);
	}
	
	public ObjectLocation resolveObject(String name, int flags)
		throws ScriptException
	{
		// An empty or null name gives null without logging.
		if (PlatformUtils.isEmpty(name))
			return null;
		
		ObjectLocation location = new ObjectLocation();
		try {
			// Splits the name into file name and directory. A bare name goes under the base
			// directory, a relative parent goes under base/parent, and an absolute parent is kept.
			// For example, "sub/a.rsd" gives name "a.rsd" and path baseDir combined with "sub".
			File file = new File(name);
			location.name = file.getName();
			
			String path = file.getParent();
			if (PlatformUtils.isEmpty(path)) {
				location.path = getBaseDir();
			} else {
				if (file.isAbsolute()) {
					location.path = path;
				} else {
					location.path = PlatformUtils.combinePath(getBaseDir(), path);
				}
			}
		} catch (Exception e) {
			if (logger != null) {
			}
			// Any failure while splitting the path ends the lookup with null.
			return null;
		}
		
		// Sources are tried in the order resource archive, file system, embedded schema, and the
		// first one that yields non-empty text wins.
		if ((flags & FLAG_RESOURCE) > 0) {
			ProfileArchive resources = metadata.getResourceLookup();
			if (resources != null) {
				try {
					String text = resources.readProfile(location.name, false);
					if (! PlatformUtils.isEmpty(text)) {
						// A resource hit carries content only, with no path and kind 4.
						location.path = null;
						location.kind = 4;
						location.content = text;
						return location;
					}
				} catch (Exception e) {
					if (logger != null) {
						logger.log(5, "[ |Q-Id]\t[META|Schema] Engine ", MessageFormat.format("Warning: {0}", new Object[] { PlatformUtils.getMessage(e) }), "META", "Schema");
					}
					// Unlike in the file system step, a resource read failure is logged and ends
					// the whole lookup with null instead of moving on to the next source.
					return null;
				}
			}
		}
		
		if ((flags & FLAG_FILE_SYSTEM) > 0) {
			ProfileArchive files = metadata.getFileLookup();
			try {
				// With a file lookup, the content is read by name. Without one, the object must
				// exist on disk at path/name, and only the file name is returned, with content
				// null.
				if (files != null) {
					String text = files.readProfile(location.name, false);
					if (! PlatformUtils.isEmpty(text)) {
						location.file = null;
						location.content = text;
						location.kind = 1;
						return location;
					}
				} else {
					String fullName = PlatformUtils.combinePath(location.path, location.name);
					if (PlatformUtils.fileExists(fullName)) {
						location.file = fullName;
						location.content = null;
						location.kind = 1;
						return location;
					}
				}
			} catch (Exception e) {
				// A failure here is logged, and the lookup goes on to the embedded schema.
				if (logger != null)
				{
					logger.log(5, "[ |Q-Id]\t[META|Schema] Engine ", MessageFormat.format("Warning: {0}", new Object[] { PlatformUtils.getMessage(e) }), "META", "Schema");
				}
			}
		}
		
		if ((flags & FLAG_DATABASE) > 0) {
			// getSchema may build the schema on first use and can throw ScriptException to the
			// caller.
			String text = getSchema().find(location.name);
			if (! PlatformUtils.isEmpty(text)) {
				location.file = null;
				location.content = text;
				location.kind = 2;
				return location;
			}
		}
		
		// Reached only when no source matched. Logs the object's platform name, or its raw name if
		// conversion fails, and returns null.
		if (logger != null) {
			String description;
			try {
				description = PlatformUtils.toPlatformName(location.name);
			} catch (IOException e) {
				description = location.name;
			}
			logger.log(5, "[ |Q-Id]\t[META|Schema] Engine ", MessageFormat.format("Invalid object name \'{0}\'", new Object[] { description }), "META", "Schema");
		}
		
		return null;
	}
	
	/**
	 * Collects items from the resource archive, then the file lookup or a directory, then the
	 * embedded schema unless ExcludeEmbeddedSchemas is set. Each item holds rsb:filename and
	 * rsb:fullpath; fullpath is null except for directory and archive entries.
	 */
	public List<Item> listItems()
		throws Exception
	{
		ItemCollector collector = new ItemCollector();
		
		ProfileArchive resources = metadata.getResourceLookup();
		if (resources != null) {
			List<String> names = resources.getProfileNames();
			for (String name : names) {
				if (! isObjectFile(name)) {
					continue;
				}
				Item item = ItemFactory.create();
				item.setValue("rsb:fullpath", null);
				item.setValue("rsb:filename", name);
				collector.add(name, item);
			}
		}
		
		// path stays null when a file lookup exists, so the directory scan below is skipped.
		String path = null;
		ProfileArchive files = metadata.getFileLookup();
		if (files != null) {
			List<String> names = files.getProfileNames();
			for (String name : names) {
				if (! isObjectFile(name)) {
					continue;
				}
				Item item = ItemFactory.create();
				item.setValue("rsb:fullpath", null);
				item.setValue("rsb:filename", name);
				collector.add(name, item);
			}
		} else if (! PlatformUtils.isEmpty(metadata.getOtherPath())) {
			path = PlatformUtils.normalizePath(metadata.getDirectory());
		} else {
			path = PlatformUtils.normalizePath(metadata.getPath());
		}
		if (! PlatformUtils.isEmpty(path)) {
			if (PlatformUtils.isArchive(path)) {
				String[] names = PlatformUtils.listFiles(path);
				for (String fullName : names) {
					String name = new File(fullName).getName();
					if (! isObjectFile(name)) {
						continue;
					}
					Item item = ItemFactory.create();
					item.setValue("rsb:fullpath", "jar://" + fullName);
					item.setValue("rsb:filename", name);
					collector.add(name, item);
				}
			} else {
				File folder = new File(path);
				File[] files2 = folder.listFiles();
				// listFiles returns null when the path is not a readable directory, so such a path
				// contributes nothing.
				if (files2 != null) {
					for (File file : files2) {
						String name = file.getName();
						if (! isObjectFile(name)) {
							continue;
						}
						Item item = ItemFactory.create();
						item.setValue("rsb:fullpath", file.getAbsolutePath());
						item.setValue("rsb:filename", name);
						collector.add(name, item);
					}
				}
			}
		}
		
		if (!metadata.getConfigFlag("ExcludeEmbeddedSchemas", false)) {
			SchemaInfo schema = getSchema();
			String[] names = schema.listNames();
			for (String name : names) {
				if (! isObjectFile(name)) {
					continue;
				}
				Item item = ItemFactory.create();
				item.setValue("rsb:fullpath", null);
				item.setValue("rsb:filename", name);
				collector.add(name, item);
			}
		}
		
		return collector.build();
	}
	
	/**
	 * Resolves the name through all sources. Only when flags has FLAG_FILE_SYSTEM does it load the
	 * script and copy each set element directly under a table element into the item as "set:" plus
	 * attr. For example, attr="title" with value="Orders" stores "set:title" = "Orders". The item
	 * is empty when nothing resolves.
	 */
	public Item readAttributes(String name, int flags)
		throws ScriptException
	{
		ObjectLocation location = resolveObject(name);
		Item item = ItemFactory.create();
		if (location != null && (flags & FLAG_FILE_SYSTEM) > 0) {
			ScriptLoader loader = loadScript(location);
			if (loader != null && loader.root != null) {
				for (int i = 0; i < loader.root.getChildCount(); i++) {
					TemplateElement node = loader.root.child(i);
					if (node == null || ! (node.handler instanceof TableElement)) {
						continue;
					}
					for (int j = 0; j < node.getChildCount(); j++) {
						TemplateElement set = node.child(j);
						if (set == null || ! (set.handler instanceof SetElement)) {
							continue;
						}
						String attr = null;
						String val = null;
						// Attribute names are matched ignoring case, and if one repeats, its last
						// value is kept.
						for (Object attributeObject : set.attributes) {
							if (! (attributeObject instanceof XmlAttribute)) {
								continue;
							}
							XmlAttribute attribute = (XmlAttribute)attributeObject;
							if (PlatformUtils.equalsIgnoreCase("attr", attribute.getName())) {
								attr = attribute.getValue();
								continue;
							}
							if (PlatformUtils.equalsIgnoreCase("value", attribute.getName())) {
								val = attribute.getValue();
							}
						}
						// A set is skipped when attr is empty or value is missing; an empty value
						// string is still stored.
						if (! PlatformUtils.isEmpty(attr) && val != null) {
							item.setValue("set:" + attr, val);
						}
					}
				}
			}
		}
		
		return item;
	}
	
	public List<Item> listItems(ObjectLocation object)
		throws Exception
	{
		// The "@info" option is set to "1", and the output is gathered by the ResultCollector that
		// is passed to createRequest as the callback.
		Hashtable options = new Hashtable();
		options.put("@info", "1");
		
		ResultCollector results = new ResultCollector();
		ScriptCaller caller = createRequest(StatementRequest.create(null, options), results);
		
		runObject(caller, object);
		
		return results.getResults();
	}
	
	public void runObject(ScriptCaller caller, ObjectLocation object)
		throws ScriptException
	{
		// An object with no content runs from its file; inline content is loaded through a
		// ScriptLoader.
		if (PlatformUtils.isEmpty(object.content)) {
			caller.run(object.file);
		} else {
			ExecutionContext context = ((OperationInvoker)caller).getSession();
			ScriptLoader loader = null;
			try {
				// One-slot cache. A loader whose content matches is taken out of the slot, so two
				// concurrent callers never share a loader; any other caller builds a new one.
				synchronized (lock) {
					if (lastName != null && lastName.equals(object.content)) {
						loader = cachedLoader;
						cachedLoader = null;
						lastName = null;
					}
				}
				if (loader == null) {
					loader = new ScriptLoader(null);
					loader.load(object.path, object.name, object.content, null, null);
				}
				loader.run(context);
			} finally {
				// After running, even on failure, the loader goes back into the slot only if the
				// slot is still empty, so it never replaces one that another thread stored
				// meanwhile.
				synchronized (lock) {
					if (cachedLoader == null) {
						if (loader != null) {
							cachedLoader = loader;
							lastName = object.content;
						} else {
							cachedLoader = null;
							lastName = null;
						}
					}
				}
			}
		}
	}
	
	public void runOperation(ScriptCaller caller, ItemKey operation)
		throws ScriptException
	{
		caller.runItem(operation);
	}
	
	public void runObject(ScriptCaller caller, ObjectLocation object, Hashtable options)
		throws ScriptException
	{
		// Options are applied to the caller's session before running; null options leave the
		// session as createRequest set it.
		if (options != null) {
			ExecutionContext context = ((OperationInvoker)caller).getSession();
			OptionApplier.apply(context, options);
		}
		runObject(caller, object);
	}
	
	public void runOperation(ScriptCaller caller, ItemKey operation, Hashtable options)
		throws ScriptException
	{
		if (options != null) {
			ExecutionContext context = ((OperationInvoker)caller).getSession();
			OptionApplier.apply(context, options);
		}
		runOperation(caller, operation);
	}
	
	/**
	 * Builds a fresh loader on every call, from the file when content is empty and from the inline
	 * content otherwise; the runObject cache is not used.
	 */
	OperationIterator createIterator(ScriptCaller caller, ObjectLocation object, Hashtable options, ResultCallback callback)
		throws ScriptException
	{
		OperationInvoker invoker = (OperationInvoker)caller;
		if (PlatformUtils.isEmpty(object.content)) {
			ScriptLoader loader = new ScriptLoader(object.file);
			loader.prepare();
			return OperationIterator.create(invoker, loader, null, options, callback, true);
		} else {
			ScriptLoader loader = new ScriptLoader(null);
			loader.load(object.path, object.name, object.content, null, null);
			return OperationIterator.create(invoker, loader, null, options, callback, true);
		}
	}
	
	OperationIterator createIterator(ScriptCaller caller, ItemKey operation, Hashtable options, ResultCallback callback)
		throws ScriptException
	{
		return OperationIterator.create((OperationInvoker)caller, operation, null, options, callback, true);
	}
	
	/**
	 * Content takes precedence over file. An archive file is not read from disk; its extracted
	 * name selects an embedded script, which is loaded uncompiled. Returns null for a null
	 * location or one with neither content nor file.
	 */
	ScriptLoader loadScript(ObjectLocation object)
		throws ScriptException
	{
		ScriptLoader loader = null;
		if (object != null) {
			if (object.content != null) {
				loader = new ScriptLoader(null);
				loader.load(object.path, object.name, object.content, null, null);
			} else if (object.file != null) {
				if (PlatformUtils.isArchive(object.file)) {
					String name = PlatformUtils.extractName(object.file);
					loader = new ScriptLoader(null);
					loader.isCompiled = false;
					loader.load(null, name, EmbeddedScripts.readScript(name), null, null);
				} else {
					loader = new ScriptLoader(object.file);
					loader.prepare();
				}
			}
		}
		return loader;
	}
	
	private String getBaseDir()
	{
		// Resolved once from the connection's directory and reused afterwards; this is not guarded
		// by the lock.
		if (baseDir == null) {
			baseDir = PlatformUtils.resolveDir(metadata.getDirectory(), false);
		}
		
		return baseDir;
	}
	
	private static boolean isObjectFile(String name)
		throws ScriptException
	{
		// Only names ending in .rsd or .rsb count, and reserved resource names are excluded even
		// with those endings.
		if (! PlatformUtils.endsWith(name, ".rsd", true)
			&& ! PlatformUtils.endsWith(name, ".rsb", true))
		{
			return false;
		}
		if (ResourceNames.isReserved(name))
			return false;
		
		return true;
	}
	
	private static EngineHolder createEngine(DriverConnection metadata)
		throws ScriptException
	{
		// Each recognised entry of DisableEngineOptimization turns off one Compat flag, and
		// unknown entries are ignored.
		String[] flags = metadata.getStringArray(DialectOption.DisableEngineOptimization);
		if (flags != null) {
			for (String flag : flags) {
				if (flag.equals("ITERATOR_SHALLOW_CLONE_RESULTS")) {
					Compat.setFlag(40, false);
				} else if (flag.equals("COMPLEX_RSBSCRIPT")) {
					Compat.setFlag(41, false);
				}
			}
		}
		
		// look for native libraries in the code path or its "bin" folder
		String jarName = null;
		// Any failure during this search is ignored, and it leaves jarName null, as does finding
		// no .dll in either place.
		try {
			String codePath = PlatformUtils.normalizePath(metadata.getPath());
			if (! PlatformUtils.isEmpty(codePath)) {
				String outPath = PlatformUtils.combinePath(codePath, "bin");
				if (PlatformUtils.listFiles(codePath, "*.dll").length != 0) {
					jarName = codePath;
				} else if (PlatformUtils.isDirectory(outPath) && PlatformUtils.listFiles(outPath, "*.dll").length != 0) {
					jarName = outPath;
				}
			}
		} catch (Exception e) {
		}
		
		// RSBKnownOperations may name a class, which is created through its no-argument
		// constructor. A failure is rethrown as a ScriptException, and without the setting the
		// default set is used.
		Class c = (Class)metadata.get(DialectOption.RSBKnownOperations);
		OperationSet ops = null;
		if (c != null) {
			try {
				ops = (OperationSet)c.newInstance();
			} catch (Exception e) {
				throw new ScriptException("", PlatformUtils.getMessage(e), e);
			}
		} else {
			ops = defaultOperations();
		}
		// An operation set that accepts configuration receives the connection before the engine is
		// built.
		if (ops instanceof OperationSetConfigurer) {
			((OperationSetConfigurer)ops).configure(metadata);
		}
		return new EngineHolder(null, jarName, ops, 8);
	}
	
	private static OperationSet defaultOperations()
	{
		return DefaultOperationSet.create();
	}
}
