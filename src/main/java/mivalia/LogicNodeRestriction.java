/*
 * Represents a selection (sigma) node in a logical plan editor. The condition is kept in four
 * slots of parameters: first operand, operator, second operand and a whole typed condition. The
 * slots are filled from popup-menu choices or typed input, then turned into an HTML label, a plain
 * tooltip and the condition string. updateMenu rebuilds the menu from the child's attributes
 * whenever the child changes, and it must run before item events because it sets needsPrefix,
 * which generateTexts reads. Result attributes and types pass through unchanged from the single
 * operand.
 */
package mivalia;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

/**
 * Logic operator restriction
 */

// ------------------------------------------------------ //
public class LogicNodeRestriction extends LogicTreeNode {

/**
 * Last operand type list computed by attributesTypeResult and reused by getStringaSelect.
 */
private LinkedList<String> attributesResult = new LinkedList<String>();
private LinkedList<String> stringaSelect = new LinkedList<String>();
private static final long serialVersionUID = -5273337584848144278L;
/**
 * Set by generateTexts: the tooltip text for menu-built conditions, or the typed condition either
 * in parentheses or with group-by result names rewritten.
 */
public String condition = "";
/**
 * Set by generateTexts to whether the operand is a LogicNodeGroupBy; it starts true until an
 * operand is examined.
 */
public boolean OperandGBY = true;
/**
 * Bare attribute names that occur in more than one table of the operand, so their labels must stay
 * qualified; rebuilt in updateMenu.
 */
private LinkedList<String> needsPrefix;
public LogicNodeRestriction(Font treeFont, LogicPlanEditor dialog) {
super( treeFont, dialog);
  // the operaror needs 1 operand
  arity     = 1;

  setSize(130,35);
  // create empty parameters for menu selection
  parameters.add("");
  parameters.add("");
  parameters.add("");
  parameters.add("");
}

/**
 * Generate texts.
 */
private void generateTexts() {

  LinkedList<String> attributesResultGBY = new LinkedList<String>();
  String NewAggFunAlias="";

  // The left operand is checked after the right one, so when both are set the left decides
  // OperandGBY and theGBYOp; with neither set, OperandGBY keeps its earlier value.
  LogicNodeGroupBy theGBYOp = null;
  if (right!=null) {
    if (right instanceof LogicNodeGroupBy) {
      OperandGBY = true;
      theGBYOp = (LogicNodeGroupBy) right;
    }
    else OperandGBY = false;
  }
  if (left!=null) {
    if (left instanceof LogicNodeGroupBy) {
      OperandGBY = true;
      theGBYOp = (LogicNodeGroupBy) left;
    }
    else OperandGBY = false;
  }

  // A typed condition in slot 3 takes precedence, and the three menu slots are then ignored.
  if (!parameters.get(3).equals("")) {
    // Only the label is HTML, so < and > are escaped there while the tooltip keeps the raw text.
    String condForHTML = Utility_2.myReplaceAll("<", "&lt;",parameters.get(3));
    condForHTML = Utility_2.myReplaceAll(">", "&gt;",condForHTML);
    setText( typeToString() + " " + condForHTML);
    setToolTipText( typeToStringSimple() + " " + parameters.get(3));
    if (OperandGBY) {
      condition = parameters.get(3);
      attributesResultGBY =  theGBYOp.getAttributesResult();
      // Each group-by result attribute is rewritten in the condition with an alias numbered by
      // list position; for results [cnt, dept], the token cnt becomes _AGGREGATE0.cnt and dept
      // becomes _AGGREGATE1.dept.
      Iterator<String> iGBY = attributesResultGBY.iterator();
      String Ide =""; int id = 0;
      while (iGBY.hasNext()) {
        Ide = iGBY.next();
        NewAggFunAlias = "_AGGREGATE"+id+"."+Ide;
        condition = Utility_2.myReplaceAllToken( Ide, NewAggFunAlias , condition);
        id++;
      }
    }
    else {
      condition = "("+parameters.get(3)+")";
    }
    return;
  }

  // While any menu slot is still empty, the popup is shown again so the condition can be
  // completed.
  if (parameters.get(0).equals("") || parameters.get(2).equals("")||
  parameters.get(1).equals("")) {
    popupMenu_1.setVisible(true);
  }

  Iterator<String> i = parameters.iterator();
  StringTokenizer s2;
  String bt = "";
  String toolTipText = "";
  String p1 = "";

  // Empty slots add a single space to both texts.
  while (i.hasNext()) {
    p1 = i.next();
    // Values that are not attributes of the operand are operators, typed expressions or empty
    // slots. The HTML label escapes <, <> and <=, and the tooltip gets them unchanged.
    if (!attributes.contains(p1)) {
      if (p1.equals("<")) bt  += "&lt; ";
      else if (p1.equals("<>")) bt  += "&lt;&gt; ";
      else if (p1.equals("<=")) bt  += "&lt;= ";
      else bt  += p1 +" " ;

      toolTipText += p1 +" " ;
    } else {
System.out.println("\nLogicalNodeRestriction PRIMA PRIMA PRIMA 2: toolTipText= "+toolTipText);
		// For an attribute, the tooltip and condition keep the qualified name, while the label
		// drops the first dot-separated token: emp.salary is shown as salary, and rel1.rel2.e as
		// rel2.e.
		s2 = new StringTokenizer (p1, ".");

        toolTipText += p1 +" " ;
    System.out.println("\nLogicalNodeRestriction PRIMA PRIMA 2: toolTipText= "+toolTipText);
      // skip the table prefix
      String txt = s2.nextToken();
      txt = s2.nextToken();
      while (s2.hasMoreTokens()) {//caso di -> rel1.rel2.e
        txt += "."+s2.nextToken();
      }
      // The label keeps the qualified name when the bare name occurs in several tables, or when
      // the table prefix is one of the correlations found for this node.
      if (!needsPrefix.contains(txt) && !Utility_2.findCorrelations(this).contains(Utility_2.prefix(p1))) {
        bt  += txt +" " ;
      } else {
        bt  += p1 +" " ;
      }
    }
  }

   System.out.println("\nLogicalNodeRestriction PRIMA 2: buttonText= "+bt);
   System.out.println("\nLogicalNodeRestriction PRIMA toolTipText= "+toolTipText);


  setText(typeToString()+" "+bt);
  setToolTipText(typeToStringSimple()+" "+toolTipText);
  System.out.println("\nLogicalNodeRestriction 2: toolTipText= "+toolTipText);
  System.out.println("\ngenerateTexts RESTRICTION  buttonText= "+bt);
  System.out.println("\ngenerateTexts RESTRICTION toolTipText= "+toolTipText);
  System.out.println("\ngenerateTexts RESTRICTION COSA DOVREBBE ESSERCI : "+getStringaSelect());
  // For menu-built conditions, the condition is the unescaped tooltip text without the sigma
  // prefix.
  condition = toolTipText;

}

/**
 * Item state changed.
 *
 * @param e the item event of the selected menu item
 */
public void itemStateChanged(ItemEvent e) {
try {
System.out.println("\nLogicalNodeRestriction Itemstatechanged");

  // The action command has the form TAG:value, and the tag selects which slot is written; for OP,
  // P1 and P2, the value after the colon is the slot content.
  JMenuItem radioButton = (JMenuItem)e.getItem();
  String up = radioButton.getActionCommand();

  /* action commands are marked with a leading tag (P1, P2, OP, EP1, EP2, EXPRESSION)
  */

  StringTokenizer s = new StringTokenizer(up,":");
  String p1         = s.nextToken();

  if (e.getStateChange() == ItemEvent.SELECTED) {

    // parameter 1
    if (p1.equals("EP1")) {
      // Cancelling the dialog returns before generateTexts, leaving the slot and texts unchanged;
      // an empty entry is stored as empty.
      String expression = JOptionPane.showInputDialog(
         this,"Enter expression for first parameter " , "Enter Expression" , JOptionPane.QUESTION_MESSAGE);
      if (expression == null) return;  
      parameters.set(0,expression);
    }
    // parameter 2
    else if (p1.equals("EP2")) {
      String expression = JOptionPane.showInputDialog(
         this,"Enter expression for second parameter " , "Enter Expression" , JOptionPane.QUESTION_MESSAGE);
      if (expression == null) return;  
      parameters.set(2,expression);
    }
    // restriction condition
    else if (p1.equals("EXPRESSION")) {
      String expression = JOptionPane.showInputDialog(
         this,"Enter expression for restriction condition " , "Enter Expression" , JOptionPane.QUESTION_MESSAGE);
      if (expression == null) return;  
      parameters.set(3,expression);
    }
    // operator
    else if(p1.equals("OP")) {
      String o = s.nextToken();
      parameters.set(1,o);
    }
    // first parameter
    else if(p1.equals("P1")) {
      parameters.set(0,s.nextToken());
    }
    // second parameter
    else if(p1.equals("P2")) {
      parameters.set(2,s.nextToken());
    }
  }
  else if(p1.equals("EXPRESSION")) {
    parameters.set(3,"");
    if (parent != null)  parent.updateMenu(this);
  } else {
    return;
  }
  generateTexts();
}catch(Exception ex){
   // Any exception is reported in a message box with the full stack trace, and is also printed to
   // standard error.
   Frame f = new Frame();
   f.setSize(200,200);
   // write out call stack
   StringWriter sw = new StringWriter();
   PrintWriter pw = new PrintWriter(sw);
   ex.printStackTrace(pw); // collect the stack trace for the message box
   ex.printStackTrace(); // also send the stack trace to stderr
   new ExceptionMessageBox(f, sw.toString());
}
}

/**
 * Overrides same  method in class LogicTreeNode.
 *
 * @return the string
 */
public String typeToString() { return "<html><font face=\"Symbol\"><font size=+1>\u03c3 </font></font><sub>"; }

/**
 * Plain-text form of the symbol, used as the tooltip prefix, while typeToString, with its open sub
 * tag, prefixes the HTML label.
 */
public String typeToStringSimple() { return "\u03c3  "; }

/**
 * Update menu.
 *
 * @param child the child
 */
/* -------------------------------------------------------- */
public void updateMenu(LogicTreeNode child) {

  // super.updateMenu runs first; a null child stops right after it, leaving the old menu and slots
  // in place.
  super.updateMenu(child);
  if (child == null) return;

  LinkedList<String> menuAttributes = null;
  parameters = new LinkedList<String>(); // 0 and 2 parameters, 1 operator, 3 condition
  needsPrefix = new LinkedList<String>();
  parameters.add("");
  parameters.add("");
  parameters.add("");
  parameters.add("");
  attributes = child.getAttributes();
  setText(typeToString());
  setToolTipText(typeToStringSimple());
  condition = "";

  // Slots, needsPrefix, texts and condition are reset before the parent is notified, so ancestors
  // rebuild from this node's cleared state.
  if (parent != null)  parent.updateMenu(this);
  

    if (child.getAttributes() != null) {
    menuAttributes = child.getAttributes();
    System.out.println( "\nupdateMenu Restriction  attributi menu : "+menuAttributes);
    System.out.println( "updateMenu NEL MENU SI DOVREBBERO VEDERE QUESTI : "+child.attributesTypeResult());

    Iterator<String> i = menuAttributes.iterator();

    // Menu layout: a Condition submenu holding First Parameter, Operator and Second Parameter,
    // then a separator and the Enter Condition checkbox.
    popupMenu_1             = new JPopupMenu();
    JMenu param1 = new JMenu(); // Parameter 1
    JMenu operator = new JMenu(); // Operator
    JMenu param2 = new JMenu(); // Parameter 2
    param1.setText("First Parameter");
    operator.setText("Operator");
    param2.setText("Second Parameter");

    // for entering a condition

    JMenuItem j = new JCheckBoxMenuItem();
    j.setText("Enter Condition");
    j.setActionCommand("EXPRESSION");
    j.addItemListener(this);

    // put together
    JMenu cond = new JMenu();
    JSeparator sep = new JSeparator(); 

	cond.add(param1);
	cond.add(operator);
	cond.add(param2);
	cond.setText("Condition");
	popupMenu_1.add(cond);
	popupMenu_1.add(sep);
    popupMenu_1.add(j);
    
    addPopup(this, popupMenu_1);

    // One button group per submenu keeps a single choice per slot.
    ButtonGroup p1 = new ButtonGroup();
    ButtonGroup p2 = new ButtonGroup();
    ButtonGroup o  = new ButtonGroup();

    String prefix, suffix;
    LinkedList<String> correlations;
    boolean withPrefix = false;

    while (i.hasNext()) {
      
      // first parameter
      j = new JRadioButtonMenuItem();
      param1.add(j);
      p1.add(j);
    
      String attrtable = i.next();
      prefix = Utility_2.prefix(attrtable);
      suffix = Utility_2.suffix(attrtable);
      correlations = Utility_2.findCorrelations(this);
      // A first-parameter item shows the qualified name when its table is a correlation with no
      // alias; otherwise it shows only the attribute name.
      if ( correlations.contains(prefix) && Utility_2.getAlias(attrtable, this).equals("") ) {
        // correlated table without alias: show the qualified name
        j.setText(attrtable);
      } else {
        j.setText(suffix);
      }
      withPrefix = false;
      
      // Until the end of this method, parameters serves as a list of bare names already seen,
      // after the four empty slots. A repeat means two tables share the name, so this item and
      // earlier items in both submenus showing that name switch to the qualified name taken from
      // their action command after the colon.
      if (parameters.contains(suffix)) {
        // an attribute with the same name is already listed: show qualified names
        j.setText(attrtable);
        withPrefix = true;
        for (int z=0; z<param1.getItemCount(); z++) {
          JMenuItem c = param1.getItem(z);
          if (c instanceof JMenuItem) {
            JMenuItem cursor = param1.getItem(z);
            if (cursor.getText().equals(suffix)) {
              cursor.setText(cursor.getActionCommand().substring(cursor.getActionCommand().indexOf(':') + 1));
              withPrefix = true;
            }
          }
        }
		for (int z=0; z<param2.getItemCount(); z++) {
			JMenuItem c = param2.getItem(z);
			if (c instanceof JMenuItem) {
				JMenuItem cursor = param2.getItem(z);
				if (cursor.getText().equals(suffix)) {
					cursor.setText(cursor.getActionCommand().substring(cursor.getActionCommand().indexOf(':') + 1)); //sostituisce il testo del menu
					withPrefix = true;
				}
			}
		}
      }
      
      parameters.add(suffix);

      // A repeated name is recorded in needsPrefix, and the second-parameter item below then uses
      // the qualified name.
      if (withPrefix) {
        needsPrefix.add(suffix);
        suffix = attrtable;
      }

      j.addItemListener(this);
      j.setActionCommand("P1:"+attrtable);

      // second parameter
      j = new JRadioButtonMenuItem();
      param2.add(j);
      p2.add(j);
      
      // A second-parameter item is qualified whenever its table is a correlation, whether or not
      // it has an alias.
      if ( correlations.contains(prefix)  ){
      	j.setText(attrtable);
      } else {
        j.setText(suffix);
      }

      j.addItemListener(this);
      j.setActionCommand("P2:"+attrtable);
    }

    // entering expression for parameter 2
    sep = new JSeparator();
	param2.add(sep);
    j = new JRadioButtonMenuItem();
    param2.add(j);
    p2.add(j);
    j.setText("Enter Expression");
    j.addItemListener(this);
    j.setActionCommand("EP2:Expression");

    // entering expression for parameter 1 
    sep = new JSeparator();
	param1.add(sep);
    j = new JRadioButtonMenuItem();
    param1.add(j);
    p1.add(j);
    j.setText("Enter Expression");
    j.addItemListener(this);
    j.setActionCommand("EP1:Expression");

    // operators
    for (int k=0;k<operators.length;k++) {
      j = new JRadioButtonMenuItem();
      operator.add(j);
      o.add(j);
      j.setText(operators[k]);
      j.addItemListener(this);
      j.setActionCommand("OP:"+operators[k]);
    }
    // Slots are reset again, discarding the bare names collected above.
    parameters = new LinkedList<String>();
    parameters.add("");
    parameters.add("");
    parameters.add("");
    parameters.add("");
  }
} // end updateMenu(...)
// ------------------------------------------------------ //
public LinkedList<String>  attributesTypeResult() {

  LinkedList<String> AttributesThis = this.getAttributes();
  stringaSelect = new LinkedList<String>();
  attributesResult = new LinkedList<String>();

  // The left operand overrides the right one when both exist; with neither, the result is an empty
  // list. The list is also kept in attributesResult for getStringaSelect.
  if (right!=null) {
    attributesResult = right.attributesTypeResult();
  }
  if (left!=null) {
    attributesResult = left.attributesTypeResult();
  }

  System.out.println("\nLogicalNodeRestriction: attributesTypeResult() ");
  System.out.println("RESTRICTION inizio, getAttributes(): " + AttributesThis);
  System.out.println("RESTRICTION inizio, attrOperando: " + attributesResult);

  return attributesResult;
}
// ------------------------------------------------------ //
/**
 * Gets the attributes result.
 *
 * @return the attributes result
 */
public LinkedList<String> getAttributesResult() {
  LinkedList<String> AttributesThis = this.getAttributes();
  LinkedList<String> attributesResult = new LinkedList<String>();

  // Here the left operand is preferred, and the right one is used only when left is null; the
  // local list shadows the field, so the field is not changed.
  if (left!=null) {
    attributesResult = left.getAttributesResult();
  } else if (right!=null) {
    attributesResult = right.getAttributesResult();
  }

  System.out.println("\nLogicalNodeRestriction: getAttributesResult() ");
  System.out.println("\nRESTRICTION inizio, getAttributes(): " + AttributesThis);
  System.out.println("\nRESTRICTION inizio, attrOperando: " + attributesResult);
  return attributesResult;
} //FINE GET ATTRIBUTES RESULT
// ------------------------------------------------------ //
public LinkedList<String> getStringaSelect() {
  // Calls attributesTypeResult and joins its entries with separate ", " elements: [a, b] becomes
  // [a, ", ", b]. The trailing separator is removed, and an empty result stays empty.
  attributesResult = attributesTypeResult();
  LinkedList<String> res = new LinkedList<String>();
  Iterator<String> i = attributesResult.iterator();
  while (i.hasNext()) {
    res.add(i.next());
    res.add(", ");
  }
  if (!res.isEmpty()) res.removeLast();
  return res;
}

}
