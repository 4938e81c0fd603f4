package Utility;

/**
 * Costanti di sistema condivise dai vari gestori.
 */
public class K {

  /** Terminatore di ogni campo di un record (anche dell'ultimo). */
  public static final String FIELD_DLM = "|";

  /** Testo memorizzato in un campo per il valore NULL di SQL. */
  public static final String NULL_FLD = "NULL";

  /** Vero quando non c'e' interfaccia grafica (la barra di stato non viene aggiornata). */
  public static boolean server = false;

  private static int counter = 0;

  /** Suffisso sempre diverso per i nomi dei file temporanei. */
  public static synchronized String nameRnd() {
    counter++;
    return System.currentTimeMillis() + "" + counter;
  }
}
