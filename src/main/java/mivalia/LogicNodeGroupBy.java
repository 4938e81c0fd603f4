package mivalia;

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
import javax.swing.SwingConstants;

/**
 * The grouping operator: attributes holds the grouping attributes chosen among those of the
 * operand, aggregates the aggregates "_AGGREGATE<n>.FUNCTION(attribute)", each registered in the
 * environment under this node's uniqueId; getAttributes gives both. Like a projection it can
 * rename them; each renaming is kept as "oldname newname oldprefix".
 */
public class LogicNodeGroupBy extends LogicTreeNode {

	private static final long serialVersionUID = -4700447826180424577L;
	protected JMenu AS;
	private LinkedList<String> aliases = new LinkedList<String>();
	private LinkedList<String> aggregates = new LinkedList<String>();
	private int uniqueId;
	private Environment exprEnv;

	public LogicNodeGroupBy(Font treeFont, LogicPlanEditor _dialog, Environment _exprEnv) {
		super(treeFont, _dialog);
		arity = 1;
		exprEnv = _exprEnv;
		uniqueId = expressionSeqNumber();
		setSize(130, 35);
		setText(typeToString());
		setToolTipText(typeToStringSimple());
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public String typeToString() {
		return "<html><font face=\"Times New Roman\"><font size=+1> \u03b3</font></font><sub>";
	}

	public String typeToStringSimple() {
		return "\u03b3 ";
	}

	public int getUniqueId() {
		return uniqueId;
	}

	public void resetAliases() {
		aliases = new LinkedList<String>();
	}

	/**
	 * The old name of the attribute renamed to attribute, "" if there is none.
	 */
	public String getAlias(String attribute) {
		String[] a = findAlias(attribute, 1);
		return a == null ? "" : a[0];
	}

	/**
	 * The prefix of the attribute renamed to attribute, "" if there is none.
	 */
	String getAliasPrefix(String attribute) {
		String[] a = findAlias(attribute, 1);
		return a == null ? "" : a[2];
	}

	/**
	 * The new name given to the old name attribute, "" if there is none.
	 */
	public String getAliasFromOldName(String attribute) {
		String[] a = findAlias(attribute, 0);
		return a == null ? "" : a[1];
	}

	/**
	 * Puts prefix in front of the old prefix of the renaming of attributeName from
	 * attributePrefix.
	 */
	void addPrefixToAliasList(String prefix, String attributeName, String attributePrefix) {
		for (int k = 0; k < aliases.size(); k++) {
			String[] a = aliases.get(k).split(" ");
			if (a[0].equalsIgnoreCase(attributeName) && a[2].equalsIgnoreCase(attributePrefix))
				aliases.set(k, a[0] + " " + a[1] + " " + prefix + "." + a[2]);
		}
	}

	/**
	 * The first renaming whose field which (0 old name, 1 new name) is name, split in its three
	 * fields; null if there is none.
	 */
	private String[] findAlias(String name, int which) {
		Iterator<String> i = aliases.iterator();
		while (i.hasNext()) {
			String[] a = i.next().split(" ");
			if (a[which].equalsIgnoreCase(name))
				return a;
		}
		return null;
	}

	public Object clone() {
		LogicNodeGroupBy cloned = (LogicNodeGroupBy) super.clone();
		cloned.aliases = new LinkedList<String>(aliases);
		cloned.aggregates = new LinkedList<String>(aggregates);
		return cloned;
	}

	/**
	 * Drops the aggregates of this node from the environment.
	 */
	private void removeExpressions() {
		Iterator<String> j = aggregates.iterator();
		while (j.hasNext()) {
			String thisAttr = j.next();
			if (exprEnv.getExprId(thisAttr) == uniqueId)
				exprEnv.removeExpression(thisAttr);
		}
	}

	void remove() {
		super.remove();
		removeExpressions();
	}

	/**
	 * Rebuilds the menu from the attributes of the new operand: a check box per grouping
	 * attribute, a submenu per aggregation function and the AS submenu for renamings.
	 */
	public void updateMenu(LogicTreeNode child) {
		removeExpressions();
		super.updateMenu(child);
		aliases = new LinkedList<String>();
		aggregates = new LinkedList<String>();
		if (child == null)
			return;
		parameters = new LinkedList<String>();
		attributes = new LinkedList<String>();
		setText(typeToString());
		setToolTipText(typeToStringSimple());
		if (parent != null)
			parent.updateMenu(this);
		LinkedList<String> childAttributes = child.getAttributes();
		popupMenu_1 = new JPopupMenu();
		addPopup(this, popupMenu_1);
		JLabel lbl = new JLabel("<html><b><left> Group by: ");
		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		popupMenu_1.add(lbl);
		Iterator<String> i = childAttributes.iterator();
		while (i.hasNext()) {
			String attr = i.next();
			JCheckBoxMenuItem j = new JCheckBoxMenuItem(menuText(attr, childAttributes));
			j.setActionCommand(attr);
			j.addItemListener(this);
			popupMenu_1.add(j);
		}
		popupMenu_1.add(new JSeparator());
		lbl = new JLabel("<html><b><left> Aggregates: ");
		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		popupMenu_1.add(lbl);
		for (int k = 0; k < Constants.aggregationFunctions.length; k++) {
			String function = Constants.aggregationFunctions[k];
			JMenu m = new JMenu(function);
			LinkedList<String> arguments = new LinkedList<String>(childAttributes);
			if (function.equals("COUNT"))
				arguments.addFirst("*");
			i = arguments.iterator();
			while (i.hasNext()) {
				String attr = i.next();
				JCheckBoxMenuItem j = new JCheckBoxMenuItem(menuText(attr, childAttributes));
				j.setActionCommand("AGG:" + function + "(" + attr + ")");
				j.addItemListener(this);
				m.add(j);
			}
			popupMenu_1.add(m);
		}
		AS = new JMenu("AS");
		popupMenu_1.add(AS);
	}

	/**
	 * The name an attribute has in the menu: without its prefix, unless another attribute has the
	 * same name.
	 */
	private static String menuText(String attr, LinkedList<String> all) {
		LinkedList<String> names = Utility_2.mapSuffix(all);
		String name = Utility_2.suffix(attr);
		return names.indexOf(name) == names.lastIndexOf(name) ? name : attr;
	}

	/**
	 * A grouping attribute or an aggregate was chosen or cleared. A chosen aggregate gets its
	 * attribute name, which becomes the command of its check box until it is cleared.
	 */
	public void itemStateChanged(ItemEvent e) {
		try {
			JCheckBoxMenuItem c = (JCheckBoxMenuItem) e.getItem();
			String upCmd = c.getActionCommand();
			if (e.getStateChange() == ItemEvent.SELECTED) {
				String name = upCmd;
				if (upCmd.startsWith("AGG:")) {
					name = upCmd.substring(4);
					upCmd = "_AGGREGATE" + expressionSeqNumber() + "." + name;
					exprEnv.addExpression(name, upCmd, uniqueId);
					c.setActionCommand(upCmd);
					aggregates.add(upCmd);
				} else
					attributes.add(upCmd);
				parameters.add(name);
				JMenuItem renamed = new JMenuItem(menuText(upCmd, getAttributes()));
				renamed.setActionCommand("_AS " + upCmd);
				renamed.addActionListener(this);
				AS.add(renamed);
			} else {
				String prefix = Utility_2.prefix(upCmd), name = Utility_2.suffix(upCmd);
				String[] a = findAlias(name, 0);
				LinkedList<String> list = prefix.startsWith("_AGGREGATE") ? aggregates : attributes;
				if (a != null && a[2].equals(prefix)) {
					aliases.remove(a[0] + " " + a[1] + " " + a[2]);
					list.remove(prefix + "." + a[1]);
					parameters.remove(a[1]);
				}
				if (list == aggregates) {
					exprEnv.removeExpression(upCmd);
					c.setActionCommand("AGG:" + name);
				}
				parameters.remove(list == aggregates ? name : upCmd);
				list.remove(upCmd);
				for (int k = 0; k < AS.getItemCount(); k++)
					if (AS.getItem(k).getActionCommand().equals("_AS " + upCmd))
						AS.remove(k);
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

	/**
	 * AS: asks the new name of an attribute, which may be renamed once.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			String upCmd = e.getActionCommand();
			if (!upCmd.startsWith("_AS "))
				return;
			String oldname = upCmd.substring(4);
			String prefix = Utility_2.prefix(oldname), name = Utility_2.suffix(oldname);
			if (findAlias(name, 0) != null) {
				JOptionPane.showMessageDialog(this, "Attributes can be only renamed once per node", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			String newname = JOptionPane.showInputDialog(this, "Enter name for alias of " + refactorText(oldname),
					"Enter Name", JOptionPane.QUESTION_MESSAGE);
			if (newname == null)
				return;
			StringTokenizer elimSpace = new StringTokenizer(newname, " ");
			newname = "";
			while (elimSpace.hasMoreTokens())
				newname = newname + elimSpace.nextToken();
			if (newname.length() == 0)
				return;
			if (findAlias(newname, 1) != null || !exprEnv.getExpression(newname).equals("")
					|| Utility_2.mapSuffix(getAttributes()).contains(newname)) {
				JOptionPane.showMessageDialog(this, "That name is already used", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			LinkedList<String> list = prefix.startsWith("_AGGREGATE") ? aggregates : attributes;
			if (list == aggregates)
				exprEnv.addAlias(oldname, prefix + "." + newname);
			list.set(list.indexOf(oldname), prefix + "." + newname);
			parameters.set(parameters.indexOf(prefix.startsWith("_AGGREGATE") ? name : oldname), newname);
			aliases.add(name + " " + newname + " " + prefix);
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

	/**
	 * Shows the attributes, each renaming as "old AS new".
	 */
	private void generateTexts() {
		String text = "";
		Iterator<String> i = getAttributes().iterator();
		while (i.hasNext()) {
			String shown = Utility_2.suffix(i.next());
			String old = getAlias(shown);
			text += (old.equals("") ? "" : old + " AS ") + shown + ", ";
		}
		if (text.length() > 2)
			text = text.substring(0, text.length() - 2);
		setText(typeToString() + text);
		setToolTipText(typeToStringSimple() + text);
	}

	/**
	 * The names of the result: an attribute keeps its prefix only when the operand has it with the
	 * same prefix.
	 */
	public LinkedList<String> getAttributesResult() {
		LinkedList<String> attrOperando = new LinkedList<String>();
		if (left != null)
			attrOperando = left.getAttributesResult();
		else if (right != null)
			attrOperando = right.getAttributesResult();
		LinkedList<String> attributesResult = new LinkedList<String>();
		Iterator<String> i = getAttributes().iterator();
		while (i.hasNext()) {
			String attrThis = i.next();
			attributesResult.add(attrOperando.contains(attrThis) ? attrThis : Utility_2.suffix(attrThis));
		}
		return attributesResult;
	}

	/**
	 * The grouping attributes followed by the aggregates.
	 */
	public LinkedList<String> getAttributes() {
		LinkedList<String> all = super.getAttributes();
		all.addAll(aggregates);
		return all;
	}

	public LinkedList<String> attributesTypeResult() {
		return getAttributesResult();
	}
}
