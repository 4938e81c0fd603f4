/*
 * Plans a page nested loop join between two base-table scans and renders it as text, as an LTree,
 * or as a physical operator. applyAlg offers the algorithm only when both inputs are scans of one
 * kind, either TableScanAlgo or PageTableScanAlgo. Before building or displaying,
 * generatePhysicalOperatorTree and toDisplay replace each TableScanAlgo child with a
 * PageTableScanAlgo of the same mod. They also record that child's first table pair in SP1 or SP2,
 * which the page scans need to generate their own trees and displays. These fields persist in the
 * object, so a page-scan child reuses whatever pair an earlier call stored.
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.GC_SYSCOLS;

import java.util.Vector;

import operatori.Operator;

import opt.SearchStrategy;

import phrase.BoolConst;

import sqlUtility.LTree;
import sqlUtility.StringPair;
import sqlUtility.StringTris;

import value.physicalOperators.PhyOp_PageNestedLoop;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class PageNestedLoopAlgo extends BinaryAlgorithm {
    /**
     * SP1 and SP2 hold the first table pair from the left and right input's logical properties.
     * They start null and are set only when a child is replaced or toDisplay runs.
     */
    StringPair SP1;
    StringPair SP2;

    /** PageNestedLoopAlgo constructor. */
    public PageNestedLoopAlgo(SearchStrategy opt) {
        enforcers = new Vector[0];
        optimizer = opt;
    }


    /** Applicable only when both inputs are table scans. */
    public Vector applyAlg(Operator logic, Algorithm leftInput, Algorithm rightInput)
    throws Exception {
        Vector algos = new Vector(1, 1);

        // Mixed inputs, such as one table scan and one page scan, match neither check, so the
        // returned vector is empty and this join is not offered.
        if(leftInput instanceof TableScanAlgo && rightInput instanceof TableScanAlgo){
             algos.addElement((BinaryAlgorithm) clone());
        }

        if(leftInput instanceof PageTableScanAlgo && rightInput instanceof PageTableScanAlgo){
             algos.addElement((BinaryAlgorithm) clone());
        }
        return algos;
    }

    /**
     * Compute physical property list
     */
    public PhysicProp makePhysicProp() throws Exception {
        return new PhysicProp(this);

    }

    public Object clone() {
        // Only optimizer is carried over. SP1, SP2 and the children are not copied.
        return new PageNestedLoopAlgo(optimizer);
    }

    /**
     * Just return the names of left and right input.
     */
    public String toString() {
        return "PageNestedLoop " + phyProps().costo + " {" +
                leftInput() + "," + rightInput() + "}";
    }


    /** Genera albero di operatori fisici */
    public PhysicalOperator generatePhysicalOperatorTree(Vector params)
    throws DeadlockException {
        System.out.println("\n+++++++++++++++++++++++++++++++++++++++++++++++++++++++\n"+
                "+++++++++++PageNestedLoopAlgo  generatePhysicalOperatorTree INIZIO param "+ params);
        System.out.println("\n+++++++++++PageNestedLoopAlgo  generatePhysicalOperatorTree INIZIO leftInput() "  + leftInput().getClass().getName()+ " SP1 = " + SP1);
        System.out.println("\n+++++++++++PageNestedLoopAlgo  generatePhysicalOperatorTree INIZIO rightInput() " + rightInput().getClass().getName() +" SP2 = " + SP2);

        // params must carry the MyPrintWriter at index 0; it is handed on to the join operator.
        MyPrintWriter output = (MyPrintWriter) params.elementAt(0);

        // A child that is not a page scan is cast to TableScanAlgo, so any other kind throws
        // ClassCastException. Its mod and table pair are read before setLeftFiglio swaps it,
        // because the cast further down expects leftInput() to return the new page scan.
        if (!(leftInput() instanceof PageTableScanAlgo)){
            String mod1 = ((TableScanAlgo) leftInput()).mod;
            SP1 = leftInput().logicProps().tables.elementAt(0);
            PageTableScanAlgo newLeftFiglio = new PageTableScanAlgo(optimizer);
            newLeftFiglio.setMod(mod1);
            setLeftFiglio(newLeftFiglio);
            System.out.println("\n++++PageNestedLoopAlgo  generatePhysicalOperatorTree FINE da PageTableScanAlgo \n" +
                    "leftInput() NOT instanceof PageTableScanAlgo  SP1 = " + SP1 + "\n+++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        }

        // The same replacement is made on the right side, filling SP2.
        if (!(rightInput() instanceof PageTableScanAlgo)){
            String mod2 = ((TableScanAlgo) rightInput()).mod;
            SP2 = rightInput().logicProps().tables.elementAt(0);
            PageTableScanAlgo newRightFiglio = new PageTableScanAlgo(optimizer);
            newRightFiglio.setMod(mod2);
            setRightFiglio(newRightFiglio);
            System.out.println("\n++++PageNestedLoopAlgo  generatePhysicalOperatorTree FINE da PageTableScanAlgo \n" +
                    "rightInput() NOT instanceof PageTableScanAlgo  SP2 = " + SP2 + "\n+++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        }

        System.out.println("\n+++++++++++PageNestedLoopAlgo  generatePhysicalOperatorTree FINE SP1 = " +
                SP1 + " SP2 = " + SP2);
        // Each page scan builds its own physical subtree from its stored table pair. The join also
        // receives the logical join condition and the output writer.
        PhysicalOperator pianofisico =
            new PhyOp_PageNestedLoop(((PageTableScanAlgo) leftInput()).generatePhysicalOperatorTree(SP1, params),
                               ((PageTableScanAlgo) rightInput()).generatePhysicalOperatorTree(SP2, params),
                               logicProps().condition, output);
        System.out.println("\n+++++++++++PageNestedLoopAlgo  generatePhysicalOperatorTree FINE \n" +
                "+++++++++++++++++++++++++++++++++++++++++++++++++++++++\n" +
                "+++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        return pianofisico;
    }

    public String toWindow(int dist) {
        System.out.println("\n+++++++++++PageNestedLoopAlgo  toWindow ");
        String testoOut = "";
        StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist; x++) SB.append(" ");
        String spazi = SB.toString();
        testoOut += "\n" + spazi + "PageNestedLoop(";
        // Each child is shown as the page scan that generatePhysicalOperatorTree builds, and the
        // plan is left unchanged. A child already replaced by toDisplay uses the pair stored there.
        if (!(leftInput() instanceof PageTableScanAlgo)){
            PageTableScanAlgo newLeftFiglio = new PageTableScanAlgo(optimizer);
            newLeftFiglio.setMod(((TableScanAlgo) leftInput()).mod);
            testoOut += newLeftFiglio.toWindow(dist+15,leftInput().logicProps().tables.elementAt(0));
        }else{
            testoOut += ((PageTableScanAlgo) leftInput()).toWindow(dist + 15,SP1);
            }
        if (!(rightInput() instanceof PageTableScanAlgo)){
            PageTableScanAlgo newRightFiglio = new PageTableScanAlgo(optimizer);
            newRightFiglio.setMod(((TableScanAlgo) rightInput()).mod);
            testoOut += newRightFiglio.toWindow(dist+15,rightInput().logicProps().tables.elementAt(0));
        }else{
            testoOut += ((PageTableScanAlgo) rightInput()).toWindow(dist + 15,SP2);
        }

        // A BoolConst condition is not printed, only the closing parenthesis. Any other condition
        // is written on its own line before it.
        if (logicProps().condition instanceof BoolConst) {
            testoOut += "\n" + spazi + "              )";
        } else {
            testoOut += "\n" + spazi + "              " +  logicProps().condition;
            testoOut += "\n" + spazi + "              )";
        }
        return testoOut;
    }


     //ResultType
     public String ResultType(){
        String testoOutMio="";
        String AttributoResult="";
        String AttributoFirst="";
        String CorrVarSecond="";

        String TipoAttr="";

        String RelThird="";
        int i=0;
        StringTris STris;
        // Each StringTris in phyProps().attributi adds "name type", with a comma before every
        // entry but the first. The name is third.first, or second.first when second is not null.
        // For example, ("nome","E","Impiegati") yields "E.nome" followed by its column type.
        for(i=0;i< phyProps().attributi.size();i++)
           {


            STris = (StringTris)phyProps().attributi.elementAt(i);


             AttributoFirst = STris.first();
             CorrVarSecond = STris.second();
             RelThird = STris.third();
            //prendo il tipo del'i-esimo attributo
            //se sono in presenza di variabile di correlazione devo cercare il tipo
            //all'interno dei valori della relazione a cui questa si riferisce
            AttributoResult=RelThird+"."+ AttributoFirst;
            try
            {
                // The type is looked up in the catalog by attribute and relation. If the lookup
                // throws, the exception is ignored and TipoAttr keeps the previous attribute's
                // type, or the empty string for the first attribute.
                TipoAttr = GC_SYSCOLS.getType(AttributoFirst,RelThird).toString();
            }
              catch(Exception E)
              {
                }
            if(CorrVarSecond != null)
            {
                AttributoResult=CorrVarSecond+"."+ AttributoFirst;
            }
            if (i==0)
            testoOutMio += AttributoResult+ " "+TipoAttr;
            else
            testoOutMio += ", "+ AttributoResult+ " "+TipoAttr;
           }

        return testoOutMio;

    }

    public LTree toDisplay(){
        String testoOut = "";
        LTree nodo = null;
        LTree figlioSx = null;
        LTree figlioDx = null;

    System.out.println("\n+++++++++++PageNestedLoopAlgo toDisplay() INIZIO "+ "\nSP1 = " +SP1 + "\nSP2 = " +SP2);

        testoOut = "Operator    : PageNestedLoop";
        testoOut += "\nResult Type : {{("+ this.ResultType()+ ")}}";
        // As in toWindow, a BoolConst condition is left out of the text entirely.
        if (logicProps().condition instanceof BoolConst){
            testoOut += "";
        } else{
            testoOut += "\nCondition   : " + logicProps().condition.toWindow(14);
        }
        testoOut += "\nOrder       : ";
        // Order entries show the first and second value of each StringTris; the third is not
        // displayed.
        if (phyProps().order.size()!=0)
            for(int i = 0; i < phyProps().order.size(); i++){
                testoOut += i==0?
               (((StringTris) phyProps().order.elementAt(i)).first() + " " + ((StringTris) phyProps().order.elementAt(i)).second())
                : (", "+ ((StringTris) phyProps().order.elementAt(i)).first()+ " " +((StringTris) phyProps().order.elementAt(i)).second());
            }
        else testoOut+="none";
        testoOut += "\nCardinality : " + (int)logicProps().numTuples() + " Records";
        testoOut += "\nCost        : " + (int)phyProps().costo + " Logical Reads";

        nodo = new LTree("PageNestedLoop", testoOut);

        // SP1 and SP2 are overwritten here from the current children before any child is swapped.
        // A later generatePhysicalOperatorTree whose children are already page scans reuses these
        // pairs.
        SP1 = leftInput().logicProps().tables.elementAt(0);
        SP2 = rightInput().logicProps().tables.elementAt(0);

        System.out.println("\n+++++++++++PageNestedLoopAlgo toDisplay() SP1 e SP2  "+ "\nSP1 = " +SP1 + "\nSP2 = " +SP2);

        // As in generatePhysicalOperatorTree, a TableScanAlgo child is replaced by a page scan with
        // the same mod. Both branches then display the child with its stored table pair.
        if (!(leftInput() instanceof PageTableScanAlgo)){

            String mod1 = ((TableScanAlgo) leftInput()).mod;
            PageTableScanAlgo newLeftFiglio = new PageTableScanAlgo(optimizer);
            newLeftFiglio.setMod(mod1);
            setLeftFiglio(newLeftFiglio);
            System.out.println("\n+++++++++++PageNestedLoopAlgo toDisplay() SP1 e SP2  "+
                    "\n!(leftInput() instanceof PageTableScanAlgo) \nSP1 = " +SP1);
            figlioSx = ((PageTableScanAlgo) leftInput()).toDisplay(SP1);
        }else{
            System.out.println("\n+++++++++++PageNestedLoopAlgo toDisplay() SP1 e SP2  "+
                    "\n(leftInput() instanceof PageTableScanAlgo) \nSP1 = " +SP1);
            figlioSx = ((PageTableScanAlgo) leftInput()).toDisplay(SP1);
            }
        if (!(rightInput() instanceof PageTableScanAlgo)){
            String mod2 = ((TableScanAlgo) rightInput()).mod;
            PageTableScanAlgo newRightFiglio = new PageTableScanAlgo(optimizer);
            newRightFiglio.setMod(mod2);
            setRightFiglio(newRightFiglio);
            System.out.println("\n+++++++++++PageNestedLoopAlgo toDisplay() SP1 e SP2  "+
                    "\n!(rightInput() instanceof PageTableScanAlgo) \nSP2 = " +SP2);
            figlioDx = ((PageTableScanAlgo) rightInput()).toDisplay(SP2);
        }else{
            System.out.println("\n+++++++++++PageNestedLoopAlgo toDisplay() SP1 e SP2  "+
                    "\n(rightInput() instanceof PageTableScanAlgo) \nSP2 = " +SP2);
            figlioDx = ((PageTableScanAlgo) rightInput()).toDisplay(SP2);
        }
        // The left child is attached first and then the right, keeping the join's input order in
        // the displayed tree.
        figlioSx.makeChildOf(nodo);
        figlioDx.makeChildOf(nodo);
        System.out.println("\n+++++++++++PageNestedLoopAlgo toDisplay FINE ");
        return nodo;
    }
}
