package phrase;

import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;

import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import sqlUtility.Errors;
import sqlUtility.StringPair;

import value.BoolVal;
import value.IntVal;
import value.NullVal;
import value.StrVal;
import value.Value;

import windows.MyPrintWriter;

/**
 * Espressione SQL. Le regole generali (aggregati, attributi, costanza) visitano gli operandi del
 * nodo; le foglie e i nodi particolari le ridefiniscono. Una condizione vale un BoolVal a tre valori.
 */
public abstract class Expression extends Phrase {

  /** Gli operandi del nodo; una foglia non ne ha. */
  protected Expression[] operandi() {
    return new Expression[0];
  }

  /** Calcola una volta sola le sottoselect contenute nell'espressione. */
  public void evalSottoselect(TyEnvVal venv) throws Exception {
    Expression[] op = operandi();
    for (int i = 0; i < op.length; i++) op[i].evalSottoselect(venv);
  }

  /** Ripiega le costanti: 1 = 1 diventa true, x AND true diventa x. */
  public Expression simplify() throws Exception {
    return this;
  }

  /** Spinge i NOT verso le foglie. */
  public Expression EliminaNot() throws Exception {
    return this;
  }

  /** La negazione dell'espressione, con i NOT gia' spinti verso le foglie. */
  protected Expression nega() throws Exception {
    return new NotExp(EliminaNot());
  }

  /** La condizione in forma normale congiuntiva (da chiamare dopo EliminaNot). */
  public Expression normalizeExp() throws Exception {
    return this;
  }

  /** Vero se nell'espressione compare una funzione di aggregazione. */
  public boolean isAggregFunction() {
    Expression[] op = operandi();
    for (int i = 0; i < op.length; i++)
      if (op[i].isAggregFunction()) return true;
    return false;
  }

  /** Vero se l'espressione non usa attributi fuori da una funzione di aggregazione. */
  public boolean isConst() {
    Expression[] op = operandi();
    for (int i = 0; i < op.length; i++)
      if (!op[i].isConst()) return false;
    return true;
  }

  /** Come isConst, ma gli attributi di raggruppamento contano come costanti. */
  public boolean isConstWithGby(Vector attrGroup) {
    Expression[] op = operandi();
    for (int i = 0; i < op.length; i++)
      if (!op[i].isConstWithGby(attrGroup)) return false;
    return true;
  }

  /** Le funzioni di aggregazione dell'espressione, in ordine. */
  public Vector getAggregFunc() {
    Vector v = new Vector();
    Expression[] op = operandi();
    for (int i = 0; i < op.length; i++) v.addAll(op[i].getAggregFunc());
    return v;
  }

  /** I nomi degli attributi usati, anche dentro le funzioni di aggregazione. */
  public Vector getAttribute() {
    Vector v = new Vector();
    Expression[] op = operandi();
    for (int i = 0; i < op.length; i++) v.addAll(op[i].getAttribute());
    return v;
  }

  public Vector selectAttributes() {
    return getAttribute();
  }

  /** I congiunti della condizione; un predicato da' se stesso. */
  public Vector getConditionVector() {
    Vector v = new Vector();
    v.addElement(this);
    return v;
  }

  /** I legami (a, b) delle uguaglianze fra attributi e (a, "") di quelle con una costante. */
  public Vector<StringPair> getTabellaLegami() {
    return new Vector<StringPair>();
  }

  /** Le uguaglianze fra i congiunti della condizione. */
  public Vector<Phrase> getLegamiConstanti() {
    return new Vector<Phrase>();
  }

  /** Le tabelle (secondo la tabella attributo -> tabella) degli attributi della condizione. */
  public Vector conditionTable(Hashtable attrTable) {
    Vector tab = new Vector();
    Vector attr = getAttribute();
    for (int i = 0; i < attr.size(); i++) {
      Object t = attrTable.get(attr.elementAt(i));
      if (t != null && !tab.contains(t)) tab.addElement(t);
    }
    return tab;
  }

  /** Fattore di selettivita' della condizione; un'espressione che non filtra vale 1. */
  public double selectivity(Hashtable attrTable) {
    return 1;
  }

  /** Quanti valori distinti ha l'attributo e, da un indice sul solo e della sua tabella; 0 se non si sa. */
  protected static int nKey(Phrase e, Hashtable attrTable) {
    if (!(e instanceof IdeExp) || e instanceof AggregFunction || attrTable.get(((IdeExp) e).name) == null) return 0;
    String nome = ((IdeExp) e).name;
    try {
      Vector<String> indici = GC_SYSINDEXS.getAllIndexs(attrTable.get(nome).toString());
      for (int i = 0; i < indici.size(); i++) {
        Vector<String> chiave = GC_SYSKEYS.getColName(indici.elementAt(i));
        if (chiave.size() == 1 && chiave.elementAt(0).equals(nome.substring(nome.indexOf('.') + 1)))
          return GC_SYSINDEXS.getNKey(indici.elementAt(i));
      }
    } catch (Exception ex) {
    }
    return 0;
  }

