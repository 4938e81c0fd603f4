/*
 * Drops consecutive duplicate records from the operand's output, so rows come out distinct only
 * when equal records arrive next to each other, as from a sorted input. One record of lookahead is
 * kept in nextRecord: open and reset read the first record, and each next returns the held record
 * and reads forward past those equal to it, leaving the first different one held.
 */
package value.physicalOperators;

import GestConc.DeadlockException;

import GestoreHeapFile.GestoreRecord.Record;

import environment.TyEnvVal;

import phrase.Expression;

import windows.MyPrintWriter;

public class PhyOp_Distinct extends PhysicalOperator {
    
      private PhysicalOperator operand;
 
  public PhyOp_Distinct(
        PhysicalOperator operand,
        MyPrintWriter output){
      this.operand= operand;
      this.attributes=operand.getAttributes();
      this.attrTab=operand.getAttributesTab();
      this.attrCor=operand.getAttributesCor();
      this.type=operand.getType();
    }
  
   public boolean isDone(){
      return nextRecord.isNull();
    }
    
   public void open(final Expression condOpen, TyEnvVal venv) throws Exception {
      System.out.println("\n++INIZIO PhyOp_Distinct  " );
      // Empty records first, so isDone is true at once for an empty operand.
      nextRecord = new Record("");
      currentRecord = new Record("");
      this.condOpen = condOpen;
      System.out.println("\n++INIZIO PhyOp_Distinct prima operand.open \n" +
                "condOpen = " + condOpen);
      operand.open(condOpen,venv);
      System.out.println("\n++INIZIO PhyOp_Distinct dopo operand.open \n" +
                "condOpen = " + condOpen);
      type = operand.getType();
      System.out.println("\n++INIZIO PhyOp_Distinct prima operand.isDone() \n" +
               "operand.getType() = "+ operand.getType() +
              "\noperand.isDone() = "    + operand.isDone()
                );
      if (!operand.isDone()) { 
          nextRecord = operand.next(venv);          

      }
    }

   // Ritorna il record corrente saltando i record successivi uguali ad esso.
   public Record next(TyEnvVal venv) throws Exception{      
      boolean uguali = true;
      currentRecord = nextRecord;
      // E.g. input a,a,b: current is a; a is read (equal), then b (different), so the loop stops
      // with b held in nextRecord.
      while (!operand.isDone() && uguali) {
         nextRecord = operand.next(venv);
         uguali  = currentRecord.equalsTo(nextRecord);
      }
      // If the input ended while every record read equalled the current one, nothing is left to
      // hold, so nextRecord is emptied and isDone turns true.
      if (operand.isDone() && uguali)
          nextRecord =  new Record("");
           
      insertInEnv(venv, currentRecord);
      countResult++;
      return currentRecord;
    }

    /**
     * Same setup as open, but it resets the operand instead of opening it.
     */
    public void reset(final Expression condOpen, TyEnvVal venv) throws Exception {
      nextRecord = new Record("");
      currentRecord = new Record("");
      this.condOpen = condOpen;
      operand.reset(condOpen,venv);
      nextRecord = new Record("");
      // costruisco il primo record del risultato
      if (!operand.isDone()) {
        nextRecord = operand.next(venv);
      } 
    }
   public void close() throws DeadlockException{ 
    operand.close();
    }

}
