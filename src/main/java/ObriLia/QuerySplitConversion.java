package ObriLia;

/**
 * The pipeline stage that would split a statement into parts run separately. HarperDB takes the
 * statement whole, so this stage passes the statement on to the source unchanged: table schemas
 * and the cursor sink come from the next stage.
 */
public class QuerySplitConversion extends MetadataProviderWrapper {
  public QuerySplitConversion(DriverConnection connection, SwitchListener next) {
    super(connection, next);
  }
}
