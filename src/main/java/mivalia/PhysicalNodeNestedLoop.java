/*
 * Models a two-input nested-loop join node in an editable physical query tree, shown as an HTML
 * label whose popup menu lets the user build the join condition. updateMenu rebuilds that menu
 * from the left and right children's attributes. itemStateChanged records the user's choices in
 * the four-slot parameters list and calls generateTexts, which turns them into the label, the
 * tooltip and the shared condition string. createPhysicalOp later parses that condition into a
 * PhyOp_NestedLoop over the children's operators, with left as the external operand and right as
 * the internal one. AccessCost, Erec and NPag derive estimates from the children's estimates and
 * the condition's selectivity, and getResultAttributes merges both children's output names.
 */
package mivalia;

import java.awt.Component;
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

import lexer.Tokenizer;

import parser.ParseExpression;

import phrase.BoolConst;
import phrase.IdeExp;

import value.physicalOperators.PhyOp_NestedLoop;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Behaviour branches on whether this node is a PhysicalNodeMergeJoin or a
 * PhysicalNodeIndexNestedLoop, so the same menu and equi-join logic also serves those node kinds.
 */
public class PhysicalNodeNestedLoop extends PhysicalTreeNode {
    
    private static final long serialVersionUID = -1214192405314608624L;
    
    protected transient phrase.Expression cond;     /* the join condition */
    
    /**
     * Physical operator of the right child, used as the internal operand. It is transient, so
     * after deserialization it is null until createPhysicalOp runs again.
     */
    private transient PhysicalOperator operandI;
    
    /**
     * Physical operator of the left child, used as the external operand and set together with
     * operandI.
     */
    private transient PhysicalOperator operandE;
    
    /**
     * Result of createPhysicalOp. It stays null until that method runs with both children present,
     * and getPhysicalOp returns it as is.
     */
    private transient PhyOp_NestedLoop physop;
    
    /**
     * Submenus under the popup's Condition entry for the first attribute, the comparison operator
     * and the second attribute. Checking equi-join disables all three; unchecking it enables them
     * again.
     */
    protected JMenu param1;
    
    protected JMenu param2;
    
    protected JMenu operator;
    
    /**
     * Each group keeps at most one radio selected per submenu, and updateMenu recreates the groups
     * on every full rebuild.
     */
    protected ButtonGroup param1Group;
    
    protected ButtonGroup operatorGroup;
    
    protected ButtonGroup param2Group;
    
    protected ButtonGroup eje;
    
    /**
     * Flat list of attribute indexes that the equi-join handler reads two at a time. Even
     * positions index the left child's attributes, odd positions the right child's.
     */
    public LinkedList<Integer> corr;
    
    /**
     * Starts with arity 2 and four empty slots: 0 is the first operand, 1 the operator, 2 the
     * second operand, and 3 a typed or generated full condition. generateTexts and
     * itemStateChanged address the slots by these indexes.
     */
    public PhysicalNodeNestedLoop(Font treeFont, PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
        arity = 2;
        this.setHorizontalAlignment(CENTER);
        parameters = new LinkedList<String>();
        parameters.add("");
        parameters.add("");
        parameters.add("");
        parameters.add("");
    }
    
    public PhysicalOperator getPhysicalOp() {
        return physop;
    }
    
    /**
     * Rewrites the inherited condition string in place, token by token. A token is cut to its
     * suffix only when it starts with _AGGREGATE or Utility_2.findOriginal maps it to something
     * else, and its prefix also equals that original's prefix. For example, _AGGREGATE17.maxsalary
     * whose original has the same _AGGREGATE17 prefix becomes maxsalary.
     */
    private void refactorCond() {
        System.out.println("\nPHYSICAL NodeNL INIZIO refactorCond condition : " + condition);
        // With the true flag every listed character is also returned as a token, so operators,
        // parentheses and spaces are copied back unchanged. Multi-character operators such as <=
        // arrive as two tokens.
        StringTokenizer st = new StringTokenizer(condition, "+-*/^()><=, \n", true);
        String newCond = "";
        
        while (st.hasMoreTokens()) {
            String thisToken = st.nextToken();
            System.out.println("\nPHYSICAL NodeNL  refactorCond token : " + thisToken + " original  " + Utility_2
                    .findOriginal(thisToken, this));
            if (thisToken.startsWith("_AGGREGATE") || !Utility_2.findOriginal(thisToken, this).equals(thisToken)) {
                //nel primo caso ho un attributo prefissato da un aggregate, nel secondo caso ho un attributo di una tabella-variable
                //Se entrambi hanno lo stesso prefisso posso toglierglielo
                if (Utility_2.prefix(Utility_2.findOriginal(thisToken, this)).equals(Utility_2.prefix(thisToken))) {
                    thisToken = Utility_2.suffix(thisToken);
                }
            }
            newCond += thisToken;
        }
        System.out.println("\nPHYSICAL NodeNL FINE refactorCond condition : " + newCond);
        // Later readers of condition, including joinCondWithNoInternalAS and the parse in
        // createPhysicalOp, see the shortened form.
        condition = newCond;
    }
    
