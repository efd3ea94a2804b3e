package ObriLia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Generates a schema file for one table, written to a file, to a stream, or as base64 output.
 */
public class CreateSchemaOperation implements Executable {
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
   public String getInfo() {
      return "<rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table.\">\r\n  <input name=\"TableName\"       desc=\"The name of the table.\" required=\"True\"/>\r\n  <input name=\"FileName\"        desc=\"The full file path and name of the schema to generate. If not set the FileData output is used instead.\" />\r\n  <input name=\"FileStream\"      desc=\"OutputStream to write the created schema.\"  streamoutput=\"true\"  />\r\n  <input name=\"SimplifyNames\"   desc=\"Whether to output simple names for columns or not. Default is to simplify.\">\r\n  <input name=\"GetOp\"           desc=\"The name of the op used for executing a get.\"/>\r\n  <input name=\"PostOp\"          desc=\"The name of the op used for executing an insert.\"/>\r\n  <input name=\"MergeOp\"         desc=\"The name of the op used for executing an update.\"/>\r\n  <input name=\"DeleteOp\"        desc=\"The name of the op used for executing a delete.\"/>\r\n  <input name=\"GetDeletedOp\"    desc=\"The name of the op used for executing a getdeleted.\"/>\r\n  <output name=\"Result\"         desc=\"Returns Success or Failure.\"/>\r\n  <output name=\"FileData\"       desc=\"The generated schema encoded in base64. Only returned if FileName is not set.\"/>\r\n</rsb:info>";
   }

   @Override
   public void execute(Request request) throws FunctionException {
      SecuredConnection connection = (SecuredConnection)request.getObject("connection");
      // Writing to a file needs the diskio permission on top of createschema.
      connection.checkPermission("createschema", "CreateSchema");
      String file = request.getInput("FileName");
      if (!OsUtils.isEmpty(file)) {
         connection.checkPermission("diskio", "CreateSchema");
      }

      OutputStream stream = (OutputStream)request.getObject("stream:FileStream");
      String schemaText = this.buildSchemaText(request);
      // FileName takes priority over FileStream. If neither is set, the schema is returned as
      // base64 filedata.
      if (!OsUtils.isEmpty(file)) {
         ProtectedFileIO.writeText(request, schemaText, file, 2, false);
      } else if (stream != null) {
         try {
            stream.write(OsUtils.toUtf8Bytes(schemaText));
         } catch (IOException e) {
            throw new FunctionException("500", OsUtils.errorMessage(e));
         } finally {
            try {
               // The stream is closed even on failure. Close errors are ignored.
               stream.close();
            } catch (Exception ignored) {
            }

         }
      } else {
         request.setOutput("filedata", OsUtils.base64Encode(schemaText));
      }

      request.setOutput("result", "success");
      request.flushOutput();
   }

   private String buildSchemaText(Request request) throws FunctionException {
      ProviderConnection connection = (ProviderConnection)request.getObject("connection");
      String catalog = OsUtils.valueOrDefault(request.getInput("CatalogName"), (String)null);
      String schema = OsUtils.valueOrDefault(request.getInput("SchemaName"), (String)null);
      String table = request.getInput("TableName");

      try {
         // The flag is set during the metadata lookup and cleared afterwards. If a lookup throws,
         // the flag stays true.
         connection.setProperty("_ignore_generateschemafiles", "true");
      } catch (Exception ignored) {
      }

      TableInfo tableInfo = SchemaGenerator.getTable(connection, catalog, schema, table, true, false);
      tableInfo = this.applyFileName(tableInfo, request.getInput("FileName"));
      // The columns are looked up with a null catalog, unlike the table lookup.
      ColumnInfo[] columns = SchemaGenerator.getColumns(connection, (String)null, schema, table);

      try {
         connection.setProperty("_ignore_generateschemafiles", "false");
      } catch (Exception ignored) {
      }

      ConnectionSettings settings = request.getSettings();
      String[] attributeNames = request.getInputs().matching("rsdattr:*");
      String[] names = attributeNames;
      int count = attributeNames.length;

      for(int i = 0; i < count; ++i) {
         String attributeName = names[i];
         // Inputs named rsdattr:X become setting X.
         settings.set(attributeName.substring("rsdattr:".length()), request.getInput(attributeName));
      }

      boolean simplify = OsUtils.parseBoolean(request.getInput("SimplifyNames"), true);
      if (simplify) {
         // Simplifying needs both SimplifyNames and the UseSimpleNames connection property. Each
         // defaults to true.
         simplify = OsUtils.parseBoolean(connection.getProperty("UseSimpleNames"), true);
      }

      return SchemaGenerator.generateSchema(tableInfo, columns, settings, request.getInput("GetOp"), request.getInput("PostOp"), request.getInput("MergeOp"), request.getInput("DeleteOp"), request.getInput("GetDeletedOp"), simplify);
   }

   /**
    * Renames the table to the base name of the file. On failure the table is returned unchanged.
    */
   public TableInfo applyFileName(TableInfo table, String file) {
      if (OsUtils.isEmpty(file)) {
         return table;
      } else {
         try {
            file = OsUtils.getBaseName(file);
            table = TableInfo.create(table, table.getCatalog(), table.getSchema(), file, table.getType(), table.getRemarks(), table.getProperties(), table.getOptions());
         } catch (Exception ignored) {
         }

         return table;
      }
   }
}
