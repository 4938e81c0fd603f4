package mivalia;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;

/*
 * The LogicTreeNode that represents the Projection operator
 * " Single expressions can be either attribute or attributes that
 *   appeared to the right of the "AS" (i.e. the renamings) to avoid
 *   ambiguity"
 */
public class LogicNodeProjection extends LogicTreeNode {

	private static final long serialVersionUID = 6072263684787956030L;
	/* The visual menu of the renaming possibilities */
	protected JMenu AS;
	/*
	 * The internal representation of the chosen renamings, each one of them is a
	 * stringa.split(" ") = oldname newname oldprefix
	 */
	private LinkedList<String> aliases;
	/**
	 * This is unique among all of the elements in the tree. If its attributes
	 * are put into the aliases structure of an expression in the environment
	 * then it was defined by this node
	 */
	private int uniqueId;
	// E' l'ambiente di valutazione
	private Environment exprEnv;
	private LinkedList<String> attributesResult = new LinkedList<String>();
	private LinkedList<String> stringaSelect = new LinkedList<String>();

	/**
	 * Constructs a new projection operator tree node
	 * 
	 * @param treeFont -
	 *            The font that will be used for displaying
	 * @param _dialog -
	 *            A reference to the dialog that the tree resides in
	 * @param _exprEnv -
	 *            A reference to environment we will be posting expressions to,
	 *            thus exprEnv is the environment that an expression involving
	 *            this project would see as containing its parameters
	 */
	public LogicNodeProjection(Font treeFont, LogicPlanEditor _dialog,
			Environment _exprEnv) {
		super(treeFont, _dialog);
		arity = 1;
		exprEnv = _exprEnv;
		aliases = new LinkedList<String>();
		// Drawn from the same sequence as expression numbers, it marks which environment
		// expressions this node defined.
		uniqueId = expressionSeqNumber();
		setSize(130, 35);
		setText(typeToString());
		setToolTipText(typeToStringSimple());
		setHorizontalAlignment(SwingConstants.CENTER);
	}
	
		/**
		 * getAlias(String attribute)
		 * Returns the old name of attribute to which
		 * attribute has been renamed in the linked list aliases
		 * for this projection, returns "" if attribute is not an alias.
		 *
		 * @param attribute The attribute to find the old name for
		 *
		 * @return The old name for the attribute and "" if it is not an alias.
		 */
		public String getAlias(String attribute) {
			// Each alias entry is "oldname newname oldprefix" split on whitespace, so names must
			// never contain spaces. An entry with fewer tokens makes nextToken throw. The match is
			// on the new name, ignoring case, and the first match wins.
			Iterator<String> i = aliases.iterator();
			while (i.hasNext()) {
				StringTokenizer aliasst = new StringTokenizer(i.next());
				String oldname = aliasst.nextToken();
				if (aliasst.nextToken().equalsIgnoreCase(attribute)) {
					return oldname;
				}
			}
			return "";
		}

