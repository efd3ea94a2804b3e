/*
 * Logical NOT condition over one operand, with three-valued results and optional join-constraint
 * information.
 */
package ObriLia;

public class NotClause extends BaseCondition implements Condition, Negatable {
    private boolean negated;

    private ExprSource source;

    private JoinClause target;

    private Comparator2 context;

    public NotClause(ExprSource source, Condition child, JoinClause target, boolean negated) {
        super("NOT", child);

        this.negated = negated;

        setOperand(source);

        this.source = source;
        this.target = target;
    }

    @Override
    public JoinClause getConstraints() {
        return target;
    }

    @Override
    public Condition getOperand() {
        return source;
    }

    /**
     * Must run before evaluate, which compares using the cursor stored here; the result type
     * follows the child condition when there is one.
     */
    @Override
    public void prepare(ExecutionContext ctx) throws ScriptException {
        super.prepare(ctx);
        context = ctx.getCursor();
        Condition condition = getChild();
        if (condition != null) {
            setResultType(condition.getResultType());
        }
    }

    /**
     * A NULL input gives NULL; a value that compares equal to FALSE gives TRUE; anything else
     * gives FALSE.
     */
    @Override
    protected ExprValue evaluate(ExprValue v) {
        if (v.isNull()) {
            return Booleans.NULL;
        }
        return v.compare(Booleans.FALSE, context) == 0 ? Booleans.TRUE : Booleans.FALSE;
    }

    @Override
    public boolean isUnary() {
        return true;
    }

    /**
     * True when either this clause's flag or the base class reports negation.
     */
    @Override
    public boolean isNegated() {
        return super.isNegated() || negated;
    }

    @Override
    public boolean hasConstraint() {
        return target != null || super.hasConstraint();
    }

    /**
     * Null when there is no target or the target has no table.
     */
    @Override
    public String getConstraintName() {
        return target == null ? null : target.getTable() == null ? null : target.getTable().getName();
    }

    @Override
    protected ExprValue evaluateFallback(ExprValue v) {
        return evaluate(v);
    }
}
