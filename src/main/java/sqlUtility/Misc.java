package sqlUtility;

import GestConc.DeadlockException;

import GestoreHeapFile.GestoreRecord.Record;

import Utility.K;

import catalog.GC_SYSKEYS;

import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import phrase.BinOpExp;
import phrase.EqExp;
import phrase.Expression;
import phrase.NullConst;
import phrase.AndExp;

import type.BoolType;
import type.IntType;

import value.BoolVal;
import value.IntVal;
import value.NullVal;
import value.StrVal;
import value.Value;

import windows.GUIJRS;

/**
 * Funzioni di servizio su nomi di attributi, vettori, record e ordinamenti.
 */
public class Misc {

  /** Il nome di un attributo senza il qualificatore: "t.a" diventa "a"; gli altri testi restano come sono. */
  public static String quotedString(String s) {
    int p = s.indexOf('.');
    if (p > 0 && s.indexOf('.', p + 1) < 0 && s.matches("[A-Za-z_][A-Za-z0-9_]*\\.[A-Za-z_][A-Za-z0-9_]*")) return s.substring(p + 1);
    return s;
  }

  /** Vero se il vettore contiene un elemento con lo stesso testo. */
  public static boolean contains(Vector v, Object o) {
    for (int i = 0; i < v.size(); i++)
      if (v.elementAt(i).toString().equals(o.toString())) return true;
    return false;
  }

  /** Vero se un elemento di L (espressioni) ha per testo s. */
  public static boolean Lcontains(Vector L, String s) {
    return contains(L, s);
  }

  /** Vero se ogni elemento di a sta in b. */
  public static boolean confronto(Vector a, Vector b) {
    for (int i = 0; i < a.size(); i++)
      if (!contains(b, a.elementAt(i))) return false;
    return true;
  }

  public static boolean containsStringPair(Vector<StringPair> v, StringPair p) {
    for (int i = 0; i < v.size(); i++)
      if (v.elementAt(i).first().equals(p.first()) && v.elementAt(i).second().equals(p.second())) return true;
    return false;
  }

  /** Le posizioni (come stringhe) dei nomi uguali a name. */
  public static Vector controlladoppi(Vector names, String name) {
    Vector v = new Vector();
    for (int i = 0; i < names.size(); i++)
      if (names.elementAt(i).equals(name)) v.addElement(String.valueOf(i));
    return v;
  }

  /** Associa ogni attributo alla tabella. */
  public static void inserisci(Hashtable table, Vector attrs, String tab) {
    for (int i = 0; i < attrs.size(); i++) table.put(attrs.elementAt(i), tab);
  }

  /** Gli attributi con il prefisso p: "p.a". */
  public static Vector prefissa(Vector attrs, String p) {
    Vector v = new Vector();
    for (int i = 0; i < attrs.size(); i++) v.addElement(p + "." + attrs.elementAt(i));
    return v;
  }

  /** Il testo prima del punto (il nome intero se non c'e' punto). */
  public static String prefix(String s) {
    int p = s.indexOf('.');
    return p < 0 ? s : s.substring(0, p);
  }

  /** Il testo dopo il punto (il nome intero se non c'e' punto). */
  public static String suffix(String s) {
    return s.substring(s.indexOf('.') + 1);
  }

  /** Vero se il vettore ha elementi ripetuti. */
  public static boolean doppi(Vector v) {
    for (int i = 0; i < v.size(); i++)
      if (v.indexOf(v.elementAt(i)) != i) return true;
    return false;
  }

  /** Il concatenamento dei due vettori (i ripetuti restano). */
  public static Vector vectorUnion(Vector a, Vector b) {
    Vector v = new Vector(a);
    v.addAll(b);
    return v;
  }

  /**
   * La parte della condizione che un indice puo' valutare: i congiunti sulle tabelle date che
   * confrontano con una costante il primo attributo della chiave dell'indice.
   */
  public static Expression selectConditionIndex(Vector tabs, Expression cond, String index, Hashtable table) throws DeadlockException {
    Vector chiave;
    try {
      chiave = GC_SYSKEYS.getColName(index);
    } catch (DeadlockException e) {
      throw e;
    } catch (Exception e) {
      return new NullConst();
    }
    Expression r = new NullConst();
    if (chiave.size() == 0) return r;
    Vector congiunti = cond.selectCondition(tabs, table).getConditionVector();
    for (int i = 0; i < congiunti.size(); i++) {
      Expression c = (Expression) congiunti.elementAt(i);
      if (!(c instanceof EqExp || (c instanceof BinOpExp && !((BinOpExp) c).op.isArithmetic()))) continue;
      Vector attr = c.getAttribute();
      if (attr.size() == 1 && quotedString((String) attr.elementAt(0)).equals(chiave.elementAt(0)) && !c.isAggregFunction())
        r = (r instanceof NullConst) ? c : new AndExp(r, c);
    }
    return r;
  }

