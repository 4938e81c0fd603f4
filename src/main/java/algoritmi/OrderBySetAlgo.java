/*
 * Wraps a set-operation plan node (except, intersect, union or union all) with a sort on the
 * attributes in attrOrd, and takes its cardinality from that input when constructed.
 * generatePhysicalOperatorTree turns it into a PhyOp_Sort over the input's physical tree. toWindow
 * renders it as indented text, and toDisplay renders it as an LTree node whose only child is the
 * input. ResultType is passed through from the input, since sorting does not change the attribute
 * set.
 */
package algoritmi;

import GestConc.DeadlockException;

import java.util.Vector;

import sqlUtility.LTree;
import sqlUtility.LTreeWindow;
import sqlUtility.StringPair;

import value.physicalOperators.PhyOp_Sort;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class OrderBySetAlgo extends UnaryAlgorithm {
    public Algorithm input;
    public Vector attrOrd ;
    String ottim = "";
    double numTuples;
    public double lenght;
    private Vector StrutturaChiave = new Vector(0,1);


    //input può essere Union, UnionAll, Except o Intersect
    public OrderBySetAlgo(Algorithm pianoInput, Vector attrOrd, String ottim, double lenght,Vector StrutturaChiave) {
        input = pianoInput;
        this.attrOrd = attrOrd;
        this.ottim = ottim;
        // The tuple count is read from whichever of the four set algorithms the input is. Anything
        // not matched by the first three checks is cast to UnionAllAlgo, so an input of any other
        // class throws ClassCastException here.
        if(pianoInput instanceof ExceptAlgo){
            numTuples = ((ExceptAlgo) pianoInput).numTuples;
        }else{
            if(pianoInput instanceof IntersectAlgo){
                numTuples = ((IntersectAlgo) pianoInput).numTuples;
            }else{
                if(pianoInput instanceof UnionAlgo){
                    numTuples = ((UnionAlgo) pianoInput).numTuples;
                }else{
                    numTuples = ((UnionAllAlgo)pianoInput).numTuples;
                }
            }
        }
        this.lenght=lenght;
        this.StrutturaChiave = StrutturaChiave;
    }

    /** Just return the input operator names. */
    public String toString() {
        return "OrderByAlgo  {" + input + "}";
    }

    /** Generate the tree of physical operators
     * @throws DeadlockException*/
    public PhysicalOperator generatePhysicalOperatorTree(Vector params) throws DeadlockException {
        // params must hold the MyPrintWriter at index 0. The input's tree is built first with the
        // same params and becomes the sort's child.
        return new PhyOp_Sort(input.generatePhysicalOperatorTree(params), attrOrd,StrutturaChiave, (MyPrintWriter) params.elementAt(0));
    }

    /** Compute physical property list */
    public PhysicProp makePhysicProp() throws Exception {
        return new PhysicProp(this);
    }

    public Object clone() {
        // The copy shares the input, attrOrd and StrutturaChiave objects with this one, and the
        // constructor reads numTuples again from the input.
        return new OrderBySetAlgo(input, attrOrd,ottim,lenght,StrutturaChiave);
    }

    /** Show the query tree in an LTreeWindow */
    public String toWindowLeo(long time, String query, String tipo) {
        String testoOut = "";
        new LTreeWindow(toDisplay(),query);
        return testoOut;
    }

    public String toWindow(int dist) {
        String testoOut = "";
        StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist; x++) SB.append(" ");
        String spazi = SB.toString();
        testoOut += "\n" + spazi + "Sort(";
        testoOut += input.toWindow(dist + 5);
        String attributi = "";
        StringPair attr = new StringPair("","");
        // Each StringPair adds its first and second values separated by a space, with commas
        // between pairs: ("x","y") then ("z","w") gives "x y,z w".
        for(int i = 0; i < attrOrd.size(); i++){
            attr = (StringPair) attrOrd.elementAt(i);
            if(i==0){
               attributi += attr.first();
            }else{
               attributi += "," + attr.first();
            }
            attributi += " " + attr.second();
        }

        testoOut += "\n" + spazi + "     {" + attributi + "}";
        testoOut += "\n" + spazi + "    )";
        return testoOut;
    }

    /** Restituisce il tipo risultato dell'operando in input */
    public String ResultType()
    {

        // **************  Se al nodo precedente esiste un insieme di
        // **************  attributi qualsiasi (in questo caso ordinato),
        // **************  prende come insieme risultato quello
        System.out.println("\n=========INIZIO Sort di OrderBySetAlgo class operando  " + input.getClass().getName());
        return input.ResultType();

    }

    public LTree toDisplay(){
        String testoOut = "";
        LTree nodo = null;

        testoOut = "Operator    : Sort";
        testoOut += "\nResult Type : {{("+ this.ResultType()+ ")}}";
        testoOut += "\nOrder       : ";
        if (attrOrd.size()!=0)
            for(int i = 0; i < attrOrd.size(); i++){
                testoOut += i==0?
                (((StringPair) attrOrd.elementAt(i)).first() + " " + ((StringPair) attrOrd.elementAt(i)).second())
                : (", "+ ((StringPair) attrOrd.elementAt(i)).first()+ " " +((StringPair) attrOrd.elementAt(i)).second());
            }
        else testoOut+="none";
        // Cardinality and cost are cast to int, so fractional estimates are truncated in the
        // display.
        testoOut += "\nCardinality : " + (int)numTuples + " Records";
        testoOut += "\nCost        : " + (int)phyProps().costo + " Logical Reads";

        nodo = new LTree("Sort", testoOut);

        // The input's display tree is built recursively and attached as the single child of the
        // Sort node.
        LTree figlio = input.toDisplay();
        figlio.makeChildOf(nodo);
        return nodo;
    }
}
