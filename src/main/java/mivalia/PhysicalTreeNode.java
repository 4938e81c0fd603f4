/*
 * Base Swing component for one node of an editable physical query plan: the user drags it on a
 * tree panel, joins it to at most a left and a right operand with arcs, and double-clicks it to
 * open an info window. The mouse handlers share per-gesture state (cursor, startPos, startAbsPos,
 * invertDirection). A press records where the gesture began. A drag either moves the node or
 * draws, or detaches, an arc. A release attaches the operand once isLegal has rejected cycles and
 * full slots. Each arc is tied to numbered border handles (lefthandle, righthandle, parenthandle,
 * -1 when absent), and updatePosition recomputes them after moves. Subclasses override the cost,
 * text, attribute and operator methods, which return placeholders here.
 */
package mivalia;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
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

import lexer.Tokenizer;

import parser.ParseType;

import sqlUtility.NodeInfo;
import sqlUtility.StringPair;

import type.Type;

import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Questa classe rappresenta la super-classe per i nodi e definisce alcuni metodi relativi
 * alla verifica di sintassi (setText, CheckGraphForCycle...)
 */
public class PhysicalTreeNode extends TreeNode implements ActionListener,ItemListener
{
	  /**
	   * Popup shown on the platform's popup trigger; updateMenu(null) swaps in a fresh empty menu
	   * and registers it with addPopup again.
	   */
	  protected JPopupMenu popupMenu_1 = new JPopupMenu();
	  protected final String[] operators = {">","<","=", ">=", "<=","<>"};	
	  /**
	   * Attribute names the node's output is treated as sorted on; updateMenu rebuilds it from the
	   * children, and isLegal warns when a sort-dependent operator gets an operand whose list is
	   * empty.
	   */
	  protected LinkedList<String> ordered = new LinkedList<String>();
	  /**
	   * updateMenu appends the left child's order here and appends the right child's order to
	   * orderedRight; neither list is reset there.
	   */
	  protected LinkedList<String> orderedLeft = new LinkedList<String>();
	  protected LinkedList<String> orderedRight = new LinkedList<String>();
	  private Font jrsTreeFont;
	  /**
	   * mx and my hold the press point in node coordinates, so a drag keeps the same grab offset
	   * while the node follows the pointer.
	   */
	  private int mx;
	  private int my;
	  protected PhysicalTreeNode parent;
	  protected PhysicalTreeNode left;
	  protected PhysicalTreeNode right;
	  /**
	   * Border handle indices used by the parent arc and the two operand arcs; -1 means that arc
	   * does not exist.
	   */
	  private int parenthandle;
	  private int lefthandle;
	  private int righthandle;
	  /**
	   * Previous non-null children as recorded by setLeft and setRight; mouseReleased compares
	   * them with the current child to decide whether the menu must be rebuilt.
	   */
	  private PhysicalTreeNode oldleft;
	  private PhysicalTreeNode oldright;
	  /**
	   * dialog and tree are transient, so a restored node has them set again by loadDataAndRemake
	   * before its handlers can run.
	   */
	  protected transient PhysicalTreeEditor dialog;
	  private transient MivaLiaTree tree;
	  private HandleBorder hborder;
	  /**
	   * The constructor clears this flag, so the first-placement branch in mouseReleased and the
	   * border checks in press and move treat nodes built here as already placed.
	   */
	  private boolean isNew = true;
	  /**
	   * Cursor type the border reported at press time; CROSSHAIR means the press hit a handle and
	   * the gesture works on arcs instead of moving the node.
	   */
	  private int cursor;
	  /**
	   * Press point in node coordinates; non-null while a gesture is in progress and cleared at
	   * the normal end of a release.
	   */
	  private Point startPos = null;
	  /**
	   * Fixed end of the arc being drawn, in tree coordinates: the press point for a new arc, or
	   * the far handle of an arc detached during the drag.
	   */
	  private Point startAbsPos = new Point();
	  /**
	   * 0 while drawing a new arc from this node to an operand; 1 after this node's operand arc
	   * was detached at the parent end; 2 after this node's own parent arc was detached.
	   */
	  private int invertDirection = 0;
	  private int level;
	  private boolean mousein;
	  public String dbName;
	  public String condition = "";
	  protected transient phrase.Expression MyCONDExp;
	  protected StringPair Mytablename = null;
	  protected LinkedList<String> parameters;
	  protected LinkedList<String> extParameters;
	  protected LinkedList<String> attributes;
	  protected LinkedList<String> oldattributes;
	  /**
	   * Parallel vectors of result attribute names and their type strings, rebuilt by
	   * setResultAttributes and by the double-click report; index i of one matches index i of the
	   * other.
	   */
	  protected Vector<String> ResultAttributes = new Vector<>(0, 1);
	  protected Vector<String> ResultAttributesType = new Vector<>(0, 1);
	  static final long serialVersionUID = -1672091401037060729L;
	
	/**
	 * Text placed before the cardinality number in the info window; the base class supplies a
	 * blank placeholder.
	 */
	public String ErecEstimateFormula() {		
		return " ";
	}
	public String AccessCostEstimateFormula() {		
		return " ";
	}
	/**
	 * Calcola una stima del costo in Logical Reads
	 */
	public double  AccessCost(){
		return 0.0;
	}
	public double Erec() {
		return 0.0;
	}	
	public double ErecIINL() {
		return 0.0;
	}
	public int NPag() {
		return 0;
	}
	/**
	 * Calcola la dimensione del record utile in bytes
	 */
	public int SizeOfResultType(Vector<String> tipi){
		int Size=0;
		try {
			for (int i=0; i<tipi.size(); i++){
		    	// Each type string gets its own stream and tokenizer, so one malformed type cannot
		    	// leave parser state behind for the next.
		    	InputStream TYPEStream = new ByteArrayInputStream(tipi.elementAt(i).getBytes());
		    	Tokenizer tTYPEStream = new Tokenizer(TYPEStream);
		    	MyPrintWriter output= new MyPrintWriter();
		    	Type CurrentType= ParseType.parseAttrType(tTYPEStream,output);
		    	Size+= CurrentType.size();
			}		
			return Size;
		}
		catch (Exception e) {
			Size=0;
		} 
		return Size;
	}
	
	/**
	 * Builds a node already placed on the panel: it wires the dialog and its tree panel, installs
	 * the popup, item and mouse listeners, and gives it a 130 by 35 size at (150, 80) with the
	 * base type text. It then clears isNew, notifies the dialog and installs the handle border.
	 * The dialog must be non-null, because the tree panel is read from it at once.
	 */
	public PhysicalTreeNode(
   Font _jrsTreeFont,
   PhysicalTreeEditor _dialog)
   {
     super();
	  jrsTreeFont = _jrsTreeFont;
	  dialog = _dialog;
	  // All arc lines are added to and removed from this panel, so it must be set before setText
	  // triggers updatePosition below.
	  tree = dialog.getScrollPanel();
	   righthandle = -1;
	   lefthandle = -1;
	   parenthandle = -1;
	
	   right = null;
	   left = null;
	   parent = null;
	   
	   addPopup(this, this.popupMenu_1);
	   
	addItemListener(new NodeButtonItemListener());
	
	setPreferredSize(new Dimension(130, 35));
	setLocation(150, 80);
	setSize(130, 35);
	setFont(jrsTreeFont.deriveFont(Font.PLAIN, 11f));
	setHorizontalAlignment(javax.swing.JLabel.CENTER);
	// setText calls updatePosition; with every handle still -1 at this point, no arc is redrawn.
	setText(typeToString());
	setToolTipText(typeToString());
	setVisible(true);
    addMouseMotionListener(new PhysicalTreeNode_MouseMotionListener());
    addMouseListener(new PhysicalTreeNode_MouseListener());
	
    parent = null;
	right = null;
	left = null;
	// Operand parameter and attribute lists start empty; updateMenu(null) later replaces
	// parameters and attributes with fresh lists.
	parameters=new LinkedList();
	extParameters=new LinkedList();
	attributes=new LinkedList();
   
    isNew = false;
    // The border is installed after the dialog is told about the node; from here on the handlers
    // cast getBorder() to HandleBorder or ResizableBorder.
    dialog.addedNotification();
    hborder = new HandleBorder(6);
    this.setBorder(hborder);
   }
   
