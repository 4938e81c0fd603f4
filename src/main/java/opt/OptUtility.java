/*
 * Static helpers for the optimizer: formatting elapsed time, testing whether an attribute is
 * linked to a binding table through chains of attribute pairs, and deciding whether a query's
 * ORDER BY list can be rewritten into attribute, criterion and table triples. changeOrder uses
 * legato to check every ordering attribute against the WHERE and HAVING binding tables of the
 * query held by the algorithm's optimizer.
 */
package opt;

import algoritmi.Algorithm;

import java.util.Vector;

import phrase.AsIdeExp;

import sqlUtility.Misc;
import sqlUtility.StringPair;
import sqlUtility.StringTris;


public class OptUtility
{

   /**
    * Splits a millisecond count into minutes, seconds and milliseconds. Example: 125432 gives ms
    * 432, then 125 seconds, so sec 5, then 2 minutes, producing (min: 2, sec: 5, ms: 432).
    */
   public static String showTime(long time)
   {
      String output = "";
      long ms =0;
      long sec =0;
      long min =0;
      long hrs =0;

      ms = time % 1000;
      time = (long)Math.floor(time/1000);
      if (time >=60) sec = (time % 60); else sec = time ;
      time = (long)Math.floor( time / 60) ;
      if (time >= 60) min = (time % 60); else min = time;
      hrs =(long)Math.floor(time / 60);

      output += "(min: " + min + ", sec: " + sec + ", ms: " + ms + ")";

      return output;
   }

   /**
    * True when attributo is the first element of a pair in tabellaLegami, or reaches such an
    * attribute through the pairs in tabella, followed in either direction. Both sides are compared
    * after Misc.quotedString. Example: with tabellaLegami holding a pair that starts with a and
    * tabella holding (b, a), asking about b follows the link to a and returns true. An empty
    * tabellaLegami always gives false.
    */
   public static boolean legato(String attributo, Vector tabellaLegami,Vector tabella){
      boolean legato=false;
      if (tabellaLegami.size()==0){}
      else
      {
         for (int i=0;i<tabellaLegami.size();i++)
         { if ((Misc.quotedString(((StringPair)tabellaLegami.elementAt(i)).first())).equals(Misc.quotedString(attributo)))
            { legato=true;
              break;
            }
         }
         if (!legato)
         {
            if (tabella.size()==0){}
            else
            {for (int i=0;i<tabella.size();i++)
             {if ((Misc.quotedString(((StringPair)tabella.elementAt(i)).first())).equals(Misc.quotedString(attributo)))
              {Vector locTab = (Vector) tabella.clone();
               locTab.removeElement(tabella.elementAt(i));
               legato=legato(((StringPair)tabella.elementAt(i)).second(),tabellaLegami,locTab);
               if (legato){break;}
              }
              else
              { if ((Misc.quotedString(((StringPair)tabella.elementAt(i)).second())).equals(Misc.quotedString(attributo)))
                {Vector locTab = (Vector) tabella.clone();
                 locTab.removeElement(tabella.elementAt(i));
                 legato=legato(((StringPair)tabella.elementAt(i)).first(),tabellaLegami,locTab);
                 if (legato){break;}
                }
              }
             }
            }
         }
      }
      return legato;
   }

   /**
    * Same search as legato, but names are compared directly without quotedString, and the
    * arguments are printed on every call.
    */
   public static boolean legatoMia(String attributo, Vector tabellaLegami, Vector tabella)
   {
      System.out.println("ZANOTTI OptUtility legatoMia : " + attributo + "\n         " + tabellaLegami + "\n         " + tabella);
      boolean legato = false;
      if (tabellaLegami.size()==0)
      {

      }
      else
      {
         for (int i=0; i<tabellaLegami.size(); i++)
         {
            if (((StringPair)tabellaLegami.elementAt(i)).first().equals(attributo))
            {
               legato = true;
               break;
            }
         }
         if (!legato)
         {
            if (tabella.size() == 0)
            {

            }
            else
            {
               for (int i=0; i<tabella.size(); i++)
               {

                  if (((StringPair)tabella.elementAt(i)).first().equals(attributo))
                  {
                     Vector locTab = (Vector)tabella.clone();
                     locTab.removeElement(tabella.elementAt(i));
                     legato = legatoMia(((StringPair)tabella.elementAt(i)).second(), tabellaLegami, locTab);
                     if (legato)
                     {
                        break;
                     }
                  }
                  else
                  {
                     if (((StringPair)tabella.elementAt(i)).second().equals(attributo))
                     {
                        Vector locTab = (Vector)tabella.clone();
                        locTab.removeElement(tabella.elementAt(i));
                        legato = legatoMia(((StringPair)tabella.elementAt(i)).first(), tabellaLegami, locTab);
                        if (legato)
                        {
                           break;
                        }
                     }
                  }
               }
            }
         }
      }
      return legato;
   }

