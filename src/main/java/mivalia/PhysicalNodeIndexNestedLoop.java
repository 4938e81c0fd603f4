/*
 * Represents an index nested-loop join node in a physical plan tree editor. It keeps a join
 * condition built from popup-menu choices and checks that the right operand is an IndexFilter or a
 * Filter directly over one. It then passes the chosen operator and the join attribute from the
 * other side into that IndexFilter. updateMenu finds and validates the IndexFilter, offering to
 * swap subtrees when it sits on the left, and stores it in myIndexFilter, which itemStateChanged
 * and getAttributes then rely on. createPhysicalOp parses the condition text and builds the
 * executable operator from both children's operators, while Erec estimates output cardinality from
 * the condition's selectivity.
 */
package mivalia;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

import lexer.Tokenizer;

import parser.ParseExpression;

import phrase.BoolConst;
import phrase.IdeExp;

import value.physicalOperators.PhyOp_IndexNestedLoop;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Implementation of a PhysicalNodeIndexNestedLoop
 *
 */
public class PhysicalNodeIndexNestedLoop extends PhysicalNodeNestedLoop {

    /**
     * Class version Id 
    */
    private static final long serialVersionUID = 7118033155513860515L;
    /**
     * Internal representation of the physical operator
     */
    private transient PhyOp_IndexNestedLoop physop;
    /**
     * The IndexFilter internal operand
     */
    private PhysicalNodeIndexFilter myIndexFilter = null;
    /**
     * The Equi Join option in the right click menu
     */
    private JCheckBoxMenuItem equij = null;

    /**
     * Constructor
     * @param treeFont : font of the tree
     * @param _dialog : the GUI tree editor for physical nodes
     */
    public PhysicalNodeIndexNestedLoop(Font treeFont, PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
    }

    /**
     * Returns null until createPhysicalOp has built the operator, and again after deserialization,
     * because the field is transient.
     */
    @Override
    public PhysicalOperator getPhysicalOp() {
        return physop;
    }

    /**
     * Substitute the attribute names in condition
     */
    private void refactorCond() {
        // The delimiters (operators, parentheses, comma, space and newline) are returned as
        // tokens, so the rebuilt condition keeps its operators and spacing; for "a.x = b.y" the
        // tokens are a.x, space, =, space, b.y.
        StringTokenizer st = new StringTokenizer(condition, "+-*/^()><=, \n", true);
        String newCond = "";
        while (st.hasMoreTokens()) {
            String thisToken = st.nextToken();
            // A token is replaced by Utility_2.suffix when it starts with _AGGREGATE or when
            // Utility_2.findOriginal maps it to something other than itself; every other token,
            // delimiters included, is copied unchanged.
            if (thisToken.startsWith("_AGGREGATE") || !Utility_2.findOriginal(thisToken, this).equals(thisToken)) {
                thisToken = Utility_2.suffix(thisToken);
            }
            newCond += thisToken;
        }
        // Overwrites the shared condition field in place, so a second call applies the rewrite
        // again to already rewritten text.
        condition = newCond;
    }

    @Override
    public void createPhysicalOp() throws Exception {
        // The condition is rewritten before the child check, so it changes even when no operator
        // can be built yet.
        refactorCond();
        InputStream in = new ByteArrayInputStream(condition.getBytes());
        Tokenizer t = new Tokenizer(in);
        // Without both children there are no operand operators, and physop keeps whatever value it
        // had before.
        if (left == null || right == null) {
            return;
        }
        PhysicalOperator operandE = left.getPhysicalOp();
        PhysicalOperator operandI = right.getPhysicalOp();
        MyPrintWriter output = new MyPrintWriter();
        try {
            // A parse error and a condition that is a single bare identifier both fall back to the
            // constant true.
            cond = ParseExpression.parse(t, false, false, output);
        } catch (Exception e) {
            cond = new BoolConst(true);
        }
        if (cond instanceof IdeExp) {
            cond = new BoolConst(true);
        }
        // The operators are passed in left, right order, and the same output writer used by the
        // parser is handed to the operator.
        physop = new PhyOp_IndexNestedLoop(operandE, operandI, cond, output);
    }

