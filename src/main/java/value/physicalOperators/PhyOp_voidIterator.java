/*
 * Represents an operator with no rows: the header returns no column widths, values print nothing,
 * and the footer reports zero records after the separator.
 */
package value.physicalOperators;

import GestoreHeapFile.GestoreRecord.Record;

import type.Type;

import windows.MyPrintWriter;

/** Iteratore vuoto: in stampa produce solo il separatore di riga. */
public class PhyOp_voidIterator extends PhysicalOperator{
	
	public int[] printHeader(Type tipo, MyPrintWriter output) {
		output.append(lineSeparator);
		return null;
	}

	public void printVal(int[] dimFrames, Record rec, MyPrintWriter output) {}

	public int printFooter(int[] dimFrames, MyPrintWriter output) {
		output.append(lineSeparator);
		return 0;
	}
}
