/*
 * Prints each non-null log message as a line on standard output while holding the shared lock; log
 * type and flag are ignored, and flushing and closing do nothing.
 */
package ObriLia;

import java.util.Vector;

class ConsoleLogSession extends LogSession {
   public ConsoleLogSession(String title, String filter, Vector dirtyStates) {
      super(title, filter, dirtyStates);
   }

   @Override
   protected void writeLog(int logType, String message, boolean flag) throws Exception {
      synchronized(this.lock) {
         if (message != null && System.out != null) {
            System.out.println(message);
         }
      }
   }

   @Override
   protected void flushLog() throws Exception {
   }

   @Override
   protected void closeLog() throws Exception {
   }
}
