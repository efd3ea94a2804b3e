package ObriLia;

/** A call that a FunctionMapperBase made of an expression, computed on a row. */
public interface Function {
  /**
   * Errors of the computation pass to the caller.
   */
  ExprValue evaluate(ScanRow context) throws Exception;
}
