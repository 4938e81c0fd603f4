package parser;

import java.util.Vector;

import lexer.Tokenizer;

import phrase.Expression;
import phrase.NullConst;
import phrase.sqlCommand.Connect;
import phrase.sqlCommand.CreateView;
import phrase.sqlCommand.Delete;
import phrase.sqlCommand.Insert;
import phrase.sqlCommand.InsertSelect;
import phrase.sqlCommand.SQLCommand;
import phrase.sqlCommand.Update;

import windows.MyPrintWriter;

/**
 * Parser delle istruzioni di uno script, una alla volta:
 * query | WITH v [( a {, a} )] AS ( query ) {, v [( a {, a} )] AS ( query )} query
 * | INSERT INTO t [( a {, a} )] (VALUES ( e {, e} ) | query) | DELETE FROM t [WHERE cond]
 * | UPDATE t SET a = e {, a = e} [WHERE cond] | CREATE VIEW v [( a {, a} )] AS query | CONNECT db,
 * seguita da ';' o dalla fine dell'input.
 */
public class ParseCommand extends ParseQueryExpr {

  /** Le viste temporanee della WITH dell'ultima istruzione letta, da creare prima di eseguirla. */
  public Vector<CreateView> viewTemp = new Vector<CreateView>();

  /** I loro nomi. */
  public Vector<String> viewTempNames = new Vector<String>();

  public ParseCommand(Tokenizer t, MyPrintWriter output) {
    super(t, output);
  }

  public SQLCommand parseStatement() throws Exception {
    viewTemp = new Vector<CreateView>();
    viewTempNames = new Vector<String>();
    SQLCommand c = parseCommand();
    if (!t.accept(";") && !t.atEOF()) throw t.syntaxError("';' expected");
    return c;
  }

  private SQLCommand parseCommand() throws Exception {
    if (t.accept("WITH")) {
      do {
        String v = t.ident();
        viewTempNames.addElement(v);
        Vector attr = t.isKeyword("(") ? listaNomi() : new Vector();
        t.expect("AS");
        t.expect("(");
        viewTemp.addElement(new CreateView(v, attr, parseQuery(), output));
        t.expect(")");
      } while (t.accept(","));
      return parseQuery();
    }
    if (t.accept("INSERT")) {
      t.expect("INTO");
      String tab = t.ident();
      Vector attr = new Vector();
      if (t.isKeyword("(")) attr = listaNomi();
      if (!t.accept("VALUES")) return new InsertSelect(tab, attr, parseQuery(), output);
      t.expect("(");
      Vector val = new Vector();
      do val.addElement(parseExpr()); while (t.accept(","));
      t.expect(")");
      return new Insert(tab, attr, val, output);
    }
    if (t.accept("DELETE")) {
      t.expect("FROM");
      String tab = t.ident();
      return new Delete(tab, condizione(), output);
    }
    if (t.accept("UPDATE")) {
      String tab = t.ident();
      t.expect("SET");
      Vector attr = new Vector();
      Vector val = new Vector();
      do {
        attr.addElement(t.ident());
        t.expect("=");
        val.addElement(parseExpr());
      } while (t.accept(","));
      return new Update(tab, attr, val, condizione(), output);
    }
    if (t.accept("CREATE")) {
      t.expect("VIEW");
      String v = t.ident();
      Vector attr = t.isKeyword("(") ? listaNomi() : new Vector();
      t.expect("AS");
      return new CreateView(v, attr, parseQuery(), output);
    }
    if (t.accept("CONNECT")) return new Connect(t.ident(), output);
    if (t.isKeyword("SELECT")) return parseQuery();
    throw t.syntaxError("statement expected");
  }

  /** ( a {, a} ) */
  private Vector listaNomi() throws Exception {
    Vector v = new Vector();
    t.expect("(");
    do v.addElement(t.ident()); while (t.accept(","));
    t.expect(")");
    return v;
  }

  /** [WHERE cond]: NullConst se manca. */
  private Expression condizione() throws Exception {
    if (t.accept("WHERE")) return parseCond();
    return new NullConst();
  }

  /** Salta il resto dell'istruzione sbagliata, ';' compreso. */
  public void skipStatement() {
    while (!t.atEOF() && !t.accept(";")) t.next();
  }
}
