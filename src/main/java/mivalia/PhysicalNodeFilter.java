/*
 * A query-plan tree node for a filter operator with one input. The user builds its condition from
 * a popup menu: a first parameter, an operator and a second parameter, or a free expression typed
 * in. generateTexts turns the chosen parameters into the node's label, tooltip and condition
 * string. createPhysicalOp parses that condition and wraps the child's physical operator in a
 * PhyOp_Filter. The cost methods take the child's figures and scale the record estimate by the
 * condition's selectivity. updateMenu must run with a child before generateTexts meets a dotted
 * parameter, because it creates needsPrefix.
 */
package mivalia;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import lexer.Tokenizer;

import parser.ParseExpression;

import phrase.BoolConst;
import phrase.IdeExp;

import value.physicalOperators.PhyOp_Filter;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Physical tree node for the Filter operator
 */
public class PhysicalNodeFilter extends PhysicalTreeNode {

	private static final long serialVersionUID = 8440033441425491560L;
	/**
	 * Built only by createPhysicalOp and null until then; it is transient, so it is not serialized
	 * with the node.
	 */
	private transient PhyOp_Filter physop;
	/**
	 * Attribute suffixes that occur under more than one prefix among the child's attributes, so
	 * their labels must keep the full qualified name; it is null until updateMenu runs with a
	 * non-null child.
	 */
	private LinkedList<String> needsPrefix;
	/**
	 * Parsed form of the condition string, set by createPhysicalOp.
	 */
	private transient phrase.Expression cond;

	/**
	 * @param treeFont
	 * @param _dialog
	 */
	public PhysicalNodeFilter(Font treeFont,PhysicalTreeEditor _dialog) {
		super(treeFont,_dialog);
		// A filter has exactly one input, held in left or right.
		arity=1;
		setHorizontalAlignment(SwingConstants.CENTER);		
		// The four slots are the first parameter (0), the operator (1), the second parameter (2)
		// and a free expression (3); a non-empty slot 3 overrides the other three.
		parameters.add("");
		parameters.add("");
		parameters.add("");
		parameters.add("");
	}

	public PhysicalOperator getPhysicalOp() {
		return physop;
	}

	public String getCorrelation() {
		String S="";
		// Prefers the left child and falls back to the right; with no child it returns the empty
		// string.
		if (left != null) {
			S= left.getCorrelation();
		}
		else if (right != null) S=right.getCorrelation();
		return S;
	}

	private void refactorCond() {
		// The delimiters are kept as tokens (the third argument is true), so operators,
		// parentheses, commas and spaces are copied back unchanged and only the operand tokens can
		// be rewritten.
		StringTokenizer st = new StringTokenizer(condition, "+-*/^()><=, \n",true);
		String newCond="";
		while (st.hasMoreTokens()) {
			String thisToken=st.nextToken();
			// A token is shortened to Utility_2.suffix of itself when it names an aggregate or
			// when findOriginal maps it to a different name; every other token is kept as written.
			if (thisToken.startsWith("_AGGREGATE") || !Utility_2.findOriginal(thisToken,this).equals(thisToken))
				thisToken=Utility_2.suffix(thisToken);
			newCond+=thisToken;
		}
		// The rewrite overwrites the condition field itself, so later cost estimates parse the
		// shortened form.
		condition=newCond;
	}

