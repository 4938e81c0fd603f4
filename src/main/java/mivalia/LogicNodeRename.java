package mivalia;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
Logic operator delta

Variable LinkedList parameters (inherited from LogicTreeNode) contains the new names of attributes

 */

// ------------------------------------------------------ //
public class LogicNodeRename extends LogicTreeNode {

private static final long serialVersionUID = 1063351071898771700L;


public LogicNodeRename(Font treeFont, LogicPlanEditor dialog) {
super( treeFont, dialog);
  // the operaror needs 1 operand
  arity     = 1;
}

/**
 * Asks for the new name of the selected table or attribute and updates the texts.
 *
 * @param e the action event of the selected menu item
 */
public void actionPerformed(ActionEvent e){
try {
  JMenuItem          rd  = (JMenuItem)e.getSource();
  String             up  = rd.getActionCommand(); // qualified attribute or table name
  StringTokenizer    s;

  String renamed, table = "";
  // A dotted command is table.attribute, and everything after the first dot stays the attribute
  // name, so R.x.y gives table R and attribute x.y. An undotted command names a table and leaves
  // table empty.
  if (up.contains(".")){
    s = new StringTokenizer(up,".");
    table   = s.nextToken();
    String p1 = s.nextToken();
    while (s.hasMoreTokens()){
      p1 = p1 + "." + s.nextToken();
    }
    renamed = JOptionPane.showInputDialog(
    this,"Enter new name for " +p1+" from "+ up, "rename", JOptionPane.QUESTION_MESSAGE);
  }else{
    renamed = JOptionPane.showInputDialog(
         this,"Enter new name for " +up, "rename", JOptionPane.QUESTION_MESSAGE);
  }
  // Cancel (null) and an empty answer both leave everything unchanged.
  if (renamed==null) return; 
  if (renamed.length() == 0) return;

  // The lookup uses the original name, so renaming an entry again still finds it. A command not in
  // the list is ignored without a message.
  int renamedIndex = oldattributes.indexOf(up);
  if (renamedIndex==-1){
    return ;
  }
  // The new name must not equal any original table name or, in the same table, attribute name.
  if (oldattributes.indexOf(table.equals("") ? renamed : table+"."+renamed)!=-1){
    JOptionPane.showMessageDialog(this ,"Duplicate name");
    return ;
  }

  parameters.set(renamedIndex, renamed);

  System.out.println("table : >"+table+"< renamed : "+renamed +" index : "+renamedIndex);

  
  if (table.equals("")) {
  // renaming table
    rd.setText(oldattributes.get(renamedIndex) + " AS " + renamed);
    // Every current attribute whose original first part is the old table name moves under the new
    // table name, also when the table was renamed before.
    for (int i=0; i<attributes.size();i++) {
      s = new StringTokenizer(attributes.get(i),".");
      String tableName = s.nextToken();
      if (Utility_2.prefix(oldattributes.get(i)).equals(oldattributes.get(renamedIndex)) ) {
        attributes.set(i,renamed+"."+s.nextToken());
      }
    }
  } else {
  // renaming attribute in the table
    rd.setText(oldattributes.get(renamedIndex) +" AS " + table+"."+renamed);
    attributes.set(renamedIndex,Utility_2.prefix(attributes.get(renamedIndex))+"."+renamed);
  }
  // The label is rebuilt from scratch. Only entries with a new name appear, as "old AS new" joined
  // by commas: parameters ["", "x"] over [R.a, R.b] gives "R.b AS x".
  Iterator<String> i = parameters.iterator();
  String bt = "",p1;
  int z = 0;
  while (i.hasNext()) {
    p1 = i.next();
    if (!bt.equals("")) {
      if (!p1.equals("")) {
        bt = bt  +", "+oldattributes.get(z)+" AS "+ p1 ;
      }
    }else {
      if (!p1.equals(""))
         bt = oldattributes.get(z)+" AS "+ p1 ;
    }
    z++;
  }

  setText(typeToString()+" "+bt);
  setToolTipText(typeToString()+" "+bt);

}catch(Exception ex){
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
public String typeToString() { return "\u03b4 "; }

/**
 * The result carries the attributes under their new names.
 */
public LinkedList<String> getAttributesResult() { return getAttributes(); }

/**
 * A rename keeps the types of its operand.
 */
public LinkedList<String> attributesTypeResult() {
  return (left != null ? left : right).attributesTypeResult();
}

/**
 * Update menu.
 *
 * @param child the child
 */
/* -------------------------------------------------------- */
public void updateMenu(LogicTreeNode child) {

  super.updateMenu(child);
  if (child == null) return;
  
  LinkedList<String> menuAttributes = null;
  attributes = child.getAttributes();
  // This copy of the child's names is taken before any rename. Lookups and AS labels use it.
  oldattributes = new LinkedList<String>(attributes);
  parameters = new LinkedList<String>();
  setText(typeToString());
  setToolTipText(typeToString());
      
  if (parent != null)  parent.updateMenu(this);
  

  /* update attributes
  */
  if (child.getAttributes() != null) {

    menuAttributes          = new LinkedList<String>(child.getAttributes());
    Iterator<String> i               = attributes.iterator();

    // Each attribute gets one empty parameter. A table prefix seen for the first time gets an
    // extra empty parameter and is appended to oldattributes, so both lists keep the same length
    // and set(renamedIndex) stays in range.
    while (i.hasNext()) {
      String attr = i.next();
      parameters.add("");
      StringTokenizer s = new StringTokenizer(attr,".");
      attr = s.nextToken();

      if (!menuAttributes.contains(attr)) {
        menuAttributes.add(attr);
        parameters.add("");
  oldattributes.add(attr);

      }
    }

    JMenuItem j = null;
    i = menuAttributes.iterator();

    popupMenu_1 = new JPopupMenu();
    addPopup(this, popupMenu_1);

    while (i.hasNext()) {

      j = new JMenuItem();
      popupMenu_1.add(j);

      String attrtable = i.next();

      j.setText(attrtable);
      j.addActionListener(this);
      j.setActionCommand(attrtable);
    }
  }
}


}
