package phrase.sqlCommand;

import GestoreHeapFile.GestoreRecord.Record;

import Utility.K;

import algoritmi.Algorithm;
import algoritmi.InsertAlgo;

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

import type.NullType;
import type.Type;

import value.Value;

import windows.MyPrintWriter;

/**
 * Insert rappresenta l'inserimento di nuove righe in una tabella.
 */
public class Insert extends ChangeCommand {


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


    Vector indiciSuTab = new Vector();

    //***************** METHODS ****************//


    /**
     * Crea una nuova Insert e inizializza nome della tabella, attributi e valori.
     *
     * @param  name  	nome della tabella in cui inserire.
     * @param  attr  	attributi delle colonne presenti nella tabella.
     * @param  val   	valori delle colonne presenti nella tebella.
     * @param  output	MyPrintWriter su cui verra' stampato il risultato
     */
    public Insert(String name, Vector attr, Vector val, MyPrintWriter output) throws Exception {

        // An open database is required; without one the command fails before any field is set.
        if (catalog.BDConnect.dbName() == null)
            Errors.execError();

        tabName = name;
        seqAttributes = attr;
        seqVal = val;

        this.output = output;

        // The relation-session pair has no correlation name.
        tableName = new StringPair(tabName, null);
    }


    /**
     * Controlla la corretteza dei tipi delle varie epsressioni.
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
        // An empty attribute list means all columns in table order; a non-empty one must name
        // every column, e.g. (a, b) on a three-column table fails.
        if ((seqAttributes.size() != 0))
            if (seqAttributes.size() != attrLength)
                Errors.semanticError("The number of attributes(" + seqAttributes.size() + ") is not correct");

        if (Misc.doppi(seqAttributes))
            Errors.semanticError("Duplicated attributes");

        // There must always be one value per table column; missing columns get no default.
        if (seqVal.size() != attrLength)
            Errors.semanticError("The number of values is not correct");

        seqType = GC_SYSCOLS.getTypeRel(tabName);

        // The table columns must be in the environment before the values are checked against them.
        tenv.extend(seqAttrRel, seqType);

        if (seqAttributes.size() == 0)
            seqAttributes = seqAttrRel;

        // The values are put in the order of the table columns, each where the attribute list names
        // its column; a name that is not a column of the table is refused.
        Vector valori = new Vector(seqVal);
        for (int h = 0; h < seqAttributes.size(); h++) {
            int pos = seqAttrRel.indexOf(seqAttributes.elementAt(h));
            if (pos < 0)
                Errors.semanticError("The attribute " + seqAttributes.elementAt(h), " does not exist in the table " + tabName);
            valori.setElementAt(seqVal.elementAt(h), pos);
        }
        seqVal = valori;
        seqAttributes = seqAttrRel;

        // Each value is checked against the table column at the same position.
        for (int h = 0; h < seqAttrRel.size(); h++) {

            Type tipoattr;
            tipoattr = tenv.fetchIde((String) seqAttrRel.elementAt(h));
            Expression appoggio = (Expression) seqVal.elementAt(h);
            if (!(appoggio.check(tenv).isEquivTo(tipoattr)))
            Errors.typeError((String) seqAttrRel.elementAt(h), tipoattr.toString(), appoggio.check(tenv).toString());

        }
        return new NullType();
    }


    //*************** EVALUATION *************//


    /**
     * Inserisce tuple all'interno della tabella specificata.
     */
    public Value eval(TyEnvVal venv) throws Exception {

        // The measured time covers only building the record and the plan, not the insertion
        // itself.
        long timeStart = System.currentTimeMillis();

        //I valori da inserire devono essere forniti in successione
        StringBuffer values = new StringBuffer();

        //L'inserimento deve avvenire per tutti gli attributi
        for (int j = 0; j < seqAttributes.size(); j++) {
            // Values go in table column order, as check put them, each followed by K.FIELD_DLM,
            // the last one included.
            Value appoggio = ((Expression) seqVal.elementAt(j)).eval(venv);
            values.append(appoggio.toString());
            values.append(K.FIELD_DLM);
        }

        Record rec = new Record(values.toString());
        Algorithm piano = new InsertAlgo(tableName, rec);

        long timeFinish = System.currentTimeMillis();

        // The plan is written to the output only when BDConnect.execMode is not "Execute".
        if (!BDConnect.execMode.equals("Execute")) {

            String pianoDaStampare = piano.toWindowLeo(timeFinish - timeStart, this.toWindow(0), "");
            //aggiorna la interfaccia
            output.append("\n" + pianoDaStampare + "\n");
        }

        Vector param;
        param = new Vector(0, 1);
        param.addElement(output);
        // Returns the operator tree rather than inserting here; output is its only parameter.
        return piano.generatePhysicalOperatorTree(param);

    }


    /**
     * An insert has no condition to offer for index selection.
     */
    public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable Tabella) {
        return (new NullConst());
    }


    //***************** PRINT METHODS ****************//


    /**
     * Stampa la query del comando insert.
     *
     * @param  dist   spazio della stampa.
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
        output.append(spazi + "VALUES   (");
        SB = new StringBuffer();
        for (int i = 0; i < seqVal.size(); i++) {
            SB.append(((Expression) seqVal.elementAt(i)).toString());
            if (i != seqVal.size() - 1)
                SB.append(", ");
        }
        output.append(SB.toString() + ")");

    }


    /**
     * Stampa la query del comando insert in un'ottica di interfaccia.
     *
     * @param  dist   spazio da utilizzare.
     * @return output String dentro cui mantiene l'output
     */
    public String toWindow(int dist) {

        String output = "";

        StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist; x++) {
            SB.append(" ");
        }
        String spazi = SB.toString();

        output += "\n";
        output += spazi + "INSERT\n";
        output += spazi + "INTO     " + tabName + "\n";
        output += spazi + "VALUES   (";

        SB = new StringBuffer();

        for (int i = 0; i < seqVal.size(); i++) {
            SB.append(((Expression) seqVal.elementAt(i)).toString());
            if (i != seqVal.size() - 1)
                SB.append(", ");
        }
        output += SB.toString() + ")";
        return output;

    }


}