	/**
	 * @throws Exception
	 */
	public void createPhysicalOp() throws Exception {
		// This must run before the stream is built from condition, because it rewrites condition
		// in place.
		refactorCond();

		InputStream in = new ByteArrayInputStream(condition.getBytes());
		Tokenizer t = new Tokenizer(in);
		PhysicalOperator operand;
		if (this.left != null) {
			operand = left.getPhysicalOp();
		} else if (this.right != null) {
			operand = right.getPhysicalOp();
		} else
			return;

		MyPrintWriter output = new MyPrintWriter();
		try {
			cond = ParseExpression.parse(t, false, false, output);
		} catch (Exception e) {
			// A condition that cannot be parsed, or that parses to a bare identifier, becomes the
			// constant true, so construction never fails because of the condition text.
			cond = new BoolConst(true);
		}
		if (cond instanceof IdeExp)
			cond = new BoolConst(true);

		// Verifica correttezza Filter
		String TestAttrCond = Utility_2.checkExpression(condition, this);
		// The attribute check only reports a problem, on the console and in a dialog; the physical
		// operator is built in either case.
		if (TestAttrCond.equals(""))
			System.out.println("\nPhyNodeFilter cond con attributo giusto: ");
		else {
			System.out.println("\nPhyNodeFilter cond con attributo errato: "
					+ TestAttrCond);
			JOptionPane
					.showMessageDialog(
							this,
							"<html>The node <b>Filter</b> condition contains a wrong attribute "
									+ TestAttrCond, "Error",
							JOptionPane.ERROR_MESSAGE);
		}

		physop = new PhyOp_Filter(operand, cond, output);

	}