    /**
     * Returns a copy of condition without changing it, in which every token after the first = is
     * replaced by the attribute Utility_2.findOriginal reports for it, when that differs. Tokens
     * before the = are kept. Because delimiters are single characters, an = that ends <= or >=
     * also sets the flag.
     */
    private String joinCondWithNoInternalAS() {
        System.out.println("\nPHYSICAL NodeNL INIZIO joinCondWithNoInternalAS.  condition : " + condition);
        StringTokenizer st = new StringTokenizer(condition, "+-*/^()><=, \n", true);
        String newCond = "";
        boolean foundEq = false; //mi serve per tener conto e sapere quando lavoro sulla condizione della join
        String alias, originalAttribute, prefixThisToken, prefixOriginalAttribute, suffixThisToken;
        
        while (st.hasMoreTokens()) {
            String thisToken = st.nextToken();
            if (thisToken.equals("=")) {
                foundEq = true;
                newCond += thisToken;
            } else {
                // The alias and prefix values only feed the trace below; the output depends solely
                // on foundEq and originalAttribute.
                originalAttribute = Utility_2.findOriginal(thisToken, this);
                alias = Utility_2.getAlias(thisToken, this);
                prefixThisToken = Utility_2.prefix(thisToken);
                prefixOriginalAttribute = Utility_2.prefix(originalAttribute);
                suffixThisToken = Utility_2.suffix(thisToken);
                
                System.out.println("PHYSICAL NodeNL  joinCondWithNoInternalAS attributi join: \nToken " + thisToken + "\nfoundEq " + foundEq + "\nalias " + alias + "\nOriginalAttribute " + originalAttribute
                        + "\nprefixThisToken " + prefixThisToken + "\nprefixOriginalAttribute " + prefixOriginalAttribute + "\nsuffixThisToken " + suffixThisToken);
                // For a.x = v.y, where findOriginal maps v.y to t.y, the result is a.x = t.y.
                if (foundEq && !thisToken.equals(originalAttribute)) {
                    newCond += originalAttribute;
                } else {
                    newCond += thisToken;
                }
            }
        }
        System.out.println("\nPHYSICAL NodeNL FINE joinCondWithNoInternalAS condition : " + newCond);
        return newCond;
    }
    
    /**
     * refactorCond must run first, because it rewrites condition and the alias-free copy is
     * derived from the rewritten text. The two strings are parsed separately, so cond keeps the
     * names the node shows while the second expression uses original attribute names, and
     * PhyOp_NestedLoop receives both.
     */
    public void createPhysicalOp() throws Exception {
        refactorCond(); //tolgo i prefissi comuni ai campi della condizione
        String newJoinCondWithNoInternalAS = joinCondWithNoInternalAS(); //condizione con gli originalName degli attributi (per la join)
        InputStream in = new ByteArrayInputStream(condition.getBytes());
        Tokenizer t = new Tokenizer(in);
        InputStream in2 = new ByteArrayInputStream(newJoinCondWithNoInternalAS.getBytes());
        Tokenizer t2 = new Tokenizer(in2);
        
        // Without both children there are no operands, so physop keeps its previous value, which
        // is null on a new node.
        if (left == null || right == null) {
            return;
        }
        operandE = left.getPhysicalOp();
        operandI = right.getPhysicalOp();
        MyPrintWriter output = new MyPrintWriter();
        try {
            // A condition that fails to parse becomes the constant true, so a malformed or empty
            // condition still yields an operator instead of an exception.
            cond = ParseExpression.parse(t, false, false, output);
        } catch (Exception e) {
            cond = new BoolConst(true);
        }
        if (cond instanceof IdeExp) // un identificatore da solo non è una condizione
        {
            cond = new BoolConst(true);
        }
        
        //Expression con i nomi privi dei prefissi delle TV
        phrase.Expression newJoinCondWithNoInternalASExpr;
        try {
            newJoinCondWithNoInternalASExpr = ParseExpression.parse(t2, false, false, output);
        } catch (Exception e) {
            newJoinCondWithNoInternalASExpr = new BoolConst(true);
        }
        if (newJoinCondWithNoInternalASExpr instanceof IdeExp) // un identificatore da solo non è una condizione
        {
            newJoinCondWithNoInternalASExpr = new BoolConst(true);
        }

        String verificaCond = cond.toString();
        String verificaCondSenzaAS = newJoinCondWithNoInternalASExpr.toString();
        System.out.println("NESTEDLOOP createPhysicalOp() FINE Espressione della cond JOIN: " + verificaCond + " altra versione " + verificaCondSenzaAS);
        // left supplies the external operand and right the internal one, which matches AccessCost
        // scanning right once per left record.
        physop = new PhyOp_NestedLoop(operandE, operandI, cond, newJoinCondWithNoInternalASExpr, output);
    }
    
