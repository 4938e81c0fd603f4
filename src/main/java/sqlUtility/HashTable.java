package sqlUtility;

import java.util.Hashtable;

/**
 * Tabella della memoria dell'ottimizzatore.
 */
public class HashTable extends Hashtable {
}