	private void generateTexts() {
		String buttonText = "";
		String toolTipText = "";
		String p1 = "";
		String txt;

		// Free-expression mode: < and > are escaped only for the HTML label, while the tooltip and
		// the condition keep the raw text.
		if (!parameters.get(3).equals("")) {
			String condForHTML = Utility_2.myReplaceAll("<", "&lt;", parameters.get(3));
			condForHTML = Utility_2.myReplaceAll(">", "&gt;", condForHTML);
			setText(typeToString() + "(" + condForHTML + ")");
			this.setToolTipText(typeToStringSimple() + "("
					+ parameters.get(3) + ")");
			this.condition = parameters.get(3);
			return;
		}

		// While any of the three structured slots is still empty, the popup is shown again so the
		// user can finish the condition.
		if (parameters.get(0).equals("") || parameters.get(2).equals("")
				|| parameters.get(1).equals("")) {
			this.popupMenu_1.setVisible(true);
		}
		// All four slots are visited, including the empty slot 3, and each adds its text plus one
		// space. For example, ["E.sal", ">", "10", ""] gives the condition "E.sal > 10  ".
		Iterator<String> i = parameters.iterator();

		while (i.hasNext()) {
			p1 = i.next();
			if (!p1.contains(".")) {
				// These operators are escaped in the label only, because a raw "<" would be read
				// as HTML markup.
				if (p1.equals("<")) {
					buttonText += "&lt; ";
				} else if (p1.equals("<>")) {
					buttonText += "&lt;&gt; ";
				} else if (p1.equals("<=")) {
					buttonText += "&lt;= ";
				}

				else {
					buttonText += p1 + " ";

				}
				toolTipText += p1 + " ";

			} else {
				// The label drops the first dot-separated part and keeps the rest joined by dots.
				// The tooltip and the condition always keep the full name.
				StringTokenizer st2 = new StringTokenizer(p1, ".");
				toolTipText += p1 + " ";
				st2.nextToken();
				txt = st2.nextToken();
				while (st2.hasMoreTokens()) {
					txt += "." + st2.nextToken();
				}
				// The full name stays in the label when the bare suffix is ambiguous (listed in
				// needsPrefix) or when the prefix is a correlation variable.
				if ((needsPrefix.contains(txt))
						|| Utility_2.findCorrelations(this).contains(
								Utility_2.prefix(p1)))
					buttonText += p1 + " ";
				else
					buttonText += txt + " ";
			}
		}
		setText(typeToString() + "(" + buttonText + ")");
		this.setToolTipText(typeToString() + "(" + toolTipText + ")");
		this.condition = toolTipText;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			System.out.println("Itemstatechanged");
			JMenuItem radioButton = (JMenuItem) e.getItem();
			String upCmd = radioButton.getActionCommand();
			// Action commands have the form KIND:value, for example "P1:E.sal" or "OP:<="; the
			// first token selects the branch below.
			StringTokenizer st = new StringTokenizer(upCmd, ":");
			String p1 = st.nextToken();

			// On deselection only the free expression is cleared. Radio items are deselected
			// whenever another item in their group is chosen, so the other deselections need no
			// action.
			if (e.getStateChange() != ItemEvent.SELECTED) {
				if (p1.equals("EXPRESSION")) {
					parameters.set(3, "");
					if (parent != null)
						parent.updateMenu(this);
					generateTexts();
				}
				return;
			}

			if (p1.equals("EP1")) {
				String expression = JOptionPane.showInputDialog(this,
						"Enter expression for first parameter ",
						"Enter Expression", JOptionPane.QUESTION_MESSAGE);
				// Cancelling the dialog returns null, and the method returns without changing any
				// slot or text.
				if (expression == null)
					return;

				parameters.set(0, expression);

			} else if (p1.equals("EP2")) {
				String expression = JOptionPane.showInputDialog(this,
						"Enter expression for second parameter ",
						"Enter Expression", JOptionPane.QUESTION_MESSAGE);
				if (expression == null)
					return;

				parameters.set(2, expression);

			} else if (p1.equals("EXPRESSION")) {
				String expression = JOptionPane.showInputDialog(this,
						"Enter expression for restriction condition ",
						"Enter Expression", JOptionPane.QUESTION_MESSAGE);
				if (expression == null)
					return;

				parameters.set(3, expression);

			} else if (p1.equals("OP")) {
				// The value is the text after the colon, up to any further colon.
				parameters.set(1, st.nextToken());
			} else if (p1.equals("P1")) {
				parameters.set(0, st.nextToken());

			} else if (p1.equals("P2")) {
				parameters.set(2, st.nextToken());
			}

			generateTexts();

		} catch (Exception ex) {
			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see mivalia.PhysicalTreeNode#typeToString()
	 */
	@Override
	public String typeToString() {
		// HTML markup makes the label bold and centred; generateTexts appends the condition to
		// this.
		return "<html><b><center>Filter</b></center>";
	}

	@Override
	public String typeToStringSimple() {
		return "Filter ";
	}

	/**
	 * rebuilds the popup menu from the attributes of the child node
	 * 
	 * @param child
	 */
	public void updateMenu(PhysicalTreeNode child) {
		// With a null child only the inherited behaviour runs and the current menu is left as it
		// was.
		super.updateMenu(child);

		if (child == null)
			return;

		JMenuItem j;
		JSeparator sep;
		Iterator<String> i;
		LinkedList<String> menuAttributes = null;
		// The parameters list doubles as scratch space here: during the loop below it collects
		// every attribute suffix seen so far, after the four empty slots. The end of this method
		// resets it to four empty slots.
		parameters = new LinkedList<String>();
		needsPrefix = new LinkedList<String>();
		parameters.add("");
		parameters.add("");
		parameters.add("");
		parameters.add("");
		// Everything is reset together: slots, ambiguity list, attributes taken from the child,
		// label and condition. The parent is then told to rebuild from this node.
		attributes = child.getAttributes();
		setText(typeToString());
		setToolTipText(typeToString());
		this.condition = "";
		if (parent != null)
			parent.updateMenu(this);

		if (child.getAttributes() != null) {
			menuAttributes = child.getAttributes();
			i = menuAttributes.iterator();

			popupMenu_1 = new JPopupMenu();

			JMenu param1 = new JMenu();
			JMenu operator = new JMenu();
			JMenu param2 = new JMenu();
			param1.setText("First Parameter");
			operator.setText("Operator");
			param2.setText("Second Parameter");

			// A checkbox rather than a radio item, so unticking it sends the deselect event that
			// clears slot 3.
			j = new JCheckBoxMenuItem();
			j.setText("Enter Condition");
			j.setActionCommand("EXPRESSION");
			j.addItemListener(this);

			JSeparator sep1 = new JSeparator();
			JMenu cond = new JMenu();
			sep = new JSeparator();
			cond.add(param1);
			cond.add(operator);
			cond.add(param2);
			cond.setText("Condition");
			popupMenu_1.add(cond);
			popupMenu_1.add(sep1);
			popupMenu_1.add(j);
			addPopup(this, popupMenu_1);

			ButtonGroup param1Group = new ButtonGroup();
			ButtonGroup param2Group = new ButtonGroup();
			ButtonGroup operatorGroup = new ButtonGroup();

			boolean withPrefix = false;

			// Each child attribute gets one item in each parameter submenu. Its label is the full
			// name when the prefix is a correlation variable without an alias, and the suffix
			// otherwise.
			while (i.hasNext()) {
				j = new JRadioButtonMenuItem();
				param1.add(j);
				param1Group.add(j);
				String attrtable = i.next();
				String prefix = Utility_2.prefix(attrtable);
				String suffix = Utility_2.suffix(attrtable);
				LinkedList<String> correlations = Utility_2
						.findCorrelations(this);

				if ((correlations.contains(prefix))
						&& Utility_2.getAlias(attrtable, this).equals("")) {
					j.setText(attrtable);

				} else {
					j.setText(suffix);
				}
				withPrefix = false;
				// Suffix clash handling. With attributes "E.id" then "D.id", the first gets the
				// label "id". The second finds "id" already seen and shows "D.id". Earlier items
				// still reading "id" are relabelled from the text after the colon in their action
				// command, which gives "E.id", and "id" goes into needsPrefix.
				if (parameters.contains(suffix)) {
					j.setText(attrtable);
					for (int k = 0; k < param1.getItemCount(); k++) {
						JMenuItem c = param1.getItem(k);
						if (c instanceof JMenuItem) {
							JMenuItem cursor = param1.getItem(k);
							if (cursor.getText().equals(suffix)) {
								cursor.setText(cursor.getActionCommand()
										.substring(
												cursor.getActionCommand()
														.indexOf(':') + 1));
								withPrefix = true;
							}
						}
					}
					for (int k = 0; k < param2.getItemCount(); k++) {
						JMenuItem c = param2.getItem(k);
						if (c instanceof JMenuItem) {
							JMenuItem cursor = param2.getItem(k);
							if (cursor.getText().equals(suffix)) {
								cursor.setText(cursor.getActionCommand()
										.substring(
												cursor.getActionCommand()
														.indexOf(':') + 1));
								withPrefix = true;
							}
						}
					}
				}
				// The suffix is recorded after the check, so only later attributes can clash with
				// it.
				parameters.add(suffix);
				if (withPrefix) {
					needsPrefix.add(suffix);
					// The second-parameter item for a clashing attribute then shows the full name
					// as well.
					suffix = attrtable;
				}

				j.addItemListener(this);
				// The action command always carries the full attribute name, whatever the label
				// shows; itemStateChanged stores that name in the slot.
				j.setActionCommand("P1:" + attrtable);

				j = new JRadioButtonMenuItem();
				param2.add(j);
				param2Group.add(j);
				if (correlations.contains(prefix)) {
					j.setText(attrtable);
				} else {
					j.setText(suffix);
				}
				
				j.addItemListener(this);
				j.setActionCommand("P2:" + attrtable);

			}
			// The free-entry items come after every attribute item and send the EP1 or EP2
			// commands, which open an input dialog.
			sep = new JSeparator();
			param2.add(sep);
			j = new JRadioButtonMenuItem();
			param2.add(j);
			param2Group.add(j);
			j.setText("Enter Expression");
			j.addItemListener(this);
			j.setActionCommand("EP2:Expression");

			sep = new JSeparator();
			param1.add(sep);
			j = new JRadioButtonMenuItem();
			param1.add(j);
			param1Group.add(j);
			j.setText("Enter Expression");
			j.addItemListener(this);
			j.setActionCommand("EP1:Expression");

			int k = 0;
			// One radio item is added for each entry of the inherited operators array, with the
			// command "OP:" followed by the symbol.
			for (k = 0; k < operators.length; k++) {
				j = new JRadioButtonMenuItem();
				operator.add(j);
				operatorGroup.add(j);
				j.setText(operators[k]);
				j.addItemListener(this);
				j.setActionCommand("OP:" + operators[k]);
			}

			// Drops the suffixes collected above so that only the four empty slots remain and the
			// indices 0–3 are valid again.
			parameters = new LinkedList<String>();
			parameters.add("");
			parameters.add("");
			parameters.add("");
			parameters.add("");

		}
	}

	@Override
	public double AccessCost() { // PhysicalNodeFilter
		// The filter adds no access cost of its own: it returns the child's cost, or 0 with no
		// child.
		if (this.left != null)
			return left.AccessCost();
		else if (this.right != null)
			return right.AccessCost();
		else
			return 0.0;
	}

	@Override
	public double ErecIINL() {
		// Same steps as Erec, except that it takes the child's ErecIINL estimate.
		double ErecOpE = 0.0;
		double selFactor = 0.0;
		Vector<String> attrsVector = new Vector<String>(0, 1);
		LinkedList<String> attrs = this.getAttributes();
		LinkedList<String> CorrelationVars = Utility_2.findCorrelations(this);
		System.out.println("\nphyNodeFilter Erec() CorrelationVars : "
				+ CorrelationVars);
		attrsVector = Utility_2.vectorFromLinkedList(attrs);

		if (left != null)
			ErecOpE = left.ErecIINL();
		else if (right != null)
			ErecOpE = right.ErecIINL();

		Hashtable MyTable = new Hashtable();
		String LeftDot = "";
		String Attributo = "";
		String AttributoDot = "";
		String NOMETABLE = "";
		// Builds the table handed to selectivity. A correlated attribute is keyed by its full name
		// and maps to the table behind the correlation. Any other attribute is keyed by its suffix
		// alone and maps to its prefix, so a later attribute with the same suffix replaces the
		// earlier entry.
		for (int i = 0; i < attrsVector.size(); i++) {
			AttributoDot = attrsVector.elementAt(i);
			Attributo = Utility_2.suffix(AttributoDot);
			LeftDot = Utility_2.prefix(AttributoDot);
			if (CorrelationVars.contains(LeftDot)) {
				NOMETABLE = Utility_2.getTableFromCorrelation(LeftDot, this);
				MyTable.put(AttributoDot, NOMETABLE);
			} else
				MyTable.put(Attributo, LeftDot); // per chiave della Hashtable
													// solo suffisso attributo
		}

		InputStream COND = new ByteArrayInputStream(condition.getBytes());
		Tokenizer tCOND = new Tokenizer(COND);
		MyPrintWriter output = new MyPrintWriter();
		try {
			// MyCONDExp is an inherited field and is overwritten on each call.
			MyCONDExp = ParseExpression.parse(tCOND, false,
					false, output);
			selFactor = MyCONDExp.selectivity(MyTable);
		} catch (Exception ee) {
			MyCONDExp = new BoolConst(true);
			// If parsing or selectivity fails, the factor is 1 and the estimate equals the
			// child's.
			selFactor = 1;
		}

		System.out.println("\nphyNodeFilter Erec() Erec : " + ErecOpE
				* selFactor + " selFactor " + selFactor + " Cond "
				+ MyCONDExp + " Hashtable " + MyTable
				+ "\ngetResultAttributes " + this.getResultAttributes()
				+ "\ngetAttributes " + this.getAttributes());
		// Rounded up. For example, 1000 child records with selectivity 0.0333 gives 33.3, which
		// becomes 34.
		return Math.ceil(ErecOpE * selFactor);
	}

	@Override
	public double Erec() { // PhysicalNodeFilter

		double ErecOpE = 0.0;
		double selFactor = 0.0;
		Vector<String> attrsVector = new Vector<String>(0, 1);
		LinkedList<String> attrs = this.getAttributes();
		LinkedList<String> CorrelationVars = Utility_2.findCorrelations(this);
		System.out.println("\nphyNodeFilter Erec() CorrelationVars : "
				+ CorrelationVars);
		attrsVector = Utility_2.vectorFromLinkedList(attrs);

		// Starts from the child's record estimate, taken from left before right, or 0 with no
		// child, so the result is then 0 whatever the selectivity.
		if (left != null)
			ErecOpE = left.Erec();
		else if (right != null)
			ErecOpE = right.Erec();

		Hashtable MyTable = new Hashtable();
		String LeftDot = "";
		String Attributo = "";
		String AttributoDot = "";
		String NOMETABLE = "";
		for (int i = 0; i < attrsVector.size(); i++) {
			AttributoDot = attrsVector.elementAt(i);
			Attributo = Utility_2.suffix(AttributoDot);
			LeftDot = Utility_2.prefix(AttributoDot);
			if (CorrelationVars.contains(LeftDot)) {
				NOMETABLE = Utility_2.getTableFromCorrelation(LeftDot, this);
				MyTable.put(AttributoDot, NOMETABLE);
			} else
				MyTable.put(Attributo, LeftDot); // per chiave della Hashtable
													// solo suffisso attributo
		}

		// Parses the current condition, which is the rewritten form if createPhysicalOp has
		// already run.
		InputStream COND = new ByteArrayInputStream(condition.getBytes());
		Tokenizer tCOND = new Tokenizer(COND);
		MyPrintWriter output = new MyPrintWriter();
		try {
			MyCONDExp = ParseExpression.parse(tCOND, false,
					false, output);
			selFactor = MyCONDExp.selectivity(MyTable);
		} catch (Exception ee) {
			MyCONDExp = new BoolConst(true);
			selFactor = 1;
		}

		System.out.println("\nphyNodeFilter Erec() Erec : " + ErecOpE
				* selFactor + " selFactor " + selFactor + " Cond "
				+ MyCONDExp + "\nHashtable " + MyTable
				+ "\ngetResultAttributes " + this.getResultAttributes()
				+ "\ngetAttributes " + this.getAttributes());

		// Rounded up to a whole number of records.
		return Math.ceil(ErecOpE * selFactor);
	}

	@Override
	public String ErecEstimateFormula() {
		// The displayed formula for Erec: the condition's selectivity times the child's record
		// estimate.
		return "fs(Cond) * Erec(O) = ";
	}

	@Override
	public String AccessCostEstimateFormula() {
		// Matches AccessCost, which is the child's cost alone.
		return "C(O) = ";
	} // PhysicalNodeFilter
    
	@Override
	public int NPag()   // PhysicalNodeFilter
	{ int nPag = 0;
	  int SizeResultRecord = SizeOfResultType(ResultAttributesType);

	  // The result-record size times the record estimate, divided by 486.0 and rounded up. For
	  // example, 50 × 100 / 486 = 10.29 gives 11 pages. This calls Erec, which parses the
	  // condition again.
	  nPag =  (int)Math.ceil(SizeResultRecord*Erec()/486.0);
	  return nPag;
   }
	
	@Override
	public LinkedList<String> getResultAttributes() {
		// PhysicalNodeFilter
		LinkedList<String> attr = getAttributes();
		LinkedList<String> attributesResult = new LinkedList<String>();
		System.out.println("\nPhyNodeFilter getAttributes(): " + attr);
		// A filter keeps the child's columns, so the child's result attributes are returned as
		// they are. With no child the list is empty.
		if (left != null)
			attributesResult = left.getResultAttributes();
		else if (right != null)
			attributesResult = right.getResultAttributes();

		System.out.println("PhyNodeFilter getResultAttributes: "
				+ attributesResult + "\n");
		return attributesResult;
	}
	
}	
// PhysicalNodeFilter
