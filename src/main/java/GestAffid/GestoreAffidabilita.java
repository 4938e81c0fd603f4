package GestAffid;

import GestConc.TransId;

/**
 * Gestore dell'affidabilita'. Le scritture dei file heap vanno subito su disco, quindi il commit
 * non ha altro da rendere permanente.
 */
public class GestoreAffidabilita {

  public static void commit(TransId t) {
  }
}
