/*
 * Turns a SqlNode tree into SQL text: build resets the FROM alias and keeps the result of write,
 * which getSql returns. write dispatches on the node kind (select, union, insert-style, update,
 * delete, CREATE TABLE) and saves and restores the statement field, so a nested query sees its own
 * node. Expressions go through renderExpr, which recurses into operands, function arguments, lists
 * and subqueries. Identifiers are escaped and quoted by quoteName. The flags, which start as the
 * dialect's own, choose between LIMIT/OFFSET and OFFSET/FETCH, and between TRUE/FALSE and 1/0. A
 * renderer set in the context gets the first chance to write each select item.
 */
package ObriLia;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Writes a tree as SQL text: build(node), then getSql(). This class writes standard SQL in the
 * given dialect; a database's writer overrides the render methods it writes differently.
 * Literals and bound parameters are written only through renderLiteral, which quotes them.
 */
public class BaseSqlWriter {
  /** What a build renders with: the renderer hook for select items, if one is set. */
  public static class WriterContext {
    /**
     * Null by default; while it is null, renderProjection uses renderExpr alone.
     */
    private ExprRenderer renderer;

    public ExprRenderer getRenderer() {
      return renderer;
    }

    public void setRenderer(ExprRenderer renderer) {
      this.renderer = renderer;
    }
  }

  /** The dialect that quotes and lays out the text written. */
  protected final SqlDialect formatter;
  /**
   * One context per writer, so a renderer set on it applies to every later build until it is
   * replaced.
   */
  protected final WriterContext context = new WriterContext();
  /** The statement or query being written; a subquery's while it is written. */
  protected SqlNode statement;
  /** The alias of the FROM subquery being written; empty outside one. */
  protected String tableAlias = "";
  /**
   * Tested bitwise for SqlDialect.LIMIT_OFFSET and SqlDialect.BOOLEAN_LITERALS.
   */
  private int flags;
  /**
   * Empty until build runs; afterwards it holds the text of the last build.
   */
  private String sql = "";

  public BaseSqlWriter(SqlDialect dialect) {
    // A null dialect is replaced by a default SqlDialect, so formatter is never null.
    this.formatter = dialect == null ? new SqlDialect() : dialect;
    this.flags = formatter.getFlags();
  }

  /** Sets the SqlDialect syntax flags, such as SqlDialect.STANDARD. */
  public void setFlags(int flags) {
    this.flags = flags;
  }

  public int getFlags() {
    return flags;
  }

  public WriterContext getContext() {
    return context;
  }

  /** The dialect identifiers are converted for when the renderer is in use. */
  public SqlDialect dialectFor(ExprRenderer renderer) throws Exception {
    // The renderer argument is not used here; the lookup goes by the formatter's name, and
    // dialectNamed returns the formatter for any name, so with these base methods the result is
    // always the formatter.
    return dialectNamed(formatter.getName());
  }

  public SqlDialect dialectNamed(String name) throws Exception {
    return formatter;
  }

  protected SqlDialect dialect() throws Exception {
    return dialectFor(context.getRenderer());
  }

  /** The identifier as the dialect writes it inside quotes. */
  protected String convertIdentifier(String name, SqlDialect dialect) {
    return dialect.escapeIdentifier(name);
  }

  protected String quoteName(String name) throws Exception {
    // The name is escaped by the dialect that dialect() returns and quoted by the formatter; with
    // the base methods both are the same object.
    return formatter.quote(convertIdentifier(name, dialect()));
  }

  public void build(SqlNode node) throws Exception {
    // Each build starts outside any FROM subquery.
    tableAlias = "";
    sql = write(node);
  }

  public String getSql() {
    return sql;
  }

  protected String write(SqlNode node) throws Exception {
    // The enclosing node is restored in the finally block, so after a union branch or a subquery
    // is written, even one that throws, statement points at the outer node again.
    SqlNode outer = statement;
    statement = node;
    try {
      if (node instanceof SelectNode) {
        return writeSelect((SelectNode) node);
      }
      if (node instanceof UnionNode) {
        UnionNode union = (UnionNode) node;
        // The union's own ORDER BY and paging come after both branches, so they apply to the whole
        // combined result.
        return write(union.getTop()) + clause(union.getOperator().getSql())
            + write(union.getBottom()) + writeOrderAndPaging(union);
      }
      if (node instanceof DmlNode) {
        return writeDml((DmlNode) node);
      }
      if (node instanceof CreateTableStatement) {
        return writeCreateTable((CreateTableStatement) node);
      }
      // Any other node kind, such as a procedure call, raises instead of being written.
      throw new ScriptException("SQL", "A procedure call is not written as SQL.");
    } finally {
      statement = outer;
    }
  }

