package catalog;

import java.io.File;
import java.nio.file.Files;

import org.junit.rules.TemporaryFolder;

/** The tests' copy of the sample database, so that no test writes on data/univ. */
public class SampleDatabase {

  /** Copies data/univ into tmp/univ and returns that folder; connect with tmp's path. */
  public static File copyInto(TemporaryFolder tmp) throws Exception {
    File db = tmp.newFolder("univ");
    for (File f : new File(GC_SYSDB.getDBPath("univ"), "univ").listFiles())
      Files.copy(f.toPath(), new File(db, f.getName()).toPath());
    return db;
  }
}
