package ObriLia;

/**
 * The pipeline stage for WHERE conditions. HarperDB evaluates WHERE itself, so this stage passes
 * the statement on to the source unchanged: table schemas and the cursor sink come from the next
 * stage.
 */
public class ConstraintConversion extends MetadataProviderWrapper {
  public ConstraintConversion(DriverConnection connection, SwitchListener next) {
    // No call is overridden, so each one keeps the wrapper's handling over the next stage.
    super(connection, next);
  }
}
