package sqlUtility;

import GestConc.TransId;

/**
 * Stato globale dell'interprete: la transazione corrente e il separatore di riga dell'output.
 */
public class KSQL {

  /** Transazione corrente; "-1" quando nessuna e' aperta. */
  public static TransId transId = new TransId("-1");

  public static boolean activeTrans = false;

  public static String lineSeparator = "\n";
}
