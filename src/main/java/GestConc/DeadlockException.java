package GestConc;

/**
 * Sollevata quando una transazione non puo' proseguire per un deadlock.
 */
public class DeadlockException extends Exception {

  public DeadlockException() {
    super("Deadlock");
  }

  public DeadlockException(String msg) {
    super(msg);
  }
}
