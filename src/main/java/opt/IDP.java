/*
 * Searches logical operator trees like the inherited uniform-cost search while trees are small,
 * and switches to greedy pruning once a tree covers K tables. Nodes are taken from the
 * cost-ordered frontier, expanded through the superclass and moved to the expanded set until the
 * superclass flags the optimisation as concluded or the frontier yields null. optimize stores the
 * elapsed milliseconds that toWindow reports with the cardinality and cost of the result.
 */
package opt;

import algoritmi.Algorithm;

import operatori.Operator;

public class IDP extends UniformCost
{
   /**
    * Table-count threshold: a node joining fewer tables than this is expanded without pruning the
    * frontier.
    */
   int K = 4;

   public IDP(String tipo)
   {
      super(tipo);
   }

   public Algorithm optimize() throws Exception
   {
      long timeStart, timeFinish;
      timeStart = System.currentTimeMillis();

      Operator node;
      UniformCost.CostOrderedVectorLogicNode oldNodesToExpand;

      if (OptimizerOptions.DEBUG){
         System.out.println("START Ottimizzazione\n- da espandere : " + nodesToExpand);
         System.out.println("- espansi      : " + nodesExpanded);
      }
      initializeTree();
      if (OptimizerOptions.DEBUG){
         System.out.println("INIT Ottimizzazione\n- da espandere : " + nodesToExpand);
         System.out.println("- espansi      : " + nodesExpanded);
      }

      applyFilter();
      if (OptimizerOptions.DEBUG){
         System.out.println("ApplyFilter Ottimizzazione\n- da espandere : " + nodesToExpand);
         System.out.println("- espansi      : " + nodesExpanded);
      }

      while (!ottimizzazioneConclusa){
         if (OptimizerOptions.DEBUG){
            System.out.println("Ottimizzazione STEP\n- da espandere : " + nodesToExpand);
            System.out.println("- espansi      : " + nodesExpanded);
         }

         node = nodesToExpand.getNode();
         if (OptimizerOptions.DEBUG){
            System.out.println("espando -> "+ node);
         }
         if (node==null)
         {
            break;
         }

         oldNodesToExpand = new UniformCost.CostOrderedVectorLogicNode();
         
         // The frontier is cut down to the new successors only from K tables upward. Example with
         // K = 4: a node covering 3 tables leaves the other candidates in place, while one
         // covering 4 moves every entry after index 0 into the reserve.
         if (node.numTabelle >= K)
         {
            for (int i = 1; i < nodesToExpand.size(); i++)
            { 
               oldNodesToExpand.addElement((Operator)nodesToExpand.elementAt(i));
            }
            nodesToExpand.removeAllElements();
         }

         expandNode(node);

         nodesToExpand.removeElement(node);
         nodesExpanded.addElement(node);

         // Restores the reserve when pruning left nothing to expand; when no pruning took place
         // the reserve is empty, so the frontier simply stays empty.
         if (nodesToExpand.size() == 0 && !ottimizzazioneConclusa) 
         {
            nodesToExpand = oldNodesToExpand;
         }

      }
 
      timeFinish = System.currentTimeMillis();
      time = timeFinish - timeStart;

      if (OptimizerOptions.DEBUG)
      {
         System.out.println("----------------------------------");
         System.out.println(optimum==null ? null : optimum.plans(0));
         System.out.println("----------------------------------");
         System.out.println(this.toString());
      }

      return(optimum == null) ? null : optimum.plans(0);
   }

    public String toWindow()
    {
        String testoOut = "";
        if (!OptimizerOptions.QueryToWindow)
           return testoOut;

        testoOut += "\n__ IDP SEARCH __________" + this.tipoOttimizzazione + "\n\n";
        testoOut += "   Time               = " + this.time + " ms " + OptUtility.showTime(time) + "\n";
        if (this.optimum != null) testoOut += "   Result cardinality = " + (this.optimum.logicProps()).numTuples() + " Record\n";
        if (this.optimum != null) testoOut += "   Cost               = " + (this.optimum.plans(0)).phyProps().costo + " Logical Reads\n";

        if (this.optimum != null) {
            testoOut += (this.optimum.plans(0)).toWindow(3);
        } else {
            testoOut += "\nNON TROVATO";
        }
        testoOut += "\n____________________\n";
        return testoOut;
    }

}
