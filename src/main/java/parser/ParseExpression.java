package parser;

import lexer.Tokenizer;

import phrase.AndExp;
import phrase.AsIdeExp;
import phrase.AvgFunction;
import phrase.BinOpExp;
import phrase.BoolConst;
import phrase.CountDistinctFunction;
import phrase.CountFunction;
import phrase.CountStarFunction;
import phrase.EqExp;
import phrase.Expression;
import phrase.GeOp;
import phrase.IdeExp;
import phrase.IntConst;
import phrase.IntValOp;
import phrase.LeOp;
import phrase.MaxFunction;
import phrase.MinFunction;
import phrase.NotExp;
import phrase.NullConst;
import phrase.OrExp;
import phrase.PiuExp;
import phrase.StrConst;
import phrase.SumDistinctFunction;
import phrase.SumFunction;

import windows.MyPrintWriter;

/**
 * Parser (discesa ricorsiva) delle condizioni e delle espressioni:
 * cond = and {OR and}; and = not {AND not}; not = NOT not | pred;
 * pred = expr [(= | <> | != | < | <= | > | >=) expr | [NOT] IN ( sottoselect )];
 * expr = term {(+ | -) term}; term = factor {(* | /) factor}; factor = - factor | + factor | primary;
 * primary = intero | 'stringa' | TRUE | FALSE | NULL | aggregato | attributo | ( sottoselect ) | ( cond ).
 * Le sottoselect le analizza parseSubquery, che il parser delle query ridefinisce.
 */
public class ParseExpression {

  private static final String[] RISERVATE = {"SELECT", "FROM", "WHERE", "GROUP", "HAVING", "ORDER", "BY", "AND", "OR",
    "NOT", "IN", "AS", "UNION", "EXCEPT", "INTERSECT", "DISTINCT"};

  protected Tokenizer t;
  protected MyPrintWriter output;

  public ParseExpression(Tokenizer t, MyPrintWriter output) {
    this.t = t;
    this.output = output;
  }

  /**
   * Una condizione (o, con conAlias, un elemento della select con l'eventuale AS). Senza
   * finoAVirgola l'espressione deve occupare tutto l'input, altrimenti il resto resta nel Tokenizer.
   */
  public static Expression parse(Tokenizer t, boolean conAlias, boolean finoAVirgola, MyPrintWriter output) throws Exception {
    ParseExpression p = new ParseExpression(t, output);
    Expression e = conAlias ? p.parseSelectItem() : p.parseCond();
    if (!finoAVirgola && !t.atEOF()) throw t.syntaxError("end of expression expected");
    return e;
  }

  /**
   * La sottoselect dopo '(' (il Tokenizer e' su SELECT): "a IN (…)" se a non e' null, altrimenti
   * la sottoselect scalare. Qui le sottoselect non sono ammesse.
   */
  protected Expression parseSubquery(Expression a) throws Exception {
    throw t.syntaxError("sub-query not allowed here");
  }

  /** Un elemento della select: un attributo o un aggregato, "e AS nome", o un'altra espressione con il proprio testo come nome. */
  public IdeExp parseSelectItem() throws Exception {
    Expression e = parseExpr();
    if (t.accept("AS")) return new AsIdeExp(t.ident(), e);
    if (e instanceof IdeExp) return (IdeExp) e;
    return new AsIdeExp(e.toString(), e);
  }

  public Expression parseCond() throws Exception {
    Expression e = parseAnd();
    while (t.accept("OR")) e = new OrExp(e, parseAnd());
    return e;
  }

  private Expression parseAnd() throws Exception {
    Expression e = parseNot();
    while (t.accept("AND")) e = new AndExp(e, parseNot());
    return e;
  }

  private Expression parseNot() throws Exception {
    if (t.accept("NOT")) return new NotExp(parseNot());
    return parsePred();
  }

