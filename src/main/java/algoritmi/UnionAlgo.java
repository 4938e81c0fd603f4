package algoritmi;

import GestConc.DeadlockException;

import java.util.Vector;

import sqlUtility.LTree;
import sqlUtility.LTreeWindow;
import sqlUtility.StringTris;

import value.physicalOperators.PhyOp_Union;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Plan node for the set union of two child plans. Its row estimate is worked out once, in the
 * constructor, and kept in numTuples so parent set-operation nodes can read it.
 */
public class UnionAlgo extends BinaryAlgorithm {
    String ottim = "";
    public double numTuples;


    public UnionAlgo(Algorithm left, Algorithm right, String ottim)
        {
            initFigli(2);
            setLeftFiglio(left);
            setRightFiglio(right);
            this.ottim=ottim;
                    
              // Set-operation children keep their estimate in their own numTuples field, so it is
              // read from there. Any other child uses logicProps().numTuples().
              double numTuplesLeft = 0;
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

        
        // The estimate is the plain sum, e.g. 120 left rows and 80 right rows give 200. No overlap
        // between the inputs is subtracted.
        numTuples = numTuplesLeft+numTuplesRight;
        
        }


    /**
     * calcola le physicProp
     */
    public PhysicProp makePhysicProp() throws Exception {
          return new PhysicProp( this);
    }

    //solo di utilità ridefinisce toString
    //ritorna una String
    public String toString()
    {
        return "Union  {" + leftInput() + "," + rightInput() + "}";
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
        System.out.println("\nUUUUUU UnionAlgo generatePhysicalOperatorTree start");
        // The left plan is built before the right one, and both receive the same param vector.
        PhysicalOperator pianoEst = leftInput().generatePhysicalOperatorTree(param);
        PhysicalOperator pianoInt = rightInput().generatePhysicalOperatorTree(param);

        // Element 0 of param must be a MyPrintWriter, otherwise the cast throws
        // ClassCastException.
        PhysicalOperator piano =
                    new PhyOp_Union(pianoEst, pianoInt, (MyPrintWriter) param.elementAt(0));
        System.out.println("\nUUUUUU UnionAlgo  generatePhysicalOperatorTree FINE ");
            return piano;
    }

    /**
     * @return Object una nuova UnionAlgo con gli stessi figli
     */
    public Object clone()
    {
        // The clone shares the same child objects and recomputes numTuples from them.
        return new UnionAlgo(leftInput(),rightInput(),ottim);
    }

    public String toWindowLeo(long time, String query, String tipo)
    {
        String testoOut = "";
        LTree t = toDisplay();
        // An empty tipo opens the window without a type argument. The method always returns an
        // empty string.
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

    /**
     * Children are indented 6 more, the width of "Union(", and the closing paren lines up under
     * the opening one.
     */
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
        testoOut += "\n" + spazi + "Union(";
        testoOut += leftInput().toWindow(dist+6);
        testoOut += rightInput().toWindow(dist+6);
        testoOut += "\n" + spazi + "     )";
        return testoOut;
    }

    /**
     * The result type comes from the left child only; the right input's type is not consulted.
     */
    public String ResultType()
    {
        return leftInput().ResultType();
    }

    /**
     * costruisce un albero di tipo LTree e
     * e lo riempie di stringhe specificando il tipo di operatore ( in questo caso UnionAlgo )
     * il risultato (ResultType() )
     * l'order del figlio sinistro, o del destro se il sinistro non ne ha
     * la cardinality, somma di quelle dei due figli
     * e il costo dalla physichProp;
     * la left e right Tree che vengono definite e rese figlie del nodo di sopra
     * @return LTree un istanza di subclass di toDisplay, polimorfismo
     */
    public LTree toDisplay()
    {
        LTree nodo = null;
        LTree figlioSx = null;
        LTree figlioDx = null;
        String testoOut = "";
        
        System.out.println("\n+++++UDUDUD INIZIO UnionAlgo toDisplay() "
                          +    "\norder = " + this.phyProps().order
                          +    "\norder leftInput = " + this.leftInput().phyProps().order
                          +    "\norder rightInput = " + this.rightInput().phyProps().order);
    
        testoOut = "Operator    : Union";
        testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
        testoOut += "\nOrder       : ";

        //qui prendo prima left poi di seguito right
        if (leftInput().phyProps().order.size()>0)
        {
            for (int i=0;i<leftInput().phyProps().order.size();i++)
               {
                   testoOut += (i==0?""+ ((StringTris)leftInput().phyProps().order.elementAt(i)).first() + " " +((StringTris)leftInput().phyProps().order.elementAt(i)).second():", "+((StringTris)leftInput().phyProps().order.elementAt(i)).first()+" " +((StringTris)leftInput().phyProps().order.elementAt(i)).second());
               }
        }
        else
        {
        if (rightInput().phyProps().order.size()>0)
        {
            for (int i=0;i<rightInput().phyProps().order.size();i++)
               {
                   testoOut += (i==0?""+ ((StringTris)rightInput().phyProps().order.elementAt(i)).first() + " " +((StringTris)rightInput().phyProps().order.elementAt(i)).second():", "+((StringTris)rightInput().phyProps().order.elementAt(i)).first()+" " +((StringTris)rightInput().phyProps().order.elementAt(i)).second());
               }
        }
        else
        {
            testoOut += "none";
        }
        }
        
        // Cardinality and cost are truncated to int for display.
        testoOut += "\nCardinality : " + (int)numTuples +" Records";
        testoOut += "\nCost        : "+ (int)phyProps().costo+" Logical Reads";

        nodo = new LTree("Union",testoOut);
        // Child trees are built recursively and attached under this node, left first.
        figlioSx =  leftInput().toDisplay();
        figlioDx =  rightInput().toDisplay();
        figlioSx.makeChildOf(nodo);
        figlioDx.makeChildOf(nodo);
        return nodo;
   }
}
