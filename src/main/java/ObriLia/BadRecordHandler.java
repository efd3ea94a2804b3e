/*
 * Passes each record on to the wrapped result handler after flagging it as an error; with a null
 * handler, records are silently dropped.
 */
package ObriLia;

public class BadRecordHandler implements ResultCallback {
   private ResultHandler handler = null;
   
   public BadRecordHandler(ResultHandler rs) {
	   this.handler = rs;
   }

   @Override
   public void onRecord(ExecutionContext ctx, ResultItemData row) throws ScriptException {
	   if (this.handler != null) {
		   ItemWrapper iw = new ItemWrapper(row);
		   iw.setError(true);
		   handler.processResponse(iw);
	   }
   }
}
