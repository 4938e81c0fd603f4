package InterpreteSQL;

import GestConc.TransId;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;
import catalog.GC_SYSVIEW;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.io.PrintStream;
import java.util.Vector;

import lexer.Tokenizer;

import parser.ParseCommand;

import phrase.BoolConst;
import phrase.sqlCommand.ChangeCommand;
import phrase.sqlCommand.CreateView;
import phrase.sqlCommand.Delete;
import phrase.sqlCommand.SQLCommand;

import sqlUtility.KSQL;

import type.RelType;
import type.Type;

import value.Value;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;
import windows.StrInStream;

/**
 * Interprete SQL: esegue uno script un'istruzione alla volta.
 */
public class Main {

  /** I tipi delle relazioni incontrate nel check dell'istruzione corrente. */
  public static Vector<RelType> TipoRisultato = new Vector<RelType>();

  /** Se vero, il check di una SelectFrom aggiunge il suo tipo a TipoRisultato. */
  public static boolean TableFROM = true;

  /** Il tipo che il check ha dato all'istruzione corrente. */
  public static Type tipoParseTree;

  /** Le viste temporanee della WITH in esecuzione. */
  public static Vector<String> tempViewNames = new Vector<String>();

  /** Numero dell'ultima transazione aperta. */
  private static int ultimaTrans = 0;

  /**
   * Esegue lo script: per ogni istruzione analisi, check, eval e stampa del risultato su out. Un
   * errore e' scritto su err con il suo messaggio, e si passa all'istruzione seguente.
   */
  public static void go(StrInStream in, PrintStream err, boolean flag, String mode, MyPrintWriter out) throws Exception {
    Tokenizer t = new Tokenizer(in);
    ParseCommand p = new ParseCommand(t, out);
    while (!t.atEOF()) {
      if (t.accept(";")) continue;
      SQLCommand cmd;
      try {
        cmd = p.parseStatement();
      } catch (Exception e) {
        err.println(e.getMessage());
        p.skipStatement();
        continue;
      }
      Vector<String> temp = new Vector<String>();
      try {
        for (int i = 0; i < p.viewTemp.size(); i++) {
          CreateView cv = p.viewTemp.elementAt(i);
          check(cv);
          cv.eval(new TyEnvVal(), false);
          temp.addElement(p.viewTempNames.elementAt(i));
          tempViewNames = temp;
        }
        esegui(cmd, out);
      } catch (Exception e) {
        err.println(e.getMessage());
      } finally {
        for (int i = 0; i < temp.size(); i++) dropView(temp.elementAt(i));
        tempViewNames = new Vector<String>();
      }
    }
  }

  private static Type check(SQLCommand cmd) throws Exception {
    TipoRisultato = new Vector<RelType>();
    TableFROM = true;
    BDConnect.stack.clear();
    tipoParseTree = cmd.check(new TyEnvType());
    return tipoParseTree;
  }

  private static void esegui(SQLCommand cmd, MyPrintWriter out) throws Exception {
    Type t = check(cmd);
    if ((cmd instanceof ChangeCommand || cmd instanceof Delete || cmd instanceof CreateView) && !KSQL.activeTrans) {
      KSQL.transId = new TransId(String.valueOf(++ultimaTrans));
      KSQL.activeTrans = true;
    }
    TyEnvVal venv = new TyEnvVal();
    Value v = cmd.eval(venv);
    if (!(v instanceof PhysicalOperator)) return;
    PhysicalOperator op = (PhysicalOperator) v;
    op.open(new BoolConst(true), venv);
    try {
      int[] dimFrames = op.printHeader(t, out);
      while (!op.isDone()) op.printVal(dimFrames, op.next(venv), out);
      op.printFooter(dimFrames, out);
    } finally {
      op.close();
    }
  }

  /** Toglie dal catalogo una vista temporanea. */
  private static void dropView(String v) {
    try {
      if (!GC_SYSTABLE.isIn(v)) return;
      Vector attr = GC_SYSCOLS.getAttrRel(v);
      for (int i = 0; i < attr.size(); i++) GC_SYSCOLS.removeInfo((String) attr.elementAt(i), v);
      GC_SYSTABLE.removeInfo(v);
      GC_SYSVIEW.removeInfo(v);
    } catch (Exception e) {
    }
  }
}