    @Override
    public String typeToString() {
        return "<html><b><center>IndexNestedLoop</b>";
    }

    @Override
    public String typeToStringSimple() {
        return "IndexNestedLoop \n";
    }

    /**
     * Handle the state change of the menu items, including the Equi Join option
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // The superclass handles the shared parameter menus first; this override adds the Equi
        // Join toggle and the IndexFilter checks.
        super.itemStateChanged(e);
        JMenuItem checkBox = (JMenuItem) e.getItem();
        String upCmd = checkBox.getActionCommand();

        // Selecting Equi Join locks the three parameter submenus and fills the condition through
        // Utility_2.generateEquiJoinCondition; deselecting it empties the three parameters and
        // unlocks the submenus.
        if (upCmd.equals("EQUIJ:")) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                param1.setEnabled(false);
                operator.setEnabled(false);
                param2.setEnabled(false);
                Utility_2.generateEquiJoinCondition(left, right, this);
                // Each selected radio item is replaced by a new, unselected item at the same index
                // with the same text and command, registered again with this listener and its
                // button group, which clears the visible selection.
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
                            thisRadio.addItemListener(this);
                            param1Group.add(thisRadio);
                        }
                    }
                }

                // Same replacement for the second-parameter submenu.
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

                // Same replacement for the operator submenu.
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
                // The first two entries of corr are used as positions into the left and right
                // children's attribute lists, giving parameters 0 and 2 with "=" between them.
                String leftParam = left.getAttributes().get(corr.get(0));
                String rightParam = right.getAttributes().get(corr.get(1));
                parameters.set(0, leftParam);
                parameters.set(1, "=");
                parameters.set(2, rightParam);
                generateTexts();
            } else {
                parameters.set(0, "");
                parameters.set(1, "");
                parameters.set(2, "");
                param1.setEnabled(true);
                operator.setEnabled(true);
                param2.setEnabled(true);
                // Lets the parent refresh its menu for this node after the condition has been
                // cleared.
                if (parent != null) {
                    parent.updateMenu(this);
                }
                generateTexts();
            }
        }

        // Only selection events reach the IndexFilter checks; deselection events end here.
        if (e.getStateChange() != ItemEvent.SELECTED) {
            return;
        }

        // The two branches cover either orientation of the condition. The parameter not produced
        // by the IndexFilter is passed to it with the operator, and the other parameter must be
        // one of its index attributes.
        if (myIndexFilter != null) {
            // Prints the attribute lists and parameters to standard output at each step.
            System.out.println("\nINDEXNESTEDLOOP 1 itemStateChanged getAttributes(): "+myIndexFilter.getAttributes() + " parameters " + parameters.get(0));
            System.out.println("\nINDEXNESTEDLOOP 1 !myIndexFilter.getAttributes().contains(parameters.get(0)): "+(!myIndexFilter.getAttributes().contains(parameters.get(0))));
            if (!myIndexFilter.getAttributes().contains(parameters.get(0)) && !parameters.get(2).equals("")) {
                System.out.println("\nINDEXNESTEDLOOP 1 itemStateChanged getIndexAttributes(): "+myIndexFilter.getIndexAttributes() + " parameters " + parameters.get(2) + "\n");
                System.out.println("\nINDEXNESTEDLOOP 1 !myIndexFilter.getIndexAttributes().contains(parameters.get(2)): "+(!myIndexFilter.getIndexAttributes().contains(parameters.get(2))) + "\n");
                // Compares Utility_2.suffix of each index attribute with the suffix of parameter
                // 2, not the full names; the mirror branch below compares full names.
                if(!Utility_2.mapSuffix(myIndexFilter.getIndexAttributes()).contains(Utility_2.suffix(parameters.get(2)))) {
                    JOptionPane.showMessageDialog(this, "IndexFilter must have an index on the join attribute.", "Error", JOptionPane.ERROR_MESSAGE);
                    // On failure the IndexFilter's join condition is reset to empty strings and
                    // the method stops before the second branch.
                    myIndexFilter.updateJoinCondition("","");
                    if (parent != null) {
                        parent.updateMenu(this);
                    }
                    super.generateTexts();
                    return;
                }

                // The operator and parameter 0 are passed to the IndexFilter only once both are
                // chosen; if either is still empty nothing is passed.
                if (!parameters.get(1).equals("") && !parameters.get(0).equals("")) {
                    myIndexFilter.updateJoinCondition(parameters.get(1), parameters.get(0));
                    if (parent != null) {
                        parent.updateMenu(this);
                    }
                    super.generateTexts();
                }
            }
            System.out.println("\nINDEXNESTEDLOOP 2 itemStateChanged getAttributes(): "+myIndexFilter.getAttributes() + " parameters " + parameters.get(2) + "\n");
            System.out.println("\nINDEXNESTEDLOOP 2 !myIndexFilter.getAttributes().contains(parameters.get(2)): "+(!myIndexFilter.getAttributes().contains(parameters.get(2))) + "\n");    
            // Mirror case: parameter 2 is not among the IndexFilter's attributes, so parameter 0
            // must be one of its index attributes, matched by exact name.
            if (!myIndexFilter.getAttributes().contains(parameters.get(2)) && !parameters.get(0).equals("")) {
                System.out.println("\nINDEXNESTEDLOOP 2 itemStateChanged getIndexAttributes(): "+myIndexFilter.getIndexAttributes() + " parameters " + parameters.get(0) + "\n");
                System.out.println("\nINDEXNESTEDLOOP 2 !myIndexFilter.getIndexAttributes().contains(parameters.get(2)): "+(!myIndexFilter.getIndexAttributes().contains(parameters.get(0))) + "\n");                               
                if(!myIndexFilter.getIndexAttributes().contains(parameters.get(0))) {
                    JOptionPane.showMessageDialog(this, "IndexFilter must have an index on the join attribute.", "Error", JOptionPane.ERROR_MESSAGE);
                    myIndexFilter.updateJoinCondition("","");
                    if (parent != null) {
                        parent.updateMenu(this);
                    }
                    super.generateTexts();
                    return;
                }

                // Returns without change while the operator or parameter 2 is still unset.
                if (parameters.get(1).equals("") || parameters.get(2).equals("")) {
                    return;
                } else {
                    // Passes the operator and parameter 2, the side not produced by the
                    // IndexFilter.
                    myIndexFilter.updateJoinCondition(parameters.get(1), parameters.get(2));
                    if (parent != null) {
                        parent.updateMenu(this);
                    }
                    super.generateTexts();
                }
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public LinkedList<String> getAttributes() {
        // Returns an empty list until a valid IndexFilter is linked to the join and all three
        // condition parts are set; verifySilent also assigns myIndexFilter as a side effect.
        if (myIndexFilter == null || !verifySilent(myIndexFilter) || !myIndexFilter.isJoinLinked()) {
            return new LinkedList();
        } else if (parameters.get(0).equals("") || parameters.get(1).equals("") || parameters.get(2).equals("")) {
            return new LinkedList();
        } else {
            return super.getAttributes();
        }
    }

    /**
     * Exchanges the two children so that an IndexFilter found on the left becomes the right
     * operand.
     */
    private void swap() {
        PhysicalTreeNode oleft = left;
        left = right;
        right = oleft;
    }

