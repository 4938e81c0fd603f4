/*
 * Represents an INTERSECT of two Select queries. The constructor needs an open database and adopts
 * the outer query's table and projection. The print and window methods render the outer query, the
 * INTERSECT keyword on its own indented line, then the inner query. evalPlanDescriptor builds both
 * operand plans, then combines them into an IntersectAlgo.
 */
package phrase.sqlCommand;

import algoritmi.IntersectAlgo;

import catalog.BDConnect;

import environment.TyEnvVal;

import opt.OptimizerOptions;

import sqlUtility.Errors;

import windows.MyPrintWriter;

public class Intersect extends SetOperator {

  public Intersect(SQLCommand expEsterna, SQLCommand expInterna, MyPrintWriter output) throws Exception {
    // Errors.execError is called when no database is open; both operands must be Select instances
    // or the casts below throw ClassCastException.
    if (BDConnect.dbName() == null) Errors.execError();  // db not opened
    this.expInterna = (Select)expInterna;
    this.expEsterna = (Select)expEsterna;
    // The result schema comes only from the outer operand; the inner operand's attributes are not
    // consulted here.
    this.table = ((Select)expEsterna).table;
    this.prjAttrs = ((Select)expEsterna).prjAttrs;
    this.output = output;
  }

  public String toString() {
    StringBuffer SB = new StringBuffer();

    SB.append(expEsterna.toString());
    SB.append(" INTERSECT ");
    SB.append(expInterna.toString());

    return SB.toString();
  }

  public void toPrint(int dist, MyPrintWriter output) {

    StringBuffer SB = new StringBuffer();
    // Builds an indent of dist spaces; for example, dist=2 yields "  INTERSECT ".
    for (int x=0; x<dist; x++) SB.append(" ");
    String spazi = SB.toString();

    expEsterna.toPrint(dist, output);
    output.append("\n");
    output.append(spazi+"INTERSECT ");
    output.append("\n");
    expInterna.toPrint(dist, output);
  }

  public void toPrintWithoutSelect(int dist, MyPrintWriter output) {
    StringBuffer SB = new StringBuffer();
    for (int x=0; x<dist; x++) SB.append(" ");
    String spazi = SB.toString();

    expEsterna.toPrintWithoutSelect(dist, output);
    output.append("\n");
    output.append(spazi+"INTERSECT ");
    output.append("\n");
    expInterna.toPrintWithoutSelect(dist, output);
  }

   public void evalPlanDescriptor(TyEnvVal venv) throws Exception {
     evalOperandPlanDescriptors(venv);
     String ottim = "";
     // GreedySearch takes precedence when both flags are set; if neither is set, ottim stays
     // empty.
     if (OptimizerOptions.GreedySearch) ottim = "GREEDY";
      else if (OptimizerOptions.IDPSearch) ottim = "IDP";
     piano = new IntersectAlgo(pianoEsterno, pianoInterno, ottim);
     // Binds the physical properties so callers such as OrderBy can read piano.phyProps().order.
     piano.bindPhysicProp();
   }

  public String toWindow(int dist){
    String output = "";
    StringBuffer SB = new StringBuffer();
    for (int x=0; x<dist; x++) SB.append(" ");
    String spazi = SB.toString();

    output+=expEsterna.toWindow(dist);
    // Same layout as toPrint, but accumulated into a returned string.
    output+="\n" + spazi + "INTERSECT \n";
    output+=expInterna.toWindow(dist);

    return output;
  }

  public String toWindowWithoutSelect(int dist){
    String output = "";
    StringBuffer SB = new StringBuffer();
    for (int x=0; x<dist; x++) SB.append(" ");
    String spazi = SB.toString();

    output+=expEsterna.toWindowWithoutSelect(dist);
    output+="\n" + spazi + "INTERSECT \n";
    output+=expInterna.toWindowWithoutSelect(dist);

    return output;
  }

}
