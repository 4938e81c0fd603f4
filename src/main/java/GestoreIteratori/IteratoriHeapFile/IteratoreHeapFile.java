package GestoreIteratori.IteratoriHeapFile;

import GestConc.DeadlockException;

import GestoreHeapFile.Rid;

/**
 * Iteratore sui record non cancellati di uno heap file. HFS_getCurrent da' il Rid del record
 * corrente senza avanzare; HFS_reset torna al primo record del file nel verso della scansione.
 */
public interface IteratoreHeapFile {

  boolean HFS_isDone() throws DeadlockException;

  Rid HFS_getCurrent() throws DeadlockException;

  void HFS_next() throws DeadlockException;

  void HFS_reset() throws DeadlockException;

  void HFS_close() throws DeadlockException;
}
