package catalog;

import GestConc.DeadlockException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import lexer.Tokenizer;

import parser.ParseType;

import type.Type;

import windows.MyPrintWriter;

/**
 * Catalogo delle colonne di tabelle e viste: heap file SYSCOLUMNS, una riga (colonna, relazione,
 * numero di colonna da 1, tipo come Type.toString(), ammette NULL "T"/"F", chiave "Y"/"N").
 * CreateView vi scrive direttamente, per questo il file si rilegge a ogni chiamata.
 */
public class GC_SYSCOLS {

  // Le righe della relazione in ordine di colonna.
  private static Vector<String[]> colonne(String rel) throws DeadlockException {
    Vector<String[]> r = GC_SYSTABLE.righe("SYSCOLUMNS", 1, rel);
    r.sort((a, b) -> Integer.parseInt(a[2]) - Integer.parseInt(b[2]));
    return r;
  }

  // Il tipo scritto nella riga, con il flag nullable della riga.
  private static Type tipo(String[] riga) {
    try {
      Tokenizer t = new Tokenizer(new ByteArrayInputStream(riga[3].getBytes(StandardCharsets.UTF_8)));
      Type ty = ParseType.parseAttrType(t, new MyPrintWriter());
      ty.nullable = riga[4].equals("T");
      return ty;
    } catch (Exception e) {
      throw new IllegalStateException("Bad type " + riga[3] + " of " + riga[1] + "." + riga[0] + " in the catalog", e);
    }
  }

  /** I nomi delle colonne in ordine. */
  public static Vector getAttrRel(String rel) throws DeadlockException {
    Vector<String[]> r = colonne(rel);
    Vector v = new Vector();
    for (int i = 0; i < r.size(); i++)
      v.addElement(r.elementAt(i)[0]);
    return v;
  }

  /** I tipi delle colonne, allineati con getAttrRel. */
  public static Vector getTypeRel(String rel) throws DeadlockException {
    Vector<String[]> r = colonne(rel);
    Vector v = new Vector();
    for (int i = 0; i < r.size(); i++)
      v.addElement(tipo(r.elementAt(i)));
    return v;
  }

  public static Type getType(String attr, String rel) throws Exception {
    Vector<String[]> r = colonne(rel);
    for (int i = 0; i < r.size(); i++)
      if (r.elementAt(i)[0].equals(attr)) return tipo(r.elementAt(i));
    throw new Exception("The column " + attr + " of " + rel + " does not exist");
  }

  public static boolean isIn(String attr, String rel) throws Exception {
    return getAttrRel(rel).contains(attr);
  }

  /** Le posizioni (da 1) delle colonne nominate, nello stesso ordine. */
  public static int[] getAttrsPosition(String rel, Vector attrNames) throws Exception {
    Vector nomi = getAttrRel(rel);
    int[] pos = new int[attrNames.size()];
    for (int i = 0; i < pos.length; i++) {
      pos[i] = nomi.indexOf(attrNames.elementAt(i)) + 1;
      if (pos[i] == 0) throw new Exception("The column " + attrNames.elementAt(i) + " of " + rel + " does not exist");
    }
    return pos;
  }

  public static void removeInfo(String attr, String rel) throws Exception {
    GC_SYSTABLE.cancella("SYSCOLUMNS", attr, rel);
  }
}
