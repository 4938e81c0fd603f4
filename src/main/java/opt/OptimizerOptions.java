/*
 * Global, mutable static switches read by the optimizer code. DEBUG turns on the trace output in
 * the search strategies, and QueryToWindow makes their toWindow methods build a report instead of
 * returning an empty string.
 */
package opt;

public class OptimizerOptions
{

   public static boolean leftDeep = true;
   public static boolean rightDeep = false;

   public static boolean DEBUG =false;

   public static boolean QueryTransformation = true;

   public static boolean QueryToWindow = false;

   public static boolean UniformCostSearch = false;

   public static boolean GreedySearch = true;

   public static boolean IDPSearch = false;

   public static boolean IndexFilterAvailable = true;
   public static boolean IndexNestedLoopAvailable =true;
   public static boolean IndexScanAvailable =true;

   public static boolean PageNestedLoopAvailable =true;

   public static boolean SortMergeAvailable = true;
   public static boolean SortScanAvailable =true;

   public static boolean IndexOnlyFilterAvailable=true;
   public static boolean IndexFilterScanAvailable=true;

   public OptimizerOptions()
   {
   }

}
