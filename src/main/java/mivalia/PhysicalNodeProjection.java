/*
 * Lets the user pick operand attributes, typed expressions and AS renamings from a popup menu.
 * parameters keeps the chosen items in order, and aliases keeps each renaming as a space-separated
 * triple. generateTexts derives the result attributes, the AS menu and the label from these two
 * lists. createPhysicalOp parses each item, wraps renamed or computed ones in AsIdeExp, and picks
 * PhyOp_Rename if any was wrapped, otherwise PhyOp_Project. Every change calls parent.updateMenu
 * so that the nodes above rebuild from the new attributes, while record and cost estimates pass
 * straight through from the operand.
 */
package mivalia;

import environment.TyEnvType;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import lexer.Tokenizer;

import parser.ParseExpression;

import phrase.AsIdeExp;
import phrase.IdeExp;

import value.physicalOperators.PhyOp_Project;
import value.physicalOperators.PhyOp_Rename;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Nodo fisico per la proiezione (senza eliminazione dei duplicati) sugli attributi e le
 * espressioni scelti nel menu, con i rinominamenti AS. Con un rinominamento o un'espressione
 * l'operatore e' PhyOp_Rename, che lega i record anche ai nuovi nomi; altrimenti PhyOp_Project.
 */
public class PhysicalNodeProjection extends PhysicalTreeNode {

    private static final long serialVersionUID = -2806433740318577567L;
    /**
     * Transient, so it is not serialized; it stays null until createPhysicalOp runs.
     */
    private transient PhysicalOperator physop;
    /** Each renaming is "oldname newname oldprefix", as in the logical projection. */
    private LinkedList<String> aliases = new LinkedList<String>();
    /**
     * Rebuilt by generateTexts, with one item for each projected attribute that has no alias yet.
     */
    protected JMenu AS;

    public PhysicalNodeProjection(Font treeFont, PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
        arity = 1;
    }

    /** The old name of the attribute renamed to attribute, "" if none is. */
    public String getAlias(String attribute) {
        // The match is case-insensitive on the second token. With the triple "b total R",
        // getAlias("TOTAL") returns "b".
        for (Iterator<String> i = aliases.iterator(); i.hasNext();) {
            StringTokenizer st = new StringTokenizer(i.next());
            String oldname = st.nextToken();
            if (st.nextToken().equalsIgnoreCase(attribute)) return oldname;
        }
        return "";
    }

    /** The prefix of the attribute renamed to attribute, "" if none is. */
    public String getAliasPrefix(String attribute) {
        for (Iterator<String> i = aliases.iterator(); i.hasNext();) {
            StringTokenizer st = new StringTokenizer(i.next());
            st.nextToken();
            // The third token is returned, so "b total R" gives "R" for "total".
            if (st.nextToken().equalsIgnoreCase(attribute)) return st.nextToken();
        }
        return "";
    }

    /** The new name given to the attribute named attribute, "" if it was not renamed. */
    public String getAliasFromOldName(String attribute) {
        for (Iterator<String> i = aliases.iterator(); i.hasNext();) {
            StringTokenizer st = new StringTokenizer(i.next());
            // The match is on the old name without its prefix, so if the same column is renamed
            // under two prefixes, the first triple wins.
            if (st.nextToken().equalsIgnoreCase(attribute)) return st.nextToken();
        }
        return "";
    }

    /** The new name of the projected attribute p (prefix included in the match), "" if none. */
    private String aliasOf(String p) {
        for (Iterator<String> i = aliases.iterator(); i.hasNext();) {
            StringTokenizer st = new StringTokenizer(i.next());
            String oldname = st.nextToken(), newname = st.nextToken();
            // Unlike the three lookups above, this one is case-sensitive and also checks the
            // prefix: "R.b" matches "b total R" but "S.b" does not.
            if (oldname.equals(Utility_2.suffix(p)) && st.nextToken().equals(Utility_2.prefix(p))) return newname;
        }
        return "";
    }

