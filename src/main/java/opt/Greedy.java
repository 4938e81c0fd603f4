/*
 * Runs a greedy search over logical operator trees, reusing the superclass for tree
 * initialisation, filtering, node expansion and the cost-ordered frontier. After each expansion
 * the frontier holds only the successors of the node just expanded, so the search commits to one
 * branch. The other candidates are set aside and restored only when an expansion leaves the
 * frontier empty. optimize records the elapsed milliseconds in time, which toWindow formats
 * together with the cardinality and cost of the best plan.
 */
package opt;

import algoritmi.Algorithm;

import operatori.Operator;

public class Greedy extends UniformCost
{

   public Greedy(String tipo)
   {
      super(tipo);
   }

   public Algorithm optimize() throws Exception
   {
      long timeStart, timeFinish;
      timeStart = System.currentTimeMillis();

      Operator node;
      UniformCost.CostOrderedVectorLogicNode oldNodesToExpand;

      if (OptimizerOptions.DEBUG) {
         System.out.println("\nSTART Ottimizzazione Greedy\n- da espandere : " + nodesToExpand);
         System.out.println("- espansi      : " + nodesExpanded);
      }
      initializeTree();
      if (OptimizerOptions.DEBUG) {
         System.out.println("\nINIT Ottimizzazione Greedy\n- da espandere : " + nodesToExpand);
         System.out.println("- espansi      : " + nodesExpanded);
      }

      applyFilter();

      while (!ottimizzazioneConclusa) {

         if (OptimizerOptions.DEBUG) {
            System.out.println("\nOttimizzazione Greedy STEP\n- da espandere : " + nodesToExpand);
            System.out.println("- espansi      : " + nodesExpanded);
         }

         node = nodesToExpand.getNode();
         if (OptimizerOptions.DEBUG) {
            System.out.println("\nespando -> " + node);
         }

         if (node == null)
         {
            break;
         }
         // Saves every frontier entry except the one at index 0, then clears the frontier so that
         // expandNode refills it only with successors of the chosen node. Example: with frontier
         // [A, B, C] and A at index 0, B and C go into the reserve.
         oldNodesToExpand = new UniformCost.CostOrderedVectorLogicNode();
         for (int i = 1; i < nodesToExpand.size(); i++) {
            oldNodesToExpand.addElement((Operator)nodesToExpand.elementAt(i));
         }
         nodesToExpand.removeAllElements();

         expandNode(node);

         nodesToExpand.removeElement(node);
         nodesExpanded.addElement(node);

         // Falls back to the saved candidates when the chosen node produced no successors, so a
         // dead end does not stop the search while optimisation is still open.
         if (nodesToExpand.size() == 0 && !ottimizzazioneConclusa) {
            nodesToExpand = oldNodesToExpand;
         }

      }
   
       timeFinish = System.currentTimeMillis();
       time = timeFinish - timeStart;
   
      if (OptimizerOptions.DEBUG){
         System.out.println("---------------------------------- Greedy");
         System.out.println(optimum==null ? null : optimum.plans(0));
         System.out.println("----------------------------------");
         System.out.println(this.toString());
      }
    
      // Returns the first physical plan of the best tree, or null when the loop ended without an
      // optimum.
      return(optimum == null) ? null : optimum.plans(0);
   }

   public String toWindow()
   {
      // Printed on every call, even when window output is disabled and an empty string is
      // returned.
      System.out.println("\nOttimizzazione Greedy INIZIO toWindow ");
      String testoOut = "";
      if (!OptimizerOptions.QueryToWindow)
      {
         return testoOut;
      }
      testoOut += "\n__ GREEDY SEARCH __________ " + this.tipoOttimizzazione + "\n\n";
      testoOut += "   Time               = " + this.time + " ms " + OptUtility.showTime(time) + "\n";
      if (this.optimum != null) testoOut += "   Result cardinality = " + (this.optimum.logicProps()).numTuples() + " Records\n";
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
