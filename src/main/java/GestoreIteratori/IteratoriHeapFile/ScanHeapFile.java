package GestoreIteratori.IteratoriHeapFile;

import GestConc.DeadlockException;

import GestoreHeapFile.GenericHeapFile;
import GestoreHeapFile.Rid;

/**
 * Scansione in avanti: restituisce i record nell'ordine di inserimento.
 */
public class ScanHeapFile implements IteratoreHeapFile {

  GenericHeapFile hf;
  int verso;    // +1 in avanti, -1 all'indietro
  int corrente; // posizione del record corrente; fuori dal file se la scansione e' finita

  public ScanHeapFile(GenericHeapFile hf) throws DeadlockException {
    this(hf, 1);
    HFS_reset();
  }

  /** Parte da start, o dal primo record non cancellato che lo segue. */
  public ScanHeapFile(GenericHeapFile hf, Rid start) throws DeadlockException {
    this(hf, 1);
    cerca(start.getSlot());
  }

  ScanHeapFile(GenericHeapFile hf, int verso) {
    this.hf = hf;
    this.verso = verso;
  }

  // Si ferma sul primo record non cancellato da pos in poi, nel verso della scansione.
  void cerca(int pos) throws DeadlockException {
    corrente = pos;
    while (!HFS_isDone() && hf.HF_getRecord(new Rid(corrente)).isNull())
      corrente += verso;
  }

  public boolean HFS_isDone() throws DeadlockException {
    return corrente < 0 || corrente >= hf.HF_nSlots();
  }

  public Rid HFS_getCurrent() throws DeadlockException {
    return new Rid(corrente);
  }

  public void HFS_next() throws DeadlockException {
    cerca(corrente + verso);
  }

  public void HFS_reset() throws DeadlockException {
    cerca(verso > 0 ? 0 : hf.HF_nSlots() - 1);
  }

  public void HFS_close() throws DeadlockException {
  }
}
