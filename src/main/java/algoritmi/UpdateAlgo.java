package algoritmi;

import GestConc.DeadlockException;

import java.util.Vector;

import phrase.Expression;
import phrase.NullConst;

import sqlUtility.LTree;
import sqlUtility.LTreeWindow;
import sqlUtility.StringPair;

import value.physicalOperators.PhyOp_TableScan;
import value.physicalOperators.PhyOp_Update;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Plan node for an UPDATE on one table. It holds no child algorithm; the table scan is created
 * only when the physical plan is generated.
 */
public class UpdateAlgo extends UnaryAlgorithm {
    Vector attrName=new Vector();
    Vector valExp=new Vector();
	Expression condition;
    StringPair tableName;

    public UpdateAlgo(StringPair tableName, Vector attrName, Vector valExp, Expression cond)
        {


        // The vectors and the condition are stored as given, not copied.
        this.tableName=tableName;
        this.attrName=attrName;
        this.valExp=valExp;
        condition=cond;
     
                }


    /**
     * l'update non ha physicProp
     */
    public PhysicProp makePhysicProp() throws Exception
    {
        
       // No physical properties are computed for an update, so this always returns null.
       return null;
     }

    //solo di utilità ridefinisce toString
    //ritorna una String
    public String toString()
    {
    return "Update  {" + tableName + " " + "\n"+attrName+"\n"+ valExp+"\n"+condition+"}";
    }

    /**
     * costruisce l'operatore fisico di update sopra una scansione della tabella
     * @param param Vector il cui primo elemento è il MyPrintWriter di output
     * @return PhysicalOperator
     * @throws DeadlockException
     */
     public PhysicalOperator
            generatePhysicalOperatorTree(Vector param) throws DeadlockException
    {
            MyPrintWriter output=((MyPrintWriter)param.elementAt(0));
        // Rows are read with a forward TableScan over the whole pair, while PhyOp_Update receives
        // only its first part.
        PhysicalOperator opPhysical =new PhyOp_TableScan(tableName, "f",output);
        return new PhyOp_Update(opPhysical, tableName.first(), attrName, valExp, condition,output);
    }

    /**
     * @return Object una nuova UpdateAlgo con gli stessi parametri
     */
    public Object clone()
    {
    // The clone shares the same vectors and condition objects.
    return new UpdateAlgo(tableName,attrName,valExp,condition);
   }

    /**
     * An update has no text form here, so this always returns an empty string.
     */
    public String toWindow(int dist)
    {
       return "";
    }

    public String toWindowLeo(long time, String query, String tipo)
    {
       String testoOut = "";
       new LTreeWindow(toDisplay(),query);
       return testoOut;
    }

    /**
     * costruisce un albero di tipo LTree e
     * e lo riempie di stringhe specificando il tipo di operatore ( in questo caso UpdateAlgo )
     * con figlio un TableScan, preceduto da un Filter se c'è una condizione
     * @return LTree un istanza di subclass di toDisplay, polimorfismo
     */
    public LTree toDisplay()
    {
       String output = "";
        LTree nodo = null;
        LTree figlio  = null;
        
        // A NullConst condition counts as no condition, and then the scan is the only child.
        // Otherwise a Filter sits between Update and TableScan.
        if (!(condition instanceof NullConst))
        {
            output = "Operator  : TableScan";
            output += "\nTable     : "+ tableName.first();

            LTree figlioFiglio = new LTree("TableScan",output);
            output = "Operator  : Filter";
            // The indent of 12 matches the width of the "Condition : " label.
            output += "\nCondition : "+condition.toWindow(12);

            

            figlio = new LTree("Filter",output);
            figlioFiglio.makeChildOf(figlio);
        }
        else
        {
            output = "Operator : TableScan";
            output += "\nTable    : "+ tableName.first();
            figlio = new LTree("TableScan",output);
        }


         nodo = new LTree("Update", "Operator : Update");
        figlio.makeChildOf(nodo);
        return nodo;
    }

}