  /**
   * Il testo di un record: per ogni elemento il valore (un'espressione e' valutata, un nome e'
   * cercato nell'ambiente), ciascuno seguito da K.FIELD_DLM.
   */
  public static StringBuffer createRec(Vector exprsOrNames, TyEnvVal venv) throws Exception {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < exprsOrNames.size(); i++) {
      Object e = exprsOrNames.elementAt(i);
      Value v = (e instanceof Expression) ? ((Expression) e).eval(venv) : venv.fetchIde(e.toString());
      if (v == null) Errors.execError("the identifier " + e + " has no value");
      sb.append(v.toString()).append(K.FIELD_DLM);
    }
    return sb;
  }

  /** I valori dei campi del record, uno per tipo; il testo K.NULL_FLD e' NULL. */
  public static Vector createValues(Record rec, Vector types) {
    Vector v = new Vector();
    String[] campi = rec.getCampi();
    for (int i = 0; i < types.size() && i < campi.length; i++) {
      String c = campi[i];
      if (c.equals(K.NULL_FLD)) v.addElement(new NullVal());
      else if (types.elementAt(i) instanceof IntType) v.addElement(new IntVal(Integer.parseInt(c.trim())));
      else if (types.elementAt(i) instanceof BoolType) v.addElement(new BoolVal(Boolean.valueOf(c.trim()).booleanValue()));
      else v.addElement(new StrVal(c));
    }
    return v;
  }

  /** Vero se l'ordine fisico (StringTris attributo, verso, tabella) comincia con quello richiesto. */
  public static boolean isOrdered(Vector<StringPair> wanted, Vector order, Hashtable rif) {
    if (wanted.size() > order.size()) return false;
    for (int i = 0; i < wanted.size(); i++) {
      StringPair w = wanted.elementAt(i);
      StringTris o = (StringTris) order.elementAt(i);
      if (!stessoAttributo(w.first(), o.first(), rif) || !w.second().equalsIgnoreCase(o.second())) return false;
    }
    return true;
  }

  /** Due nomi dello stesso attributo: uguali, o con lo stesso nome e la stessa tabella. */
  private static boolean stessoAttributo(String x, String y, Hashtable rif) {
    if (x.equals(y)) return true;
    if (!quotedString(x).equals(quotedString(y))) return false;
    Object tx = rif.get(x), ty = rif.get(y);
    return tx == null || ty == null || tx.equals(ty);
  }

  /** Vero se i due ordinamenti hanno lo stesso numero di attributi con gli stessi versi. */
  public static boolean compare(Vector a, Vector b) {
    if (a.size() == 0 || a.size() != b.size()) return false;
    for (int i = 0; i < a.size(); i++)
      if (!((StringTris) a.elementAt(i)).second().equals(((StringTris) b.elementAt(i)).second())) return false;
    return true;
  }

  /** Gli attributi che appartengono alle tabelle date (per nome o per correlation name). */
  public static Vector findJoinAttr(Vector attrs, Vector tables, Hashtable rif) {
    Vector v = new Vector();
    for (int i = 0; i < attrs.size(); i++) {
      Object t = rif.get(attrs.elementAt(i));
      for (int j = 0; j < tables.size() && t != null; j++) {
        StringPair tab = (StringPair) tables.elementAt(j);
        if (t.equals(tab.first()) || t.equals(tab.second())) {
          v.addElement(attrs.elementAt(i));
          break;
        }
      }
    }
    return v;
  }

  /** Vero se gli attributi di join delle tabelle date sono i primi dell'ordinamento. */
  public static boolean containsVectorInVector(Vector attrs, Vector order, Vector tables, Hashtable rif) {
    Vector join = findJoinAttr(attrs, tables, rif);
    if (join.size() == 0 || join.size() > order.size()) return false;
    for (int i = 0; i < join.size(); i++) {
      boolean trovato = false;
      for (int j = 0; j < join.size(); j++)
        if (stessoAttributo((String) join.elementAt(i), ((StringTris) order.elementAt(j)).first(), rif)) trovato = true;
      if (!trovato) return false;
    }
    return true;
  }

  /** Gli attributi senza prefisso. */
  public static Vector vectorSuffixFromStringWithDot(Vector v) {
    Vector s = new Vector();
    for (int i = 0; i < v.size(); i++) s.addElement(suffix(v.elementAt(i).toString()));
    return s;
  }

  /** Vero se attrs contiene l'attributo attr della relazione data (anche con un altro qualificatore). */
  public static boolean containsAttributes(Vector attrs, String attr, StringPair relation, Hashtable rif) {
    for (int i = 0; i < attrs.size(); i++) {
      String x = attrs.elementAt(i).toString();
      if (x.equals(attr)) return true;
      Object t = rif.get(x);
      if (suffix(x).equals(suffix(attr)) && t != null && (t.equals(relation.first()) || t.equals(relation.second()))) return true;
    }
    return false;
  }

  /** Segnala all'interfaccia che non c'e' una transazione aperta. */
  public static void signalOutOfTransaction() {
    GUIJRS.signalOutOfTransaction();
  }
}
