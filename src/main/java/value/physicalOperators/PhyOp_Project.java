/*
 * Projects each record of a child operator onto a list of items, reading one record ahead so that
 * isDone can answer before next is called. The constructor builds three parallel name lists from
 * the projected items and the operand's names: output, table-qualified and correlation-qualified.
 * Parent operators read these lists through the getters. open or reset must run before next,
 * because they open the operand and prefetch its first record. Each next passes the operand's
 * record to insertInEnv and then evaluates the items against venv with Misc.createRec.
 */
package value.physicalOperators;

import GestConc.DeadlockException;

import GestoreHeapFile.GestoreRecord.Record;

import environment.TyEnvVal;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import mivalia.Utility_2;

import phrase.AsIdeExp;
import phrase.Expression;

import sqlUtility.Misc;

import type.Type;

import windows.MyPrintWriter;

public class PhyOp_Project extends PhysicalOperator
{
  
  
  /**
   * Child operator; open, reset, next and close are all forwarded to it.
   */
  private PhysicalOperator operand;
  /**
   * The caller's Vector of projected items, stored by reference rather than copied; createRec
   * evaluates it and getType walks it.
   */
  private Vector prjAttributes = new Vector();
  private Vector prjAttrTab    = new Vector();
  /**
   * Filled only when the operand has correlation attributes; otherwise it stays empty.
   */
  private Vector prjAttrCor    = new Vector();
  /**
   * Output name per item: the item itself for AS or unqualified items, the full text when the
   * suffix ends in ')', else the suffix alone.
   */
  private Vector prjAttr    = new Vector();

  public PhyOp_Project(PhysicalOperator operand, Vector attributiProject, MyPrintWriter output)
  {
    
    this.operand = operand;
    
    this.prjAttributes = attributiProject;
    this.output = output;
    // attributes, attrTab, attrCor and type describe the operand, not this operator; the loop
    // below and getType match against them.
    this.attributes = operand.getAttributes();
    this.attrTab    = operand.getAttributesTab();
    this.attrCor    = operand.getAttributesCor();
   
    this.type = operand.getType();
    String thisSuffix;
    boolean addedinTab=false;
    boolean addedinCor=false;
    Iterator i = this.prjAttributes.iterator();
    while (i.hasNext())
    { 
    	addedinTab=false;
    	addedinCor=false;
      Object nxt = i.next();
      
      int idx = nxt.toString().indexOf('.');
      // AS expressions and unqualified names need no resolution, so they go into the lists
      // unchanged.
      if (nxt instanceof AsIdeExp || idx == -1)
      {
        prjAttrTab.add(nxt);
        if (attrCor.size() > 0)
          prjAttrCor.add(nxt);
        prjAttr.add(nxt);
       
      }
      else

      {

    	String thisAttribute =nxt.toString();
    	System.out.println(thisAttribute);
    	 thisSuffix = Utility_2.suffix(thisAttribute);
    	if(thisSuffix.endsWith(")"))
    	{
    		 prjAttr.add(thisAttribute);
    	}
    	else 
    	{
    		prjAttr.add(thisSuffix);
    	}
       // qualified names of the operand's table attributes matching this suffix
       Iterator j = this.attrTab.iterator();
        LinkedList toAdd = new LinkedList();
        while (j.hasNext())
        {
          Object thisTabAttr = j.next();
          
          if (Utility_2.suffix(thisTabAttr.toString()).equals(thisSuffix))
          	{
        	    if (thisTabAttr.toString().indexOf('.') == -1)
                {
                    toAdd.add(thisSuffix);
                }
        			
             else
                	{
               toAdd.add(Utility_2.prefix(thisTabAttr.toString()) + "." + thisSuffix);
            	}
          	}
        }
      
      // Exactly one match resolves the name even if the written prefix differs. With zero or
      // several matches, the written text is kept when it is among them; otherwise the original
      // object nxt is added, so no match at all falls back to nxt.
      if (toAdd.size() != 1)
        {
        j = toAdd.iterator();
        while (j.hasNext()){
        	if (j.next().equals(thisAttribute)){
        		
        		prjAttrTab.add(thisAttribute); 
        		addedinTab=true;
        		break;
        	}
        }
         if(!addedinTab)prjAttrTab.add(nxt); 
        }
      
        else
        	{
          prjAttrTab.add(toAdd.getFirst());
      }

        // Correlation names are resolved the same way, but only when the operand has any.
        if (this.attrCor.size() > 0)
        {
          toAdd = new LinkedList();
          j = this.attrCor.iterator();
          while (j.hasNext())
          {
            Object thisCorAttr = j.next();
            if (Utility_2.suffix(thisCorAttr.toString()).equals(thisSuffix))
            {
              if (thisCorAttr.toString().indexOf('.') == -1)
              {  
                toAdd.add(thisSuffix);
              }
              else
            	{
              toAdd.add(Utility_2.prefix(thisCorAttr.toString()) + "." + thisSuffix);
             }
               
            }
          }
          if (toAdd.size() == 1)
            prjAttrCor.add(toAdd.getFirst());
          else
          {
        	  j = toAdd.iterator();
              while (j.hasNext()){ 
              	if (j.next().equals(thisAttribute)){
              		prjAttrCor.add(thisAttribute);
              		addedinCor=true; 
              		break;
              	}
              }
              
           if(!addedinCor) prjAttrCor.add(nxt);
          }
        }
   
      }
     
    }
  }
  public boolean isDone()
  {  
        // The end is seen one call ahead, through the prefetched record.
        return nextRecord.isNull();
  }

