package ObriLia;

/** The kinds of statement pipeline DialectRegistry.createPipeline builds. */
public enum PipelineType {
  /** Constraint, query-split and order-by stages in front of HarperDB, returned as the FromEvaluator. */
  FULL,
  /** Constraint and order-by stages in front of HarperDB, returned as the order-by stage. */
  DEFAULT
}
