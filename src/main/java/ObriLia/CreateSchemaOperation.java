/*
 * Runs a CreateSchema script operation. It checks permissions, looks up a table and its columns on
 * the connection, and builds schema text from them and the request inputs. The text is then
 * delivered to a file, an output stream or a base64 output. The string constants are input and
 * property names, and getLabel returns the XML description of the inputs and outputs. execute
 * calls buildSchemaText, which calls applyFileName before generating the text.
 */
package ObriLia;

import java.io.IOException;
import java.io.OutputStream;

public class CreateSchemaOperation implements ItemKey {
   public static final String catalogName = "CatalogName";
   public static final String schemaName = "SchemaName";
   public static final String tableName = "TableName";
   public static final String fileName = "FileName";
   public static final String simplifyNames = "SimplifyNames";
   public static final String getOp = "GetOp";
   public static final String postOp = "PostOp";
   public static final String mergeOp = "MergeOp";
   public static final String deleteOp = "DeleteOp";
   public static final String getDeletedOp = "GetDeletedOp";
   public static final String attributePrefix = "rsdattr:";
   public static final String useSimpleNames = "UseSimpleNames";
   public static final String apiVersion = "20";

   @Override
   public String getLabel() {
      return "<rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table.\">\r\n  <input name=\"TableName\"       desc=\"The name of the table.\" required=\"True\"/>\r\n  <input name=\"FileName\"        desc=\"The full file path and name of the schema to generate. If not set the FileData output is used instead.\" />\r\n  <input name=\"FileStream\"      desc=\"OutputStream to write the created schema.\"  streamoutput=\"true\"  />\r\n  <input name=\"SimplifyNames\"   desc=\"Whether to output simple names for columns or not. Default is to simplify.\"/>\r\n  <input name=\"GetOp\"           desc=\"The name of the op used for executing a get.\"/>\r\n  <input name=\"PostOp\"          desc=\"The name of the op used for executing an insert.\"/>\r\n  <input name=\"MergeOp\"         desc=\"The name of the op used for executing an update.\"/>\r\n  <input name=\"DeleteOp\"        desc=\"The name of the op used for executing a delete.\"/>\r\n  <input name=\"GetDeletedOp\"    desc=\"The name of the op used for executing a getdeleted.\"/>\r\n  <output name=\"Result\"         desc=\"Returns Success or Failure.\"/>\r\n  <output name=\"FileData\"       desc=\"The generated schema encoded in base64. Only returned if FileName is not set.\"/>\r\n</rsb:info>";
   }

   @Override
   public void execute(ScriptCaller request) throws ScriptException {
      DriverConnection connection = (DriverConnection)request.getObject("connection");
      connection.checkPermission("createschema", "CreateSchema");
      String file = request.getInput("FileName");
      // Disk access needs its own permission, checked only when a file name is given.
      if (!PlatformUtils.isEmpty(file)) {
         connection.checkPermission("diskio", "CreateSchema");
      }

      // The stream is looked up under the input name with a stream: prefix.
      OutputStream stream = (OutputStream)request.getObject("stream:FileStream");
      String schemaText = this.buildSchemaText(request);
      // The text goes to the file if one is named, else to the stream if one is supplied, else to
      // the filedata output as base64; only one of them is used.
      if (!PlatformUtils.isEmpty(file)) {
         writeFile(file, schemaText);
      } else if (stream != null) {
         try {
            stream.write(PlatformUtils.toBytes(schemaText));
         } catch (IOException e) {
            throw new ScriptException("500", PlatformUtils.getMessage(e));
         } finally {
            // The stream is closed whether or not the write failed, and an error while closing is
            // ignored.
            try {
               stream.close();
            } catch (Exception ignored) {
            }

         }
      } else {
         request.setOutput("filedata", PlatformUtils.base64Encode(schemaText));
      }

      // Reached only if delivery did not throw; a single record reports success.
      request.setOutput("result", "success");
      request.pushRecord();
   }

   private String buildSchemaText(ScriptCaller request) throws ScriptException {
      DriverConnection connection = (DriverConnection)request.getObject("connection");
      String catalog = PlatformUtils.valueOrDefault(request.getInput("CatalogName"), (String)null);
      String schema = PlatformUtils.valueOrDefault(request.getInput("SchemaName"), (String)null);
      String table = request.getInput("TableName");

      try {
         // The flag is set for the table and column lookups and cleared after them; failures to
         // set it are ignored.
         connection.setProperty("_ignore_generateschemafiles", "true");
      } catch (Exception ignored) {
      }

      TableInfo tableInfo = SchemaGenerator.getTable(connection, catalog, schema, table, true, false);
      tableInfo = this.applyFileName(tableInfo, request.getInput("FileName"));
      ColumnInfo[] columns = SchemaGenerator.getColumns(connection, (String)null, schema, table);

      try {
         connection.setProperty("_ignore_generateschemafiles", "false");
      } catch (Exception ignored) {
      }

      // The schema file's own settings; the connection's options (and its credentials) stay out of it.
      Item settings = ItemFactory.create();
      // Inputs whose names begin with rsdattr: in any letter case become schema settings with the
      // prefix removed, so rsdattr:Timeout becomes Timeout.
      String[] attributeNames = request.getInputItem().getNames().stream().filter(n -> n.toLowerCase().startsWith("rsdattr:")).toArray(String[]::new);
      String[] names = attributeNames;
      int count = attributeNames.length;

      for(int i = 0; i < count; ++i) {
         String attributeName = names[i];
         settings.setValue(attributeName.substring("rsdattr:".length()), request.getInput(attributeName));
      }

      // Names are simplified only when both the SimplifyNames input and the connection's
      // UseSimpleNames property allow it, and each defaults to true.
      boolean simplify = PlatformUtils.toBoolean(request.getInput("SimplifyNames"), true);
      if (simplify) {
         simplify = PlatformUtils.toBoolean(connection.getProperty("UseSimpleNames"), true);
      }

      return SchemaGenerator.generateSchema(tableInfo, columns, settings, request.getInput("GetOp"), request.getInput("PostOp"), request.getInput("MergeOp"), request.getInput("DeleteOp"), request.getInput("GetDeletedOp"), simplify);
   }

   /**
    * Returns the table unchanged for an empty file name or if rebuilding fails. Otherwise it
    * returns a new TableInfo with every field kept except the name, which becomes the file's base
    * name.
    */
   public TableInfo applyFileName(TableInfo table, String file) {
      if (PlatformUtils.isEmpty(file)) {
         return table;
      } else {
         try {
            file = PlatformUtils.getBaseName(file);
            table = TableInfo.create(table, table.getCatalog(), table.getSchema(), file, table.getType(), table.getRemarks(), table.getProperties(), table.getOptions());
         } catch (Exception ignored) {
         }

         return table;
      }
   }

   /**
    * Writes the schema file in UTF-8 over what it held. It is written plain, as ProtectedFileIO does
    * at level 2 (none); that class stays out of the build, since its keyed streams are not written.
    */
   private static void writeFile(String file, String text) throws ScriptException {
      try {
         java.nio.file.Files.write(java.nio.file.Paths.get(file), PlatformUtils.toBytes(text));
      } catch (Exception e) {
         // Any failure, including a bad path, becomes a ScriptException with code 500 that names
         // the file.
         throw new ScriptException("500", "Unable to write " + file + ": " + PlatformUtils.getMessage(e));
      }
   }
}
