package catalog;

import Utility.K;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import windows.GUIJRS;

/**
 * questa classe mantiene lo stato delle connessioni da cui
 * dipendono le operazioni svolte dalle altre classi di catalog
 *
 */
public class BDConnect{
    private Hashtable bdconns1;
    private Hashtable bdconns2;
    private static boolean debug=false;

    public BDConnect(){
	bdconns1=new Hashtable();
	bdconns2=new Hashtable();
	if (debug)System.out.println("creata bdconnect");
    }
    /**
     * aggiunge una nuova connessione
     */
    public void addConn(int ID){
	//Aggiungo connessione
	Vector aux=new Vector();
	// The slot order here must match the indexes read in loadConn: 0 execMode, 1 stack, 2 seqTabDoppie, 3
	// search, 4 limit. Each connection gets its own empty Stack and Vector.
	aux.addElement("");
	aux.addElement(new Stack());
	aux.addElement(new Vector());
	aux.addElement("g");
	aux.addElement(new Integer(100));
	bdconns1.put(new Integer(ID),aux);
	aux=new Vector();
	// bdconns2 holds dbName at index 0 and dbPath at index 1, both starting as "".
	aux.addElement("");
	aux.addElement("");
	bdconns2.put(new Integer(ID),aux);
	if (debug) System.out.println("aggiunta connessione "+ID);
    }
    /**
     * carica lo stato della connessione col numero passato
     */
    public void loadConn(int ID){
	// ID must already have been added by addConn or saveConn. Otherwise aux is null and the next
	// line throws NullPointerException.
	Vector aux=(Vector)bdconns1.get(new Integer(ID));
	Vector aux2=(Vector)bdconns2.get(new Integer(ID));
	// The working state is static, so loading one ID replaces it for every BDConnect instance.
	execMode=(String)aux.elementAt(0);
	stack=(Stack)aux.elementAt(1);
	seqTabDoppie=(Vector)aux.elementAt(2);
	search=(String)aux.elementAt(3);
	limit=((Integer)aux.elementAt(4)).intValue();
	dbName=(String)aux2.elementAt(0);
	dbPath=(String)aux2.elementAt(1);
	if (debug) System.out.println("caricata connessione "+ID+" ("+dbName+","+dbPath+")");
    }
    /**
     * salva lo stato della connessione con numero uguale a quanto passato
     */
    public void saveConn(int ID){
	Vector aux=new Vector();
	// The current Stack and Vector objects are stored by reference, not copied.
	aux.addElement(execMode);
	aux.addElement(stack);
	aux.addElement(seqTabDoppie);
	aux.addElement(search);
	aux.addElement(new Integer(limit));
	Vector aux2=new Vector();
	aux2.addElement(dbName);
	aux2.addElement(dbPath);
	bdconns1.remove(new Integer(ID));
	bdconns1.put(new Integer(ID),aux);
	bdconns2.remove(new Integer(ID));
	bdconns2.put(new Integer(ID),aux2);
	if (debug) System.out.println("salvata connessione "+ID+" ("+dbName+","+dbPath+")");
    }
    /**
     * rimuove la connessione con il numero passato
     */
    public void removeConn(int ID){
	bdconns1.remove(new Integer(ID));
	bdconns2.remove(new Integer(ID));
	if (debug) System.out.println("rimossa connessione "+ID);
    }

    /**
     * This is the working state that loadConn and saveConn swap in and out.
     */
    public static String execMode = "";
    public static Stack stack=new Stack();
    public static Vector seqTabDoppie=new Vector();
    public static String search="g";
    public static int limit=100;
    private static String dbName;
    private static String dbPath;
    
    public static String dbName() { return dbName; }
    public static String dbPath() { return dbPath; }
    
    public static void connect(String name, String path) throws Exception {
    	
		dbName = name;
		dbPath = path;

		// The status bar is touched only outside server mode.
		if (!K.server)
		    GUIJRS.status.setPrefix1("Current database is " + name );
    }

    public static void disconnect() {

		// After disconnect, dbName() and dbPath() return null.
		dbName = null;
		dbPath = null;

		if (!K.server)
		    GUIJRS.status.removePrefix1();
    }

    
}
