/*
 * Models a binary join node in a logical plan tree and lets the user set its join condition from a
 * popup menu. updateMenu runs when a child changes. It rebuilds the list of attributes available
 * from both children and the popup: radio items for first parameter, operator and second
 * parameter, plus Equi Join, Natural Join and Enter condition checkboxes. itemStateChanged reacts
 * to those items by filling the four parameters slots (first parameter, operator, second
 * parameter, whole condition) and refreshing the button text, tooltip and condition. The menus and
 * button groups exist only after a updateMenu call that has both children and no clashing
 * attribute names, so that call must come before any selection is handled.
 */
package mivalia;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * A join node with two children, left and right; its condition comes either from the four
 * parameters slots or from a whole condition text kept in slot 3.
 */
public class LogicNodeJoin extends LogicTreeNode
{
    /**
     * Set to "Natural" once a natural join is confirmed and cleared by updateMenu;
     * getAttributesResult checks it with contains("Natural").
     */
    public String natural="";
    
	private static final long serialVersionUID = 4039857569755681639L;

	/**
	 * Only printed by updateMenu for tracing; attributesTypeResult and getAttributesResult use
	 * local lists of the same name that hide this field.
	 */
	private LinkedList<String> attributesResult = new LinkedList<String>();
	
	/**
	 * The three condition submenus, created fresh by each full updateMenu call and null before the
	 * first one.
	 */
	private JMenu param1;
	private JMenu operator;
	private JMenu param2;
	/**
	 * Each group makes the radio items of one submenu exclusive, so choosing a new item deselects
	 * the old one and fires a DESELECTED event for it.
	 */
	private ButtonGroup param1Group;
	private ButtonGroup operatorGroup;
	private ButtonGroup param2Group;
	
	
	/**
	 * Constructor: sets arity, alignment and size
	 * 
	 */
	public LogicNodeJoin(Font treeFont, LogicPlanEditor _dialog)
	{
		super(treeFont,_dialog);
		// Two operands are expected, read through the inherited left and right references.
		arity = 2;
		setHorizontalAlignment(AbstractButton.CENTER);
        setSize(130, 40);
		
	}
	
	/**
	 * Join condition currently set on this node.
	 */
	public String condition = "";
	
	/**
	 * Only read by the equi-join branch of itemStateChanged, which indexes it at 2*idx and
	 * 2*idx+1, so it needs two entries for each pair that generateEquiJoinCondition returns.
	 */
	public LinkedList<Integer> corr;
	
	// this removes selection from the condition menu
	private void resetConditionMenu() {
		
		// A grouped radio item cannot simply be switched off, so each selected item is replaced at
		// the same index z by a new unselected one. The new item copies its text and action
		// command, which keeps the menu order and what itemStateChanged parses.
		for (int z = 0; z < param1.getMenuComponentCount(); z++) {
			if (param1.getMenuComponent(z) instanceof JRadioButtonMenuItem) {
				JRadioButtonMenuItem thisRadio = (JRadioButtonMenuItem) param1.getMenuComponent(z);
				if (thisRadio.isSelected()) {
					String text = thisRadio.getText();
					String cmd = thisRadio.getActionCommand();
					param1.remove(thisRadio);
					thisRadio = new JRadioButtonMenuItem();
					param1.insert(thisRadio, z);
					thisRadio.setText(text);
					thisRadio.setActionCommand(cmd);
					// The new item needs the listener and group again, or later picks of it would
					// not reach itemStateChanged or stay exclusive.
					thisRadio.addItemListener(this);
					param1Group.add(thisRadio);
				}
			}
		}
		
		for (int z = 0; z < param2.getMenuComponentCount(); z++) {
			if (param2.getMenuComponent(z) instanceof JRadioButtonMenuItem) {
				JRadioButtonMenuItem thisRadio = (JRadioButtonMenuItem) param2.getMenuComponent(z);
				if (thisRadio.isSelected()) {
					String text = thisRadio.getText();
					String cmd = thisRadio.getActionCommand();
					param2.remove(thisRadio);
					thisRadio = new JRadioButtonMenuItem();
					param2.insert(thisRadio, z);
					thisRadio.setText(text);
					thisRadio.setActionCommand(cmd);
					thisRadio.addItemListener(this);
					param2Group.add(thisRadio);
				}
			}
		}
		
		for (int z = 0; z < operator.getMenuComponentCount(); z++) {
			if (operator.getMenuComponent(z) instanceof JRadioButtonMenuItem) {
				JRadioButtonMenuItem thisRadio = (JRadioButtonMenuItem) operator.getMenuComponent(z);
				if (thisRadio.isSelected()) {
					String text = thisRadio.getText();
					String cmd = thisRadio.getActionCommand();
					operator.remove(thisRadio);
					thisRadio = new JRadioButtonMenuItem();
					operator.insert(thisRadio, z);
					thisRadio.setText(text);
					thisRadio.setActionCommand(cmd);
					thisRadio.addItemListener(this);
					operatorGroup.add(thisRadio);
				}
			}
		}
		
		// Disabled because a whole condition is now in force; each checkbox's deselect path turns
		// them back on.
		param1.setEnabled(false);
		operator.setEnabled(false);
		param2.setEnabled(false);
	}
	