    /** parameters holds the projected attributes of the operand, in the order they were chosen. */
    @Override
    public void updateMenu(PhysicalTreeNode child) {
        super.updateMenu(child);
        // aliases is cleared even without a child; parameters is reset only when a child exists.
        aliases = new LinkedList<String>();
        if (child == null)
            return;
        parameters = new LinkedList<String>();
        popupMenu_1 = new JPopupMenu();
        addPopup(this, popupMenu_1);
        LinkedList<String> menuAttributes = child.getAttributes();
        // There is one checkbox per child attribute, and its command is the attribute name itself.
        for (Iterator<String> i = menuAttributes.iterator(); i.hasNext();) {
            String attr = i.next();
            JCheckBoxMenuItem j = new JCheckBoxMenuItem(menuText(attr, menuAttributes));
            j.setActionCommand(attr);
            j.addItemListener(this);
            popupMenu_1.add(j);
        }
        AS = new JMenu("AS");
        popupMenu_1.add(AS);
        popupMenu_1.add(new JSeparator());
        // The expression item is always placed last.
        addExpressionItem();
        generateTexts();
        if (parent != null)
            parent.updateMenu(this);
    }

    private void addExpressionItem() {
        JCheckBoxMenuItem j = new JCheckBoxMenuItem("Enter Expression");
        j.setActionCommand("EXPRESSION");
        j.addItemListener(this);
        popupMenu_1.add(j);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        JCheckBoxMenuItem c = (JCheckBoxMenuItem) e.getItem();
        String cmd = c.getActionCommand();
        boolean selected = e.getStateChange() == ItemEvent.SELECTED;
        if (cmd.equals("EXPRESSION")) {
            // Unticking an item still named EXPRESSION does nothing.
            if (!selected) return;
            String text = JOptionPane.showInputDialog(this, "Enter expression", "Projection", JOptionPane.QUESTION_MESSAGE);
            String wrong = text == null ? "" : Utility_2.checkExpression(text, this);
            if (!wrong.equals(""))
                JOptionPane.showMessageDialog(this, "Unbound attribute " + wrong, "Enter Expression error", JOptionPane.ERROR_MESSAGE);
            // A cancelled, blank or unbound expression unticks the item and leaves the lists
            // unchanged.
            if (text == null || text.trim().length() == 0 || !wrong.equals("")) {
                c.setSelected(false);
                return;
            }
            // The item becomes the expression's own item and a new one is offered.
            text = text.replaceAll("\\s", "");
            // Whitespace is already removed, so with sequence number 2 the input "a + b" becomes
            // "_Projection2.a+b".
            cmd = "_Projection" + expressionSeqNumber() + "." + text;
            c.setText(text);
            c.setActionCommand(cmd);
            addExpressionItem();
        }
        if (selected) {
            // An item already present is not added again.
            if (!parameters.contains(cmd)) parameters.add(cmd);
        } else {
            parameters.remove(cmd);
            String alias = aliasOf(cmd);
            // The triple string is rebuilt from the item; if the item has no alias, the string
            // matches no triple and nothing is removed.
            aliases.remove(Utility_2.suffix(cmd) + " " + alias + " " + Utility_2.prefix(cmd));
        }
        generateTexts();
        if (parent != null)
            parent.updateMenu(this);
    }

