/*
 * Error helpers: every method throws a plain Exception whose message starts with the error kind,
 * so a call never returns and the caller stops at the first problem.
 */
package sqlUtility;

/**
 * Segnalazione degli errori: ogni metodo solleva un'eccezione con il messaggio.
 */
public class Errors {

  public static void execError() throws Exception {
    throw new Exception("Execution error: no database is open");
  }

  public static void execError(String msg) throws Exception {
    throw new Exception("Execution error: " + msg);
  }

  public static void semanticError(String msg) throws Exception {
    throw new Exception("Semantic error: " + msg);
  }

  public static void semanticError(String msg1, String msg2) throws Exception {
    // The parts are joined with no separator, so callers start msg2 with a space.
    throw new Exception("Semantic error: " + msg1 + msg2);
  }

  public static void typeError(String expr, String expected, String found) throws Exception {
    throw new Exception("Type error in " + expr + ": expected " + expected + ", found " + found);
  }
}