   /**
    * Reattaches what serialization does not keep: the transient dialog and tree references, the
    * popup and mouse listeners, and the derived font. Size, position, handles and border are left
    * as they were stored.
    */
   public void loadDataAndRemake(Font _jrsTreeFont, mivalia.PhysicalTreeEditor _dialog){
	   dialog = _dialog;
	   jrsTreeFont = _jrsTreeFont;
	   tree = dialog.getScrollPanel();
	   
	   addPopup(this, this.popupMenu_1);
	   
	addItemListener(new NodeButtonItemListener());
	setFont(jrsTreeFont.deriveFont(Font.PLAIN, 11f));
    addMouseMotionListener(new PhysicalTreeNode_MouseMotionListener());
    addMouseListener(new PhysicalTreeNode_MouseListener());
   }
 
public boolean hasMouse(){
	return mousein;
}

public void actionPerformed(ActionEvent e) {
	
}


/**
 * Takes this node out of the plan. Its operand arcs and its parent arc lose their lines, the
 * children lose their parent link and the parent loses the matching slot, and then the component
 * is hidden and removed. The left and right fields of this node are not cleared.
 */
void remove(){
	
	HandleBorder border = (HandleBorder)getBorder();
	
	// The parent's menu and order are refreshed before its slot is cleared below.
	if (parent != null) parent.updateMenu(null);
	if (left != null){
		left.setParentHandleOnly(-1);
		left.setTreeParent(null);
		// The line for an operand arc starts at this node's handle, so it is found by its source
		// point in tree coordinates (handle point plus node position).
		Point startnorm = border.normalizeHandle(this,lefthandle);
		startnorm.x += getX(); 
		startnorm.y += getY();
        tree.removeLineAtSource(startnorm);	
	}
	
	if (right != null){
		right.setParentHandleOnly(-1);
		right.setTreeParent(null);
		Point startnorm = border.normalizeHandle(this,righthandle);
		startnorm.x += getX(); 
		startnorm.y += getY();
        tree.removeLineAtSource(startnorm);
	} 
		
	// The side is chosen by identity: when this node is not the parent's left child, it is taken
	// to be the right one.
	if (parent != null){
		if (parent.getLeft() == this) {
			parent.setLeft(null);
			parent.setLeftHandle(-1);			
		}
		else {
			parent.setRight(null);
			parent.setRightHandle(-1);
		}
		// The parent arc ends at this node's parent handle, so that line is removed by its
		// destination point.
		Point destnorm = border.normalizeHandle(this,parenthandle);
		destnorm.x += getX(); 
		destnorm.y += getY();
        tree.removeLineAtDest(destnorm);        
	}
	
	tree.remove(this);
	setVisible(false);
	// Former neighbours recompute their handles and redraw the arcs they still have.
	if (right != null) right.updatePosition();
	if (left != null) left.updatePosition();
	if (parent != null) parent.updatePosition();
	
	tree.invalidate();
	tree.repaint();
	
}

   /**
    * Number of operands this node type accepts (0, 1 or 2); it drives the arc checks in
    * mouseDragged and the right-click warning in mousePressed. Subclasses set it.
    */
   protected int arity = 0;  
   
   
   /**
    * Sequence numbers come from the shared tree panel, so every node on the panel draws from one
    * counter.
    */
   protected int expressionSeqNumber(){
	   return tree.getNextSeqNumber();
   }
   
   /**
    * Tuple variable of the node; the base returns null, and the double-click report adds a
    * correlation only when a subclass returns one.
    */
   public String getCorrelation(){
		return null;
	}
   
   public void itemStateChanged(ItemEvent e){};

  /**
    * Converte l'operatore in una stringa 
    */
   public String typeToString()
   {
     // Placeholder label that marks a node without a concrete subclass.
     return "Superclass (error)";
   }
   
   /**
    * An empty result makes the double-click report fall back to typeToString.
    */
   public String typeToStringSimple()
   {
     return "";
   }
   
   /**
    * Tooltips use a multi-line tooltip component.
    */
   public JToolTip createToolTip(){
	   return new JMultiLineToolTip(this);
   }
   
   /**
    * The popup is checked on both press and release because the platform decides which of the two
    * events is the popup trigger.
    */
   protected static void addPopup(Component component, final JPopupMenu popup){
	   component.addMouseListener(new MouseAdapter(){
		   public void mousePressed(MouseEvent e){
			   if(e.isPopupTrigger()){
				   showMenu(e);
			   }
		   }
		   public void mouseReleased(MouseEvent e){
			   if(e.isPopupTrigger()){
				   showMenu(e);
			   }
		   }
		   private void showMenu(MouseEvent e){
			   popup.show(e.getComponent(), e.getX(), e.getY());
		   }
	   });
   }
   
   /**
    * Splits the text on operators, parentheses, commas, spaces and newlines, with the delimiters
    * kept as tokens, so joining the tokens rebuilds the text. Only tokens that start with
    * _AGGREGATE or _Projection are replaced by Utility_2.suffix. In "_Projection.a>5" the first
    * token is rewritten and ">" and "5" are copied unchanged, because '.' is not a delimiter.
    */
   protected String refactorText(String condition){
	   StringTokenizer st = new StringTokenizer(condition,"+-*/^()><=, \n",true);
	   String newCond ="";
	   while (st.hasMoreTokens()){
		   String thisToken = st.nextToken();
		   if (thisToken.startsWith("_AGGREGATE") ||
				   thisToken.startsWith("_Projection"))
			   thisToken = Utility_2.suffix(thisToken);
		   newCond += thisToken;
	   }
	   return newCond;
   }
   
   /**
    * Imposta il testo e ridimensiona il nodo in base alla larghezza del testo
    */
   public void setText(String text){
	// "_Projection." is removed before display and before the HTML test, so the width is measured
	// on the text actually shown.
	text=Utility_2.myReplaceAll("_Projection.","",text);
	super.setText(text);  
	
	if (!text.startsWith("<html>")){
	   	   FontMetrics FontSize = getFontMetrics (getFont());
	       int stringWidth = FontSize.stringWidth (text);
        this.setSize (Math.max (130, stringWidth + 20), getHeight());
        // A width change moves the handle points, so the arcs are redrawn.
        updatePosition();
	}
	else{
		javax.swing.text.View view = BasicHTML.createHTMLView(this,text);
		float span = view.getPreferredSpan(javax.swing.text.View.X_AXIS);
		this.setSize (Math.max (130, (int)span + 40), getHeight());
        updatePosition();
	}
	
   }
   
   private class NodeButtonItemListener implements ItemListener{
	   public void itemStateChanged(ItemEvent e) {
		   nodeButton_itemStateChanged(e);
	   } 
   }
   
   /**
    * Ritorna l'ascissa del centro del nodo
    */
   public int getXC(){
	   return (getX() + getWidth()/2);
   }
   
   /**
    * Riposiziona il nodo preservando il centro alle coordinate specificate
    */
   public void setLocationC(int xc, int yc){
	   int xl = xc - getWidth()/2;
	   int yu = yc - getHeight()/2;
	   setLocation(xl,yu);
   };
   
   /**
    * Data una sorgente source, trova l'handle della destinazione
    */
   public int findHandle(PhysicalTreeNode source){
	   if (this != source){
	   
	   // The numerator is cast to double, so aligned centres give an infinite slope instead of an
	   // integer division error. When both differences are 0 the slope is NaN, every angle test
	   // fails, and the diagonal branch decides.
	   double m = (double)(source.getY()-getY())/(source.getXC()-getXC());
	   
	   // The clamp also makes negative slopes positive, which is harmless because later tests use
	   // only |angle| and the relative positions.
	   if (Math.abs(m) > 10000)
		   m = 10000;
	   
	   System.out.println("rilasciato fuori handle, m = "+m);
	   double angle = java.lang.Math.atan(m);
	   System.out.println("angolo : "+angle);
	   
	   if (Math.abs(Math.abs(angle)-java.lang.Math.PI/2) < java.lang.Math.PI/8){
		   /*dalto o dal basso*/
		   if (source.getY() < getY())
			   return 1;//top dest
		   else
		   	    return 5; //bottom dest
	   }
	   else
	   if (Math.abs(angle) < java.lang.Math.PI/16){
		   /*da dx o da sinistra*/
		   if (source.getXC()<getXC())
			   return 7; //left dest
		   else
			   return 3;// right dest
		   }
	   else{
		   if (source.getY()<getY()){
			   if (source.getXC()<getXC())
				   return 8; //topleft
			   else
				   return 2; //topright
		   }
		   else{
			   if (source.getXC()<getXC())
				   return 6; //bottomleft
			   else
				   return 4; //bottomright
		   }
	   }
	   }else{
		   // Returns the handle under startPos, which getLocation reports as -1 when the press was
		   // off every handle.
		   HandleBorder border = (HandleBorder)getBorder();
		   int startloc = border.getLocation(this,startPos);
		   System.out.println("rilasciato fuori handle per spostare, loc = "+startloc+" startpos : "+startPos);
		   return startloc; 
	   }
   }
   