    /**
     * Verify that the input IndexFilter can be used
     * @param indexFilter
     * @return true if the requisites are satisfied
     */
    private boolean verify(PhysicalNodeIndexFilter indexFilter) {
        // myIndexFilter is assigned on every outcome, so later menu events can still reach a
        // filter that failed this check.
        if (!indexFilter.isJoin()) {
            JOptionPane.showMessageDialog(this, "IndexFilter needs to be set to have the join condition.", "Error", JOptionPane.ERROR_MESSAGE);
            myIndexFilter = indexFilter;
            return false;
        }

        // An empty index attribute list fails the check, since the join attribute has to be
        // matched against an index.
        if (indexFilter.getIndexAttributes().isEmpty()) {
            JOptionPane.showMessageDialog(this, "IndexFilter needs to have an index set.", "Error", JOptionPane.ERROR_MESSAGE);
            myIndexFilter = indexFilter;
            return false;
        }
        myIndexFilter = indexFilter;
        return true;
    }

    /**
     * Verify that the input indexFilter can be used
     * @param indexFilter
     * @return true if the requisites are satisfied
     */
    private boolean verifySilent(PhysicalNodeIndexFilter indexFilter) {
        // Same checks and the same assignment of myIndexFilter as verify, but without dialogs.
        if (!indexFilter.isJoin()) {
            myIndexFilter = indexFilter;
            return false;
        }

        if (indexFilter.getIndexAttributes().isEmpty()) {
            myIndexFilter = indexFilter;
            return false;
        }
        myIndexFilter = indexFilter;
        return true;
    }

