package value.physicalOperators;

import GestConc.DeadlockException;

import GestoreHeapFile.GestoreRecord.Record;

import Utility.K;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.AggregFunction;
import phrase.CountDistinctFunction;
import phrase.CountFunction;
import phrase.CountStarFunction;
import phrase.Expression;

import sqlUtility.Misc;

import type.Type;

import value.Value;

import windows.MyPrintWriter;

// Operatore di raggruppamento: raggruppa i record consecutivi dell'operando con
// gli stessi valori degli attributi di group e calcola le funzioni di aggregazione.
public class PhyOp_Group extends PhysicalOperator {

  private PhysicalOperator operand;
  private Vector aggregFunc = new Vector();
  private Vector attrGroup = new Vector();
  private Vector currentAttrGroupVal = new Vector();

  // primo record del gruppo successivo
  Record firstGroupRec = new Record("");
  // ultimo record del gruppo corrente
  Record lastGroupRec = new Record("");

  // Fine caricamento
  boolean fine = false;

  // Costruttore
  public PhyOp_Group(
          PhysicalOperator operand,
          Vector aggregFunc,
          Vector attrGroup,
          MyPrintWriter output) {
    this.operand = operand;
    this.aggregFunc = aggregFunc;
    this.attrGroup = attrGroup;
    this.output = output;
    // These calls use the overridden methods below, which read attrGroup, aggregFunc and operand,
    // so they must follow those assignments.
    this.attributes = getAttributes();
    this.attrTab = getAttributesTab();
    this.attrCor = getAttributesCor();
    this.type = getType();
  }

  // Torna i valori dei gruppi
  public Vector groupVal(TyEnvVal venv) {
    Vector vect = new Vector();
    for (int i = 0; i < attrGroup.size(); i++) {
      Value val = venv.fetchIde((String) attrGroup.elementAt(i));
      vect.addElement(val);
    }
    return vect;
  }

  // Verifica se e' stato raggiuto un nuovo valore
  public boolean isNewVal(TyEnvVal venv) throws Exception {
    boolean changeVal = false;
    for (int i = 0; i < attrGroup.size(); i++) {
      Value val = (Value) currentAttrGroupVal.elementAt(i);
      Value newVal = venv.fetchIde((String) attrGroup.elementAt(i));
      // Uses isEqTo, not three-valued logic, and stops at the first group attribute that differs.
      // With no group attributes it returns false, so all records form one group.
      changeVal = !val.isEqTo(newVal);
      if (changeVal) {
        break;
      }
    }
    return changeVal;
  }

  // Apre l'operando e costruisce il primo gruppo; senza record e senza
  // attributi di group produce il record di default.
  public void open(final Expression condOpen, TyEnvVal venv) throws Exception {
    nextRecord = new Record("");
    currentRecord = new Record("");
    operand.open(condOpen, venv);
    //se non ci sono record nel operando prevede i record di deafult
    if (!operand.isDone()) {
      // legge il primo record
      firstGroupRec = operand.next(venv);
      // aggiorna il record iniziale sequenza
      lastGroupRec = firstGroupRec;
      nextRecord = getNextRecord(venv);
    } else if (attrGroup.size() == 0) {
      StringBuffer values = new StringBuffer();
      for (int i = 0; i < aggregFunc.size(); i++) {
        System.out.println("PhyOp_Group  aggregFunc class  " + aggregFunc.elementAt(i).getClass().getName());
        if ((aggregFunc.elementAt(i) instanceof phrase.CountStarFunction)
                || (aggregFunc.elementAt(i) instanceof phrase.CountFunction)
                || (aggregFunc.elementAt(i) instanceof phrase.CountDistinctFunction)) {
          values.append(String.valueOf(0));
        } else {
          values.append(K.NULL_FLD);
        }

        values.append(K.FIELD_DLM);

      }
      nextRecord = new Record(values.toString());
    }
  }

  // Costruisce il record del gruppo corrente: start, step e stop delle
  // funzioni di aggregazione sui record con gli stessi valori di group.
  private Record getNextRecord(TyEnvVal venv) throws Exception {
    // valore dell'attributo di group
    StringBuffer val1 = new StringBuffer();
    StringBuffer val2 = new StringBuffer();
    boolean unGruppo = true;
    Record nextRec = new Record("");
    Record nextRecReturn = new Record("");
    // inserisco nell'env il primo record del gruppo e ne memorizzo i valori di group
    operand.insertInEnv(venv, firstGroupRec);
    currentAttrGroupVal = groupVal(venv);
    //start delle funzioni di aggregazione
    for (int i = 0; i < aggregFunc.size(); i++) {
      ((AggregFunction) aggregFunc.elementAt(i)).start(venv);
    }

    // start runs with the first record of the group already in venv; step runs for each further
    // record of the same group.
    while (!operand.isDone()) {
      nextRec = operand.next(venv);

      // isNewVal reads the group values from venv, not from nextRec.
      if (isNewVal(venv)) {
        unGruppo = false;
        break;
      } else {
        // si lavora sul record
        for (int i = 0; i < aggregFunc.size(); i++) {
          ((AggregFunction) aggregFunc.elementAt(i)).step(venv);
        }
        lastGroupRec = nextRec;
      }
    }
    // unGruppo still true means the operand ran out inside this group, and an empty firstGroupRec
    // tells next() that no group follows; otherwise the record that opened a new group becomes the
    // first of the next.
    if (unGruppo) {
      firstGroupRec = new Record("");
    } else {
      firstGroupRec = nextRec;
    }
    //chiamo stop delle agg functions
    for (int i = 0; i < aggregFunc.size(); i++) {
      ((AggregFunction) aggregFunc.elementAt(i)).stop(venv);
    }

    //inserisco condizione groupBy nell'env
    if (attrGroup.size() != 0) {
      // After the loop venv may hold the first record of the next group; the last record of this
      // group is put back so the group values written below belong to this group.
      operand.insertInEnv(venv, lastGroupRec);
    }
    val1 = Misc.createRec(aggregFunc, venv);
    val2 = Misc.createRec(attrGroup, venv);
    // Fields are group attributes first, then aggregate results, the same order as getAttributes()
    // and getType().
    nextRecReturn = new Record(val2.toString() + val1.toString());
    return nextRecReturn;
  }

