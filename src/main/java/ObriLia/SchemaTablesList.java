package ObriLia;

/**
 * Lists schema names, or schema and table pairs, from one describe_all response that is either
 * passed in or fetched over HTTP.
 */
public class SchemaTablesList extends HarperdbBaseConnector implements ItemKey, RecordListener
{
	private static int SCHEMA_MODE = 0;
	private static int TABLE_MODE = 1;
	
	private int mode = 0;
	private String schemaName = "";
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
		if (!RequestChecks.isAllowed(request))
			return;
		
		// A supplied describe_all response is parsed directly and no HTTP request is made.
		String data = PlatformUtils.defaultIfNull(this.request.getInput("DescribeAllResponseData"),"");
		if (this.request.getInput("operation").toLowerCase().equals("tables"))
			mode = TABLE_MODE;
		else 
			mode = SCHEMA_MODE;
		
		// The emptiness test reads the "schema" input, but the value assigned comes from
		// "schemas".
		if (!PlatformUtils.isEmpty(this.request.getInput("schema")))
			schemaName = this.request.getInput("schemas");
		
		streamWriter = new StreamWriter(this);
		streamWriter.setValidate(false);
		streamWriter.setConfig("CacheContent=False");
		streamWriter.setConfig("StringProcessingOptions=1");
		
		if (!PlatformUtils.isEmpty(data))
			streamWriter.parse(data);
		else
		{
			// Headers are captured so the raw response can be returned as describeallresponsedata
			// below.
			captureHeaders = true;
			HttpRequest httpRequest = new HttpRequest(this.request.getUrl());
			httpRequest.setOptions(getRequestOptions(this.request));
			Item options = ItemFactory.create();
			options.set("errormessagepath", "/json/error");
			httpRequest.setErrorOptions(options);
			httpRequest.setContentType("application/json");
			httpRequest.setHeader("harperdb_connection", "1");
			httpRequest.setConnectionOptions(getConnectionOptions(this.request.getUrl()));
			applyAuth(httpRequest, false);
			
			response = new HttpResponse(httpRequest);
			response.setListener(this);
			try
			{
				response.send("{\"operation\":\"describe_all\"}");
				response.finish();
				// On success the raw response is also pushed as one record, after any schema or
				// table records that the listener pushed while parsing.
				request.setOutput("describeallresponsedata", headerBuffer.getContents());
				request.pushRecord();
			}
			catch(HttpException he)
			{
				throw he;
			}
			catch(Exception e)
			{
				this.handleTokenError(e);
				
				// A 404 while a schema is named is reported as that schema not existing.
				if (!PlatformUtils.isEmpty(schemaName)
					&& PlatformUtils.getMessage(e).equals("HTTP protocol error. 404 Not Found."))
					throw new ScriptException("HarperDBOpsSchemasTablesList", "The '" + schemaName + "' schema does not exist. (" + PlatformUtils.getMessage(e) + ")");
				
				try
				{
					// The error text is parsed as JSON so the onRecord and onError callbacks can
					// set a more specific error; a parse failure falls back to the plain message.
					streamWriter.parse(PlatformUtils.getMessage(e));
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
		
		// An error found while parsing a supplied response is raised only after parsing has
		// finished.
		if (error != null)
			throw error;
	}

	@Override
	public void onError(String message)
	{
		// Only the first error after an "error" key is kept.
		if (this.failed && this.error == null)
			this.error = new ScriptException("HarperDBOpsSchemasTablesList", "Error requesting metadata: " + message);			
	}

	@Override
	public void onMessage(String message) {}

	@Override
	public void onBegin(String name) {}

	@Override
	public void onEnd(String path) {}

	@Override
	public void onRecord(String value)
	{
		// Once an "error" key has been seen at depth 2, all later records are ignored.
		if (this.failed)
			return;
		else if (this.streamWriter.getDepth() == 2 && value.equals("error"))
		{
			this.failed = true;
			return;
		}
		
		// In schema mode every depth-2 key is a schema name and becomes one record.
		if (mode == SCHEMA_MODE)
		{
			if (this.streamWriter.getDepth() == 2)
			{
				try
				{
					// Clears earlier values so each pushed record holds only the current schema.
					this.request.getOutputItem().remove("*");
					this.request.getOutputItem().set("BaseSchemaName", value);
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
			if (this.streamWriter.getDepth() == 2)
			{
				// Depth-2 keys choose the current schema. With no schema filter every schema
				// matches; otherwise only a name equal to the filter does.
				if ((PlatformUtils.isEmpty(schemaName) || schemaName.equals(value)))
					this.currentSchema = value;
			}
			else if (this.streamWriter.getDepth() == 3
				&& !PlatformUtils.isEmpty(this.currentSchema))
			{
				try
				{
					this.request.getOutputItem().remove("*");
					this.request.getOutputItem().set("schemaname", this.currentSchema);
					this.request.getOutputItem().set("tablename", value);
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
	public void onOpen() {}

	@Override
	public void onClose() {}
}
