/*
 * Helpers for CSV operations driven by a ScriptCaller. They read named inputs (trimmed,
 * comma-split, or gathered by prefix into maps) and check column names against a lowercase list.
 * They also move file data as UTF-8 through the file service the caller holds under file.service.
 * readData prefers inline data over the file, while writeFile and deleteFile do nothing when no
 * path is given. compareValues orders cell text as numbers, then dates, then strings, and
 * quoteFields wraps a value in double quotes only when needed.
 */
package ObriLia;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class CsvUtil {

   public static final String CSV_NAMESPACE_DECL = "<ns prefix=csv name=http://www.vendor.example/ns?CsvOps/v2/>";
   public static final String CSV_OP_NAME = "rsb:csv";
   public static final String FILE_PARAM = "file";
   public static final String DATA_PARAM = "data";
   public static final String FROM_ROW_PARAM = "fromrow";
   public static final String MAX_ROWS_PARAM = "maxrows";
   public static final String RECORD_PARAM_PREFIX = "rec:*";
   public static final String NEW_PARAM_PREFIX = "new:*";
   public static final String OP_PARAM_PREFIX = "op:*";
   public static final String COLS_PARAM = "cols";
   public static final String COL_NAMES_PARAM = "colnames";
   public static final String SORT_PARAM = "sort";
   public static final String MAP_PARAM_PREFIX = "map:*";
   public static final String UNIT_TEST_FLAG_PARAM = "thisisunittestflg";
   public static final String SEPARATOR_PARAM = "separator";
   public static final String REQUIRE_HEADER_PARAM = "requireheader";


   public static final String ALL_COLUMNS = "*";
   public static final int FROM_ROW_DEFAULT = 0;
   public static final int MAX_ROWS_DEFAULT = -1;

   public static final String FILE_INPUT_DESC = "<input name=file desc='The path to the comma delimited file.'/>";
   public static final String DATA_INPUT_DESC = "<input name=data desc='The data of the comma delimited file.' style='multiline'/>";
   public static final String FROM_ROW_INPUT_DESC = "<input name=fromrow desc='Number of rows to skip from start. Default (0) starts at the first row.' default='0'/>";
   public static final String MAX_ROWS_INPUT_DESC = "<input name=maxrows desc='Maximum number of rows to return from the database. Default (-1) gets all of the results.' default='-1'/>";
   public static final String RECORD_INPUT_DESC = "<input name=rec:* desc='The record attributes that will be used for searching.'/>";
   public static final String NEW_INPUT_DESC = "<input name=new:* desc='The record attributes that will be used for the update.' required=true/>";
   public static final String OP_INPUT_DESC = "<input name=op:* desc='The operator used to filter rows as per criteria specified using rec:*.' values='=,<>,>,<,>=,<=,LIKE' default='='/>";
   public static final String COLS_INPUT_DESC = "<input name=cols desc='The columns that will constitute the result. These can be comma separated. Default (*) includes all columns.' default='*' required=true/>";
   public static final String COL_NAMES_INPUT_DESC = "<input name=colnames desc='The column names that will be used for the result. These can be comma separated.' />";
   public static final String SORT_INPUT_DESC = "<input name=sort desc='The columns used to sort the result preceded with +/- for ascending or descending. These can be comma separated.'/>";
   public static final String SEPARATOR_INPUT_DESC = "<input name=separator desc='The separator used to seperate columns.' values='comma,tab' default='comma' />";
   public static final String REQUIRE_HEADER_INPUT_DESC = "<input name=requireheader desc='The boolean value that indicates whether the first row of data was treated as column header. If FALSE, use generic column names (i.e. c1, c2, etc).' values='TRUE,FALSE' default='TRUE' />";
   public static final String OUTPUT_DESC = "<output name=* desc='Output varies based upon the cols parameter and table definition.' />";

   private static final String FILE_SERVICE_KEY = "file.service";
   private static String CHARSET = "UTF-8";

   /**
    * The pattern is a regular expression, and in the replacement $ and backslash have special
    * meaning, as in String.replaceAll.
    */
   public static String regexReplace(String input, String pattern, String replace) {
      return input.replaceAll(pattern, replace);
   }

   /**
    * Throws ClassCastException unless arg is an Integer, and NullPointerException when it is null.
    */
   public static int toInt(Object arg) {
      return ((Integer)arg).intValue();
   }

   public static int parseIntValue(String val) throws NumberFormatException {
      return Integer.parseInt(val);
   }

   /**
    * A whitespace-only string counts as non-empty here.
    */
   public static boolean isEmpty(String value) {
      return value == null || value.length() <= 0;
   }

   /**
    * Any input whose name matches the map:* prefix makes the call fail.
    */
   public static void checkNoColumnMappings(ScriptCaller req) throws ScriptException {
      String[] mapParams = req.getInputItem().findNames(MAP_PARAM_PREFIX);
      if (mapParams != null && mapParams.length > 0) {
         throw new WrappedException("Column mappings are not supported in this version.");
      }
   }

   /**
    * Inline data wins when present; otherwise the file named by the file input is read in full
    * through the file service. When data is empty but the unit-test flag input is set, the empty
    * data is returned as is and no file is touched.
    */
   public static String readData(ScriptCaller req) throws ScriptException {
      String filePath = getParam(req, FILE_PARAM);
      String data = req.getInput(DATA_PARAM);
      if (isEmpty(data) && isEmpty(req.getInput(UNIT_TEST_FLAG_PARAM))) {
         if (isEmpty(filePath)) {
            throw new WrappedException("The data and file should not be both empty.");
         }
         StringBuffer sb = new StringBuffer();
         InputStream is = null;
         InputStreamReader reader = null;
         try {
            is = CsvUtil.getFileService(req).openRead(filePath, "r", false);
            reader = new InputStreamReader(is, CHARSET);
            int c;
            // Characters are appended one at a time until the reader reports end of stream with
            // -1.
            while((c = reader.read()) != -1){
               sb.append((char) c);
            }
         } catch (Throwable t) {
            throw new WrappedException("Unable to read the file " + filePath + ". Error: " + t.getMessage());
         } finally {
            if (reader != null) {
               try {
                  reader.close();
               } catch (IOException ex) {
                  throw new WrappedException(ex.getMessage());
               }
            }
            if (is != null) {
               try {
                  is.close();
               } catch (IOException ex) {
                  throw new WrappedException(ex.getMessage());
               }
            }
         }
         return sb.toString();
      }
      return data; 
   }
   /**
    * An empty or missing file input makes this a silent no-op; otherwise the path is resolved and
    * the whole data is written as UTF-8.
    */
   public static void writeFile(ScriptCaller req, String data) throws ScriptException {
      String filePath = getParam(req, FILE_PARAM);
      if (isEmpty(filePath)) {
         return;
      }
      filePath = PlatformUtils.resolvePath(filePath);
      OutputStream os = null;
      OutputStreamWriter writer = null;
      try {
         os = CsvUtil.getFileService(req).openWrite(filePath, "w", true);
         writer = new OutputStreamWriter(os, CHARSET);
         writer.write(data);
      } catch (Throwable t) {
         throw new WrappedException("Failed to create new file: " + filePath + ". " + t.getMessage());
      } finally {
         if (writer != null) {
            try {
               writer.close();
            } catch (IOException ex) {
               throw new WrappedException(ex.getMessage());
            }
         }
         if (os != null) {
            try {
               os.close();
            } catch (IOException ex) {
               throw new WrappedException(ex.getMessage());
            }
         }
      }
   }

   /**
    * Like writeFile, nothing happens when no file path is given; an IOException from the delete is
    * wrapped together with the path.
    */
   public static void deleteFile(ScriptCaller req) throws ScriptException {
      String filePath = getParam(req, FILE_PARAM);
      if (isEmpty(filePath)) {
         return;
      }
      filePath = PlatformUtils.resolvePath(filePath);
      try {
         CsvUtil.getFileService(req).delete(filePath);
      } catch (IOException ex){
         throw new WrappedException("Unable to delete " + filePath + ". Error: " + ex.getMessage());
      }
   }
   /**
    * Never returns null: missing or empty inputs give the empty string and other values are
    * trimmed, so callers can test the result with isEmpty.
    */
   public static String getParam(ScriptCaller req, String param) throws ScriptException {
      String pValue = req.getInput(param);
      if (isEmpty(pValue)) {
         return "";
      }
      return pValue.trim();
   }

   /**
    * Comma-split values with empty pieces removed, or null when nothing is left.
    */
   public static String[] getParamValues(ScriptCaller req, String param) throws ScriptException {
      return splitParam(req, param, true);
   }

   public static String[] splitParam(ScriptCaller req, String param, boolean shouldHaveValues) throws ScriptException {
      return splitParamChecked(req, param, shouldHaveValues, false, null);
   }

   /**
    * Returns null for an empty input. With shouldHaveValues, a,,b gives [a, b], but a, ,b gives
    * [a, "", b], because the single-space piece has length 1 and only becomes empty in the trim
    * below.
    */
   public static String[] splitParamChecked(ScriptCaller req, String param, boolean shouldHaveValues, boolean checkColumnNames, Vector validColumnNames) throws ScriptException {
      String pOriginalValue = getParam(req, param);
      if (isEmpty(pOriginalValue)) {
         return null;
      }
      // String.split drops trailing empty pieces, so a,b, yields two values even without
      // filtering, and ,,, yields none.
      String[] pValues = pOriginalValue.split(",");
      if (shouldHaveValues) {
         Vector noEmptys = new Vector();
         for (int i = 0; i < pValues.length; i++) {
            if (!CsvUtil.isEmpty(pValues[i])) {
               noEmptys.add(pValues[i]);
            }
         }
         if (noEmptys.size() == 0) {
            return null;
         }
         pValues = new String[noEmptys.size()];
         noEmptys.toArray(pValues);
      }
      for (int i = 0; i < pValues.length; i++) {
         pValues[i] = pValues[i].trim();
         // Validation sees the trimmed value and uses the parameter name as error context.
         if (checkColumnNames) {
            validateColumnNameWithContext(pValues[i], validColumnNames, param);
         }
      }
      return pValues;
   }

   public static Hashtable getParamMap(ScriptCaller req, String prefix) throws ScriptException {
       return getPrefixedMap(req, prefix, false, null);
   }

   /**
    * Keys drop the prefix except for its trailing '*' length: for rec:* (length 5), the input
    * rec:city becomes key city via substring(4). Returns null rather than an empty map when no
    * names match. With checkColumnNames, each key is validated with the full input name as
    * context.
    */
   public static Hashtable getPrefixedMap(ScriptCaller req, String prefix, boolean checkColumnNames, Vector validColumnNames) throws ScriptException {
      String[] params = req.getInputItem().findNames(prefix);
      if (params != null && params.length > 0) {
         Hashtable map = new Hashtable();
         for (int i = 0; i < params.length; i++) {
            String p = params[i];
            if (checkColumnNames) {
               validateColumnNameWithContext(p.substring(prefix.length() - 1), validColumnNames, p);
            }
            map.put(p.substring(prefix.length() - 1), req.getInput(p));
         }
         return map;
      } else {
         return null;
      }
   }

   public static void validateColumnName(String col, Vector validNames) throws ScriptException {
      validateColumnNameWithContext(col, validNames, null);
   }
   
   /**
    * Lowercases col before the lookup, so validNames must hold lowercase names; the context text
    * is appended to the error message.
    */
   public static void validateColumnNameWithContext(String col, Vector validNames, String context) throws ScriptException {
      if (col != null) {
         col = col.toLowerCase();
      }
      if (!validNames.contains(col)) {
         throw new WrappedException("The column name " + col + " could not be found in the data. " + context);
      }
   }

   /**
    * Maps generic names to their number, so C3 or c3 gives 3. A name without the c prefix, a bare
    * c, or a non-numeric tail throws. The number is not range-checked, so c0 and c-1 come back as
    * 0 and -1.
    */
   public static int parseColumnIndex(String col) throws ScriptException {
      if (!CsvUtil.isEmpty(col)) {
         col = col.toLowerCase();
         if (col.startsWith("c")) {
            col = col.substring("c".length());
            try {
               return CsvUtil.parseIntValue(col);
            } catch (Exception ex) {
               //Not a number, fall through to the error below
            }
         }
      }
      throw new WrappedException("The column name " + col + " could not be found in the data. ");
   }

   /**
    * Fails instead of returning null when the caller holds no object under file.service.
    */
   public static FileService getFileService(ScriptCaller req) throws ScriptException {
      FileService fileService = (FileService)req.getObject(FILE_SERVICE_KEY);
      if (fileService == null) {
         throw new WrappedException("The Service 'file.service' can not be found.");
      }
      return fileService;
   }

   //Replaces runs of unsupported characters with a single '_'; a ':' after the first kept character also becomes '_'
   public static String toSafeName(String name) {
      StringBuffer safeName = new StringBuffer();
      char prev = '.';
      boolean colonAllowed = false;
      char[] chars = name.toCharArray();
      char c;
      for (int i = 0; i < chars.length; i++) {
         c = chars[i];
         if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == ':') {
            // A colon is kept only as the first kept character or right after an underscore;
            // elsewhere it becomes one '_'. For example a:b gives a_b, :a stays :a, and a :b gives
            // a_:b because the space turns into '_' first.
            if (c != ':' || !colonAllowed || prev == '_') {
               colonAllowed = true;
               prev = c;
               safeName.append(c);
            } else {
               if (prev != '_') {
                  safeName.append('_');
                  prev = '_';
               }
            }
         } else if (prev != '_') {
            safeName.append('_');
            prev = '_';
         }
      }
      // A final pass replaces each non-overlapping pair of underscores with one, so underscores
      // kept from the input also shrink, as a__b becomes a_b.
      return regexReplace(safeName.toString(), "__", "_");
   }

   /**
    * Only the exact lowercase words comma and tab are accepted, with an empty input meaning comma;
    * anything else throws.
    */
   public static String getSeparator(ScriptCaller req) throws ScriptException {
      String operator = getParam(req, SEPARATOR_PARAM);
      if (isEmpty(operator)) {
         operator = "comma";
      }
      if ("comma".equals(operator)) {
         return ",";
      } else if ("tab".equals(operator)) {
         return "\t";
      } else {
         throw new WrappedException("Invalid operator " + operator);
      }
   }
   /**
    * True only for the exact, case-sensitive text TRUE after trimming; true, yes or a missing
    * input all give false.
    */
   public static boolean getBoolParam(ScriptCaller req, String key) throws ScriptException {
      return "TRUE".equals(getParam(req, key));
   }

   public static boolean isHeaderRequired(ScriptCaller req) throws ScriptException {
      return getBoolParam(req, REQUIRE_HEADER_PARAM);
   }

   /**
    * Tries a double first, then a date in the default locale's default date format, and falls back
    * to the original string; so 1e3 parses as 1000.0.
    */
   private static Object parseValue(String strValue) {
      try {
         return Double.valueOf(Double.parseDouble(strValue));

      } catch (Exception ex) {
         try {
            return DateFormat.getDateInstance().parse(strValue);

         } catch (Exception exDate) {
            return strValue;

         }
      }
   }

   /**
    * Nulls sort before any value, and two nulls are equal. Values compare numerically or as dates
    * only when both sides parse to the same kind; otherwise the raw strings compare
    * lexicographically, so 10 vs 9 is positive while 10 vs abc compares the text.
    */
   public static int compareValues(String v1, String v2, Hashtable valueCache) {
      int compareResult = 0;
      if (v1 == null) {
         if (v2 != null) {
            compareResult = -1;
         }
      } else if (v2 == null) {
         compareResult = 1;
      } else {
         // valueCache belongs to the caller and is keyed by raw text, so reusing one table across
         // a sort parses each distinct value only once.
         Object o1 = valueCache.containsKey(v1) ? valueCache.get(v1) : parseValue(v1);
         Object o2 = valueCache.containsKey(v2) ? valueCache.get(v2) : parseValue(v2);
         if (o1 instanceof Double && o2 instanceof Double) {
            compareResult = Double.compare(((Double)o1).doubleValue(), ((Double)o2).doubleValue());
         } else if (o1 instanceof Date && o2 instanceof Date) {
            compareResult = ((Date)o1).compareTo((Date)o2);
         } else {
            compareResult = v1.compareTo(v2);
         }
         // Stores each newly parsed value, strings included, so the table grows by one entry per
         // distinct value seen.
         if (!valueCache.containsKey(v1)) {
            valueCache.put(v1, o1);
         }
         if (!valueCache.containsKey(v2)) {
            valueCache.put(v2, o2);
         }
      }
      return compareResult;
   }

   public static String csvQuote(String s)
   {
     return quoteIfNeeded(s,",");
   }
   
   public static String quoteIfNeeded(String s, String els)
   {
     return quoteFields(s,new String[]{els});
   }
   /**
    * The loop stops after the first separator that forces quoting, so a value is wrapped at most
    * once. Quoting doubles every inner double quote, so a"b becomes "a""b" inside outer quotes.
    */
   public static String quoteFields(String s, String[] els)
   {
     String ns = s;

     for (String el : els)
     {
       // Quoting is skipped when the value is empty or contains neither this separator nor a
       // double quote, CR or LF; the quote and line-break tests look at the original s.
       if (PlatformUtils.isEmpty(ns) || (ns.indexOf(el) < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0)) {
         // An empty string becomes two double quote characters.
         if ("".equals(ns))
           ns = "\"\"";
       }
       else
       {
         boolean quote = true;
         StringBuilder sb = new StringBuilder(ns.length());
         sb.append("\"");
         for (int i = 0; i < ns.length(); i++) {
           char c = ns.charAt(i);
           if (c == '"')
             sb.append("\"\"");
           else
             sb.append(c);
         }
         sb.append("\"");
         ns = sb.toString();
         if (quote) {
           break;
         }
       }
     }
     return ns;
   }
}
