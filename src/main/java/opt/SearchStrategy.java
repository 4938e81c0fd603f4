package opt;

import algoritmi.Algorithm;

import operatori.Operator;

import sqlUtility.HashTable;

/**
 * Strategia di ricerca del piano d'accesso: riceve la query in <i>query</i>, costruisce i nodi
 * logici e fisici e lascia in <i>optimum</i> il nodo completo scelto.
 */
public abstract class SearchStrategy {

  /** Descrizione della query da ottimizzare, assegnata dal comando prima di optimize. */
  public QueryInfo query;

  /** Memoria dell'ottimizzatore condivisa dai nodi fisici. */
  public HashTable hashTable = new HashTable();

  /** Nodo logico completo scelto; null finche' la ricerca non ne trova uno. */
  public Operator optimum;

  /** Durata della ricerca in millisecondi. */
  public long time;

  /**
   * Cerca il piano migliore.
   * @return il piano piu' economico del nodo <i>optimum</i>, o null se non ne esiste uno.
   */
  public abstract Algorithm optimize() throws Exception;

  /** Testo riassuntivo del piano scelto, vuoto se OptimizerOptions.QueryToWindow e' falso. */
  public abstract String toWindow();
}
