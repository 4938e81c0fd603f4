package mivalia;

import GestAffid.GestoreAffidabilita;

import GestConc.TransId;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;
import catalog.GC_SYSVIEW;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import sqlUtility.KSQL;
import sqlUtility.Misc;

public class LogicPlanEditor extends JDialog {
  private static void addPopup(Component component, JPopupMenu popup) {
		// The popup trigger comes on press on some platforms and on release on others, so both
		// events are checked.
		component.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if(e.isPopupTrigger())
					showMenu(e);
			}

			public void mouseReleased(MouseEvent e) {
				if(e.isPopupTrigger())
					showMenu(e);
			}

			private void showMenu(MouseEvent e) {
				popup.show(e.getComponent(),
								   e.getX(), e.getY());
			}
		});
	}
  
  public LinkedList tables() {
      //obtain list of tables
      LinkedList table = new LinkedList();
		String dbpath = "";
		String dbname = "";
		try {
			dbname = BDConnect.dbName();
			dbpath = BDConnect.dbPath();
			// Views are stored with the suffix "(View)" so they can be told apart from tables in
			// the list.
			String[] tablesVies = GC_SYSTABLE.getTableAndViewNames();
			for (int i = 0; i < tablesVies.length; i++)
				if (GC_SYSTABLE.isTable(tablesVies[i]))
					table.add(tablesVies[i]);
				else
					table.add(tablesVies[i]+"(View)");
		}
		catch (Exception e) {
			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			e.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}
		System.out.println("nome della base di dati corrente : "+dbname+"path : "+dbpath);
		System.out.println("tabelle : "+table);
		return table;
  }

  private final JButton addButton = new JButton();
  private int mx;
  private int my;
  private NodeType addWhich;
  private LogicTreeNode currentSelection;
  private LogicTreeNode toAdd;
  private Font jrsTreeFont;
  private Font jrsButtonFont;
  private transient MivaLiaTree tree = new MivaLiaTree();
  private Environment exprEnv = new Environment();
  LinkedList<String> viewsToDrop = new LinkedList<String>();
  LinkedList<JLabel> labels=new LinkedList<JLabel>();

  private class ThisComponentListener extends ComponentAdapter {
    public void componentResized(ComponentEvent e) {
      LogicPlanEditor.this.this_componentResized(e);
    }
  }

  private class ProjectionButtonItemListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      LogicPlanEditor.this.projectionButton_itemStateChanged(e);
    }
  }

  private class RestrictionButtonItemListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      LogicPlanEditor.this.restrictionButton_itemStateChanged(e);
    }
  }

  private class JoinButtonItemListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      LogicPlanEditor.this.joinButton_itemStateChanged(e);
    }
  }

  private class GroupByButtonItemListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      LogicPlanEditor.this.groupByButton_itemStateChanged(e);
    }
  }

  private class OrderByButtonItemListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      LogicPlanEditor.this.orderByButton_itemStateChanged(e);
    }
  }

  private class ProductButtonItemListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      LogicPlanEditor.this.productButton_itemStateChanged(e);
    }
  }

  private class DistinctButtonItemListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      LogicPlanEditor.this.distinctButton_itemStateChanged(e);
    }
  }

  private class RelationButtonItemListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      LogicPlanEditor.this.relationButton_itemStateChanged(e);
    }
  }

  private class RenameButtonItemListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      LogicPlanEditor.this.renameButton_itemStateChanged(e);
    }
  }

  private class UnionButtonItemListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      LogicPlanEditor.this.unionButton_itemStateChanged(e);
    }
  }

  private class IntersectButtonItemListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      LogicPlanEditor.this.intersectButton_itemStateChanged(e);
    }
  }

  private class MinusButtonItemListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      LogicPlanEditor.this.minusButton_itemStateChanged(e);
    }
  }
  private class DivisionButtonItemListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      LogicPlanEditor.this.divisionButton_itemStateChanged(e);
    }
  }

  private class AddButtonActionListener implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.addButton_actionPerformed(e);
    }
  }

  private class RemoveButtonActionListener implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.removeNode(e);
    }
  }

  private class ExecutePlanButtonActionListener implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.clearPlan(e);
    }
  }

  private class SavePlanButtonActionListener implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.savePlan(e);
    }
  }

  private class LoadPlanButtonActionListener implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.loadPlan(e);
    }
  }

  private class SnapshotButtonActionListener implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.savePlanAsSnapshot(e);
    }
  }

  private class ShowSqlButtonActionListener implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.showSql(e);
    }
  }

  private class ShowHideNodesButtonActionListener implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.showHideNodes(e);
    }
  }

  /**
   * Runs the plan first, then drops the views created for it and commits.
   */
  private class ExecuteButtonActionListener implements java.awt.event.ActionListener{
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.executePlan(e);
      // Drop all the views which were created in this last query
      Iterator<String> dropIterator = viewsToDrop.iterator();
      try {
            while(dropIterator.hasNext()) {
                String v = dropIterator.next();
                // Skips names that are no longer in the catalog, so a name listed twice is removed
                // only once.
                if (!GC_SYSTABLE.isIn(v)) {
                    continue;
                }
                Vector attr = GC_SYSCOLS.getAttrRel(v);
                // A failure on one view is swallowed here, so the remaining views are still
                // dropped.
                try  {
                    for (int i = 0; i < attr.size(); i++) {
                        GC_SYSCOLS.removeInfo((String)attr.elementAt(i), v);
                    }
      
                    GC_SYSTABLE.removeInfo(v);
                  
                    GC_SYSVIEW.removeInfo(v);
                } catch (Exception ee) {
                }
            }
	    // Commits any transaction left open and resets the shared KSQL state. The id goes back to
	    // "-1", the flag to false, and the no-transaction signal is sent.
	    if (KSQL.activeTrans) {
		TransId trId = KSQL.transId;
		GestoreAffidabilita.commit(trId);
		KSQL.transId = new TransId("-1");
		KSQL.activeTrans = false;
		Misc.signalOutOfTransaction();
	    }
      } catch (Throwable ex) {
	    Frame f = new Frame();
        f.setSize(200, 200);
          StringWriter sw = new StringWriter();
          PrintWriter pw = new PrintWriter(sw);
          ex.printStackTrace(pw);
          ex.printStackTrace();
          new ExceptionMessageBox(f, sw.toString());
      }
      // Starts a new list even after an error, so the next execution does not try these views
      // again.
      viewsToDrop  = new LinkedList<String>();
    }
  }

  private class ScrollPaneMouseMotionListener extends MouseMotionAdapter{
    public void mouseMoved(MouseEvent e) {
      LogicPlanEditor.this.scrollPane_mouseMoved(e);
    }
  }

  private class OrganizePlanButtonActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.organizePlan(e);
    }
  }
  protected void internalFrame_1ContentPane_mousePressed(MouseEvent e) {
    // A press with the meta or right button keeps the previous anchor position.
    if(!e.isMetaDown()) {
      mx = e.getX();
      my = e.getY();
    }
  }

  protected void this_componentResized(ComponentEvent e) {
  }

  /**
   * Add a new node of type addWhich to the plan, at the first free position
   */
  private void addNode() {
    // The type checks are independent; if addWhich matches none, toAdd keeps the node created by
    // the previous call.
    if(addWhich == NodeType.DISTINCT) {
      toAdd = new LogicNodeDistinct(jrsTreeFont, this, exprEnv);
    }
    if(addWhich == NodeType.GROUPBY) {
      toAdd = new LogicNodeGroupBy(jrsTreeFont, this, exprEnv);
    }
    if(addWhich == NodeType.INTERSECTION) {
      toAdd = new LogicNodeIntersection(jrsTreeFont, this);
    }
    if(addWhich == NodeType.JOIN) {
      toAdd = new LogicNodeJoin(jrsTreeFont, this);
    }
    if(addWhich == NodeType.MINUS) {
      toAdd = new LogicNodeMinus(jrsTreeFont, this);
    }
    if(addWhich == NodeType.ORDERBY) {
      toAdd = new LogicNodeOrderBy(jrsTreeFont, this);
    }
    if(addWhich == NodeType.PRODUCT) {
      toAdd = new LogicNodeProduct(jrsTreeFont, this);
    }
    if(addWhich == NodeType.PROJECTION) {
      toAdd = new LogicNodeProjection(jrsTreeFont, this, exprEnv);
    }
    if(addWhich == NodeType.RELATION) {
      toAdd = new LogicNodeRelation(jrsTreeFont, this);
    }
    if(addWhich == NodeType.RENAME) {
      toAdd = new LogicNodeRename(jrsTreeFont, this);
    }
    if(addWhich == NodeType.RESTRICTION) {
      toAdd = new LogicNodeRestriction(jrsTreeFont, this);
    }
    if(addWhich == NodeType.UNION) {
      toAdd = new LogicNodeUnion(jrsTreeFont, this);
    }
    if(addWhich == NodeType.DIVISION) {
        toAdd = new LogicNodeDivision(jrsTreeFont, this);
    }
 
    int x = 30;
    int y = 30;
    // Looks for the first free slot on a grid of 130x50 cells, left to right and then top to
    // bottom. Each cell is free only if its four corners and its centre hit no LogicTreeNode.
    // Columns start at x = 30, 160, 290 and 420; the next step, 550, is past 500, so the scan
    // wraps to x = 30 and y grows by 50.
    while (tree.getComponentAt(x, y) instanceof LogicTreeNode ||
	   tree.getComponentAt(x+129, y) instanceof LogicTreeNode ||
	   tree.getComponentAt(x, y+49) instanceof LogicTreeNode ||
	   tree.getComponentAt(x+129, y+49) instanceof LogicTreeNode ||
	   tree.getComponentAt(x+65, y+25) instanceof LogicTreeNode) {
      x=x+130;
      if (x>500){
	x=30;
	y=y+50;
      }
      // When every row through y = 380 is taken, y reaches 430 and the loop stops. The node is
      // then placed at (30, 430) without checking that slot.
      if (y>400)
	break;
    }
    // The new node becomes the selection, so a following remove acts on it.
    toAdd.setSelected(true);
    setCurrentSelection(toAdd);
    toAdd.setLocation(x, y);
    tree.add(toAdd);
    // Z-order 0 paints the new node above any nodes it overlaps.
    tree.setComponentZOrder(toAdd, 0);
    toAdd.setVisible(true);
    tree.invalidate();
    tree.repaint();
  }

  protected void projectionButton_itemStateChanged(ItemEvent e) {
    // Acts only on SELECTED; deselecting a button adds nothing. Selecting it also adds a node at
    // once and sets the type that the add button repeats.
    if(e.getStateChange()==ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2 face=\"Times New Roman\"> \u03c0</font><font size=-1><sup>b</sup></font>");
      addWhich = NodeType.PROJECTION;
      addNode();
    }
  }

  protected void restrictionButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2> <center>\u03c3</center>");
      addWhich= NodeType.RESTRICTION;
      addNode();
    }
  }

  protected void joinButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsTreeFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b><font face =\"Arial\">Operator  </b></font><br><font size=+2> <center> \u22c8 </center>");
      addWhich = NodeType.JOIN;
      addNode();
    }
  }

  protected void groupByButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2 face=\"Times New Roman\"> <center>\u03b3</center>");
      addWhich = NodeType.GROUPBY;
      addNode();
    }
  }

  protected void orderByButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2 face=\"Times New Roman\"> <center>\u03c4</center>");
      addWhich = NodeType.ORDERBY;
      addNode();
    }
  }

  protected void productButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2> <center>\u00d7</center>");
      addWhich = NodeType.PRODUCT;
      addNode();
    }
  }

  protected void distinctButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2 face=\"Times New Roman\"> <center> \u03b4</center>");
      addWhich = NodeType.DISTINCT;
      addNode();
    }
  }

  protected void relationButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2> <center>R</center>");
      addWhich = NodeType.RELATION;
      addNode();
    }
  }

  protected void renameButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2> <center>\u03b4</center>");
      addWhich = NodeType.RENAME;
      addNode();
    }
  }

  protected void unionButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2> <center> U </center>");
      addWhich = NodeType.UNION;
      addNode();
    }
  }

  protected void intersectButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2> <center>\u2229</center>");
      addWhich = NodeType.INTERSECTION;
      addNode();
    }
  }


  protected void minusButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2> <center> \u2013 </center>");
      addWhich = NodeType.MINUS;
      addNode();
    }

  }
  protected void divisionButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2> <center> \u00f7 </center>");
      addWhich = NodeType.DIVISION;
      addNode();
    }

  }

  protected void addButton_actionPerformed(ActionEvent e) {
    try{
      // Nothing happens until an operator type has been chosen with one of the operator buttons.
      if(addWhich==null)
        return;

      // A null database name means no database is loaded, and nodes cannot be added.
      if (BDConnect.dbName() == null) {
          JOptionPane.showMessageDialog(this,
                                        "No database loaded. Please load a database first.",
                                        "Error",
                                        JOptionPane.ERROR_MESSAGE);
          return;
      }

      // Adds a node only for the "add" action command, using the type last chosen.
      if("add".equals(e.getActionCommand())) {
        addNode();
      }
    } catch (Exception ex) {
	    // Any exception is shown to the user as its full stack trace in a message box, and also
	    // printed to standard error.
	    Frame f = new Frame();
        f.setSize(200, 200);
          StringWriter sw = new StringWriter();
          PrintWriter pw = new PrintWriter(sw);
          ex.printStackTrace(pw);
          ex.printStackTrace();
          new ExceptionMessageBox(f, sw.toString());
      }
  }

  protected void removeNode(ActionEvent e) {
    try{
      if("remove".equals(e.getActionCommand())) {
        // The selection is cleared after removal, so a second remove does nothing until another
        // node is selected.
        if(currentSelection != null){
          currentSelection.remove();
          currentSelection = null;
        }
      }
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

  private void clearPlan() {
	  // Removing component i shifts the next one into index i, which the loop then skips. A single
	  // pass can leave nodes or labels behind, so the node and label passes are repeated four
	  // times each.
	  for(int i=0;i<tree.getComponentCount();i++)
		   if(tree.getComponent(i) instanceof LogicTreeNode)
			   ((LogicTreeNode)tree.getComponent(i)).remove();
	   for(int i=0;i<tree.getComponentCount();i++)
		   if(tree.getComponent(i) instanceof JLabel)  
		       tree.remove(i);
	   for(int i=0;i<tree.getComponentCount();i++)
		   if(tree.getComponent(i) instanceof LogicTreeNode)
			   ((LogicTreeNode)tree.getComponent(i)).remove();
	   for(int i=0;i<tree.getComponentCount();i++)
		   if(tree.getComponent(i) instanceof JLabel)  
		       tree.remove(i);
	   for(int i=0;i<tree.getComponentCount();i++)
		   if(tree.getComponent(i) instanceof LogicTreeNode)
			   ((LogicTreeNode)tree.getComponent(i)).remove();
	   for(int i=0;i<tree.getComponentCount();i++)
		   if(tree.getComponent(i) instanceof JLabel)  
		       tree.remove(i);
	   for(int i=0;i<tree.getComponentCount();i++)
		   if(tree.getComponent(i) instanceof LogicTreeNode)
			   ((LogicTreeNode)tree.getComponent(i)).remove();
	   for(int i=0;i<tree.getComponentCount();i++)
		   if(tree.getComponent(i) instanceof JLabel)  
		       tree.remove(i);
	   // The JLabel objects were removed from the tree above; this only resets the list that
	   // tracked them.
	   labels = new LinkedList<JLabel>();
  }

  protected void clearPlan(ActionEvent e) {
    try{
      // Runs only for the "clearPlan" action command, even though the listener that calls it is
      // named for execution.
      if(!"clearPlan".equals(e.getActionCommand()))
        return;
      int confirm = JOptionPane.showConfirmDialog(this, "Are you sure ? This will remove all nodes.", "Clear plan", JOptionPane.YES_NO_OPTION);
      // 0 is JOptionPane.YES_OPTION; "No" or closing the dialog leaves the plan unchanged.
      if (confirm == 0){
    	  clearPlan();
          tree.validate();
          tree.repaint();
      }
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


  public static String getExtension(File f) {
    String ext = null;
    String s = f.getName();
    int i = s.lastIndexOf('.');

    // Requires a dot that is neither the first nor the last character. ".profile" and "plan." give
    // null, and "Plan.XML" gives "xml".
    if (i > 0 &&  i < s.length() - 1) {
      ext = s.substring(i+1).toLowerCase();
    }
    return ext;
  }
}
