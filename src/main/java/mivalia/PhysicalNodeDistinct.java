/*
 * Represents a duplicate-removal node in a physical plan tree and estimates its cost and output
 * size from catalog statistics. createPhysicalOp wraps the operator of the single operand, taken
 * from left or else from right, in a PhyOp_Distinct, so that operand's operator must already exist
 * when it is called. Access cost, result attributes and the input to the record estimate all come
 * from that same operand. Erec looks up indexes on the node's attribute columns to bound the
 * number of distinct keys, and NPag turns that estimate into a page count.
 */
package mivalia;

import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSTABLE;

import java.awt.Font;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import value.physicalOperators.PhyOp_Distinct;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/** Nodo fisico per l'operatore distinct<br>
 * @see PhysicalTreeNode<br>
 * @see PhysicalTreeEditor<br>
 *
 */
public class PhysicalNodeDistinct extends PhysicalTreeNode{
    private static final long serialVersionUID = -5360531420653898021L;
    /**
     * Transient, so it is not serialized; it stays null until createPhysicalOp runs with an
     * operand present.
     */
    private transient PhyOp_Distinct physop;

    public PhysicalNodeDistinct(Font treeFont, PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
       arity=1;
    }

    @Override
    public void createPhysicalOp(){
    	PhysicalOperator operand;
        if (left!=null){
            operand=left.getPhysicalOp();
        }else if (right!=null){
            operand=right.getPhysicalOp();
        }else return;
        MyPrintWriter output = new MyPrintWriter();

        physop=new PhyOp_Distinct(operand,output);
    }



	@Override
	public PhysicalOperator getPhysicalOp() {
        return physop;
    }


 @Override
 public String typeToString()    {
        return "<html><b>Distinct</b>";
    }
  @Override
  public String typeToStringSimple()    {
        return "Distinct ";
    }