    /**
     * Slot 3 takes priority: a full condition, typed or generated by equi-join, is shown as it is.
     * Otherwise the text is assembled from all four slots in order. With slots a.x, =, b.y and
     * empty, the tooltip text becomes a.x = b.y followed by trailing spaces, and that text also
     * becomes condition.
     */
    protected void generateTexts() {
        
        if (!parameters.get(3).equals("")) {
            // The label is HTML (see typeToString), so < and > are escaped there, while the
            // tooltip and condition keep the raw text.
            String condForHTML = Utility_2.myReplaceAll("<", "&lt;", parameters.get(3));
            condForHTML = Utility_2.myReplaceAll(">", "&gt;", condForHTML);
            setText(typeToString() + "(" + condForHTML + ")");
            setToolTipText(typeToString() + "(" + parameters.get(3) + ")");
            condition = parameters.get(3);
            return;
        }
        // If the first parameter, the operator or the second parameter is still missing, the menu
        // pops open so the user can finish it. Text is still built below from whatever is already
        // set.
        if (parameters.get(0).equals("") || parameters.get(2).equals("") || parameters.get(1).equals("")) {
            popupMenu_1.setVisible(true);
        }
        
        //Scorro la lista dei parametri
        //Se il prefisso non è una tabella variabile e coincide con quello dell'alias,
        //tolgo il prefisso (attributi tipo _AGGREGATE17.maxsalary)
        
        Iterator<String> i = parameters.iterator();
        String p1;
        String buttonText = "";
        String toolTipText = "";
        System.out.println("\nPhyNestedLoop generateTexts findCorrelations(this) : " + Utility_2.findCorrelations(this));
        while (i.hasNext()) {
            p1 = i.next();
            System.out.println("\nPhyNestedLoop generateTexts parameters.iterator() : " + p1);
            System.out.println("\nPhyNestedLoop generateTexts prefix : " + Utility_2.prefix(p1) + " E' una TV " + Utility_2.findCorrelations(this).contains(Utility_2.prefix(p1)) + "\n");
            // Tokens without a dot are operators, typed expressions or empty slots. Only <, <> and
            // <= are rewritten as HTML entities, and only in the label.
            if (!p1.contains(".")) {//non è un attributo tipo tabella_variabile.attributo
                
                if (p1.equals("<")) {
                    buttonText += "&lt; ";
                } else if (p1.equals("<>")) {
                    buttonText += "&lt;&gt; ";
                } else if (p1.equals("<=")) {
                    buttonText += "&lt;= ";
                } else {
                    buttonText += p1 + " ";
                }
                toolTipText += p1 + " ";
                
            } else {
                // For a dotted name whose prefix is not one of the correlation names from
                // Utility_2.findCorrelations, such as _AGGREGATE17.maxsalary, the prefix is
                // dropped only if the alias found for maxsalary carries the same prefix. Names
                // prefixed by a correlation name keep their prefix.
                if (p1.contains(".") && !Utility_2.findCorrelations(this).contains(Utility_2.prefix(p1))) {
                    //questo caso è per i nomi degli aggregate con l'Alias
                    String p1DopoDot = Utility_2.suffix(p1);
                    String dopoAS = Utility_2.getAlias(p1DopoDot, this);
                    System.out.println("\nPhyNestedLoop generateTexts verdi p1: " + p1 + " p1DopoDot " + p1DopoDot + " dopoAS " + dopoAS);
                    if (dopoAS.contains(".")) {
                        if (Utility_2.prefix(p1).equals(Utility_2.prefix(dopoAS))) {
                            p1 = Utility_2.suffix(p1);
                        }
                    }
                    System.out.println("\nPhyNestedLoop generateTexts verdi p1 = Utility.suffix(p1) : " + p1);
                }
                toolTipText += p1 + " ";
                buttonText += p1 + " ";
            }
            
        }
        setText(typeToString() + "(" + buttonText + ")");
        setToolTipText(typeToString() + "(" + toolTipText + ")");
        // condition is taken from the tooltip text, not the HTML label, so createPhysicalOp and
        // Erec parse the raw operators.
        condition = toolTipText;
    }
    
