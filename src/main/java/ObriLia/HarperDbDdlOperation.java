/*
 * Builds a JSON request body from an operation name and schema and table inputs, stores it in
 * settings under requestdata, and passes it to the result handler with this object as the response
 * receiver. processResponse then marks the item successful, optionally refreshes cached metadata,
 * and pushes the item as one output record.
 */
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
    String op = caller.getInput("operationname");
    if (op == null)
    {
      throw new ScriptException("HarperDBExecuteOperation", "The operationname input is required.");
    }
    // Lowercasing makes the match against the constants case-insensitive: "DropTable" becomes
    // "droptable" and selects the drop-table branch.
    op = op.toLowerCase();
		
    try
    {
      JsonBuilder statementData = new JsonBuilder();
      // The lowered name is stored on the connection before the branch is chosen, so it is set
      // even for an unknown name.
      connection.setProperty("ddl", op);
			
      if (op.equals(CREATE_SCHEMA))
      {
				statementData.set("/json/operation", "create_schema", JsonTypes.STRING);
				statementData.set("/json/schema", caller.getInput("SchemaName"), JsonTypes.STRING);

      }
      else if (op.equals(DROP_SCHEMA))
      {
				statementData.set("/json/operation", "drop_schema", JsonTypes.STRING);
				statementData.set("/json/schema", caller.getInput("SchemaName"), JsonTypes.STRING);
      }
			else if (op.equals(CREATE_TABLE))
      {
				statementData.set("/json/operation", "create_table", JsonTypes.STRING);
				statementData.set("/json/schema", caller.getInput("SchemaName"), JsonTypes.STRING);
				statementData.set("/json/table", caller.getInput("TableName"), JsonTypes.STRING);
				statementData.set("/json/hash_attribute",  caller.getInput("PrimaryKey"), JsonTypes.STRING);
				// Residence is optional; a value such as "a, b" is split on commas and trimmed
				// into residence[0]="a" and residence[1]="b".
				if (!PlatformUtils.isEmpty(caller.getInput("Residence"))) 
				{
    			String[] _aResidence = PlatformUtils.split(caller.getInput("Residence"), ",");
    			for (int i=0; i<_aResidence.length; i++)
    			{
    			    statementData.set("/json/residence[" + i + "]", _aResidence[i].trim(), JsonTypes.STRING);
    			}
				}
      }
			else if (op.equals(DROP_TABLE))
      {
				statementData.set("/json/operation", "drop_table", JsonTypes.STRING);
				statementData.set("/json/schema", caller.getInput("SchemaName"), JsonTypes.STRING);
				statementData.set("/json/table", caller.getInput("TableName"), JsonTypes.STRING);
      }
      else
      {
        throw new ScriptException("HarperDBExecuteOperation", "Unknown operation name: " + op);
      }
      // The serialized JSON goes into settings, which is passed to the call below together with
      // this object.
      settings.setValue("requestdata", statementData.toString());
     					
      // Now execute the DDL request
      resultHandler.call(new HarperDbJsonRequestHandler(), settings, this);      
    }
    catch (Exception e)
    {
      // Any exception raised while building or sending the request leaves this method wrapped in
      // WrappedException.
      throw new WrappedException(e);
    }
  }  

  /**
   * Marks the item as successful and optionally refreshes the cached metadata.
   */
  @Override
  public void processResponse(Item item) throws ScriptException
  {
    item.setValue("success", "true");

    // Metadata is refreshed only when the refreshcachedschemaafterddl setting reads as true, with
    // false as the fallback.
    if (PlatformUtils.toBoolean(settings.getValue("refreshcachedschemaafterddl"), false))
    {
      try
      {
				// The table schemas the connection has read are dropped, so stale ones are not reused.
				connection.refreshMetadata();
      }
      catch (Exception ex)
      {
				// A refresh failure is reported as a script error naming the operation read back
				// from the handler's operationname input.
				throw new ScriptException("HarperDBExecuteOperation", "RefreshCachedSchemaAfterDDL: Error refreshing metadata after execution of " + resultHandler.getInput("operationname") + ". Error: " + PlatformUtils.getMessage(ex) );
      }
    }
    // The item is copied to the output after success is set, so the emitted record carries that
    // flag.
    resultHandler.getOutputItem().copyFrom(item);
    resultHandler.pushRecord();
  }

  @Override
  public String getLabel()
  {
  	return "";
  }
}
