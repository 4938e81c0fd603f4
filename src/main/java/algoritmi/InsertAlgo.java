/*
 * Plans the insertion of one record into one table: it keeps the target table and the record and
 * turns them into a single PhyOp_Insert when the plan is run. It shows the plan as a lone Insert
 * node in a tree window. It has no input plan, and makePhysicProp derives no cost or order for it.
 */
package algoritmi;

import GestConc.DeadlockException;

import GestoreHeapFile.GestoreRecord.Record;

import java.util.Vector;

import opt.OptUtility;

import sqlUtility.LTree;
import sqlUtility.LTreeWindow;
import sqlUtility.StringPair;

import value.physicalOperators.PhyOp_Insert;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Piano dell'inserimento di un record nella tabella tableName. Genera l'operatore fisico
 * <b>Insert</b>.
 */
public class InsertAlgo extends UnaryAlgorithm
{
  StringPair tableName;
  Record rec;

  public InsertAlgo(StringPair tableName, Record rec) {
    this.tableName = tableName;
    this.rec = rec;
  }

  public PhysicProp makePhysicProp() throws Exception
  {
    return null;
  }

  public String toString()
  {
    return "Insert  {" + tableName.first() + " " + rec + "}";
  }

  /**
   * param must hold the output writer at position 0; the cast fails with any other object there.
   */
  public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException
  {
    return new PhyOp_Insert(tableName, rec, (MyPrintWriter) param.elementAt(0));
  }

  public Object clone() {
    return new InsertAlgo(tableName, rec);
  }

  public String toWindow(int dist) {
    return "";
  }

  public String toWindowLeo(long time, String query, String tipo) {
    String testoOut = "";
    testoOut += "\n__ EXECUTION PLAN __________\n\n";
    testoOut += "   Time = " + time + " ms " + OptUtility.showTime(time) + "\n";
    testoOut += "\n____________________\n";
    // The plan is shown by opening the window as a side effect; the returned text carries only the
    // timing header.
    new LTreeWindow(toDisplay(), query);
    return testoOut;
  }

  public LTree toDisplay() {
    return new LTree("Insert", "Operator : Insert\nTable    : " + tableName.first());
  }
}
