package value.physicalOperators;

import GestConc.DeadlockException;

import GestoreHeapFile.GestoreRecord.Record;
import GestoreHeapFile.Rid;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.Expression;
import phrase.NullConst;

import sqlUtility.KSQL;
import sqlUtility.Misc;

import type.RelType;
import type.Type;

import value.BoolVal;
import value.Value;

import windows.MyPrintWriter;

/**
 * Iteratore di base: open(condizione), next, isDone, reset, close. Ogni operatore tiene un record
 * di anticipo in nextRecord; il record vuoto indica che non ci sono piu' record.
 */
public abstract class PhysicalOperator extends Value {

  protected static String lineSeparator = KSQL.lineSeparator;

  protected Record nextRecord = new Record("");
  protected Record currentRecord = new Record("");
  protected Expression condOpen;
  // Rid del record in nextRecord
  protected Rid rid;

  // nomi semplici, prefissati dalla tabella, prefissati dall'alias: allineati con type e con i campi
  protected Vector attributes = new Vector();
  protected Vector attrTab = new Vector();
  protected Vector attrCor = new Vector();
  protected Vector type = new Vector();

  protected MyPrintWriter output;
  protected int countResult = 0;

  public void open(Expression condOpen, TyEnvVal venv) throws Exception {
    this.condOpen = condOpen;
  }

  public Record next(TyEnvVal venv) throws Exception {
    return new Record("");
  }

  public boolean isDone() throws DeadlockException {
    return nextRecord.isNull();
  }

  // Riparte dal primo record con la nuova condizione.
  public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
    open(condOpen, venv);
  }

  public void close() throws DeadlockException {
  }

  public Rid getRid() {
    return rid;
  }

  public Vector getAttributes() {
    return attributes;
  }

  public Vector getAttributesTab() {
    return attrTab;
  }

  public Vector getAttributesCor() {
    return attrCor;
  }

  public Vector getType() {
    return type;
  }

  public Vector getProjAttributes() {
    if (attrCor.size() == 0) {
      return attributes;
    }
    return attrCor;
  }

  // Condizione indice per l'index nested loop: senza indice non lega alcun attributo.
  public Expression getCondIndexFilterNL() {
    return new NullConst();
  }

  // Lega i valori del record a ciascuna lista di nomi che ha un nome per valore.
  public void insertInEnv(TyEnvVal venv, Record rec) {
    Vector valori = Misc.createValues(rec, type);
    estendi(venv, attributes, valori);
    estendi(venv, attrTab, valori);
    if (attrCor.size() > 0) {
      estendi(venv, attrCor, valori);
    }
  }

  private static void estendi(TyEnvVal venv, Vector nomi, Vector valori) {
    if (nomi.size() != valori.size()) {
      return;
    }
    Vector toExtend = new Vector();
    for (int i = 0; i < nomi.size(); i++) {
      toExtend.addElement(nomi.elementAt(i).toString());
    }
    venv.extend(toExtend, valori);
  }

  // Vero se la condizione vale true sul record (unknown conta come false); NullConst e' "nessuna condizione".
  public boolean testCondition(Record rec, Expression cond, TyEnvVal venv) throws Exception {
    if (cond instanceof NullConst) {
      return true;
    }
    insertInEnv(venv, rec);
    Value val = cond.eval(venv);
    return (val instanceof BoolVal) && ((BoolVal) val).isTrue();
  }

  // Posizioni (da 1) nei record di op degli attributi della condizione che appartengono a op.
  public Vector findPosition(Expression joinCond, PhysicalOperator op) {
    Vector posizioni = new Vector();
    Vector attr = joinCond.selectAttributes();
    for (int i = 0; i < attr.size(); i++) {
      String nome = attr.elementAt(i).toString();
      int pos = indice(op.getAttributesCor(), nome);
      if (pos == -1) {
        pos = indice(op.getAttributesTab(), nome);
      }
      if (pos == -1) {
        pos = indice(op.getAttributes(), nome);
      }
      if (pos != -1) {
        posizioni.addElement(new Integer(pos + 1));
      }
    }
    return posizioni;
  }

  private static int indice(Vector nomi, String nome) {
    for (int j = 0; j < nomi.size(); j++) {
      if (nomi.elementAt(j).toString().equals(nome)) {
        return j;
      }
    }
    return -1;
  }

  // Stampa i nomi delle colonne e restituisce la larghezza di ciascuna.
  public int[] printHeader(Type tipo, MyPrintWriter output) {
    Vector nomi = getAttributes();
    Vector tipi = getType();
    if (tipo instanceof RelType) {
      nomi = ((RelType) tipo).attrRel;
      tipi = ((RelType) tipo).tipoattr;
    }
    int[] dimFrames = new int[nomi.size()];
    String[] intestazione = new String[nomi.size()];
    for (int i = 0; i < nomi.size(); i++) {
      intestazione[i] = nomi.elementAt(i).toString();
      dimFrames[i] = intestazione[i].length();
      if (i < tipi.size()) {
        dimFrames[i] = Math.max(dimFrames[i], ((Type) tipi.elementAt(i)).size());
      }
    }
    output.append(lineSeparator);
    riga(dimFrames, intestazione, output);
    linea(dimFrames, output);
    return dimFrames;
  }

  public void printVal(int[] dimFrames, Record rec, MyPrintWriter output) {
    riga(dimFrames, rec.getCampi(), output);
  }

  // Chiude la tabella con il numero dei record.
  public int printFooter(int[] dimFrames, MyPrintWriter output) {
    linea(dimFrames, output);
    output.append(countResult + (countResult == 1 ? " record" : " records") + lineSeparator);
    return countResult;
  }

  private void riga(int[] dimFrames, String[] campi, MyPrintWriter output) {
    StringBuffer SB = new StringBuffer();
    for (int i = 0; i < campi.length; i++) {
      SB.append(campi[i]);
      for (int k = campi[i].length(); i < dimFrames.length && k < dimFrames[i]; k++) {
        SB.append(' ');
      }
      SB.append(" | ");
    }
    output.append(SB.toString() + lineSeparator);
  }

  private void linea(int[] dimFrames, MyPrintWriter output) {
    StringBuffer SB = new StringBuffer();
    for (int i = 0; i < dimFrames.length; i++) {
      for (int k = 0; k < dimFrames[i]; k++) {
        SB.append('-');
      }
      SB.append("-+-");
    }
    output.append(SB.toString() + lineSeparator);
  }

  public boolean isEqTo(Value other) {
    return this == other;
  }
}
