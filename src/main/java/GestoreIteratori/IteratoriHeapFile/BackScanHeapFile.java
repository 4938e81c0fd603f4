package GestoreIteratori.IteratoriHeapFile;

import GestConc.DeadlockException;

import GestoreHeapFile.GenericHeapFile;
import GestoreHeapFile.Rid;

/**
 * Scansione all'indietro: restituisce i record in ordine inverso di inserimento.
 */
public class BackScanHeapFile extends ScanHeapFile {

  public BackScanHeapFile(GenericHeapFile hf) throws DeadlockException {
    super(hf, -1);
    HFS_reset();
  }

  /** Parte da start, o dal primo record non cancellato che lo precede. */
  public BackScanHeapFile(GenericHeapFile hf, Rid start) throws DeadlockException {
    super(hf, -1);
    cerca(start.getSlot());
  }
}
