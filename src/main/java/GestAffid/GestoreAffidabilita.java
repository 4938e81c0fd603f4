package GestAffid;

import GestConc.TransId;

import GestoreHeapFile.GenericHeapFile;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;

/**
 * Gestore dell'affidabilita'. Il commit forza su disco i file heap scritti sotto la transazione.
 */
public class GestoreAffidabilita {

  public static void commit(TransId t) throws IOException {
    for (File f : GenericHeapFile.scritti.getOrDefault(t, new HashSet<File>()))
      try (FileChannel c = FileChannel.open(f.toPath(), StandardOpenOption.WRITE)) {
        c.force(true);
      }
    GenericHeapFile.scritti.remove(t);
  }
}