  /** I congiunti che usano solo attributi delle tabelle date. */
  public Expression selectCondition(Vector<StringPair> tables, Hashtable rifTable) {
    return congiunti(tables, rifTable, true);
  }

  /** I congiunti che usano anche attributi di altre tabelle. */
  public Expression eliminateCondition(Vector<StringPair> tables, Hashtable rifTable) {
    return congiunti(tables, rifTable, false);
  }

  private Expression congiunti(Vector<StringPair> tables, Hashtable rifTable, boolean dentro) {
    Expression r = new NullConst();
    Vector cond = getConditionVector();
    for (int i = 0; i < cond.size(); i++) {
      Expression c = (Expression) cond.elementAt(i);
      if (c instanceof NullConst) continue;
      boolean suTabelle = true;
      Vector attr = c.getAttribute();
      for (int j = 0; j < attr.size() && suTabelle; j++) {
        Object t = rifTable.get(attr.elementAt(j));
        suTabelle = false;
        for (int k = 0; k < tables.size(); k++)
          if (t != null && (t.equals(tables.elementAt(k).first()) || t.equals(tables.elementAt(k).second())))
            suTabelle = true;
      }
      if (suTabelle == dentro) r = (r instanceof NullConst) ? c : new AndExp(r, c);
    }
    return r;
  }

  public void toPrint(int dist, MyPrintWriter output) {
    output.append(toWindow(dist));
  }

  /** Il testo dell'espressione; dist rientra le righe successive alla prima. */
  public String toWindow(int dist) {
    return toString();
  }

  /** L'espressione valutata su un gruppo di un solo record: le funzioni di aggregazione diventano il loro argomento. */
  protected Expression perUnaRiga() {
    return this;
  }

  /** Una costante non nulla: intera, stringa o booleana. */
  protected static boolean letterale(Phrase e) {
    return e instanceof IntConst || e instanceof StrConst || e instanceof BoolConst;
  }

  /** Se tutti gli operandi sono costanti non nulle, la costante che l'espressione vale; altrimenti l'espressione. */
  protected Expression piega() throws Exception {
    Expression[] op = operandi();
    for (int i = 0; i < op.length; i++)
      if (!letterale(op[i])) return this;
    Value v = eval(new TyEnvVal());
    if (v instanceof IntVal) return new IntConst(((IntVal) v).val);
    if (v instanceof StrVal) return new StrConst(((StrVal) v).val);
    if (v instanceof BoolVal && !((BoolVal) v).isUnknown()) return new BoolConst(((BoolVal) v).val);
    return this;
  }

  /** Vero per le condizioni (predicati e connettivi), che dentro un'espressione vanno fra parentesi. */
  protected boolean isCondizione() {
    return false;
  }

  /** Il testo di un operando di un predicato o di un'espressione aritmetica. */
  protected static String operando(Phrase e) {
    if (e instanceof Expression && ((Expression) e).isCondizione()) return "(" + e + ")";
    return e.toString();
  }

  protected static String spazi(int dist) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < dist; i++) sb.append(" ");
    return sb.toString();
  }

  /** Un valore in un contesto booleano: NULL e' unknown. */
  protected static BoolVal bool(Value v) throws Exception {
    if (v instanceof BoolVal) return (BoolVal) v;
    if (v instanceof NullVal) return new BoolVal();
    Errors.execError("the value " + v + " is not a boolean");
    return null;
  }

  /** Vero se il valore e' NULL o unknown. */
  protected static boolean ignoto(Value v) {
    return v instanceof NullVal || (v instanceof BoolVal && ((BoolVal) v).isUnknown());
  }

  /** Confronto fra due valori noti dello stesso tipo: negativo, zero o positivo. */
  protected static int confronta(Value x, Value y) throws Exception {
    if (x instanceof IntVal && y instanceof IntVal) return Integer.compare(((IntVal) x).val, ((IntVal) y).val);
    if (x instanceof StrVal && y instanceof StrVal) return ((StrVal) x).val.compareTo(((StrVal) y).val);
    if (x instanceof BoolVal && y instanceof BoolVal) return Boolean.compare(((BoolVal) x).val, ((BoolVal) y).val);
    Errors.execError("the values " + x + " and " + y + " cannot be compared");
    return 0;
  }
}