	/**
	 * Event handler that detects selection of condition parameters
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Any exception in the handler, such as an index out of range while reading corr, is
		// caught below and its stack trace shown in a message box.
		try {
			// step 1: get the component with the change of state
			JMenuItem radioButton = (JMenuItem) e.getItem();
			// Commands set by updateMenu are "EQUIJOIN:", "NATURAL:", "EXPRESSION:", "OP:<op>",
			// "P1:<attr>" and "P2:<attr>".
			String upCmd = radioButton.getActionCommand();
			
			if (upCmd.equals("EQUIJOIN:")) {
				// Unticking Equi Join empties all four slots, re-enables the parameter menus,
				// shows the bare label and tells the parent before returning.
				if (e.getStateChange() != ItemEvent.SELECTED) {
					parameters.set(0, "");
					parameters.set(1, "");
					parameters.set(2, "");
					parameters.set(3, "");
					
					param1.setEnabled(true);
					operator.setEnabled(true);
					param2.setEnabled(true);

					setText(typeToString());
					setToolTipText(typeToStringSimple());
					
					if(parent != null) parent.updateMenu(this);
					return;
				}
				
				// deselect joincondition
				for (int w = 0; w < popupMenu_1.getComponentCount(); w++) {
					if (popupMenu_1.getComponent(w) instanceof JCheckBoxMenuItem) {
						JCheckBoxMenuItem thisCheckBox = (JCheckBoxMenuItem) popupMenu_1.getComponent(w);
						if (thisCheckBox != radioButton)
							thisCheckBox.setSelected(false);
					}
				}
				// Clears any single-parameter picks and locks those menus while the equi-join
				// condition applies.
				resetConditionMenu();
				
				// corr is read as index pairs. Even positions index the left child's attributes
				// and odd positions the right child's. A single pair fills slots 0 to 2; several
				// pairs become one text in slot 3, with "=" in slot 1.
				LinkedList<StringPairComp> equiCond = Utility_2.generateEquiJoinCondition(left, right, this); 
				// Only the size of equiCond decides the case; the attribute names themselves come
				// from corr and the children's attribute lists.
				if (equiCond.size() == 1) {
					String leftParam = left.getAttributes().get(corr.get(0).intValue());
					String rightParam = right.getAttributes().get(corr.get(1).intValue());
					parameters.set(0, leftParam);
					parameters.set(1, "=");
					parameters.set(2, rightParam);
				}
				else if (equiCond.size() > 1) {
					// Example: corr [0,1,2,0] with two pairs gives "L0 = R1 AND L2 = R0 AND ",
					// where Ln and Rn are left and right attribute n; the trailing " AND " is cut
					// below.
					Iterator<StringPairComp> p = equiCond.iterator();
					String cond = "";
					int idx = 0;
					while (p.hasNext()) {
						StringPairComp sp = p.next();
						String leftParam = left.getAttributes().get(corr.get(idx*2).intValue());
						String rightParam = right.getAttributes().get(corr.get(idx*2+1).intValue());
						cond += leftParam + " = " + rightParam + " AND ";
						idx++;
					}
					parameters.set(1, "=");
					// The 5 characters removed are the final " AND ", so "x = y AND u = v AND "
					// becomes "x = y AND u = v".
					parameters.set(3, cond.substring(0, cond.length()-5));
				}
				
			}
			else if (upCmd.equals("NATURAL:")) {
				// Unticking Natural Join empties the slots and condition and resets attributes to
				// the left attributes followed by the right ones.
				if (e.getStateChange() != ItemEvent.SELECTED) {
					parameters.set(0, "");
					parameters.set(1, "");
					parameters.set(2, "");
					parameters.set(3, "");
					
					param1.setEnabled(true);
					operator.setEnabled(true);
					param2.setEnabled(true);

					setText(typeToString());
					setToolTipText(typeToStringSimple());
					condition = "";
					//Il prefisso è il nome della tabella e il suffisso identifica l'attributo
					System.out.println("\nitemStateChanged ATTRIBUTI PER LA CONDIZIONE : \n"+"left.getAttributes() "+left.getAttributes()+ " right.getAttributes() "+right.getAttributes() );
					attributes = new LinkedList<String> (left.getAttributes());
					attributes.addAll(right.getAttributes());
					if(parent != null) parent.updateMenu(this);
					return;
				}
				// With a child missing the handler returns and nothing changes.
				if (right != null && left != null)
				{
					System.out.println("\nitemStateChanged ATTRIBUTI PER LA natCond : \n"+"left.getAttributes() "+left.getAttributes()+ " right.getAttributes() "+right.getAttributes() );
					attributes = new LinkedList<String> (left.getAttributes());
					attributes.addAll(right.getAttributes());
					String natCond = "";
					// riempio natCond con le coppie di attributi di tabelle diverse che hanno lo stesso suffisso
					for(int j = 0;j < attributes.size();j++)
					{

						// Two entries pair when their prefixes differ and their suffixes match.
						// Entry k is then removed, so the list shrinks and that entry cannot pair
						// again. Example: three entries where j = 0 and k = 2 match leave two
						// entries after "x = y AND " is appended.
						for(int k = 0;k < attributes.size();k++)
						{
							if(j != k && !attributes.get(j).equals("") && !attributes.get(k).equals("") &&                      // solo se sono diversi, se uno dei due è vuoto non fare nulla
									! Utility_2.prefix(attributes.get(j)).equals(Utility_2.prefix(attributes.get(k)))    
									                                                                                                //  solo se hanno prefissi (tabelle) diversi
									&&Utility_2.suffix(attributes.get(j)).equals(Utility_2.suffix(attributes.get(k))  ))             // e suffissi (attributi) uguali
									
								{
									natCond += attributes.get(j)+" = "+attributes.get(k)+" AND ";
									attributes.remove(k);
								}
						}
					}
					
					
					System.out.println("\nitemStateChanged prima di refactorText(natCond) natCond : \n"+natCond );
					refactorText(natCond);
					System.out.println("\nitemStateChanged dopo di refactorText(natCond) natCond : \n"+natCond );
					// Drops the final " AND "; if no pair matched, the condition is the literal
					// "true".
					if(natCond.length() > 5) natCond = natCond.substring(0, natCond.length() - 5);
					if (natCond.equals("")) natCond = "true";
					// dispCond is only for the confirmation dialog; natCond keeps the full names
					// stored in condition.
					String dispCond = refactorText(natCond);

					String ref = "";			
					// The delimiters are returned as tokens, so operators and spaces are kept and
					// ref rebuilds the text. Only tokens with a non-empty alias whose prefix
					// matches their own are shortened to their suffix.
					StringTokenizer rf = new StringTokenizer(dispCond, "+-*/^()><=, \n", true);
					while (rf.hasMoreTokens())
					{
						String thisToken = rf.nextToken();
						if (!Utility_2.getAlias(thisToken, this).equals("") && Utility_2.prefix(Utility_2.getAlias(thisToken, this)).equals(Utility_2.prefix(thisToken)) )
							ref += Utility_2.suffix(thisToken);    // elimina tabella e qualificatori  .
						else
							ref += thisToken;
					}
					dispCond = ref; 
					// Any answer other than Yes, including closing the dialog, returns before
					// condition is changed.
					int confirm = JOptionPane.showConfirmDialog(this,
				             "This will set the condition to " + dispCond + ". Do you confirm ?", 
				             "Natural join", JOptionPane.YES_NO_OPTION);