   /**
    * Ends a gesture. For a first placement it installs the border. For an arc gesture it finds the
    * node under the pointer and picks the handles at both ends. It then validates the link with
    * isLegal, draws the line and links parent and operand. For a plain move it selects the node
    * and grows the scroll area. Exceptions are shown in an ExceptionMessageBox with the stack
    * trace.
    */
   protected void PhysicalTreeNode_mouseReleased(MouseEvent e)
   {
	   try{
	   // The right button belongs to the popup menu.
	   if (SwingUtilities.isRightMouseButton(e))
	      return;
     
	   if (isNew)
	   {
		   this.isNew = false;
	       e.consume();
	       dialog.addedNotification();
	       hborder = new HandleBorder(6);
	       this.setBorder(hborder);
	   }
	   else
	   {
	      // A crosshair press began on a handle, so this release ends an arc gesture rather than a
	      // move.
	      if (cursor == Cursor.CROSSHAIR_CURSOR){
	    	  PhysicalTreeNode dest = null;
	    	  // The rubber-band line drawn during the drag is dropped before the final line is
	    	  // added.
	    	  dialog.getScrollPanel().resetCurrentLine();
	    	  tree.repaint();
	    	  Point startnorm = null;
	    	  Point destnorm = null;
	    	  HandleBorder border = (HandleBorder)getBorder();
	    	  try {
	    		  // Event coordinates are node-local, so this node's position is added to hit-test
	    		  // the panel; anything under the pointer that is not a node counts as no target.
	    		  dest = (PhysicalTreeNode)tree.getComponentAt(e.getX() + getX(), e.getY() + getY());	    		  
	    	  }
	    	  catch (ClassCastException ex){
	    		  dest = null;
	    	  }
	    	  
	    	  if (dest != null){
	    		  Point destCoords = new Point();
	    		  destCoords.x = -dest.getX() + e.getX() + getX();
	    		  destCoords.y = -dest.getY() + e.getY() + getY();
	    		  // The border resolves the release point against dest's handles; -1 means no
	    		  // handle was hit, and findHandle then picks dest's handle that faces this node.
	    		  int destloc = border.getLocation(dest,destCoords);
	    		  if (destloc != -1)//handle diretto
	    			  destnorm = border.normalizeHandle(dest,destloc);

	    		  else{ //cerco il piu' vicino
	    			  destloc = dest.findHandle(this);
	    			  destnorm = border.normalizeHandle(dest,destloc);
	    		  }
	    		  
	    		  PhysicalTreeNode source = null;
	    		  
	    		  // For a new arc this node is the parent. When the link is refused, the return
	    		  // below runs either way; only the menu refresh depends on this != dest.
	    		  if (invertDirection == 0){
	    			  if (isLegal(this, dest))
	    				  source = this;
	    			  else{
	    				  if (this != dest) updateMenu(null);
	    					  return;
	    			  }
	    		  }
	    		  else{
	    			  try {
	    				  // After a detach the fixed end sits at startAbsPos, so the node found
	    				  // there is the other endpoint of the arc being moved.
	    				  source = (PhysicalTreeNode)tree.getComponentAt(startAbsPos.x,startAbsPos.y);
	    			  }catch (ClassCastException ex){
	    				  invertDirection = 0;
	    				  return;
	    			  }
	    			  
	    			  // For a moved parent arc, isLegal's trial attach records dest as source's last
	    			  // operand; the menu test below compares with the operand the arc left.
	    			  PhysicalTreeNode lastLeft = source.oldLeft();
	    			  PhysicalTreeNode lastRight = source.oldRight();
	    			  // With invertDirection 1 the dropped-on node becomes the new parent of the
	    			  // detached operand; with 2 the old parent receives the dropped-on node as
	    			  // its operand.
	    			  if (invertDirection == 1 ? isLegal(dest, source) : isLegal(source, dest)){
	    				  
	    			  }
	    			  else{
	    				  invertDirection = 0;
	    				  return;
	    			  }
	    			  source.oldleft = lastLeft;
	    			  source.oldright = lastRight;
	    		  }
	    		  
	    		  // After the swap, source is always the parent end and dest the operand end of
	    		  // the new arc.
	    		  if (invertDirection == 1){
	    			  PhysicalTreeNode temp = dest;
	    			  dest = source;
	    			  source = temp;
	    		  }
	    		  
	    		  Point relativeToSource = new Point();
	    		  // Start point relative to the parent node, used to find the handle at which the
	    		  // arc leaves it.
	    		  relativeToSource.x = startAbsPos.x - source.getX();
	    		  relativeToSource.y = startAbsPos.y - source.getY();
	    		  
	    		  int startloc = border.getLocation(source,relativeToSource);
	    		  
	    		  // For a re-parented operand, the parent's handle is the one found at the release
	    		  // point, and the operand end returns to the handle at the fixed point
	    		  // startAbsPos.
	    		  if (invertDirection == 1){
	    			  startloc = destloc;
		    		  startnorm = destnorm;	    			  
	    			  
    				  relativeToSource.x = startAbsPos.x - dest.getX();
    	    		  relativeToSource.y = startAbsPos.y - dest.getY();    	    		  
    	    		  destloc = border.getLocation(dest, relativeToSource);
	    			  destnorm = border.normalizeHandle(dest,destloc);
	    		  }
	    		  else{
		    		  // A new arc must start on a handle of the parent; otherwise nothing is
		    		  // linked.
		    		  if (startloc == -1){
		    			  invertDirection = 0;
		    			  return;
		    		  }
		    		  else
		    			  startnorm = border.normalizeHandle(source,startloc);
	    		  }
	    		  
	    		  
	    		  if (startnorm != null && destnorm != null){
	    			  // The line is registered as owned by this node, the one that handled the
	    			  // gesture, whichever end it is.
	    			  tree.addLine(startnorm.x + source.getX(),startnorm.y + source.getY(),
			    			 destnorm.x + dest.getX(),destnorm.y + dest.getY(),this);
	    			  invertDirection = 0;
	    		  }
	    		  else
	    			  return;
	    			  
	    		  // An operand placed to the left of its parent goes to the left slot if free,
	    		  // else to the right one. Example: parent at x = 300 and operand at x = 100 fill
	    		  // left first; with the operand at x = 400, right is filled first.
	    		  // setParentHandle runs before setTreeParent, so any old parent is unlinked
	    		  // first.
	    		  if (source.getX() > dest.getX()){
			    	  if (source.getLeft() == null){
			    		  dest.setParentHandle(destloc);
			    		  dest.setTreeParent(source);
			    		  source.setLeft(dest);
				    	  source.setLeftHandle(startloc);
				    	  // The menu is rebuilt when the operand differs from the one last held in
				    	  // that slot or the node has no attributes yet; in the base class
				    	  // updateMenu with a non-null child only recomputes ordered.
				    	  if (source.oldLeft()!=source.getLeft()||source.getAttributes().isEmpty()) 
				    		  source.updateMenu(dest);
    	    		  }
			    	  else
			    		  if (source.getRight() == null)
			    		  {
			    			  dest.setParentHandle(destloc);
				    		  dest.setTreeParent(source);
			    			  source.setRight(dest);
				    		  source.setRightHandle(startloc);
				    		  if (source.oldRight()!=source.getRight()||source.getAttributes().isEmpty()) 
					    		  source.updateMenu(dest);
						    		    
			    		  }
	    		  }  
	    		  
	    		else
	    		{
			    	  if (source.getRight() == null)
			    	  {
			    		  dest.setParentHandle(destloc);
				    	  dest.setTreeParent(source);
				    	  source.setRight(dest);
				    	  source.setRightHandle(startloc);
				    	  if (source.oldRight()!=source.getRight()||source.getAttributes().isEmpty()) 
					    		  source.updateMenu(dest);
				    	  } else if (source.getLeft() == null) {
				    	   		  dest.setParentHandle(destloc);
				      		      dest.setTreeParent(source);
				      		      source.setLeft(dest);
				    	   		  source.setLeftHandle(startloc);
				    	   		  if (source.oldLeft()!=source.getLeft()||source.getAttributes().isEmpty()) 
					    		       source.updateMenu(dest);
				    	   	  }
	    		} 	  
	    		
	    	  }
	    	  else{
	    		  // Released over no node: a new-arc gesture refreshes this node's menu, while a
	    		  // detached arc leaves the node at the fixed end to refresh. Either way the
	    		  // detached arc stays removed.
	    		  if (invertDirection == 0 && startPos != null)
	    			  updateMenu(null);
	    		  else{
	    			  PhysicalTreeNode s = null;
	    			  try {
	    				  s = (PhysicalTreeNode)tree.getComponentAt(startAbsPos.x,startAbsPos.y);
	    			  }catch (ClassCastException ex){
	    				  invertDirection = 0;
	    				  return;
	    			  }
	    			  s.updateMenu(null);
	    		  }
	    		  invertDirection = 0;
	    		  return;
	    	  }
	      }

	 // Normal end of a move or click: the node is selected and the dialog enlarges the scroll area
	 // to include its position.
	 tree.repaint();
	      e.consume();
	      this.setSelected(true);	      
	      dialog.updateScrollSize(getX(), getY());
	   }
	   startPos = null;
	      dialog.setCursor(Cursor.getDefaultCursor());
	   }catch(Exception ex){
			Frame f = new Frame();
			f.setSize(200,200);
		    StringWriter sw = new StringWriter();
		    PrintWriter pw = new PrintWriter(sw);
		    ex.printStackTrace(pw);
		    ex.printStackTrace();
		    new ExceptionMessageBox(f, sw.toString());
		   }  
   }
   
