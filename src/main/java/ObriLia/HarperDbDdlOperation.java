package ObriLia;

public class HarperDbDdlOperation extends BaseResponse implements ItemKey, ResultHandler
{
  private static final String CREATE_SCHEMA  = "createharperschema";
  private static final String DROP_SCHEMA    = "dropschema";
  private static final String CREATE_TABLE   = "createtable";
  private static final String DROP_TABLE     = "droptable";

  public HarperDbDdlOperation()
  {
  }

  @Override
  public void execute(ScriptCaller caller) throws ScriptException
  {
    prepare(caller);
    // This throws if operationname is missing. Lowercasing makes the match case-insensitive.
    String op = caller.getParameter("operationname").toLowerCase();
		
    try
    {
      JsonDocument statementData = new JsonDocument();
      // The operation is stored on the connection before validation, so an unknown name is still
      // recorded there before the throw.
      connection.setProperty("ddl", op);
			
      if (op.equals(CREATE_SCHEMA))
      {
				statementData.set("/json/operation", "create_schema", JsonPointerOptions.JPNT_NEW);
				statementData.set("/json/schema", caller.getParameter("SchemaName"), JsonPointerOptions.JPNT_NEW);

      }
      else if (op.equals(DROP_SCHEMA))
      {
				statementData.set("/json/operation", "drop_schema", JsonPointerOptions.JPNT_NEW);
				statementData.set("/json/schema", caller.getParameter("SchemaName"), JsonPointerOptions.JPNT_NEW);
      }
			else if (op.equals(CREATE_TABLE))
      {
				statementData.set("/json/operation", "create_table", JsonPointerOptions.JPNT_NEW);
				statementData.set("/json/schema", caller.getParameter("SchemaName"), JsonPointerOptions.JPNT_NEW);
				statementData.set("/json/table", caller.getParameter("TableName"), JsonPointerOptions.JPNT_NEW);
				statementData.set("/json/hash_attribute",  caller.getParameter("PrimaryKey"), JsonPointerOptions.JPNT_NEW);
				// Residence is comma-split into a JSON array, in the same order as the input.
				if (!PlatformUtils.isNullOrEmpty(caller.getParameter("Residence"))) 
				{
    			String[] _aResidence = PlatformUtils.split(caller.getParameter("Residence"), true, ',');
    			for (int i=0; i<_aResidence.length; i++)
    			{
    			    statementData.set("/json/residence[" + i + "]", _aResidence[i], JsonPointerOptions.JPNT_NEW);
    			}
				}
      }
			else if (op.equals(DROP_TABLE))
      {
				statementData.set("/json/operation", "drop_table", JsonPointerOptions.JPNT_NEW);
				statementData.set("/json/schema", caller.getParameter("SchemaName"), JsonPointerOptions.JPNT_NEW);
				statementData.set("/json/table", caller.getParameter("TableName"), JsonPointerOptions.JPNT_NEW);
      }
      else
      {
        throw new ScriptException("HarperDBExecuteOperation", "Unknown operation name: " + op);
      }
      // The request body is built in full before the shared REST operation runs, with this object
      // as its result handler.
      input.set("requestdata", statementData.toString());
     					
      // Now execute the DDL request
      script.execute(new RestOperation(), input, this);      
    }
    catch (Exception e)
    {
      // Every failure, including an unknown operation, reaches the caller wrapped.
      throw new WrappedScriptException(e);
    }
  }  

  /**
   * Marks the item as successful and optionally refreshes the cached metadata.
   */
  @Override
  public void postExecute(Item item) throws ScriptException
  {
    item.setValue("success", "true");

    // A refresh happens only when explicitly enabled; it is off by default.
    if (PlatformUtils.toBoolean(input.get("refreshcachedschemaafterddl"), false))
    {
      try
      {
				// The cached describe response is cleared before refreshing, so stale schema data
				// is not reused.
				connection.setCachedValue("_DescribeAllResponseData", "");
				connection.refreshMetadata();
      }
      catch (Exception ex)
      {
				throw new ScriptException("HarperDBExecuteOperation", "RefreshCachedSchemaAfterDDL: Error refreshing metadata after execution of " + script.getParameter("operationname") + ". Error: " + PlatformUtils.getMessage(ex) );
      }
    }
    // finish runs only if the refresh succeeded or was skipped.
    script.finish();
  }

  @Override
  public String getDebugName()
  {
  	return "";
  }
}
