package ObriLia;

import java.util.Hashtable;
import java.util.Vector;

public class HarperDbJsonRequestHandler extends HarperdbBaseConnector implements Executable, ResponseListener {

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
    public String getName() {
        return "";
    }

    /**
     * Configure the Requestor and Response handler, initialize constants, then issue
     * the HTTP Request.
     *
     * @param request This is a reference to the tabular request.
     * @exception FunctionException if a logical execution error or unsupported
     *            operation occurs.
     */
    @Override
    public void initialize(Request request) throws FunctionException {

        this.request = request;

        // A missing rowscandepth option defaults to 100. Other flags default to off.
        rowScanDepth = CommonUtils.toInt(request.getOption("rowscandepth"), 100);
        // The pushschema option is stored in keepAlive. This causes one restart of the request
        // with a passthrough handler once the first successful response arrives.
        keepAlive = CommonUtils.toBoolean(request.getOption("pushschema"), false);
        flattenObjects = CommonUtils.toBoolean(request.getOption("flattenobjects"), false);
        flattenArrays = CommonUtils.toInt(request.getOption("flattenarrays"), 0);
        boolean isBulkQuery = CommonUtils.toBoolean(request.getOption("isbulkquery"), false);

        // Configure basic connection and request settings
        //
        HttpRequest httpRequest = new HttpRequest(request.getConnectionInfo());
        ConnectionSettings reqHeaders = SettingsFactory.create();
        reqHeaders.set("errormessagepath", "/json/error");
        httpRequest.setSettings(reqHeaders);

        httpRequest.setConnectionId(getRequestConnectionId(request));

        httpRequest.setContentType("application/json");

        httpRequest.setProperty("harperdb_connection", "1");

        // Set the URL
        httpRequest.setUrl(buildBaseUrl(request.getConnectionInfo()));

        // we will be getting JSON back
        httpRequest.setAccept("application/json");

        // Apply authentication
        applyAuth( httpRequest, false );

        // Create the response and the response sink
        response = new HttpResponse(httpRequest);
        response.setHandler(this);
        responseSink = new TokenRefresher(request);
        responseSink.setListener(this);

        // Check Paths
        if (request.getValueCount("JSONResponsePath") != request.getValueCount("JSONResponseAttrName")) {

            throw new FunctionException(
                    "HarperDBOpsSubmitRequest",
                    "You must specify an JSONResponsePath for each JSONResponseAttrName, and vice versa.");
        }


        // Build JSONPath to attribute mapping
        for(int i = 0; i < request.getValueCount("JSONResponsePath"); i++) {
            attributeByPath.put(request.getValue("JSONResponsePath", i), request.getValue("JSONResponseAttrName", i));
        }

        // Special case: mapping internal error path to internal attribute
        attributeByPath.put("/json/error", "internal:error");


        // Build Aggregate JSONPath to attribute mapping. It is not used further.
        Hashtable aggregatePaths = new Hashtable();
        if (request.getValueCount("JSONResponseAggPath") != request.getValueCount("JSONResponseAggAttrName")) {

            throw new FunctionException(
                    "HarperDBOpsSubmitRequest",
                    "You must specify an JSONResponseAggPath for each JSONResponseAggAttrName, and vice versa.");
        }

        for (int i = 0; i < request.getValueCount("JSONResponseAggPath"); i++) {
            aggregatePaths.put(request.getValue("JSONResponseAggPath", i), request.getValue("JSONResponseAggAttrName", i));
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
            if( !CommonUtils.isEmpty( request.getOption( "requestdata" ) ) ) {

                response.setBody( CommonUtils.valueOrDefault( request.getOption( "requestdata" ), "" ) );
                response.sendBody();

            }
            else // Normal call with no data
            {
                response.send();
            }
        }
        catch(AbortException abort) {
            throw abort;
        }
        catch(FunctionException fe) {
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
    public void handleResponse(Request request) throws FunctionException {

        // Once the handler is closed, the response settings are only captured, and no error check
        // or finish happens.
        if(closed) {

            settings = request.getResponseSettings();

        } else {

            // The response is here.
            ConnectionSettings responseSettings = request.getResponseSettings();

            if(!CommonUtils.isEmpty(responseSettings.get("internal:error"))) {

                // Store the error reported in the response.
                lastError = new FunctionException(
                        "HarperDBOpsSubmitRequest",
                        "HarperDB Request Failed - "
                                + responseSettings.get("internal:errorstatus")
                                + " (" + CommonUtils.valueOrDefault(responseSettings.get("type"), "")
                                + "): " + CommonUtils.valueOrDefault(responseSettings.get("reason"), ""));

            } else  if (lastError == null) {


                if(keepAlive) {

                    // Copy the response settings into the request settings and
                    // restart the request with a new handler.
                    ConnectionSettings req = request.getRequestSettings();
                    req.setName(responseSettings.getName());
                    CommonUtils.copySettings(responseSettings, req, false);

                    // The restart happens at most once, because keepAlive is cleared right after
                    // it. The new response settings then receive a copy of the request settings.
                    request.restart(new PassthroughHandler(), request.getConnectionInfo());

                    this.keepAlive = false;

                    responseSettings =  request.getResponseSettings();
                    responseSettings.setName(responseSettings.getName());
                    CommonUtils.copySettings(req, responseSettings, false);

                }

                // Finish the request.
                request.finish();
            }
        }
    }

}
