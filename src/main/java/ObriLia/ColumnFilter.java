/*
 * Walks the clauses of a parsed SQL statement and passes certain parts to the Collector. These are
 * right, full, natural and cross joins; FROM and HAVING; COUNT(DISTINCT ...); expr calls whose
 * first argument isn't an arithmetic operator; scalar subqueries; group-by and order-by items; and
 * WHERE comparisons. A comparison is passed on when it has an unregistered function, a subquery, a
 * column unknown to the ParseContext, a date or time column, or an IN or NOT IN operator. Each
 * collect method handles one clause on its own, and setCollector must be called first because
 * collector starts out null.
 */
package ObriLia;

import java.sql.Types;
import java.util.Hashtable;

/// <exclude/>
public class ColumnFilter extends BaseVisitor {
    public boolean cacheable = false;

    private Collector collector = null;
    private boolean includeAll = true;
    private String tableAlias = "";
    private String tableName = "";
    private int startOffset = -1;
    private int endOffset = -1;
    private boolean distinctAllowed = true;
    private boolean groupAllowed = true;
    private boolean hasLimit = false;
    private String orderColumn = "";
    private String orderDirection = "";
    private FunctionCall whereClause = null;
    Hashtable<String, String> aliasMap = null;
    Hashtable<String, String> reverseAliasMap = null;

    public void setIncludeAll(boolean value) {
        includeAll = value;
    }

    public boolean getIncludeAll() {
        return includeAll;
    }