  public void open(Expression condOpen, TyEnvVal venv) throws Exception
  {  
    this.nextRecord = new Record("");
    this.currentRecord = new Record("");
    this.condOpen = condOpen;
    this.operand.open(condOpen, venv);
    this.rid = this.operand.getRid();
    // Prefetching here makes isDone correct before the first next.
    if (!operand.isDone())
      nextRecord = operand.next(venv);
  }

  public Record next(TyEnvVal venv) throws Exception
  {
    StringBuffer values = new StringBuffer();
    this.currentRecord = this.nextRecord;
    // rid is read before the operand advances, so it comes from the fetch that produced the record
    // returned now.
    this.rid = operand.getRid();
    this.nextRecord = new Record("");
    if ( !operand.isDone())
    {
       nextRecord = operand.next(venv);
    }
   
    if( !currentRecord.isNull())
      {
    	 // The operand record must be in venv first, because createRec evaluates the projected
    	 // items against venv.
    	 insertInEnv(venv, currentRecord);
    	 
         {
          values = Misc.createRec(prjAttributes, venv);
         }
      currentRecord = new Record(values.toString());
     }  
    
    // Counted on every call, including one that returns a null record.
    this.countResult++;
    System.out.println("\nnext PhyOp_Project FINE RETURN currentRecord   = \n"+
        currentRecord);
     
    return currentRecord;
  }

  public void reset(Expression condOpen, TyEnvVal venv) throws Exception
  {
    this.nextRecord = new Record("");
    this.currentRecord = new Record("");
    this.condOpen = condOpen;
    operand.reset(condOpen, venv);
    nextRecord = new Record("");
    if (!operand.isDone())
      nextRecord = operand.next(venv);
  }

  public void close() throws DeadlockException
  {
    this.operand.close();
  }

  public Vector getProjAttributes()
  {
    return this.prjAttributes;
  }

  
  public Vector getAttributes()
  {
    return this.prjAttr;
  }

 
  public Vector getAttributesCor()
  {
    return this.prjAttrCor;
  }

 
  public Vector getAttributesTab()
  {
    return this.prjAttrTab;
  }
  
  public Vector getType()
  {    Vector resultType = new Vector();
       // Each item gets the type at the index of the operand attribute whose quoted form equals
       // its own. An item with no match must be an AsIdeExp, because it is cast below.
       for (int i = 0; i < prjAttributes.size(); i++)
       {
    	   String attributo= prjAttributes.elementAt(i).toString();
	       String attr = Misc.quotedString(attributo);
		    boolean trovato = false;
		    int j = 0;
	        while ((!trovato) && (j < attributes.size()))
	        {if (attr.equals(Misc.quotedString(attributes.elementAt(j).toString())))
	        	
	          { trovato = true;
		       resultType.addElement(type.elementAt(j));
		      }
	          j++;
	        }
	        // not an operand attribute: the type comes from the AS expression
	        if (!trovato)
			   {
		     Type astype = ((AsIdeExp)prjAttributes.elementAt(i)).getType();
				resultType.addElement(astype);
			   }
			
	      }

     return resultType;
  }
    
}