 @Override
 public void updateMenu(PhysicalTreeNode child){
  super.updateMenu(child);
  if (child==null)
    return;
  // Attributes are copied from whichever child triggered the update, because removing duplicates
  // leaves the columns as they are.
  attributes=child.getAttributes();
}

@Override
public double AccessCost()
{
  // No cost is added here for removing duplicates: the operand's cost is returned, or 0 when there
  // is no operand.
  if (left!=null)
     return  left.AccessCost();
  else
      if(right != null)
         return  right.AccessCost();
      else
         return  0;
}


@Override
public double Erec()
{
  Vector <String> attributi=new Vector<String>();
  Vector <String> AttrRggruppamento=new Vector<String>();
  String thisAttr;

  // Attribute names beginning with _AGGREGATE are replaced by their suffix before the catalog
  // lookups.
  Iterator<String> i=attributes.iterator();
  LinkedList <String> CorrelationVars = Utility_2.findCorrelations(this);
  while( i.hasNext()){
     thisAttr=i.next();
     if (thisAttr.startsWith("_AGGREGATE"))
     {
        thisAttr=Utility_2.suffix(thisAttr);
     }
     attributi.add(thisAttr);
  }


  String LeftDot="", Attributo="", AttributoDot="", NOMETABLE="", idxName="";
  double Nrec=1, NKEY=1;
  boolean FineControlloAttrRagg=false;


  // The suffixes of all attributes form the column set that a composite index would have to match
  // exactly.
  for (int j=0;j<attributi.size();j++){
      AttributoDot=attributi.elementAt(j);
      Attributo=Utility_2.suffix(AttributoDot);
      AttrRggruppamento.add(Attributo);
   }


  for (int j=0;j<attributi.size()&& !FineControlloAttrRagg;j++){ //LOOP su tutti gli attributi
      AttributoDot=attributi.elementAt(j);
      Attributo=Utility_2.suffix(AttributoDot);
      // The prefix names either a correlation variable, which is resolved to its table, or the
      // table itself.
      LeftDot=Utility_2.prefix(AttributoDot);

      //Per ogni attributo deve trovare la tabella relativa
       if (CorrelationVars.contains(LeftDot))
       //    Trova nome tabella con le variabili di correlazione
           NOMETABLE=Utility_2.getTableFromCorrelation(LeftDot, this);
      else
          NOMETABLE=LeftDot;
      boolean NOTtrovato=true;
      // Catalog failures are only printed, and NKEY keeps the value it had before this attribute.
      try{ //Prendo gli indici della tabella
              Vector <String> indexs=GC_SYSINDEXS.getAllIndexs(NOMETABLE);
              Nrec=GC_SYSTABLE.getEreg(NOMETABLE);
          System.out.println("\nPhyNodeGROUPBY tabella : "+NOMETABLE+" indici = "+indexs+" attributi raggr "+attributi);
          // At most one index counts for each attribute. An index whose columns equal the whole
          // set supplies NKEY directly and ends the outer loop. A single-column index on this
          // attribute multiplies its key count into NKEY.
          for (int x=0;x<indexs.size() && NOTtrovato ;x++){ //Trovo l'indice di ogni attributo
                  idxName=indexs.elementAt(x);

                  Vector<String> attrs=GC_SYSKEYS.getColName(idxName);
                  System.out.println("\nPhyNodeGROUPBY Attr Indice = "+idxName+" attrs = "+attrs+" attributi raggr = "+AttrRggruppamento+" attrs.elementAt(0) = "
                                     +attrs.elementAt(0)+" Attributo = "+Attributo);
                  if (attrs.containsAll(AttrRggruppamento) && AttrRggruppamento.containsAll(attrs)) //verifico che ci siano tutti gli attributi
                  {
                         NKEY=GC_SYSINDEXS.getNKey(idxName);
                         NOTtrovato=false;
                         FineControlloAttrRagg=true; //per finire il loop su j
                         System.out.println("\nPhyNodeGROUPBY TROVATO Attr Indice = "+idxName+"  attrs = "+attrs+" UGUALI attributi GBY = "+AttrRggruppamento);
                  }
                  else if (attrs.size()==1 && attrs.elementAt(0).equals(Attributo))
                        {

                               NKEY*=  GC_SYSINDEXS.getNKey(idxName); //SONO ATTRIBUTI SINGOLI
                               NOTtrovato=false; //trovato un indice sul singolo attributo
                        }
            }
            // With no usable index for this attribute, NKEY becomes the table's record count,
            // which replaces any product built from earlier attributes.
            if (NOTtrovato) NKEY=Nrec;
      }
      catch (Exception ex){System.out.println(ex);}
           System.out.println("\nPhyNodeGROUPBY attrRaggruppamento = "+Attributo+" NOME TABELLA = "+NOMETABLE+"\nIdxName = "+idxName+" NKEY = "+NKEY);
   }

   // A zero key count is raised to 1; with no attributes the loops never run and NKEY also stays
   // at 1.
   if(NKEY==0)
       NKEY=1;

   // The estimate is half the operand's records, capped by NKEY and rounded up: operand Erec 1000
   // with NKEY 300 gives min(500, 300) = 300, and Erec 7 with NKEY 10 gives ceil(3.5) = 4.
   if (left!=null)
        return Math.ceil(Math.min(  (left.Erec()/2)  ,   NKEY   ));
   else
      if (right!=null)
          return Math.ceil(Math.min(  (right.Erec()/2)  ,   NKEY   ));
      else
        return 1;
 }

@Override
public String ErecEstimateFormula(){return "Erec(O) = ";}
@Override
public String AccessCostEstimateFormula(){return "C(O) = ";}
@Override
public int NPag(){
   int nPag=0;
   int SizeResultRecord=this.SizeOfResultType(this.ResultAttributesType);
   // Pages are the result record size times the estimated records, divided by 486.0 and rounded
   // up: size 50 with 100 records gives 5000/486.0 ≈ 10.3, which is 11 pages.
   nPag=(int)Math.ceil(SizeResultRecord*Erec()/486.0);
   return nPag;
 }


@Override
public LinkedList<String> getResultAttributes()
{
      // The node's own attribute list is only printed; the list returned is the operand's result
      // attributes, or an empty list when there is no operand.
      LinkedList <String> attr=this.getAttributes();
      LinkedList<String> attributesResult=new LinkedList<String>();

      if(left!=null)
         attributesResult=left.getResultAttributes();
      else  if(right!=null)
                 attributesResult=right.getResultAttributes();

      System.out.println("\nDistinct  getAttributes() getResultAttributes: "+attr+" attributesResult "+attributesResult);
      return  attributesResult;
}


}
