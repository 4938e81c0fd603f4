package catalog;

import java.io.File;
import java.util.Vector;

/**
 * Catalogo dei database: heap file SYSDB.dat nella cartella data, una riga (database, cartella
 * che lo contiene). Un database e' la cartella <cartella>/<database>; una cartella relativa si
 * intende a partire da data. La cartella data e' quella della directory corrente o, se li' non
 * c'e', quella accanto alla cartella target da cui il programma viene eseguito (classi o jar).
 */
public class GC_SYSDB {

  static File home() {
    File d = new File("data");
    if (new File(d, "SYSDB.dat").exists()) return d.getAbsoluteFile();
    try {
      File codice = new File(GC_SYSDB.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      return new File(codice.getParentFile().getParentFile(), "data");
    } catch (Exception e) {
      return d.getAbsoluteFile();
    }
  }

  private static Vector<String[]> righe() throws Exception {
    File h = home();
    return GC_SYSTABLE.righe(h.getParent(), h.getName(), "SYSDB");
  }

  public static boolean isIn(String dbName) throws Exception {
    return getDBNames().contains(dbName);
  }

  public static Vector getDBNames() throws Exception {
    Vector<String[]> r = righe();
    Vector v = new Vector();
    for (int i = 0; i < r.size(); i++)
      v.addElement(r.elementAt(i)[0]);
    return v;
  }

  /** Il dbPath da dare a BDConnect.connect(dbName, dbPath). */
  public static String getDBPath(String dbName) throws Exception {
    Vector<String[]> r = righe();
    for (int i = 0; i < r.size(); i++)
      if (r.elementAt(i)[0].equals(dbName)) {
        File p = new File(r.elementAt(i)[1]);
        if (!p.isAbsolute()) p = new File(home(), r.elementAt(i)[1]);
        return p.toPath().normalize().toString();
      }
    throw new Exception("The database " + dbName + " does not exist");
  }
}