  private Expression parsePred() throws Exception {
    Expression a = parseExpr();
    if (t.accept("=")) return new EqExp(a, parseExpr());
    if (t.accept("<>") || t.accept("!=")) return new NotExp(new EqExp(a, parseExpr()));
    if (t.accept("<")) return new BinOpExp(IntValOp.mkIntValOp('<'), a, parseExpr());
    if (t.accept(">")) return new BinOpExp(IntValOp.mkIntValOp('>'), a, parseExpr());
    if (t.accept("<=")) return new BinOpExp(new LeOp(), a, parseExpr());
    if (t.accept(">=")) return new BinOpExp(new GeOp(), a, parseExpr());
    boolean not = t.isKeyword("NOT") && t.isKeyword(1, "IN");
    if (not) t.next();
    if (t.accept("IN")) {
      t.expect("(");
      if (!t.isKeyword("SELECT")) throw t.syntaxError("SELECT expected");
      Expression e = parseSubquery(a);
      t.expect(")");
      return not ? new NotExp(e) : e;
    }
    return a;
  }

  public Expression parseExpr() throws Exception {
    Expression e = parseTerm();
    while (t.isKeyword("+") || t.isKeyword("-")) e = new BinOpExp(IntValOp.mkIntValOp(t.next().charAt(0)), e, parseTerm());
    return e;
  }

  private Expression parseTerm() throws Exception {
    Expression e = parseFactor();
    while (t.isKeyword("*") || t.isKeyword("/")) e = new BinOpExp(IntValOp.mkIntValOp(t.next().charAt(0)), e, parseFactor());
    return e;
  }

  private Expression parseFactor() throws Exception {
    if (t.accept("-")) {
      Expression e = parseFactor();
      if (e instanceof IntConst) return new IntConst(-((IntConst) e).val);
      return new PiuExp(e);
    }
    if (t.accept("+")) return parseFactor();
    return parsePrimary();
  }

  private Expression parsePrimary() throws Exception {
    switch (t.peekKind()) {
      case Tokenizer.INT:
        int n;
        try {
          n = Integer.parseInt(t.peek());
        } catch (NumberFormatException e) {
          throw t.syntaxError("integer out of range");
        }
        t.next();
        return new IntConst(n);
      case Tokenizer.STRING:
        return new StrConst("'" + t.next().replace("'", "''") + "'");
      case Tokenizer.IDENT:
        if (t.accept("TRUE")) return new BoolConst(true);
        if (t.accept("FALSE")) return new BoolConst(false);
        if (t.accept("NULL")) return new NullConst();
        if (t.isKeyword(1, "(")) {
          Expression f = parseAggregate();
          if (f != null) return f;
        }
        for (int i = 0; i < RISERVATE.length; i++)
          if (t.isKeyword(RISERVATE[i])) throw t.syntaxError("expression expected");
        return new IdeExp(t.next());
      default:
        if (!t.accept("(")) throw t.syntaxError("expression expected");
        Expression e = t.isKeyword("SELECT") ? parseSubquery(null) : parseCond();
        t.expect(")");
        return e;
    }
  }

  /** COUNT(*), COUNT([DISTINCT] e), SUM([DISTINCT] e), AVG(e), MAX(e), MIN(e); null se non e' un aggregato. */
  private Expression parseAggregate() throws Exception {
    String f = t.peek().toUpperCase();
    if (!f.equals("COUNT") && !f.equals("SUM") && !f.equals("AVG") && !f.equals("MAX") && !f.equals("MIN")) return null;
    t.next();
    t.expect("(");
    Expression e;
    if (f.equals("COUNT") && t.accept("*")) e = new CountStarFunction();
    else {
      boolean distinct = (f.equals("COUNT") || f.equals("SUM")) && t.accept("DISTINCT");
      Expression arg = parseExpr();
      if (f.equals("COUNT")) e = distinct ? new CountDistinctFunction(arg) : new CountFunction(arg);
      else if (f.equals("SUM")) e = distinct ? new SumDistinctFunction(arg) : new SumFunction(arg);
      else if (f.equals("AVG")) e = new AvgFunction(arg);
      else if (f.equals("MAX")) e = new MaxFunction(arg);
      else e = new MinFunction(arg);
    }
    t.expect(")");
    return e;
  }
}
