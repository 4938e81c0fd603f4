package value.physicalOperators;

import GestConc.DeadlockException;

import GestoreHeapFile.GestoreRecord.Record;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.BoolConst;
import phrase.Expression;

import windows.MyPrintWriter;

// L'operatore di filter ha un unico argomento rappresentato dall'espressione di condizione filtro.
public class PhyOp_Filter extends PhysicalOperator {

  private PhysicalOperator operand;
  private Expression condFilter;

  // Costruisce l'operatore per il filtro: specifica l'espressione di condizione filtro
  public PhyOp_Filter(
          PhysicalOperator operand,
          Expression condition,
          MyPrintWriter output) {
    this.operand = operand;
    this.condFilter = condition;
    this.output = output;
    this.attributes = operand.getAttributes();
    this.attrTab = operand.getAttributesTab();
    this.attrCor = operand.getAttributesCor();
    this.type = operand.getType();
  }

  // Apertura dell'operatore: apre l'operando e, se la condFilter non e' la
  // costante false, costruisce il nextRecord.
  public void open(final Expression condOpen, TyEnvVal venv) throws Exception {
    System.out.println("\nPhyOp_Filter open inizio  condOpen " + condOpen);

    Record rec = new Record("");
    nextRecord = new Record("");

    currentRecord = new Record("");
    this.condOpen = condOpen;
    System.out.println("\nPhyOp_Filter open operand " + operand.getClass().getName());
    operand.open(condOpen, venv);
    // With condFilter the constant false no record is read, nextRecord stays empty and the
    // operator yields nothing.
    if ((!(condFilter instanceof phrase.BoolConst))
            || (!condFilter.toString().equals("false"))) {
      rid = operand.getRid();
      nextRecord = getNextRecord(venv);
    }
    System.out.println("\nPhyOp_Filter open nextRecord " + nextRecord.toPrint());
  }

  // Elabora un nuovo record dell'operando inviante verificando la condizione.
  private Record getNextRecord(TyEnvVal venv) throws Exception {
    boolean trovato = false;
    Record theRecord = new Record("");
    while (!operand.isDone()) {
      rid = operand.getRid();
      theRecord = operand.next(venv);
      if (testCondition(theRecord, condFilter, venv)) {
        trovato = true;
        break;
      }
    }
    if (trovato) {
      return theRecord;
    } else {
      // An empty record means no match is left; next() stores it in nextRecord, which ends the
      // iteration.
      return new Record("");
    }
  }

  // Ritorna il record corrente e cerca il successivo che soddisfa la condizione.
  public Record next(TyEnvVal venv) throws Exception {
    // nextRecord is always one match ahead: the record returned now was found earlier, and the
    // following match is searched here so the end is known before the next call.
    currentRecord = nextRecord;
    nextRecord = getNextRecord(venv);
    insertInEnv(venv, currentRecord);
    countResult++;
    return currentRecord;
  }

  // Resetta l'operatore e l'operando, poi costruisce il primo record del risultato.
  public void reset(final Expression condOpen, TyEnvVal venv) throws Exception {
    nextRecord = new Record("");
    currentRecord = new Record("");
    this.condOpen = condOpen;
    operand.reset(condOpen, venv);
    nextRecord = new Record("");
    // costruisco il primo record del risultato
    if (!operand.isDone()) {
      nextRecord = getNextRecord(venv);
    }
  }

  // Chiudo l'operatore.
  public void close() throws DeadlockException {
    operand.close();
  }

  // Ritorna l'espressione di condizione indice per nestedloop.
  public Expression getCondIndexFilterNL() {
    // The index condition comes from the operand, so the filter does not change the condition seen
    // by an index nested loop above it.
    return operand.getCondIndexFilterNL();
  }

  // Ritorna gli attributi di proiezione: gli attributi cor se presenti, altrimenti gli attributi.
  public Vector getProjAttributes() {
    // With no correlation names the plain attribute names are the projection attributes.
    if (attrCor.size() == 0) {
      return attributes;
    } else {
      return attrCor;
    }
  }
}
