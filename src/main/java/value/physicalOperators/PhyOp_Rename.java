/*
 * Projects a child operator's records and renames their attributes, reading one record ahead so
 * that isDone is known before next. The constructor resolves each item into output,
 * table-qualified and correlation-qualified names; an AS item is listed under its new name. open
 * or reset must precede next. Each next binds the operand's record through insertInEnv, then
 * builds the output record with Misc.createRec. It then binds that record's values again under all
 * the renamed names, so that later expressions can refer to them. getType supplies the types used
 * to split the record into values.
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
import phrase.IdeExp;

import sqlUtility.Misc;

import type.Type;

import windows.MyPrintWriter;

public class PhyOp_Rename extends PhysicalOperator
{
 
  /**
   * Child operator; open, reset, next and close are forwarded to it.
   */
  private PhysicalOperator operand;
  /**
   * The caller's Vector of projected items, kept by reference; createRec evaluates it and getType
   * walks it.
   */
  private Vector prjAttributes = new Vector();
  /**
   * prjAttrTab, prjAttrCor and prjAttr hold, per item, the table-qualified, correlation-qualified
   * and output name; insertRenamedInEnv binds values under each list.
   */
  private Vector prjAttrTab    = new Vector();
  private Vector prjAttrCor    = new Vector();
  private Vector prjAttr    = new Vector();

  public PhyOp_Rename(PhysicalOperator operand, Vector attributiProject, MyPrintWriter output)
  {
	  
	  System.out.println("INIZIO COSTRUTTORE PhyOp_Rename attributiProject \n" +attributiProject);
    this.operand = operand;
   
    this.prjAttributes = attributiProject;
   
    this.output = output;
    // These fields describe the operand; the loop below and getType match against them.
    this.attributes = operand.getAttributes();
    this.attrTab    = operand.getAttributesTab();
    this.attrCor    = operand.getAttributesCor();
   
    this.type = operand.getType();
    String thisSuffix;
    
    System.out.println("INIZIO COSTRUTTORE PhyOp_Rename DOPO operand.getType()  prjAttr \n" +
    		prjAttr+
    		"\n prjAttributes "+prjAttributes+"\n prjAttrTab "+prjAttrTab+
    		"\n operand.getType() "+this.type);
    Iterator i=prjAttributes.iterator();
   while (i.hasNext()) 
    {
      Object nxt = i.next();
      int idx = nxt.toString().indexOf('.');  
      if (nxt instanceof AsIdeExp)
      {  
    	  // For an AS item, the output name is the new name. The qualified name joins, with a dot,
    	  // the prefix of the source expression's text to the new name.
    	  String name = ((AsIdeExp)nxt).name;
    	  IdeExp renamed = new IdeExp(name);
    	  String prefix=Utility_2.prefix(((AsIdeExp)nxt).corpo.toString());  
    	  IdeExp prefixed = new IdeExp(prefix+"."+name);
    	  // a prefix containing '(' is not a table alias
    	  if(prefix.indexOf('(')!=-1)
    	    prefixed = renamed;
    	
    	  prjAttrTab.add(prefixed);
    	
       // Correlation lists are filled only when the operand has correlation attributes.
       if (attrCor.size() > 0)
        prjAttrCor.add(prefixed); 
    	prjAttr.add(renamed);
      }
      else
      { if (idx == -1)
        {
          // Unqualified names go into every list unchanged.
          prjAttrTab.add(nxt);
          if (attrCor.size() > 0)
            prjAttrCor.add(nxt);
          prjAttr.add(nxt); 
        }else
      
      {
      	String thisAttribute =nxt.toString();
      	System.out.println(thisAttribute);
      	 thisSuffix = Utility_2.suffix(thisAttribute);
      	// A suffix ending in ')' keeps the full text as the output name; otherwise the suffix
      	// alone is used.
      	if(thisSuffix.endsWith(")"))
      	{
      		 prjAttr.add(thisAttribute);
      	}
      	else 
      	{
      		prjAttr.add(thisSuffix);
      	}
      	
         Iterator j = this.attrTab.iterator();
          LinkedList toAdd = new LinkedList();
       
          while (j.hasNext())
          {
            Object thisTabAttr = j.next();
          
          if (Utility_2.suffix(thisTabAttr.toString()).equals(thisSuffix))
            {if (thisTabAttr.toString().indexOf('.') == -1)
              toAdd.add(thisSuffix);
            else
                toAdd.add(Utility_2.prefix(thisTabAttr.toString()) + "." + thisSuffix);
            }
            }
        
          // One match resolves the name even if the written prefix differs. With zero or several
          // matches, the written text is used when it is among them; otherwise the original object
          // nxt is added.
          if (toAdd.size() != 1)
        	{
        
        	boolean trovato=false;
            j = toAdd.iterator();
            while (j.hasNext())
        { trovato=false;
        	         	
          	if (j.next().equals(thisAttribute)){
          		prjAttrTab.add(thisAttribute); 
          		trovato=true;
          		break;
          	}
          }
             if(!trovato)prjAttrTab.add(nxt); 
        	}
          else
        	{
          prjAttrTab.add(toAdd.getFirst());
        	}
          // Correlation names are resolved the same way, and only when the operand has any.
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
                  toAdd.add(thisSuffix);
                else
                   
                  toAdd.add(Utility_2.prefix(thisCorAttr.toString()) + "." + thisSuffix);
              }
            }
            if (toAdd.size() == 1)
              prjAttrCor.add(toAdd.getFirst());
            else
             {
        
            	boolean trovato=false;
            	j = toAdd.iterator();
            	while (j.hasNext()){ 
            		if (j.next().equals(thisAttribute)){
            			prjAttrCor.add(thisAttribute); 
            			trovato=true;
            			break;
            			}
            		}
             if(!trovato)prjAttrCor.add(nxt);
          	
             }
          
          }
      }
      }
 }
   System.out.println("FINE COSTRUTTORE PhyOp_Rename \n prjAttr " +this.prjAttr+
  		"\n prjAttributes "+this.prjAttributes+"\n prjAttrTab "+this.prjAttrTab+
   		"\n operand.getType() "+this.type);
   
  }
  /**
   * True once the prefetched record is null, so the end is known one call ahead.
   */
  public boolean isDone()
  {  
        return nextRecord.isNull();
  }

  public void open(Expression condOpen, TyEnvVal venv) throws Exception
  {
	    
	  System.out.println("INIZIO OPEN PhyOp_Rename " +"====== condOPEN "+condOpen);
       this.nextRecord = new Record("");
       this.currentRecord = new Record("");
       this.condOpen = condOpen;
       this.operand.open(condOpen, venv);
       this.rid = this.operand.getRid();
       // Prefetching the first record lets isDone answer before the first next.
       if (!operand.isDone())
         nextRecord = operand.next(venv);
  }

  // binds the record's values in the environment under the renamed attribute names
  private void insertRenamedInEnv(TyEnvVal venv,Record rec)
  {Vector valori = new Vector(0,1);
  
    // The record is split with this operator's own getType, so the values follow the projected
    // items' types.
    valori = Misc.createValues(rec,getType());
    Iterator i = this.prjAttr.iterator();
    Vector toExtend = new Vector();
    while (i.hasNext())
    {
      toExtend.add(i.next().toString());
    }
   // Each name list is bound only when its length equals the number of values. An empty prjAttrCor
   // is skipped by the size check below.
   if(toExtend.size()==valori.size())venv.extend(toExtend, valori);
    i = this.prjAttrTab.iterator();
    toExtend = new Vector();
    while (i.hasNext())
    {
      toExtend.add(i.next().toString());
    }
   if(toExtend.size()==valori.size())venv.extend(toExtend, valori);
    if (this.prjAttrCor.size() > 0)
    {
      i = this.prjAttrCor.iterator();
      toExtend = new Vector();
      while (i.hasNext())
      {
        toExtend.add(i.next().toString());
      }
     if(toExtend.size()==valori.size())venv.extend(toExtend, valori);
    }
  }

  public Record next(TyEnvVal venv) throws Exception
  {
     StringBuffer values = new StringBuffer();
    this.currentRecord = this.nextRecord;
    // rid is read before the operand advances, so it comes from the fetch that produced the record
    // handed out now.
    this.rid = operand.getRid();
  
    this.nextRecord = new Record("");
    if ( !operand.isDone())
    {
       nextRecord = operand.next(venv);       
    }
    if( !currentRecord.isNull())
      {
    	// Order matters here. The operand record must be in venv before createRec evaluates the
    	// items, and the renamed binding needs the new record built from them.
    	insertInEnv(venv,currentRecord);
     	values = Misc.createRec(prjAttributes, venv);
        this.currentRecord = new Record(values.toString());
        insertRenamedInEnv(venv,currentRecord);
      }
    // Incremented on every call, even when a null record is returned.
    this.countResult++;
    System.out.println("NEXT PhyOp_Rename nextRecord  \n"+
      		  currentRecord);
    return currentRecord;
  }

  public void reset(Expression condOpen, TyEnvVal venv) throws Exception
  {
    this.nextRecord = new Record("");
    this.currentRecord = new Record("");
    this.condOpen = condOpen;
    // Same prefetch as open, but the operand is reset rather than reopened.
    operand.reset(condOpen, venv);
    nextRecord = new Record("");
    if (!operand.isDone())
    {
    	System.out.println("NEXT PhyOp_Rename dopo di if (!(operand.isDone())) \n");
    nextRecord = operand.next(venv);
    }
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
  {
	  System.out.println("\nPhyOp_Rename getType prjAttributes : " +prjAttributes);
	  String prefixAS="";
	  String prefixDot	="";
	   String suffixDot	="";
	  String attr ="";
       Vector resultType = new Vector();
       // One type per projected item, taken from type at the position of the matching operand
       // attribute.
       for (int i = 0; i < prjAttributes.size(); i++)
       {int j=0;
    	   String attributo= prjAttributes.elementAt(i).toString();
    	    // for "x AS y" look up the source attribute x, without its table prefix
    	    if(attributo.contains(" AS "))
    	    	{
    	    	// For example, "t.a AS b" gives prefixAS "t.a", which is split at its first dot,
    	    	// so attr becomes "a".
    	    	int idxAS=attributo.indexOf(" AS ");
    	    	  prefixAS=attributo.substring(0, idxAS);
    	    	 attr=prefixAS;
    	    	 if(prefixAS.contains(".")) 
    	    		{ 
    	    		int idxDot=prefixAS.indexOf(".");
    	    		prefixDot=prefixAS.substring(0,idxDot);
    	    		suffixDot=prefixAS.substring(idxDot+1, prefixAS.length());
    	    		attr=suffixDot;
    	    	 	}
    	    	}
    	    else attr=Misc.quotedString(attributo);
		    boolean trovato = false;
		    
	        // Linear search that stops at the first operand attribute whose quoted form equals
	        // attr.
	        while ((!trovato) && (j < attributes.size()))
	        {
	        if (attr.equals(Misc.quotedString(attributes.elementAt(j).toString())))
	        	
	          { trovato = true;
		       resultType.addElement(type.elementAt(j));
		      }
	          j++;
	        }
	        if (!trovato)
			   {
		     // An item with no match must be an AsIdeExp, because it is cast here to read its
		     // declared type.
		     Type astype = ((AsIdeExp)prjAttributes.elementAt(i)).getType();
				resultType.addElement(astype);
			   }
			
	      }

     return resultType;
  }
    
}
