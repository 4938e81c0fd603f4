package mivalia;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class LogicPlanEditor extends JDialog {

	private final JTextArea textArea = new JTextArea();

	private final JButton showHideNodesButton = new JButton();

	private LogicTreeNode currentSelection;

	private LogicTreeNode toAdd;

	private transient MivaLiaTree tree = new MivaLiaTree();

	private Environment exprEnv = new Environment();

	boolean queryComplete = false;

	protected void showSql(ActionEvent e) {
		try {
			if ("showSQL".equals(e.getActionCommand())) {

				// backup degli attributi correnti della restrizione
				Iterator<Expression> backup = exprEnv.getExpressionList().iterator();
				// Clones of the expressions are put back at the end so changes made while
				// generating SQL do not stay in exprEnv.
				LinkedList<Expression> backupExpressions = new LinkedList<Expression>();
				while (backup.hasNext())
					backupExpressions.add((Expression) backup.next().clone());

				// find root to print
				LogicTreeNode root;
				// With no selection, the last LogicTreeNode component becomes the selection and
				// the root is found by climbing parents. With a selection, only its subtree is
				// printed.
				if (currentSelection == null) {
					for (int i = 0; i < tree.getComponentCount(); i++)
						if (tree.getComponent(i) instanceof LogicTreeNode)
							currentSelection = (LogicTreeNode) tree.getComponent(i);
					root = currentSelection;
					if (root == null)
						return;
					while (root.getTreeParent() != null)
						root = root.getTreeParent();
				}
				else
					root = currentSelection;

				LinkedList<LogicTreeNode> nodes = visit(root);
				// Each node is checked in visit order. The first one that fails shows an error and
				// stops before any SQL is produced.
				while (!nodes.isEmpty()) {
					LogicTreeNode currentNode = (LogicTreeNode) nodes.getFirst();
					if (currentNode instanceof LogicNodeOrderBy && ((LogicNodeOrderBy) currentNode).parameters.isEmpty()) {
						String ORDERRBY = "<html><font face=\"Times New Roman\"><font size=+1>\u03C4 </font></font>";
						JOptionPane.showMessageDialog(this, "<html>The node " + ORDERRBY + " requires the sorting attributes.",
								"Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
					if (currentNode instanceof LogicNodeGroupBy && currentNode.getAttributesResult().isEmpty()) {
						JOptionPane.showMessageDialog(this, "<html>The node " + currentNode.typeToString() + " requires "
								+ " grouping attributes or aggregation functions.", "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
					if (currentNode instanceof LogicNodeJoin)
						if (((LogicNodeJoin) currentNode).condition.equals("")) {
							String JOIN = "<html><font face=\"Symbol\"><font size=+1> " + "\u22C8 </font></font>";
							JOptionPane.showMessageDialog(this, "<html>The node " + JOIN + " requires the join condition.",
									"Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
					if (currentNode instanceof LogicNodeRestriction)
						if (((LogicNodeRestriction) currentNode).condition.equals("")) {
							String SELECTION = "<html><font face=\"Symbol\"><font size=+1>" + "\u03C3 </font></font>";
							JOptionPane.showMessageDialog(this, "<html>The node " + SELECTION + " requires a selection condition.",
									"Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
					if (currentNode.getAttributesResult().isEmpty()) {
						JOptionPane.showMessageDialog(this, "<html>The node " + currentNode.typeToString() + "</sub>" + " requires a list of attributes.",
								"Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
					nodes.remove(currentNode);
				}
				// Generation works on a clone, but the original root is still passed to
				// generateViews and refactorSQLPass2.
				LogicTreeNode cloned = cloneTree(root);

				System.out.println("\nLogicPlanEditor showSql START================================: generateViews \n");
				String views = generateViews(cloned, root);
				System.out.println("\nLogicPlanEditor showSql DOPO generateViews================================:\nviews = \n"
						+ views);
				String query = "";
				System.out.println("\nLogicPlanEditor showSql PRIMA subTreeToSQL " + "\nqueryComplete = " + queryComplete);

				if (!queryComplete)
					query = subTreeToSQL(cloned);
				// Reset after every use, so the next call runs subTreeToSQL unless it is set
				// again.
				queryComplete = false;

				query = Utility_2.myReplaceAll("..", ".", query);
				query = refactorSQL(query, cloned);
				System.out.println("\nLogicPlanEditor showSql DOPO refactorSQL: \nquery = " + query);
				String finalquery = refactorSQLPass2(views, query, root);
				System.out.println("\nLogicPlanEditor showSql DOPO refactorSQLPass2: \nfinalquery = \n" + finalquery);
				
				
				finalquery = refactorAggregate(finalquery);
				System.out.println("\nLogicPlanEditor showSql DOPO refactorAggregate: \n" + finalquery);

				// Keeps the last non-empty ';'-separated segment, the main query after the views.
				// Line 121 then rebuilds the text as everything up to the last ';' plus that
				// segment refactored and a closing ';'.
				StringTokenizer q = new StringTokenizer(finalquery, ";");
				while (q.hasMoreTokens())
					query = q.nextToken();
	
				query = refactorSQL(query, cloned);
				finalquery = finalquery.substring(0, finalquery.lastIndexOf(";") + 1) + query + ";";

				System.out.println("\nLogicPlanEditor showSql DOPO refactorAggregate bis \nfinalquery = \n" + finalquery);

				// PULIZIA finalquery
				finalquery = Utility_2.myReplaceAll("\n\n", "\n", finalquery);
				finalquery = Utility_2.myReplaceAll("\n\n", "\n", finalquery);
				finalquery = Utility_2.myReplaceAll("\n \n", "\n", finalquery);
				finalquery = Utility_2.myReplaceAll("..", ".", finalquery);

				// elimina i pezzi di prefisso del nome della table prima della colonna nei
				// prefissi delle view
				finalquery = cutTablePrefixInViewPrefixes(finalquery);

				finalquery= AddAStoViewPrefixInQuerySelect(finalquery); 
				textArea.setText(finalquery);

				System.out.println("\nLogicPlanEditor showSql FINE finalquery: \n" + finalquery);

				String command = textArea.getText();
				// Turns the view chain into one WITH statement. "CREATE VIEW v1 AS\nSELECT
				// a;\nCREATE VIEW v2 AS\nSELECT b;\nSELECT c" becomes "WITH  v1 AS\n(\nSELECT
				// a)\n, v2 AS\n(\nSELECT b)\nSELECT c". Only the first CREATE VIEW becomes WITH,
				// so this must run before the later replacements.
				command = myReplaceFirst("CREATE VIEW", "WITH ", command);
				// Must run before the next line, which removes the CREATE marker this pattern
				// depends on.
				command = myReplaceAll(";\nCREATE", ")\nCREATE", command);
				command = myReplaceAll("CREATE VIEW ", ", ", command);
				command = myReplaceAll("AS\nSELECT", "AS\n(\nSELECT", command);
				command = myReplaceAll(";\nSELECT", ")\nSELECT", command);
				System.out.println("\nLogicPlanEditor showSql FINE finalquery WITH: \n" + command);
				textArea.setText(command);

				exprEnv.setExpressionList(backupExpressions);
			}
		} catch (Exception ex) {
			// Stack trace is shown in a message box owned by a new Frame.
			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// // Passo al printstacktrace il printwriter
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
			return;
		}
	}

	// preorder visit of the tree
	// return all leafs of the tree
	private void getLeafs(LogicTreeNode node, LinkedList<LogicTreeNode> leafs, int level) {
		if (node == null)
			return;
		node.setLevel(level);
		if (node.getLeft() == null && node.getRight() == null)
			leafs.add(node);
		else {
			getLeafs(node.getLeft(), leafs, level + 1);
			getLeafs(node.getRight(), leafs, level + 1);
		}
	}

	// pretty print the tree
	private void prettyPrint(LogicTreeNode root) {
		LinkedList<LogicTreeNode> leafs = new LinkedList<LogicTreeNode>();
		LinkedList<LogicTreeNode> nodes = new LinkedList<LogicTreeNode>();

		// Leaves go left to right from x=140 with 10 px gaps. Row y is 10 + level*60 + 10, so
		// level 2 sits at y=140.
		int x = 140, y = 10, maxLevel = 0;
		int maxHeight = 0, width = 0, height = 30;

		getLeafs(root, leafs, 0);
		while (!leafs.isEmpty()) {
			LogicTreeNode currentNode = (LogicTreeNode) leafs.getFirst();
			width = currentNode.getWidth();
			maxHeight = Math.max(maxHeight, currentNode.getHeight());
			currentNode.setLocationC(x, y + currentNode.getLevel() * height * 2 + 10);
			currentNode.updatePosition();
			x += width + 10;
			if (currentNode.getTreeParent() != null)
				nodes.add(currentNode.getTreeParent());
			leafs.remove(currentNode);
			if (currentNode.getLevel() > maxLevel)
				maxLevel = currentNode.getLevel();
		}
		while (!nodes.isEmpty()) {
			LogicTreeNode currentNode = (LogicTreeNode) nodes.getFirst();
			width = currentNode.getWidth();
			// Parents are centred between two children or aligned with their only child. A queued
			// node came from getTreeParent, so it has at least one child.
			if (currentNode.getLeft() != null && currentNode.getRight() != null)
				currentNode.setLocationC((currentNode.getLeft().getXC() + currentNode.getRight().getXC()) / 2,
						y + currentNode.getLevel() * height * 2 + 10);
			else if (currentNode.getLeft() != null)
				currentNode.setLocationC(currentNode.getLeft().getXC(), y + currentNode.getLevel() * height * 2 + 10);
			else
				currentNode.setLocationC(currentNode.getRight().getXC(), y + currentNode.getLevel() * height * 2 + 10);
			currentNode.updatePosition();
			if (currentNode.getTreeParent() != null)
				nodes.add(currentNode.getTreeParent());
			// A parent is queued once per child, so a node with two children appears twice. remove
			// drops only the first match, so it is called twice.
			nodes.remove(currentNode);
			nodes.remove(currentNode);
		}

		nodes = visit(root);
		Iterator<LogicTreeNode> i = nodes.iterator();
		int minx = 0;
		while (i.hasNext()) {
			LogicTreeNode currentNode = i.next();
			if (currentNode.getTreeParent() != null) {
				LogicTreeNode brother = null;
				if (currentNode.getTreeParent().getLeft() == currentNode)
					brother = currentNode.getTreeParent().getRight();
				if (brother != null) {
					// Overlap of a left child on its right sibling. For x=100, width 80 and
					// sibling x=150, it is 30, so each moves 15 px apart along with its subtree.
					int sbordato = currentNode.getX() + currentNode.getWidth() - brother.getX();
					if (sbordato > 0) {
						currentNode.setLocation(currentNode.getX() - sbordato / 2, currentNode.getY());
						brother.setLocation(brother.getX() + sbordato / 2, brother.getY());
						currentNode.updatePosition();
						brother.updatePosition();
						currentNode.movechilds(-sbordato / 2, 0);
						brother.movechilds(sbordato / 2, 0);
					}
				}
			}
			if (currentNode.getX() < minx)
				minx = currentNode.getX();
		}
		// Shifts the whole tree so the leftmost node starts at x=20. For minx=-35, everything
		// moves 55 px.
		if (minx < 0) {
			root.setLocation(root.getX() + -minx + 20, root.getY());
			root.movechilds(-minx + 20, 0);
		}
		// Any same-level pair that still overlaps pushes the right node's parent and its subtree
		// right by the overlap.
		i = nodes.iterator();
		while (i.hasNext()) {
			LogicTreeNode currentNode = i.next();
			Iterator<LogicTreeNode> j = nodes.iterator();
			while (j.hasNext()) {
				LogicTreeNode nodeIntern = j.next();
				int sbordato = currentNode.getX() + currentNode.getWidth() - nodeIntern.getX();
				if (sbordato > 0)
					if (currentNode != nodeIntern && currentNode.getX() < nodeIntern.getX()
							&& currentNode.getLevel() == nodeIntern.getLevel()) {
						if (nodeIntern.getTreeParent()!= null){
							nodeIntern.getTreeParent().setLocation(nodeIntern.getTreeParent().getX() + sbordato,
								nodeIntern.getTreeParent().getY());
							nodeIntern.getTreeParent().movechilds(sbordato, 0);
						}
					}
			}
		}
		i = nodes.iterator();
		x = 0;
		while (i.hasNext()) {
			LogicTreeNode currentNode = i.next();
			currentNode.updatePosition();
			// Scroll width is the rightmost node edge plus 50 px.
			x = Math.max(x, currentNode.getX() + currentNode.getWidth() + 50);
		}
		tree.updateScrollSize(x, maxHeight * 2 * maxLevel + 10);
		root.updatePosition();

		for (int k = 0; k < tree.getComponentCount(); k++)
			if (tree.getComponent(k) instanceof LogicTreeNode)
				((LogicTreeNode) tree.getComponent(k)).updatePosition();
		tree.invalidate();
		tree.repaint();
	}

	protected void organizePlan(ActionEvent e) {
		try {
			boolean didShow = false;
			if (!"organizePlan".equals(e.getActionCommand()))
				return;

			if (currentSelection == null) {
				for (int i = 0; i < tree.getComponentCount(); i++)
					if (tree.getComponent(i) instanceof LogicTreeNode)
						currentSelection = (LogicTreeNode) tree.getComponent(i);
			}
			LogicTreeNode root = currentSelection;

			if (root == null)
				return;

			// With the button on "Show", nodes are shown for the layout and "Hide" is sent
			// afterwards, restoring the earlier state.
			if (showHideNodesButton.getActionCommand().equals("Show")) {
				ActionEvent ee = new ActionEvent(this, 0, "Show");
				showHideNodes(ee);
				didShow = true;
			}

			while (root.getTreeParent() != null)
				root = root.getTreeParent();

			tree.reset();
			prettyPrint(root);

			if (didShow) {
				ActionEvent ee = new ActionEvent(this, 0, "Hide");
				showHideNodes(ee);
			}
		} catch (Exception ex) {
			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// // Passo al printstacktrace il printwriter
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
			return;
		}

	}

	/**
	 * current must not be null. The old selection is cleared only when it differs.
	 */
	public void setCurrentSelection(LogicTreeNode current) {
		if (currentSelection != current)
			if (currentSelection != null)
				currentSelection.setSelected(false);
		currentSelection = current;
		current.setSelected(true);
	}

	protected void scrollPane_mouseMoved(MouseEvent e) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public void addedNotification() {
		// The scroll area grows once for the pending node, and clearing toAdd makes repeat
		// notifications do nothing.
		if (toAdd == null)
			return;
		tree.updateScrollSize(toAdd.getX(), toAdd.getY());
		toAdd = null;
	}

	public void updateScrollSize(int x, int y) {
		tree.updateScrollSize(x, y);
	}

	public MivaLiaTree getScrollPanel() {
		return tree;
	}

}
