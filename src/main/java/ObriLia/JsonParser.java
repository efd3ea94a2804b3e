package ObriLia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class JsonParser implements ParseEvents
{
  protected String encoding = "utf-8";

  ItemNode rootNode = new ItemNode();

  // Paths and column names.
  protected Hashtable keyMap = new Hashtable();

  // XPath patern to parse.
  protected ArrayList<String> paths = new ArrayList<String>();

  // Value delimiter.
  private String delimiter = ",";

  // Data structure for storing aggregates.
  private Hashtable aggregateKeys = new Hashtable();

  // Path text separator.
  private char separatorChar = '.';

  // Row key map.
  private Hashtable rowKeys = new Hashtable();

  // Enables extra columns for storing meta data.
  private boolean trackNames = false;

  // Adds keys for unmapped containers.
  private boolean useMapping = true;

  // Lower-case column names.
  private boolean lowerCaseKeys = true;

  // Ignore objects as containers.
  private boolean onlyValues = false;

  // Max row index limit.
  private int maxRowIndex = 0;

  // Root item list.
  protected ArrayList<Item> items = new ArrayList<Item>();

  // Collects current value.
  protected StringBuffer valueBuffer = new StringBuffer();

  // Holds last name.
  protected StringBuffer nameBuffer = new StringBuffer();

  // Collects current raw value.
  protected StringBuffer rawBuffer = new StringBuffer();

  // True if at the beginning of a value.
  protected boolean atValueStart = true;

  // Tracks XPath.
  protected StringBuilder currentPath = new StringBuilder(1024);

  // Stores path lengths.
  protected int[] pathLengths = new int[64];

  // Path stack depth.
  private int depth = -1;

  // Root path where parsing will start.
  protected String rootPath;

  // True when in root path.
  protected boolean inRoot = false;

  // True if key map exists.
  protected boolean hasKeyMap = false;

  // True if aggregate map exists.
  protected boolean hasAggregate = false;

  // True if row key map exists.
  protected boolean hasRowKeys = false;

  // Aggregate stack.
  private AggregateStack aggregateStack = new AggregateStack();

  // Last decoded name.
  private String lastName = "~";

  // Input type of last token.
  private String lastToken = "~";

  // Last decoded index.
  private int lastIndex = -1;

  // Top level index of last element in a array.
  private int lastArrayIndex = -1;

  // Stack index of the root object, if any.
  private int rootObjectIndex = -1;

  // Controller.
  protected ScriptCaller context;

  // Stream parser.
  StreamReader reader;

  // Event listener.
  protected ItemListener listener;

  // Pending error.
  protected Exception error;

  // Temporary objects.
  StringBuilder tmpName = new StringBuilder();
  StringBuilder tmpPath = new StringBuilder();

  public JsonParser(ScriptCaller context) throws ScriptException
  {
    if (context == null)
      throw new ScriptException("HarperDBParser", "The context must be specified for JsonBase to create items.");

    this.context = context;
  }

  // Parses the input at the default path level.
  public void parse(String input) throws ScriptException
  {
    this.parseFrom(input, null, "/json", false);
  }

  // Parses the input at the specified path level.
  public void parseAt(String input, String path) throws ScriptException
  {
    this.parseFrom(input, null, path, false);
  }

  // Parses the input from the specified path level.
  public void parseFrom(String input, Hashtable keyMap, String path, boolean useKeyMap) throws ScriptException
  {
    ArrayList<String> itemPaths = new ArrayList<String>();

    itemPaths.add(path);

    this.parseFromPaths(input, keyMap, itemPaths, useKeyMap);
  }

  // Parses from a list of item paths.
  public void parseFromPaths(String input, Hashtable keyMap, ArrayList<String> paths, boolean useKeyMap) throws ScriptException
  {
    // Configure parser objects and inputs.
    this.configure(keyMap, paths, useKeyMap);

    // Add content to the parser.
    this.feed(input);

    // Emit leftover items.
    this.finish();
  }

  // Configures the parser to scan JSON.
  public void configure(Hashtable keyMap, String path, boolean useKeyMap) throws ScriptException
  {
    ArrayList<String> itemPaths = new ArrayList<String>();

    if (path.length() > 0)
      itemPaths.add(path);

    this.configure(keyMap, itemPaths, useKeyMap);
  }

  // Configures the parser to scan JSON.
  public void configure(Hashtable keyMap, ArrayList<String> paths, boolean useKeyMap) throws ScriptException
  {
    // Create the stream parser.
    this.reader = new StreamReader(this);

    // Turn caching off.
    this.reader.setCacheContent(false);

    // Caching is turned off both by setter and by option string.
    this.reader.setOption("CacheContent=False");

    // Enable stack indexes.
    this.reader.setOption("TrackNameStackIndexes=True");

    // Fire end before stack update.
    this.reader.setOption("FireEndElementBeforeStackUpdate=True");

    // Normalize key mappings.
    this.keyMap = this.normalizeKeys(keyMap);

    // Normalize path patterns.
    if (paths.size() == 0)
      this.paths.add("/json");
    else
    {
      for (String path : paths)
        this.paths.add(this.normalizePath(path));
    }

    // Create root item.
    this.rootNode = new ItemNode();

    // Clear items array.
    this.items.clear();

    // Set mapping state.
    this.useMapping = useKeyMap;

    // Set mapping state.
    this.hasKeyMap = this.keyMap != null && this.keyMap.size() > 0;

    // Prepare for aggregation.
    this.hasAggregate = this.aggregateKeys != null && this.aggregateKeys.size() > 0;

    // Set row key state.
    this.hasRowKeys = this.rowKeys != null && this.rowKeys.size() > 0;

    // We want events fired on array brackets.
    this.reader.setOption("FireEventsOnBrackets=True");
  }

  // Adds additional input.
  public void feed(String xmlText) throws ScriptException
  {
    // Check for error.
    this.checkError();

    // Process the data.
    this.reader.feed(xmlText);

    // Done parsing.
    this.reader.finish();
  }

  // Emits remaining items.
  public void finish() throws ScriptException
  {
    // Check for error.
    this.checkError();

    // Add pending root items.
    this.emitItems();
  }

  // Transforms a dotted notation path into a XPath style path.
  public String normalizePath(String path)
  {
    if (path.length() <= 0)
      return "";

    StringBuilder name = new StringBuilder();
    StringBuilder index = new StringBuilder();

    boolean capture = false;
    int i;

    for (i = 0; i < path.length(); i++)
    {
      // Bracketed text is kept as an index only when it is numeric or "i", e.g. "a[2]" gives
      // "a[2]"; otherwise the brackets are dropped, so "a[b]" gives "ab".
      if (path.charAt(i) == '[')
      {
        capture = true;
        index.setLength(0);

        continue;
      }

      if (path.charAt(i) == ']')
      {
        capture = false;

        if (PlatformUtils.isNumeric(index.toString()) || index.toString().toLowerCase().equals("i"))
          name.append("[").append(index.toString()).append("]");
        else
          name.append(index.toString());

        index.setLength(0);

        continue;
      }

      if (capture)
      {
        index.append(path.charAt(i));

        continue;
      }

      if (path.charAt(i) == '\\' || path.charAt(i) == '.')
      {
        name.append("/");
        continue;
      }

      // Collapse "//" to a single '/'.
      if (!(i > 0 && path.charAt(i) == '/' && path.charAt(i - 1) == '/'))
        name.append(path.charAt(i));
    }

    String normalized = name.toString();

    if (!normalized.startsWith("/"))
      normalized = "/" + normalized;

    // Paths are anchored under "/json", e.g. "a.b" gives "/json/a/b"; the check ignores case.
    if (!normalized.toLowerCase().startsWith("/json"))
      normalized = "/json" + normalized;

    if (normalized.endsWith("/"))
      normalized = normalized.substring(0, normalized.length() - 1);

    // Return the path.
    return normalized;
  }

  public Hashtable normalizeKeys(Hashtable keyMap)
  {
    Hashtable normalizedKeys = new Hashtable();

    if (keyMap == null)
      return normalizedKeys;

    Enumeration enumeration = keyMap.keys();

    while (enumeration.hasMoreElements())
    {
      String path = (String)enumeration.nextElement();
      String key = (String)keyMap.get(path);

      normalizedKeys.put(this.normalizePath(path), key);
    }

    return normalizedKeys;
  }

  // Sets the default encoding.
  public void setEncoding(String encoding)
  {
    this.encoding = encoding;
  }

  // Sets the parser's event listener for item discovery.
  public void setListener(ItemListener listener)
  {
    this.listener = listener;
  }

  // Sets the state for tracking item names.
  public void setTrackNames(boolean isEnabled)
  {
    this.trackNames = isEnabled;
  }

  // Sets the aggregation key map.
  public void setAggregateKeys(Hashtable keyMap)
  {
    this.aggregateKeys = this.normalizeKeys(keyMap);
  }

  // Sets the row key map.
  public void setRowKeys(Hashtable keyMap)
  {
    this.rowKeys = this.normalizeKeys(keyMap);
  }

  // Sets the string used to concatenate array aggregates.
  public void setDelimiter(String delimiter)
  {
    this.delimiter = delimiter;
  }

  // Sets the separator used to concatenate row arrays.
  public void setSeparator(char separatorChar)
  {
    this.separatorChar = separatorChar;
  }

  // Sets the max row index limit.
  public void setMaxRowIndex(int limit)
  {
    this.maxRowIndex = limit;
  }

  // Enables output of values only.
  public void setOnlyValues(boolean onlyValues)
  {
    this.onlyValues = onlyValues;
  }

  // Enables lower case keys.
  public void setLowerCaseKeys(boolean isEnabled)
  {
    this.lowerCaseKeys = isEnabled;
  }

  // Checks for a pending error.
  private void checkError() throws ScriptException
  {
    if (this.error != null)
    {
      if (this.error instanceof ScriptException)
        throw (ScriptException)this.error;

      throw new ScriptException("JSON parsing error.", PlatformUtils.getMessage(this.error));
    }
  }

  private void buildItems(ItemNode node, Item parent) throws ScriptException
  {
    // Create a schema for the item.
    ItemSchema schema = new ItemSchema(!this.lowerCaseKeys, (this.items.size() > 0) ? ((Item)this.items.get(0)).getFields() : ((parent != null) ? parent.getFields() : new HashMap()), new Vector(), new Vector());

    // Copy values from parent.
    if (parent != null)
    {
      Vector parentValues = parent.getValues();
      Vector values = schema.getValues();

      // Child rows inherit the parent's values by position, so fields of the parent repeat in each
      // child row.
      values.setSize(parentValues.size());

      for (int i = 0; i < parentValues.size(); i++)
        values.setElementAt(parentValues.elementAt(i), i);
    }

    // Create an item.
    Item item = new ItemWrapper(new ResultItemData("anonymous", schema), true);

    // Leaf node.
    if (node.children.size() == 0)
    {
      for (int i = 0; i < node.names.size(); i++)
      {
        this.setField(item, node, i);
      }

      this.items.add(item);
    }
    else
    {
      // Add values to item.
      for (int i = 0; i < node.names.size(); i++)
        this.setField(item, node, i);

      // Process child nodes/items.
      for (ItemNode child : node.children)
        this.buildItems(child, item);
    }
  }

  // Sets the node's i-th value on the item: the node's first value for a name replaces the value
  // inherited from the parent, and further values for the same name (array elements) are added.
  private void setField(Item item, ItemNode node, int i)
  {
    String name = this.lowerCaseKeys ? node.names.get(i).toLowerCase() : node.names.get(i);

    if (node.names.subList(0, i).contains(node.names.get(i)))
      item.add(name, node.values.get(i));
    else
      item.setValue(name, node.values.get(i));
  }

  // Emits pending items.
  private void emitItems() throws ScriptException
  {
    if (this.rootNode == null)
      return;

    // A root node with no children and only "internal:" names has nothing to emit.
    if (this.rootNode.children.size() == 0)
    {
      boolean hasFields = false;

      for (String name : this.rootNode.names)
      {
        if (!name.startsWith("internal:"))
          hasFields = true;
      }

      if (!hasFields)
        return;
    }

    // Build the items.
    this.buildItems(this.rootNode, null);

    for (int i = 0; i < this.items.size(); i++)
    {
      // Create an item.
      Item item = this.context.getOutputItem();

      item.setRowMode(true);
      item.setName("*");

      item.copyFrom((Item)this.items.get(i));

      // Fire item event.
      if (this.listener != null)
        this.listener.handleResponse(this.context);
      else
        // Add the item to the result set.
        this.context.pushRecord();
    }
  }

  // Gets a list of items extracted from a JSON object.
  public ArrayList<Item> getItems() throws ScriptException
  {
    // Check for error.
    this.checkError();

    // Build/update items.
    this.items.clear();
    this.buildItems(this.rootNode, null);

    return this.items;
  }

  // Gets a normalized version of the current path.
  private String currentPathText()
  {
    // Outside the root, or when the path ends at the root or with a '/', the text is "/", which
    // the loop turns into a lone separator.
    String fixedPath = "/";

    if (this.inRoot)
    {
      String path = currentPath.toString();
      int rootIndex = this.rootPath.lastIndexOf('/');
      int pathIndex = path.lastIndexOf('/');

      if (pathIndex > rootIndex && pathIndex != path.length() - 1)
      {
        // Strip the root path.
        path = path.substring(rootIndex + 1);
        fixedPath = path.substring(path.indexOf('/') + 1);
      }
    }

    char[] fixedPathChars = new char[fixedPath.length()];
    int length = 0;

    for (int i = 0; i < fixedPath.length(); i++)
    {
      char nextChar = fixedPath.charAt(i);

      // A '/' right after a backslash stays literal; '[' becomes the separator and ']' is dropped,
      // e.g. "a/b[2]" gives "a.b.2".
      if (nextChar == '/' && (length == 0 || fixedPathChars[length - 1] != '\\') ||
         nextChar == '[')
      {
        fixedPathChars[length] = this.separatorChar;
        length++;
      }
      else if (nextChar != ']')
      {
        fixedPathChars[length] = nextChar;
        length++;
      }
    }

    return new String(fixedPathChars, 0, length);
  }

  // Strips string quotes.
  public String stripQuotes(String value)
  {
    // Precondition: value is not empty; charAt(0) throws on "". A single quote character counts as
    // quoted and becomes "".
    if (value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"')
      return value.substring(1, value.length() - 1);

    return value;
  }

  // Fired for non-whitespace text.
  @Override
  public void onText(String data)
  {
    // Skip on error.
    if (this.error != null)
      return;

    try
    {
      String decodedValue = "";

      // Check for a null value.
      if (!data.equals("null"))
      {
        // Unescape the value characters.
        decodedValue = this.stripQuotes(PlatformUtils.unescape(data));
        this.atValueStart = false;
      }
      else
      {
        decodedValue = null;
        this.atValueStart = true;
      }

      // Check if we are in an aggregate.
      if (this.aggregateStack.size() > 0)
        this.rawBuffer.append(data);

      // Add the unescaped value to the value buffer;
      if (decodedValue != null && this.valueBuffer.length() == 0)
        this.valueBuffer.append(decodedValue);
    }
    catch (Exception ex)
    {
      this.error = ex;
    }
  }

  // Fired when an element is detected.
  @Override
  public void onStartElement(String name)
  {
    // Skip on error.
    if (this.error != null)
      return;

    // Grow the path length stack before pushing, so that depth + 1 always fits; only the used
    // slots 0..depth are copied.
    if (this.depth == this.pathLengths.length - 1)
    {
      int[] newPathLengths = new int[this.pathLengths.length * 2];

      for (int i = 0; i <= this.depth; i++)
        newPathLengths[i] = this.pathLengths[i];

      this.pathLengths = newPathLengths;
    }

    try
    {
      // Stack index of the current token; the reader is set to fire events on brackets, so "{" and
      // "[" occupy their own stack slots.
      int depth = this.reader.getStackDepth() - 1;
      boolean isObject = name.equals("{");
      boolean isArray = name.equals("[");

      // Save the last path.
      String lastPath = (this.inRoot) ? this.currentPath.toString() : "";

      // Name tag.
      if (!isObject && !isArray)
      {
        // Only named tags extend the path; a bare object or array opener adds nothing here unless
        // it is a row inside an array.
        this.depth++;
        this.pathLengths[this.depth] = this.currentPath.length();

        this.currentPath.append("/").append(name);
        lastPath = this.currentPath.toString();
      }

      // Check for array of objects/arrays.
      else if (this.inRoot && (isObject || isArray) &&
               this.reader.getStackName(depth - 1).equals("[") &&
               !this.currentPath.toString().equals(this.rootPath))
      {
        // Rows of a top-level array up to maxRowIndex get an index suffix, e.g. "/json/a[2]", so
        // each row maps to its own columns.
        if (this.maxRowIndex > 0 && !this.isNestedArray(depth) && this.reader.getStackIndex(depth - 1) <= this.maxRowIndex)
        {
          this.depth++;
          this.pathLengths[this.depth] = this.currentPath.length();

          this.currentPath.append("[").append(this.reader.getStackIndex(depth - 1)).append("]");
        }
        else if (isArray)
        {
          // Arrays nested in rows get an index only when exactly one aggregate beyond the row keys
          // is open.
          if (this.hasAggregate && this.aggregateStack.size() - this.rowKeys.size() == 1)
          {
            this.depth++;
            this.pathLengths[this.depth] = this.currentPath.length();

            this.currentPath.append("[").append(this.reader.getStackIndex(depth - 1)).append("]");
          }
        }
        else if (this.hasAggregate && this.aggregateStack.size() - this.rowKeys.size() > 0)
        {
          this.depth++;
          this.pathLengths[this.depth] = this.currentPath.length();

          this.currentPath.append("[").append(this.reader.getStackIndex(depth - 1)).append("]");
        }
      }

      // Cache the current path.
      String currentPath = this.currentPath.toString();

      // Entering an object at a requested path starts a new child item node; it becomes the target
      // for addValue until the object closes.
      if (isObject && this.paths.contains(currentPath))
      {
        ItemNode newNode = new ItemNode(this.rootNode);

        this.rootNode.children.add(newNode);
        this.rootNode = newNode;

        this.inRoot = true;
        this.rootPath = currentPath;
      }

      if (this.inRoot)
      {
        // Check for an aggregator object.
        if (isObject && this.hasAggregate && this.aggregateStack.contains(lastPath))
          this.aggregateStack.setType(lastPath, ContainerType.Array);

        // Remember the stack index of the first object outside an array.
        if (this.trackNames && isObject && this.rootObjectIndex < 0 && !this.isInArray(depth))
          this.rootObjectIndex = depth - 1;

        // A container aggregate value.
        if ((this.hasAggregate && this.aggregateKeys.containsKey(currentPath)) ||
           (this.hasRowKeys && this.rowKeys.containsKey(currentPath)))
        {
          // A container that is already on the aggregate stack is not pushed again, so its buffer
          // is not reset by a repeated path.
          if (!this.aggregateStack.contains(currentPath) && (isObject && !this.onlyValues || isArray))
            this.aggregateStack.push(currentPath, depth - 1, (isObject) ? ContainerType.Object : ContainerType.Array);
        }

        // A container object or array.
        else if (this.useMapping && (isObject && !this.onlyValues || isArray) &&
                 !currentPath.equals(this.rootPath) &&
                 !this.aggregateStack.contains(currentPath) &&
                 ((this.aggregateStack.size() == 0) || (this.aggregateStack.size() == 1 &&
                  this.maxRowIndex > 0 && this.aggregateStack.getType(0) != ContainerType.Object)))
        {
          String key = "";

          if (this.keyMap.containsKey(currentPath))
          {
            key = (String)this.keyMap.get(currentPath);

            keyMap.remove(currentPath);
          }
          else
            key = this.currentPathText();

          // Add to the aggregator.
          this.aggregateKeys.put(currentPath, key);

          // Add to the aggregate stack.
          this.aggregateStack.push(currentPath, depth - 1, (isObject) ? ContainerType.Object : ContainerType.Array);

          // Set the aggregate state.
          this.hasAggregate = true;
        }
      }

      // Reset the value state.
      this.atValueStart = true;
    }
    catch (Exception ex)
    {
      this.error = ex;
    }
  }

  // Fired at the end of an element.
  @Override
  public void onEndElement(String name)
  {
    // Skip on error.
    if (this.error != null)
      return;

    // Get the current depth.
    int nameIndex = this.reader.getStackDepth() - 1;

    // Cache the current path.
    String currentPath = this.currentPath.toString();

    // End array.
    if (name.equals("]"))
    {
      // Record the closing array's index so that emitPath can skip a duplicate name event for the
      // same element.
      this.lastArrayIndex = this.reader.getStackIndex(nameIndex);

      if (this.inRoot && this.isInArray(nameIndex) && !currentPath.equals(this.rootPath))
      {
        // Flush aggregates closed by this container.
        if (this.maxRowIndex > 0 && this.aggregateStack.contains(currentPath) && !this.isNestedArray(nameIndex))
        {
          try
          {
            this.flushAggregates(null, false);
          }
          catch (Exception ex)
          {
            this.error = ex;
          }
        }

        // Pop only when onStartElement pushed an index suffix for this row; the same conditions
        // must hold on both sides, or currentPath drifts.
        if (this.maxRowIndex > 0 && !this.isNestedArray(nameIndex) && this.reader.getStackIndex(nameIndex - 1) <= this.maxRowIndex)
          this.popPath();
        else if (this.aggregateStack.size() - this.rowKeys.size() == 1)
          this.popPath();

        this.lastName = (nameIndex > 0) ? this.reader.getStackName(nameIndex - 1) : "";
        this.lastIndex = nameIndex - 1;
        this.lastToken = name;
      }

      return;
    }

    // End object.
    else if (name.equals("}"))
    {
      try
      {
        // Flush aggregates closed by this container.
        this.flushAggregates(null, false);
      }
      catch (Exception ex)
      {
        this.error = ex;
      }

      // Check if we are the root.
      if (this.paths.contains(currentPath))
      {
        // Closing a root object climbs back to the parent node; it climbs an extra level when the
        // last field added was an "hdb:" marker for the last name.
        if (this.rootNode.names.size() > 0 && this.rootNode.names.get(this.rootNode.names.size() - 1).equals("hdb:" + this.lastName))
          this.rootNode = this.rootNode.parent;

        if (this.rootNode.parent != null)
          this.rootNode = this.rootNode.parent;
      }

      if (currentPath.equals(this.rootPath))
      {
        this.atValueStart = true;

        if (currentPath.endsWith(name) && !PlatformUtils.isEmpty(name))
          this.inRoot = false;
      }

      else if (this.inRoot && this.reader.getStackName(nameIndex - 1).equals("["))
      {
        // Mirror of the row-suffix push in onStartElement for objects that are array elements.
        if (this.maxRowIndex > 0 && !this.isNestedArray(nameIndex) && this.reader.getStackIndex(nameIndex - 1) <= this.maxRowIndex)
          this.popPath();
        else if ((this.aggregateStack.size() - this.rowKeys.size() > 0) && (!this.aggregateKeys.containsKey(currentPath) || this.maxRowIndex > 0))
          this.popPath();
      }

      this.lastName = (nameIndex > 0) ? this.reader.getStackName(nameIndex - 1) : "";
      this.lastIndex = nameIndex - 1;
      this.lastToken = name;
      this.lastArrayIndex = -1;

      return;
    }

    // Get the name from the stack.
    String elementName = (PlatformUtils.isEmpty(name)) ? this.reader.getStackName(nameIndex) : name;

    boolean isEmptyArray = PlatformUtils.isEmpty(name) && elementName.equals("[");

    try
    {
      String key = null;

      // A key-mapped path wins over aggregate and derived keys; when mapping is on and the name is
      // empty, the value is suppressed.
      if (this.hasKeyMap && this.keyMap.containsKey(currentPath))
      {
        // Override the column name.
        if (PlatformUtils.isEmpty(name) && this.useMapping)
          key = null;
        else
          key = (String)this.keyMap.get(currentPath);
      }
      else if (isEmptyArray && this.hasKeyMap && this.keyMap.containsKey(currentPath + "[" + this.reader.getStackIndex(nameIndex) + "]"))
        key = (String)this.keyMap.get(currentPath + "[" + this.reader.getStackIndex(nameIndex) + "]");
      else if (this.hasAggregate && this.aggregateKeys.containsKey(currentPath) && !this.aggregateStack.contains(currentPath) && !this.lastToken.equals("}") && !this.lastToken.equals("]"))
        key = (String)this.aggregateKeys.get(currentPath);
      else if (this.inRoot && (this.aggregateStack.size() < 2) && (this.aggregateStack.size() == 0 || (isEmptyArray && this.maxRowIndex > 0) || this.aggregateStack.getType(0) == ContainerType.Array && this.maxRowIndex > 0 && this.onlyValues && !this.aggregateKeys.containsKey(currentPath)))
      {
        // The derived key is the path below the root, joined with separatorChar; e.g. root
        // "/json/a" and path "/json/a/b/c" give "b.c" when the separator is '.'.
        key = this.currentPathText();

        // Stack position 0 is the document container, so there is no column for it.
        if (nameIndex == 0)
          key = null;

        if (!PlatformUtils.isEmpty(key) && isEmptyArray && this.maxRowIndex > 0)
        {
          // Empty arrays under a single array aggregate below maxRowIndex get the row number
          // appended, e.g. "b.3".
          if (this.aggregateStack.size() == 1 && this.reader.getStackIndex(nameIndex) < this.maxRowIndex && this.aggregateStack.getType(0) == ContainerType.Array)
            key += "." + this.reader.getStackIndex(nameIndex);
          else
            key = null;
        }
      }

      // Emit aggregate values.
      this.flushAggregates(name, isEmptyArray);

      // Add the value if non-empty.
      if (!PlatformUtils.isEmpty(key) &&
         (!this.atValueStart || this.lastIndex != nameIndex || !this.lastName.equals(name)))
      {
        // Add the column if enabled.
        this.addValue(key, (this.atValueStart) ? null : this.valueBuffer.toString());

        // Add the metadata for the column name.
        if (this.trackNames)
        {
          // Isolate the column name.
          String valueFormat = key.substring(key.lastIndexOf(':') + 1);

          // Isolate the json path that was scanned.
          String xpath = currentPath.substring(this.rootPath.length() + 1) +
                         ((isEmptyArray) ? "[" + this.reader.getStackIndex(nameIndex) + "]" : "");

          // Add the format as a column.
          this.addValue("meta:valueformat:" + valueFormat, "");

          // Get the parent index.
          String parentName = null;
          String primaryKey = null;

          if (this.rootObjectIndex >= 0)
          {
            // Get the parent name.
            parentName = this.reader.getStackName(this.rootObjectIndex);

            // Look up the primary key field name.
            primaryKey = (String)this.keyMap.get(this.rootPath + "/" + parentName);
          }

          // Add the parent field name as a column.
          this.addValue("meta:rootobject:" + xpath, parentName);

          this.addValue("meta:rootobjectkey:" + xpath, primaryKey);

          // Only when in the root path.
          if (this.inRoot)
          {
            // Add the path as a column.
            this.addValue("meta:xpath:" + valueFormat, xpath);

            // Get the last aggregate path.
            String source = null;

            if (this.aggregateStack.size() > 0)
              source = this.aggregateStack.getPath(this.aggregateStack.size() - 1).substring(this.rootPath.length() + 1).replace('/', '.');

            // Add the source field as a column.
            this.addValue("meta:sourcefield:" + xpath, source);
          }
        }
      }

      // Turn off path.
      if (elementName.equals(name) && this.currentPath.toString().equals(this.rootPath) && this.currentPath.toString().endsWith(name) && !PlatformUtils.isEmpty(name))
        this.inRoot = false;

      // Reset root object index.
      if (this.trackNames && this.rootObjectIndex >= 0 && name.equals(this.reader.getStackName(this.rootObjectIndex)))
        this.rootObjectIndex = -1;
    }
    catch (Exception ex)
    {
      this.error = ex;
    }

    // Reset state.
    if (!name.equals(""))
    {
      this.valueBuffer.setLength(0);
      this.atValueStart = true;
    }

    this.rawBuffer.setLength(0);

    // Pop from stack.
    if (!isEmptyArray)
    {
      this.popPath();

      this.lastName = elementName;
      this.lastIndex = nameIndex;
    }
    else
    {
      this.lastName = (nameIndex > 0) ? this.reader.getStackName(nameIndex - 1) : "";
      this.lastIndex = nameIndex - 1;
    }

    this.lastToken = name;
  }

  // Returns true if nested in an array.
  private boolean isInArray(int index)
  {
    if (index < 1)
      return false;

    if (this.reader.getStackName(index - 1).equals("["))
      return true;

    return false;
  }

  // Returns true if nested in an array of arrays.
  private boolean isNestedArray(int index)
  {
    if (index < 2)
      return false;

    if (this.reader.getStackName(index - 2).equals("["))
      return true;

    return false;
  }

  // Inserts a value into the current output row.
  private void addValue(String name, String value) throws ScriptException
  {
    this.rootNode.names.add(name);
    this.rootNode.values.add(value);

    // Reset state.
    this.valueBuffer.setLength(0);
    this.atValueStart = true;
  }

  // Emits aggregate values from the aggregate stack.
  private void flushAggregates(String name, boolean isEmptyArray) throws ScriptException
  {
    // Aggregates exist only when keys were configured or unmapped containers were found.
    if (!this.hasAggregate && !this.hasRowKeys)
      return;

    for (int i = 0; i < this.aggregateStack.size(); i++)
    {
      // Emit the aggegate paths.
      this.emitPath(this.aggregateStack.getBuffer(i), this.aggregateStack.getIndex(i), name, isEmptyArray, this.rawBuffer.toString());

      // Get the current path.
      String currentPath = this.currentPath.toString();

      // Emit the aggregate value.
      if (this.inRoot && !isEmptyArray && this.aggregateStack.getPath(i).equals(currentPath))
      {
        if (this.hasRowKeys && this.rowKeys.containsKey(currentPath))
        {
          // Get the array key.
          String key = (String)this.rowKeys.get(currentPath);

          // Add the value.
          this.addValue(key, this.aggregateStack.getBuffer(i).toString());

          if (this.trackNames)
          {
            // Add the path as a column.
            this.addValue("meta:xpath:" + key, currentPath.substring(this.rootPath.length() + 1));

            if (i > 0)
              this.addValue("meta:rootobject:" + currentPath.substring(this.rootPath.length() + 1), this.reader.getStackName(3));
          }

          // Pop the aggregate.
          this.aggregateStack.remove(i);
        }
        else
        {
          // Get the aggregate key.
          String key = (String)this.aggregateKeys.get(currentPath);

          // Add the value.
          this.addValue(key, this.aggregateStack.getBuffer(i).toString());

          if (this.trackNames)
          {
            // Get just the aggregate key name.
            String valueFormat = key.substring(key.lastIndexOf(':') + 1);

            // Add the format as a column.
            this.addValue("meta:valueformat:" + valueFormat, "aggregate");

            // Add the full path as a separate column.
            this.addValue("meta:xpath:" + valueFormat, currentPath.substring(this.rootPath.length() + 1));

            // Add the parent object.
            if (i > 0)
              this.addValue("meta:sourcefield:" + currentPath.substring(this.rootPath.length() + 1), this.reader.getStackName(3));
          }

          // Pop the aggregate.
          this.aggregateStack.remove(i);
        }
      }
    }
  }

  // Adds name fields from the stack.
  private void emitPath(PathSink chain, int index, String name, boolean isEmptyArray, String value) throws ScriptException
  {
    int nameIndex = this.reader.getStackDepth() - 1;

    // A null name means a container end, which adds no path; a repeated end right after an array
    // close is skipped too.
    if (name == null || (this.lastIndex == nameIndex && this.lastName.equals(name) && this.lastArrayIndex >= 0))
      return;

    this.tmpPath.setLength(0);

    for (int i = index; i <= nameIndex; i++)
    {
      if (!this.reader.getStackName(i).equals("{"))
      {
        if (this.reader.getStackName(i).equals("["))
        {
          // An array adds "/Row" except as the innermost element; the first array becomes "/json".
          if (i != nameIndex || this.reader.getStackName(i - 1).equals("["))
          {
            if (this.tmpPath.length() == 0)
            {
              this.tmpPath.append("/json");

              continue;
            }

            this.tmpPath.append("/Row");
          }
        }
        else
        {
          this.tmpPath.append("/");

          if (PlatformUtils.isEmpty(this.reader.getStackName(i)))
            this.tmpPath.append("~empty~");
          else
            this.tmpPath.append(this.reader.getStackName(i));
        }

        // Index 0 gets no suffix, so only later siblings show "[n]".
        if (this.reader.getStackIndex(i) > 0)
          this.tmpPath.append("[").append(this.reader.getStackIndex(i)).append("]");
      }
    }

    if (isEmptyArray)
    {
      if (!this.tmpPath.toString().endsWith("]"))
        this.tmpPath.append("[0]");

      chain.add(this.tmpPath.toString(), value);
    }
    else if (this.lastName.equals(name) && this.lastToken.equals("]"))
      chain.add(this.tmpPath.toString() + "[0]", (this.atValueStart) ? null : value);
    else if (this.lastToken.equals("}") && this.lastName.equals(name))
      chain.add(this.tmpPath.toString(), (this.atValueStart) ? "{}" : value);
    else
      chain.add(this.tmpPath.toString(), value);
  }

  // Restores depth after a ending an element.
  private void popPath()
  {
    // Restores the path to its length before the last push; every push must be paired with exactly
    // one pop.
    this.currentPath.setLength(this.pathLengths[this.depth]);
    this.depth--;
  }

  // Ignore unused methods:

  @Override
  public void onEntity(int code, String value)
  {
  }

  @Override
  public void onCdata(String value)
  {
  }

  @Override
  public void onComment(String value)
  {
  }

  @Override
  public void onStartDocument()
  {
  }

  @Override
  public void onEndDocument()
  {
  }
}
