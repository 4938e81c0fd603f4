/*
 * Plans an INSERT with a SELECT source: the SELECT has already been turned into a physical
 * operator, and this node only pairs that iterator with the target table so that
 * PhyOp_InsertSelect can insert the records it produces. Its display is a fixed Insert node over
 * an unlabelled Select child.
 */
package algoritmi;

import GestConc.DeadlockException;

import java.util.Vector;

import opt.OptUtility;

import sqlUtility.LTree;
import sqlUtility.LTreeWindow;
import sqlUtility.StringPair;

import value.physicalOperators.PhyOp_InsertSelect;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Piano dell'inserimento nella tabella tableName dei record prodotti dall'iteratore di una
 * SELECT, il cui piano e' gia' stato scelto e mostrato. Genera l'operatore fisico
 * <b>InsertSelect</b>.
 */
public class InsertSelectAlgo extends UnaryAlgorithm
{
  StringPair tableName;
  PhysicalOperator iterSelect;

  public InsertSelectAlgo(StringPair tableName, PhysicalOperator iterSelect) {
    this.tableName = tableName;
    this.iterSelect = iterSelect;
  }

  public PhysicProp makePhysicProp() throws Exception
  {
    return null;
  }

  public String toString()
  {
    return "InsertSelect  {" + tableName.first() + "}";
  }

  /**
   * The SELECT iterator is passed on as already built, so no child plan is generated here; param's
   * first element must be the output writer.
   */
  public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException
  {
    return new PhyOp_InsertSelect(tableName, iterSelect, (MyPrintWriter) param.elementAt(0));
  }

  /**
   * The copy shares the same table pair and the same iterator object.
   */
  public Object clone() {
    return new InsertSelectAlgo(tableName, iterSelect);
  }

  public String toWindow(int dist) {
    return "";
  }

  public String toWindowLeo(long time, String query, String tipo) {
    String testoOut = "";
    testoOut += "\n__ EXECUTION PLAN __________\n\n";
    testoOut += "   Time = " + time + " ms " + OptUtility.showTime(time) + "\n";
    testoOut += "\n____________________\n";
    new LTreeWindow(toDisplay(), query);
    return testoOut;
  }

  public LTree toDisplay() {
    LTree nodo = new LTree("Insert", "Operator : Insert\nTable    : " + tableName.first());
    new LTree("Select", "Operator : Select").makeChildOf(nodo);
    return nodo;
  }
}
