package ObriLia;

import java.util.Hashtable;
import java.util.Vector;

public class HarperDbJsonRequestHandler extends HarperdbBaseConnector implements ItemKey, ItemListener {

    ////////////////////////////////
    //
    //  Instance Fields
    //
    ////////////////////////////////

    // JSON path => attribute name
    //
    private Hashtable attributeByPath = new Hashtable();

    private Vector<String> resultPaths = new Vector<String>();

    private Vector<String> aggregatePaths = new Vector<String>();

    /**
     * The fields reading, resultPaths and aggregatePaths are declared here, but the shown code
     * never uses them.
     */
    boolean reading = false;

    boolean flattenObjects = true;

    int flattenArrays = 0;


    int rowScanDepth = 0;

    ////////////////////////////////
    //
    //   Executable
    //
    ////////////////////////////////

    @Override
    public String getLabel() {
        return "";
    }

    /**
     * Configure the Requestor and Response handler, initialize constants, then issue
     * the HTTP Request.
     *
     * @param request This is a reference to the tabular request.
     * @exception ScriptException if a logical execution error or unsupported
     *            operation occurs.
     */
    @Override
    public void execute(ScriptCaller request) throws ScriptException {

        this.request = request;

        // A missing rowscandepth option defaults to 100. Other flags default to off.
        rowScanDepth = PlatformUtils.toInt(request.getInput("rowscandepth"), 100);
        // The pushschema option is stored in keepAlive. This causes one restart of the request
        // with a passthrough handler once the first successful response arrives.
        keepAlive = PlatformUtils.toBoolean(request.getInput("pushschema"), false);
        flattenObjects = PlatformUtils.toBoolean(request.getInput("flattenobjects"), false);
        flattenArrays = PlatformUtils.toInt(request.getInput("flattenarrays"), 0);
        boolean isBulkQuery = PlatformUtils.toBoolean(request.getInput("isbulkquery"), false);

        // Configure basic connection and request settings
        //
        HttpRequest httpRequest = new HttpRequest(request.getOptions());
        Item reqHeaders = ItemFactory.create();
        reqHeaders.setValue("errormessagepath", "/json/error");
        httpRequest.setOptions(reqHeaders);

        httpRequest.setConnectionId(getRequestConnectionId(request));

        httpRequest.setContentType("application/json");

        httpRequest.setHeader("harperdb_connection", "1");

        // Set the URL
        httpRequest.setUrl(buildBaseUrl(request.getOptions()));

        // we will be getting JSON back
        httpRequest.setAccept("application/json");

        // Apply authentication
        applyAuth( httpRequest, false );

        // Create the response and the response sink
        response = new HttpResponse(httpRequest);
        response.setHandler(this);
        responseSink = new JsonParser(request);
        responseSink.setListener(this);

        // Check Paths
        if (request.getInputItem().getValueCount("JSONResponsePath") != request.getInputItem().getValueCount("JSONResponseAttrName")) {

            throw new ScriptException(
                    "HarperDBOpsSubmitRequest",
                    "You must specify an JSONResponsePath for each JSONResponseAttrName, and vice versa.");
        }


        // Build JSONPath to attribute mapping
        for(int i = 0; i < request.getInputItem().getValueCount("JSONResponsePath"); i++) {
            attributeByPath.put(request.getInputItem().getValue("JSONResponsePath", i), request.getInputItem().getValue("JSONResponseAttrName", i));
        }

        // Special case: mapping internal error path to internal attribute
        attributeByPath.put("/json/error", "internal:error");


        // Build Aggregate JSONPath to attribute mapping. It is not used further.
        Hashtable aggregatePaths = new Hashtable();
        if (request.getInputItem().getValueCount("JSONResponseAggPath") != request.getInputItem().getValueCount("JSONResponseAggAttrName")) {

            throw new ScriptException(
                    "HarperDBOpsSubmitRequest",
                    "You must specify an JSONResponseAggPath for each JSONResponseAggAttrName, and vice versa.");
        }

        for (int i = 0; i < request.getInputItem().getValueCount("JSONResponseAggPath"); i++) {
            aggregatePaths.put(request.getInputItem().getValue("JSONResponseAggPath", i), request.getInputItem().getValue("JSONResponseAggAttrName", i));
        }

        // Configure attribute paths and streaming parse mode on the response sink
        //
        this.responseSink.setOnlyValues( flattenObjects );
        this.responseSink.setMaxRowIndex( flattenArrays );
        // The last argument is false for bulk queries.
        this.responseSink.configure(attributeByPath, "/json/", !isBulkQuery);

        //
        // Issue the request
        //
        try {

            // Check for Data to be written
            if( !PlatformUtils.isEmpty( request.getInput( "requestdata" ) ) ) {

                response.write( PlatformUtils.valueOrDefault( request.getInput( "requestdata" ), "" ) );
                response.finish();

            }
            else // Normal call with no data
            {
                response.send();
            }
        }
        catch(AbortException abort) {
            throw abort;
        }
        catch(ScriptException fe) {
            // The token error is handled before the exception is rethrown. An AbortException is
            // passed through untouched.
            handleTokenError(fe);
            throw fe;

        } finally {

            // Close the request.
            response.close();

        }

        // An error recorded by handleResponse during send surfaces here, after the response is
        // closed.
        if(lastError != null) {
            throw lastError;
        }
    }

    @Override
    public void handleResponse(ScriptCaller request) throws ScriptException {

        // Once the handler is closed, the response settings are only captured, and no error check
        // or finish happens.
        if(closed) {

            settings = request.getOutputItem();

        } else {

            // The response is here.
            Item responseSettings = request.getOutputItem();

            if(!PlatformUtils.isEmpty(responseSettings.getValue("internal:error"))) {

                // Store the error reported in the response.
                lastError = new ScriptException(
                        "HarperDBOpsSubmitRequest",
                        "HarperDB Request Failed - "
                                + responseSettings.getValue("internal:errorstatus")
                                + " (" + PlatformUtils.valueOrDefault(responseSettings.getValue("type"), "")
                                + "): " + PlatformUtils.valueOrDefault(responseSettings.getValue("reason"), ""));

            } else  if (lastError == null) {


                if(keepAlive) {

                    // Copy the response settings into the request settings, and let the
                    // later items pass through unchanged.
                    Item req = request.getInputItem();
                    req.setName(responseSettings.getName());
                    PlatformUtils.copySettings(responseSettings, req, false);

                    // This happens at most once, because keepAlive is cleared right after it.
                    // The response settings then receive a copy of the request settings.
                    this.responseSink.setListener(new ItemListener() { });

                    this.keepAlive = false;

                    responseSettings =  request.getOutputItem();
                    responseSettings.setName(responseSettings.getName());
                    PlatformUtils.copySettings(req, responseSettings, false);

                }

                // Finish the request.
                request.pushRecord();
            }
        }
    }

}
