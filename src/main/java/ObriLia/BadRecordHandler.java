package ObriLia;

public class BadRecordHandler implements RecordErrorHandler {
   private ResponseSink handler = null;
   
   public BadRecordHandler(ResponseSink rs) {
	   this.handler = rs;
   }

   @Override
   public void handleError(ExecutionContext ctx, ResultItemData row) throws FunctionException {
	   if (this.handler != null) {
		   ItemWrapper iw = new ItemWrapper(row);
		   iw.setError(true);
		   handler.write(iw);
	   }
   }
}
