package ObriLia;

/**
 * The pipeline stage for ORDER BY. HarperDB sorts the rows itself, so this stage passes the
 * statement on to the source unchanged: table schemas and the cursor sink come from the next
 * stage.
 */
public class OrderByConversion extends MetadataProviderWrapper {
  public OrderByConversion(DriverConnection connection, SwitchListener next) {
    super(connection, next);
  }
}
