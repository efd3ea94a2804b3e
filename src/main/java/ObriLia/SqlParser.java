/*
 * Turns one SQL statement's text into a QueryTree in two passes. The constructor first tokenizes
 * the whole text into a token list that ends with an END token. parse() then walks that list with
 * a single index through recursive-descent methods, and each expression method handles one
 * precedence level. Parameter markers are collected in the order they are met and handed to the
 * QueryTree. A leading CACHE word routes to parseCache, whose table and flags are kept in fields
 * and set on the tree afterwards; each instance parses one statement, since index and parameters
 * are never reset.
 */
package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses one SQL statement into a QueryTree: a tokenizer and a recursive-descent parser for
 * SELECT (with joins, grouping, ordering, paging and UNION), INSERT, UPSERT, UPDATE, DELETE, and
 * EXEC/EXECUTE/CALL. A syntax error is a ScriptException with code "SQL" that names the token and
 * its position (from 0), such as: Syntax error near "FORM" at position 9.
 */
public final class SqlParser {
  private enum Kind { WORD, QUOTED, STRING, NUMBER, PARAM, SYMBOL, END }

  /**
   * Holds the token's text, with its quotes removed and doubled closers collapsed, and pos, the
   * offset of its first character (the opening quote for quoted tokens), which error messages
   * report.
   */
  private static final class Token {
    final Kind kind;
    final String text;
    final int pos;

    Token(Kind kind, String text, int pos) {
      this.kind = kind;
      this.text = text;
      this.pos = pos;
    }
  }

  /**
   * Two-character symbols come first because the tokenizer takes the first match; listed after
   * "<", the text "<=" would become "<" then "=".
   */
  private static final String[] SYMBOLS = {"<=", ">=", "<>", "!=", "||", "=", "<", ">", "+", "-",
      "*", "/", "%", "(", ")", ",", ".", ";"};

  private final List<Token> tokens = new ArrayList<Token>();
  private final List<ParameterMarker> parameters = new ArrayList<ParameterMarker>();
  /**
   * The position of the current token; no accept or next call moves it past the END token, so
   * peek() always has a token to return.
   */
  private int index;
  /** The table a CACHE statement caches its rows in, and whether it caches the columns only. */
  private String cacheTable;
  /**
   * True when a query, rather than a table name alone, follows CACHE.
   */
  private boolean cacheQuery;
  /**
   * Set by CACHE SCHEMA ONLY; parse() passes both flags with cacheTable to QueryTree.setCache.
   */
  private boolean schemaOnly;

  /**
   * Tokenizing up front means a bad character or an unterminated string fails before any grammar
   * is checked.
   */
  private SqlParser(String sql) {
    tokenize(sql);
  }

  /** The statement's tree; a ScriptException with code "SQL" when the text is not valid. */
  public static QueryTree parse(String sql) throws ScriptException {
    // Null text is tokenized as empty and yields only END, which parseStatement rejects; the tree
    // still receives the original sql argument.
    SqlParser parser = new SqlParser(sql == null ? "" : sql);
    boolean cache = parser.acceptWord("CACHE");
    SqlNode root = cache ? parser.parseCache() : parser.parseStatement();
    // One trailing semicolon is allowed; any token after it, such as a second statement, is a
    // syntax error.
    parser.acceptSymbol(";");
    if (parser.peek().kind != Kind.END) {
      throw parser.error(parser.peek());
    }
    QueryTree tree = new QueryTree(sql, root, parser.parameters);
    if (cache) {
      tree.setCache(parser.cacheTable, parser.cacheQuery, parser.schemaOnly);
    }
    return tree;
  }

  /**
   * After CACHE: [SCHEMA ONLY] [table] [query]. The query's rows are cached in the table (the
   * query's own table when no name comes before it); a table alone is cached whole.
   */
  private SqlNode parseCache() {
    if (acceptWord("SCHEMA")) {
      expectWord("ONLY");
      schemaOnly = true;
    }
    // A table name is read only when neither SELECT nor "(" follows, so in CACHE SELECT ... no
    // target is given.
    QueryMetadata table = isWord("SELECT") || isSymbol("(") ? null : tableName();
    // A name followed by the end or ";" becomes SELECT * FROM that table; for example, CACHE t
    // caches all of t with cacheQuery false.
    if (table != null && (peek().kind == Kind.END || isSymbol(";"))) {
      SelectNode select = new SelectNode();
      select.getColumns().add(new Wildcard());
      select.addTable(table);
      cacheTable = table.getName();
      return select;
    }
    QueryNode query = parseQuery();
    cacheQuery = true;
    // With no name before the query, the query's own table name is used, which is null when its
    // getTableRef() is null.
    cacheTable = table != null ? table.getName() : query.getTableName();
    return query;
  }

