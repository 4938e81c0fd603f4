/*
 * Combines two child plans into one union-all plan node. The constructor stores both children and
 * fixes a cardinality estimate as the sum of the children's estimates.
 * generatePhysicalOperatorTree builds the children's physical trees and joins them in a
 * PhyOp_UnionAll. toWindow and toDisplay render the node and its subtrees as indented text or as
 * an LTree, with the result type taken from the left child and the order always shown as none.
 */
package algoritmi;

import GestConc.DeadlockException;

import java.util.Vector;

import sqlUtility.LTree;
import sqlUtility.LTreeWindow;

import value.physicalOperators.PhyOp_UnionAll;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class UnionAllAlgo extends BinaryAlgorithm {
    String ottim = "";
    /**
     * Estimated cardinality, computed once in the constructor and not refreshed if the children
     * change later; parent set-operation nodes read it directly, as does toDisplay.
     */
    public double numTuples;

    public UnionAllAlgo(Algorithm left, Algorithm right, String ottim)
    {
        // Two child slots are prepared before the left and right children are stored in them.
        initFigli(2);
        setLeftFiglio(left);
        setRightFiglio(right);
        this.ottim=ottim;
         
               
        double numTuplesLeft = 0;
        // Set-operation children keep their estimate in a public numTuples field rather than in
        // logical properties, so those four classes are tested first; any other child falls back
        // to logicProps().numTuples().
        if (left instanceof ExceptAlgo) 
            numTuplesLeft =((ExceptAlgo)left).numTuples;
        else 
        if (left instanceof IntersectAlgo) 
            numTuplesLeft =((IntersectAlgo)left).numTuples;
        else 
        if (left instanceof UnionAlgo) 
            numTuplesLeft =((UnionAlgo)left).numTuples;
        else 
        if (left instanceof UnionAllAlgo) 
            numTuplesLeft =((UnionAllAlgo)left).numTuples;
        else 
            numTuplesLeft =left.logicProps().numTuples();
        
        double numTuplesRight = 0;
        if (right instanceof ExceptAlgo) 
            numTuplesRight =((ExceptAlgo)right).numTuples;
        else 
        if (right instanceof IntersectAlgo) 
            numTuplesRight =((IntersectAlgo)right).numTuples;
        else 
        if (right instanceof UnionAlgo) 
            numTuplesRight =((UnionAlgo)right).numTuples;
        else 
        if (right instanceof UnionAllAlgo) 
            numTuplesRight =((UnionAllAlgo)right).numTuples;
        else 
            numTuplesRight =right.logicProps().numTuples();
        
        // Duplicates are not subtracted, so the estimate is a plain sum: a left UnionAlgo with 100
        // and a right scan with 40 give 140.
        numTuples = numTuplesLeft+numTuplesRight;
        

        }

    /**
     * calcola le physicProp
     */
    public PhysicProp makePhysicProp() throws Exception
    {
        
        // Physical properties are derived from this node as a whole.
        return new PhysicProp( this);
     }

    //solo di utilità ridefinisce toString
    //ritorna una String
    public String toString()
    {
    return "UnionAll  {" + leftInput() + "," + rightInput() + "}";
    }

    /**
     * costruisce l'operatore fisico di unione a partire dai piani dei due figli
     * @param param Vector il cui primo elemento è il MyPrintWriter di output
     * @return PhysicalOperator
     * @throws DeadlockException
     */
    public PhysicalOperator
            generatePhysicalOperatorTree(Vector param) throws DeadlockException
    {
        // Left is generated before right, both with the same param vector; element 0 must be a
        // MyPrintWriter or the cast throws ClassCastException.
        return new PhyOp_UnionAll(leftInput().generatePhysicalOperatorTree(param), rightInput().generatePhysicalOperatorTree(param), (MyPrintWriter) param.elementAt(0));
    }


    /**
     * @return Object una nuova UnionAllAlgo con gli stessi figli
     */
    public Object clone()
    {
        // The copy shares the same child objects and recomputes numTuples from them.
        return new UnionAllAlgo(leftInput(),rightInput(),ottim);
    }

    /**
     * The returned string is always empty; the tree is shown in an LTreeWindow instead.
     */
    public String toWindowLeo(long time, String query, String tipo)
    {
        String testoOut = "";
        LTree t = toDisplay();
        // An empty tipo selects the two-argument window constructor; any other value is passed
        // through.
        if (tipo.equals(""))
        {
            new LTreeWindow(t,query);
        }
        else
        {
            new LTreeWindow(t,query,tipo);
        }
        return testoOut;
    }

    public String toWindow(int dist)
    {
        String testoOut = "";
        StringBuffer SB = new StringBuffer();
        for (int x=0;x<dist;x++)
        {
            SB.append(" ");
        }
        //stampo una stringa che è una serie di spazi
        //tante quanti dist: posizione del nodo(non dall'inizio)
        String spazi = SB.toString();
        testoOut += "\n" + spazi + "UnionAll(";
        // The offset of 9 matches the length of "UnionAll(", so children start after the
        // parenthesis, and the closing line's 8 spaces put ")" under the "(".
        testoOut += leftInput().toWindow(dist+9);
        testoOut += rightInput().toWindow(dist+9);
        testoOut += "\n" + spazi + "        )";
        return testoOut;
    }
    
    public String ResultType()
    {
        // The left child's result type stands for the whole node.
        return leftInput().ResultType();
    }
    
    public LTree toDisplay()
    {
        LTree nodo = null;
        LTree figlioSx = null;
        LTree figlioDx = null;
        String testoOut = "";
        
        // Debug trace to standard output; it also forces phyProps() on this node and both
        // children.
        System.out.println("\n+++++UADUAD INIZIO UnionAllAlgo toDisplay() "
                          +    "\norder = " + this.phyProps().order
                          +    "\norder leftInput = " + this.leftInput().phyProps().order
                          +    "\norder rightInput = " + this.rightInput().phyProps().order);
        
        testoOut = "Operator    : UnionAll";
        testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
        testoOut += "\nOrder       : ";
        // No order is reported for this node, whatever the children's order.
        testoOut += "none";
        // The cast truncates the estimate, so 140.7 shows as 140.
        testoOut += "\nCardinality : " + (int)numTuples +" Records";
        testoOut += "\nCost        : "+ (int)phyProps().costo+" Logical Reads";

        nodo = new LTree("UnionAll",testoOut);
        // Children are rendered recursively and attached under this node.
        figlioSx =  leftInput().toDisplay();
        figlioDx =  rightInput().toDisplay();
        figlioSx.makeChildOf(nodo);
        figlioDx.makeChildOf(nodo);
        return nodo;
   }

}
