package phrase.sqlCommand;

import algoritmi.Algorithm;
import algoritmi.InsertSelectAlgo;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import phrase.Expression;
import phrase.NullConst;

import sqlUtility.Errors;
import sqlUtility.Misc;
import sqlUtility.StringPair;
import sqlUtility.VectorUtility;

import type.NullType;
import type.RelType;
import type.Type;

import value.Value;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * InsertSelect rappresenta l'inserimento di nuove righe in una tabella
 * a seguito di una select da una qualunque tabella
 */
public class InsertSelect extends Insert {


    //***************** ATTRIBUTES ****************//


    /**
     * Nome della tabella.
     */
    private String tabName;

    /**
     * Vettore di attributi.
     */
    private Vector seqAttributes = new Vector();

    /**
     * Vettore di espressioni .
     */
    private Vector seqVal = new Vector();

    /**
     * MyPrintWriter che verra' utilizzato per stampare i valori della relazione.
     */
    MyPrintWriter output;

    /**
     * Coppia relazione-sessione.
     */
    StringPair tableName;

    /**
     * Select i cui risultati vengono inseriti al posto dei valori espliciti della INSERT
     */
    Select valFromSelect = null;

    Vector indiciSuTab = new Vector();

    //***************** METHODS ****************//


    /**
     * Crea una nuova InsertSelect e inizializza nome della tabella, attributi e select.
     *
     * @param  name  	nome della tabella in cui inserire.
     * @param  attr  	attributi delle colonne presenti nella tabella.
     * @param  select	select da cui provengono le tuple da inserire.
     * @param  output	MyPrintWriter su cui verra' stampato il risultato
     */
    public InsertSelect(String name, Vector attr, Select select, MyPrintWriter output) throws Exception{

        // Insert receives an empty value vector; the fields declared here shadow its own, so this
        // class works on the values set below.
        super(name, attr, new Vector(), output);

        if (catalog.BDConnect.dbName() == null)
            Errors.execError();

        tabName = name;
        seqAttributes = attr;
        valFromSelect = select;
        this.output = output;

        tableName = new StringPair(tabName, null);
    }


    /**
     * Controlla la correttezza dei tipi delle varie epsressioni.
     *
     * @param	tenv  ambiente di tipi in cui verrà fatto il check.
     */
    public Type check(TyEnvType tenv) throws Exception {

        int attrLength = 0;
        Vector seqType = new Vector();

        if (!GC_SYSTABLE.isTable(tabName))
            Errors.semanticError("The table " + tabName + " does not exist in the current database");

        Vector seqAttrRel = GC_SYSCOLS.getAttrRel(tabName);
        attrLength = seqAttrRel.size();
        if ((seqAttributes.size() != 0))
            if (seqAttributes.size() != attrLength)
                Errors.semanticError("The number of attributes(" + seqAttributes.size() + ") is not correct");

        if (Misc.doppi(seqAttributes))
            Errors.semanticError("Duplicated attributes");

        seqType = GC_SYSCOLS.getTypeRel(tabName);

        // The environment must hold the target columns before the select is checked.
        tenv.extend(seqAttrRel, seqType);

        Type R = new RelType(seqAttrRel, seqType);

        // The select must match a relation type built from all the table columns, so a partial
        // attribute list does not narrow what it must return.
        if (!(valFromSelect.check(tenv).isEquivTo(R)))
            Errors.typeError("Insert into " + tabName, R.toString(), valFromSelect.check(tenv).toString());


        // Only table names are compared, so INSERT INTO t SELECT ... FROM t is rejected whatever
        // the second part of the pair holds.
        Vector tablesNameInFrom = VectorUtility.stringPairVectToStrFstVect(valFromSelect.tablesInFrom());
        if (tablesNameInFrom.contains(tabName))
            Errors.execError("The SELECT statement cannot refer to the table into which the new records are being copied");

        return new NullType();
    }


    //*************** EVALUATION *************//


    /**
     * Inserisce tuple all'interno della tabella specificata.
     */
    public Value eval(TyEnvVal venv) throws Exception {

        long timeStart = System.currentTimeMillis();

        // The select is turned into an iterator first, and the insert plan consumes it; the
        // measured time covers both steps.
        PhysicalOperator iterSelect = (PhysicalOperator) valFromSelect.eval(venv);
        Algorithm piano = new InsertSelectAlgo(tableName, iterSelect);

        long timeFinish = System.currentTimeMillis();

        if (!BDConnect.execMode.equals("Execute")) {

            String pianoDaStampare = piano.toWindowLeo(timeFinish - timeStart, this.toWindow(0), "");
            //aggiorna la interfaccia
            output.append("\n" + pianoDaStampare + "\n");
        }

        Vector param;
        param = new Vector(0, 1);
        param.addElement(output);
        return piano.generatePhysicalOperatorTree(param);

    }


    /**
     * Like Insert, this command offers no condition for index selection.
     */
    public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable Tabella) {
        return (new NullConst());
    }


    //***************** PRINT METHODS ****************//


    /**
     * Stampa la query del comando insert della select.
     *
     * @param  dist   spazio della stampa a partire da 0.
     * @param  output MyPrintWriter su cui verra' stampato il risultato.
     */
    public void toPrint(int dist, MyPrintWriter output) {

        StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist; x++) {
            SB.append(" ");
        }
        String spazi = SB.toString();

        output.append("\n");
        output.append(spazi + "INSERT   ");
        output.append("\n");
        output.append(spazi + "INTO     " + tabName);
        output.append("\n");
        // The nested select is indented seven spaces past INSERT so it lines up under the table
        // name.
        valFromSelect.toPrint((dist + 7), output);

    }


    /**
     * Stampa la query del comando insert in un'ottica di interfaccia.
     *
     * @param  dist   spazio da utilizzare.
     * @return output String dentro cui mantiene l'output.
     */
    public String toWindow(int dist) {

        String output = "";

        StringBuffer SB = new StringBuffer();

        for (int x = 0; x < dist; x++) {
            SB.append(" ");
        }
        String spazi = SB.toString();

        output += "\n";
        output += spazi + "INSERT \n";
        output += spazi + "INTO     " + tabName + "\n";

        // Same seven-space offset as toPrint, so both views match.
        output += valFromSelect.toWindow((dist + 7));

        return output;

    }


}
