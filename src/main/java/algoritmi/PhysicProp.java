package algoritmi;

import catalog.GC_SYSCOLS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSTABLE;

import java.util.Hashtable;
import java.util.Vector;

import phrase.AsIdeExp;

import sqlUtility.Misc;
import sqlUtility.StringPair;
import sqlUtility.StringTris;

/**
 * Proprieta' fisiche di un nodo del piano: costo stimato in letture logiche di pagina, ordinamento
 * del risultato (StringTris attributo, criterio, tabella) e attributi del risultato (StringTris
 * attributo, variabile di correlazione, relazione). Le formule di costo sono quelle dell'editor
 * dei piani fisici: nested loop C(E) + Erec(E)*C(I), filtro e distinct C(O), pagine di un
 * risultato intermedio ceil(lunghezza record * Erec / 486).
 */
public class PhysicProp {

  /** Byte di una pagina logica. */
  static final double PAGINA = 486.0;

  public double costo = 0;
  public boolean isInteresting = false;
  public Vector order = new Vector(0,1);
  public Vector attributi = new Vector(0,1);
  public Vector StrutturaChiave = new Vector(0,1);

  /** Proprieta' vuote, da riempire con quelle richieste a un input. */
  public PhysicProp() {}

  /** Calcola le proprieta' del nodo a, gia' legato all'albero (o, se insiemistico, ai figli). */
  public PhysicProp(Algorithm a) throws Exception {
    if (a instanceof TableScanAlgo || a instanceof PageTableScanAlgo || a instanceof SortScanAlgo) {
      StringPair t = a.logicProps().tables.elementAt(0);
      attributi = attributiRelazione(t);
      if (a instanceof SortScanAlgo) {
        // la tabella letta, scritta ordinata su un file temporaneo e riletta
        costo = 3 * GC_SYSTABLE.getNPag(t.first());
        Vector orderAttr = ((SortScanAlgo) a).orderAttr;
        for (int i = 0; i < orderAttr.size(); i++) {
          StringPair sp = (StringPair) orderAttr.elementAt(i);
          order.addElement(new StringTris(sp.first(), sp.second(), (String) a.optimizer.query.rifTable.get(sp.first())));
        }
        if (a instanceof IndexScanAlgo) costo = costoIndice((IndexScanAlgo) a, t.first());
      } else {
        // una lettura per pagina, nell'ordine dell'indice clustered (rovesciato all'indietro)
        costo = GC_SYSTABLE.getNPag(t.first());
        String mod = (a instanceof TableScanAlgo) ? ((TableScanAlgo) a).mod : ((PageTableScanAlgo) a).mod;
        Vector clustered = GC_SYSTABLE.getClusteredIndex(t.first(), t.second());
        for (int i = 0; i < clustered.size(); i++) {
          StringTris st = (StringTris) clustered.elementAt(i);
          String crit = st.second();
          if (!mod.equals("f")) crit = crit.equals("asc") ? "desc" : "asc";
          order.addElement(new StringTris(st.first(), crit, st.third()));
        }
      }
    } else if (a instanceof ViewAlgo) {
      costo = a.input().phyProps().costo;
      attributi = attributiRelazione(a.logicProps().tables.elementAt(0));
    } else if (a instanceof OrderBySetAlgo) {
      OrderBySetAlgo o = (OrderBySetAlgo) a;
      costo = o.input.phyProps().costo + 2 * Math.ceil(o.numTuples * o.lenght / PAGINA);
      attributi = o.input.phyProps().attributi;
      for (int i = 0; i < o.attrOrd.size(); i++) {
        StringPair sp = (StringPair) o.attrOrd.elementAt(i);
        order.addElement(new StringTris(sp.first(), sp.second(), null));
      }
    } else if (a instanceof UnionAlgo || a instanceof UnionAllAlgo
               || a instanceof ExceptAlgo || a instanceof IntersectAlgo) {
      PhysicProp left = a.leftInput().phyProps();
      PhysicProp right = a.rightInput().phyProps();
      costo = left.costo + right.costo;
      attributi = left.attributi;
      if (!(a instanceof UnionAllAlgo)) order = left.order.isEmpty() ? right.order : left.order;
    } else if (a.arity() == 2) {
      PhysicProp left = a.leftInput().phyProps();
      PhysicProp right = a.rightInput().phyProps();
      attributi = new Vector(0,1);
      attributi.addAll(left.attributi);
      attributi.addAll(right.attributi);
      order = left.order;
      if (a instanceof PageNestedLoopAlgo)
        costo = left.costo + pagine(a.leftInput()) * right.costo;
      else if (a instanceof NestedLoopAlgo)
        costo = left.costo + BinaryAlgorithm.card(a.leftInput()) * right.costo;
      else
        costo = left.costo + right.costo;
    } else {
      PhysicProp in = a.input().phyProps();
      costo = in.costo;
      attributi = in.attributi;
      order = in.order;
      if (a instanceof SortAlgo) {
        costo += 2 * pagine(a.input());
        order = new Vector(a.order);
        StrutturaChiave = ((SortAlgo) a).StrutturaChiave;
      } else if (a instanceof PrjAlgo) {
        Vector nomi = new Vector(0,1);
        Vector testi = new Vector(0,1);
        for (int i = 0; i < a.optimizer.query.prjAttrs.size(); i++) {
          Object e = a.optimizer.query.prjAttrs.elementAt(i);
          nomi.addElement((e instanceof AsIdeExp) ? ((AsIdeExp) e).getIdeAS() : e.toString());
          testi.addElement((e instanceof AsIdeExp) ? ((AsIdeExp) e).getCorpo().toString() : e.toString());
        }
        attributi = attributiNomi(nomi, a.optimizer.query.rifTable);
        order = ordineSu(in.order, testi, nomi, a.optimizer.query.rifTable);
      } else if (a instanceof GroupAlgo) {
        Vector nomi = new Vector(0,1);
        for (int i = 0; i < a.optimizer.query.attrGroup.size(); i++)
          nomi.addElement(((StringPair) a.optimizer.query.attrGroup.elementAt(i)).first());
        order = ordineSu(in.order, nomi, nomi, a.optimizer.query.rifTable);
        for (int i = 0; i < a.optimizer.query.aggregFun.size(); i++)
          nomi.addElement(a.optimizer.query.aggregFun.elementAt(i).toString());
        attributi = attributiNomi(nomi, a.optimizer.query.rifTable);
      }
    }
    isInteresting = !order.isEmpty();
  }

