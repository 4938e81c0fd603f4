package catalog;

import GestoreHeapFile.GestoreRecord.Record;

import Utility.K;

import java.util.Arrays;
import java.util.Vector;

/**
 * Catalogo delle viste: heap file SYSVIEW, una riga (vista, definizione). La definizione e' il
 * testo SQL terminato da ";"; se contiene K.FIELD_DLM occupa piu' campi, che si ricongiungono.
 */
public class GC_SYSVIEW {

  public static void insertViewDefinition(String view, String def) throws Exception {
    GC_SYSTABLE.aggiungi("SYSVIEW", new Record(new String[] {view, def}));
  }

  public static String getViewDefinition(String view) throws Exception {
    Vector<String[]> r = GC_SYSTABLE.righe("SYSVIEW", 0, view);
    if (r.size() == 0) throw new Exception("The view " + view + " does not exist");
    String[] campi = r.elementAt(0);
    return String.join(K.FIELD_DLM, Arrays.copyOfRange(campi, 1, campi.length));
  }

  public static void removeInfo(String view) throws Exception {
    GC_SYSTABLE.cancella("SYSVIEW", view);
  }
}
