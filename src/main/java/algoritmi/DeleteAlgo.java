/*
 * Models a DELETE on one table with an optional filter condition as a plan node. It yields neither
 * physical properties nor a physical operator, and its text form is empty. Its display builds a
 * Delete node over a Filter over a TableScan, or a Delete directly over the TableScan when the
 * condition is a NullConst. toWindowLeo adds a timing header and opens a tree window built from
 * toDisplay.
 */
package algoritmi;

import GestConc.DeadlockException;

import java.util.Vector;

import opt.OptUtility;

import phrase.Expression;
import phrase.NullConst;

import sqlUtility.LTree;
import sqlUtility.LTreeWindow;

import value.physicalOperators.PhysicalOperator;

public class DeleteAlgo extends UnaryAlgorithm
{
  String tabName = "";
  Expression condition ;

  
  public DeleteAlgo(String tabName, Expression condition){
    this.tabName=tabName;
    this.condition=condition;
  }
  
  
  /**
   * Returns null, so this node has no physical properties and no cost.
   */
  public PhysicProp makePhysicProp () throws Exception
  {
    return null;
  }  
  
  public String toString()
  {
    return ( "Delete  {" + condition + "}");
  }
  
  public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException
  {
    return null;
  }
  
  public Object clone(){
    return new DeleteAlgo(tabName,  condition);
  }
  public String toWindow(int dist){
    return "";
  }
  public String toWindowLeo(long time,String query, String tipo){
    String testoOut="";
    testoOut += "\n__ EXECUTION PLAN __________\n\n";
    testoOut += "   Time = " + time + " ms " + OptUtility.showTime(time)  +   "\n";
    testoOut += this.toWindow(3);
    testoOut += "\n____________________\n";   
    // The window object is created only for its side effect of showing the tree. The reference is
    // not kept.
    new LTreeWindow(this.toDisplay(),query);
    return ( testoOut );
  }
  
  public LTree toDisplay()
  {
    String output="";
    LTree nodo=null;
    LTree figlio=null;
     
    output = "Operator : TableScan";
    output += "\nTable    : " + tabName; 
    // A NullConst condition means no WHERE clause. Then only the TableScan is added, with no
    // Filter above it.
    if (!(this.condition instanceof NullConst) ){//condizione non vuota
      LTree figlioFiglio=new LTree("TableScan",output);
      output  = "Operator  : Filter";
      output += "\nCondition : " + this.condition.toWindow(12);
      figlio=new LTree("Filter",output);
      figlioFiglio.makeChildOf(figlio);
    }
    else { //condizione vuota
      figlio=new LTree("TableScan",output);
    }
   
    output  = "Operator : Delete";
    nodo=new LTree("Delete",output);
    figlio.makeChildOf(nodo);

    return(nodo);
  }
}