  private String clause(String keyword) {
    // A clause starts on a new line when the dialect formats its output, else after a space;
    // unformatted, clause("WHERE") gives " WHERE ".
    return (formatter.isFormatted() ? "\n" : " ") + keyword + " ";
  }

  private String writeSelect(SelectNode node) throws Exception {
    StringBuilder sb = new StringBuilder("SELECT ");
    if (node.isDistinct()) {
      sb.append("DISTINCT ");
    }
    sb.append(renderList(node.getColumns()));
    // FROM is left out when there are no tables, which gives text such as SELECT 1.
    if (!node.getTables().isEmpty()) {
      sb.append(clause("FROM")).append(renderFrom(node));
    }
    if (node.getWhere() != null) {
      sb.append(clause("WHERE")).append(renderExpr(node.getWhere()));
    }
    if (!node.getGroupBy().isEmpty()) {
      sb.append(clause("GROUP BY")).append(renderGroupBy(node.getGroupBy()));
    }
    if (node.getHaving() != null) {
      sb.append(clause("HAVING")).append(renderExpr(node.getHaving()));
    }
    return sb.append(writeOrderAndPaging(node)).toString();
  }

  private String renderFrom(SelectNode node) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (QueryMetadata table : node.getTables()) {
      // Tables are separated by commas; each join follows them in order, with its join keyword and
      // an ON clause only when it has a condition.
      sb.append(sb.length() > 0 ? ", " : "").append(renderTable(table));
    }
    for (JoinClause join : node.getJoins()) {
      sb.append(' ').append(join.getJoinType().getSql()).append(' ').append(renderTable(join.getTable()));
      if (join.getCondition() != null) {
        sb.append(" ON ").append(renderExpr(join.getCondition()));
      }
    }
    return sb.toString();
  }

  private String renderTable(QueryMetadata table) throws Exception {
    String text;
    if (table.isSubquery()) {
      // While a FROM subquery is written, tableAlias holds its alias, or empty when it has none;
      // the outer value comes back afterwards, so each nesting level sees its own alias.
      String outerAlias = tableAlias;
      tableAlias = table.hasAlias() ? table.getAlias() : "";
      try {
        text = "(" + write(table.getQuery()) + ")";
      } finally {
        tableAlias = outerAlias;
      }
    } else {
      text = tableRef(table);
    }
    // The alias follows the table name or the parenthesized subquery, as AS plus the quoted alias.
    return table.hasAlias() ? text + " AS " + quoteName(table.getAlias()) : text;
  }

  private String writeOrderAndPaging(QueryNode node) throws Exception {
    StringBuilder sb = new StringBuilder();
    ExprList<OrderItem> orderBy = node.getOrderBy();
    for (int i = 0; i < orderBy.size(); i++) {
      // Two items with the first descending give " ORDER BY a DESC, b"; an ascending direction
      // adds nothing.
      sb.append(i == 0 ? clause("ORDER BY") : ", ").append(renderExpr(orderBy.get(i).getExpression()));
      sb.append(orderBy.get(i).getDirection() == SortDirection.Desc ? " DESC" : "");
    }
    Expression limit = node.getLimit();
    Expression offset = node.getOffset();
    // With LIMIT_OFFSET, LIMIT and OFFSET are each written only when set.
    if ((flags & SqlDialect.LIMIT_OFFSET) != 0) {
      if (limit != null) {
        sb.append(clause("LIMIT")).append(renderExpr(limit));
      }
      if (offset != null) {
        sb.append(clause("OFFSET")).append(renderExpr(offset));
      }
    } else if (limit != null || offset != null) {
      // Standard form: the offset defaults to 0 once either value is set, so limit 10 alone gives
      // " OFFSET 0 ROWS FETCH NEXT 10 ROWS ONLY"; an offset alone gets no FETCH clause.
      sb.append(clause("OFFSET")).append(offset == null ? "0" : renderExpr(offset)).append(" ROWS");
      if (limit != null) {
        sb.append(clause("FETCH NEXT")).append(renderExpr(limit)).append(" ROWS ONLY");
      }
    }
    return sb.toString();
  }

  private String writeDml(DmlNode node) throws Exception {
    String table = tableRef(node.getTableRef());
    // The WHERE text is built once; only UPDATE and DELETE use it, and the insert-style path below
    // does not write it.
    String where = node.getWhere() == null ? "" : clause("WHERE") + renderExpr(node.getWhere());
    switch (node.getStatementType()) {
      case UPDATE:
        return "UPDATE " + table + clause("SET") + renderAssignmentList(node.getColumns()) + where;
      case DELETE:
        return "DELETE FROM " + table + where;
      default:
        break;
    }
    // Any other statement type writes its enum name as the keyword, followed by INTO and the
    // table.
    StringBuilder sb = new StringBuilder(node.getStatementType().name()).append(" INTO ").append(table);
    if (!node.getColumns().isEmpty()) {
      // Columns that render alike are written once, as renderColumnList writes their values.
      Set<String> names = new LinkedHashSet<String>();
      for (NamedItem column : node.getColumns()) {
        names.add(renderProjection(column));
      }
      sb.append(" (").append(String.join(", ", names)).append(')');
    }
    // With a source query, its rows are inserted and no VALUES clause is written.
    if (node.getQueryNode() != null) {
      return sb.append(' ').append(write(node.getQueryNode())).toString();
    }
    sb.append(clause("VALUES"));
    // With no value rows, the single row comes from each column's own value expression.
    if (node.getValues().isEmpty()) {
      return sb.append('(').append(renderColumnList(node.getColumns())).append(')').toString();
    }
    // Values pair with columns by position: row[c] goes onto a copy of column c, so the node's own
    // columns keep their value expressions; each row must be no longer than the column list. Two
    // rows give "(1, 2), (3, 4)".
    for (int r = 0; r < node.getValues().size(); r++) {
      Expression[] row = node.getValues().get(r);
      ExprList<NamedItem> columns = new ExprList<NamedItem>(row.length);
      for (int c = 0; c < row.length; c++) {
        NamedItem column = node.getColumns().get(c);
        ColumnRef copy = new ColumnRef(column.getMetadata(), column.getName());
        copy.setValueExpression(row[c]);
        columns.add(copy);
      }
      sb.append(r > 0 ? ", (" : "(").append(renderColumnList(columns)).append(')');
    }
    return sb.toString();
  }

  /** CREATE TABLE t (name TYPE[(length)] [NOT NULL], ...). */
  protected String writeCreateTable(CreateTableStatement node) throws Exception {
    StringBuilder sb = new StringBuilder("CREATE TABLE ").append(renderTable(node.getTableRef())).append(" (");
    for (int i = 0; i < node.getDefinitions().size(); i++) {
      ColumnDefinition column = node.getDefinitions().get(i);
      // A type given as its java.sql.Types number is written by its name, with a length for text only.
      boolean code = column.type.matches("-?\\d+");
      String type = code ? java.sql.JDBCType.valueOf(Integer.parseInt(column.type)).getName() : column.type;
      // An explicit length always wins. Otherwise a named type takes the size, and a numbered type
      // takes it only when its name ends in CHAR; so "12" gives VARCHAR with the size, while "4"
      // gives INTEGER with no length.
      String length = column.length != null ? column.length : code && !type.endsWith("CHAR") ? null : column.size;
      sb.append(i > 0 ? ", " : "").append(quoteName(column.name)).append(' ').append(type);
      sb.append(length != null ? "(" + length + ")" : "").append(column.nullable ? "" : " NOT NULL");
      sb.append(column.value != null ? " DEFAULT " + column.value : "");
    }
    return sb.append(')').toString();
  }

  /** The select list. */
  public String renderList(ExprList<NamedItem> items) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (NamedItem item : items) {
      sb.append(sb.length() > 0 ? ", " : "").append(renderProjection(item));
    }
    return sb.toString();
  }

  /** The GROUP BY items, without aliases; items that render alike are written once. */
  public String renderGroupBy(ExprList<Expression> groupBy) throws Exception {
    // The LinkedHashSet drops repeats and keeps first-seen order, so a, b, a gives "a, b".
    Set<String> items = new LinkedHashSet<String>();
    for (Expression item : groupBy) {
      items.add(renderExpr(item));
    }
    return String.join(", ", items);
  }

  /** A select item with its alias. */
  public String renderProjection(NamedItem projection) throws Exception {
    String text = null;
    if (context.getRenderer() != null) {
      // Each item must also be an Expression; a null or empty answer from the renderer falls back
      // to renderExpr.
      text = context.getRenderer().render((Expression) projection);
    }
    if (text == null || text.isEmpty()) {
      text = renderExpr((Expression) projection);
    }
    return projection.hasAlias() ? text + " AS " + quoteName(projection.getAlias()) : text;
  }

  /** The values of an INSERT row: each column's value expression. */
  public String renderColumnList(ExprList<NamedItem> columns) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (NamedItem column : columns) {
      sb.append(sb.length() > 0 ? ", " : "").append(renderExpr(column.getValueExpression()));
    }
    return sb.toString();
  }

  /** The SET list of an UPDATE: column = value, … */
  public String renderAssignmentList(ExprList<NamedItem> columns) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (NamedItem column : columns) {
      // The column side goes through renderProjection, so the renderer and any alias apply to it
      // as well.
      sb.append(sb.length() > 0 ? ", " : "").append(renderProjection(column)).append(" = ")
          .append(renderExpr(column.getValueExpression()));
    }
    return sb.toString();
  }

  /** [catalog.][schema.]name, each part quoted. */
  public String qualifiedName(QueryMetadata table) throws Exception {
    // When the dialect writes no schemas, only the quoted name is written; otherwise empty catalog
    // and schema parts are skipped, so schema s and table t give the two quoted parts joined by a
    // dot.
    if (!formatter.writesSchemas()) {
      return quoteName(table.getName());
    }
    StringBuilder sb = new StringBuilder();
    for (String part : new String[] {table.getCatalog(), table.getSchema(), table.getName()}) {
      if (!PlatformUtils.isEmpty(part)) {
        sb.append(sb.length() > 0 ? "." : "").append(quoteName(part));
      }
    }
    return sb.toString();
  }

  /** A table of FROM or of a write, without its alias. */
  public String tableRef(QueryMetadata table) throws Exception {
    return qualifiedName(table);
  }

  public String renderExpr(Expression expression) throws Exception {
    // A missing expression is written as NULL.
    if (expression == null) {
      return "NULL";
    }
    // An unbound parameter marker is written as a "?" placeholder.
    if (expression instanceof ParameterMarker && !((ParameterMarker) expression).isBound()) {
      return "?";
    }
    if (expression instanceof Constant) {
      return renderLiteral((Constant) expression);
    }
    if (expression instanceof ColumnRef) {
      return renderColumn((ColumnRef) expression);
    }
    if (expression instanceof FunctionCall) {
      return renderFunction((FunctionCall) expression);
    }
    if (expression instanceof BinaryExpression) {
      return renderBinary((BinaryExpression) expression);
    }
    if (expression instanceof Subquery) {
      return renderSubquery((Subquery) expression);
    }
    if (expression instanceof ExprList) {
      StringBuilder sb = new StringBuilder("(");
      for (Object item : (ExprList<?>) expression) {
        // The buffer already holds "(", so a comma goes before every item after the first, which
        // gives (1, 2, 3).
        sb.append(sb.length() > 1 ? ", " : "").append(renderExpr((Expression) item));
      }
      return sb.append(')').toString();
    }
    throw new ScriptException("SQL", "A " + expression.getClass().getSimpleName() + " is not written as SQL.");
  }

  /** A column, with its qualifier as written; the star stays bare. */
  public String renderColumn(ColumnRef column) throws Exception {
    QueryMetadata table = column.getMetadata();
    String qualifier = "";
    if (table != null) {
      // A qualified table prefixes its full dotted name, any other table only its quoted name.
      qualifier = (table.isQualified() ? qualifiedName(table) : quoteName(table.getName())) + ".";
    }
    return qualifier + quoteName(column.getName());
  }

  public String renderFunction(FunctionCall function) throws Exception {
    String name = function.getName().toUpperCase();
    ExprList<Expression> args = function.getArguments();
    // The name is written unquoted, so its uppercase form must start with a letter or underscore
    // and hold only letters, digits, underscores, dots and dollar signs.
    if (!name.matches("[A-Z_][A-Z0-9_.$]*")) {
      throw new ScriptException("SQL", "Invalid function name: " + function.getName() + ".");
    }
    // CAST and EXTRACT hold their type or part as a string constant: written bare, so checked.
    if (args.size() == 2 && (name.equals("CAST") || name.equals("EXTRACT"))) {
      // CAST keeps its type in the second argument and EXTRACT keeps its part in the first. A
      // keyword such as DECIMAL(10, 2) passes the check below, while any text with a quote fails
      // it.
      int keywordArg = name.equals("CAST") ? 1 : 0;
      TypedValue keyword = args.get(keywordArg).getValue();
      String text = keyword == null ? "" : keyword.asString("");
      if (!text.matches("[A-Za-z_][A-Za-z0-9_ ]*(\\(\\s*\\d+\\s*(,\\s*\\d+\\s*)?\\))?")) {
        throw new ScriptException("SQL", "Invalid " + name + " keyword: " + text + ".");
      }
      return name.equals("CAST") ? "CAST(" + renderExpr(args.get(0)) + " AS " + text + ")"
          : "EXTRACT(" + text + " FROM " + renderExpr(args.get(1)) + ")";
    }
    // Other functions are written with the name in its original case, with DISTINCT before the
    // arguments when set.
    StringBuilder sb = new StringBuilder(function.getName()).append('(');
    sb.append(function.isDistinct() ? "DISTINCT " : "");
    for (int i = 0; i < args.size(); i++) {
      sb.append(i > 0 ? ", " : "").append(renderExpr(args.get(i)));
    }
    return sb.append(')').toString();
  }

  protected String renderBinary(BinaryExpression expression) throws Exception {
    Operator op = expression.getOperator();
    Expression right = expression.getRight();
    if (op == Operator.NOT) {
      // NOT puts only a binary operand in parentheses; a minus sign puts every operand in
      // parentheses except a column or a function call, so -a but -(a + b).
      return "NOT " + parenthesized(right, right instanceof BinaryExpression);
    }
    if (op == Operator.NEGATE) {
      return "-" + parenthesized(right, !(right instanceof ColumnRef || right instanceof FunctionCall));
    }
    String left = operand(expression.getLeft(), op, false);
    if (op == Operator.BETWEEN || op == Operator.NOT_BETWEEN) {
      // The right side must be a two-item list of bounds, each written as a right operand, which
      // gives x BETWEEN lo AND hi.
      ExprList<?> bounds = (ExprList<?>) right;
      return left + " " + op.getSql() + " " + operand((Expression) bounds.get(0), op, true) + " AND "
          + operand((Expression) bounds.get(1), op, true);
    }
    return left + " " + op.getSql() + " " + operand(right, op, true);
  }

  /** An operand, in parentheses when its operator binds looser than the parent's. */
  private String operand(Expression operand, Operator parent, boolean rightSide) throws Exception {
    if (!(operand instanceof BinaryExpression)) {
      return renderExpr(operand);
    }
    int precedence = ((BinaryExpression) operand).getOperator().getPrecedence();
    // With a parent precedence of 5, a left child of 3 is put in parentheses, a right child of 5
    // is too, and a left child of 5 is not; this keeps the tree's grouping for operators that
    // chain from the left.
    return parenthesized(operand, precedence < parent.getPrecedence()
        || (rightSide && precedence == parent.getPrecedence()));
  }

  private String parenthesized(Expression expression, boolean parentheses) throws Exception {
    String text = renderExpr(expression);
    return parentheses ? "(" + text + ")" : text;
  }

  public String renderSubquery(Subquery subquery) throws Exception {
    // Written through write, so statement points at the subquery while its text is built.
    return "(" + write(subquery.getQuery()) + ")";
  }

  public String renderLiteral(Constant constant) {
    return renderValueExpr(constant);
  }

  /** A literal in standard form: NULL, a checked number, TRUE or FALSE, or a quoted string. */
  public String renderValueExpr(Constant constant) {
    TypedValue value = constant.getValue();
    // A missing value, a null inner value or the NULL type all give NULL.
    if (value == null || value.getValue() == null || value.getType() == ValueType.NULL) {
      return "NULL";
    }
    String text = value.asString("");
    switch (value.getType()) {
      case NUMBER:
        // Numbers are written bare, so text that fails the check raises instead.
        if (!PlatformUtils.isNumeric(text)) {
          throw new ScriptException("SQL", "Not a number: " + text + ".");
        }
        return text;
      case BOOLEAN:
        boolean truth = PlatformUtils.toBoolean(text, false);
        // The text is read as a boolean with false as the default; the flag chooses TRUE/FALSE,
        // and without it 1/0 is written.
        if ((flags & SqlDialect.BOOLEAN_LITERALS) != 0) {
          return truth ? "TRUE" : "FALSE";
        }
        return truth ? "1" : "0";
      default:
        // Every other type is quoted by the dialect's quoteString.
        return formatter.quoteString(text);
    }
  }
}