  // ---- tokenizer

  private void tokenize(String sql) {
    int i = 0;
    int n = sql.length();
    // Each branch consumes one token or one skipped run and advances i; branches are tried in
    // order, so comments are caught before the symbols "-" and "/".
    while (i < n) {
      char c = sql.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      } else if (sql.startsWith("--", i)) {
        // A -- comment runs to the newline, which the whitespace branch then skips, or to the end
        // of the text.
        i = sql.indexOf('\n', i) < 0 ? n : sql.indexOf('\n', i);
      } else if (sql.startsWith("/*", i)) {
        int end = sql.indexOf("*/", i + 2);
        if (end < 0) {
          throw new ScriptException("SQL", "Unterminated comment at position " + i + ".");
        }
        i = end + 2;
      } else if (Character.isLetter(c) || c == '_') {
        // A word starts with a letter or underscore and continues with letters, digits, underscore
        // or $; keywords are not told apart from names here but later by isWord and isName.
        int start = i;
        while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_' || sql.charAt(i) == '$')) {
          i++;
        }
        tokens.add(new Token(Kind.WORD, sql.substring(start, i), start));
      } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
        // A number starts with a digit, or with a dot before a digit as in .5; digits and dots are
        // taken greedily, so 1.2.3 is read as one token that must then pass
        // PlatformUtils.isNumeric.
        int start = i;
        while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
          i++;
        }
        // An exponent is taken only when digits follow e, E, e+ or e-; in 2e the e is left behind
        // and becomes a separate word token.
        if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
          int exp = i + 1 < n && (sql.charAt(i + 1) == '+' || sql.charAt(i + 1) == '-') ? i + 2 : i + 1;
          if (exp < n && Character.isDigit(sql.charAt(exp))) {
            i = exp;
            while (i < n && Character.isDigit(sql.charAt(i))) {
              i++;
            }
          }
        }
        String text = sql.substring(start, i);
        if (!PlatformUtils.isNumeric(text)) {
          throw new ScriptException("SQL", "Syntax error near \"" + text + "\" at position " + start + ".");
        }
        tokens.add(new Token(Kind.NUMBER, text, start));
      } else if (c == '\'' || c == '"' || c == '`' || c == '[') {
        // Single quotes make a STRING, while double quotes, backquotes and brackets make a QUOTED
        // identifier, and only ] closes [. A doubled closer is kept once, so 'it''s' gives it's.
        char close = c == '[' ? ']' : c;
        StringBuilder text = new StringBuilder();
        int start = i++;
        while (true) {
          if (i >= n) {
            throw new ScriptException("SQL", "Unterminated " + (c == '\'' ? "string" : "identifier")
                + " at position " + start + ".");
          }
          char d = sql.charAt(i++);
          if (d == close) {
            if (i < n && sql.charAt(i) == close) {
              i++;
            } else {
              break;
            }
          }
          text.append(d);
        }
        tokens.add(new Token(c == '\'' ? Kind.STRING : Kind.QUOTED, text.toString(), start));
      } else if (c == '?') {
        // A ? marker's text is "?"; markers are numbered later, in parsePrimary.
        tokens.add(new Token(Kind.PARAM, "?", i++));
      } else if (c == '@' && i + 1 < n && Character.isLetter(sql.charAt(i + 1))) {
        // @ starts a named marker only when a letter follows, and the text keeps the @, as in @id;
        // any other @ falls through to the symbol branch, which rejects it.
        int start = i++;
        while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_')) {
          i++;
        }
        tokens.add(new Token(Kind.PARAM, sql.substring(start, i), start));
      } else {
        String symbol = null;
        // The first SYMBOLS entry that starts at i is taken.
        for (String s : SYMBOLS) {
          if (sql.startsWith(s, i)) {
            symbol = s;
            break;
          }
        }
        if (symbol == null) {
          throw new ScriptException("SQL", "Syntax error near \"" + c + "\" at position " + i + ".");
        }
        tokens.add(new Token(Kind.SYMBOL, symbol, i));
        i += symbol.length();
      }
    }
    // The END token at offset n lets peek and peek(ahead) look past the last real token without a
    // bounds check.
    tokens.add(new Token(Kind.END, "", n));
  }

  // ---- token helpers

  private Token peek() {
    return tokens.get(index);
  }

  private Token peek(int ahead) {
    // Looking past the end returns the END token instead of failing.
    return tokens.get(Math.min(index + ahead, tokens.size() - 1));
  }

  /**
   * Stays on END, so calling next() repeatedly at the end keeps returning END.
   */
  private Token next() {
    Token token = tokens.get(index);
    if (token.kind != Kind.END) {
      index++;
    }
    return token;
  }

  private static boolean isWord(Token token, String word) {
    return token.kind == Kind.WORD && token.text.equalsIgnoreCase(word);
  }

  private boolean isWord(String word) {
    return isWord(peek(), word);
  }

  /**
   * Keywords match case-insensitively and only as WORD tokens, so a quoted "SELECT" is never taken
   * as a keyword.
   */
  private boolean acceptWord(String word) {
    if (isWord(word)) {
      index++;
      return true;
    }
    return false;
  }

  private void expectWord(String word) {
    if (!acceptWord(word)) {
      throw error(peek());
    }
  }

  private boolean isSymbol(String symbol) {
    return peek().kind == Kind.SYMBOL && peek().text.equals(symbol);
  }

  private boolean acceptSymbol(String symbol) {
    if (isSymbol(symbol)) {
      index++;
      return true;
    }
    return false;
  }

  private void expectSymbol(String symbol) {
    if (!acceptSymbol(symbol)) {
      throw error(peek());
    }
  }

  /**
   * Returns the exception instead of throwing it, so callers write throw error(...) and the branch
   * visibly ends.
   */
  private ScriptException error(Token token) {
    if (token.kind == Kind.END) {
      return new ScriptException("SQL", "Syntax error at the end of the statement, position " + token.pos + ".");
    }
    return new ScriptException("SQL", "Syntax error near \"" + token.text + "\" at position " + token.pos + ".");
  }

  /** True when the token can be a name: a quoted identifier or a word that is not reserved. */
  private static boolean isName(Token token) {
    return token.kind == Kind.QUOTED || (token.kind == Kind.WORD && !NameUtils.isReserved(token.text));
  }

  private String name() {
    if (!isName(peek())) {
      throw error(peek());
    }
    return next().text;
  }

  /** An alias: AS name, or a bare name. */
  private String alias() {
    if (acceptWord("AS")) {
      return name();
    }
    // A bare alias is any following name, so FROM t x aliases t as x, while reserved words such as
    // WHERE are left for the caller.
    return isName(peek()) ? next().text : null;
  }

  // ---- statements

  private SqlNode parseStatement() {
    // "(" also starts a query, so (SELECT ...) UNION ... is a statement.
    if (isWord("SELECT") || isSymbol("(")) {
      return parseQuery();
    }
    if (acceptWord("INSERT")) {
      return parseInsert(StatementType.INSERT);
    }
    if (acceptWord("UPSERT")) {
      return parseInsert(StatementType.UPSERT);
    }
    if (acceptWord("UPDATE")) {
      // For UPDATE t SET a = 1, b = 2, each assignment is a ColumnRef that carries its value
      // expression, and at least one is required.
      DmlNode update = new DmlNode(StatementType.UPDATE, tableName());
      expectWord("SET");
      do {
        ColumnRef column = new ColumnRef(name());
        expectSymbol("=");
        column.setValueExpression(parseExpr());
        update.getColumns().add(column);
      } while (acceptSymbol(","));
      if (acceptWord("WHERE")) {
        update.setWhere(parseExpr());
      }
      return update;
    }
    if (acceptWord("DELETE")) {
      expectWord("FROM");
      DmlNode delete = new DmlNode(StatementType.DELETE, tableName());
      if (acceptWord("WHERE")) {
        delete.setWhere(parseExpr());
      }
      return delete;
    }
    // EXEC takes named arguments, as in EXEC p a = 1, b = 2, and each value carries its parameter
    // name as its alias; EXEC p with no name after it has no arguments.
    if (acceptWord("EXEC") || acceptWord("EXECUTE")) {
      ExecNode exec = new ExecNode(dottedName());
      if (isName(peek())) {
        do {
          String parameter = name();
          expectSymbol("=");
          Expression value = parseExpr();
          value.setAlias(parameter);
          exec.getParameters().add(value);
        } while (acceptSymbol(","));
      }
      return exec;
    }
    // CALL takes positional arguments in parentheses, which are required even when empty, as in
    // CALL s.p().
    if (acceptWord("CALL")) {
      ExecNode call = new ExecNode(dottedName());
      expectSymbol("(");
      if (!isSymbol(")")) {
        do {
          call.getParameters().add(parseExpr());
        } while (acceptSymbol(","));
      }
      expectSymbol(")");
      return call;
    }
    throw error(peek());
  }

  /**
   * Takes any number of dot-separated names, unlike tableName's limit of three.
   */
  private String dottedName() {
    StringBuilder sb = new StringBuilder(name());
    while (acceptSymbol(".")) {
      sb.append('.').append(name());
    }
    return sb.toString();
  }

  /** [[catalog.]schema.]table */
  private QueryMetadata tableName() {
    // At most three parts are read, so a fourth .name is left unread and the statement then fails
    // to parse. Parts are assigned from the right: a.b gives schema a and table b, and a.b.c adds
    // catalog a.
    List<String> parts = new ArrayList<String>();
    parts.add(name());
    while (parts.size() < 3 && acceptSymbol(".")) {
      parts.add(name());
    }
    int k = parts.size();
    return new QueryMetadata(k > 2 ? parts.get(0) : null, k > 1 ? parts.get(k - 2) : null, parts.get(k - 1), null);
  }

  private DmlNode parseInsert(StatementType type) {
    expectWord("INTO");
    DmlNode insert = new DmlNode(type, tableName());
    // The column list is optional in the syntax, but VALUES requires it; INSERT INTO t SELECT ...
    // may omit it.
    if (acceptSymbol("(")) {
      do {
        insert.getColumns().add(new ColumnRef(name()));
      } while (acceptSymbol(","));
      expectSymbol(")");
    }
    if (isWord("SELECT") || isSymbol("(")) {
      insert.setQueryNode(parseQuery());
      return insert;
    }
    Token values = peek();
    expectWord("VALUES");
    int count = insert.getColumns().size();
    if (count == 0) {
      throw new ScriptException("SQL", "A column list is needed before VALUES at position " + values.pos + ".");
    }
    do {
      Token row = peek();
      expectSymbol("(");
      List<Expression> exprs = new ArrayList<Expression>();
      do {
        exprs.add(parseExpr());
      } while (acceptSymbol(","));
      expectSymbol(")");
      // Every row must match the column count; for example, (a, b) VALUES (1) fails and reports
      // the position of that row's opening parenthesis.
      if (exprs.size() != count) {
        throw new ScriptException("SQL", "The row at position " + row.pos + " has " + exprs.size()
            + " values for " + count + " columns.");
      }
      insert.getValues().add(exprs.toArray(new Expression[0]));
    } while (acceptSymbol(","));
    // The first row's values are also set on the column refs, so the columns describe row one,
    // while the remaining rows appear only in getValues().
    Expression[] first = insert.getValues().get(0);
    for (int c = 0; c < count; c++) {
      ((ColumnRef) insert.getColumns().get(c)).setValueExpression(first[c]);
    }
    return insert;
  }

  // ---- queries

  private QueryNode parseQuery() {
    // Set operators chain to the left with equal rank: a UNION b INTERSECT c becomes (a UNION b)
    // INTERSECT c.
    QueryNode query = parseQueryTerm();
    while (isWord("UNION") || isWord("EXCEPT") || isWord("INTERSECT")) {
      // valueOf on the upper-cased word is only reached for UNION, EXCEPT or INTERSECT, because
      // the loop condition checks for them.
      SetOperator op = SetOperator.valueOf(next().text.toUpperCase());
      if (op == SetOperator.UNION && acceptWord("ALL")) {
        op = SetOperator.UNION_ALL;
      }
      // This is checked before parsing the term, because parseQueryTerm consumes the parenthesis.
      boolean parenthesized = isSymbol("(");
      QueryNode bottom = parseQueryTerm();
      UnionNode union = new UnionNode(query, bottom, op);
      // The ORDER BY, LIMIT and OFFSET after an unparenthesized last query are the whole result's.
      if (!parenthesized) {
        // For example, SELECT a FROM t UNION SELECT a FROM u ORDER BY a LIMIT 5 moves the ORDER BY
        // and LIMIT from the second select onto the union.
        union.setOrderBy(bottom.getOrderBy());
        union.setLimit(bottom.getLimit());
        union.setOffset(bottom.getOffset());
        bottom.setOrderBy(null);
        bottom.setLimit(null);
        bottom.setOffset(null);
      }
      query = union;
    }
    return query;
  }

  private QueryNode parseQueryTerm() {
    // A parenthesized query may itself be a union, and its own ORDER BY and LIMIT stay inside it.
    if (acceptSymbol("(")) {
      QueryNode query = parseQuery();
      expectSymbol(")");
      return query;
    }
    return parseSelect();
  }

  private SelectNode parseSelect() {
    expectWord("SELECT");
    SelectNode select = new SelectNode();
    // DISTINCT sets the flag, while ALL is accepted and leaves the default.
    if (acceptWord("DISTINCT")) {
      select.setDistinct(true);
    } else {
      acceptWord("ALL");
    }
    // At least one select item is required; FROM and every later clause are optional, so SELECT 1
    // parses.
    do {
      select.getColumns().add(parseSelectItem());
    } while (acceptSymbol(","));
    if (acceptWord("FROM")) {
      parseFrom(select);
    }
    if (acceptWord("WHERE")) {
      select.setWhere(parseExpr());
    }
    // Clauses are taken only in this fixed order; an out-of-order clause, such as WHERE after
    // GROUP BY, is left unread and fails where the statement must continue or end.
    if (acceptWord("GROUP")) {
      expectWord("BY");
      do {
        select.getGroupBy().add(parseExpr());
      } while (acceptSymbol(","));
    }
    if (acceptWord("HAVING")) {
      select.setHaving(parseExpr());
    }
    if (acceptWord("ORDER")) {
      expectWord("BY");
      do {
        Expression expression = parseExpr();
        // ASC is optional and each item defaults to Asc.
        SortDirection direction = acceptWord("DESC") ? SortDirection.Desc : SortDirection.Asc;
        if (direction == SortDirection.Asc) {
          acceptWord("ASC");
        }
        select.getOrderBy().add(new OrderItem(expression, direction));
      } while (acceptSymbol(","));
    }
    // Takes LIMIT n, or LIMIT m, n where m is the offset, so LIMIT 10, 5 skips 10 rows and returns
    // 5.
    if (acceptWord("LIMIT")) {
      select.setLimit(parseCount());
      if (acceptSymbol(",")) {
        // LIMIT offset, count
        select.setOffset(select.getLimit());
        select.setLimit(parseCount());
      }
    }
    // An OFFSET after LIMIT m, n replaces m.
    if (acceptWord("OFFSET")) {
      select.setOffset(parseCount());
    }
    return select;
  }

  /** A row count of LIMIT or OFFSET: a whole number or a parameter. */
  private Expression parseCount() {
    // Only unsigned digit strings qualify, so LIMIT 1.5 or LIMIT -1 is a syntax error; a parameter
    // goes through parsePrimary so that it is numbered.
    if (peek().kind == Kind.NUMBER && peek().text.matches("\\d+")) {
      return new Constant(ValueType.NUMBER, next().text);
    }
    if (peek().kind == Kind.PARAM) {
      return parsePrimary();
    }
    throw error(peek());
  }

  private NamedItem parseSelectItem() {
    // A bare * becomes a Wildcard, and t.* arrives from parsePrimary as a Wildcard; neither takes
    // an alias.
    if (acceptSymbol("*")) {
      return new Wildcard();
    }
    Expression expression = parseExpr();
    if (!(expression instanceof Wildcard)) {
      expression.setAlias(alias());
    }
    return expression;
  }

  private void parseFrom(SelectNode select) {
    // After the first table, comma-separated tables and joins may mix in any order, as in FROM a,
    // b JOIN c ON ...
    select.addTable(parseTableRef());
    while (true) {
      if (acceptSymbol(",")) {
        select.addTable(parseTableRef());
        continue;
      }
      JoinType type;
      // A bare JOIN is inner: isWord leaves JOIN for the expectWord below, while INNER is
      // consumed.
      if (isWord("JOIN") || acceptWord("INNER")) {
        type = JoinType.INNER;
      } else if (acceptWord("LEFT")) {
        type = JoinType.LEFT;
      } else if (acceptWord("RIGHT")) {
        type = JoinType.RIGHT;
      } else if (acceptWord("FULL")) {
        type = JoinType.FULL;
      } else if (acceptWord("CROSS")) {
        type = JoinType.CROSS;
      } else {
        return;
      }
      // OUTER is optional after LEFT, RIGHT and FULL only.
      if (type != JoinType.INNER && type != JoinType.CROSS) {
        acceptWord("OUTER");
      }
      expectWord("JOIN");
      QueryMetadata table = parseTableRef();
      Expression condition = null;
      // CROSS JOIN takes no condition, and every other join requires ON.
      if (type != JoinType.CROSS) {
        expectWord("ON");
        condition = parseExpr();
      }
      select.addJoin(new JoinClause(type, table, condition));
    }
  }

  private QueryMetadata parseTableRef() {
    // A derived table must have a name, with or without AS, as in (SELECT ...) AS x, and its query
    // is kept in the QueryMetadata.
    if (acceptSymbol("(")) {
      QueryNode query = parseQuery();
      expectSymbol(")");
      acceptWord("AS");
      return new QueryMetadata(query, name());
    }
    QueryMetadata table = tableName();
    table.setAlias(alias());
    return table;
  }

  // ---- expressions, loosest binding first

  private Expression parseExpr() {
    // Precedence from loosest is OR, AND, NOT, then predicates, then + - ||, then * / %, then
    // unary signs. Each binary level builds a left-deep tree, so a - b - c is (a - b) - c.
    Expression left = parseAnd();
    while (acceptWord("OR")) {
      left = new BinaryExpression(Operator.OR, left, parseAnd());
    }
    return left;
  }

  private Expression parseAnd() {
    Expression left = parseNot();
    while (acceptWord("AND")) {
      left = new BinaryExpression(Operator.AND, left, parseNot());
    }
    return left;
  }

  private Expression parseNot() {
    if (acceptWord("NOT")) {
      // NOT is unary with a null left operand and may repeat, as in NOT NOT x.
      return new BinaryExpression(Operator.NOT, null, parseNot());
    }
    return parsePredicate();
  }

  private Expression parsePredicate() {
    Expression left = parseAdditive();
    Token token = peek();
    // Only one comparison is taken per predicate, so in a = b = c the second = is left unread and
    // the statement fails.
    if (token.kind == Kind.SYMBOL) {
      Operator op = comparison(token.text);
      if (op != null) {
        next();
        return new BinaryExpression(op, left, parseAdditive());
      }
      return left;
    }
    if (acceptWord("IS")) {
      Operator op = acceptWord("NOT") ? Operator.IS_NOT : Operator.IS;
      expectWord("NULL");
      // IS [NOT] NULL is the only IS form, and its right side is a NULL constant.
      return new BinaryExpression(op, left, new Constant(ValueType.NULL, null));
    }
    // NOT is consumed here only when IN, LIKE or BETWEEN follows it; any other NOT is left for the
    // caller.
    boolean not = isWord("NOT") && (isWord(peek(1), "IN") || isWord(peek(1), "LIKE") || isWord(peek(1), "BETWEEN"));
    if (not) {
      next();
    }
    if (acceptWord("IN")) {
      expectSymbol("(");
      Expression list;
      // IN (SELECT ...) becomes a Subquery; otherwise one or more expressions are required, so IN
      // () is a syntax error.
      if (isWord("SELECT")) {
        list = new Subquery(parseQuery());
      } else {
        ExprList<Expression> items = new ExprList<Expression>();
        do {
          items.add(parseExpr());
        } while (acceptSymbol(","));
        list = items;
      }
      expectSymbol(")");
      return new BinaryExpression(not ? Operator.NOT_IN : Operator.IN, left, list);
    }
    if (acceptWord("LIKE")) {
      return new BinaryExpression(not ? Operator.NOT_LIKE : Operator.LIKE, left, parseAdditive());
    }
    if (acceptWord("BETWEEN")) {
      // The bounds use the additive level so that their AND is not read as a logical AND; x
      // BETWEEN 1 AND 2 AND y keeps y outside.
      ExprList<Expression> bounds = new ExprList<Expression>(2);
      bounds.add(parseAdditive());
      expectWord("AND");
      bounds.add(parseAdditive());
      return new BinaryExpression(not ? Operator.NOT_BETWEEN : Operator.BETWEEN, left, bounds);
    }
    return left;
  }

  /**
   * Returns null for any other symbol, which then ends the predicate.
   */
  private static Operator comparison(String symbol) {
    switch (symbol) {
      case "=": return Operator.EQUAL;
      case "<>":
      case "!=": return Operator.NOT_EQUAL;
      case "<": return Operator.LESS;
      case "<=": return Operator.LESS_EQUAL;
      case ">": return Operator.GREATER;
      case ">=": return Operator.GREATER_EQUAL;
      default: return null;
    }
  }

  private Expression parseAdditive() {
    Expression left = parseMultiplicative();
    while (true) {
      if (acceptSymbol("+")) {
        left = new BinaryExpression(Operator.PLUS, left, parseMultiplicative());
      } else if (acceptSymbol("-")) {
        left = new BinaryExpression(Operator.MINUS, left, parseMultiplicative());
      } else if (acceptSymbol("||")) {
        // || binds like + and -, so a || b + c is (a || b) + c.
        left = new BinaryExpression(Operator.CONCAT, left, parseMultiplicative());
      } else {
        return left;
      }
    }
  }

  private Expression parseMultiplicative() {
    Expression left = parseUnary();
    while (true) {
      if (acceptSymbol("*")) {
        left = new BinaryExpression(Operator.MULTIPLY, left, parseUnary());
      } else if (acceptSymbol("/")) {
        left = new BinaryExpression(Operator.DIVIDE, left, parseUnary());
      } else if (acceptSymbol("%")) {
        left = new BinaryExpression(Operator.MODULO, left, parseUnary());
      } else {
        return left;
      }
    }
  }

  private Expression parseUnary() {
    if (acceptSymbol("-")) {
      Expression operand = parseUnary();
      // A minus before a numeric literal is folded into the constant by flipping a leading sign on
      // its text, so - -5 gives 5; parameter markers and other operands get a NEGATE node instead.
      if (operand instanceof Constant && !(operand instanceof ParameterMarker) && ((Constant) operand).isNumeric()) {
        String text = operand.getValue().asString("");
        return new Constant(ValueType.NUMBER, text.startsWith("-") ? text.substring(1) : "-" + text);
      }
      return new BinaryExpression(Operator.NEGATE, null, operand);
    }
    // Unary plus is dropped.
    if (acceptSymbol("+")) {
      return parseUnary();
    }
    return parsePrimary();
  }

  private Expression parsePrimary() {
    Token token = peek();
    switch (token.kind) {
      case NUMBER:
        next();
        return new Constant(ValueType.NUMBER, token.text);
      case STRING:
        next();
        return new Constant(ValueType.STRING, token.text);
      case PARAM:
        next();
        // Markers are numbered from 1 in the order they appear in the text, across subqueries too,
        // since one list serves the whole statement; @name markers also keep their text.
        ParameterMarker marker = new ParameterMarker(parameters.size() + 1, token.text);
        parameters.add(marker);
        return marker;
      default:
        break;
    }
    if (acceptSymbol("(")) {
      // A parenthesis holds either a scalar subquery or a grouped expression, and the parentheses
      // themselves leave no node.
      Expression inner = isWord("SELECT") ? new Subquery(parseQuery()) : parseExpr();
      expectSymbol(")");
      return inner;
    }
    if (acceptWord("NULL")) {
      return new Constant(ValueType.NULL, null);
    }
    // TRUE and FALSE become BOOLEAN constants, matched case-insensitively.
    if (isWord("TRUE") || isWord("FALSE")) {
      return new Constant(ValueType.BOOLEAN, Boolean.valueOf(next().text.equalsIgnoreCase("TRUE")));
    }
    // A word before "(" is a function; of the reserved words, only these name functions.
    boolean call = token.kind == Kind.WORD && isSymbol(peek(1), "(") && (!NameUtils.isReserved(token.text)
        || token.text.toUpperCase().matches("LEFT|RIGHT|CAST|EXTRACT|INSERT"));
    // For example, LEFT(name, 3) is a call while LEFT JOIN is not, because a call needs "(" right
    // after the word.
    if (call) {
      return parseFunction();
    }
    // Anything else must be a name: a column, a qualified column, or t.*.
    if (!isName(token)) {
      throw error(token);
    }
    List<String> parts = new ArrayList<String>();
    parts.add(next().text);
    // t.* and s.t.* end the reference as a qualified Wildcard, and a fourth name after three parts
    // is an error.
    while (acceptSymbol(".")) {
      if (acceptSymbol("*")) {
        return new Wildcard(qualifier(parts, parts.size()));
      }
      if (parts.size() == 3) {
        throw error(peek());
      }
      parts.add(name());
    }
    int k = parts.size();
    // The last part is the column and the rest name its table, so a.b.c is column c of table b in
    // schema a.
    return new ColumnRef(k > 1 ? qualifier(parts, k - 1) : null, parts.get(k - 1));
  }

  private static boolean isSymbol(Token token, String symbol) {
    return token.kind == Kind.SYMBOL && token.text.equals(symbol);
  }

  /** The table that the first count parts name: t or s.t. */
  private QueryMetadata qualifier(List<String> parts, int count) {
    // Only t or s.t can qualify, so a three-part qualifier fails, and the error points at the
    // current token, which is past the qualifier.
    if (count > 2) {
      throw error(peek());
    }
    return count == 1 ? new QueryMetadata(parts.get(0)) : new QueryMetadata(parts.get(0), parts.get(1));
  }

  /**
   * The call keeps the name's original case, and upper is used only to pick the special forms.
   */
  private Expression parseFunction() {
    String name = next().text;
    expectSymbol("(");
    String upper = name.toUpperCase();
    ExprList<Expression> args = new ExprList<Expression>();
    int options = 0;
    // CAST(x AS type) stores the type as an upper-cased string argument, so CAST(a AS varchar(10))
    // has the arguments a and VARCHAR(10); multi-word types are joined by spaces.
    if (upper.equals("CAST")) {
      args.add(parseExpr());
      expectWord("AS");
      StringBuilder type = new StringBuilder(name());
      while (peek().kind == Kind.WORD) {
        type.append(' ').append(next().text);
      }
      if (acceptSymbol("(")) {
        type.append('(').append(expectNumber());
        if (acceptSymbol(",")) {
          type.append(',').append(expectNumber());
        }
        expectSymbol(")");
        type.append(')');
      }
      args.add(new Constant(ValueType.STRING, type.toString().toUpperCase()));
    } else if (upper.equals("EXTRACT") && peek().kind == Kind.WORD && isWord(peek(1), "FROM")) {
      // EXTRACT(part FROM x) takes the part word as an upper-cased string first argument; an
      // EXTRACT without that form is parsed like an ordinary call.
      args.add(new Constant(ValueType.STRING, next().text.toUpperCase()));
      expectWord("FROM");
      args.add(parseExpr());
    } else if (!isSymbol(")")) {
      // DISTINCT is allowed only before the first argument, as in COUNT(DISTINCT a), while * may
      // be any argument, as in COUNT(*).
      if (acceptWord("DISTINCT")) {
        options = FunctionCall.DISTINCT;
      }
      do {
        args.add(acceptSymbol("*") ? new Wildcard() : parseExpr());
      } while (acceptSymbol(","));
      // DATEADD(day, …): the date part is a word, kept as a string.
      boolean datePart = upper.equals("DATEADD") || upper.equals("DATEDIFF") || upper.equals("DATEPART");
      // Only a first argument parsed as a ColumnRef whose getMetadata() is null becomes a string,
      // so DATEADD(day, 1, d) gets the string day.
      if (datePart && args.get(0) instanceof ColumnRef && args.get(0).getMetadata() == null) {
        args.set(0, new Constant(ValueType.STRING, args.get(0).getName()));
      }
    }
    // Ordinary functions may have an empty argument list, as in NOW().
    expectSymbol(")");
    return new FunctionCall(name, null, args, options);
  }

  /**
   * Takes a NUMBER token only, as in the CAST type sizes (10, 2).
   */
  private String expectNumber() {
    if (peek().kind != Kind.NUMBER) {
      throw error(peek());
    }
    return next().text;
  }
}
