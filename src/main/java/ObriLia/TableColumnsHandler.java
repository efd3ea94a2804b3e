/*
 * Discovers a table's columns from the server and emits one schema record per column. execute
 * first gets the table's attributes and hash attribute, either by parsing a supplied describe_all
 * reply or by posting a describe_table operation. Parsed items reach handleResponse, which fills
 * the shared name maps in the describe phase. If row scanning or flattening is requested, a second
 * SQL request reads sample rows, and handleResponse, now in the scan phase, adds columns found in
 * the data and feeds values to the type detector. Finally the collected names are sorted and
 * pushed as records with type, key and path details.
 */
package ObriLia;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class TableColumnsHandler extends HarperdbBaseConnector implements ItemKey, ItemListener {
    /**
     * The phase tells handleResponse whether items come from the attribute listing or from the row
     * scan. resolveColumnClash renames existing columns only in the describe phase.
     */
    private static int PHASE_SCAN = 1;
    private static int PHASE_DESCRIBE =  0;
    int phase = PHASE_DESCRIBE;
    String schemaName;
    String tableName;
    boolean flattenObjects = true;
    int flattenArrays = 0;
    String primaryKey = "";
    /**
     * Output column name to the source attribute name, which is emitted as other:attrName. Its
     * keys become the emitted ColumnName values.
     */
    Hashtable<String, String> columnNames;
    /**
     * Lower-cased column name to column name, used for case-insensitive clash checks.
     */
    Hashtable<String, String> lowerToColumn;
    /**
     * Lower-cased base name to the last numeric suffix used. A base must be registered here,
     * starting at 0, before uniqueColumnName can suffix it.
     */
    Hashtable<String, Integer> nameCounters;
    Hashtable<String, String> xpathByColumn;
    /**
     * Columns discovered during the scan through a path that differs from their name.
     */
    Hashtable<String, String> flattenedColumns;
    /**
     * Column to a removal flag read at the end: true drops the column, false keeps it.
     */
    Hashtable<String, Boolean> removedKeys;
    protected TableMetadata typeDetector;
    int rowScanDepth = 0;
    private int errorIndex = -1;
    private int columnIndex = -1;

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public void execute(ScriptCaller request) throws ScriptException {
        this.request = request;
        String describeall = PlatformUtils.valueOrDefault(request.getInput("DescribeAllResponseData"), "");
        schemaName = PlatformUtils.valueOrDefault(request.getInput("schema"), "");
        tableName = PlatformUtils.valueOrDefault(request.getInput("tablename"), "");
        flattenObjects = PlatformUtils.toBoolean(request.getInput("flattenobjects"), false);
        flattenArrays = PlatformUtils.toInt(request.getInput("flattenarrays"), 0);
        // Defaults to sampling 100 rows.
        rowScanDepth = PlatformUtils.toInt(request.getInput("rowscandepth"), 100);
        columnNames = new Hashtable<>();
        lowerToColumn = new Hashtable<>();
        nameCounters = new Hashtable<>();
        xpathByColumn = new Hashtable<>();
        flattenedColumns = new Hashtable<>();
        removedKeys = new Hashtable<>();
        request.getObject("connection");
        HttpRequest httpRequest = new HttpRequest(getConnectionOptions(request));
        Item httpRequestProperties = ItemFactory.create();
        httpRequestProperties.setValue("errormessagepath", "/json/error");
        httpRequest.setOptions(httpRequestProperties);
        httpRequest.setUrl(buildUrl(this.request));
        httpRequest.setContentType("application/json");
        httpRequest.setHeader("harperdb_connection", "1");
        httpRequest.setOptions(getRequestOptions(this.request));
        applyAuth(httpRequest, false);
        response = new HttpResponse(httpRequest);
        response.setHandler(this);
        responseSink = new JsonParser(this.request);
        responseSink.setListener(this);
        Hashtable<String, String> parseMap = new Hashtable<>();
        parseMap.put("/json/error", "internal:error");
        String basePath = "/json/";
        if (!PlatformUtils.isEmpty(describeall)) {
            // In a describe_all reply, a table's attributes are nested under the schema and table
            // names.
            basePath += schemaName + "/" + tableName + "/";
        }
        parseMap.put(basePath + "hash_attribute", "primarykey");
        parseMap.put(basePath + "attributes/attribute", "column");
        // process Describe_ALL
        if (!PlatformUtils.isEmpty(describeall)) {
            // A supplied reply is parsed directly, so no describe request is sent.
            responseSink.parseFrom(describeall, parseMap, basePath + "attributes", false);
        } else {
            // no describe_all response - make DescribeTable call
            // One item per attribute, as from a describe_all reply: an item keeps one value per name.
            responseSink.configure(parseMap, basePath + "attributes", false);
            try {
                phase = PHASE_DESCRIBE;
                response.write("{\"operation\":\"describe_table\",\"schema\":\"" + jsonEscape(schemaName) + "\",\"table\":\"" + jsonEscape(tableName) + "\"}");
                response.finish();
            } catch (AbortException e) {
                throw e;
            } catch (Exception e) {
                handleTokenError(e);
                throw new ScriptException("HarperDBTableColumns", PlatformUtils.getMessage(e));
            } finally {
                // The row scan, if any, makes a response of its own.
                response.close();
            }
        }
        // lastError is set by handleResponse when the reply carries an error value. It is thrown
        // before any output is written.
        if (lastError != null) {
            throw lastError;
        }
        // Output is cleared so that only the records pushed below remain.
        request.getOutputItem().clear("*");
        request.getOutputItem().getValues().clear();
        if (rowScanDepth > 0 || flattenObjects || flattenArrays > 0) {
            // get list of response paths that we will be interested in for additional column discovery
            // and map them to column name to be able to identify provided values
            Hashtable<String, String> colPaths = new Hashtable<>();
            // Maps each response path "/json/<attribute>" to its column, so scanned values can be
            // matched to known columns.
            Enumeration<String> colNameKeys = columnNames.keys();
            while (colNameKeys.hasMoreElements()) {
                String col = colNameKeys.nextElement();
                colPaths.put("/json/" + columnNames.get(col), col);
            }
            TypeDetectionOptions typeDetectorParams = new TypeDetectionOptions();
            typeDetectorParams.reset();
            typeDetectorParams.detectBooleans = true;
            typeDetectorParams.detectIntegers = true;
            typeDetectorParams.detectDecimals = true;
            typeDetectorParams.detectDates= true;
            typeDetectorParams.detectTimes = true;
            typeDetectorParams.detectTimestamps = true;
            typeDetector = new TableMetadata(typeDetectorParams);
            responseSink.setTrackNames(true);
            // Track names and value-only mode for flattening, a row-index limit for arrays, and
            // original key case.
            responseSink.setOnlyValues(flattenObjects);
            responseSink.setMaxRowIndex(flattenArrays);
            responseSink.setLowerCaseKeys(false);
            responseSink.configure(colPaths, "/json", true);
            try {
                phase = PHASE_SCAN;
                // A non-positive depth still scans 100 rows when flattening is requested. However,
                // values reach the type detector only when rowScanDepth > 0, so those columns come
                // out as string with other:noinfofound.
                int scanDepth = rowScanDepth > 0 ? rowScanDepth : 100;
                // A fresh response, so the describe request's body is not sent again.
                response = new HttpResponse(httpRequest);
                response.setHandler(this);
                // Identifiers are back-quoted for SQL first, then escaped to sit inside the JSON
                // string.
                response.write("{\"operation\":\"sql\", \"sql\":\"SELECT * FROM " + jsonEscape(quoteIdentifier(schemaName)) + "." + jsonEscape(quoteIdentifier(tableName)) + " LIMIT " + scanDepth + "\"}");
                response.finish();
            } catch (AbortException e) {
                throw e;
            } catch (Exception e) {
                handleTokenError(e);
                throw new ScriptException("HarperDBTableColumns", PlatformUtils.getMessage(e));
            } finally {
                // make sure to release the response object
                response.close();
            }
        }
        if (lastError != null) {
            throw lastError;
        }
        // make sure the primary key column is included
        if (!columnNames.containsKey(primaryKey)) {
            columnNames.put(primaryKey, primaryKey);
        }
        // remove objects if they have discovered sub-fields
        if (columnNames.size() > 0 && removedKeys.size() > 0) {
            Enumeration<String> removeKeys = removedKeys.keys();
            while (removeKeys.hasMoreElements()) {
                String rkey = removeKeys.nextElement();
                if (removedKeys.get(rkey)) {
                    columnNames.remove(rkey);
                }
            }
        }
        String[] ulist = new String[columnNames.size()];
        Enumeration<String> colKeys = columnNames.keys();
        int ui = 0;
        while (colKeys.hasMoreElements()) {
            ulist[ui] = colKeys.nextElement();
            ui++;
        }
        // Records come out in sorted order rather than in Hashtable order.
        String[] ulist2 = PlatformUtils.sort(ulist, true);
        for (String col : ulist2) {
            request.getOutputItem().clear("*");
            request.setOutput("ColumnName", col);
            request.setOutput("TableName", this.tableName);
            // The detected type is used unless the typedetectionscheme input is "none". A column
            // the detector never saw is typed string and flagged other:noinfofound.
            if (this.typeDetector != null && this.typeDetector.hasColumn(col)
                && !PlatformUtils.equalsIgnoreCase(request.getInput("typedetectionscheme"), "none")) {
                request.setOutput("DataTypeName", this.typeDetector.getTypeName(col));
            } else {
                request.setOutput("DataTypeName", "string");
                if (this.typeDetector != null && !this.typeDetector.hasColumn(col)) {
                    request.setOutput("other:noinfofound", "true");
                }
            }
            // The key match is case-sensitive.
            request.setOutput("IsKey", col.equals(primaryKey) ? "true" : "false");
            request.setOutput("Required", "false");
            request.setOutput("IsReadOnly", "false");
            request.setOutput("Description", "This is a generated column, no description is available.");
            if (!PlatformUtils.isEmpty(columnNames.get(col))) {
                request.setOutput("other:attrName", columnNames.get(col));
            }
            if (xpathByColumn.containsKey(col)) {
                request.setOutput("other:xpath", xpathByColumn.get(col));
            }
            if (flattenedColumns.containsKey(col)) {
                request.setOutput("other:isflattened", "true");
            }
            request.setOutput("@isschema", "true");
            request.pushRecord();
        }
    }

    @Override
    public void handleResponse(ScriptCaller request) throws ScriptException {
        // The first error value becomes lastError, worded by phase, and that item is not processed
        // further.
        if (lastError == null) {
            Item reqItem = request.getOutputItem();
            int errIndex = errorIndex;
            if (errIndex < 0) {
                errorIndex = errIndex = request.getOutputItem().getNames().indexOf("internal:error");
            }
            if (!PlatformUtils.isEmpty(reqItem.getValue("internal:error"))) {
                if (phase == PHASE_DESCRIBE) {
                    lastError = new ScriptException("HarperDBTableColumns", "Error retrieving table columns: " + request.getOutputItem().getValue("internal:error"));
                } else {
                    lastError = new ScriptException("HarperDBTableColumns", "Error performing column row scan: " + request.getOutputItem().getValue("internal:error"));
                }
                return;
            }
        }
        if (phase == PHASE_DESCRIBE) {
            // The first non-empty hash attribute is kept.
            if (PlatformUtils.isEmpty(primaryKey)) {
                primaryKey = PlatformUtils.valueOrDefault(request.getOutputItem().getValue("primarykey"), "");
            }
            if (columnIndex < 0) {
                columnIndex = request.getOutputItem().getNames().indexOf("column");
            }
            int colCount = request.getOutputItem().getValueCount("column");
            for (int i = 0; i < colCount; i++) {
                String colValue = request.getOutputItem().getValue("column", i);
                if (!PlatformUtils.isEmpty(colValue)) {
                    String alias = colValue;
                    // A clashing name gets a suffixed alias; a new name registers its base at 0.
                    // For example, describe returning "Name" then "name" gives "Name" and
                    // "name_1".
                    if (resolveColumnClash(colValue)) {
                        alias = uniqueColumnName(colValue);
                    } else {
                        nameCounters.put(colValue.toLowerCase(), 0);
                    }
                    // map the column name to the value provided by DescribeTable
                    columnNames.put(alias, colValue);
                    xpathByColumn.put(alias, "/json/" + colValue);
                    lowerToColumn.put(alias.toLowerCase(), alias);
                }
            }
        } else {
            Item reqItem = request.getOutputItem();
            java.util.List<String> reqParams = reqItem.getNames();
            String[] ulist = reqParams.toArray(new String[]{});
            // Names are sorted so that discovery and suffix numbering follow a fixed order.
            ulist = PlatformUtils.sort(ulist);
            for (String name : ulist) {
                // meta: values are parser annotations about other names, not table data.
                if (name.startsWith("meta:")) {
                    continue;
                }
                int c = reqItem.getValueCount(name);
                for (int i = 0; i < c; i++) {
                    String cname = name;
                    // The path annotation falls back to the name itself.
                    String xpath = PlatformUtils.valueOrDefault(reqItem.getValue("meta:xpath:" + name, i), name);
                    if (flattenObjects || flattenArrays > 0) {
                        String ro = reqItem.getValue("meta:rootobject:" + xpath, i);
                        String robojk = reqItem.getValue("meta:rootobjectkey:" + xpath, i);
                        String reqvalue = reqItem.getValue("meta:sourcefield:" + xpath, i);
                        if (flattenObjects) {
                            // check if this is the only column we have added for the root object (usually an array)
                            if (!PlatformUtils.isEmpty(robojk) && columnNames.containsKey(robojk)) {
                                if (!removedKeys.containsKey(robojk)) {
                                    removedKeys.put(robojk, true);
                                }
                            } else if (!PlatformUtils.isEmpty(reqvalue) && columnNames.containsValue(reqvalue)) {
                                removedKeys.put(reqvalue, false);
                            }
                        }
                        // Only paths not yet tracked, with or without the "/json/" prefix, become
                        // new flattened columns.
                        if (!xpath.equals(name) && !xpathByColumn.containsValue("/json/" + xpath) && !xpathByColumn.containsValue(xpath)) {
                            if (resolveColumnClash(name)) {
                                cname = uniqueColumnName(name);
                            } else {
                                nameCounters.put(name.toLowerCase(), 0);
                            }
                            // this is a flattened field exposed by another xpath value
                            // record it in "other:..." field
                            flattenedColumns.put(cname, name);
                            xpathByColumn.put(cname, xpath);
                            // prefer the source field name when one is given
                            if (!PlatformUtils.isEmpty(reqvalue)) {
                                columnNames.put(cname, reqvalue);
                            } else {
                                columnNames.put(cname, name);
                            }
                            lowerToColumn.put(cname.toLowerCase(), cname);
                            // when flattening objects, name the column after its root object
                            if (flattenObjects && !PlatformUtils.isEmpty(ro)) {
                                columnNames.put(cname, ro);
                            }
                        }
                    } else {
                        // Without flattening, a name not yet known case-insensitively becomes a
                        // plain column at "/json/<name>".
                        if (!lowerToColumn.containsKey(cname.toLowerCase())) {
                            if (resolveColumnClash(name)) {
                                cname = uniqueColumnName(name);
                            } else {
                                nameCounters.put(name.toLowerCase(), 0);
                            }
                            columnNames.put(cname, name);
                            lowerToColumn.put(cname.toLowerCase(), cname);
                            xpathByColumn.put(cname, "/json/" + name);
                        }
                    }
                    if (this.rowScanDepth > 0) {
                        // Values are recorded under the final column name, which may be suffixed.
                        typeDetector.addValue(cname, reqItem.getValue(name, i));
                    }
                }
            }
        }
    }

    private String uniqueColumnName(String name) throws ScriptException {
        // Continues from the base's stored counter and skips suffixes already taken. For example,
        // with "id" at 0 and "id_1" taken, it returns "id_2" and stores 2. A base that was never
        // registered is an error.
        String mapKey = name.toLowerCase();
        Integer counter = nameCounters.get(mapKey);
        if (!nameCounters.containsKey(mapKey)) {
            throw new ScriptException("HarperDBTableColumns", "Error mapping column: " + name);
        }
        do {
            counter++;
        } while (lowerToColumn.containsKey(name.toLowerCase() + "_" + counter));
        nameCounters.put(name.toLowerCase(), counter);
        return name + "_" + counter;
    }

    /**
     * Reports whether the name clashes case-insensitively with an existing column. In the describe
     * phase, a name like "price_1" that is already held by a generated alias for another attribute
     * is freed instead. For example, "Price", then "price" (aliased "price_1"), then "price_1":
     * the alias moves to "price_2", and false lets the caller register "price_1" itself.
     */
    private boolean resolveColumnClash(String name) throws ScriptException {
        String lname = name.toLowerCase();
        if (lname.lastIndexOf('_') > 0) {
            String tail1 = lname.substring(0, lname.lastIndexOf('_'));
            if (!PlatformUtils.isEmpty(tail1) && lowerToColumn.containsKey(tail1) && phase == PHASE_DESCRIBE) {
                String tail2 = lname.substring(lname.lastIndexOf('_') + 1);
                if (!PlatformUtils.isEmpty(tail2) && PlatformUtils.isNumeric(tail2) && lowerToColumn.containsKey(lname)) {
                    String uname = lowerToColumn.get(lname);
                    String origAttr = columnNames.get(uname);
                    String xpath = xpathByColumn.get(uname);
                    if (!PlatformUtils.equalsIgnoreCase(origAttr, name)) {
                        String alias = uniqueColumnName(origAttr);
                        columnNames.put(alias, origAttr);
                        columnNames.remove(uname);
                        xpathByColumn.put(alias, xpath);
                        xpathByColumn.remove(uname);
                        lowerToColumn.put(alias.toLowerCase(), alias);
                        // Only the old alias's entry is removed here; the caller adds the entry
                        // for the freed name.
                        lowerToColumn.remove(lname);
                        // tail2 is a numeric value and this is a describe_all value
                        // but have to map existing columns to prevent conflict
                        return false;
                    }
                }
            }
            return lowerToColumn.containsKey(lname);
        } else {
            return lowerToColumn.containsKey(lname);
        }
    }

    // quotes a schema or table name for use as an SQL identifier
    private static String quoteIdentifier(String name) {
        // Embedded back-quotes are doubled, e.g. a`b becomes `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }

    // escapes a value for use inside a JSON string literal
    private static String jsonEscape(String value) {
        // Backslashes are escaped first, so those added before quotes are not doubled again.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
