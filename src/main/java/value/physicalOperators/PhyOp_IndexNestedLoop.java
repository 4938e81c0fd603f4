package value.physicalOperators;

import GestoreHeapFile.GestoreRecord.Record;

import Utility.K;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.AndExp;
import phrase.BoolConst;
import phrase.EqExp;
import phrase.Expression;
import phrase.IdeExp;
import phrase.IntConst;
import phrase.NullConst;
import phrase.StrConst;

import type.IntType;
import type.StrType;
import type.Type;

import windows.MyPrintWriter;

/**
 * Nested loop che, per ogni record esterno, resetta l'operando interno con una
 * condizione di uguaglianza sui valori di join del record esterno.
 */
public class PhyOp_IndexNestedLoop extends PhyOp_NestedLoop {

  // Passo gli operandi e la joincondition al nested loop
  public PhyOp_IndexNestedLoop(PhysicalOperator opEsterno, PhysicalOperator opInterno, Expression joinCond, MyPrintWriter output) {
    super(opEsterno, opInterno, joinCond, output);
  }

  // Costruisce la congiunzione di uguaglianze tra gli attributi della condizione
  // indice dell'operando interno e i valori del record esterno.
  private Expression conditionIndexFilterNL(Vector type1, Vector val) {
    // Attributes of the inner operand's index condition pair up by position with type1 and val,
    // which come from the join positions of the outer record.
    Vector attrjoinCond = internalOperand.getCondIndexFilterNL().selectAttributes();
    IntType intType = new IntType();
    int valInt;
    Expression internalJoinCond =
            new NullConst();
    Expression newCond = new NullConst();
    for (int i = 0; i < attrjoinCond.size(); i++) {
      String attrIntOp = (String) attrjoinCond.elementAt(i);
      // Integer join values become IntConst, all others StrConst; parseInt throws if the value is
      // not a valid int.
      if (intType.isEquivTo((Type) type1.elementAt(i))) {
        valInt = Integer.parseInt((String) val.elementAt(i));
        newCond =
                new EqExp(
                new IdeExp(attrIntOp),
                new IntConst(valInt));

        // NullConst marks that no equality has been added yet, and is returned as-is when there
        // are no attributes. E.g. attributes a, b with values 3 and x give (a = 3) AND (b = x).
        if (internalJoinCond instanceof NullConst) {
          internalJoinCond = newCond;
        } else {
          internalJoinCond =
                  new AndExp(
                  internalJoinCond,
                  newCond);
        }
      }
      else {
        newCond =
                new EqExp(
                new IdeExp(attrIntOp),
                new StrConst((String) val.elementAt(i)));
        if (internalJoinCond instanceof NullConst) {
          internalJoinCond = newCond;
        } else {
          internalJoinCond =
                  new AndExp(
                  internalJoinCond,
                  newCond);
        }
      }
    }
    return internalJoinCond;
  }

  // Legge il record esterno successivo, resetta l'operando interno con la
  // condizione costruita sui valori di join e concatena il primo record interno
  // trovato; se non ce ne sono passa al record esterno successivo.
  protected Record nextJoinRecord(TyEnvVal venv) throws Exception {
    boolean trovato = false;
    Record internalRecord = new Record ("");
    Type type1 = new StrType();
    String attrExtOp = "";
    int posizione = 0;
    Record joinRecord = new Record("");
    esterni: while (!externalOperand.isDone()) {
      Vector typeVect = new Vector();
      Vector valVect = new Vector();
      externalRecord = externalOperand.next(venv);

      Vector posizioni = findPosition(joinCond, externalOperand);
      for (int i = 0; i < posizioni.size(); i++) {
        posizione = ((Integer) posizioni.elementAt(i)).intValue();

        String val = externalRecord.getField(posizione);

        //Mi tengo tutti i valori che poi uso nell'interno

        valVect.addElement(val);
        // Field positions start at 1 while the type vector starts at 0, hence posizione - 1.
        type1 = (Type) externalOperand.type.elementAt(posizione - 1);
        typeVect.addElement(type1);

        // In presenza di Null non l'accoppia 
        if (val.equals(K.NULL_FLD)) {
          continue esterni;
        }
      }
      Expression internalJoinCond =
              conditionIndexFilterNL(typeVect, valVect);

      // The inner operand is reset for each outer record with the new condition and condOpen, so
      // it returns only records equal to the outer join values that also satisfy condOpen.
      internalOperand.reset(new AndExp(internalJoinCond, condOpen), venv);
      internalRecord = new Record("");
      if (!internalOperand.isDone()) {
        // Only the first matching inner record is joined to this outer record.
        internalRecord = internalOperand.next(venv);
      }
      if (!internalRecord.isNull()) { // se esiste un interno combacia con l'esterno
        joinRecord = new Record(externalRecord.toString() + internalRecord.toString());
        return joinRecord;
      }
      // nessun record interno corrispondente: si passa al record esterno successivo
    }
    // At the end of the outer operand an empty record is returned, which ends the join.
    return joinRecord;
  }

  // Resetta l'operatore
  public void reset(final Expression condOpen, TyEnvVal venv)
          throws Exception {
    nextRecord = new Record("");
    currentRecord = new Record("");
    this.condOpen = condOpen;
    // Both operands are reopened with true; the inner condition, with condOpen, is set per outer
    // record in nextJoinRecord.
    externalOperand.open(new BoolConst(true), venv);
    internalOperand.open(new BoolConst(true), venv);
    nextRecord = nextJoinRecord(venv);
  }
}
