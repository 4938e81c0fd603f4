package GestoreHeapFile;

/**
 * Identifica un record di uno heap file con la sua posizione nel file (da 0). La posizione non
 * cambia quando altri record vengono cancellati o aggiornati. Una pagina raccoglie RECORDS_PER_PAGE
 * posizioni consecutive.
 */
public class Rid {

  public static final int RECORDS_PER_PAGE = 4;

  private int slot;

  public Rid(int slot) {
    this.slot = slot;
  }

  public int getSlot() {
    return slot;
  }

  public int getPageNumber() {
    return slot / RECORDS_PER_PAGE;
  }

  public boolean equals(Object o) {
    return (o instanceof Rid) && ((Rid) o).slot == slot;
  }

  public int hashCode() {
    return slot;
  }

  public String toString() {
    return getPageNumber() + "." + (slot % RECORDS_PER_PAGE);
  }
}
