/*
 * Represents one operator of a logical query plan drawn on a MivaLiaTree panel. Each node links to
 * an optional parent and up to two operands, and each link is paired with the number of the border
 * handle where its arc is drawn. A press records the grab point and the border's cursor type. The
 * drag then moves the node, and with Shift its subtree too, or rubber-bands an arc from a handle,
 * cutting the existing arc when that handle is already in use. The release checks the arc with
 * isLegal, sets the links and handles of both nodes and asks the tree for a line; updatePosition
 * keeps handles and lines in step whenever a node moves or is resized, and a double-click opens a
 * NodeInfo summary.
 */
package mivalia;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import sqlUtility.NodeInfo;


public class LogicTreeNode extends TreeNode implements ActionListener,
		ItemListener, Cloneable {
	protected JPopupMenu popupMenu_1 = new JPopupMenu();
	protected final String[] operators = Constants.operators;
	private Font jrsTreeFont;
	private int mx, my;
	protected LogicTreeNode parent;
	protected LogicTreeNode left;
	protected LogicTreeNode right;
	/**
	 * Border handles where the arcs to the parent, left operand and right operand attach, or -1
	 * when that arc is absent; findNearestHandle keeps the three distinct when they are
	 * reassigned.
	 */
	private int parenthandle;
	private int lefthandle;
	private int righthandle;
	/**
	 * Operand most recently replaced by setLeft or setRight; the release compares it with the new
	 * operand to decide whether to rebuild the menu.
	 */
	private LogicTreeNode oldleft;
	private LogicTreeNode oldright;
	protected transient LogicPlanEditor dialog;
	private transient MivaLiaTree tree;
	private HandleBorder hborder;
	/**
	 * While true, press, move and drag skip the border, and the next release installs the
	 * HandleBorder; the constructor already clears it.
	 */
	private boolean isNew = true;
	private int cursor;
	private Point startPos = null;
	/**
	 * Arc start in panel coordinates. In a NORMAL drag it is the press point; after an arc is cut
	 * it is the handle point on the node at the arc's far end, which the release finds again with
	 * getComponentAt.
	 */
	private Point startAbsPos = new Point();
	// values of invertDirection while an arc is being dragged
	private final static int NORMAL = 0;
	private final static int TOLEFT = 1;
	private final static int TOPARENT = 2;

	/**
	 * NORMAL while a new arc is drawn from this node, TOLEFT after an arc to one of its operands
	 * was cut, and TOPARENT after its parent arc was cut.
	 */
	private int invertDirection = NORMAL;
	private int level;
	private boolean mousein;
	public String dbName;

	protected LinkedList<String> parameters;
	protected LinkedList<String> extParameters;
	protected LinkedList<String> attributes;

	protected LinkedList<String> oldattributes;

	static final long serialVersionUID = 5010606292292601387L; 

	/**
	 * Builds a 130 by 25 node at (150, 80), labelled by typeToString and ready for arcs at once.
	 * The tree is fetched before setText because setText calls updatePosition, which uses it.
	 * Until the HandleBorder is set at the end, updatePosition's border cast can fail, and it then
	 * returns without drawing.
	 */
	public LogicTreeNode(Font _jrsTreeFont, LogicPlanEditor _dialog) {
		jrsTreeFont = _jrsTreeFont;
		dialog = _dialog;
		tree = dialog.getScrollPanel();
		righthandle = -1;
		lefthandle = -1;
		parenthandle = -1;
		right = null;
		left = null;
		parent = null;
		addPopup(this, popupMenu_1);
		addItemListener(new NodeButtonItemListener());
		this.setPreferredSize(new Dimension(130, 25));
		this.setLocation(150, 80);
		this.setSize(130, 25);
		this.setFont(jrsTreeFont.deriveFont(Font.PLAIN, 11));
		this.setText(typeToString());
		this.setToolTipText(typeToString());
		this.setVisible(true);
		this.addMouseMotionListener(new LogicTreeNode_MouseMotionListener());
		this.addMouseListener(new LogicTreeNode_MouseListener());

		parent = null;
		right = null;
		left = null;
		parameters = new LinkedList<String>();
		extParameters = new LinkedList<String>();
		attributes = new LinkedList<String>();
		isNew = false;
		dialog.addedNotification();
		hborder = new HandleBorder(6);
		this.setBorder(hborder);
	}

	/**
	 * Empty here. The double-click summary lists one result attribute per entry, so this base
	 * version shows an empty result type.
	 */
	public LinkedList<String> getAttributesResult() {
		return new LinkedList<String>();
	}

	/**
	 * Rebinds a node whose transient dialog and tree are null, as after deserialization, and
	 * registers its listeners again; size, text, links and border stay as stored.
	 */
	public void loadDataAndRemake(Font _jrsTreeFont, LogicPlanEditor _dialog) {
		dialog = _dialog;
		jrsTreeFont = _jrsTreeFont;
		tree = dialog.getScrollPanel();
		addPopup(this, popupMenu_1);
		addItemListener(new NodeButtonItemListener());
		this.setFont(jrsTreeFont.deriveFont(Font.PLAIN, 11));
		this.addMouseMotionListener(new LogicTreeNode_MouseMotionListener());
		this.addMouseListener(new LogicTreeNode_MouseListener());
	}

	/**
	 * Null here. isLegal treats a null or empty correlation as no tuple variable, and refuses a
	 * leaf whose table name is null or empty.
	 */
	public String getCorrelation() {
		return null;
	}

	public String getTableName() {
		return null;

	}

	public boolean hasMouse() {
		return mousein;
	}

	/**
	 * Ignored here. isLegal sends the _AS command to a leaf so it can obtain a tuple variable,
	 * then reads getCorrelation again.
	 */
	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Copies via super.clone and gives the copy new attributes and parameters lists; every other
	 * reference, including left, right, parent, the popup menu and extParameters, is shared. A
	 * CloneNotSupportedException is shown with its stack trace, and null is returned.
	 */
	public Object clone() {
		LogicTreeNode cloned;
		try {
			cloned = (LogicTreeNode) super.clone();
			cloned.attributes = new LinkedList<String>(attributes);
			cloned.parameters = new LinkedList<String>(parameters);
			return cloned;
		} catch (CloneNotSupportedException ex) {
			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
			return null;
		}

	}

	/**
	 * Unlinks this node from its parent and operands and takes it off the panel. Lines are found
	 * by endpoint in panel coordinates, meaning a handle point from normalizeHandle plus its
	 * node's location. Lines to operands are found by their start at this node, and the parent's
	 * line by its end here. left and right keep their values so the former operands can still be
	 * refreshed at the end.
	 */
	void remove() {
		HandleBorder border = (HandleBorder) getBorder();
		Point startnorm;
		if (parent != null) {
			// Calls the parent's updateMenu(null) before the parent's input disappears.
			parent.updateMenu(null);
		}
		if (left != null) {
			// setParentHandleOnly is used because setParentHandle would also remove a line and
			// clear this node's slot, and both of those are done explicitly here.
			left.setParentHandleOnly(-1);
			left.setTreeParent(null);
			startnorm = border.normalizeHandle(this, lefthandle);
			startnorm.x = startnorm.x + this.getX();
			startnorm.y = startnorm.y + this.getY();
			tree.removeLineAtSource(startnorm);
		}
		if (right != null) {
			right.setParentHandleOnly(-1);
			right.setTreeParent(null);
			startnorm = border.normalizeHandle(this, righthandle);
			startnorm.x = startnorm.x + this.getX();
			startnorm.y = startnorm.y + this.getY();
			tree.removeLineAtSource(startnorm);
		}
		Point destnorm;
		if (parent != null) {
			if (parent.getLeft() == this) {
				parent.setLeft(null);
				parent.setLeftHandle(-1);
			} else {
				parent.setRight(null);
				parent.setRightHandle(-1);
			}
			destnorm = border.normalizeHandle(this, parenthandle);
			destnorm.x += this.getX();
			destnorm.y += this.getY();
			tree.removeLineAtDest(destnorm);
		}
		tree.remove(this);
		this.setVisible(false);
		if (right != null) {
			right.updatePosition();
		}
		if (left != null) {
			left.updatePosition();
		}
		if (parent != null) {
			parent.updatePosition();
		}
		tree.invalidate();
		tree.repaint();
	}

	/**
	 * Splits on operators, parentheses, comparison signs, commas, spaces and newlines, keeping the
	 * delimiters. It then joins the tokens back, replacing each token that starts with _AGGREGATE
	 * or _Projection by Utility_2.suffix of it. For a + _AGGREGATE_1 the tokens are a, space, +,
	 * space and _AGGREGATE_1, and only the last changes.
	 */
	protected String refactorText(String condition) {
		StringTokenizer st = new StringTokenizer(condition, "+-*/^()><=, \n",
				true);
		String newCond = "";
		String thisToken;

		while (st.hasMoreTokens()) {
			thisToken = st.nextToken();
			if (thisToken.startsWith("_AGGREGATE")
					|| thisToken.startsWith("_Projection")) {
				thisToken = Utility_2.suffix(thisToken);
			}

			newCond += thisToken;

		}

		return newCond;

	}

	/**
	 * Sets the refactored label and widens the node to fit it, never below 130 pixels. Plain text
	 * adds 20 pixels, so a 150-pixel label gives 170; HTML uses its rendered preferred width plus
	 * 40. updatePosition follows because the handles move with the width.
	 */
	public void setText(String text) {
		text = refactorText(text);
		super.setText(text);
		if (!text.startsWith("<html>")) {
			int stringWidth = getFontMetrics(getFont()).stringWidth(text);
			this.setSize(Math.max(130, stringWidth + 20), this.getHeight());
			updatePosition();
		} else {
			float span = BasicHTML.createHTMLView(this, text)
					.getPreferredSpan(View.X_AXIS);
			this.setSize(Math.max(130, (int) span + 40), this.getHeight());
			updatePosition();
		}
	}

	/**
	 * Operands the operator takes. 0 marks a leaf, which isLegal checks for a table and a tuple
	 * variable; 1 and 2 cap the arcs a drag may start.
	 */
	protected int arity = 0;

	protected int expressionSeqNumber() {
		return tree.getNextSeqNumber();
	}

	public void itemStateChanged(ItemEvent e) {
	}

	public String typeToString() {
		return "Superclass (error)";
	}

	
	public LinkedList<String> attributesTypeResult() {
		
		return null;
}
	
	public JToolTip createToolTip() {
		return new JMultiLineToolTip(this);
	}

	/**
	 * Listens on both press and release because which event is the popup trigger differs by
	 * platform. The menu is captured when the listener is added, so a replaced popupMenu_1 needs
	 * another call.
	 */
	protected static void addPopup(Component component, final JPopupMenu popup) {
		component.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showMenu(e);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showMenu(e);
				}
			}

			private void showMenu(MouseEvent e) {
				popup
						.show(e.getComponent(), e.getX(), e.getY());
			}
		});
	}

	private class NodeButtonItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			nodeButton_itemStateChanged(e);
		}
	}

	public int getXC() {
		return getX() + getWidth() / 2;
	}

	public void setLocationC(int xc, int yc) {
		int xl = xc - getWidth() / 2;
		int yu = yc - getHeight() / 2;
		this.setLocation(xl, yu);
	}

	// Handles are numbered clockwise: 1 top, 2 top-right, 3 right,
	// 4 bottom-right, 5 bottom, 6 bottom-left, 7 left, 8 top-left.
	public int findHandle(LogicTreeNode source) {
		// Picks the handle of this node that faces source, from the slope between their top edges
		// and horizontal centres. With this node at centre x 200, top 100 and source at 300, 150,
		// the slope is 0.5 and the angle about 0.46 radians. That is within neither pi/8 of
		// vertical nor pi/16 of horizontal, so a corner applies: 4, since source is lower and to
		// the right. When source is this node, the handle under startPos is returned.
		int retval= -1;
		if (this != source) {
			double m = 0;
			// Equal centres divide to an infinity, which is clamped to a steep positive slope; the
			// lost sign does not matter because up or down is decided by comparing y. If top y
			// also matches, the slope is NaN, every angle test fails and the result is 4.
			m = (double) (source.getY() - this.getY())
					/ (double) (source.getXC() - this.getXC());
			if (Math.abs(m) > 10000) {
				m = 10000;
			}
			System.out.println("rilasciato fuori handle, m = " + m);
			double angle = Math.atan(m);
			System.out.println("angolo : " + angle);
			if (Math.abs(Math.abs(angle) - Math.PI / 2 ) < Math.PI / 8) {
				if (source.getY() < this.getY()) {
					retval= 1;
				}
				else{
					retval= 5;
				}
				
			} else if (Math.abs(angle) < Math.PI / 16) {
				if (source.getXC() < this.getXC()) {
					retval= 7;
				}else {
					retval= 3;
				}
			} else {
				if (source.getY() < this.getY())
				{
					if (source.getXC() < this.getXC())
					{
						retval= 8;
					}else{
						retval= 2;
					}
				}else{
					if (source.getXC() < this.getXC())
					{
						retval= 6;
					}else{
						retval= 4;
					}
				}
			}
		} else {
			HandleBorder border = (HandleBorder) getBorder();
			int startloc = border.getLocation(this, this.startPos);
			System.out.println("rilasciato fuori handle per spostare, loc = "
					+ startloc + " startpos : " + this.startPos);
			retval= startloc;
		}
		return retval;
	
	}

	/**
	 * Ends the gesture begun in logicTreeNode_mousePressed. For an arc, it finds the node under
	 * the drop point, picks the handles at both ends, checks the arc with isLegal, adds the line
	 * and stores the links. A move ends only in selection and scroll-area growth. Exceptions are
	 * shown in an ExceptionMessageBox.
	 */
	protected void logicTreeNode_mouseReleased(MouseEvent e) {
		try {
			// The right button's release belongs to the popup.
			if (!SwingUtilities.isRightMouseButton(e)) {
				if (isNew) {
					this.isNew = false;
					e.consume();
					dialog.addedNotification();
					hborder = new HandleBorder(6);
					this.setBorder(hborder);
				} else {
					if (cursor == Cursor.CROSSHAIR_CURSOR) {
						LogicTreeNode dest = null;
						Point startnorm = null; 
						Point destnorm = null;
						dialog.getScrollPanel().resetCurrentLine();
						tree.repaint();
						System.out.println("released, coords : x : " + e.getX()
								+ " y : " + e.getY());
						HandleBorder border = (HandleBorder) getBorder();
						try {
							// The drop point is shifted by this node's location into panel
							// coordinates. A hit on anything that is not a LogicTreeNode, such as
							// the panel itself, counts as no target.
							dest = (LogicTreeNode) tree.getComponentAt(e
									.getX()
									+ this.getX(), e.getY() + this.getY());
						}
						catch (ClassCastException ex) {
							dest = null;
						}
						
						// Dropped on empty space: a new arc is abandoned and this node's menu is
						// reset. In an inverted drag the arc was already cut while dragging, so
						// the node found again at startAbsPos is reset instead.
						if (dest == null) {
							if (invertDirection == NORMAL
									&& startPos != null) {
								updateMenu(null);
							} else {
								LogicTreeNode s = null;
								try {
									s = (LogicTreeNode) tree
											.getComponentAt(startAbsPos.x,
													startAbsPos.y);
								} catch (ClassCastException ex) {
									invertDirection = NORMAL;
									return;
								}

								s.updateMenu(null);
							}
							invertDirection = NORMAL;

							return;
						}
						// Drop point relative to dest. With this node at (100, 50), a release at
						// (10, 5) gives (110, 55) on the panel, which is (5, 15) for dest at (105,
						// 40). This node's border measures other nodes too, taking the measured
						// node as its first argument.
						Point destCoords = new Point();
						destCoords.x = -dest.getX() + e.getX() + this.getX();
						destCoords.y = -dest.getY() + e.getY() + this.getY();
						int destloc = border.getLocation(dest, destCoords);
						// A drop on one of dest's handles uses that handle; otherwise dest's
						// handle facing this node is taken.
						if (destloc != -1) {
							destnorm = border
									.normalizeHandle(dest, destloc);
							System.out.println("normalized destpoint : "
									+ destnorm);
						} else {
							destloc = dest.findHandle(this);
							destnorm = border.normalizeHandle(dest, destloc);
						}
						LogicTreeNode source = null;
						// In a NORMAL drag this node is the operator and the drop target becomes
						// its operand. In inverted drags the node at startAbsPos is the far end of
						// a cut arc, and the drop target is checked as its new parent (TOLEFT) or
						// as its new operand (TOPARENT).
						if (invertDirection == NORMAL) {
							// A drop back on this node is refused without resetting the menu, so
							// pressing a handle and releasing in place leaves the node unchanged.
							if (!isLegal(this, dest)) {

								if (this != dest) {
									updateMenu(null);
								}
								return;
							}
							source = this;
						} else {
							try {
								source = (LogicTreeNode) tree.getComponentAt(
										startAbsPos.x, startAbsPos.y);
							} catch (ClassCastException ex) {
								invertDirection = NORMAL;
								return;
							}
							// For a moved parent arc, isLegal's trial attach records dest as source's
							// last operand; the menu test below compares with the operand the arc left.
							LogicTreeNode lastLeft = source.oldLeft();
							LogicTreeNode lastRight = source.oldRight();
							if (invertDirection == TOLEFT ? !isLegal(dest, source)
									: !isLegal(source, dest)) {
								invertDirection = NORMAL;
								return;
							}
							source.oldleft = lastLeft;
							source.oldright = lastRight;

						}
						// After the swap, source is the operator and dest its operand in every
						// direction. In a TOLEFT drag, the node at startAbsPos is the cut operand
						// and the drop target is its new operator.
						if (invertDirection == TOLEFT) {
							LogicTreeNode temp = dest;
							dest = source;
							source = temp;
						}
						Point relativeToSource = new Point();
						relativeToSource.x = startAbsPos.x - source.getX();
						relativeToSource.y = startAbsPos.y - source.getY();
						int startloc = border.getLocation(source,
								relativeToSource);
						// Here startAbsPos lies on the operand, which is now dest, so the
						// operator's handle is the one at the drop point and the operand's is the
						// one at startAbsPos.
						if (invertDirection == TOLEFT) {
							startloc = destloc;
							startnorm = destnorm;
							relativeToSource.x = startAbsPos.x - dest.getX();
							relativeToSource.y = startAbsPos.y - dest.getY();
							destloc = border.getLocation(dest,
								relativeToSource);
							destnorm = border.normalizeHandle(dest, destloc);
						} else {
							if (startloc == -1) {
								invertDirection = NORMAL;
								return;
							} else {
								startnorm = border.normalizeHandle(source,
									startloc);
							}
						}
						if (startnorm == null || destnorm == null) {
							return;
						}

						// Runs from the operator's handle to the operand's and is owned by this
						// node, which in inverted drags is neither end.
						tree.addLine(startnorm.x + source.getX(),
											startnorm.y + source.getY(),
											destnorm.x + dest.getX(),
											destnorm.y + dest.getY(),
											this);
						invertDirection = NORMAL;

						// The operand takes the slot on its side: a source right of dest fills
						// left first, otherwise right first, and takes the other slot only if the
						// first is taken. Source at x 300 and dest at x 200 makes dest the left
						// operand when left is free.
						if (source.getX() > dest.getX()) {

							if (source.getLeft() == null) {
								// setParentHandle removes any arc dest already had to a parent and
								// empties that parent's slot, so a node never serves two
								// operators.
								dest.setParentHandle(destloc);
								dest.setTreeParent(source);
								source.setLeft(dest);
								source.setLeftHandle(startloc);

								// The menu is rebuilt for the new operand when the recorded
								// previous operand differs from it or source has no attributes
								// yet; the same test guards the three other branches.
								if ((!(source.oldLeft() == source.getLeft()))
										|| source.getAttributes().isEmpty()) { 
									source.updateMenu(dest);
								}
							} else if (source.getRight() == null) {
								dest.setParentHandle(destloc);
								dest.setTreeParent(source);
								source.setRight(dest);
								source.setRightHandle(startloc);

								if ((!(source.oldRight() == source.getRight()))
										|| source.getAttributes().isEmpty()) {
									source.updateMenu(dest);
								}
							}
						} else {

							if (source.getRight() == null) {
								dest.setParentHandle(destloc);
								dest.setTreeParent(source);
								source.setRight(dest);
								source.setRightHandle(startloc);

								if ((!(source.oldRight() == source.getRight()))
										|| source.getAttributes().isEmpty()) {
									source.updateMenu(dest);
								}
							} else if (source.getLeft() == null) {
									dest.setParentHandle(destloc);
									dest.setTreeParent(source);
									source.setLeft(dest);
									source.setLeftHandle(startloc);

									if ((!(source.oldLeft() == source.getLeft()))
											|| source.getAttributes().isEmpty()) { 
										source.updateMenu(dest);
									}

							}
						}

					}
					tree.repaint();
					e.consume();
					this.setSelected(true);
					this.dialog.updateScrollSize(this.getX(),this.getY());

					
				}
				this.startPos = null;
				dialog.setCursor(Cursor.getDefaultCursor());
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

	/**
	 * Checks whether destination may become an operand of source. It must not be source itself or
	 * source's parent, a slot must be free, and it must not already be an operand. The
	 * operator-type rules follow, then the table and tuple-variable rules for a leaf, then a cycle
	 * test. Refusals show an error dialog. The cycle test leaves destination in source's oldleft
	 * or oldright, which the release restores for inverted drags.
	 */
	private boolean isLegal(LogicTreeNode source, LogicTreeNode destination) {
		if (source == destination) {
			return false;
		}
		else if(destination == source.getTreeParent()){
			return false;
		}
		if (source.getLeft() != null && source.getRight() != null) {
			return false;
		}
		if (source.getLeft() == destination || source.getRight() == destination) {
			return false;
		}
		// Distinct accepts only Projection operands, and Division only Projection or Distinct,
		// which then skips the general rule below.
		if (source instanceof LogicNodeDistinct && !(destination instanceof LogicNodeProjection)) {
			System.out.println("\nlogicTreeNode: isLegal destination= "
					+ destination.getClass().getName());
			JOptionPane
			.showMessageDialog(
					this,
					"<html>The operator "
					+ source.typeToString()
							+ "</sub></font></font> must have as operand "
							+ "<font face=\"Times New Roman\"><font size=+1> \u03C0</font></font><font size=-1><sup>b </sup> </font><sub>",
					"Error while adding arc",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (source instanceof LogicNodeDivision){
			if (!((destination instanceof LogicNodeProjection) || (destination instanceof LogicNodeDistinct) )){
				System.out.println("\nlogicTreeNode: isLegal destination= "
						+ destination.getClass().getName());
				JOptionPane
				.showMessageDialog(
						this,
						"<html>The operator "
						+ source.typeToString()
								+ "</sub></font></font> must have as operand "
								+ "<font face=\"Times New Roman\"><font size=+1> \u03C0</font></font><font size=-1><sup>b </sup> or \u03B4"
								+ "</font><sub>" ,
						"Error while adding arc",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else if(source instanceof LogicNodeUnion || source instanceof LogicNodeMinus || source instanceof LogicNodeIntersection){
			if(destination instanceof LogicNodeOrderBy)
			{
				System.out.println("\nlogicTreeNode: isLegal destination= "
						+ destination.getClass().getName());
				JOptionPane
				.showMessageDialog(
						this,
						"<html>The operator "
						+ source.typeToString()
								+ "</sub></font></font> cannot have the operand "
								+ destination.typeToString(),
						"Error while adding arc",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else if(!(source instanceof LogicNodeOrderBy) && !(source instanceof LogicNodeDistinct )){
			// Other operators refuse sort, Projection and Distinct operands. So a Projection can
			// only be the operand of a sort, Distinct, Division or set operator. A Distinct can
			// only be the operand of a sort, Division or set operator, and a sort only of another
			// sort.
			if(destination instanceof LogicNodeOrderBy || destination instanceof LogicNodeProjection || destination instanceof LogicNodeDistinct ){
				System.out.println("\nlogicTreeNode: isLegal destination= "
						+ destination.getClass().getName());
				JOptionPane
				.showMessageDialog(
						this,
						"<html>The operator "
						+ source.typeToString()
								+ "</sub></font></font> cannot have the operand "
								+ destination.typeToString(),
						"Error while adding arc",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		
		if (destination.arity == 0) {
			String myTableName = destination.getTableName();
			String myCorrelation = destination.getCorrelation();
			boolean myCorrelationIsDefined = false;
			if ((myCorrelation != null) && !myCorrelation.equals("")) {
				myCorrelationIsDefined = true;
			}

			if (myTableName == null) {
				JOptionPane.showMessageDialog(this, "<html>The node "
						+ destination.typeToString() + "</sub> is undefined.",
						"Error while adding arc", JOptionPane.ERROR_MESSAGE);
				return false;
			} else if (myTableName.equals("")) {
				JOptionPane.showMessageDialog(this, "<html>The node "
						+ destination.typeToString() + "</sub> is undefined.",
						"Error while adding arc", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Leaves are gathered from the root of source's tree, so destination is compared with
			// every leaf of the plan it joins.
			LogicTreeNode root = source;
			while (root.getTreeParent() != null) {
				root = root.getTreeParent();
			}
			
			LinkedList<LogicTreeNode> leafs = new LinkedList<LogicTreeNode>();
			Utility_2.getLeafs(root, leafs, 0);

			Iterator<LogicTreeNode> i = leafs.iterator();

			while (i.hasNext()) {
				// For a leaf on the same table that has a tuple variable, destination needs a
				// non-empty one too. If it lacks one, the user is told, the _AS command lets
				// destination obtain one, and the arc is refused if it is still null or empty.
				// With a leaf on EMP using variable e, a second EMP leaf without a variable
				// triggers the prompt.
				myCorrelationIsDefined = false;
				LogicTreeNode thisLeaf = i.next();
				if ((myTableName.equals(thisLeaf.getTableName()))) {

					if (thisLeaf.getCorrelation() != null) {
						if (!(thisLeaf.getCorrelation().equals(""))) {

							if (destination.getCorrelation() != null) {
								if (!(destination.getCorrelation().equals("")))
								{
								} else
								{
									JOptionPane
											.showMessageDialog(
													this,
													"<html>The node "
															+ destination
																	.typeToString()
															+ " must have a tuple variable.",
													"Tuple variable required",
													JOptionPane.ERROR_MESSAGE);

									ActionEvent TV_event = new ActionEvent(
											destination, 0, "_AS");
									destination.actionPerformed(TV_event);
									if (destination.getCorrelation() != null) {
										if (!(destination.getCorrelation()
												.equals("")))
											;
										else {
											return false;
										}
									} else
										return false;

								}

							} else
							{
								JOptionPane
										.showMessageDialog(
												this,
												"<html>The node "
														+ destination
																.typeToString()
														+ " must have a tuple variable.",
												"Tuple variable required",
												JOptionPane.ERROR_MESSAGE);

								ActionEvent TV_event = new ActionEvent(
										destination, 0, "_AS");
								destination.actionPerformed(TV_event);
								if (destination.getCorrelation() != null) {
									if (!(destination.getCorrelation().equals("")))
										;
									else {
										return false;
									}
								} else
									return false;
							}
						} else
						{
							if (myCorrelationIsDefined) {
								JOptionPane
										.showMessageDialog(
												this,
												"<html>The node "
														+ destination
																.typeToString()
														+ " must have a tuple variable defined before being added to a tree.",
												"Error while adding arc",
												JOptionPane.ERROR_MESSAGE);
								return false;
							}

						}
					} else
					{
						if (myCorrelationIsDefined) {
							JOptionPane
									.showMessageDialog(
											this,
											"<html>The node "
													+ destination
															.typeToString()
													+ " must have a tuple variable defined before being added to a tree.",
											"Error while adding arc",
											JOptionPane.ERROR_MESSAGE);

							return false;
						}

					}
				}
			}
		}
		
		
		// Trial attach: the candidate fills the free slot, checkGraphForCycle looks for source
		// below its own operands, and the slot is restored either way. Restoring records the
		// candidate as the replaced operand in oldleft or oldright.
		if (source.getLeft() == null && destination != source.getRight()) {
			LogicTreeNode tmpoldleft = source.getLeft();
			source.setLeft(destination);

			if (source.checkGraphForCycle()) {
				source.setLeft(tmpoldleft);
				return false;
			}
			source.setLeft(tmpoldleft);
			return true;
		}
		if (source.getRight() == null && destination != source.getLeft()) {
			LogicTreeNode tmpoldright = source.getRight();
			source.setRight(destination);
			if (source.checkGraphForCycle()) {
				source.setRight(tmpoldright);
				return false;

			}
			source.setRight(tmpoldright);
			return true;
		}

		return true;
	}

	public LinkedList<String> getAttributes() {
		return new LinkedList<String>(attributes);
	}

	/**
	 * Keeps order and replaces each entry that has a non-empty Utility_2.getAlias by
	 * Utility_2.suffix of it. Other entries pass unchanged, and an empty list gives an empty
	 * Vector.
	 */
	public Vector<String> vectorFromLinkedList(LinkedList<String> list) {

		Vector<String> Result = new Vector<String>(0, 1);
		String thisAttr = "";
		String thisAttrAS = "";
		Iterator<String> i = list.iterator();
		while (i.hasNext()) {
			thisAttr = i.next();
			thisAttrAS = Utility_2.getAlias(thisAttr, this);
			if (!(thisAttrAS.equals(""))) {
				Result.addElement(Utility_2.suffix(thisAttr));
				continue;
			}
			Result.addElement(thisAttr);
		}

		return Result;
	}

	
	/**
	 * Only a null child acts here. It installs a new empty popup, resets label and tooltip to
	 * typeToString and empties parameters and attributes, then calls the parent's
	 * updateMenu(null). A non-null child is ignored in this version.
	 */
	public void updateMenu(LogicTreeNode child) {
		if (child == null) {
			popupMenu_1 = new JPopupMenu();
			addPopup(this, popupMenu_1);
			this.setText(typeToString());
			this.setToolTipText(typeToString());

			parameters = new LinkedList<String>();
			attributes = new LinkedList<String>();

			if (this.parent != null) {
				this.parent.updateMenu(null);
			}
		}

	}


	protected void nodeButton_itemStateChanged(ItemEvent e) {

		if (e.getStateChange() == ItemEvent.SELECTED) {
			dialog.setCurrentSelection(this);
		}
	}

	/**
	 * A non-right press stores the grab offset. Once the node is placed, it also stores the
	 * border's cursor type and the press point, which the drag uses to tell a move from an arc. A
	 * right press on a node lacking operands names the count: a two-operand node with only its
	 * left operand set gets the 2-arc message.
	 */
	protected void logicTreeNode_mousePressed(MouseEvent e) {
		try {
			if (!SwingUtilities.isRightMouseButton(e)) {
				mx = e.getX();
				my = e.getY();

				if (!isNew) {
					ResizableBorder border = (ResizableBorder) this.getBorder();
					cursor = border.getResizeCursor(e);
					startPos = e.getPoint();

				}
			}
			else if (e.getButton() == MouseEvent.BUTTON3 && ((arity == 1
					&& left == null && right == null) || (arity == 2 && (left == null || right == null)))) {
				System.out
						.println("logicTreeNode_mousePressed :typeToString()  "
								+ typeToString());
				if (arity == 2) {
					JOptionPane.showMessageDialog(this, "<html>The node "
							+ typeToString() + "</sub> needs " + arity
							+ " arcs.", "Error", JOptionPane.ERROR_MESSAGE);
				}

				else {
					JOptionPane.showMessageDialog(this, "<html>The node "
							+ typeToString() + "</sub> needs " + arity
							+ " arc.", "Error", JOptionPane.ERROR_MESSAGE);
				}
				e.consume();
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

	
	/**
	 * Accepts handle for the arc kind which (0 for left, 1 for right, anything else for parent)
	 * when it is not 0 and differs from the other two arcs' handles. With righthandle 3 and
	 * parenthandle 1, kind 0 refuses 3 and accepts 4.
	 */
	private boolean verifyHandle(int handle, int which) {
		if (handle == 0) {
			return false;
		}
		if (which == 0) {
			if (handle == righthandle || handle == parenthandle) {
				return false;
			}
			return true;
		}
		else if (which == 1) {
			if (handle == lefthandle || handle == parenthandle) {
				return false;
			}
			return true;
		}
		else {
			if (handle == lefthandle || handle == righthandle) {
				return false;
			}
			return true;
		}
	}

	
	public boolean isRequestFocusEnabled() {
		return false;
	}

	
	public boolean isFocusTraversable() {
		return false;
	}

	/**
	 * Tries nearTo, then steps 1 to 4 up and down from it, modulo 9, returning the first handle
	 * verifyHandle accepts or -1. For the left arc with righthandle 3, nearTo 3 gives 4. From 8
	 * the upward step wraps to 0, which verifyHandle refuses.
	 */
	public int findNearestHandle(int nearTo, int which) {
		int newhandle;
		newhandle = nearTo;
		for (int i = 0; i < 5; i++) {
			newhandle = (nearTo + i) % 9;
			if (verifyHandle(newhandle, which)) {
				return newhandle;
			}
			newhandle = (nearTo - i) % 9;
			if (verifyHandle(newhandle, which)) {
				return newhandle;
			}
		}
		System.out.println("findnearesthandle : unreachable code");
		return -1;
	}

	public void movechilds(int dx, int dy)
	{
		Point oldPos = null;
		if(left!= null)
		{
			oldPos = left.getLocation();
			left.setLocation(dx + oldPos.x, dy + oldPos.y);
			left.updatePosition();
			left.movechilds(dx, dy);
		}
		if(right!= null)
		{
			oldPos = right.getLocation();
			right.setLocation(dx + oldPos.x, dy + oldPos.y);
			right.updatePosition();
			right.movechilds(dx, dy);
		}
	}

	/**
	 * A drag after a press on a handle draws a rubber band. The first drag event from a handle
	 * already in use cuts that arc and switches to TOLEFT or TOPARENT, so the release reconnects
	 * the far end. Any other drag moves the node.
	 */
	protected void logicTreeNode_mouseDragged(MouseEvent e) {
		try {
			if (!SwingUtilities.isRightMouseButton(e)) {
				if ((startPos != null) && (cursor == Cursor.CROSSHAIR_CURSOR)) {
					HandleBorder border = (HandleBorder) this.getBorder();
					int startloc = border.getLocation(this, startPos);
					// An inverted drag keeps the far-end point set when its arc was cut.
					if (invertDirection == NORMAL) {
						startAbsPos.x = startPos.x + this.getX();
						startAbsPos.y = startPos.y + this.getY();
					}
					// A free handle starts a new arc, so the operator needs room for another
					// operand. A cut arc's handle reads -1 afterwards, so later events of that
					// gesture come here too. TOPARENT skips the arity check because moving the
					// parent end adds no operand.
					if (startloc != lefthandle
							&& startloc != righthandle
							&& startloc != parenthandle) {
						if (invertDirection != TOPARENT) {
							switch (arity) {
							case 0: {
								JOptionPane.showMessageDialog(this, "<html>The node " + typeToString()
														+ "</sub></font></font> is without operands.",
												"Cannot add arc",JOptionPane.ERROR_MESSAGE);
								// Clearing startPos sends the gesture's later drag events to the
								// move code below.
								startPos = null;
								return;
							}
							case 1: {
								if (left != null || right != null) {
									startPos = null;
									JOptionPane.showMessageDialog(this, "<html>The node " + typeToString()
											+ "</sub></font></font> has one operand.",
											"Cannot add arc",JOptionPane.ERROR_MESSAGE);
									return;
								}
								break;
							}
							case 2: {
								if (left != null
										&& right != null) {
									JOptionPane.showMessageDialog(this, "<html>The node "
											+ typeToString()
											+ "</sub></font></font> already has 2 operands.",
											"Cannot add arc",JOptionPane.ERROR_MESSAGE);
									startPos = null;
									return;
								}
								break;
							}
							default:
								break;
							}
						}
					} else {
						System.out.println("startloc : " + startloc	+ " lefthandle : " + lefthandle);
						// Pressing the left operand's handle cuts that arc: the line goes, the
						// operand loses its parent and handle, and startAbsPos moves to the
						// operand's parent handle. The release can then attach the operand
						// wherever it is dropped. The right handle below works the same way.
						if (startloc == lefthandle)
						{
							invertDirection = TOLEFT;
							Point destnorm = border.normalizeHandle(
									this, lefthandle);
							destnorm.x += this.getX();
							destnorm.y += this.getY();
							Point startnorm = border.normalizeHandle(left,
									left.getParentHandle());
							startnorm.x += left.getX();
							startnorm.y += left.getY();
							System.out
									.println("new startabspos : " + startnorm);
							startAbsPos = startnorm;
							tree.removeLineAtDest(destnorm);
							left.setTreeParent(null);
							left.setParentHandle(-1);
							left = null;
							lefthandle = -1;
							
						}
						if (startloc == righthandle) {
							invertDirection = TOLEFT;
							Point destnorm = border.normalizeHandle(this,
									righthandle);
							destnorm.x += this.getX();
							destnorm.y += this.getY();
							Point startnorm = border.normalizeHandle(right,
									right.getParentHandle());
							startnorm.x += right.getX();
							startnorm.y += right.getY();
							System.out
									.println("new startabspos : " + startnorm);
							startAbsPos = startnorm;
							tree.removeLineAtDest(destnorm);
							right.setTreeParent(null);
							right.setParentHandle(-1);

							right = null;
							righthandle = -1;
						}

						// Pressing the parent handle cuts the parent arc. The parent's slot for
						// this node is emptied and startAbsPos moves to the parent's handle, so
						// the release gives the parent a new operand.
						if (startloc == parenthandle) {
							invertDirection = TOPARENT;
							Point destnorm = border.normalizeHandle(this,
									parenthandle);
							destnorm.x += this.getX();
							destnorm.y += this.getY();
							int handleToMe;
							if (parent.getLeft() == this) {
								handleToMe = parent.getLeftHandle();
								parent.setLeft(null);
								parent.setLeftHandle(-1);
							} else if (parent.getRight() == this) {
								handleToMe = parent.getRightHandle();
								parent.setRight(null);
								parent.setRightHandle(-1);
							} else {
								System.out
										.println("logicTreeNode_mouseDragged unreachable code in moving parent arc");
								return;
							}
							Point startnorm = border.normalizeHandle(parent,
									handleToMe);
							startnorm.x += parent.getX();
							startnorm.y += parent.getY();
							System.out
									.println("logicTreeNode_mouseDragged new startabspos : "
											+ startnorm);
							startAbsPos = startnorm;
							tree.removeLineAtDest(destnorm);
							parent = null;
							parenthandle = -1;
						}

					}

					// The rubber band starts at the future operator: at the pointer when an
					// operand is being carried to a new operator, and at startAbsPos otherwise.
					if (invertDirection == TOLEFT) 
						tree.setCurrentLine(e.getX() + this.getX(), e.getY()
							+ this.getY(),startAbsPos.x,
							startAbsPos.y);
					
					else {
						tree.setCurrentLine(startAbsPos.x,
								startAbsPos.y,
								e.getX() + this.getX(),
								e.getY() + this.getY());
					}
					tree.repaint();
					dialog.setCursor(Cursor
							.getPredefinedCursor(cursor));
					return;
				}
				// A node at (50, 40) grabbed at (10, 5) with the pointer at (30, 5) moves to (70,
				// 40), so dx is 20. Coordinates are clamped at 0, and Shift carries the subtree by
				// the same offset.
				int x = Math.max(this.getX() + e.getX() - mx, 0);
				int y = Math.max(this.getY() + e.getY() - my, 0);
				Point oldloc = this.getLocation();
				int dx = x - oldloc.x;
				int dy = y - oldloc.y;
				
				this.setLocation(x, y);
				updatePosition();
				
				if(e.isShiftDown())
				{
					movechilds(dx,dy);
				}
			}
		}

		catch (Exception ex) {
			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}

	}

	
	protected void logicTreeNode_mouseMoved(MouseEvent e) {
		try {
			if (!isNew) {
				ResizableBorder border = (ResizableBorder) this.getBorder();
				border.setOffset(getY());
				dialog.setCursor(Cursor.getPredefinedCursor(border
						.getResizeCursor(e)));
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

	private class LogicTreeNode_MouseMotionListener extends
			MouseMotionAdapter {
		public void mouseDragged(MouseEvent e) {
			logicTreeNode_mouseDragged(e);
		}

		public void mouseMoved(MouseEvent e) {
			logicTreeNode_mouseMoved(e);
		}
	}

	protected void logicTreeNode_mouseExited(MouseEvent e) {

		mousein = false;
		tree.repaint();
	}

	protected void logicTreeNode_mouseEntered(MouseEvent e) {
		mousein = true;
		tree.repaint();
		
	}

	public String typeToStringSimple() {
		return "";
	}

		/**
		 * After 100 milliseconds, sets the NodeInfo window's horizontal scroll bar to 0 and
		 * repaints; any exception, including an interrupted sleep, is ignored.
		 */
		private class moveScrollThread extends Thread {

		private NodeInfo nInfo;

		public void setNode(NodeInfo _nInfo) {
			nInfo = _nInfo;
		}

		public void run() {
			try {
				sleep(100);
				nInfo.scrollArea.getHorizontalScrollBar().setValue(0);
				nInfo.repaint();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Distinct is tested before Projection, so a node that is both is named Projection; a node of
	 * none of these classes gets an empty name.
	 */
	private String typeToName() {
		if (this instanceof LogicNodeDistinct) 
			return "Projection";
		else if (this instanceof LogicNodeProjection) 
			return "Multiset Projection";
		else if (this instanceof LogicNodeRestriction) 
			return "Selection";
		else if (this instanceof LogicNodeProduct)
			return "Product";
		else if (this instanceof LogicNodeJoin)
			return "Join";
		else if (this instanceof LogicNodeIntersection)
			return "Intersection";
		else if (this instanceof LogicNodeMinus)
			return "Difference";
		else if (this instanceof LogicNodeUnion)
			return "Union";
		else if (this instanceof LogicNodeGroupBy)
			return "Grouping";
		else if (this instanceof LogicNodeOrderBy)
			return "Sort";
		else if (this instanceof LogicNodeRelation)
			return "Relation";
		else if (this instanceof LogicNodeDivision)
			return "Division";
		else
			return "";
	}
	
	/**
	 * Builds a summary of the operator name, the condition or table and tuple variable where the
	 * type has one, the result type and the sort order, and shows it in a NodeInfo window. A
	 * Restriction or Join missing operands, or a Restriction with an empty condition, gets an
	 * error and no window.
	 */
	protected void logicTreeNode_mouseClicked(MouseEvent e) {
		try {
			if (e.getClickCount() != 2) {
				return;
			}

			System.out.println("\nINIZIO-logicTreeNode_mouseClicked  ");

			String text = "";
			String TupleVariable = "";
			String TableTupleVariable = "";
			text += "Operator     : " + typeToName() + "\n";
		
			if (this instanceof LogicNodeRestriction) {
				System.out
						.println("\nlogicTreeNode_mouseClicked Restriction condition = "
								+ ((LogicNodeRestriction) this).condition
								+ "\nTest condition vuota1 = "
								+ (((LogicNodeRestriction) this).condition
										.equals(""))
								+ "\nTest condition vuota2 = "
								+ (((LogicNodeRestriction) this).condition
										.equals(" "))
								+ "\nclass condition = "
								+ ((LogicNodeRestriction) this).condition
										.getClass().getName());

				if ((getLeft() == null) && (getRight() == null)) {
					JOptionPane.showMessageDialog(this, "<html>The node "
							+ typeToString()
							+ "</sub></font></font> must have one operand.",
							"Cannot add arc", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (((LogicNodeRestriction) this).condition.equals("")) {
					JOptionPane.showMessageDialog(this, "<html>The node "
							+ typeToString() + "</sub></font></font> must have a condition.",
							"Cannot add arc", JOptionPane.ERROR_MESSAGE);
					return;
				} else {
					System.out
							.println("\nlogicTreeNode_mouseClicked Restriction condition NON VUOTA = "
									+ ((LogicNodeRestriction) this).condition
									+ "\nTest condition vuota1 "
									+ (((LogicNodeRestriction) this).condition
											.equals(""))
									+ "\nTest condition vuota2 = "
									+ (((LogicNodeRestriction) this).condition
											.equals(" "))
									+ "\nclass condition = "
									+ ((LogicNodeRestriction) this).condition
											.getClass().getName());

					text += "Condition    : ";

					text += ((LogicNodeRestriction) this).condition   + "\n";

				}
			}
			if (this instanceof LogicNodeJoin) {
				if ((getLeft() == null) || (getRight() == null)) {
					JOptionPane.showMessageDialog(this, "<html>The node "
							+ typeToString()
							+ "</sub></font></font> must have two operand.",
							"Cannot add arc", JOptionPane.ERROR_MESSAGE);
					return;
				}

				text += "Condition    : ";
				System.out
						.println("\nNODE INF Join CONDITION: "
								+ ((LogicNodeJoin) this).condition);
				text += ((LogicNodeJoin) this).condition  + "\n";
			}

			if (this instanceof LogicNodeRelation) {

				text += "Table        : ";
				text += ((LogicNodeRelation) this).getTableName();
				TupleVariable = ((LogicNodeRelation) this).getCorrelation();
				System.out
						.println("\nNODE LogicNodeRelation getCorrelation : "
								+ TupleVariable);
				if (TupleVariable == null)
					TableTupleVariable = "";
				else
					TableTupleVariable = " " + TupleVariable;
				text += TableTupleVariable + "\n";
				System.out
						.println("LogicNodeRelation NodeInf Correlation : "
								+ TableTupleVariable + "Table " + text );
			}

			// Set results read {( ... )}. Projection and sort results, except Distinct, get an
			// extra brace pair, {{( ... )}}, closed after the list.
			if (!(this instanceof LogicNodeProjection || this instanceof LogicNodeOrderBy) || this instanceof LogicNodeDistinct) {
				text += "Result Type  : {(";
			} else {
				text += "Result Type  : {{(";
			}

			Iterator<String> ga = getAttributes().iterator();
			Iterator<String> i = getAttributesResult().iterator();
			Iterator<String> j = Utility_2.getAttributeTypes(getAttributes(),this).iterator();

			System.out.println("\nlogicTreeNode_mouseClicked : getAttributes() "+ getAttributes());
			System.out.println("\nlogicTreeNode_mouseClicked : getAttributesResult() "+ getAttributesResult());
			System.out
					.println("\nlogicTreeNode_mouseClicked : Utility.getAttributeTypes(getAttributes(), this) "
							+ Utility_2.getAttributeTypes(getAttributes(), this));

			// The result names, getAttributes and the type list advance together. If either of the
			// latter is shorter than the result list, NoSuchElementException is thrown and
			// reported by the catch. Each entry adds its name, its type and a comma.
			while (i.hasNext()) {
				String thisAttr = i.next();
				String getAttrs = ga.next();
				if (!(Utility_2.getAlias(getAttrs, this).equals(""))) {
					System.out
							.println("\nlogicTreeNode_mouseClicked: Alias getAttrs "+ Utility_2.getAlias(getAttrs, this));
					System.out
							.println("\nlogicTreeNode_mouseClicked : Alias getAttrs SUFFIX AS "+ Utility_2.suffix(getAttrs));
				}

				String thisType = j.next();

				text += thisAttr + " " + thisType + ", ";
			}
			// The trailing comma and space are cut when getAttributes is non-empty, so {(a int, b
			// text, becomes {(a int, b text)}.
			if (getAttributes().size() > 0) {
				text = text.substring(0, text.length() - 2) + ")}";
			} else {
				text += ")}";
			}

			if (!(this instanceof LogicNodeProjection
					|| this instanceof LogicNodeOrderBy) || this instanceof LogicNodeDistinct) {
				text += "\n";
			} else {
				text += "}\n";
			}

			// Parameters are read in pairs of attribute and direction: an empty direction prints
			// ASC and any other prints DESC. So a, empty, b, DESC prints suffix of a ASC and
			// suffix of b DESC. An odd count throws NoSuchElementException; with no parameters,
			// the trim cuts the label's last two characters.
			if (this instanceof LogicNodeOrderBy) {
				Iterator<String> o = parameters.iterator();

				System.out
						.println("\nlogicTreeNode_mouseClicked : parameters ORDER BY o: "
								+ o);

				text += "Order        : ";

				while (o.hasNext()) {
					text += Utility_2.suffix(o.next()) + " ";
					String dir = o.next();
					if (dir.equals("")) {
						text += "ASC, ";
					} else {
						text += "DESC, ";
					}
				}
				text = text.substring(0, text.length() - 2) + "\n";
			} else {
				text += "Order        : none\n";
			}

			String refactored = "";

			StringTokenizer st = new StringTokenizer(text, "+-*/^()><=, \n",
					true);
			String thisToken;
			while (st.hasMoreTokens()) {
				thisToken = st.nextToken();
				if (!(Utility_2.getAlias(thisToken, this).equals(""))) {
					System.out
							.println("\nlogicTreeNode_mouseClicked ORDER: Alias NON VUOTO "+ Utility_2.getAlias(thisToken, this));
					refactored += Utility_2.suffix(thisToken);
					System.out
							.println("\nlogicTreeNode_mouseClicked ORDER: Alias NON VUOTO SUFFIX AS "+ Utility_2.suffix(thisToken));
				}

				else
					refactored += thisToken;
			}
			// A Join re-splits the text from before that pass and shortens a token only when the
			// token and its alias share a prefix, so for joins the general pass is discarded.
			if (this instanceof LogicNodeJoin) {
				String ref = "";
				st = new StringTokenizer(text, "+-*/^()><=, \n", true);
				while (st.hasMoreTokens()) {
					thisToken = st.nextToken();
					if (!(Utility_2.getAlias(thisToken, this).equals(""))) {
						if (Utility_2.prefix(Utility_2.getAlias(thisToken, this))
								.equals(Utility_2.prefix(thisToken))) {
							ref = ref + Utility_2.suffix(thisToken);

						} else
							ref = ref + thisToken;
					} else
						ref = ref + thisToken;
				}
				text = ref;
			} else
				text = refactored;

			text = refactorText(text);
			st = new StringTokenizer(text, "\n");
			// The window width is the widest line in 14-point Lucida Console plus 30 pixels.
			int maxWidth = 0;
			Font nFont = new Font("Lucida Console", Font.PLAIN, 14);
			int height = 0;

			while (st.hasMoreTokens()) {
				String thisLine = st.nextToken();
				maxWidth = Math.max(maxWidth, getFontMetrics(nFont)
						.stringWidth(thisLine));
				height += 24;
			}

			text = Utility_2.myReplaceAll("\n\n", "\n", text);

			NodeInfo nInfo = new NodeInfo("", text);
			nInfo.setSize(maxWidth + 30,
					nInfo.getHeight());
			nInfo.setTitle("Logical Plan Node Info");
			nInfo.setVisible(true);
			nInfo.setAreaFont(nFont);

			moveScrollThread mV = new moveScrollThread();

			mV.setNode(nInfo);

			mV.start();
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

	private class LogicTreeNode_MouseListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			logicTreeNode_mousePressed(e);
		}

		public void mouseReleased(MouseEvent e) {
			logicTreeNode_mouseReleased(e);
		}

		public void mouseExited(MouseEvent mouseEvent) {
			logicTreeNode_mouseExited(mouseEvent);
		}

		public void mouseEntered(MouseEvent mouseEvent) {
			logicTreeNode_mouseEntered(mouseEvent);
		}

		public void mouseClicked(MouseEvent e) {
			logicTreeNode_mouseClicked(e);
		}
	}

	/**
	 * Redraws the arcs after a move or resize. It removes the lines this node owns. Then, for each
	 * existing left, right and parent arc, it removes the line by its endpoint and asks findHandle
	 * which handle of each end now faces the other. A handle moves only when that differs, to the
	 * nearest free one, and the line is added again, owned by this node. An operand moving from
	 * down-right to straight below makes findHandle give 5 instead of 4, so the left handle
	 * becomes the free one nearest 5.
	 */
	public void updatePosition() {
		try {
			HandleBorder border = null;
			Point startnorm = null;
			Point destnorm = null;
			tree.removeLinesOwnedBy(this);
			try {
				border = (HandleBorder) this.getBorder();
			} catch (ClassCastException ex) {
				return;
			}
			if (lefthandle != -1) {
				destnorm = border.normalizeHandle(this.left,
						this.left.getParentHandle());
				destnorm.x += this.left.getX();
				destnorm.y += this.left.getY();
				// Removed before any handle changes, because lines are found by endpoint
				// coordinates.
				tree.removeLineAtDest(destnorm);
				int newhandlesource = findHandle(this.left);
				int newhandledest = this.left.findHandle(this);
				if (newhandlesource != lefthandle) {
					lefthandle = findNearestHandle(newhandlesource, 0);
				}
				// setParentHandleOnly is used because setParentHandle would detach the operand
				// from this node.
				if (newhandledest != this.left.getParentHandle()) {
					this.left
							.setParentHandleOnly(this.left.findNearestHandle(
									newhandledest, 2));
				}
				System.out.println("updatePosition lefthandle : " + lefthandle
						+ " left : " + this.left + " this : " + this);
				startnorm = border.normalizeHandle(this, lefthandle);
				destnorm = border.normalizeHandle(this.left,
						this.left.getParentHandle());
				System.out.println("updatePosition startnorm : " + startnorm
						+ " destnorm : " + destnorm);
				tree.addLine(startnorm.x + this.getX(), startnorm.y
						+ this.getY(), destnorm.x + this.left.getX(),
						destnorm.y + this.left.getY(), this);
			}
			if (righthandle != -1) {
				destnorm = border.normalizeHandle(this.right,
						this.right.getParentHandle());
				destnorm.x += this.right.getX();
				destnorm.y += this.right.getY();
				tree.removeLineAtDest(destnorm);
				int newhandlesource = findHandle(this.right);
				int newhandledest = this.right.findHandle(this);
				if (newhandlesource != righthandle) {
					righthandle = findNearestHandle(newhandlesource, 1);
				}
				if (newhandledest != this.right.getParentHandle()) {
					this.right.setParentHandleOnly(this.right
							.findNearestHandle(newhandledest, 2));
				}
				System.out.println("updatePosition righthandle : "
						+ righthandle + " right : " + this.right + " this : "
						+ this);
				startnorm =
						border.normalizeHandle(this, righthandle);
				destnorm =
						border.normalizeHandle(this.right,
								this.right.getParentHandle());
				System.out.println("updatePosition startnorm : " + startnorm
						+ " destnorm : " + destnorm);
				tree.addLine(startnorm.x + this.getX(), startnorm.y
						+ this.getY(), destnorm.x + this.right.getX(),
						destnorm.y + this.right.getY(), this);
			}
			// The parent arc's line is removed at the parent end, located through the slot that
			// holds this node, and that slot's handle is reassigned with arc kind 0 or 1.
			if (parenthandle != -1) {
				if (parent.getLeft() == this) {
					destnorm =
							border.normalizeHandle(parent,
									parent.getLeftHandle());
				} else if (parent.getRight() == this) {
					destnorm =
							border.normalizeHandle(parent,
									parent.getRightHandle());
				}
				
				destnorm.x += parent.getX();
				destnorm.y += parent.getY();
				System.out
						.println("updatePosition removing line at start : "
								+ destnorm);
				tree.removeLineAtSource(destnorm);
				if (parent.getLeft() == this) {
					int newhandlesource = findHandle(parent);
					int newhandledest = parent.findHandle(this);
					if (newhandlesource != parenthandle) {
						parenthandle = this.findNearestHandle(newhandlesource,
								2);
					}
					if (newhandledest != parent.getLeftHandle()) {
						parent.setLeftHandle(parent.findNearestHandle(
								newhandledest, 0));
					}
				} else if (parent.getRight() == this) {
					int newhandlesource =
							findHandle(parent);
					int newhandledest =
							parent.findHandle(this);
					if (newhandlesource != parenthandle) {
						parenthandle =
								this.findNearestHandle(newhandlesource, 2);
					}
					if (newhandledest != parent.getRightHandle()) {
						parent.setRightHandle(parent.findNearestHandle(
								newhandledest, 1));
					}
				}
				startnorm = border.normalizeHandle(
						this, parenthandle);
				if (parent.getLeft() == this) {
					destnorm =
							border.normalizeHandle(parent,
									parent.getLeftHandle());
				} else if (parent.getRight() == this) {
					destnorm =
							border.normalizeHandle(parent,
									parent.getRightHandle());
				} else {
					destnorm = startnorm = null;
					throw (new Exception("Unreachable code"));
				}
				tree.addLine(destnorm.x + parent.getX(), destnorm.y
						+ parent.getY(), startnorm.x + this.getX(), startnorm.y
						+ this.getY(), this);
			}
			tree.repaint();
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

	public LogicTreeNode getLeft() {
		return left;
	}

	/**
	 * Records a replaced non-null operand in oldleft, also when null is assigned. left A then
	 * setLeft(B) leaves oldleft A, and a following setLeft(null) leaves oldleft B. setRight
	 * mirrors this for oldright.
	 */
	public void setLeft(LogicTreeNode left) {
		if (this.left != null) {
			this.oldleft = this.left;
		}
		this.left = left;
	}

	public LogicTreeNode oldRight() {
		return oldright;
	}

	public LogicTreeNode oldLeft() {
		return oldleft;
	}


	public LogicTreeNode getRight() {
		return right;
	}

	public void setRight(LogicTreeNode right) {
		if (this.right != null) {
			this.oldright = this.right;
		}
		this.right = right;
	}

	public LogicTreeNode getTreeParent() {
		return parent;
	}

	public void setTreeParent(LogicTreeNode parent) {
		this.parent = parent;
	}

	public void setParentHandleOnly(int parenthandle) {
		this.parenthandle = parenthandle;

	}

	/**
	 * With a parent arc attached, removes its line at this end. If a parent is still set, it
	 * clears that parent's slot and handle and calls the parent's updateMenu with its remaining
	 * operand; the parent field is left to the caller. Then it stores the new handle.
	 */
	public void setParentHandle(int parenthandle) {
		if (this.parenthandle != -1) {
			HandleBorder border = (HandleBorder) this.getBorder();
			Point dest =
					border.normalizeHandle(this, this.parenthandle);
			dest.x += this.getX();
			dest.y += this.getY();
			tree.removeLineAtDest(dest);
			if (parent != null) {
				if (parent.getLeft() == this) {
					parent.setLeft(null);
					parent.setLeftHandle(-1);
					parent.updateMenu(parent.getRight());
				} else if (parent.getRight() == this) {
					parent.setRight(null);
					parent.setRightHandle(-1);
					parent.updateMenu(parent.getLeft());
				}
			}
		}
		this.parenthandle = parenthandle;

	}

	public int getParentHandle() {
		return parenthandle;
	}

	public void setLeftHandle(int lefthandle) {
		this.lefthandle = lefthandle;
	}

	public int getLeftHandle() {
		return lefthandle;
	}

	public int getRightHandle() {
		return righthandle;
	}

	public void setRightHandle(int righthandle) {
		this.righthandle = righthandle;
	}

	/**
	 * True when this node is reachable from its own operands; isLegal calls it after a trial
	 * attach to refuse loops.
	 */
	public boolean checkGraphForCycle() {
		if (left != null) {
			if (left.pathContains(this)) {
				return true;
			}
		}
		if (right != null) {
			if (right.pathContains(this)) {
				return true;
			}
		}
		return false;
	}

	public boolean pathContains(LogicTreeNode node) {
		if (left != null) {
			if (left == node) {
				return true;
			}
			if (left.pathContains(node)) {
				return true;
			}
		}
		if (right != null) {
			if (right == node) {
				return true;
			}
			if (right.pathContains(node)) {
				return true;
			}
		}
		return false;
	}

	public boolean parentsContainsGBY() {
		if (parent != null) {
			if (parent instanceof LogicNodeGroupBy) {
				return true;
			}
			if (parent.parentsContainsGBY()) {
				return true;
			}
		}
		return false;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