   /**
    * Returns orderInput unchanged unless the query has ORDER BY attributes and each of them is
    * linked, through legato, to the WHERE or HAVING bindings. In that case it returns a new vector
    * of StringTris holding each ORDER BY attribute, its sort criterion and the table that rifTable
    * records for it.
    */
   public static Vector changeOrder(Vector orderInput, Algorithm algo)
   {
        Vector newOrder=orderInput;
        Vector theOrder=new Vector(0,1);
        if(algo.optimizer.query.attrOrd.size() >0)
        {

			boolean toChange=true;

			Vector  tabellaW= algo.optimizer.query.condition.getTabellaLegami();
			Vector tabellaLegamiW=new Vector(0,1);
			// Moves the entries that pass the second-component test out of the WHERE table into
			// tabellaLegamiW, so legato treats them as bindings and the remaining entries as
			// links.
			if(tabellaW!=null)
			{
				for(int i=0;i<tabellaW.size();i++)
				{
					StringPair elemento=(StringPair)tabellaW.elementAt(i);
					if(elemento.second()=="")
					{
						tabellaLegamiW.addElement(elemento);
					}
				}
				for(int i=0;i<tabellaLegamiW.size();i++)
				{
					tabellaW.removeElement(tabellaLegamiW.elementAt(i));
				}
			}

			Vector  tabellaH= algo.optimizer.query.condHaving.getTabellaLegami();
			Vector tabellaLegamiH=new Vector(0,1);
			if(tabellaH!=null)
			{
				for(int i=0;i<tabellaH.size();i++)
				{
					StringPair elemento=(StringPair)tabellaH.elementAt(i);
					if(elemento.second()=="")
					{
						tabellaLegamiH.addElement(elemento);
					}
								}
							for(int i=0;i<tabellaLegamiH.size();i++)
				{
					tabellaH.removeElement(tabellaLegamiH.elementAt(i));
				}
			}

      Vector reqOrder=algo.optimizer.query.attrOrd;
      // Maps each AS alias in the projection to the text of its expression, so that an ORDER BY
      // item naming an alias is checked through the underlying expression.
      Vector attributiAs=new Vector(0,1);
      Vector prjAttrs = algo.optimizer.query.prjAttrs;
      for(int i=0;i<prjAttrs.size();i++)
      {
         if(prjAttrs.elementAt(i) instanceof AsIdeExp)
           {
            String varAs=((AsIdeExp)prjAttrs.elementAt(i)).name;
            String attAs=((AsIdeExp)prjAttrs.elementAt(i)).corpo.toString();
            attributiAs.addElement(new StringPair(varAs,attAs));
           }
      }
	  for (int i=0;i<reqOrder.size();i++)
	  {
	  	String attr=((StringPair)reqOrder.elementAt(i)).first();
	  	for (int j=0;j<attributiAs.size();j++)
	  	{
	  		if(attr.equals(((StringPair)attributiAs.elementAt(j)).first()))
	  		{
	  			attr=((StringPair)attributiAs.elementAt(j)).second();
	  			break;
	  		}
	  	}
	  // With both tables present an attribute passes if it is linked in either one; with only one
	  // table, only that table counts; with neither, no rewrite is possible. The first attribute
	  // that fails ends the scan.
	  if(tabellaW!=null && tabellaH!=null)
	  { if(  !legato(attr,tabellaLegamiW,tabellaW) &&
			 !legato(attr,tabellaLegamiH,tabellaH)
	  	   )
		{
			toChange=false;
			break;
		}
	  }
	  else if(tabellaW!=null)
	  { if(!legato(attr,tabellaLegamiW,tabellaW))
			{
			toChange=false;
			break;
			}

	  }
	  else if(tabellaH!=null)
	  { if(  !legato(attr,tabellaLegamiH,tabellaH)
		   )
		{
			toChange=false;
			break;
		}
	  }
      else
      {
      	toChange=false;
        break;
      }
	}

	if(toChange)
	{   for (int i=0;i<reqOrder.size();i++)
	    {
        	String attr=((StringPair)reqOrder.elementAt(i)).first();
    	    String crit=((StringPair)reqOrder.elementAt(i)).second();
	  		String tab=(String)algo.optimizer.query.rifTable.get(attr);
            // The triple uses the ORDER BY name as written, not its alias expansion, both as the
            // attribute and as the rifTable key.
            theOrder.addElement(new StringTris(attr,crit,tab));
	    }
	    newOrder=theOrder;
	}
    return newOrder;
  }
  else
  {
    return newOrder;
  }

}
}
