/*
 * Accumulates semicolon-separated name=value pairs into one connection string, quoting values
 * where needed; reset starts a new, empty string.
 */
package ObriLia;

import java.util.regex.Pattern;

public class ConnectionStringBuilder {
   private static Pattern safeValuePattern = Pattern.compile("^[^\"'=;\\s\\p{Cc}]*$");
   private StringBuilder builder = new StringBuilder();

   public void put(String name, String value) {
      appendPair(this.builder, name, value);
   }

   public String build() {
      return this.builder.toString();
   }

   public void reset() {
      this.builder = new StringBuilder();
   }

   private static void appendPair(StringBuilder target, String name, String value) {
      // A null name adds nothing. A separator goes in only between pairs, never after an existing
      // trailing semicolon.
      if (name != null) {
         if (target.length() > 0 && target.charAt(target.length() - 1) != ';') {
            target.append(";");
         }

         // Any = in the name is doubled; a null value leaves name= with nothing after it.
         target.append(name.replaceAll("=", "=="));
         target.append("=");
         if (value != null) {
            // Values free of quotes, =, ;, whitespace and control characters go in bare, and an
            // empty value becomes ''.
            if (safeValuePattern.matcher(value).find()) {
               target.append(value.equals("") ? "''" : value);
            } else {
               char quote;
               // A value with double but no single quotes, such as a"b, is wrapped in single
               // quotes unchanged; any other value goes in double quotes with each inner double
               // quote doubled.
               if (value.indexOf(34) > -1 && value.indexOf(39) == -1) {
                  quote = '\'';
                  target.append(quote);
                  target.append(value);
                  target.append(quote);
               } else {
                  quote = '"';
                  target.append(quote);
                  target.append(value.replaceAll("\"", "\"\""));
                  target.append(quote);
               }
            }
         }

      }
   }
}