    @Override
    public void updateMenu(PhysicalTreeNode child) {
        // Removes the previous Equi Join item first, so this field never leaves more than one copy
        // in the popup menu.
        if (equij != null) {
            popupMenu_1.remove(equij);
        }
        super.updateMenu(child);
        // Cleared here and set again only when verify runs below, so it stays null when no
        // suitable IndexFilter is found.
        myIndexFilter = null;
        // With no child, the Equi Join item is not added back.
        if (child == null) {
            return;
        }
        equij = new JCheckBoxMenuItem();
        equij.setText("Equi Join");
        equij.setActionCommand("EQUIJ:");
        equij.addItemListener(this);
        popupMenu_1.add(equij);

        if (left == null || right == null) {
            return;
        }

        // The right operand is accepted as an IndexFilter itself or as a Filter over one; the
        // Filter's right child is examined only when its left child is null.
        if (right instanceof PhysicalNodeIndexFilter) {
            verify((PhysicalNodeIndexFilter) right);
            return;
        } else if (right.getLeft() != null) {
            if (right instanceof PhysicalNodeFilter && right.getLeft() instanceof PhysicalNodeIndexFilter) {
                verify((PhysicalNodeIndexFilter) right.getLeft());
                return;
            }
        } else if (right.getRight() != null) {
            if (right instanceof PhysicalNodeFilter && right.getRight() instanceof PhysicalNodeIndexFilter) {
                verify((PhysicalNodeIndexFilter) right.getRight());
                return;
            }
        }

        // When the IndexFilter is found on the left instead, the user may swap subtrees, after
        // which the same node is checked under right.
        if (left instanceof PhysicalNodeIndexFilter) {
            int confirm = JOptionPane.showConfirmDialog(this, "There is an IndexFilter on the left subtree. Do you want to swap the subtrees ?", "IndexFilter found", JOptionPane.YES_NO_OPTION);
            if (confirm == JOptionPane.YES_OPTION) {
                swap();
                verify((PhysicalNodeIndexFilter) right);
                return;
            }
        } else if (left.getLeft() != null) {
            if (left instanceof PhysicalNodeFilter && left.getLeft() instanceof PhysicalNodeIndexFilter) {
                int confirm = JOptionPane.showConfirmDialog(this, "There is an IndexFilter on the left subtree. Do you want to swap the subtrees ?", "IndexFilter found", JOptionPane.YES_NO_OPTION);
                if (confirm == JOptionPane.YES_OPTION) {
                    swap();
                    // After swap the former left subtree is now right, so its child is reached
                    // through right.
                    verify((PhysicalNodeIndexFilter) right.getLeft());
                    return;
                }
            }
        } else if (left.getRight() != null) {
            if (left instanceof PhysicalNodeFilter && left.getRight() instanceof PhysicalNodeIndexFilter) {
                int confirm = JOptionPane.showConfirmDialog(this, "There is an IndexFilter on the left subtree. Do you want to swap the subtrees ?", "IndexFilter found", JOptionPane.YES_NO_OPTION);
                if (confirm == JOptionPane.YES_OPTION) {
                    swap();
                    verify((PhysicalNodeIndexFilter) right.getRight());
                    return;
                }
            }
        }
        // Reached when no usable IndexFilter exists or the swap was declined: attributes are
        // cleared, the label is reset and the base menu is rebuilt with no child.
        attributes = new LinkedList<String>();
        JOptionPane.showMessageDialog(this, "The internal operand needs to be IndexFilter or Filter(IndexFilter)", "Error", JOptionPane.ERROR_MESSAGE);
        setText(typeToString());
        setToolTipText(typeToString());
        super.updateMenu(null);
    }