		/**
		 * hasAlias(String oldname, String oldprefix)
		 * Returns true if the old name oldname has been mapped in the linked list aliases
		 * with this prefix, returns false otherwise.
		 *
		 * @param oldname The old name that was renamed
		 * @param oldprefix The hierarchical prefix to the old name
		 * @return true if such a renaming exists, false otherwise.
		 */
		public boolean hasAlias(String oldname, String oldprefix) {
			// Matches on the first and third tokens, old name and old prefix; the new name is
			// skipped.
			Iterator<String> i = aliases.iterator();
			while (i.hasNext()) {
				StringTokenizer aliasst = new StringTokenizer(i.next());
				if (aliasst.nextToken().equalsIgnoreCase(oldname)) {
					aliasst.nextToken();
					if (aliasst.nextToken().equalsIgnoreCase(oldprefix)) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Adds a prefix in front of the old prefix of the alias with the given
		 * attribute name and prefix if it has one, otherwise do nothing.
		 * 
		 * @param prefix
		 * @param attributeName
		 * @param attributePrefix
		 */
		void addPrefixToAliasList(String prefix, String attributeName,
				String attributePrefix) {
			Iterator<String> i = aliases.iterator();
			int index = 0;
			while (i.hasNext()) {
				StringTokenizer aliasst = new StringTokenizer(i.next());
				String oldname = aliasst.nextToken();
				if (oldname.equalsIgnoreCase(attributeName)) {
					String newname = aliasst.nextToken();
					String oldprefix = aliasst.nextToken();
					if (oldprefix.equalsIgnoreCase(attributePrefix)) {
						// set() is not a structural change, so replacing the entry while the
						// iterator is open does not throw ConcurrentModificationException; add or
						// remove here would. Every matching entry is updated, e.g. prefix "T" on
						// old prefix "R" gives "T.R".
						aliases.set(index, oldname + " " + newname + " " + prefix
								+ "." + oldprefix);
					}
				}
				index++;
			}
		}

		/**
		 * Replace the prefix of an attribute in a list of aliases stored at
		 * the node, if as alias to be renamed if present.
		 * 
		 * @param newPrefix
		 * @param attributeName
		 * @param attributePrefix
		 */
		void replacePrefixInAliasList(String newPrefix, String attributeName,
				String attributePrefix) {
			// The old prefix is replaced whole rather than extended.
			Iterator<String> i = aliases.iterator();
			int index = 0;
			while (i.hasNext()) {
				StringTokenizer aliasst = new StringTokenizer(i.next());
				String oldname = aliasst.nextToken();
				if (oldname.equalsIgnoreCase(attributeName)) {
					String newname = aliasst.nextToken();
					String oldprefix = aliasst.nextToken();
					if (oldprefix.equalsIgnoreCase(attributePrefix)) {
						aliases.set(index, oldname + " " + newname + " "
								+ newPrefix);
					}
				}
				index++;
			}
		}

		/**
		 * Returns the prefix stored with the alias whose new name is attribute,
		 * returns "" if there is none.
		 *
		 * @param attribute The alias to the oldname that we were looking for
		 * @return The prefix and "" if it is not an alias.
		 */
		String getAliasPrefix(String attribute) {
			Iterator<String> i = aliases.iterator();
			while (i.hasNext()) {
				StringTokenizer aliasst = new StringTokenizer(i.next());
				aliasst.nextToken();
				if (aliasst.nextToken().equalsIgnoreCase(attribute)) {
					return aliasst.nextToken();
				}
			}
			return "";
		}

		/**
		 * Returns the new name mapped from the old name attribute in
		 * the list of aliases.
		 *
		 * @param attribute The old name that the alias was mapped from
		 * @return The new name and "" if it is not an alias.
		 */
		public String getAliasFromOldName(String attribute) {
			Iterator<String> i = aliases.iterator();
			while (i.hasNext()) {
				StringTokenizer aliasst = new StringTokenizer(i.next());
				String oldname = aliasst.nextToken();
				if (oldname.equalsIgnoreCase(attribute)) {
					return aliasst.nextToken();
				}
			}
			return "";
		}

	public Object clone() {
		LogicNodeProjection cloned = (LogicNodeProjection) super.clone();
		// The alias list is copied so edits to the clone do not change this node's renamings.
		cloned.aliases = new LinkedList<String>(aliases);
		return cloned;
	}

	/**
	 * build/rebuilds the menutext used for display and the tooltip from the
	 * attribute lists and queries the environment for aliases to display
	 */
	private void generateTexts() {
		String buttonText1 = "";
		String toolTipText = "";
		Iterator<String> i = parameters.iterator();
		Iterator<String> j = attributes.iterator();
		String a, a2;
		// parameters and attributes are walked in step, so attributes must have at least as many
		// entries as parameters or j.next() throws.
		while (i.hasNext()) {
			String p = i.next();
			a = getAlias(p);
			String thisattr = j.next();
			StringTokenizer st = new StringTokenizer(thisattr, ".");
			String prefix = st.nextToken();
			// The text after the first '.'. Without a '.' indexOf gives -1, so this is the whole
			// string.
			String p2 = thisattr.substring(thisattr.indexOf('.') + 1);
			a2 = getAlias(p2);
			System.out.println("\nLogicalNodeProjection generateTexts   buttonText1: " + buttonText1+" prefix= "+ prefix+" a= "+ a+" a2= "+ a2+" p2= "+ p2+" p= "+ p);
			if (a.equals("")) {
				a = a2;
			}
			if (prefix.startsWith("_Projection") && !a2.equals("")) {
				buttonText1 = buttonText1 + a + " AS " + p2 + ", ";
				System.out.println("\nLogicalNodeProjection generateTexts   buttonText2: " + buttonText1+" prefix= "+ prefix+" a= "+ a);
			} else if (!a.equals("")) {
				System.out.println("\nLogicalNodeProjection generateTexts   buttonText3: " + buttonText1+" prefix= "+ prefix+" a= "+ a);
				// Correlated prefixes, and names renamed to themselves, are shown with the table
				// prefix instead.
				if (!a.equals(p) && !Utility_2.findCorrelations(this).contains(prefix)) {
					buttonText1 = buttonText1 + a + " AS " + p + ", ";
				}
				else buttonText1 = buttonText1 +prefix+"."+a2+ " AS " +p2+ ", ";
				System.out.println("\nLogicalNodeProjection generateTexts   buttonText4: " + buttonText1+" prefix= "+ prefix+" a= "+ a+" a2= "+ a2+" p2= "+ p2+" p= "+ p);
			} else
				buttonText1 = buttonText1 + p + ", ";
			if (!a2.equals("")) {
				toolTipText = toolTipText + a + " AS " + p2 + ", ";
			} else
				toolTipText = toolTipText + thisattr + ", ";
			System.out.println("\nLogicalNodeProjection generateTexts  toolTipText: " + toolTipText+" prefix= "+ prefix+" a= "+ a+" a2= "+ a2+" p2= "+ p2+" p= "+ p);
		}
		System.out.println("\ngenerateTexts PROJECTION  buttonText5: " + buttonText1);
		System.out.println("\ngenerateTexts PROJECTION toolTipText : " + toolTipText);
		System.out.println("\ngenerateTexts PROJECTION COSA DOVREBBE ESSERCI : " + getStringaSelect());
		// Strip the trailing ", ", e.g. "a, b, " becomes "a, b". typeToString ends in an open
		// <sub>, so the list renders as a subscript.
		if (buttonText1.length() > 2) { // Strip the trailing ", "
			setText(typeToString()
					+ buttonText1.substring(0, Math.max(0,
							buttonText1.length() - 2)));
		} else {
			setText(typeToString());
		}
		if (toolTipText.length() > 2) {
			setToolTipText(typeToStringSimple()
					+ toolTipText.substring(0, Math.max(0, toolTipText.length() - 2)));
		} else {
			setToolTipText(typeToString());
		}
	}

	/*
	 * Overrides remove(), which is called when the node is removed, by removing
	 * the expressions defined by this node from the environment this node is
	 * supposed to edit.
	 */
	public void remove() {
		super.remove();
		Iterator<String> j = attributes.iterator();
		while (j.hasNext()) {
			String thisAttr = j.next();
			int id = exprEnv.getExprId(thisAttr);
			// Only expressions registered with this node's id are removed; those of other nodes
			// stay in the environment.
			if (id == uniqueId) {
				// This expr belongs to this node, delete it from the
				// environment
				exprEnv.removeExpression(thisAttr);
			}
		}
	}

	/**
	 * actionPerformed Called when the user cicks 'AS'
	 */
	@SuppressWarnings("unused")
	public void actionPerformed(ActionEvent e) {
		try {
			@SuppressWarnings("unused")
			StringTokenizer st;
			String upCmd = e.getActionCommand();
			if (upCmd.startsWith("_AS ")) {
				String newname, oldname, oldprefix, oldparam;
				st = new StringTokenizer(upCmd);
				st.nextToken();
				oldname = st.nextToken();
				// Splits "T.a.b" into prefix "T" and oldparam "a.b". A name without '.' throws
				// here and is reported through the catch below.
				st = new StringTokenizer(oldname, ".");
				oldprefix = st.nextToken();
				oldparam = st.nextToken();
				while (st.hasMoreTokens())
					oldparam = oldparam + "." + st.nextToken();
				// old name is now the name attribute with the table (if it has
				// any) prefixed
				if (!(hasAlias(oldparam, oldprefix) || !getAlias(oldparam)
						.equals(""))) {
					newname = JOptionPane
							.showInputDialog(this, 
							"Enter name for alias of "
							+ refactorText(oldname), "Enter Name",
							JOptionPane.QUESTION_MESSAGE);
					if (newname == null || newname.trim().equals(""))
						return;
					// Strip all whitespace from the name so we dont get weird
					// results from parameters like "We Bj"
					StringTokenizer elimSpace = new StringTokenizer(newname, " ");
					String nospace = "";
					while (elimSpace.hasMoreTokens()) {
						nospace = nospace + elimSpace.nextToken();
					}
					newname = nospace;
					if (oldprefix.startsWith("_Projection")) {
						String check = exprEnv.getExpression(newname);
						if (check.equals("") && getAlias(newname).equals("")) {
							String expr = exprEnv.getExpression(oldname);
							// An expression defined by this node is held in parameters as its
							// expression text, not as its suffix, so that text is what has to be
							// removed.
							if (exprEnv.getExprId(oldname) == uniqueId)
								parameters.remove(expr);
							else
								parameters.remove(oldparam);
							parameters.add(newname);
							attributes.add(oldprefix + "." + newname);
							aliases.add(oldparam + " " + newname + " "
									+ oldprefix);
							exprEnv.addAlias(oldname, oldprefix + "."
									+ newname);
							// Rewrite the action commands of the check box and of the AS entry to
							// the renamed attribute, so a later deselect or rename finds
							// "prefix.newname". Elements that are not check boxes, such as the AS
							// submenu, fail the cast and are skipped.
							MenuElement m[] = popupMenu_1.getSubElements();
							JCheckBoxMenuItem cursor = null;
							for (int i = 0; i < m.length; i++) {
								try {
									cursor = (JCheckBoxMenuItem) m[i];
								} catch (ClassCastException ex) {
									continue;
								}
								if (cursor.getActionCommand().equals(oldname))
									cursor
											.setActionCommand(oldprefix + "."
													+ newname);
							}
							for (int i = 0; i < AS.getItemCount(); i++) {
								JMenuItem cursor2 = AS.getItem(i);
								System.out.println(cursor2.getActionCommand());
								if (cursor2.getActionCommand().equals(
										"_AS " + oldname))
									cursor2.setActionCommand("_AS " + oldprefix
											+ "." + newname);
							}
						} else {
							JOptionPane.showMessageDialog(this,
									"That name is already used",
									"Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
					} else {
						if (getAlias(newname).equals("")) // name not used
						{
							// The user did a rename on an aggregate with a
							// parameter containing a constructed projection
							// as an argument
							if (oldprefix.startsWith("_AGGREGATE")
									&& oldparam.contains("_Projection")) {
								exprEnv.addAlias(oldname, oldprefix + "."
										+ newname);
								// The selection path stores the parsed form of an aggregate over a
								// projection in parameters, so oldparam is converted to match it
								// before removal.
								oldparam = Utility_2
										.parseExpressionsInAggFun(oldparam,
												exprEnv);
							}
							parameters.remove(oldparam);
							// A parameter may be stored either as the bare name or as the full
							// "prefix.name" (on a name clash), so both forms are removed.
							parameters.remove(oldname);
							parameters.add(newname);
							attributes.add(oldprefix + "." + newname);
							aliases.add(oldparam + " " + newname + " "
									+ oldprefix);
						} else {
							JOptionPane.showMessageDialog(this,
									"That name is already used",
									"Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
					// In both branches the new "prefix.newname" has replaced the old attribute.
					attributes.remove(oldname);
					generateTexts();
					if (parent != null)
						parent.updateMenu(this);
				} else {
					JOptionPane.showMessageDialog(this,
							"Attributes can be only renamed once per node", "Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			} else
				return;
		} catch (Exception ex) {
			// Any failure, including malformed commands or alias entries, is shown with its stack
			// trace instead of propagating out of the Swing event handler.
			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}
	}
	

	/**
	 * itemStateChanged activated when check boxes in the node's menu change
	 * state. Updates the lists of attributes and parameters, prompts the user
	 * for additional information where needed
	 */
	public void itemStateChanged(ItemEvent e) {
		try {
			System.out.println("Itemstatechanged");
			JCheckBoxMenuItem c = (JCheckBoxMenuItem) e.getItem();
			String upCmd = c.getActionCommand();
			StringTokenizer st = new StringTokenizer(upCmd, ".");
			popupMenu_1.setVisible(true);
			if (upCmd.equals("EXPRESSION")) {
				String projAttr;
				String attr;
				// The user wants to use an expression so prompt them for one
				projAttr = JOptionPane.showInputDialog(this,
						"Enter expression", "Projection",
						JOptionPane.QUESTION_MESSAGE);
				if (projAttr == null)
					return;
				if (projAttr.length() == 0) {
					return;
				}
				// checkExpression returns the first unbound attribute, or "" when all are bound.
				// Whitespace is stripped only after the check.
				String wrongAttribute = Utility_2.checkExpression(projAttr, this);
				if (!wrongAttribute.equals("")) {
					JOptionPane.showMessageDialog(this, "Unbound attribute "
							+ wrongAttribute, "Enter Expression error",
							JOptionPane.ERROR_MESSAGE);
					// Something has gone wrong while trying to correlate/clean
					// the expression, an unbound identifier escaped
					return;
				}
				// Strip all whitespace from the name so we dont get weird
				// results from parameters like "We Bj"
				StringTokenizer elimSpace = new StringTokenizer(projAttr, " ");
				String nospace = "";
				while (elimSpace.hasMoreTokens()) {
					nospace = nospace + elimSpace.nextToken();
				}
				projAttr = nospace;
				parameters.add(projAttr);
				// Every expression gets a fresh sequence number, so two equal expressions get
				// distinct "_Projection<n>." attributes.
				attr = "_Projection" + expressionSeqNumber() + "." + projAttr;
				attributes.add(attr);
				// The clicked "Enter Expression" item becomes this expression's item, and a new
				// "Enter Expression" item is appended so that more can be entered.
				c.setText(projAttr);
				c.setActionCommand(attr);
				JCheckBoxMenuItem j = new JCheckBoxMenuItem();
				j.setText("Enter Expression");
				j.setActionCommand("EXPRESSION");
				j.addItemListener(this);
				popupMenu_1.add(j);
				popupMenu_1.invalidate();
				JMenuItem renamed = new JMenuItem();
				renamed.setText(refactorText(projAttr));
				renamed.setActionCommand("_AS " + attr);
				renamed.addActionListener(this);
				AS.add(renamed);
				// Tagged with uniqueId so remove() and updateMenu() can find and delete only this
				// node's expressions.
				exprEnv.addExpression(projAttr, attr, uniqueId);
			} else {
				String prefix = st.nextToken();
				String p1 = st.nextToken();
				while (st.hasMoreTokens()) {
					p1 = p1 + "." + st.nextToken();
				}
				if (upCmd.startsWith("_Projection") && e.getStateChange() != ItemEvent.SELECTED
						&& exprEnv.getExprId(upCmd) == uniqueId) {
					// An expression defined by this node was deselected:
					// drop it together with its menu entries
					StringTokenizer st2 = new StringTokenizer(upCmd, ".");
					st2.nextToken();
					String exprAttr = st2.nextToken();
					// After a rename the parameter is the expression text, not the suffix, so fall
					// back to the text recorded in the environment.
					if (parameters.contains(exprAttr)) {
						parameters.remove(exprAttr);
					} else {
						if (!parameters.contains(exprEnv.getExpression(upCmd)))
							throw new Exception("Unreachable code");
						parameters.remove(exprEnv.getExpression(upCmd));
					}
					attributes.remove(upCmd);
					exprEnv.removeExpression(upCmd);
					Iterator<String> j = aliases.iterator();
					int pos = 0,
					where = 0;
					boolean found = false;
					// Only the last matching alias is removed, because where keeps the final
					// match.
					while (j.hasNext()) {
						StringTokenizer aliasst = new StringTokenizer(j
								.next());
						aliasst.nextToken();
						if (aliasst.nextToken().equalsIgnoreCase(p1)) {
							String thisPrefix = aliasst.nextToken();
							if (thisPrefix.equalsIgnoreCase(prefix)) {
								found = true;
								where = pos;
							}
						}
						pos++;
					}
					if (found) {
						aliases.remove(where);
					}
					for (int i = 0; i < AS.getItemCount(); i++) {
						JMenuItem cursor = AS.getItem(i);
						System.out.println(cursor.getActionCommand());
						if (cursor.getActionCommand().equals("_AS " + upCmd))
							AS.remove(cursor);
					}
					popupMenu_1.remove(c);
					popupMenu_1.invalidate();
					popupMenu_1.setVisible(true);
				} else if (e.getStateChange() == ItemEvent.SELECTED) {
					if (attributes.contains(upCmd)) {
						JOptionPane.showMessageDialog(this,
								"That attribute has an ambigious name",
								"Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
					JMenuItem renamed = new JMenuItem();
					// The bare name is already projected from another table, so the full
					// "prefix.name" is used to keep parameters unambiguous. If that is also
					// present, nothing changes.
					if (parameters.contains(p1)) {
						if (parameters.contains(upCmd)) {
							return;
						} else {
							// the parameters have the same name
							parameters.add(upCmd);
							c.setText(upCmd);
							renamed.setText(refactorText(upCmd));
							popupMenu_1.invalidate();
							popupMenu_1.setVisible(true);
						}
					} else {
						if (prefix.startsWith("_AGGREGATE")
								&& upCmd.contains("_Projection")) {
							String parsed = Utility_2
									.parseExpressionsInAggFun(p1, exprEnv);
							parameters.add(parsed);
							renamed.setText(parsed);
						} else {
							// Text containing '.' means updateMenu showed the full name
							// (correlated or clashing), so the full name is the parameter.
							if (c.getText().indexOf('.') != -1
									&& !prefix.startsWith("_AGGREGATE"))
								parameters.add(upCmd);
							else if (!parameters.contains(p1)) {
								parameters.add(p1);
							}
							// insert blank spaces to avoid dangerous refactoring
							renamed.setText(refactorText(p1));
						}
					}
					attributes.add(upCmd);
					renamed.setActionCommand("_AS " + upCmd);
					renamed.addActionListener(this);
					AS.add(renamed);
				} else {
					if (prefix.startsWith("_AGGREGATE")
							&& upCmd.contains("_Projection")) {
						String parsed = Utility_2.parseExpressionsInAggFun(
								p1, exprEnv);
						// The parsed form is missing when the attribute was renamed; then the
						// renamed suffix found among the expression's aliases is the parameter to
						// drop.
						if (!parameters.contains(parsed)) {
							Expression exp = exprEnv
									.getExprAsExpr(upCmd);
							LinkedList<String> exprAliases = exp.getAliases();
							for (Iterator<String> aliasIter = exprAliases
									.iterator(); aliasIter.hasNext();) {
								String thisAlias = aliasIter
										.next();
								if (parameters.contains(Utility_2
										.suffix(thisAlias))) {
									parsed = Utility_2.suffix(thisAlias);
									attributes.remove(thisAlias);
								}
							}
						}
						parameters.remove(parsed);
					} else if (c.getText().contains(".")
							&& !prefix.startsWith("_AGGREGATE")) {
						parameters.remove(upCmd);
						popupMenu_1.setVisible(true);
					} else
						parameters.remove(p1);
					attributes.remove(upCmd);
					for (int i = 0; i < AS.getItemCount(); i++) {
						JMenuItem cursor = AS.getItem(i);
						if (cursor.getActionCommand().equals("_AS " + upCmd))
							AS.remove(cursor);
					}
					Iterator<String> j = aliases.iterator();
					int pos = 0,
					where = 0;
					boolean found = false;
					if (upCmd.startsWith("_Projection")) {
						while (j.hasNext()) {
							StringTokenizer aliasst = new StringTokenizer(j
									.next());
							String oldname = aliasst.nextToken();
							if (aliasst.nextToken().equalsIgnoreCase(p1)) {
								String thisPrefix = aliasst.nextToken();
								if (thisPrefix.equalsIgnoreCase(prefix)) {
									found = true;
									where = pos;
									// Undo the rename in actionPerformed: the check box gets back
									// its "prefix.oldname" command.
									c.setActionCommand(prefix + "." + oldname);
								}
							}
							pos++;
						}
					} else {
						while (j.hasNext()) {
							StringTokenizer aliasst = new StringTokenizer(j
									.next());
							if (aliasst.nextToken().equalsIgnoreCase(p1)) {
								String newname = aliasst.nextToken();
								String thisPrefix = aliasst.nextToken();
								if (thisPrefix.equalsIgnoreCase(prefix)) {
									// The renamed parameter and attribute were added by the
									// rename, so they go with the original.
									parameters.remove(newname);
									attributes.remove(thisPrefix + "."
											+ newname);
									found = true;
									where = pos;
								}
							}
							pos++;
						}
					}
					if (found) {
						aliases.remove(where);
					}
				}
			}
			generateTexts();
			if (parent != null)
				parent.updateMenu(this);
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
	public String typeToString() {
		return "<html><font face=\"Times New Roman\"><font size=+1> \u03c0</font></font><font size=-1><sup>b </sup></font><sub>";
	}

	public String typeToStringSimple() {
		return "\u2a1e ";
	}

	/*
	 * Called whenever the menu is rebuilt due to a chid node changing/reporting
	 * changed attrubutes This rebuilds the menu based upon the new child, it
	 * also removes the old expressions from the expression environment because
	 * they are now invalid
	 */
	public void updateMenu(LogicTreeNode child) {
		// Own expressions are removed while attributes still hold the old list. It is reset below,
		// after which they could no longer be found.
		Iterator<String> j = attributes.iterator();
		while (j.hasNext()) {
			String thisAttr = j.next();
			int id = exprEnv.getExprId(thisAttr);
			if (id == uniqueId) {
				// This expr belongs to this node, delete it from the
				// environment
				exprEnv.removeExpression(thisAttr);
			}
		}
		super.updateMenu(child);

		aliases = new LinkedList<String>();
		// With no child only the aliases are cleared; parameters, attributes and the menu are
		// kept.
		if (child == null)
			return;
		LinkedList<String> menuAttributes = null;
		parameters = new LinkedList<String>();
		attributes = new LinkedList<String>();
		aliases = new LinkedList<String>();
		setText(typeToString()); // reset button text
		setToolTipText(typeToString()); // reset tooltip text
		// The parent is told about the emptied attribute list before the new menu is built.
		if(parent!=null)
        	parent.updateMenu(this);	//propagate change up the tree
		if (child.getAttributes() != null) {
			menuAttributes = child.getAttributes();
			System.out.println("\nupdateMenu PROJECTION  attributi menu : "+ menuAttributes);
			System.out.println("updateMenu PROJECTION NEL MENU " +
					"SI DOVREBBERO VEDERE QUESTI : "+ child.attributesTypeResult());
			oldattributes = new LinkedList<String>(menuAttributes);
			Iterator<String> i = menuAttributes.iterator();
			JMenuItem j2 = null;
			// Replace the old menu
			popupMenu_1 = new JPopupMenu();
			addPopup(this, popupMenu_1);
			JLabel lbl = new JLabel("<html><b><left> Attributes: ");
			lbl.setHorizontalAlignment(SwingConstants.CENTER);
			popupMenu_1.add(lbl);
			while (i.hasNext()) { // for each in the list of available
				// attributes
				j2 = new JCheckBoxMenuItem();
				popupMenu_1.add(j2);
				String attrtable = i.next();
				String prefix = Utility_2.prefix(attrtable);
				String suffix = Utility_2.suffix(attrtable);
				if (prefix.startsWith("_AGGREGATE")
						&& suffix.contains("_Projection")) {
					String parsed = Utility_2.parseExpressionsInAggFun(suffix,
							exprEnv);
					j2.setText(parsed);
					j2.addItemListener(this);
					j2.setActionCommand(attrtable);
				} else {
					String attr = suffix;
					LinkedList<String> correlations = Utility_2.findCorrelations(this);
					if (correlations.contains(prefix)
							&& Utility_2.getAlias(attr, this)
									.equals(""))
						j2.setText(attrtable); // correlated and not renamed:
					// keep the table prefix
					else {
						j2.setText(suffix);
					}
					// parameters is used here only to detect a clash. Both the new item and the
					// earlier item with the same bare text then show the full name. It is
					// discarded after the loop.
					if (parameters.contains(attr)) {
						// Identifier clash detected, the same attribute is
						// being projected in two
						// different ways, so display this tablename prefixed to
						// the attribute
						j2.setText(attrtable);
						for (int i2 = 0; i2 < popupMenu_1.getComponentCount(); i2++) {
							Component c = popupMenu_1.getComponent(i2);
							if (c instanceof JMenuItem) {
								JMenuItem cursor = (JMenuItem) popupMenu_1.getComponent(i2);
								if (cursor.getText().equals(attr)) {
									cursor.setText(cursor.getActionCommand());
								}
							}
						}
					}
					parameters.add(attr);
					j2.addItemListener(this);
					j2.setActionCommand(attrtable);
				}
			}
			AS = new JMenu();
			AS.setText("AS");
			popupMenu_1.add(AS);
			// Nothing is projected until the user selects items in the new menu.
			parameters = new LinkedList<String>(); // discard old parameters (they
			// may have come from the old
			// child)
			j2 = new JCheckBoxMenuItem();
			j2.setText("Enter Expression");
			j2.setActionCommand("EXPRESSION");
			j2.addItemListener(this);
			JSeparator sep = new JSeparator();
			popupMenu_1.add(sep);
			popupMenu_1.add(j2);
		}
	}
	
	/**
	 * Also resets stringaSelect and attributesResult and caches the children in left and right as
	 * side effects.
	 */
	public LinkedList<String> attributesTypeResult() {
		LinkedList<String> i = this.getAttributes();
		LinkedList<String> attrOperando = new LinkedList<String>();
		this.stringaSelect = new LinkedList<String>();
		this.attributesResult = new LinkedList<String>();
		String AttributoRinominato = "";
		this.left = this.getLeft();
		this.right = this.getRight();
		// The left operand is read last, so it wins when both children exist. This matches
		// getAttributesResult.
		if (this.right != null)
			attrOperando = this.right.attributesTypeResult();
		if (this.left != null)
			attrOperando = this.left.attributesTypeResult();
		LinkedList<String> attrOperandoSuffix = Utility_2.mapSuffix(attrOperando);
		for (Iterator<String> r = i.iterator(); r.hasNext();) {
			String attrThis = r.next();
			String suffixattrThis = Utility_2.suffix(attrThis);
			// An attribute keeps its full name only when the operand has exactly that name.
			// Otherwise the result uses the suffix.
			if (attrOperandoSuffix.contains(suffixattrThis))
				if (attrOperando.contains(attrThis)) {
					this.attributesResult.add(attrThis);
					this.stringaSelect.add(attrThis);
				} else {
					this.attributesResult.add(suffixattrThis);
					AttributoRinominato = Utility_2.getAlias(
							suffixattrThis,
							this);
					// Aliases of projection expressions are written without the "_Projection<n>"
					// prefix.
					if (Utility_2.prefix(AttributoRinominato).startsWith("_Projection")) {
					    AttributoRinominato = Utility_2.suffix(AttributoRinominato);
					}
					if (AttributoRinominato.equals(""))
						this.stringaSelect.add(suffixattrThis);
					else if (AttributoRinominato.equals(""))
						this.stringaSelect.add(suffixattrThis);
					else if (attrOperando.contains(AttributoRinominato))
						this.stringaSelect.add(AttributoRinominato + " AS "
								+ suffixattrThis);
					else
						this.stringaSelect.add(Utility_2
								.suffix(AttributoRinominato)
								+ " AS " + suffixattrThis);
				}
			else { //non confronto con l'operando in questo caso
				this.attributesResult.add(suffixattrThis);
				AttributoRinominato = Utility_2.getAlias(
						suffixattrThis,
						this);
				if (Utility_2.prefix(AttributoRinominato).startsWith("_Projection")) {
				    AttributoRinominato = Utility_2.suffix(AttributoRinominato);
				}
				if (AttributoRinominato.equals(""))
					this.stringaSelect.add(suffixattrThis);
				else if (AttributoRinominato.equals(""))
					this.stringaSelect.add(suffixattrThis);
				else if (attrOperando.contains(AttributoRinominato))
					this.stringaSelect.add(AttributoRinominato + " AS "
							+ suffixattrThis);
				else
					this.stringaSelect.add(Utility_2
							.suffix(AttributoRinominato)
							+ " AS " + suffixattrThis);
			}
		}
		System.out.println("PROJECTION finale attributesTypeResult, attributesResult: " + this.attributesResult);
		System.out.println("PROJECTION finale attributesTypeResult, stringaSelect: " + this.stringaSelect);
		return this.attributesResult;
	}

	/**
	 * Reports the attributes that are in the result of a given node
	 */
	public LinkedList<String> getAttributesResult()
	{
		// The left child is preferred when both exist, and stringaSelect is left untouched.
		LinkedList<String> AttributesThis = this.getAttributes();
		LinkedList<String> attributesResult = new LinkedList<String>();
		LinkedList<String> attrOperando = new LinkedList<String>();
		System.out.println("\nProject getAttributes(): " + AttributesThis);
		left = this.getLeft();
		right = this.getRight();
		if (left != null){
			attrOperando = left.getAttributesResult();
		}
		else if (right != null){
			attrOperando = right.getAttributesResult();
		}
		LinkedList<String> attrOperandoSuffix = Utility_2.mapSuffix(attrOperando);
		for (Iterator<String> i = AttributesThis.iterator(); i.hasNext();) {
			String attrThis = i.next();
			String suffixattrThis =  Utility_2.suffix(attrThis);
			if (attrOperandoSuffix.contains(suffixattrThis)){
				if(attrOperando.contains(attrThis))
					attributesResult.add(attrThis);
				else
					attributesResult.add(suffixattrThis);
			}
			else
				attributesResult.add(suffixattrThis);
		}
		System.out.println("\nProject getAttributesResult: " + attributesResult + "\n");
		return attributesResult;
	}


	public  LinkedList<String> getStringaSelect(){
		// Recomputed first, so stringaSelect always reflects the current attributes. For example,
		// ["a", "b AS c"] gives ["a", ", ", "b AS c"], and an empty list stays empty.
		this.attributesResult = this.attributesTypeResult();
		LinkedList<String> res = new LinkedList<String>();
		for (Iterator<String> i = this.stringaSelect.iterator(); i.hasNext();) {
			res.add(i.next());
			res.add(", ");
		}
		// Drop the trailing separator, if any
		if (!res.isEmpty())
			res.removeLast();
		return res;
	}

}
