/*
 * Rewrites a TRUNCATE call that has one or two arguments into a TRUNC call with the same arguments
 * through rewriteCall; any other argument count returns the node unchanged.
 */
package ObriLia;

/// <exclude/>
class TruncateFunction extends BaseFunctionRule implements FunctionRule {
    private static final String FUNCTION_NAME = "TRUNCATE";

    @Override
    public Expression rewrite(Expression node) throws Exception {
        ExprList params = ((FunctionCall) node).getArguments();

        if (params.size() != 1 && params.size() != 2) {
            return node;
        }

        return rewriteCall("TRUNC", params, (FunctionCall) node);
    }

    @Override
    public boolean isApplicable(Expression node) {
        return isFunction(FUNCTION_NAME, node);
    }
}
