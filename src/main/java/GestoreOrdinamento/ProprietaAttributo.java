package GestoreOrdinamento;

/**
 * Un elemento della chiave di ordinamento: posizione del campo (da 1), tipo ('i' intero,
 * 's' stringa) e criterio ('c' crescente, 'd' decrescente).
 */
public class ProprietaAttributo {

  private int posizione;
  private char tipo;
  private char criterio;

  public ProprietaAttributo(int posizione, char tipo, char criterio) {
    this.posizione = posizione;
    this.tipo = tipo;
    this.criterio = criterio;
  }

  public int getPosizione() {
    return posizione;
  }

  public char getTipo() {
    return tipo;
  }

  public char getCriterio() {
    return criterio;
  }

  public String toString() {
    return "(" + posizione + ", " + tipo + ", " + criterio + ")";
  }
}