    public void setCollector(Collector value) {
        collector = value;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getTableName() {
        return tableName;
    }

    public boolean isDistinctAllowed() {
        return distinctAllowed;
    }

    public boolean isGroupAllowed() {
        return groupAllowed;
    }

    public boolean hasLimit() {
        return hasLimit;
    }

    public String getOrderColumn() {
        return orderColumn;
    }

    public String getOrderDirection() {
        return orderDirection;
    }

    public FunctionCall getWhereClause() {
        return whereClause;
    }


    /**
     * FROM, joins and HAVING are read only when the statement is a SelectNode; the column checks
     * below run for any SqlNode.
     */
    public void collectSelect(SqlNode statement, ParseContext ctx) throws ScriptException {
        if (statement instanceof SelectNode) {
            SelectNode query = (SelectNode) statement;

            if (query.getFromExpr() != null) {
                collector.collect(((SelectNode) statement).getFromExpr());
            }

            if (query.getJoins() != null) {
                for (JoinClause constraint : query.getJoins()) {
                    // Other join types, such as inner and left joins, are not passed to the
                    // collector.
                    if (constraint.getJoinType() == JoinType.RIGHT || constraint.getJoinType() == JoinType.FULL || constraint.getJoinType() == JoinType.NATURAL
                            || constraint.getJoinType() == JoinType.CROSS) {
                        collector.collect(constraint);
                    }
                }
            }

            if (query.getHaving() != null) {
                collector.collect(query.getHaving());
            }
        }

        if (statement.getColumns() != null) {
            ExprList selects = statement.getColumns();

            for (int i = 0; i < selects.size(); i++) {
                if (selects.get(i) instanceof FunctionCall) {
                    FunctionCall func = (FunctionCall) selects.get(i);

                    // COUNT is collected only as COUNT(DISTINCT(x)): exactly one argument, which
                    // is itself a function named distinct, compared case-insensitively.
                    if (func.getName().toLowerCase().equals("count")) {
                        if (func.getArguments().size() == 1 && func.getArguments().get(0) instanceof FunctionCall
                                && ((FunctionCall) func.getArguments().get(0)).getName().toLowerCase().equals("distinct")) {
                            collector.collect(func);
                        }
                    } else if (func.getName().toLowerCase().equals("expr")) {
                        // An expr call is collected unless it has exactly three arguments and the
                        // first one's string value is one of the listed operators; e.g. expr('+',
                        // a, b) is skipped and expr('^', a, b) is collected.
                        ExprList args = func.getArguments();

                        if (args.size() != 3) {
                            collector.collect(func);
                        } else {
                            if (!PlatformUtils.asList(new String[]{"+", "-", "/", "*", "&", "||", "%"})
                                    .contains(((Expression) args.get(0)).getValue().asString(""))) {
                                collector.collect(func);
                            }
                        }
                    }
                } else if (selects.get(i) instanceof ScalarSubquery) {
                    // Scalar subqueries in the select list are always collected.
                    collector.collect(selects.get(i));
                }
            }
        }
    }

    /**
     * Throws when a non-empty GROUP BY is combined with DISTINCT. Otherwise it collects each
     * group-by expression except column references that are also a Wildcard or FunctionCall.
     */
    public void collectGroupBy(SqlNode statement, ParseContext ctx) throws ScriptException {
        if (statement instanceof QueryNode) {
            SelectNode query = (SelectNode) statement;

            if (query.getGroupBy() != null && query.getGroupBy().size() > 0) {
                if (query.isDistinct()) {
                    // The error is raised before any group-by item reaches the collector.
                    throw new ScriptException("HarperDBAttributeBuilder", "Unable to combine a DISTINCT query with a GROUP BY.");
                }

                for (Expression expression : query.getGroupBy()) {
                    if (expression instanceof ColumnRef) {
                        if (!(expression instanceof Wildcard) && !(expression instanceof FunctionCall)) {
                            collector.collect(expression);
                        }

                        continue;
                    }

                    collector.collect(expression);
                }
            }
        }
    }

    public void collectOrderBy(SqlNode statement, ParseContext ctx) throws ScriptException {
        if (statement instanceof QueryNode) {
            QueryNode query = (QueryNode) statement;

            if (query.getOrderBy() != null) {
                for (OrderItem orderItem : query.getOrderBy()) {
                    // Wildcard and function-call order items are skipped; every other item is
                    // collected as the whole OrderItem, including its direction.
                    if ((orderItem.getExpression() instanceof Wildcard) || (orderItem.getExpression() instanceof FunctionCall)) {
                        continue;
                    }

                    collector.collect(orderItem);
                }
            }
        }
    }

    /**
     * Only the WHERE clause is examined; scope and ctx are passed down to the recursion.
     */
    public void collectExpression(SqlNode statement, Scope scope, ParseContext ctx) throws ScriptException {
        collectColumns(statement.getWhere(), scope, ctx);
    }

    /**
     * Recursive walk. ExprSource and FunctionCall nodes are collected directly, and binary nodes
     * recurse into both sides before the binary node itself is judged below.
     */
    private void collectColumns(Expression expression, Scope scope, ParseContext ctx) throws ScriptException {
        if (expression == null) {
            return;
        }

        if (expression instanceof ExprSource) {
            collector.collect(expression);
        } else if (expression instanceof BinaryExpression) {
            BinaryExpression binary = (BinaryExpression) expression;
            collectColumns(binary.getLeft(), scope, ctx);
            collectColumns(binary.getRight(), scope, ctx);
        } else if (expression instanceof FunctionCall) {
            collector.collect(expression);
        }

        if (expression instanceof BinaryExpression) {

            BinaryExpression comp = (BinaryExpression) expression;
            Expression val = null;

            // A function call on either side is collected unless it is a registered function.
            if (comp.getLeft() instanceof FunctionCall) {
                if (!DialectRegistry.functionRegistry.containsKey(((FunctionCall) comp.getLeft()).getName().toUpperCase())) {
                    collector.collect(expression);
                }

                return;
            } else if (comp.getRight() instanceof FunctionCall) {
                if (!DialectRegistry.functionRegistry.containsKey(((FunctionCall) comp.getRight()).getName().toUpperCase())) {
                    collector.collect(expression);
                }

                return;
            }

            // The left side is preferred as the column; e.g. in a = b, a is the column and b the
            // value.
            ColumnRef col = null;
            if (comp.getLeft() instanceof ColumnRef) {
                col = (ColumnRef) comp.getLeft();
                val = comp.getRight();
            } else if (comp.getRight() instanceof ColumnRef) {
                col = (ColumnRef) comp.getRight();
                val = comp.getLeft();
            } else {
                // Neither side is a column
                if (comp.getLeft() instanceof Subquery) {
                    // With no column on either side, the comparison is collected only when its
                    // left side is a subquery.
                    collector.collect(expression);
                }

                return;
            }

            // The other side is a subquery
            if (val instanceof Subquery) {
                // Only the subquery operand is collected here, not the whole comparison.
                collector.collect(val);
                return;
            }

            String colName = col.getName();

            // A missing ctx or a column name it doesn't contain causes the whole comparison to be
            // collected.
            if (ctx == null || !ctx.contains(colName)) {
                collector.collect(expression);
                return;
            }

            int i = ctx.indexOf(colName);
            // Moves ctx to the column's index as a side effect before its type is read.
            ctx.setIndex(i);
            int tType = ctx.typeAt(i);

            // Columns of these types are always collected
            if ((tType == Types.DATE) || (tType == Types.TIMESTAMP) || (tType == Types.TIME)) {
                collector.collect(expression);
                return;
            }

            // Known columns of other types are collected only under IN or NOT IN; e.g. x = 5 with
            // an integer column x is not collected.
            if ((comp.getOperator() == Operator.IN) || (comp.getOperator() == Operator.NOT_IN)) {
                collector.collect(expression);
            }
        }
    }
}
