/*
 * Extends plan building so that a constant limit combined with an offset pushes an enlarged limit
 * up to the parent query's plan.
 */
package ObriLia;

import java.sql.Types;

class PagingPlanBuilder extends PlanBuilder
{
    public PagingPlanBuilder(final SelectNode queryBuilder) {
        super(queryBuilder);
    }
    
    @Override
    protected PlanNode buildPlan(final SelectNode qe) throws Exception {
        final SelectPlan plan = (SelectPlan)super.buildPlan(qe);
        if (plan == null) {
            return null;
        }
        // This applies only when the limit came as a constant and the query node has no limit of
        // its own; for example, offset 10 with limit 5 sets the parent limit to 15.
        boolean skipLimit = plan.getLimitExpression() instanceof Constant && qe.getLimit() == null;
        if (skipLimit) {
            final int offset = plan.getOffset();
            final int limit = plan.getLimit();
            if (limit > -1 && offset > 0) {
                // The parent plan has to fetch offset + limit rows so the offset can be applied afterwards.
                Integer temp = limit + offset;
                final Constant limitIdent = new Constant(new TypedValue(temp, Types.INTEGER, null));
                ((SelectPlan)plan.getParentQuery().getPlan()).setLimitExpression(limitIdent);
            }
        }
        return plan;
    }
}
