package mivalia;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * The sort operator: the result of its operand ordered by the attributes chosen in its menu.
 * parameters holds pairs of attribute and direction, "" for ascending and "DESC" for descending,
 * in the order they were chosen.
 */
public class LogicNodeOrderBy extends LogicTreeNode {

	private static final long serialVersionUID = -7541316420569434918L;

	public LogicNodeOrderBy(Font treeFont, LogicPlanEditor _dialog) {
		super(treeFont, _dialog);
		arity = 1;
		setSize(130, 35);
		setText(typeToString());
		setToolTipText(typeToStringSimple());
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public String typeToString() {
		return "<html><font face=\"Times New Roman\"><font size=+1>\u03c4 </font></font><sub>";
	}

	public String typeToStringSimple() {
		return "\u03c4 ";
	}

	/**
	 * The menu offers each attribute of the operand as ascending or descending key.
	 */
	public void updateMenu(LogicTreeNode child) {
		super.updateMenu(child);
		if (child == null)
			return;
		attributes = child.getAttributes();
		parameters = new LinkedList<String>();
		setText(typeToString());
		setToolTipText(typeToStringSimple());
		popupMenu_1 = new JPopupMenu();
		addPopup(this, popupMenu_1);
		JLabel lbl = new JLabel("<html><b><left> Sort by: ");
		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		popupMenu_1.add(lbl);
		Iterator<String> i = attributes.iterator();
		while (i.hasNext()) {
			String attr = i.next();
			JMenu m = new JMenu(menuText(attr, attributes));
			String[] dirs = { "ASC", "DESC" };
			for (int k = 0; k < dirs.length; k++) {
				JCheckBoxMenuItem j = new JCheckBoxMenuItem(dirs[k]);
				j.setActionCommand(dirs[k] + ":" + attr);
				j.addItemListener(this);
				m.add(j);
			}
			popupMenu_1.add(m);
		}
		if (parent != null)
			parent.updateMenu(this);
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
	 * Choosing a direction appends the attribute as the next key; clearing it drops the key.
	 */
	public void itemStateChanged(ItemEvent e) {
		JCheckBoxMenuItem c = (JCheckBoxMenuItem) e.getItem();
		String cmd = c.getActionCommand();
		String attr = cmd.substring(cmd.indexOf(':') + 1);
		int at = parameters.indexOf(attr);
		// at is even: odd positions hold directions, which never contain a dot
		if (at != -1) {
			parameters.remove(at);
			parameters.remove(at);
		}
		if (e.getStateChange() == ItemEvent.SELECTED) {
			// the other direction of the same attribute is cleared without an event
			JMenu m = (JMenu) ((JPopupMenu) c.getParent()).getInvoker();
			for (int k = 0; k < m.getItemCount(); k++)
				if (m.getItem(k) != c && m.getItem(k).isSelected()) {
					m.getItem(k).removeItemListener(this);
					m.getItem(k).setSelected(false);
					m.getItem(k).addItemListener(this);
				}
			parameters.add(attr);
			parameters.add(cmd.startsWith("DESC") ? "DESC" : "");
		}
		String keys = "";
		for (int k = 0; k < parameters.size(); k += 2)
			keys += Utility_2.suffix(parameters.get(k)) + (parameters.get(k + 1).equals("") ? "" : " DESC")
					+ ", ";
		if (keys.length() > 2)
			keys = keys.substring(0, keys.length() - 2);
		setText(typeToString() + keys);
		setToolTipText(typeToStringSimple() + keys);
	}

	public LinkedList<String> getAttributesResult() {
		if (left != null)
			return left.getAttributesResult();
		if (right != null)
			return right.getAttributesResult();
		return new LinkedList<String>();
	}

	public LinkedList<String> attributesTypeResult() {
		if (left != null)
			return left.attributesTypeResult();
		if (right != null)
			return right.attributesTypeResult();
		return new LinkedList<String>();
	}
}
