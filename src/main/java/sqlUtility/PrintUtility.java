package sqlUtility;

import catalog.BDConnect;

import opt.SearchStrategy;

import windows.MyPrintWriter;

/**
 * Mostra il piano scelto da una strategia di ricerca: il riassunto testuale nell'output
 * (se OptimizerOptions.QueryToWindow) e l'albero del piano in una finestra. In modalita'
 * "Execute" non mostra nulla.
 */
public class PrintUtility {

  public static void showPlan(SearchStrategy optimizer, MyPrintWriter output, String query) {
    showPlan(optimizer, output, query, "");
  }

  /** tipo ("View", "Subselect" o "") distingue la finestra del piano. */
  public static void showPlan(SearchStrategy optimizer, MyPrintWriter output, String query, String tipo) {
    if (BDConnect.execMode.equals("Execute") || optimizer.optimum == null) return;
    output.append(optimizer.toWindow());
    LTree albero = optimizer.optimum.plans(0).toDisplay();
    if (tipo.equals("")) new LTreeWindow(albero, query);
    else new LTreeWindow(albero, query, tipo);
  }
}