    @Override
    public double Erec() {
        //NL = ErecE * ErecI * f(s)
        //INL = f(s(Cond)) * Erec(Oe) * Erec(Oi) 
        double ErecE = left.Erec(); //ERECE NESTED LEFT OP
        // The right operand's count comes from ErecIINL, not from Erec as on the left.
        double ErecI = right.ErecIINL(); //ERECI NESTED RIGHT OP
        double selFactor = 0;
        Vector<String> attrsVector = new Vector<String>(0, 1);
        LinkedList<String> attrs = getAttributes();
        System.out.println("\nphyNodeIndexNestedLoop Erec() INIZIO attrs : " + attrs);
        System.out.println("\nphyNodeIndexNestedLoop Erec() INIZIO attributes : " + attributes);
        LinkedList<String> CorrelationVars = Utility_2.findCorrelations(this);
        System.out.println("\nphyNodeIndexNestedLoop Erec() INIZIO CorrelationVars : " + CorrelationVars);
        attrsVector = Utility_2.vectorFromLinkedList(attrs);
        Hashtable MyTable = new Hashtable();
        String LeftDot = "";
        String Attributo = "";
        String AttributoDot = "";
        String NOMETABLE = "";
        // Maps each output attribute, both in full and by its suffix, to a table: the table found
        // for its prefix when that prefix is a correlation variable, otherwise the prefix itself;
        // the selectivity is computed against this map.
        for (int i = 0; i < attrsVector.size(); i++) {
            AttributoDot = attrsVector.elementAt(i);
            Attributo = Utility_2.suffix(AttributoDot);
            LeftDot = Utility_2.prefix(AttributoDot);
            if (CorrelationVars.contains(LeftDot)) {
                NOMETABLE = Utility_2.getTableFromCorrelation(LeftDot, this);
                MyTable.put(AttributoDot, NOMETABLE);
                MyTable.put(Attributo, NOMETABLE);
            } else {
                MyTable.put(AttributoDot, LeftDot);
                MyTable.put(Attributo, LeftDot);
            }
        } //FINE FOR SUL PUT
        //RICOSTRUISCO IL PARSER DELLA CONDIZIONE
        InputStream COND = new ByteArrayInputStream(condition.getBytes());
        // Parses the raw condition text again; if parsing or selectivity fails, the exception is
        // printed and selFactor stays 0, which makes the estimate 0.
        Tokenizer tCOND = new Tokenizer(COND);
        MyPrintWriter output = new MyPrintWriter();
        try {
            MyCONDExp = ParseExpression.parse(tCOND, false, false, output);
            selFactor = MyCONDExp.selectivity(MyTable);
        } // fine cond expression
        catch (Exception ex) {
            System.out.println(ex);
        }
        // Prints the intermediate values, including the unrounded product without selectivity, to
        // standard output.
        System.out.println("\nphOpIndexNestedLoop Erec() FINE Erec come NL = " + Math.ceil(ErecE * ErecI * selFactor) + " selFactor = " + selFactor + " Erec corretta INL " + Math.ceil(ErecE * ErecI) + " Cond = " + MyCONDExp + "\nHashtable " + MyTable + "\ngetAttributes = " + getAttributes() + "\nResultAttributesType = " + ResultAttributesType + "\nSizeOfResultType(ResultAttributesType) = " + SizeOfResultType(ResultAttributesType) + "\nK.SPAZIO_LIBERO = " + 486);
        // Rounds the product up: ErecE 7, ErecI 3 and selFactor 0.5 give ceil(10.5) = 11.
        return Math.ceil(ErecE * ErecI * selFactor); //ERec= f(s(Cond)) * Erec(Oe) * Erec(Oi)
    } // fine estimate ERec

    /**
     * Returns the label text for the product that Erec computes, ending with "= ".
     */
    @Override
    public String ErecEstimateFormula() {
        //INL = f(s(Cond)) * Erec(Oe) * Erec(Oi) 
        return "fs(CondJoin) * Erec(Oe) * Erec(Oi) = ";
    }
}