    /** An AS item: the projected attribute gets a new name. */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The command is "_AS " followed by the attribute, and substring(4) strips that prefix.
        String old = e.getActionCommand().substring(4);
        String name = JOptionPane.showInputDialog(this, "Enter name for alias of " + refactorText(old), "Enter Name",
                JOptionPane.QUESTION_MESSAGE);
        if (name == null) return;
        name = name.replaceAll("\\s", "");
        if (name.length() == 0) return;
        // A name is refused if it is already the new name of some triple (ignoring case) or
        // equals, case-sensitively, the unqualified name of a current result attribute.
        if (!getAlias(name).equals("") || Utility_2.mapSuffix(attributes).contains(name)) {
            JOptionPane.showMessageDialog(this, "That name is already used", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Stored as "oldname newname oldprefix", for example "b total R" for R.b renamed to total.
        aliases.add(Utility_2.suffix(old) + " " + name + " " + Utility_2.prefix(old));
        generateTexts();
        if (parent != null)
            parent.updateMenu(this);
    }

    /** Rebuilds the result attributes, the AS menu and the label from parameters and aliases. */
    private void generateTexts() {
        attributes = new LinkedList<String>();
        AS.removeAll();
        String text = "";
        LinkedList<String> correlations = Utility_2.findCorrelations(this);
        for (Iterator<String> i = parameters.iterator(); i.hasNext();) {
            String p = i.next();
            String alias = aliasOf(p);
            // Names whose prefix is a tuple variable stay qualified in the label; the others show
            // only the column.
            text += correlations.contains(Utility_2.prefix(p)) ? p : Utility_2.suffix(p);
            if (alias.equals("")) {
                attributes.add(p);
                JMenuItem j = new JMenuItem(refactorText(Utility_2.suffix(p)));
                j.setActionCommand("_AS " + p);
                j.addActionListener(this);
                AS.add(j);
            } else {
                // A renamed item gets no AS entry, so it cannot be renamed again until it is
                // unticked.
                attributes.add(Utility_2.prefix(p) + "." + alias);
                text += " AS " + alias;
            }
            text += ", ";
        }
        if (text.length() > 0) text = "(" + text.substring(0, text.length() - 2) + ")";
        // The label goes through HTML, so < and > are escaped there; the tooltip keeps the plain
        // text.
        setText(typeToString() + Utility_2.myReplaceAll(">", "&gt;", Utility_2.myReplaceAll("<", "&lt;", text)));
        setToolTipText(typeToStringSimple() + text);
    }

    static phrase.Expression parse(String text) throws Exception {
        return ParseExpression.parse(new Tokenizer(new ByteArrayInputStream(text.getBytes())), false, false,
                new MyPrintWriter());
    }

    /** The types of the operand's records under each of its names, for checking new items. */
    static TyEnvType typeEnvironment(PhysicalOperator op) {
        TyEnvType tenv = new TyEnvType();
        // All three attribute lists of op are bound to op.getType(), so a check can resolve an
        // attribute under any of them.
        tenv.extend(op.getAttributes(), op.getType());
        tenv.extend(op.getAttributesTab(), op.getType());
        tenv.extend(op.getAttributesCor(), op.getType());
        return tenv;
    }

    @Override
    public void createPhysicalOp() throws Exception {
        // At least one projected item is required.
        if (operand() == null || parameters.isEmpty())
            throw new Exception("The node Projection needs an operand and the attributes to project");
        PhysicalOperator op = operand().getPhysicalOp();
        Vector<phrase.Expression> items = new Vector<phrase.Expression>();
        boolean renames = false;
        for (Iterator<String> i = parameters.iterator(); i.hasNext();) {
            String p = i.next();
            // Expression and aggregate entries lose their numbered prefix before parsing; plain
            // attributes are parsed whole.
            String text = p.startsWith("_Projection") || p.startsWith("_AGGREGATE") ? Utility_2.suffix(p) : p;
            phrase.Expression item = parse(text);
            // The grouping's records hold an aggregate's value under the aggregate's text.
            if (p.startsWith("_AGGREGATE"))
                item = new IdeExp(item.toString());
            // An alias takes precedence; an expression without one is named by its own text, for
            // example "a+b" AS "a+b".
            if (!aliasOf(p).equals(""))
                item = new AsIdeExp(aliasOf(p), item);
            else if (p.startsWith("_Projection"))
                item = new AsIdeExp(text, item);
            // Only wrapped items are type-checked here, and any single one is enough to select
            // PhyOp_Rename.
            if (item instanceof AsIdeExp) {
                renames = true;
                item.check(typeEnvironment(op));
            }
            items.add(item);
        }
        MyPrintWriter output = new MyPrintWriter();
        physop = renames ? new PhyOp_Rename(op, items, output) : new PhyOp_Project(op, items, output);
    }

    @Override
    public PhysicalOperator getPhysicalOp() {
        return physop;
    }

    @Override
    public String typeToString() {
        return "<html><b>Projection</b>";
    }

    @Override
    public String typeToStringSimple() {
        return "Projection ";
    }

    /** The names of the result: tuple-variable names stay qualified, the others lose the prefix. */
    @Override
    public LinkedList<String> getResultAttributes() {
        LinkedList<String> res = new LinkedList<String>();
        LinkedList<String> correlations = Utility_2.findCorrelations(this);
        for (Iterator<String> i = attributes.iterator(); i.hasNext();) {
            String a = i.next();
            // Example: with T a tuple variable, ["R.a", "T.b"] gives ["a", "T.b"].
            res.add(correlations.contains(Utility_2.prefix(a)) ? a : Utility_2.suffix(a));
        }
        return res;
    }

    @Override
    public double Erec() {
        // Duplicates are not removed, so the projection keeps the operand's record count.
        return operand() == null ? 0 : operand().Erec();
    }

    @Override
    public double AccessCost() {
        // The projection is applied as the records stream through, so it adds nothing to the
        // operand's cost.
        return operand() == null ? 0 : operand().AccessCost();
    }

    @Override
    public String ErecEstimateFormula() {
        return "Erec(O) = ";
    }

    @Override
    public String AccessCostEstimateFormula() {
        return "C(O) = ";
    }
}
