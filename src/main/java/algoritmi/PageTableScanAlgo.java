/*
 * Models a plan-search algorithm that scans one table page by page, either forwards or backwards.
 * applyAlg offers two copies of this algorithm, one per direction, and
 * generatePhysicalOperatorTree turns a chosen copy into a PhyOp_PageTableScan. The toWindow,
 * ResultType and toDisplay methods render the same scan as text. They take the table either from
 * the first entry of the logical properties' table list or from an explicit StringPair, and read
 * column types, clustered order, record count and page count from the catalog. mod must be set
 * before rendering or tree generation, since both read it.
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;

import java.util.Vector;

import operatori.Operator;

import opt.SearchStrategy;

import sqlUtility.LTree;
import sqlUtility.StringPair;
import sqlUtility.StringTris;

import value.physicalOperators.PhyOp_PageTableScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class PageTableScanAlgo extends Algorithm{

    /**
     * The display methods test only for "f", so any other non-null value is shown as backwards.
     */
    public String  mod; //f=forwards,b=backwards

    /**
     * mod stays null here; only setMod, clone and applyAlg give it a value.
     */
    public PageTableScanAlgo(SearchStrategy opt){
        optimizer=opt;
    }

    public void setMod(String mod){
        this.mod=mod;
        }


    public PhysicProp makePhysicProp() throws Exception{
        return new PhysicProp(this);
    }



    /**
     * logic and inputs are not read; the result always holds exactly two clones, forward first and
     * backward second, so both scan directions are offered as separate alternatives.
     */
    public Vector applyAlg(Operator logic, Algorithm[] inputs) throws Exception{
        Vector algos=new Vector(0,1);                           // creo un vettore di algoritmi da restituire
        PageTableScanAlgo  newPageTableScan;                 // creo una nuova istanza dell'algoritmo

        // Cloning before setMod leaves this instance's mod untouched and gives each alternative
        // its own direction.
        newPageTableScan=(PageTableScanAlgo)this.clone();
        newPageTableScan.setMod("f");
        algos.addElement(newPageTableScan);

        newPageTableScan=(PageTableScanAlgo)this.clone();
        newPageTableScan.setMod("b");
        algos.addElement(newPageTableScan);

        return algos;                                        // restituisco il vettore di algoritmi
    }


    /**
     * Builds a fresh instance and copies only optimizer and mod into it.
     */
    public Object clone(){
        PageTableScanAlgo  tmp=new PageTableScanAlgo(optimizer);
        tmp.setMod  (mod);
        return tmp;
    }


    public String toString(){
     return "PageTableScan " + mod;
     }

    /**
     * The table is the first entry of the logical properties' table list. params element 0 must be
     * a MyPrintWriter, which receives the operator's output; an empty params vector throws.
     */
    public PhysicalOperator generatePhysicalOperatorTree(Vector params) throws DeadlockException {

        System.out.println("\n++++PageTableScanAlgo  generatePhysicalOperatorTree1 INIZIO ");
        StringPair SP=logicProps().tables.elementAt(0);
        MyPrintWriter output=(MyPrintWriter) params.elementAt(0);
        return new PhyOp_PageTableScan(SP,mod,output);
      }



    /**
     * Same as above, but the caller supplies the table instead of it being read from the logical
     * properties.
     */
    public PhysicalOperator generatePhysicalOperatorTree(StringPair SP, Vector params) throws DeadlockException {
            MyPrintWriter output=(MyPrintWriter) params.elementAt(0);
            return new PhyOp_PageTableScan(SP,mod,output);
      }


    /**
     * dist is the indent in spaces. For example, dist 2 prefixes every line with two spaces, and
     * forward mode adds no mode line.
     */
    public String toWindow(int dist) {
        String testoOut="";
        StringBuffer SB=new StringBuffer();

        for (int x=0; x<dist; x++) {
                SB.append(" ");
        }
        String spazi= SB.toString();

        StringPair SP = logicProps().tables.elementAt(0);

        testoOut+="\n"+spazi+"PageTableScan(";
        testoOut+="\n"+spazi+"          "+ SP;
        if(!mod.equals("f")){testoOut+="\n"+spazi+"          " + "backwards";}
        testoOut+="\n"+spazi+"         )";

        return testoOut;
    }

    /**
     * Same layout as toWindow(int), but the inner lines are indented by 14 spaces instead of 10.
     */
    public String toWindow(int dist,StringPair SP) {
        String testoOut="";

        StringBuffer SB=new StringBuffer();

        for (int x=0; x<dist; x++) {
                SB.append(" ");
        }
        String spazi= SB.toString();

        testoOut+="\n"+spazi+"PageTableScan(";
        testoOut+="\n"+spazi+"              "+SP;
        if(!mod.equals("f")){ testoOut+="\n"+spazi+"              " + "backwards";}
        testoOut+="\n"+spazi+"             )";

        return testoOut;
    }

    /**
     * Builds a comma-separated "column type" list from the physical properties' attributes. A
     * table with alias e and columns id and name gives "e.id T1, e.name T2", where T1 and T2 are
     * the catalog types.
     */
    public String ResultType(){
           System.out.println("\n++ PageTableScan ResultType SENZA parametro StringPair SP  INIZIO ");
           String testoOut="";
	   String Attributo="";
	   String AttributoVar="";
	   String TipoAttributo="";
           StringPair SP=logicProps().tables.elementAt(0);

           for(int i=0;i<phyProps().attributi.size();i++){
                 Attributo=((StringTris)phyProps().attributi.elementAt(i)).first();
                 if(SP.second()!=null){
                   AttributoVar=SP.second()+"."+Attributo;
                 }else{
                   AttributoVar=Attributo;
                 }
                 // If the type lookup fails, the error is printed and the schema entry is still
                 // written, with an empty type.
                 try{
                    TipoAttributo=GC_SYSCOLS.getType(Attributo,SP.first()).toString();
                    System.out.println("\n===TableScanAlgo Relazione "+SP+" Attributo "+Attributo+" Tipo "+TipoAttributo);
                 }catch(Exception e){
                    TipoAttributo="";
                    System.out.println("ERRORE nel metodo ResultType di PageTableScanAlgo : "+e);
                 }
                 // Only the first entry is written without a leading separator.
                 if(i==0){
                    testoOut+=AttributoVar +" "+TipoAttributo;
                 }else{
                    testoOut+=", "+AttributoVar +" "+TipoAttributo;
                 }
           }
           System.out.println("\n++ PageTableScan ResultType  FINE ");
           return testoOut;
    }



    /**
     * Unlike the no-argument version, the column names come from the catalog for SP.first(). Any
     * failure ends the loop, so the text built up to that point is returned.
     */
    public String ResultType(StringPair SP){
           System.out.println("\n++ PageTableScan ResultType CON parametro StringPair SP INIZIO ");
           String testoOut="";
	   String Attributo="";
	   String AttributoVar="";
	   String TipoAttributo="";
           try{
                 Vector attrN=GC_SYSCOLS.getAttrRel(SP.first());
                 for(int i=0;i<attrN.size();i++){
                        Attributo=(String)attrN.elementAt(i);
                        if(SP.second()!=null){
                          AttributoVar=SP.second()+"."+Attributo;
                        }else{
                          AttributoVar=Attributo;
                        }
                        TipoAttributo=(GC_SYSCOLS.getType(Attributo,SP.first())).toString();
                        if(i==0){
                          testoOut+=AttributoVar +" "+TipoAttributo;
                        }else{
                          testoOut+=", "+AttributoVar +" "+TipoAttributo;
                        }
                  }
           }catch(Exception e){
	            System.out.println("ERRORE nel metodo toDisplay di PageTableScanAlgo : "+e);
           }
           System.out.println("\n++ PageTableScan ResultType  FINE ");
           return testoOut;
    }






    /**
     * Only DeadlockException is caught. If the record-count lookup throws, neither the Cardinality
     * line nor the Cost line is added. If only the page-count lookup throws, the Cardinality line
     * is kept.
     */
    public LTree  toDisplay(){
     System.out.println("\n+++++++PageTableScanAlgo inizio toDisplay : ");
     String testoOut="";
     StringPair SP=logicProps().tables.elementAt(0);

     testoOut="Operator    : PageTableScan";

     testoOut+="\nTable       : "+SP;

     if(!mod.equals("f")){testoOut+="\nScan mode   : " + "backwards";}

     try{
         // The cost shown is the table's page count, reported as logical reads.
         testoOut+="\nCardinality : "+GC_SYSTABLE.getEreg(SP.first())+" Records";
         testoOut+="\nCost        : "+GC_SYSTABLE.getNPag(SP.first())+" Logical Reads";
     }catch(DeadlockException e){
                System.out.println("ERRORE nel metodo toDisplay di PageTableScan : "+e);
     }
     return new LTree("PageTableScan",testoOut);
     }

    public LTree  toDisplay(StringPair SP){
            System.out.println("\n+++++++PageTableScan inizio toDisplay(StringPair SP)\nSP = "+SP);
            String testoOut="";

            testoOut="Operator    : PageTableScan";

            testoOut+="\nResult Type : {{("+ResultType(SP)+")}}";

            testoOut+="\nTable       : "+SP;

            if(!mod.equals("f")){testoOut+="\nScan mode   : " + "backwards";}
            try{
                testoOut+="\nOrder       : ";
                // Each clustered-index entry is shown as its first and second fields. For example,
                // entries (x,p) and (y,q) give "x p, y q", and no entries gives "none".
                Vector order=GC_SYSTABLE.getClusteredIndex(SP.first(),SP.second());
                if(order.size()!=0){
                    for(int i=0;i<order.size();i++){
                        testoOut+=(i==0)?(((StringTris)order.elementAt(i)).first())+" "+((StringTris)order.elementAt(i)).second():", "+((StringTris)order.elementAt(i)).first()+" "+((StringTris)order.elementAt(i)).second();
                    }
                }else{
                        testoOut+="none";
                }

                testoOut+="\nCardinality : "+GC_SYSTABLE.getEreg(SP.first())+" Records";
                testoOut+="\nCost        : "+GC_SYSTABLE.getNPag(SP.first())+" Logical Reads";

            }catch(Exception e){
                // One catch covers Order, Cardinality and Cost, so a failure can leave the "Order"
                // label with nothing after it and drop the lines below it.
                System.out.println("ERRORE nel metodo toDisplay di PageTableScan : "+e);
            }

            return new LTree("PageTableScan",testoOut);
   }


}