				           if(confirm != JOptionPane.YES_OPTION){
						       return;
						       }
							condition = natCond;
							System.out.println("\nitemStateChanged condition= natCond : \n"+condition);
							// The three checkboxes are not in a ButtonGroup, so the others are
							// unticked by hand.
							for (int w = 0; w < popupMenu_1.getComponentCount(); w++) {

								if (popupMenu_1.getComponent(w) instanceof JCheckBoxMenuItem) {
									JCheckBoxMenuItem thisCheckBox = (JCheckBoxMenuItem) popupMenu_1.getComponent(w);
									if (thisCheckBox != radioButton)
										thisCheckBox.setSelected(false);
								}
							}
							resetConditionMenu();
							// If every entry was paired away, the handler returns here, before
							// natural is set and before the parent is notified.
							if (attributes.isEmpty())
							{
								return;
								}
							if(parent != null) parent.updateMenu(this);
							// Lets getAttributesResult drop right-hand attributes whose suffix
							// already appears on the left.
							natural = "Natural";

							String buttonText = "";

							buttonText += typeToString();
							if(condition.equals("")) condition = "true";
							buttonText += (condition);
							
							setText(typeToString());
							setToolTipText(typeToStringSimple()+"Natural join \n");
							if(parent != null) parent.updateMenu(this);
							return;
				
				
				}
				else return;
				
			}
		
			// A grouped radio item fires DESELECTED when another is picked, so those events are
			// ignored. Unticking Enter condition clears slot 3, re-enables the menus, then falls
			// through with no dialog so the text is rebuilt.
			if (e.getStateChange() != ItemEvent.SELECTED) {
				if (!upCmd.equals("EXPRESSION:")) return;
				parameters.set(3, "");
				
				param1.setEnabled(true);
				operator.setEnabled(true);
				param2.setEnabled(true);

				if(parent != null) parent.updateMenu(this);
			}

			// step 2: ovewrite the selected parameter
			boolean expEntered = false;
			// "P1:R.a" splits into "P1" and "R.a"; "EXPRESSION:" yields only "EXPRESSION", so no
			// second token is read for it.
			StringTokenizer st = new StringTokenizer(upCmd, ":");
			String p1 = st.nextToken();
			System.out.println("token p1 : "+p1);
			if (p1.equals("OP")) {
				String op = st.nextToken();
				parameters.set(1, op);
			}
			else if (p1.equals("P1")) {
				parameters.set(0, st.nextToken());
			}
			else if (p1.equals("P2")) {
				parameters.set(2, st.nextToken());
			}
			else if (p1.equals("EXPRESSION") && e.getStateChange() == ItemEvent.SELECTED) {
				
				// dialog to enter selection condition
				String expression = JOptionPane.showInputDialog(this,
				    "Enter expression for join condition ",
				    "Enter Expression",
				    JOptionPane.QUESTION_MESSAGE);

				// deselect joincondition
				for (int w = 0; w < popupMenu_1.getComponentCount(); w++) {
					if (popupMenu_1.getComponent(w) instanceof JCheckBoxMenuItem) {
						JCheckBoxMenuItem thisCheckBox = (JCheckBoxMenuItem) popupMenu_1.getComponent(w);
						if (thisCheckBox != radioButton)
							thisCheckBox.setSelected(false);
					}
				}
				
				// Cancelling the input dialog returns after the other checkboxes have been
				// unticked, with no slot changed.
				if (expression == null) return;
				
				parameters.set(3, expression);
				expEntered = true;
				// Locked like the other whole-condition choices; unticking the checkbox unlocks
				// them.
				param1.setEnabled(false);
				operator.setEnabled(false);
				param2.setEnabled(false);
			}
			
			// step 3: generate the button text
			Iterator<String> i = parameters.iterator();
			// Both strings get each slot plus a space. Example: ["R.a","=","S.b",""] gives "R.a =
			// S.b  ".
			String buttonText = "";
			String toolTipText = "";
			p1="";
			while (i.hasNext()) {  // itera all'interno dei parametri
				p1 = i.next();
				if(!p1.contains(".")){
				buttonText += p1 + " ";	
				toolTipText += p1 + " ";
				}
				else {
				toolTipText += p1 + " ";	
				buttonText += p1 + " ";
				}
				
			}
			String joinType;
			// Any operator other than "=" is labelled a theta join. While a parameter is still
			// missing and slot 3 holds no whole condition, the popup is reopened; once complete,
			// updateMenu(this) notifies the parent.
			if (!parameters.get(1).equals("=")) {
				// theta join
				if (parameters.get(3).equals("") && (parameters.get(0).equals("") || parameters.get(2).equals(""))) {
					joinType = "(θ-join)";
					popupMenu_1.setVisible(true);
				} else {
					joinType = "(θ-join)";
					// Calling updateMenu with this node as child resets condition and natural,
					// rebuilds attributes and notifies the parent, then returns without rebuilding
					// the popup, so the selections survive.
					updateMenu(this);
				}
			}
			else {
				
				// equi join (possibly natural join)
				if (parameters.get(3).equals("") && (parameters.get(0).equals("") || parameters.get(2).equals(""))) {
					joinType = "(equi-join)";
					popupMenu_1.setVisible(true);
				} else {
					joinType = "(equi-join)";
					updateMenu(this);
				}
				
			}
			
			// preprocessing condition text for html
			// A whole condition in slot 3 replaces the parameter text. "<" and ">" are escaped
			// only for the button, because its text is HTML; the tooltip keeps the raw text.
			if (!parameters.get(3).equals("")) {
				String condForHTML = Utility_2.myReplaceAll("<" , "&lt;", parameters.get(3));
				condForHTML = Utility_2.myReplaceAll(">" , "&gt;", condForHTML);
				buttonText = condForHTML;
				toolTipText = parameters.get(3);
			}

			// step 4: update button text and tooltip
			setText(typeToString()+" "+buttonText);
			setToolTipText(typeToString()+" "+toolTipText+" "+joinType);
			System.out.println("\nLogicNodeJoin ItemStateChanged condition: "+toolTipText);
			// Set after updateMenu(this), which empties condition, so the new text is not lost; it
			// holds either slot 3 or the joined slots.
			condition = toolTipText;
			}catch (Exception ex)
			{
				// A throwaway frame serves as owner of the message box; the trace goes both to a
				// string for the box and to standard error.
				Frame f = new Frame();
				f.setSize(200, 200);
				
	    		// print log report to string
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
	    		ex.printStackTrace( pw );
	    		ex.printStackTrace();
	    		new ExceptionMessageBox(f, sw.toString());
			}
			
		
	}
	
	
	/*
	 * String to be shown in tree nodes
	 */
	@Override
	public String typeToString()
	{
		
		// The label is the same whether or not natural is set; the null check only keeps natural
		// non-null.
		if(natural==null) natural="";
		// The "<html>" prefix makes Swing render the button text as HTML.
		return "<html><center><font face=\"Symbol\"><font size=+0> \u22c8 </font></font></center>";

		}
	

	/*
	 * Alternative String to be shown in tree nodes (when expanded)
	 */
	@Override
	public String typeToStringSimple()
	{
      
		// Plain-text form used as the tooltip base, ending in a newline.
		return "   \u2a1d   \n";
		}
	
	/**
	 * Runs after the inherited update for the given child. A null child stops there. With this
	 * node as child, it only refreshes attributes and notifies the parent. For any other child, it
	 * rebuilds the whole popup and resets the slots.
	 */
	@Override
	public	void updateMenu(LogicTreeNode child)
	{
		super.updateMenu(child);
		if (child == null) return;
		
		// Any earlier condition or natural join is dropped whenever the tree under this node
		// changes.
		condition = "";
		natural = "";
		String p1;
		String p2;
		System.out.println("Join updateMenu");
		// Without both children, attributes is empty and the popup is not rebuilt.
		if (left == null || right == null) {
			 attributes = new LinkedList<String>();
			 setText(typeToString());
			 setToolTipText(typeToString());
			 return;
		}
		
		// check if attribute names overlap
		Iterator<String> i = left.getAttributes().iterator();
		while (i.hasNext()) {
			if (!(right.getAttributes().contains(i.next())))
				continue;
			
			JOptionPane.showMessageDialog(this,
				    "The two relations need to have distinct attributes. Please rename the identical ones.",
				    "Error",
				    JOptionPane.ERROR_MESSAGE);
			setText(typeToString());
			setToolTipText(typeToString());
			attributes = new LinkedList<String>();
			return;
		}
		
			// The join exposes the left attributes followed by the right ones.
			attributes = new LinkedList<String>(left.getAttributes());
			attributes.addAll(right.getAttributes());
			
		System.out.println("\nupdateMenu JOIN  attributi menu : "+attributes);
		System.out.println("updateMenu JOIN NEL MENU SI DOVREBBERO VEDERE QUESTI : "+attributesResult);
		// This path is used by itemStateChanged to notify the parent; rebuilding the menus here
		// would discard the user's picks.
		if (child == this) {
			if(parent != null) 
				parent.updateMenu(this);
			return;
		}
		
		// Until the four slots below, parameters lists only the suffixes already seen. When a suffix
		// repeats (R.a then S.a), the new item shows the full name. The earlier item whose text is
		// the bare suffix is renamed from its action command; for param1, substring(3) drops the
		// "P1:" prefix.
		parameters = new LinkedList<String>();
		LinkedList<String> menuAttributes = new LinkedList<String>(left.getAttributes());
		menuAttributes.addAll(right.getAttributes());
		i = menuAttributes.iterator();
		// Each full call makes a new popup and new submenus and groups, so any earlier selections
		// are gone.
		popupMenu_1 = new JPopupMenu();
		param1 = new JMenu();
		operator = new JMenu();
		param2 = new JMenu();

	
		
		JMenu cond = new JMenu();
		JMenuItem jm = new JRadioButtonMenuItem();
		param1.setText("First Parameter");
		operator.setText("Operator");
		param2.setText("Second Parameter");
		cond.add(param1);
		cond.add(operator);
		cond.add(param2);
		cond.setText("Condition");
		popupMenu_1.add(cond);
		this.addPopup(this, popupMenu_1);
		param1Group = new ButtonGroup();
		param2Group = new ButtonGroup();
		operatorGroup = new ButtonGroup();
		
		// Each attribute of left then right gets one radio item in First Parameter and one in
		// Second Parameter; their action commands hold the full name.
		while (i.hasNext()) {  //attributi multiset della join dei figli
			jm = new JRadioButtonMenuItem();
			param1.add(jm);
			param1Group.add(jm);
			String attrtable=i.next();
			 p1 = Utility_2.prefix(attrtable);
			 p2 = Utility_2.suffix(attrtable);
			// If the attribute's prefix is among the names findCorrelations returns, the item
			// shows the full name, otherwise only the suffix.
			LinkedList<String> correlations = Utility_2.findCorrelations(this);//tabelle correlate
			if (correlations.contains(p1))   //se c'e' correlazione tra le tabelle
			{
	
			jm.setText(refactorText(attrtable)); 
			}
			else
			{
			jm.setText(refactorText(p2));
			}
			
			if (parameters.contains(p2)) {
				jm.setText(attrtable);
				for (int k = 0; k < param1.getItemCount(); k++) {
					Component c = param1.getItem(k);
					if (c instanceof JMenuItem) {
						JMenuItem cursor = param1.getItem(k);
						if (cursor.getText().equals(p2)) {
							cursor.setText(refactorText(cursor.getActionCommand().substring(3)));
						}
					}
				}
			
			}
			// Records the suffix so a later attribute with the same suffix is shown in full.
			parameters.add(p2);
			jm.addItemListener(this);
			// The full name after "P1:" is what itemStateChanged stores in slot 0.
			jm.setActionCommand("P1:" + attrtable);
			
			
			
			jm = new JRadioButtonMenuItem();
			param2.add(jm);
			param2Group.add(jm);
			if (correlations.contains(p1))   //  se c'e' correlazione tra le tabelle
			{
			jm.setText(refactorText(attrtable)); 
			}
			else
			{
			jm.setText(refactorText(p2));      
			}
			if (parameters.contains(p2)) {
				jm.setText(attrtable);
				for (int k = 0; k < param2.getItemCount(); k++) {
					Component c = param2.getItem(k);
					if (c instanceof JMenuItem) {
						JMenuItem cursor = param2.getItem(k);
						if (cursor.getText().equals(p2)) {
							cursor.setText(refactorText(cursor.getActionCommand()));
						}
					}
				}
			}
			jm.addItemListener(this);
			jm.setActionCommand("P2:" + attrtable);
			
			
		}
		
		// The seen-suffix list is replaced by the four condition slots: 0 first parameter, 1
		// operator, 2 second parameter, 3 whole condition.
		parameters = new LinkedList<String>();
		parameters.add("");
		parameters.add("");
		parameters.add("");
		parameters.add("");
		
		int k = 0;
		// One radio item for each entry of operators; its command "OP:<op>" puts the operator in
		// slot 1.
		for (k = 0; k < operators.length; k++) {
			jm = new JRadioButtonMenuItem();
			operator.add(jm);
			operatorGroup.add(jm);
			jm.setText(operators[k]);
			jm.addItemListener(this);
			jm.setActionCommand("OP:" + operators[k]);
		}
		
		
		// The three whole-condition checkboxes share no group; itemStateChanged unticks the others
		// itself.
		JCheckBoxMenuItem equij = new JCheckBoxMenuItem();
		equij.setText("Equi Join"); 
		equij.setActionCommand("EQUIJOIN:");
		equij.addItemListener(this);
		popupMenu_1.add(equij);
		
		equij = new JCheckBoxMenuItem();
		equij.setText("Natural Join"); 
		equij.setActionCommand("NATURAL:");
		equij.addItemListener(this);
		popupMenu_1.add(equij);
		
		equij = new JCheckBoxMenuItem();
		equij.setText("Enter condition");
		equij.setActionCommand("EXPRESSION:");
		equij.addItemListener(this);
		popupMenu_1.add(equij);
		
		
	}

	
	  @Override
	  public LinkedList<String> attributesTypeResult() 
	  {
			 // With a child missing, this node's own attributes are returned.
			 if (left == null || right == null) return getAttributes();
			 LinkedList<String> attributes = this.getAttributes();
			 LinkedList<String> attributesRightOp = right.getAttributes();
			 LinkedList< String>     leftOperand=this.left.attributesTypeResult();
			 LinkedList< String>     rightOperand=this.right.attributesTypeResult();
		   System.out.println("\nLogiNodeJOIN attributesTypeResult getAttributes(): \n"+ attributes
				    +" attributesRightOp "+attributesRightOp );
		   
			System.out.println("LogiNodeJOIN  attributesTypeResult getResultAttributes leftOp \n"
					+leftOperand+" rightOp "+rightOperand +"\n") ;
			LinkedList<String> attributesResult = new LinkedList<String>();
			LinkedList<String> attrsLeftUgualiAttrsRight = new LinkedList<String>();
	 
		     String attrLeftOperand="";
		     String attribute="";
		     Iterator<String> n =  leftOperand.iterator();  // attributi del figlio sinistro
		     Iterator<String> nn =  attributes.iterator();  // attributi del nodo
		  
	       // Walks the left child's type results in step with this node's attributes, so
	       // attributes must be at least as long as leftOperand or nn.next() throws.
	       while (n.hasNext()) { 
	    	   
	    	   attrLeftOperand=n.next();
	    	   attribute=nn.next();
	    	    if( rightOperand.contains(attrLeftOperand))
	    	    {
	    	    	attributesResult.add(attribute);
	    	    	attrsLeftUgualiAttrsRight.add(attrLeftOperand);
	    	    
	    	    }
	    	   
	    	    else
	    	    {
	    	    	attributesResult.add(attrLeftOperand);  
	    	    	
	    	    }	    	     	
	       } 
	       Iterator<String> i =  rightOperand.iterator();  // attributi del figlio destro       
	       Iterator<String> jj =  attributesRightOp.iterator();  // attributi del figlio destro   
	       String attrRightOperand="";
	       String attributeRightOp="";
	       
	       // Walks the right child's type results in step with the right child's attributes; equal
	       // lengths are needed for jj.next().
	       while (i.hasNext()) { 
	    	   attrRightOperand=i.next();
	    	   attributeRightOp=jj.next();
	    	    if( attrsLeftUgualiAttrsRight.contains(attrRightOperand))
	    	    {
	    	    	attributesResult.add(attributeRightOp);
	    	    }
	    	    else
	    	    {
	    	    	attributesResult.add(attrRightOperand);
	    	    }
	    	  
	    	    
	       }
	       System.out.println("\nLogiNodeJOIN attributesTypeResult, attributes: "+attributes+"\n");
		   
		// The list returned is this node's getAttributes() list.
		return attributes;
		  
		  
		}
	  
	@Override
	public LinkedList<String> getAttributesResult() {
		 // With a child missing, this node's own attributes are returned.
		 if (left == null || right == null) return getAttributes();
		 LinkedList<String> attributes = this.getAttributes();
		 LinkedList<String> attributesRightOp = right.getAttributes();
		 LinkedList<String> attributesLeftOp = left.getAttributes();
		 LinkedList< String>     leftOperand=this.left.getAttributesResult();
		 LinkedList< String>     rightOperand=this.right.getAttributesResult();
	   System.out.println("\nLogiNodeJOIN  getAttributesResult getAttributes(): \n"+ attributes
			    +" natural "+natural );
	   System.out.println("\nLogiNodeJOIN  getAttributesResult right.getAttributes(): \n"+" attributesRightOp "+attributesRightOp );
	   
	   System.out.println("\nLogiNodeJOIN  getAttributesResult left.getAttributes(): \n"+ " attributesLeftOp "+attributesLeftOp );
	   
		System.out.println("LogiNodeJOIN getAttributesResult getResultAttributes leftOp \n"
				+leftOperand+" rightOp "+rightOperand +"\n") ;
	  
		LinkedList<String> attributesResult = new LinkedList<String>();
		LinkedList<String> attrsLeftUgualiAttrsRight = new LinkedList<String>();
 
	     String attrLeftOperand="";
	     String attribute="";
	     String TupleVariabileRight=this.right.getCorrelation();
	     String TupleVariabileLeft=this.left.getCorrelation();
	     if(TupleVariabileLeft==null){
	    	 System.out.println("LogiNodeJOIN NON SI USA TupleVariabileLeft \n");
	     }
	     System.out.println("LogiNodeJOIN TupleVariabileRight "+TupleVariabileRight
	    		 +" TupleVariabileLeft "+ TupleVariabileLeft+"\n") ;
	     Iterator<String> n =  leftOperand.iterator();  // attributi del figlio sinistro
	     Iterator<String> nn =  attributes.iterator();  // attributi del nodo
	     
       // Each left result whose suffix also ends some right result takes this node's attribute at
       // the same position, and that suffix is recorded; other left results are kept as they are.
       while (n.hasNext()) { 
    	   
    	   attrLeftOperand=n.next();
    	   attribute=nn.next();
    	    // Example: left results [R.a, R.b] with right results [S.a] record suffix "a".
    	    if( Utility_2.mapSuffix(rightOperand).contains(Utility_2.suffix(attrLeftOperand))) //mapSuffix resitusce i suffissi di tutti gli attributi di rightOperand
    	    {
    	    	attributesResult.add(attribute);
    	    	attrsLeftUgualiAttrsRight.add(Utility_2.suffix(attrLeftOperand));
    	    
    	    }
    	   
    	    else
    	    {
    	    	attributesResult.add(attrLeftOperand);  
    	    	
    	    }	    	     	
       } 
     
       System.out.println("\nLogiNodeJOIN  getAttributesResult, attrsLeftUgualiAttrsRight: "+attrsLeftUgualiAttrsRight +"\n");
      
       Iterator<String> i =  rightOperand.iterator();  // attributi del figlio destro       
       Iterator<String> jj =  attributesRightOp.iterator();  // attributi del figlio destro   
       String attrRightOperand="";
       String attributeRightOp="";
       while (i.hasNext()) { 
    	   attrRightOperand=i.next();
    	   attributeRightOp=jj.next();
    	    // Only with natural set are right results skipped when their suffix was recorded; in
    	    // the example S.a is dropped, and without natural it is kept.
    	    if( attrsLeftUgualiAttrsRight.contains(Utility_2.suffix(attrRightOperand)) && natural.contains("Natural" ))
    	    {
    	    	continue;         
    	    }
    	    
    	     attributesResult.add(attrRightOperand); 
    	    
    	  
    	    
       }
	       System.out.println("\nLogiNodeJOIN FINE getAttributesResult, attributesResult: "+attributesResult +"\n");
	       System.out.println("\nLogiNodeJOIN FINE getAttributesResult, attributes: "+attributes +"\n");
	   
	       // Either branch returns this node's getAttributes() list.
	       if(natural.contains("Natural"))
	       {
	       return attributes;
	       }
	       else
	       {
	       return attributes;
	       }
	       
	       
	
}
}
