package Utility;

/**
 * Messaggi di debug: vengono stampati i messaggi il cui livello e' superato da level.
 */
public class Debug {

  public static int level = 0;

  public static void stampa(String s) {
    System.out.println(s);
  }
}
