package ObriLia;

import java.util.Arrays;

/**
 * Which select items the dialect's NormalizationOptions name: a constant (ConstantColumn), a
 * condition (Criteria, or CriteriaWithNot under NOT) and another operation (OperationExpression).
 * Such an item requires normalization, which is supported when the options list its kind.
 */
final class NormalizationRules {
  private NormalizationRules() {
  }

  static boolean requiresNormalization(Expression e) {
    return kind(e) != null;
  }

  static boolean supportsNormalization(Expression e) {
    Object options = DialectRegistry.options.get(DialectOption.NormalizationOptions);
    // Unset options, or options that are not a String[], support nothing.
    return options instanceof String[] && Arrays.asList((String[]) options).contains(kind(e));
  }

  private static String kind(Expression e) {
    if (e instanceof Constant) {
      return "ConstantColumn";
    }
    // Only constants and binary expressions can need normalization.
    if (!(e instanceof BinaryExpression)) {
      return null;
    }
    Operator op = ((BinaryExpression) e).getOperator();
    // NOT is tested first, since its precedence of 3 would also make it a Criteria.
    return op == Operator.NOT ? "CriteriaWithNot" : op.isCondition() ? "Criteria" : "OperationExpression";
  }
}
