package parser;

import java.util.Vector;

import lexer.Tokenizer;

import phrase.Expression;
import phrase.SottoSelect;
import phrase.sqlCommand.Except;
import phrase.sqlCommand.GroupBy;
import phrase.sqlCommand.Having;
import phrase.sqlCommand.Intersect;
import phrase.sqlCommand.OrderBy;
import phrase.sqlCommand.SFWhere;
import phrase.sqlCommand.Select;
import phrase.sqlCommand.SelectDistinct;
import phrase.sqlCommand.SelectFrom;
import phrase.sqlCommand.SelectOnly;
import phrase.sqlCommand.Union;
import phrase.sqlCommand.UnionAll;

import sqlUtility.StringPair;

import windows.MyPrintWriter;

/**
 * Parser delle query:
 * query = term {(UNION [ALL] | EXCEPT | INTERSECT) term} [ORDER BY e [ASC|DESC] {, e [ASC|DESC]}];
 * term = SELECT [DISTINCT] (* | item {, item}) [FROM t [[AS] c] {, t [[AS] c]}
 * [WHERE cond] [GROUP BY a {, a}] [HAVING cond]].
 * Gli operatori insiemistici associano a sinistra, come li stampa toString. Le condizioni le
 * analizza ParseExpression; qui si analizzano anche le sottoselect che vi compaiono.
 */
public class ParseQueryExpr extends ParseExpression {

  /** Parole che chiudono un elemento della FROM: non sono nomi di correlazione. */
  private static final String[] DOPO_FROM = {"WHERE", "GROUP", "HAVING", "ORDER", "UNION", "EXCEPT", "INTERSECT"};

  public ParseQueryExpr(Tokenizer t, MyPrintWriter output) {
    super(t, output);
  }

  /** Una query seguita dall'eventuale ';' (il testo memorizzato di una vista). */
  public static Select parse(Tokenizer t, MyPrintWriter output) throws Exception {
    Select q = new ParseQueryExpr(t, output).parseQuery();
    t.accept(";");
    return q;
  }

  protected Expression parseSubquery(Expression a) throws Exception {
    return new SottoSelect(a, parseQuery());
  }

  /** Una query; si ferma prima di ')' o ';' o della fine dell'input. */
  public Select parseQuery() throws Exception {
    Select q = parseTerm(false);
    while (true) {
      if (t.accept("UNION")) {
        if (t.accept("ALL")) q = new UnionAll(q, parseTerm(true), output);
        else q = new Union(q, parseTerm(true), output);
      } else if (t.accept("EXCEPT")) q = new Except(q, parseTerm(true), output);
      else if (t.accept("INTERSECT")) q = new Intersect(q, parseTerm(true), output);
      else break;
    }
    if (t.accept("ORDER")) {
      t.expect("BY");
      Vector attrOrd = new Vector();
      do {
        String a = parseExpr().toString();
        attrOrd.addElement(new StringPair(a, t.accept("DESC") ? "desc" : "asc"));
        t.accept("ASC");
      } while (t.accept(","));
      q = new OrderBy(q, attrOrd, output);
    }
    return q;
  }

  /** Un termine; un operando di un operatore insiemistico (destro o sinistro) vuole la FROM. */
  private Select parseTerm(boolean operando) throws Exception {
    t.expect("SELECT");
    boolean distinct = t.accept("DISTINCT");
    Vector seqA = new Vector();
    if (!t.accept("*")) {
      do seqA.addElement(parseSelectItem()); while (t.accept(","));
    }
    if (!t.accept("FROM")) {
      if (seqA.size() == 0 || operando || t.isKeyword("UNION") || t.isKeyword("EXCEPT") || t.isKeyword("INTERSECT"))
        throw t.syntaxError("FROM expected");
      // una sola riga: DISTINCT non cambia nulla
      return new SelectOnly(seqA, output);
    }
    Vector seqT = new Vector();
    do {
      String tab = t.ident();
      String corr = null;
      if (t.accept("AS") || correlazione()) corr = t.ident();
      seqT.addElement(new StringPair(tab, corr));
    } while (t.accept(","));
    Select q = new SelectFrom(seqA, seqT, output);
    if (t.accept("WHERE")) q = new SFWhere(q, parseCond(), output);
    if (t.accept("GROUP")) {
      t.expect("BY");
      Vector attrGroup = new Vector();
      do attrGroup.addElement(t.ident()); while (t.accept(","));
      q = new GroupBy(q, attrGroup, output);
    }
    if (t.accept("HAVING")) {
      if (q instanceof GroupBy) q = new Having((GroupBy) q, parseCond(), output);
      else q = new Having(q, true, parseCond(), output);
    }
    if (distinct) q = new SelectDistinct(q, false, output);
    return q;
  }

  /** Vero se il token corrente e' il nome di correlazione di un elemento della FROM. */
  private boolean correlazione() {
    if (t.peekKind() != Tokenizer.IDENT) return false;
    for (int i = 0; i < DOPO_FROM.length; i++)
      if (t.isKeyword(DOPO_FROM[i])) return false;
    return true;
  }
}