   /**
    * Decides whether destination may become an operand of source. It refuses a self link, a link
    * to source's own parent, a full node, and an operand that is already attached. It refuses a
    * MergeJoin whose left operand is a MergeJoin, and any link that would close a cycle. Operators
    * that expect sorted input only warn, and accept, when the operand is not a Sort and has no
    * recorded order.
    */
   private boolean isLegal(PhysicalTreeNode source, PhysicalTreeNode destination){
	   if (source == destination || destination == source.getTreeParent())
		   return false;
	   
	   if (source.getLeft() != null && source.getRight() != null){
		   return false;
	   }
	   
	   if (source.getLeft() == destination || source.getRight() == destination){
		   return false;
	   }
	   else{
		   
		// These modal messages are informational and do not change the outcome.
		if (source instanceof PhysicalNodeDistinct && !(destination instanceof PhysicalNodeSort) &&destination.ordered.isEmpty()){
	 		System.out.println("\nTEST DISTINCT IS LEGAL destination order attributes = "+	destination.ordered             );					 
			System.out.println("\nTEST DISTINCT IS LEGAL destination attributes = "+	destination.getAttributes());
			JOptionPane.showMessageDialog(this,"Are you sure that the records of the operand are sorted?","Distinct",
			        JOptionPane.INFORMATION_MESSAGE);		
		}
		
		if (source instanceof PhysicalNodeGroupBy && !(destination instanceof PhysicalNodeSort) && destination.ordered.isEmpty()){
			JOptionPane.showMessageDialog(this,"Are you sure that the records of the operand are sorted on the grouping attributes?","GroupBy",JOptionPane.INFORMATION_MESSAGE);			 
		}
		if (source instanceof PhysicalNodeMergeJoin){
			if (((PhysicalNodeMergeJoin)source).getLeft() != null){ 
				System.out.println("\nTEST MERGE JOIN IS LEGAL   source.getLeft  "+(((PhysicalNodeMergeJoin)source).getLeft()));
			}
			
			if (((PhysicalNodeMergeJoin)source).getRight() != null)
				System.out.println("\nTEST MERGE JOIN IS LEGAL   source.getRight   "+	(((PhysicalNodeMergeJoin)source).getRight()));
				
		
		 	
			System.out.println("\nTEST MERGE JOIN IS LEGAL destination order attributes = "+	destination.ordered              );
			System.out.println("\nTEST MERGE JOIN IS LEGAL destination attributes = "+	destination.getAttributes());
			
			// The test is on source's current left operand, not on destination: a MergeJoin whose
			// left is already a MergeJoin refuses every further operand.
			if (source instanceof PhysicalNodeMergeJoin && (source.getLeft() instanceof PhysicalNodeMergeJoin )){
				System.out.println("\nMSG MERGE JOIN NOT LEGAL ");
				JOptionPane.showMessageDialog(this,"The external operand cannot be a MergeJoin","MergeJoin",JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			
			if (source instanceof PhysicalNodeMergeJoin && ! (destination instanceof PhysicalNodeSort) && destination.ordered.isEmpty()){
					System.out.println("\nMSG MERGE JOIN IS LEGAL ");
					JOptionPane.showMessageDialog(this,"Are you sure that the records of the operands are sorted on the join attributes and the external operand join attribute is a key?","MergeJoin",JOptionPane.INFORMATION_MESSAGE);							
			}		
		}
		
		if (source instanceof PhysicalNodeExcept && !(destination instanceof PhysicalNodeSort) && destination.ordered.isEmpty()){
			
			JOptionPane.showMessageDialog(this,"Are you sure that the records of the operand are sorted and without duplicates?","Except",JOptionPane.INFORMATION_MESSAGE);			
		}
		if (source instanceof PhysicalNodeIntersect && !(destination instanceof PhysicalNodeSort) && destination.ordered.isEmpty()){
			
			JOptionPane.showMessageDialog(this,"Are you sure that the records of the operand are sorted and without duplicates?","Intersect",JOptionPane.INFORMATION_MESSAGE);			
		}
		// Plain Union only; UnionAll needs no check, and Except and Intersect were tested above
		// with their own titles.
		if (source instanceof PhysicalNodeUnion && !(source instanceof PhysicalNodeUnionAll) && !(source instanceof PhysicalNodeExcept) && 
				!(source instanceof PhysicalNodeIntersect) && !(destination instanceof PhysicalNodeSort) && destination.ordered.isEmpty()){
			JOptionPane.showMessageDialog(this,"Are you sure that the records of the operand are sorted and without duplicates?","Union",JOptionPane.INFORMATION_MESSAGE);
		}
		
		// The operand is tried in the free slot and rolled back after the cycle test. Restoring
		// null counts as replacing a non-null child, so setLeft leaves oldleft pointing at the
		// candidate. The later oldLeft() != getLeft() test in mouse release relies on that value
		// for a new arc.
		if (source.getLeft() == null && destination != source.getRight()){
			PhysicalTreeNode tmpoldleft = source.getLeft();
			source.setLeft(destination);
			// checkGraphForCycle looks below source for source itself, so a trial link to one of
			// its ancestors is rejected.
			if (source.checkGraphForCycle()){
				source.setLeft(tmpoldleft);
				return false;
			}
			source.setLeft(tmpoldleft);
			return true;
		}
		// Reached when the left slot is taken and only the right one is free; the same
		// trial-and-rollback applies.
		if (source.getRight() == null && destination != source.getLeft() ){ 
			PhysicalTreeNode tmpoldright = source.getRight();
			source.setRight(destination);
			if (source.checkGraphForCycle()){
				source.setRight(tmpoldright);
				return false;
			}
			source.setRight(tmpoldright);
			return true;
		}
	   }
	   return true;
   }
   
   
   /**
    * Returns a copy, so callers can modify the list without changing this node's attributes.
    */
   public LinkedList<String> getAttributes(){
	   return new LinkedList<String>(attributes);
   }
   
   /**
    * The base node has no result attributes, so the double-click report lists none for it.
    */
   public LinkedList<String> getResultAttributes(){
		   return new LinkedList<String>();
   }
   public String getTableName(){
	      return null;
   }
   
   /**
    * Recomputes ordered from the operands. Nested-loop variants take the outer (left) operand's
    * list object itself. Other nodes concatenate left then right, so left [a] and right [b] give
    * [a, b]. With a null child the node is reset: new empty popup, base text and tooltip, empty
    * parameters and attributes. The reset then climbs through every ancestor to the root.
    */
   public void updateMenu(PhysicalTreeNode child){
     if (this instanceof PhysicalNodeNestedLoop
    		 || this instanceof PhysicalNodeIndexNestedLoop
   		  ){
          if (left != null) ordered = left.ordered;
          else ordered = new LinkedList<String>();
     }
     else 
     {
    	   ordered = new LinkedList();
    	   if (left != null) { 
    		   ordered.addAll(left.ordered);
    		   orderedLeft.addAll(left.ordered);
    	   }
    	   if (right != null) {
    		   ordered.addAll(right.ordered);
    		   orderedRight.addAll(right.ordered);
    	   }   
          
     }
	   if (child == null){
	      popupMenu_1 = new JPopupMenu();
          addPopup(this, this.popupMenu_1);
          setText(typeToString());
          setToolTipText(typeToString());
	      this.parameters= new LinkedList();
	      this.attributes= new LinkedList();
	      // Every ancestor's menu depends on its operands, so the reset moves up until a node has
	      // no parent.
	      if (this.parent != null) this.parent.updateMenu(null);
	      return;
	   }
   }
   
   /**
    * A node that becomes selected is reported to the dialog as the current selection.
    */
   protected void nodeButton_itemStateChanged(ItemEvent e)
   {
      if ( e.getStateChange() == ItemEvent.SELECTED)
      {
         dialog.setCurrentSelection(this);
      }
   }
   
   /**
    * Qui si gestisce la pressione del mouse e si inizializzano i dati della trascinata o del resize
    */   
   protected void PhysicalTreeNode_mousePressed(MouseEvent e)
   {
	   try{
	   if (!SwingUtilities.isRightMouseButton(e))
	   {
	      mx = e.getX();
	      my = e.getY();
	      if (!isNew)
	      {
	         // The border is read as ResizableBorder here and as HandleBorder elsewhere, so the
	         // installed border must satisfy both casts.
	         ResizableBorder border = (ResizableBorder)getBorder();
	         cursor = border.getResizeCursor(e);
	         startPos = e.getPoint();
	      } 
	   }
	   else
	   if (e.getButton() == MouseEvent.BUTTON3 &&
			   ((arity == 1 && (left == null && right == null)) ||
					   (arity == 2 && (left == null || right == null)))){
		   if (arity == 2)
			   JOptionPane.showMessageDialog(this,"<html>The node "+typeToString()+" requires "+arity+" arcs.","Error",JOptionPane.ERROR_MESSAGE);
		   else
			   JOptionPane.showMessageDialog(this,"<html>The node "+typeToString()+" requires "+arity+" arc.","Error",JOptionPane.ERROR_MESSAGE);
		   e.consume();
	   } 
	   }catch(Exception ex){
			Frame f = new Frame();
			f.setSize(200,200);
			  StringWriter sw = new StringWriter();
			    PrintWriter pw = new PrintWriter(sw);
			    ex.printStackTrace(pw);
			    ex.printStackTrace();
			    new ExceptionMessageBox(f, sw.toString());
	   }
   }
   
   /**
    * Se l'handle e' 0, allora su quel punto non possiamo mettere neanche un handle
    * altrimenti dipende dal secondo parametro (which), che indica l'arco selezionato.
    * which = 0 => selezionato left
    * which = 1 => selezionato right
    * which = 2 => selezionato parent
    */
   private boolean verifyHandle(int handle, int which){
	   if (handle == 0) return false;
	   if (which == 0){
		   if (handle != righthandle && handle != parenthandle)
			   return true;
		   else return false;
	   }
	   else if (which == 1){
		   if (handle != lefthandle && handle != parenthandle)
			   return true;
		   else return false;
	   }
	   else{
		   if ((handle != lefthandle && handle != righthandle))
			   return true;
		   else return false;
	   }
   }
   
   /**
    * L'handle selezionato non puo' piu' essere usato. Ne cerchiamo uno vicino
    */
   public int findNearestHandle(int nearTo, int which){
	   int newhandle = nearTo;
	   for (int i=0;i<5;i++)
	   {
		   newhandle = (nearTo+i)%9;
		   if (verifyHandle(newhandle, which))
			   return newhandle;
		   newhandle = (nearTo-i)%9;
		   if (verifyHandle(newhandle, which))
			   return newhandle;
	   }
	   System.out.println("findnearesthandle : unreachable code");
	   return -1;
   }
   
   /**
    * Sposta il nodo con annesso sottoalbero
    */
   public void movechilds(int dx, int dy){
	   Point oldPos = null;
	   if (left!=null){
		   oldPos = left.getLocation();
		   left.setLocation(dx + oldPos.x,dy + oldPos.y);
		   left.updatePosition();
		   left.movechilds(dx,dy);
	   }
	   
	   if (right!= null){
		   oldPos = right.getLocation();
		   right.setLocation(dx + oldPos.x,dy + oldPos.y);
		   right.updatePosition();
		   right.movechilds(dx,dy);
	   }
   }
   
   /**
    * Quando muovo il mouse con click premuto si avvisa il panel
    * per associare la nuova linea. Questa viene aggiornata ogni volta che entro in questo metodo
    */
   protected void PhysicalTreeNode_mouseDragged(MouseEvent e)
   {
	   try{
	   if (SwingUtilities.isRightMouseButton(e))
	      return;
     
	   if (startPos != null && cursor == Cursor.CROSSHAIR_CURSOR){
		   HandleBorder border = (HandleBorder)getBorder();
		   int startloc = border.getLocation(this,startPos);
		   
		   // startAbsPos is taken from the press point only for new arcs; after a detach it holds
		   // the fixed far end and must survive later drag events.
		   if (invertDirection == 0){ 
		   		startAbsPos.x= startPos.x + getX();
		    	startAbsPos.y= startPos.y + getY();
		   }
		   
		   // After a detach the matching handle field is -1, so later events of the same gesture
		   // no longer match here and no arc is detached twice.
		   if (startloc == lefthandle || startloc == righthandle || startloc == parenthandle){
			   System.out.println("startloc : "+startloc+" lefthandle : "+lefthandle);
			   if (startloc == lefthandle){
				   invertDirection = 1;
				   Point destnorm = border.normalizeHandle(this,lefthandle);
	    		   destnorm.x += getX(); 
	    		   destnorm.y += getY();
	    		   // The fixed end becomes the operand's parent handle, and the line at this
	    		   // node's handle is removed before the link is cut on both sides.
	    		   Point startnorm = border.normalizeHandle(left,left.getParentHandle());
	    		   startnorm.x += left.getX(); 
	    		   startnorm.y += left.getY();
	    		   System.out.println("new startabspos : "+startnorm);
	    		   startAbsPos = startnorm;
	               tree.removeLineAtDest(destnorm);
	               left.setTreeParent(null);
	               left.setParentHandle(-1);
	               left = null;
	               lefthandle = -1;
			   }
			   if (startloc == righthandle){
	    		   invertDirection = 1;
	    		   Point destnorm = border.normalizeHandle(this,righthandle);
	    		   destnorm.x += getX(); 
	    		   destnorm.y += getY();
	    		   Point startnorm = border.normalizeHandle(right,right.getParentHandle());
	    		   startnorm.x += right.getX(); 
	    		   startnorm.y += right.getY();
	    		   System.out.println("new startabspos : "+startnorm);
	    		   startAbsPos = startnorm;
	               tree.removeLineAtDest(destnorm);
	               right.setTreeParent(null);
	               right.setParentHandle(-1);
	               right = null;
	               righthandle = -1;
			   }
			   // Moving the parent arc: the fixed end becomes the parent's handle that pointed
			   // here, and the parent's slot for this node is cleared.
			   if (startloc == parenthandle){
				   invertDirection = 2;
				   Point destnorm = border.normalizeHandle(this,parenthandle);
				   destnorm.x += getX(); 
				   destnorm.y += getY();
				   int handleToMe;
				   if (parent.getLeft() == this){
					   handleToMe = parent.getLeftHandle();
					   parent.setLeft(null);
					   parent.setLeftHandle(-1);
				   }
				   else
	    		   if (parent.getRight() == this){
	    			   handleToMe = parent.getRightHandle();
	    			   parent.setRight(null);
	    			   parent.setRightHandle(-1);
	    		   }
				   else
				   {
					   System.out.println("unreachable code in moving parent arc");
					   return;
				   }
				   Point startnorm = border.normalizeHandle(parent,handleToMe);
				   startnorm.x += parent.getX(); 
				   startnorm.y += parent.getY();
				   System.out.println("new startabspos : "+startnorm);
				   startAbsPos = startnorm;
	               tree.removeLineAtDest(destnorm);
	               parent = null;
	               parenthandle = -1;
	               
			   }
		   }
		   else{
		   // When this node's own parent arc is being moved it gains no operand, so the arity
		   // limits are skipped.
		   if (invertDirection != 2){
		   switch (arity) {
		   case 0:
			   JOptionPane.showMessageDialog(this,"<html>The node "+typeToString()+"</sub></font></font> cannot have an operand.","Cannot add arc",JOptionPane.ERROR_MESSAGE);
			   startPos = null;
			   return;
		   // Case 1 falls through to case 2 when there is no operand yet; the two-operand test
		   // cannot then match, so the drag continues. With an operand present the drag stops with
		   // the one-operand message.
		   case 1:
			   if (left!=null || right != null){
				   startPos = null;
				   JOptionPane.showMessageDialog(this,"<html>The node "+typeToString()+"</sub></font></font> cannot have two operands.","Cannot add arc",JOptionPane.ERROR_MESSAGE);
				   return;
			   }
		   case 2:
		   	if (left != null && right != null){
		   		JOptionPane.showMessageDialog(this,"<html>The node "+typeToString()+"</sub></font></font> already has 2 operands.","Cannot add arc",JOptionPane.ERROR_MESSAGE);
			   startPos = null;
			   return;		   		
		   	}
		   }
		   }
		   
		   }
	   	// With invertDirection 1 the moving end is the future parent, so the line is drawn from
	   	// the pointer to the fixed operand end, keeping parent to operand direction.
	   	if (invertDirection == 1)
	             tree.setCurrentLine(e.getX() + getX(),e.getY() + getY(),startAbsPos.x,startAbsPos.y);
	      	else
	      		tree.setCurrentLine(startAbsPos.x,startAbsPos.y,e.getX() + getX(),e.getY() + getY());
	     tree.repaint();
	     dialog.setCursor(Cursor.getPredefinedCursor(cursor));
	      
	   }
	   else
	   {
			// New top-left is the current position plus the pointer offset from the grab point,
			// clamped at 0. Example: node at (50, 40), grabbed at (10, 10), event at (5, 12) gives
			// (45, 42), so dx = -5 and dy = 2 for the subtree.
			int x = Math.max(getX() + e.getX() - mx, 0);
			int y = Math.max(getY() + e.getY() - my, 0);
			Point oldloc = getLocation();
				
			int dx = x - oldloc.x;
			int dy = y - oldloc.y;
		   
		    this.setLocation(x, y);
		    updatePosition();
		    if (e.isShiftDown())
		    	movechilds(dx,dy);
	   }
	   }catch(Exception ex){
			Frame f = new Frame();
			f.setSize(200,200);
		    StringWriter sw = new StringWriter();
		    PrintWriter pw = new PrintWriter(sw);
		    ex.printStackTrace(pw);
		    ex.printStackTrace();
		    new ExceptionMessageBox(f, sw.toString());
		   }  
   }
   
   /**
    * For a placed node, the dialog cursor follows what the border reports under the pointer, after
    * the border is given the node's Y position.
    */
   protected void PhysicalTreeNode_mouseMoved(MouseEvent e)
   {
	   try{
	   if (!isNew)
      {
      		 ResizableBorder border = (ResizableBorder)getBorder();
      		 border.setOffset(getY());
             dialog.setCursor(Cursor.getPredefinedCursor(border.getResizeCursor(e)));
      	   }
	   }catch(Exception ex){
			Frame f = new Frame();
			f.setSize(200,200);
			  StringWriter sw = new StringWriter();
			    PrintWriter pw = new PrintWriter(sw);
			    ex.printStackTrace(pw);
			    ex.printStackTrace();
			    new ExceptionMessageBox(f, sw.toString());
	   }
   }
   
   /**
    * The flag read by hasMouse is updated and the tree panel repainted.
    */
   protected void PhysicalTreeNode_mouseExited(MouseEvent e)
   {
	   mousein = false;
	   tree.repaint();
   }
   
   protected void PhysicalTreeNode_mouseEntered(MouseEvent e)
   {
	   mousein = true;
	   tree.repaint();
   }
   
   /**
    * Text up to the first newline, or the whole string without one: "Sort\nby a" gives "Sort".
    */
   private String getFirstLine(String in){
	   if (!in.contains("\n"))
		   return in;
	   else
		   return in.substring(0,in.indexOf("\n"));
   }
   
   /**
    * Returns the suffixes of toIntersect that also occur as suffixes in intersectFrom, in
    * toIntersect order and without duplicates. The result holds suffix forms, not the original
    * qualified names.
    */
   protected LinkedList<String> intersect(LinkedList<String> toIntersect, LinkedList<String> intersectFrom){
	   LinkedList<String>  res = new LinkedList<String> ();
	   Iterator<String> i = toIntersect.iterator();
	   while (i.hasNext()){
		   String thisAttr = Utility_2.suffix(i.next());
		   Iterator<String> j = intersectFrom.iterator();
		   while(j.hasNext()){
			   if (Utility_2.suffix(j.next()).equals(thisAttr))
				   if (!res.contains(thisAttr))
					   res.add(thisAttr);
		   }
	   }
	   return res;
   }
   
   /**
    * Helper thread that waits 100 ms after the info window is shown, then scrolls it fully left
    * and repaints; any exception, including an unset node, is ignored.
    */
   private class moveScrollThread extends Thread{
	   private NodeInfo nInfo;
	   
	   public void setNode(NodeInfo _nInfo){
		   this.nInfo = _nInfo;
	   }
	   
	   public void run(){
		   try{
			   sleep(100);
			   nInfo.scrollArea.getHorizontalScrollBar().setValue(0);
			   nInfo.repaint();
		   }catch (Exception e){
			   
		   }
	   }
   }
  
   /**
    * Rebuilds ResultAttributes and ResultAttributesType from getAttributes and the matching type
    * list, paired by position. Nested-loop variants keep an attribute's full name unless
    * Utility_2.getAlias returns a non-empty alias, in which case the suffix is used; other nodes
    * store the suffix. An exception, such as a type list shorter than the attribute list, is shown
    * in a message box and leaves the vectors partly filled.
    */
   public void setResultAttributes(){
	   String text = "";
	   String TupleVariableDot = "";
	   String ResAttribute ="";
	   ResultAttributes = new Vector<>(0,1);
	   ResultAttributesType = new Vector<>(0,1);
	   try {
		   
		   Iterator<String> i = getAttributes().iterator();
		   Iterator<String> j = Utility_2.getAttributeTypes(getAttributes(),this).iterator();	   
	  
 		if((this instanceof PhysicalNodeIndexNestedLoop) || (this instanceof PhysicalNodeNestedLoop)) {
	    	    while (i.hasNext()){
	    	    	String thisAttr = i.next();
	    	    	
	    	    	String thisType = j.next();		    	    		
		    	    if ( Utility_2.getAlias(thisAttr, this).equals(""))
		    	    {text = text +thisAttr+" "+thisType+
	    					", ";
			  	    ResultAttributes.addElement(thisAttr);
			  		ResultAttributesType.addElement(thisType);
		    		  
		    	    }
		    	    else {text = text +Utility_2.suffix(thisAttr)+" "+thisType+
		    					", ";
		    	    ResultAttributes.addElement(Utility_2.suffix(thisAttr));
		  	   ResultAttributesType.addElement(thisType);
		    	    }
	    		  }
	    }
		else {
			while (i.hasNext()){
				String thisAttr = i.next();
				String thisType = j.next();
				// TupleVariableDot stays empty in this method, so the stored name is the plain
				// suffix.
				ResAttribute = TupleVariableDot +Utility_2.suffix(thisAttr);
				{text = text +ResAttribute+" "+thisType+
							", ";
				ResultAttributes.addElement(ResAttribute);
		  		ResultAttributesType.addElement(thisType);
				}
			}
		}	  
	    System.out.println("\nPhyTreeNode FINE setResultAttribute \nResultAttributes"+ResultAttributes+"\nResultAttributesType = "+ResultAttributesType);
	   }catch (Exception ex)
			 {
		   		Frame f = new Frame();
		   		f.setSize(200,200);
		   		StringWriter sw = new StringWriter();
		   		PrintWriter pw = new PrintWriter(sw);
		   		ex.printStackTrace(pw);
		   		ex.printStackTrace();
		   		new ExceptionMessageBox(f, sw.toString());
		   }
	  
   }

   /**
    * On a double-click, builds a text report: operator, result type, operator-specific condition,
    * table and index lines, order, then estimated cardinality and cost. It shortens qualified
    * names in the report and opens it in a NodeInfo window sized to the text.
    */
   protected void PhysicalTreeNode_mouseClicked(MouseEvent e){
	   try{
	   	    if (e.getClickCount()!=2){
	    	   return;
	    	   }
	    
	    String text = "";
	    String TupleVariable = "";
	    String TableTupleVariable = "";
	    String TupleVariableDot = "";
	    String conditionSenzaSpazi = "";
	    ResultAttributes = new Vector(0,1);
	    ResultAttributesType = new Vector(0,1);
	    	  
	       String type;
	       // The short name is preferred when a subclass provides one, and only its first line is
	       // shown.
	       if (typeToStringSimple().equals(""))
	          type = typeToString();
	       else
	          type = typeToStringSimple();
	       type = getFirstLine(type);
	       text += "Operator   : "+type+"\n"; // ogni simbolo di operatore
	       text += "Result Type: {{(";// ogni key dell'array attributes ha il nome ed il tipo
	       
		   Iterator<String> ii = this.getResultAttributes().iterator();
		   Iterator<String> jj = Utility_2.getAttributeTypes(this.getAttributes(),this).iterator();
		   // An index filter or scan with an empty index lists no result attributes.
		   if (((this instanceof PhysicalNodeIndexFilter) && ((PhysicalNodeIndexFilter)this).index.length()==0) ||
 	              ((this instanceof PhysicalNodeIndexScan) && ((PhysicalNodeIndexScan)this).index.length()==0))	{
	       }
	       else{
		    while (ii.hasNext()){
		    	String thisAttr = ii.next();
		    	
		    	String thisType = jj.next();
	  	    		 text = text +thisAttr+" "+thisType+
	  		  					", ";
	  		  	    ResultAttributes.addElement(thisAttr);
	  		  		ResultAttributesType.addElement(thisType);
	    		  }
	    		}
	    	    // Closing the type list: the trailing ", " is cut when attributes were listed;
	    	    // otherwise 4 characters are removed, so "Result Type: {{(" becomes "Result Type:"
	    	    // followed by " null".
	    	    if (getAttributes().size()>0)
		  	       if ((((this instanceof PhysicalNodeIndexFilter) && ((PhysicalNodeIndexFilter)this).index.length()==0) ||
	 	              ((this instanceof PhysicalNodeIndexScan) && ((PhysicalNodeIndexScan)this).index.length()==0)))
	 	           {
	 	        	   text = text.substring(0, text.length())+")}}\n";
	 	           }  
	 	           else{text = text.substring(0, text.length()-2)+")}}\n";}
	 	           		    	    
	    	 else {text = text.substring(0, text.length()-4)+" null \n";}
	       
	       if (this instanceof PhysicalNodeFilter)
	          {text = text +"Condition  : ";
	    	  text = text +((PhysicalNodeFilter)this).condition+"\n";
	          
	          if (((PhysicalNodeFilter)this).getCorrelation() !=null)
	          {
              	TupleVariable = ((PhysicalNodeFilter)this).getCorrelation();
	              if (TupleVariable==null)
	          	  {TableTupleVariable=""; }
	              else 
	        		{TableTupleVariable=" "+TupleVariable;
	        		 TupleVariableDot = TupleVariable +".";}
	          }
	         }
	       else if (this instanceof PhysicalNodeNestedLoop){
	          {text = text +"Condition  : ";
	    	  System.out.println("\nPhysicalTreeNode_mouseClicked NODE PhysicalNodeNestedLoop  Condition : "+ ((PhysicalNodeNestedLoop)this).condition );
	          text = text +((PhysicalNodeNestedLoop)this).condition+"\n";
	         }}
	       else if (this instanceof PhysicalNodeIndexFilter)
	         {
	          text = text +"Table      : ";
	          text = text +((PhysicalNodeIndexFilter)this).getTableName();
	          TupleVariable = ((PhysicalNodeIndexFilter)this).getCorrelation();
	          if (TupleVariable==null)
	          	  {TableTupleVariable=""; }
	          else 
	        		{TableTupleVariable=" "+TupleVariable;
	        		 TupleVariableDot = TupleVariable +".";}
	          text = text +TableTupleVariable+"\n";
	          System.out.println("IndexFilter NodeInf Correlation : "+TableTupleVariable+" Table "+text);
	          
	          if ((((PhysicalNodeIndexFilter)this).index.length()>0)){
	    	 	 text = text +"Index      : ";
	    	 	    
	             text = text +((PhysicalNodeIndexFilter)this).index+"\n";
	             text = text +"Attributes : (";
	        		    
  		        ii = ((PhysicalNodeIndexFilter)this).getIndexAttributes().iterator();
  		    	jj = Utility_2.getAttributeTypes(((PhysicalNodeIndexFilter)this).getIndexAttributes(),this).iterator();
  		    	    while (ii.hasNext()){
  		    	    	text = text +Utility_2.suffix(ii.next())+" "+jj.next()+", ";}
  		    	    text = text.substring(0, text.length()-2)+")\n";
  		    	    text = text +"Condition  : ";
  		    	    conditionSenzaSpazi =  ((PhysicalNodeIndexFilter)this).condition.replaceAll(" ", "");
  		    	   
  		    	    // The condition is compared without spaces and qualified with the tuple
  		    	    // variable. When that string is itself a result attribute, the condition is
  		    	    // shown as "true": condition "a" with tuple variable "t" becomes "t.a".
  		    	    if (TupleVariable !=null) conditionSenzaSpazi = TupleVariable +"."+conditionSenzaSpazi;
      		    
  		    	    if (((PhysicalNodeIndexFilter)this).getResultAttributes().contains(conditionSenzaSpazi)){
  		    	    		text = text +"true";
      		    }
      		    else {text = text +((PhysicalNodeIndexFilter)this).condition+"\n";}
    	          }
	         }
	       else if (this instanceof PhysicalNodeIndexScan)
		         {
		          text = text +"Table      : ";
		          text = text +((PhysicalNodeIndexScan)this).getTableName();
		          TupleVariable = ((PhysicalNodeIndexScan)this).getCorrelation();
		          if (TupleVariable==null)
		          	  {TableTupleVariable=""; }
		          else 
		        		{TableTupleVariable=" "+TupleVariable;
		        		 TupleVariableDot = TupleVariable +".";}
		          text = text +TableTupleVariable+"\n";
		          System.out.println("IndexScan NodeInf Correlation : "+TableTupleVariable+" Table "+text);
		          
		          if ((((PhysicalNodeIndexScan)this).index.length()>0)){
		    	 	 text = text +"Index      : ";
		    	 	    
		             text = text +((PhysicalNodeIndexScan)this).index+"\n";
		             text = text +"Attributes : (";
		        		    
	  		         ii = ((PhysicalNodeIndexScan)this).getIndexAttributes().iterator();
	  		    	 jj = Utility_2.getAttributeTypes(((PhysicalNodeIndexScan)this).getIndexAttributes(),this).iterator();
	  		    	    while (ii.hasNext()){
	  		    	    	text = text +Utility_2.suffix(ii.next())+" "+jj.next()+", ";}
	  		    	    text = text.substring(0, text.length()-2)+")\n";}
		         }
	      
	       else if (this instanceof PhysicalNodeTablescan)
	         {
	          text = text +"Table      : ";        
	          text = text +((PhysicalNodeTablescan)this).getTableName();
	          TupleVariable = ((PhysicalNodeTablescan)this).getCorrelation();
	          if (TupleVariable==null)
	          {TableTupleVariable=""; }
	          else 
	    	  {TableTupleVariable=" "+TupleVariable;
	    	   TupleVariableDot = TupleVariable +".";}
	          text = text +TableTupleVariable+"\n";
	         }
	      else
	          if (this instanceof PhysicalNodeSortScan)
	          {text = text +"Table      : ";        
	           text = text +((PhysicalNodeSortScan)this).getTableName();
	           TupleVariable = ((PhysicalNodeSortScan)this).getCorrelation();
	           if (TupleVariable==null)
	          	  {TableTupleVariable=""; }
	           else 
	        		{TableTupleVariable=" "+TupleVariable;
	        		 TupleVariableDot = TupleVariable +".";}
	           text = text +TableTupleVariable+"\n";
	              }
	       
	       // The intersection is assigned back to ordered, so a double-click also narrows the
	       // node's stored order to attributes it still has.
	       if (this.ordered==null) this.ordered= new LinkedList();
	       if (ordered.isEmpty()){
	    	   text = text +"Order      : none \n";
	       }
	       else{ ordered= intersect(ordered,getAttributes());
	    	   if (!ordered.isEmpty())
		           {
			           text = text +"Order      : ";// nome degli attributi ordinati 
			           ii = ordered.iterator();
				       
				       String Attr="";
				       while (ii.hasNext()){
				            Attr= ii.next();
						    text = text + Attr+", ";
				       }    	   
		 	           text = text.substring(0, text.length()-2)+"\n";
			   }
	           else
	        	   text = text +"Order      : none \n";
	       }
	         
	          // Cardinality and cost are omitted for an index filter or scan with no index set;
	          // other nodes show the formula text followed by the int-truncated estimate.
	          if ((!(this instanceof PhysicalNodeIndexFilter) || ((PhysicalNodeIndexFilter)this).index.length()!=0) &&
	 	              (!(this instanceof PhysicalNodeIndexScan) || ((PhysicalNodeIndexScan)this).index.length()!=0)){
	 	       text = text +"Cardinality: "+ErecEstimateFormula()+Integer.toString((int) Erec())+" Records\n";
               text = text +"Cost       : "+AccessCostEstimateFormula()+Integer.toString((int) AccessCost())+" Logical Reads\n";
	          }
	       
	       // Delimiters are kept as tokens, so replacing a token by its suffix when it has a
	       // non-empty alias leaves the layout intact.
	       StringTokenizer st = new StringTokenizer(text,"+-*/^()><=, \n",true);
	       String refactored ="";
	       while (st.hasMoreTokens()){
	    	   String thisToken = st.nextToken();
	    	   if (!Utility_2.getAlias(thisToken,this).equals(""))
	    		   refactored+=Utility_2.suffix(thisToken);
	    	   else
	    		   refactored+=thisToken;
	       }
	       refactored= Utility_2.myReplaceAll("\n\n", "\n", refactored);
	       
	       // Nested-loop variants start again from text and shorten a token only when its alias
	       // has the same prefix as the token, so the refactored string and its blank-line
	       // collapsing are not used for them.
	       if (this instanceof PhysicalNodeIndexNestedLoop  || this instanceof PhysicalNodeNestedLoop ){
	    	   String ref="";
	    	   StringTokenizer rf=new StringTokenizer(text,"+-*/^()><=, \n",true);
	    	   while (rf.hasMoreTokens()){
	    		   String thisToken = rf.nextToken();
	    		   if (!Utility_2.getAlias(thisToken,this).equals("")
	    				   && Utility_2.prefix(Utility_2.getAlias(thisToken,this)).equals(Utility_2.prefix(thisToken)))
	    			   ref+=Utility_2.suffix(thisToken);
	    		   else
	    			   ref+=thisToken;
	    	   }
	    	   text=ref;
	       }else{
	    	   text=refactored;
	       }
	       
	       text=refactorText(text);
	       
	       // The window is the widest line's width in 14-point Lucida Console plus 50 by 24 pixels
	       // per line plus 40; 5 lines with the widest at 300 pixels give 350 by 160. Empty lines
	       // are skipped by the tokenizer and add no height.
	       st=new StringTokenizer(text,"\n");
	       int maxWidth=0;
	       Font nFont= new Font("Lucida Console",Font.PLAIN,14);
	       int height=0;
	       while (st.hasMoreTokens()){
	    	   maxWidth= Math.max(maxWidth,getFontMetrics(nFont).stringWidth(st.nextToken()));
	    	   height+=24;
	       }
	       
	       NodeInfo nInfo= new NodeInfo("",text);
	       nInfo.setSize(maxWidth+50,height+40);
	       nInfo.setTitle("Physical Plan Node Info");
	       nInfo.setVisible(true);
	       nInfo.setAreaFont(nFont);
	       moveScrollThread mV = new moveScrollThread();
	       mV.setNode(nInfo);
	       mV.start();
	   }catch (Exception ex)
   {
		Frame f = new Frame();
		f.setSize(200,200);
	       	  StringWriter sw = new StringWriter();
	      	    PrintWriter pw = new PrintWriter(sw);
	   	    ex.printStackTrace(pw);
	   	    ex.printStackTrace();
	   	    new ExceptionMessageBox(f, sw.toString());
	   }    
	}

   /**
    * Nodes never take keyboard focus, by request or by traversal.
    */
   public boolean isRequestFocusEnabled()
   {
      return false;
   }

   public boolean isFocusTraversable()
   {
      return false;
   }
private class PhysicalTreeNode_MouseListener extends MouseAdapter
      {
         public void mousePressed(MouseEvent e)
         {
            PhysicalTreeNode_mousePressed(e);
         }

         public void mouseReleased(MouseEvent e)
         {
            PhysicalTreeNode_mouseReleased(e);
         }

         public void mouseExited(MouseEvent mouseEvent) {
        	 PhysicalTreeNode_mouseExited(mouseEvent);
         }
         public void mouseEntered(MouseEvent mouseEven)
         	{	        	 
        	 PhysicalTreeNode_mouseEntered(mouseEven);	
         	}
         
         public void mouseClicked(MouseEvent e)
         {
            PhysicalTreeNode_mouseClicked(e);
         }         
      }

   private class PhysicalTreeNode_MouseMotionListener extends MouseMotionAdapter
      {
         public void mouseDragged(MouseEvent e)
         {
            PhysicalTreeNode_mouseDragged(e);
         }

         public void mouseMoved(MouseEvent e)
         {
            PhysicalTreeNode_mouseMoved(e);
         }
        
      }

	/**
	 * Redraws every arc of this node after it moved or resized. It drops the lines it owns and the
	 * line ending at each operand's parent handle. For each arc it asks findHandle which handles
	 * face each other and keeps a handle unless the direction changed, in which case
	 * findNearestHandle moves it to a free one. Lines for the operand arcs and the parent arc are
	 * then added again with this node as owner. Errors are shown in a message box.
	 */
	public void updatePosition(){
		try{
		
		int newhandlesource;
		int newhandledest;
		HandleBorder border = null;
		tree.removeLinesOwnedBy(this);
		try{
			border = (HandleBorder)getBorder();
		}catch(ClassCastException ex){return;}
		
		Point destnorm, startnorm;
		
		if (lefthandle != -1){
			// The operand arc ends at the child's parent handle, which may be a line owned by
			// another node, so it is removed by its end point.
			destnorm = border.normalizeHandle(left,left.getParentHandle());
			destnorm.x += left.getX(); destnorm.y += left.getY();
            tree.removeLineAtDest(destnorm);
            
            newhandlesource = findHandle(left);
            newhandledest = left.findHandle(this);
                        
            // Example: if the direction now points at handle 3 while righthandle is 3, the left
            // arc moves to 4 or 2 instead of sharing a handle.
            if (newhandlesource != lefthandle)
            	lefthandle = findNearestHandle(newhandlesource, 0);
            // setParentHandleOnly is used because setParentHandle would unlink the child from this
            // node when its handle changes.
            if (newhandledest != left.getParentHandle())
            	left.setParentHandleOnly(left.findNearestHandle(newhandledest, 2));
            
            System.out.println("lefthandle : "+lefthandle+" left : "+left+" this : "+this);
            startnorm = border.normalizeHandle(this,lefthandle);       
			destnorm = border.normalizeHandle(left,left.getParentHandle());
			System.out.println("startnorm : "+startnorm+" destnorm : "+destnorm);
            tree.addLine(startnorm.x + this.getX(),startnorm.y + this.getY(),destnorm.x+left.getX(),destnorm.y+left.getY(),this);
		}
		
		if (righthandle != -1){
			destnorm = border.normalizeHandle(right,(right).getParentHandle());
			destnorm.x += right.getX(); destnorm.y += right.getY();
            tree.removeLineAtDest(destnorm);

            newhandlesource = findHandle(right);
            newhandledest = right.findHandle(this);
                        
            if (newhandlesource != righthandle)
            	righthandle = findNearestHandle(newhandlesource, 1);
            if (newhandledest != right.getParentHandle())
            	right.setParentHandleOnly(right.findNearestHandle(newhandledest, 2));
            
            System.out.println("righthandle : "+righthandle+" right : "+right+" this : "+this);
            startnorm = border.normalizeHandle(this,righthandle);       
			destnorm = border.normalizeHandle(right,right.getParentHandle());
			System.out.println("startnorm : "+startnorm+" destnorm : "+destnorm);
            tree.addLine(startnorm.x + this.getX(),startnorm.y + this.getY(),destnorm.x+right.getX(),destnorm.y+right.getY(),this);
		}
		
		// The parent arc starts at the parent's handle for this node, so its line is found by its
		// source point.
		if (parenthandle != -1){
			destnorm = null;
			if (parent.getLeft() == this) 
				destnorm = border.normalizeHandle(parent,parent.getLeftHandle());
			else
			if (parent.getRight() == this) 
				destnorm = border.normalizeHandle(parent,parent.getRightHandle());
			destnorm.x += parent.getX(); destnorm.y += parent.getY();
			System.out.println("removing line at start : "+destnorm);
            tree.removeLineAtSource(destnorm);
//          devo trovare il nuovo handle
            if (parent.getLeft() == this){
            	newhandlesource = findHandle(parent);
                newhandledest = parent.findHandle(this);
                            
                if (newhandlesource != parenthandle)
                	parenthandle = findNearestHandle(newhandlesource, 2);
                if (newhandledest != parent.getLeftHandle())
                	parent.setLeftHandle(parent.findNearestHandle(newhandledest, 0));
           
            }
            else
            if (parent.getRight() == this){
            	newhandlesource = findHandle(parent);
                newhandledest = parent.findHandle(this);
                            
                if (newhandlesource != parenthandle)
                	parenthandle = findNearestHandle(newhandlesource, 2);
                if (newhandledest != parent.getRightHandle())
                	parent.setRightHandle(parent.findNearestHandle(newhandledest, 1));
            }
            
            startnorm = border.normalizeHandle(this,parenthandle);
            if (parent.getLeft() == this) 
            	destnorm = border.normalizeHandle(parent,parent.getLeftHandle());
            else
            if (parent.getRight() == this) 
            	destnorm = border.normalizeHandle(parent,parent.getRightHandle());
            else{
            	startnorm = null;
	        	destnorm = null;
	            throw new Exception("Unreachable code");
            }
            
            // The line is added from parent to this node, the same direction used when arcs are
            // created.
            tree.addLine(destnorm.x + parent.getX(),destnorm.y + parent.getY(), startnorm.x + this.getX(), startnorm.y + this.getY(),this);
		}
		
		
		tree.repaint();
		}catch(Exception ex){Frame f = new Frame();
		f.setSize(200,200);
		  StringWriter sw = new StringWriter();
		    PrintWriter pw = new PrintWriter(sw);
		    ex.printStackTrace(pw);
		    ex.printStackTrace();
		    new ExceptionMessageBox(f, sw.toString());
		} 
	}

	/**
	 * The base node builds no physical operator.
	 */
	public PhysicalOperator getPhysicalOp() {return null;}

   /**
    * The operand of a one-operand node, which may hang on either side.
    */
   protected PhysicalTreeNode operand() {
	   // A one-operand node may hold its operand in either slot; left wins when both are set.
	   return left != null ? left : right;
   }

   /**
    * The text of an operand attribute in a node's menu: its column name, or the whole name when a
    * tuple variable qualifies it or another of attrs has the same column name.
    */
   protected String menuText(String attr, LinkedList<String> attrs) {
	   // A name is kept whole when its suffix occurs more than once in attrs (first and last index
	   // differ) or when its prefix is one of the node's correlations; otherwise the suffix is
	   // passed through refactorText.
	   LinkedList<String> suffixes = Utility_2.mapSuffix(attrs);
	   String suffix = Utility_2.suffix(attr);
	   if (suffixes.indexOf(suffix) != suffixes.lastIndexOf(suffix)
			   || Utility_2.findCorrelations(this).contains(Utility_2.prefix(attr)))
		   return attr;
	   return refactorText(suffix);
   }

   public PhysicalTreeNode getLeft()
   {
      return left;
   }

   /**
    * Only a replaced non-null child is remembered: with left null and oldleft P, setLeft(Q) keeps
    * oldleft P, and a later setLeft(null) makes oldleft Q.
    */
   public void setLeft(PhysicalTreeNode left)
   {
	   if (this.left != null) oldleft = this.left;
       this.left = left;
   }
   public PhysicalTreeNode oldRight(){
	   return oldright;
   }
   
   public PhysicalTreeNode oldLeft(){
	   return oldleft;
   }

   public PhysicalTreeNode getRight()
   {
      return right;
   }

   public void setRight(PhysicalTreeNode right)
   {
	   if (this.right != null) oldright = this.right;
       this.right = right;
   }

   public PhysicalTreeNode getTreeParent()
   {
      return parent;
   }

   public void setTreeParent(PhysicalTreeNode parent)
   {
	   this.parent = parent;
   }
   
   //setta solo il parenthandle senza grafica
   public void setParentHandleOnly(int parenthandle)
   {
      this.parenthandle = parenthandle;
   }
   
   /**
    * If the node already hangs from a parent, the old arc's line is removed and the old parent
    * loses its slot and rebuilds its menu around the remaining operand. The parent field itself is
    * not cleared, so callers set the new parent with setTreeParent after this call.
    */
   public void setParentHandle(int parenthandle)
   {
	   if (this.parenthandle != -1){
		   HandleBorder border = (HandleBorder)getBorder();
		   Point dest = border.normalizeHandle(this,this.parenthandle);
		   dest.x += getX(); dest.y += getY();
		   tree.removeLineAtDest(dest);
		   if (this.parent != null) {
			   if (this.parent.getLeft() == this) {
				   parent.setLeft(null);
				   parent.setLeftHandle(-1);
			       parent.updateMenu(parent.getRight());
			   }
			   else{
				   if (parent.getRight() == this){
					   parent.setRight(null);
					   parent.setRightHandle(-1);
					   parent.updateMenu(parent.getLeft());
				   }
			   }
		   }
	   }
      this.parenthandle = parenthandle;
   }

   public int getParentHandle()
   {
      return parenthandle;
   }
   
   /**
    * Stores the index only; no line is drawn or removed.
    */
   public void setLeftHandle(int lefthandle)
   {
      this.lefthandle = lefthandle;
   }

   public int getLeftHandle()
   {
      return lefthandle;
   }
   
   public int getRightHandle()
   {
      return righthandle;
   }

   public void setRightHandle(int righthandle) {
      this.righthandle = righthandle;
   }

	/**
	 * The base class has no operator to build and always throws; concrete nodes override it.
	 */
	public void createPhysicalOp() throws Exception {
		System.out.println("chiamato createPhysicalOp su superclasse! ");
		throw new Exception("Cannot create PhysicalOP on empty node");
	}
	
	/**
	 * True when this node can be reached again from one of its operands. Example: A with left B
	 * and B with left A gives true.
	 */
	public boolean checkGraphForCycle(){
		if (left != null && left.pathContains(this)) return true;
		else
		if (right != null && right.pathContains(this)) return true;
		else return false;
	}
	
	/**
	 * Depth-first search below this node for node, comparing by identity; leaves return false.
	 */
	public boolean pathContains(PhysicalTreeNode node){
		
		if (this.left != null){ 
			if (left == node) return true;
			if (left.pathContains(node)) return true;
		}
		if (this.right != null ){
			if (right == node) return true;
			if (right.pathContains(node)) return true;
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