  /**
   * Una lettura attraverso un indice legge la pagina di ogni record che trova, ma nessuna pagina
   * due volte, quindi non piu' delle pagine della tabella (come PhysicalNodeIndexScan.AccessCost
   * nell'editor). Quella del solo indice non legge pagine della tabella: costa le pagine delle voci
   * dell'indice lette, ceil(record letti * lunghezza della chiave / 486).
   */
  static double costoIndice(IndexScanAlgo a, String t) throws Exception {
    if (!a.tipo.equals("IndexOnlyFilter")) return Math.min(a.erec, GC_SYSTABLE.getNPag(t));
    double lunghezza = 0;
    Vector chiave = GC_SYSKEYS.getColName(a.indice);
    for (int i = 0; i < chiave.size(); i++)
      lunghezza += GC_SYSCOLS.getType((String) chiave.elementAt(i), t).size();
    return Math.ceil(a.erec * lunghezza / PAGINA);
  }

  /** L'ordinamento come lo mostrano i nodi del piano: "a asc, b desc", o "none". */
  public String ordine() {
    if (order.isEmpty()) return "none";
    String testo = "";
    for (int i = 0; i < order.size(); i++) {
      StringTris st = (StringTris) order.elementAt(i);
      testo += (i == 0 ? "" : ", ") + st.first() + " " + st.second();
    }
    return testo;
  }

  /** Attributi di una tabella o vista letta con la coppia t = (relazione, correlazione). */
  static Vector attributiRelazione(StringPair t) throws Exception {
    Vector attr = new Vector(0,1);
    Vector colonne = GC_SYSCOLS.getAttrRel(t.first());
    for (int i = 0; i < colonne.size(); i++)
      attr.addElement(new StringTris((String) colonne.elementAt(i), t.second(), t.first()));
    return attr;
  }

  static Vector attributiNomi(Vector nomi, Hashtable rif) {
    Vector attr = new Vector(0,1);
    for (int i = 0; i < nomi.size(); i++)
      attr.addElement(new StringTris((String) nomi.elementAt(i), null, (String) rif.get(nomi.elementAt(i))));
    return attr;
  }

  /**
   * La parte iniziale di ordine che riguarda gli attributi testi, riscritta con i nomi
   * corrispondenti: l'ordinamento dell'input resta finche' i suoi attributi sono nel risultato.
   */
  static Vector ordineSu(Vector ordine, Vector testi, Vector nomi, Hashtable rif) {
    Vector nuovo = new Vector(0,1);
    for (int i = 0; i < ordine.size(); i++) {
      StringTris st = (StringTris) ordine.elementAt(i);
      int j = 0;
      while (j < testi.size() && !stessoAttributo((String) testi.elementAt(j), st, rif)) j++;
      if (j == testi.size()) break;
      nuovo.addElement(new StringTris((String) nomi.elementAt(j), st.second(), st.third()));
    }
    return nuovo;
  }

  /** Vero se nome (eventualmente qualificato) indica l'attributo della voce di ordinamento st. */
  static boolean stessoAttributo(String nome, StringTris st, Hashtable rif) {
    if (nome.equals(st.first())) return true;
    return Misc.suffix(nome).equals(Misc.suffix(st.first()))
        && st.third() != null && st.third().equals(rif.get(nome));
  }

  /** Pagine lette per scorrere il risultato del piano a. */
  static double pagine(Algorithm a) throws Exception {
    if (a instanceof TableScanAlgo || a instanceof PageTableScanAlgo)
      return GC_SYSTABLE.getNPag(a.logicProps().tables.elementAt(0).first());
    double lunghezza = 0;
    Vector attr = a.phyProps().attributi;
    for (int i = 0; i < attr.size(); i++) {
      StringTris st = (StringTris) attr.elementAt(i);
      try {
        lunghezza += GC_SYSCOLS.getType(Misc.suffix(st.first()), st.third()).size();
      } catch (Exception e) {
        lunghezza += 5;
      }
    }
    return Math.max(1, Math.ceil(BinaryAlgorithm.card(a) * lunghezza / PAGINA));
  }
}