    /**
     * Single listener for every popup item, which tells the items apart by action command.
     * EQUIJ_NESTED: is the equi-join box and EXPRESSION the typed condition; OP:, P1: and P2: are
     * followed by the chosen operator or attribute; EP1 and EP2 ask for typed parameters. Branches
     * update parameters and mostly end in generateTexts, and any exception is shown in a message
     * box instead of reaching Swing.
     */
    public void itemStateChanged(ItemEvent e) {
        try {
            
            System.out.println("\nNESTEDLOOP Itemstatechanged");
            JMenuItem checkBox = (JMenuItem) e.getItem();
            String upCmd = checkBox.getActionCommand();
            if (upCmd.equals("EQUIJ_NESTED:")) {
                // Unchecking equi-join clears all four slots and re-enables the submenus it had
                // disabled. It then lets the parent refresh before the label is rebuilt.
                if (e.getStateChange() != ItemEvent.SELECTED) //deselezioniamo la voce, resettiamo tutto
                {
                    parameters.set(3, ""); // azzeriamo la parte del condition
                    parameters.set(1, ""); //inoltre azzeriamo la parte della condition fatta con i menu
                    parameters.set(2, "");
                    parameters.set(0, "");
                    // E riabilitiamo tutti i menu
                    param1.setEnabled(true);
                    operator.setEnabled(true);
                    param2.setEnabled(true);
                    if (parent != null) {
                        parent.updateMenu(this);
                    }
                    generateTexts();
                    return;
                }
                //deselezioniamo tutti gli altri elementi del menu
                
                for (int w = 0; w < popupMenu_1.getComponentCount(); w++) {
                    if (popupMenu_1.getComponent(w) instanceof JCheckBoxMenuItem) {
                        JCheckBoxMenuItem thisCheckBox = (JCheckBoxMenuItem) (popupMenu_1.getComponent(w));
                        if (thisCheckBox != checkBox) {
                            thisCheckBox.setSelected(false);
                        }
                    }
                }
                int z;
                // ButtonGroup ignores a request to unselect its selected button. Each selected
                // radio is therefore swapped for a fresh item at the same index with the same
                // text, command, listener and group, which leaves the submenu with nothing
                // selected.
                for (z = 0; z < param1.getMenuComponentCount(); z++) {
                    if (param1.getMenuComponent(z) instanceof JRadioButtonMenuItem) {
                        JRadioButtonMenuItem thisRadio = (JRadioButtonMenuItem) (param1.getMenuComponent(z));
                        if (thisRadio.isSelected()) {
                            // ricreo il radio selezionato per deselezionarlo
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
                for (z = 0; z < param2.getMenuComponentCount(); z++) {
                    if (param2.getMenuComponent(z) instanceof JRadioButtonMenuItem) {
                        JRadioButtonMenuItem thisRadio = (JRadioButtonMenuItem) (param2.getMenuComponent(z));
                        if (thisRadio.isSelected()) {
                            // ricreo il radio selezionato per deselezionarlo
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
                for (z = 0; z < operator.getMenuComponentCount(); z++) {
                    if (operator.getMenuComponent(z) instanceof JRadioButtonMenuItem) {
                        JRadioButtonMenuItem thisRadio = (JRadioButtonMenuItem) (operator.getMenuComponent(z));
                        if (thisRadio.isSelected()) {
                            // ricreo il radio selezionato per deselezionarlo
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
                // Disabilitiamo i menu comuni alle 2 opzioni
                param1.setEnabled(false);
                operator.setEnabled(false);
                param2.setEnabled(false);
                //Genero la condizione di equi-join
                
                LinkedList<StringPairComp> equiCond = null;
                // Merge-join nodes use their own generator. A merge join as the left child is
                // refused before it is tried, and a null result gets the message about sorted
                // operands and a key.
                if (this instanceof PhysicalNodeMergeJoin) { //schema operativo PhysicalNodeMergeJoin
                    
                    //Se l'operando esterno è un mergejoin allora mostra un messaggio
                    if (left instanceof PhysicalNodeMergeJoin) {
                        JOptionPane.showMessageDialog(this, "The external operand cannot be a MergeJoin", "MergeJoin", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    equiCond = Utility_2.generateEquiJoinConditionMJ(left, right, this);
                    if (equiCond == null) {
                        JOptionPane.showMessageDialog(this, "The records of the operands must be sorted on the join attributes and the external operand join attribute must be a key", "MergeJoin", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                } else {
                    equiCond = Utility_2.generateEquiJoinCondition(left, right, this);
                }
                
                // An empty list means no key relationship was found. The slots stay untouched and
                // the submenus disabled until the box is unchecked.
                if ((equiCond.size() == 0)) {
                    JOptionPane
                            .showMessageDialog(
                                    this,
                                    "The equi-join option requires that the tables have primary and foreign keys.",
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
                    return;
                } else {
                    // A single pair goes into the structured slots 0 to 2 as left = right, using
                    // corr positions 0 and 1.
                    if ((equiCond.size() == 1)) { //equi joim su una colonna sola
                        String leftParam = left.getAttributes().get(corr.get(0));
                        String rightParam = right.getAttributes().get(corr.get(1));
                        // Generating condition
                        parameters.set(0, leftParam);
                        parameters.set(1, "=");
                        parameters.set(2, rightParam);
                        System.out.println("\nPhyNestedLoop JoinCond leftParam : " + leftParam + " rightParam " + rightParam);
                        System.out.println("\nPhyNestedLoop JoinCond findCorrelations(this) : " + Utility_2.findCorrelations(this));
                        generateTexts();
                        return;
                    } else {
                        // Several pairs become one text in slot 3, each pair taking the next two
                        // corr positions. For example, corr [2, 0, 5, 3] gives left attribute 2 =
                        // right attribute 0 AND left attribute 5 = right attribute 3, and the
                        // substring drops the final five-character AND with its spaces.
                        if (equiCond.size() > 1) {
                            Iterator<StringPairComp> p = equiCond.iterator();
                            String cond = "";
                            int idx = 0;
                            while (p.hasNext()) {
                                StringPairComp sp = p.next();
                                String leftParam = left.getAttributes().get(corr.get(idx * 2));
                                String rightParam = right.getAttributes().get(corr.get(idx * 2 + 1));
                                cond += leftParam + " = " + rightParam + " AND ";
                                idx++;
                            }
                            parameters.set(3, cond.substring(0, cond.length() - 5));
                        }
                        generateTexts();
                        return;
                    }
                }
            }
            // A command such as P1:a.x splits into the kind P1 and the value a.x. A command
            // without a colon, like EXPRESSION, is the kind alone.
            StringTokenizer st = new StringTokenizer(upCmd, ":");
            String p1 = st.nextToken();
            System.out.println("token p1 : " + p1);
            // Deselection events are ignored, except for Enter Condition, whose unchecking clears
            // slot 3. A radio that loses its selection needs no handling, because the newly
            // selected radio's own event sets the slot.
            if (e.getStateChange() != ItemEvent.SELECTED) {//il listener è attivo anche quando un menuItem di tipo radio viene deselezionato
                //se è un checkBox (JCheckBoxMenuItem) ovviamente se viene deselezionano dato che era l'unico checkBox selezionato vuol dire
                //che ora posso impostare il tool tip text corrispondente al menu item vuoto
                if (p1.equals("EXPRESSION")) {
                    parameters.set(3, "");
                    if (parent != null) {
                        parent.updateMenu(this);
                    }
                    generateTexts();
                }
                return;
            }
            
            // Cancelling an input dialog returns null and leaves the slot and the label unchanged.
            if (p1.equals("EP1")) {
                String expression = JOptionPane.showInputDialog(this, "Enter expression for first parameter ",
                        "Enter Expression", JOptionPane.QUESTION_MESSAGE);
                if (expression == null) {
                    return;
                }
                parameters.set(0, expression);
            } else if (p1.equals("EP2")) {
                String expression = JOptionPane.showInputDialog(this, "Enter expression for second parameter ",
                        "Enter Expression", JOptionPane.QUESTION_MESSAGE);
                if (expression == null) {
                    return;
                }
                parameters.set(2, expression);
            } else if (p1.equals("EXPRESSION")) {
                //deseleziono tutti gli altri controlli del menu popup
                for (int w = 0; w < popupMenu_1.getComponentCount(); w++) {
                    if (popupMenu_1.getComponent(w) instanceof JCheckBoxMenuItem) {
                        JCheckBoxMenuItem thisCheckBox = (JCheckBoxMenuItem) (popupMenu_1.getComponent(w));
                        if (thisCheckBox != checkBox) {
                            thisCheckBox.setSelected(false);
                        }
                    }
                }
                String expression = JOptionPane.showInputDialog(this,
                        "Enter expression for restriction condition ", "Enter Expression",
                        JOptionPane.QUESTION_MESSAGE);
                if (expression == null) {
                    return;
                }
                parameters.set(3, expression);
            } else if (p1.equals("OP")) {
                // Radio choices store the text after the colon directly in the matching slot.
                parameters.set(1, st.nextToken());
            } else if (p1.equals("P1")) {
                parameters.set(0, st.nextToken());
            } else if (p1.equals("P2")) {
                parameters.set(2, st.nextToken());
            }
            
            generateTexts();
            
        } catch (Exception ex) {
            // The stack trace goes both to standard error and, as text, into an
            // ExceptionMessageBox owned by a new 200 by 200 Frame.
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
     * Starts with <html>, so Swing renders the label as HTML; callers append the condition in
     * parentheses.
     */
    public String typeToString() {
        return "<html><b><center>NestedLoop</b>";
    }
    
    /**
     * Plain form, used as the tooltip after a menu rebuild, before any condition exists.
     */
    public String typeToStringSimple() {
        return "NestedLoop \n";
    }
    
    /**
     * Called with a changed child, or with this node itself. A null child returns after the
     * superclass update. Otherwise condition is cleared, and with both children present and
     * distinct attribute names the change is forwarded to the parent. Unless child is this node,
     * the popup and all slots are then rebuilt, which discards any condition chosen before.
     */
    @Override
    public void updateMenu(PhysicalTreeNode child) {
        super.updateMenu(child);
        if (child == null) {
            return;
        }
        condition = "";
        System.out.println("NestedLoop updateMenu");
        param1Group = new ButtonGroup();
        param2Group = new ButtonGroup();
        operatorGroup = new ButtonGroup();
        eje = new ButtonGroup();
        
        if (left == null || right == null) {
            attributes = new LinkedList<String>();
            setText(typeToString());
            setToolTipText(typeToString());
            return;
        }
        // Any attribute name present in both children aborts with an error, leaves attributes
        // empty and shows the bare node label, without notifying the parent.
        for (Iterator<String> i = left.getAttributes().iterator(); i.hasNext();) {
            if (right.getAttributes().contains(i.next())) {
                JOptionPane
                        .showMessageDialog(
                                this,
                                "The two relations must have distinct attributes. Use tuple variables.",
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                setText(typeToString());
                setToolTipText(typeToString());
                attributes = new LinkedList<String>();
                return;
            }
        }
        
        // Left attributes come first, then right; getResultAttributes relies on this order to pair
        // the combined list with the left child's results.
        attributes = new LinkedList<String>(left.getAttributes());
        attributes.addAll(right.getAttributes());
        // When the node updates itself, only the attribute list and the parent are refreshed, and
        // the existing popup and parameter slots are kept.
        if (child == this) {
            if (parent != null) {
                parent.updateMenu(this);
            }
            return;
        }
        
        //informo il genitore di aggiornare menu.
        if (parent != null) {
            parent.updateMenu(this);
        }
        // Until the second reset below, parameters doubles as the list of attribute suffixes that
        // already have a menu item, after four empty placeholders.
        parameters = new LinkedList<String>();
        parameters.add("");
        parameters.add("");
        parameters.add("");
        parameters.add("");
        
        LinkedList<String> menuAttributes = new LinkedList<String>(left.getAttributes());
        menuAttributes.addAll(right.getAttributes());
        Iterator<String> i = menuAttributes.iterator();
        int k;
        
        popupMenu_1 = new JPopupMenu();
        param1 = new JMenu();
        operator = new JMenu();
        param2 = new JMenu();
        
        param1.setText("First Parameter");
        operator.setText("Operator");
        param2.setText("Second Parameter");
        JMenuItem j = new JCheckBoxMenuItem();
        j.setText("Enter Condition");
        j.setActionCommand("EXPRESSION");
        j.addItemListener(this);
        
        JSeparator sep = new JSeparator();
        
        JMenu cond = new JMenu();
        cond.add(param1);
        cond.add(operator);
        cond.add(param2);
        cond.setText("Condition");
        
        //poi aggiungo il menu popupMenu_1
        popupMenu_1.add(cond);
        popupMenu_1.add(sep);
        
        boolean inserisci = true;
        
        // The index nested-loop variant gets neither the Enter Condition box nor, further down,
        // the Equi-join box.
        if (this instanceof PhysicalNodeIndexNestedLoop) {
            inserisci = false;
        }
        
        if (inserisci) {
            popupMenu_1.add(j);
        }
        //Listener per elementi del menu
        addPopup(this, popupMenu_1);
        /*
        Menu per gli attributi dei due operandi.
         */
        while (i.hasNext()) {
            // Each attribute of both children gets one radio in First Parameter and one in Second
            // Parameter, with command P1: or P2: plus the full name. In the first submenu the
            // label shows only the suffix unless the prefix is a correlation name.
            JMenuItem jm = new JRadioButtonMenuItem();
            param1.add(jm);
            param1Group.add(jm);
            String attrtable = i.next();
            String prefix = Utility_2.prefix(attrtable);
            String suffix = Utility_2.suffix(attrtable);
            LinkedList<String> correlations = Utility_2.findCorrelations(this);
            if (correlations.contains(prefix)) {
                //prefisso di una tabella-variable: tengo il nome completo
                jm.setText(refactorText(attrtable));
            } else {
                jm.setText(refactorText(suffix));
            }
            
            // A suffix seen before means two attributes share it, so both items switch to full
            // names: the new one directly, and the earlier one rebuilt from its command minus the
            // three-character P1: prefix. For a.id then b.id, the second pass labels b.id and
            // relabels the item showing id from a.id.
            if (parameters.contains(suffix)) {
                jm.setText(attrtable);
                for (k = 0; k < param1.getItemCount(); k++) {
                    Component c = (param1.getItem(k));
                    if (c instanceof JMenuItem) {
                        JMenuItem cursor = param1.getItem(k);
                        if (cursor.getText().equals(suffix)) {
                            cursor.setText(refactorText(cursor.getActionCommand().substring(3)));
                        }
                    }
                }
                
            }
            parameters.add(suffix);
            jm.addItemListener(this);
            jm.setActionCommand("P1:" + attrtable);
            
            jm = new JRadioButtonMenuItem();
            param2.add(jm);
            param2Group.add(jm);
            
            // Passo il nome completo solo se ho una tabella variable senza ALIAS,
            // altrimenti solo il suffisso
            if (correlations.contains(prefix) && Utility_2.getAlias(attrtable, this).equals("")) {
                jm.setText(refactorText(attrtable));
            } else {
                jm.setText(refactorText(suffix));
            }
            // The suffix was already added above, so two occurrences mean an earlier attribute
            // shares it; that is why this check differs from the first submenu's.
            if (parameters.indexOf(suffix) != parameters.lastIndexOf(suffix)) {
                jm.setText(attrtable);
                for (k = 0; k < param2.getItemCount(); k++) {
                    Component c = (param2.getItem(k));
                    if (c instanceof JMenuItem) {
                        JMenuItem cursor = param2.getItem(k);
                        if (cursor.getText().equals(suffix)) {
                            cursor.setText(refactorText(cursor.getActionCommand().substring(3)));
                        }
                    }
                }
                
            }
            jm.addItemListener(this);
            jm.setActionCommand("P2:" + attrtable);
            
        }
        // nulla di selezionato, nulla da tenere in memoria per la categoria parametri
        parameters = new LinkedList<String>();
        parameters.add("");
        parameters.add("");
        parameters.add("");
        parameters.add("");
        /*
         * Menu per operatori.
         */
        for (k = 0; k < operators.length; k++) {
            j = new JRadioButtonMenuItem();
            operator.add(j);
            operatorGroup.add(j);
            j.setText(operators[k]);
            j.addItemListener(this);
            j.setActionCommand("OP:" + operators[k]);
        }
        /*
         * Check Box per equi-join.
         */
        
        if (!(this instanceof PhysicalNodeIndexNestedLoop)) {
            JCheckBoxMenuItem equij = new JCheckBoxMenuItem();
            equij.setText("Equi-join");
            equij.setActionCommand("EQUIJ_NESTED:");
            equij.addItemListener(this);
            popupMenu_1.add(equij);
        }
        
        // No condition exists yet, so only the node type is shown.
        setText(typeToString());
        setToolTipText(typeToStringSimple());
    }
    
    /**
     * Scans the internal operand once per estimated external record: C(Oe) + Erec(Oe) * C(Oi),
     * rounded up. For example, 50 + 1000 * 3 gives 3050.
     */
    public double AccessCost() {
        double CE = left.AccessCost();
        double CI = right.AccessCost();
        double ErecE = left.Erec();
        return Math.ceil(CE + ErecE * CI);
    }
    
    /**
     * Estimates result records as Erec(Oe) * Erec(Oi) times the selectivity of condition, rounded
     * up; for example, 1000 * 200 * 0.01 gives 2000. If condition fails to parse or selectivity
     * throws, selFactor stays 0 and the estimate is 0.
     */
    public double Erec() {
        double ErecE = left.Erec();
        double ErecI = right.Erec();
        double selFactor = 0;//in caso di errore resta 0
        Vector<String> attrsVector = new Vector<String>(0, 1);
        LinkedList<String> attrs = getAttributes();
        System.out.println("\nphyNodeNestedLoop Erec() INIZIO attrs : " + attrs);
        System.out.println("\nphyNodeNestedLoop Erec() INIZIO attributes : " + attributes);
        LinkedList<String> CorrelationVars = Utility_2.findCorrelations(this);
        System.out.println("\nphyNodeNestedLoop Erec() INIZIO CorrelationVars : " + CorrelationVars);
        attrsVector = Utility_2.vectorFromLinkedList(attrs);
        
        Hashtable MyTable = new Hashtable();
        String LeftDot = "";
        String Attributo = "";
        String AttributoDot = "";
        String NOMETABLE = "";
        
        //mappo ogni attributo in uscita, con e senza prefisso, sulla sua tabella
        for (int i = 0; i < attrsVector.size(); i++) {
            
            // Each output attribute is mapped twice, under its full name and under its suffix. The
            // target is the table behind a correlation name, or otherwise the prefix itself, so
            // l.ISBN with l over table T maps both l.ISBN and ISBN to T. Attributes sharing a
            // suffix overwrite each other's suffix entry, and the later one wins.
            AttributoDot = attrsVector.elementAt(i);
            
            Attributo = Utility_2.suffix(AttributoDot);
            LeftDot = Utility_2.prefix(AttributoDot);
            //Analizzo tutti gli attributi in uscita di tipo tabella_variable.attributo (esempio l.ISBN) e me li
            //salvo in una Hash <NomeAttributo, Tabella>
            
            if (CorrelationVars.contains(LeftDot)) {//il prefisso è una tabella variabile: uso la tabella corrispondente
                NOMETABLE = Utility_2.getTableFromCorrelation(LeftDot, this);
                MyTable.put(AttributoDot, NOMETABLE);
                MyTable.put(Attributo, NOMETABLE);
            } else {
                MyTable.put(AttributoDot, LeftDot);
                MyTable.put(Attributo, LeftDot);
            }
        }   //la condizione articolo.anno = l.anno_acq  viene parsificata e calcolata la SELECTIVITY
        
        InputStream COND = new ByteArrayInputStream(condition.getBytes());
        
        Tokenizer tCOND = new Tokenizer(COND);
        
        MyPrintWriter output = new MyPrintWriter();
        
        try {
            // The parse result is kept in the inherited MyCONDExp, and selectivity is given the
            // name-to-table map built above.
            MyCONDExp = ParseExpression.parse(tCOND, false, false, output);
            selFactor = MyCONDExp.selectivity(MyTable);
            
        } catch (Exception ex) {
            System.out.println(ex);
        }
        
        System.out.println("\nphOpNestedLoop Erec() FINE Erec = " + Math.ceil(ErecE * ErecI * selFactor) + " selFactor = " + selFactor + " Cond = " + MyCONDExp + "\nHashtable " + MyTable + "\ngetAttributes = " + getAttributes() + "\nResultAttributesType = " + ResultAttributesType + "\nSizeOfResultType(ResultAttributesType) = " + SizeOfResultType(ResultAttributesType) + "\nK.SPAZIO_LIBERO = " + 486);
        
        return Math.ceil(ErecE * ErecI * selFactor);
    }
    
    public String ErecEstimateFormula() {
        return "fs(CondJoin) * Erec(Oe) * Erec(Oi) = ";
    }
    
    public String AccessCostEstimateFormula() {
        return "C(Oe) + Erec(Oe) * C(Oi) = ";
    }
    
    /**
     * Pages = ceil(size of ResultAttributesType * Erec() / 486.0). For example, size 30 and 100
     * records give ceil(6.17) = 7.
     */
    public int NPag() {
        int nPag = 0;
        int SizeResultRecord = SizeOfResultType(this.ResultAttributesType);
        
        nPag = (int) Math.ceil(SizeResultRecord * this.Erec() / 486.0);
        
        return nPag;
        
    }
    
    @Override
    public LinkedList<String> getResultAttributes() { //mi devo recuperare gli attributi del sinistro e del destro e ritornare solo gli attributi ORIGINALI
        
        LinkedList<String> attributes = this.getAttributes(); //unione left + right
        LinkedList<String> attributesRightOp = right.getAttributes(); //right
        LinkedList<String> leftOperand = left.getResultAttributes();
        LinkedList<String> rightOperand = right.getResultAttributes();
        
        System.out.println("\nPhyNodeNestedLoop  getAttributes(): " + attributes + " attributesRightOp " + attributesRightOp);
        System.out.println("PhyNodeNestedLoop getResultAttributes leftOp " + leftOperand + " rightOp " + rightOperand + "\n");
        
        LinkedList<String> attributesResult = new LinkedList<String>();
        LinkedList<String> attrsLeftUgualiAttrsRight = new LinkedList<String>();
        
        String attrLeftOperand = "", attribute = "";
        
        //ORA mi prendo le colonne degli attributi del left operand e del right operand
        Iterator<String> n = leftOperand.iterator();
        // nn walks the combined left-then-right list in step with the left results. This assumes
        // the left child reports as many result attributes as attributes, in the same order.
        Iterator<String> nn = attributes.iterator(); //attributi con il prefisso delle tld-variable
        
        while (n.hasNext()) {
            attrLeftOperand = n.next();
            attribute = nn.next();
            if (rightOperand.contains(attrLeftOperand)) { //esempio USERS.sign e sign
                //in risultati ho già a posto gli attributi con alias e tabella variabile
                attributesResult.add(attribute);
                attrsLeftUgualiAttrsRight.add(attrLeftOperand);
                
            } else {
                attributesResult.add(attrLeftOperand);
                
            }
        }//chiuso whie
        
        Iterator<String> i = rightOperand.iterator();
        // jj walks the right child's attributes in step with its results, under the same
        // assumption.
        Iterator<String> jj = attributesRightOp.iterator();
        String attrRightOperand = "", attributeRightOp = "";
        
        //per gli attributi del right operand già presenti nel left operand uso il nome con il prefisso
        while (i.hasNext()) {
            attrRightOperand = i.next();
            attributeRightOp = jj.next();
            
            // Only names already found shared on the left side switch to the prefixed form.
            if (attrsLeftUgualiAttrsRight.contains(attrRightOperand)) { //esempio USERS.sign e USRS.sign
                //in risultati ho già a posto gli attributi con alias e tabella variabile
                attributesResult.add(attributeRightOp);
                
            } else {
                attributesResult.add(attrRightOperand);
                
            }
        }//chiudo while
        System.out.println("NestedLoop getResultAttributes, attributesResult: " + attributesResult + "\n");
        
        return attributesResult; //metto tutti gli attributi
        
    }
}
