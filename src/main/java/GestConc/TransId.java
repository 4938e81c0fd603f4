/*
 * Transaction identifier compared by its text: equal texts give equal ids and hash codes, so it
 * works as a map key.
 */
package GestConc;

/**
 * Identificatore di transazione; "-1" indica nessuna transazione.
 */
public class TransId {

  private String id;

  public TransId(String id) {
    this.id = id;
  }

  public String toString() {
    return id;
  }

  public boolean equals(Object o) {
    return (o instanceof TransId) && ((TransId) o).id.equals(id);
  }

  public int hashCode() {
    return id.hashCode();
  }
}
