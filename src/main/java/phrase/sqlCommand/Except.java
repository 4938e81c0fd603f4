/*
 * Represents an EXCEPT between two Select operands. The constructor casts both operands to Select,
 * so any other SQLCommand raises ClassCastException. It also takes the outer operand's table and
 * projected attributes as those of the whole expression. Every rendering method prints the outer
 * operand, then the EXCEPT keyword, then the inner operand at the same indentation.
 * evalPlanDescriptor evaluates the operands' plans first and then combines them into an
 * ExceptAlgo.
 */
package phrase.sqlCommand;

import algoritmi.ExceptAlgo;

import catalog.BDConnect;

import environment.TyEnvVal;

import opt.OptimizerOptions;

import sqlUtility.Errors;

import windows.MyPrintWriter;

public class Except extends SetOperator {

  public Except(SQLCommand expEsterna, SQLCommand expInterna, MyPrintWriter output) throws Exception {
    if (BDConnect.dbName() == null) Errors.execError();
    this.expInterna = (Select) expInterna;
    this.expEsterna = (Select) expEsterna;
    // The result takes its columns from the outer operand, the one written before EXCEPT.
    table = ((Select) expEsterna).table;
    prjAttrs = ((Select) expEsterna).prjAttrs;
    this.output = output;
  }

  /**
   * Produces the plain text form: outer operand, EXCEPT, inner operand, with no surrounding
   * parentheses.
   */
  public String toString() {
    StringBuffer SB = new StringBuffer();
    SB.append(expEsterna.toString());
    SB.append(" EXCEPT ");
    SB.append(expInterna.toString());
    return SB.toString();
  }

  public void toPrint(int dist, MyPrintWriter output) {
    StringBuffer SB = new StringBuffer();

    // Calcola gli spazi
    for (int x = 0; x < dist; x++) SB.append(" ");
    String spazi = SB.toString();

    // Stampa l'operatore
    expEsterna.toPrint(dist, output);

    output.append("\n");
    output.append(spazi + "EXCEPT " + "");
    output.append("\n");

    expInterna.toPrint(dist, output);
  }

  public void toPrintWithoutSelect(int dist, MyPrintWriter output) {
    StringBuffer SB = new StringBuffer();

    // Calcola gli spazi

    for (int x = 0; x < dist; x++) SB.append(" ");
    String spazi = SB.toString();

    // Stampa l'operatore
    expEsterna.toPrintWithoutSelect(dist, output);

    output.append("\n");
    output.append(spazi + "EXCEPT " + "");
    output.append("\n");

    expInterna.toPrintWithoutSelect(dist, output);

  }

  public void evalPlanDescriptor(TyEnvVal venv) throws Exception {
	// GreedySearch takes precedence when both flags are set; with neither set, the strategy passed
	// on is an empty string.
	String ottim = "";
    // Esegue i piani degli operandi dell'Operatore
    evalOperandPlanDescriptors(venv);
	// Sceglie la strategia di ricerca dell'ottimizzatore
	if(OptimizerOptions.GreedySearch)
		ottim = "GREEDY";		
	else if (OptimizerOptions.IDPSearch)
		ottim = "IDP";
    // Built only after the operand plans have been evaluated above; physical properties are bound
    // right after construction.
    piano = new ExceptAlgo(pianoEsterno, pianoInterno, ottim);
    piano.bindPhysicProp();
  }

  public String toWindow(int dist) {

    String output = "";
    StringBuffer SB = new StringBuffer();

    // Calcola gli spazi
    for (int x = 0; x < dist; x++) SB.append(" ");
    String spazi = SB.toString();

    // Stampa l'operatore
    output += expEsterna.toWindow(dist);

    output += "\n" + spazi + "EXCEPT " + "\n";

    output += expInterna.toWindow(dist);

    return (output);
  }

  public String toWindowWithoutSelect(int dist) {

    String output = "";
    StringBuffer SB = new StringBuffer();

    // Calcola gli spazi
    for (int x = 0; x < dist; x++) SB.append(" ");
    String spazi = SB.toString();

    // Stampa l'operatore
    output += expEsterna.toWindowWithoutSelect(dist);

    output += "\n" + spazi + "EXCEPT " + "\n";

    output += expInterna.toWindowWithoutSelect(dist);

    return (output);
  }
}
