package value.physicalOperators;

import GestoreHeapFile.GestoreRecord.Record;

import GestoreOrdinamento.MergeSort;
import GestoreOrdinamento.ProprietaAttributo;

import environment.TyEnvVal;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Vector;

import phrase.BoolConst;
import phrase.Expression;

import windows.MyPrintWriter;

/**
 * Unione: ogni record distinto dei due operandi una sola volta, in ordine crescente su tutte le
 * colonne (l'ordine della fusione di due operandi ordinati). Gli operandi vengono letti per intero
 * all'open; nomi e tipi sono quelli dell'operando sinistro.
 */
public class PhyOp_Union extends PhysicalOperator {

  protected PhysicalOperator left;
  protected PhysicalOperator right;
  private Vector risultato = new Vector(); //record del risultato, come testo
  private int pos = 0;

  public PhyOp_Union(PhysicalOperator left, PhysicalOperator right, MyPrintWriter output) {
    this.left = left;
    this.right = right;
    this.output = output;
    attributes = left.getAttributes();
    attrTab = left.getAttributesTab();
    attrCor = left.getAttributesCor();
    type = left.getType();
  }

  // Legge entrambi gli operandi e si posiziona sul primo record che soddisfa condOpen.
  public void open(Expression condOpen, TyEnvVal venv) throws Exception {
    this.condOpen = condOpen;
    risultato = combina(leggi(left, venv), leggi(right, venv));
    pos = 0;
    nextRecord = getNextRecord(venv);
  }

  // Tutti i record dell'operando, come testo.
  private static Vector leggi(PhysicalOperator op, TyEnvVal venv) throws Exception {
    Vector righe = new Vector();
    op.open(new BoolConst(true), venv);
    while (!op.isDone()) {
      righe.addElement(op.next(venv).toString());
    }
    op.close();
    return righe;
  }

  // I record distinti dei due operandi, ordinati su tutte le colonne.
  protected Vector combina(Vector sinistra, Vector destra) {
    LinkedHashSet distinti = new LinkedHashSet(sinistra);
    distinti.addAll(destra);
    Vector righe = new Vector(distinti);
    final Vector chiave = new Vector();
    for (int j = 0; j < type.size(); j++) {
      chiave.addElement(new ProprietaAttributo(j + 1, type.elementAt(j).toString().charAt(0) == 'i' ? 'i' : 's', 'c'));
    }
    Collections.sort(righe, new Comparator() {
      public int compare(Object a, Object b) {
        return MergeSort.compare(new Record((String) a), new Record((String) b), chiave);
      }
    });
    return righe;
  }

  private Record getNextRecord(TyEnvVal venv) throws Exception {
    while (pos < risultato.size()) {
      Record theRecord = new Record((String) risultato.elementAt(pos++));
      if (testCondition(theRecord, condOpen, venv)) {
        return theRecord;
      }
    }
    return new Record("");
  }

  public Record next(TyEnvVal venv) throws Exception {
    currentRecord = nextRecord;
    nextRecord = getNextRecord(venv);
    insertInEnv(venv, currentRecord);
    countResult++;
    return currentRecord;
  }

  public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
    this.condOpen = condOpen;
    pos = 0;
    nextRecord = getNextRecord(venv);
  }
}
