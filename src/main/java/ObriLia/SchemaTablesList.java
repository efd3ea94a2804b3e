/*
 * Lists the schemas, or the tables within schemas, of a server by sending a describe_all operation
 * and streaming the JSON reply through a parser. execute chooses the mode and the optional schema
 * filter, then feeds the parser either cached response data or the live HTTP body. Each key that
 * onStartElement sees at the right stack depth becomes one output record. An "error" key at the
 * top level sets failed, after which onText stores the error and execute throws it once parsing
 * ends.
 */
package ObriLia;

public class SchemaTablesList extends HarperdbBaseConnector implements ItemKey, ParseEvents
{
	private static int SCHEMA_MODE = 0;
	private static int TABLE_MODE = 1;
	
	/**
	 * Holds either SCHEMA_MODE or TABLE_MODE; it decides what onStartElement emits.
	 */
	private int mode = 0;
	private String schemaName = "";
	/**
	 * Set by onText after a failure is seen, and thrown by execute only after the parser has
	 * finished.
	 */
	private ScriptException error = null;
	private String currentSchema = "";
	private boolean failed = false;
	
	@Override
	public String getLabel()
	{
		return "";
	}

	@Override
	public void execute(ScriptCaller request) throws ScriptException
	{
		this.request = request;
		// If the request is refused, execute returns quietly and emits no records.
		if (!RequestChecks.isAllowed(request))
			return;
		
		String data = PlatformUtils.valueOrDefault(this.request.getInput("DescribeAllResponseData"),"");
		// Only the operation value "tables", in any letter case, selects TABLE_MODE; any other
		// value lists schemas. The operation input must not be null, because toLowerCase is called
		// on it.
		if (this.request.getInput("operation").toLowerCase().equals("tables"))
			mode = TABLE_MODE;
		else 
			mode = SCHEMA_MODE;
		
		// A "schema" input limits the tables to that schema.
		if (!PlatformUtils.isEmpty(this.request.getInput("schema")))
			schemaName = this.request.getInput("schema");
		
		streamWriter = new StreamReader(this);
		streamWriter.setOption("CacheContent=False");
		streamWriter.setOption("StringProcessingOptions=1");
		
		// When a reply from an earlier call is supplied, it is parsed directly and no HTTP request
		// is sent.
		if (!PlatformUtils.isEmpty(data))
			{ streamWriter.feed(data); streamWriter.finish(); }
		else
		{
			captureHeaders = true;
			HttpRequest httpRequest = new HttpRequest(getConnectionOptions(this.request));
			httpRequest.setUrl(buildUrl(this.request));
			httpRequest.setOptions(getRequestOptions(this.request));
			Item options = ItemFactory.create();
			options.setValue("errormessagepath", "/json/error");
			httpRequest.setOptions(options);
			httpRequest.setContentType("application/json");
			httpRequest.setHeader("harperdb_connection", "1");
			httpRequest.setConnectionId(getRequestConnectionId(this.request));
			applyAuth(httpRequest, false);
			
			response = new HttpResponse(httpRequest);
			response.setHandler(this);
			try
			{
				response.write("{\"operation\":\"describe_all\"}");
				response.finish();
				// The captured reply data is emitted as its own record after parsing, so that it
				// can be supplied again to a later call.
				request.setOutput("describeallresponsedata", headerBuffer.drain());
				request.pushRecord();
			}
			catch(AbortException he)
			{
				throw he;
			}
			catch(Exception e)
			{
				this.handleTokenError(e);
				
				// When a schema filter is set, a 404 reply is reported as that schema not
				// existing.
				if (!PlatformUtils.isEmpty(schemaName)
					&& PlatformUtils.getMessage(e).equals("HTTP protocol error. 404 Not Found."))
					throw new ScriptException("HarperDBOpsSchemasTablesList", "The '" + schemaName + "' schema does not exist. (" + PlatformUtils.getMessage(e) + ")");
				
				try
				{
					// The error text is fed to the parser so that a JSON error body can set failed
					// and error; a failure while parsing it is ignored.
					streamWriter.feed(PlatformUtils.getMessage(e)); streamWriter.finish();
				}
				catch(Exception e1) {};
				
				if (error != null)
					throw error;
				else
					throw new ScriptException("HarperDBOpsSchemasTablesList", PlatformUtils.getMessage(e));
			}
			finally
			{
				response.close();
			}
		}
		
		// Errors found while parsing a successful reply surface here, after every record up to
		// that point has already been pushed.
		if (error != null)
			throw error;
	}

	@Override
	public void onText(String message)
	{
		// Only the first text seen after a failure is kept as the error message.
		if (this.failed && this.error == null)
			this.error = new ScriptException("HarperDBOpsSchemasTablesList", "Error requesting metadata: " + message);			
	}

	@Override
	public void onComment(String message) {}

	@Override
	public void onCdata(String name) {}

	@Override
	public void onEndElement(String path) {}

	@Override
	public void onStartElement(String value)
	{
		// The reader's stack holds the brackets too (json, {, schema, {, table), so the "depth 2"
		// keys below are at stack depth 3 and the "depth 3" keys at stack depth 5.
		// Once an "error" key has been seen at depth 2, all later records are ignored.
		if (this.failed)
			return;
		else if (this.streamWriter.getStackDepth() == 3 && value.equals("error"))
		{
			this.failed = true;
			return;
		}
		
		if (mode == SCHEMA_MODE)
		{
			if (this.streamWriter.getStackDepth() == 3)
			{
				try
				{
					// The output item is cleared first so that values from the previous record are
					// not carried into this one.
					this.request.getOutputItem().clear("*");
					this.request.getOutputItem().setValue("BaseSchemaName", value);
					this.request.pushRecord();
				}
				catch(ScriptException e)
				{
					try
					{
						LogManager.getLogger(this.request.getInput("logfile"))
							.log(0, "Error retrieving schema: " + e.getMessage());
					}
					catch(Exception e1) {};
				}
			}
		}
		else if (mode == TABLE_MODE)
		{
			if (this.streamWriter.getStackDepth() == 3)
			{
				// With no filter every schema is accepted. With a filter, only the key that equals
				// it exactly is accepted.
				if ((PlatformUtils.isEmpty(schemaName) || schemaName.equals(value)))
					this.currentSchema = value;
				else
					this.currentSchema = ""; // a schema that the filter skips lists no tables
			}
			else if (this.streamWriter.getStackDepth() == 5
				&& !PlatformUtils.isEmpty(this.currentSchema))
			{
				try
				{
					this.request.getOutputItem().clear("*");
					this.request.getOutputItem().setValue("schemaname", this.currentSchema);
					this.request.getOutputItem().setValue("tablename", value);
					this.request.pushRecord();
				}
				catch(ScriptException e)
				{
					try
					{
						LogManager.getLogger(this.request.getInput("logfile"))
							.log(0, "Error retrieving table: " + e.getMessage());
					}
					catch(Exception e1) {};
				}
			}
		}
	}

	@Override
	public void onStartDocument() {}

	@Override
	public void onEndDocument() {}

	@Override
	public void onEntity(int code, String value) {}
}