  //per ogni gruppo calcola quello successivo
  public Record next(TyEnvVal venv) throws Exception {
    currentRecord = nextRecord;
    nextRecord = new Record("");
    // An empty firstGroupRec means the last group has been returned; nextRecord stays empty and
    // isDone() becomes true.
    if (!firstGroupRec.isNull()) {
      lastGroupRec = firstGroupRec;
      nextRecord = getNextRecord(venv);
    }
    insertInEnv(venv, currentRecord);
    countResult++;
    return currentRecord;
  }

  // Verifica se l'operatore e' terminato: ritorna se nextRecord e' null. 
  public boolean isDone() {
    return nextRecord.isNull();
  }

  // Resetta l'operatore. Se l'operando non ha terminato i record estrae un gruppo.
  public void reset(final Expression condOpen, TyEnvVal venv) throws Exception {
    nextRecord = new Record("");
    currentRecord = new Record("");
    this.condOpen = condOpen;
    operand.reset(condOpen, venv);
    if (!operand.isDone()) {
      // legge il primo record
      firstGroupRec = operand.next(venv);
      // aggiorna il record iniziale sequenza
      lastGroupRec = firstGroupRec;
      nextRecord = getNextRecord(venv);
    } else if (attrGroup.size() == 0) {
      // come in open: il record di default, COUNT a 0 e le altre funzioni a NULL
      StringBuffer values = new StringBuffer();
      for (int i = 0; i < aggregFunc.size(); i++) {
        Object f = aggregFunc.elementAt(i);
        values.append(f instanceof CountStarFunction || f instanceof CountFunction || f instanceof CountDistinctFunction
                ? "0" : K.NULL_FLD).append(K.FIELD_DLM);
      }
      nextRecord = new Record(values.toString());
    }
  }

  // Chiude l'operazione.
  public void close() throws DeadlockException {
    operand.close();
  }

  // Ritorna gli attributi.
  public Vector getAttributes() {
    Vector temp = new Vector();
    for (int i = 0; i < attrGroup.size(); i++) {
      temp.addElement(attrGroup.elementAt(i).toString());
    }
    for (int i = 0; i < aggregFunc.size(); i++) {
      temp.addElement(aggregFunc.elementAt(i).toString());
    }
    return temp;
  }

  // Ritorna gli attributi cor.
  public Vector getAttributesCor() {
    // Grouped output has no correlation names.
    return new Vector();
  }

  // Ritona glia atttributi tab.
  public Vector getAttributesTab() {
    return getAttributes();
  }

  // Ritorna il tipo del gruppo: acccede all'attributo e al tipo per definire il 
  // tipo del gruppo.
  public Vector getType() {
    boolean trovato = false;
    Vector resultType = new Vector();
    for (int i = 0; i < attrGroup.size(); i++) {
      String attributo = attrGroup.elementAt(i).toString();
      // Group attributes are compared in the form given by Misc.quotedString.
      String attr = Misc.quotedString(attributo);

      trovato = false;
      // An attribute is matched by plain name, then by table name, then by correlation name; the
      // first match at position j gives type j.
      if (operand instanceof PhyOp_Project || operand instanceof PhyOp_Rename) {
        for (int j = 0; j < operand.getAttributes().size(); j++) {
          if (attr.equals(operand.getAttributes().elementAt(j).toString())) {
            trovato = true;
            resultType.addElement((Type) operand.getType().elementAt(j));
            break;
          }
          if (attr.equals(operand.getAttributesTab().elementAt(j).toString())) {
            trovato = true;
            resultType.addElement((Type) operand.getType().elementAt(j));
            break;
          }
          if ((operand.attrCor.size() > 0)
                  && (attr.equals(operand.getAttributesCor().elementAt(j).toString()))) {
            trovato = true;
            resultType.addElement((Type) operand.getType().elementAt(j));
            break;
          }


        }
      } else {
        for (int j = 0; j < operand.getAttributes().size(); j++) {
          if (attr.equals(operand.getAttributes().elementAt(j).toString())) {
            trovato = true;
            resultType.addElement((Type) operand.type.elementAt(j));
            break;
          }
          if (attr.equals(operand.getAttributesTab().elementAt(j).toString())) {
            trovato = true;
            resultType.addElement((Type) operand.type.elementAt(j));
            break;
          }
          if ((operand.attrCor.size() > 0)
                  && (attr.equals(operand.getAttributesCor().elementAt(j).toString()))) {
            trovato = true;
            resultType.addElement((Type) operand.type.elementAt(j));
            break;
          }

        }
      }
    }
    // Aggregate types follow the group types, in the same order as getAttributes().
    for (int i = 0; i < aggregFunc.size(); i++) {
      resultType.addElement(((AggregFunction) aggregFunc.elementAt(i)).tipo);
    }
    return resultType;
  }
}
