/*
 * Models a leaf node that stands for one stored relation, optionally renamed by a tuple variable.
 * Its popup menu lists the editor's tables; choosing one records the name in parameters and loads
 * its columns from the catalog as qualified names. The Tuple Variable item then puts an alias at
 * the front of parameters and rewrites those names. The table stays last in parameters, and an
 * alias, once given, is first. Result queries return the qualified names as they are when an alias
 * exists, and pass them through Utility_2.mapSuffix otherwise.
 */
package mivalia;

import catalog.GC_SYSCOLS;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class LogicNodeRelation extends LogicTreeNode {

	private LinkedList<String> attributesResult=new LinkedList<String>();
	private LinkedList<String> stringaSelect=new LinkedList<String>();
	private static final long serialVersionUID = 2611152133607705386L;
	private JMenuItem AS;
	
	/**
	 * Each table item uses its own name as its action command. The tuple-variable item uses "_AS"
	 * and stays disabled until a table has been picked.
	 */
	public LogicNodeRelation (Font treeFont, LogicPlanEditor _dialog) {
		super(treeFont, _dialog);
		arity = 0;
		setSize(130,35);
		LinkedList tables = dialog.tables();
		Iterator i = tables.iterator();
		JMenu rel = new JMenu();
		rel.setText("Relation");
		while (i.hasNext()) {
			JMenuItem j = new JMenuItem();
			rel.add(j);
			String table = (String)i.next();
			j.setText(table);
			j.addActionListener(this);
			j.setActionCommand(table);
		}
		popupMenu_1.add(rel);
		AS = new JMenuItem();
		popupMenu_1.add(AS);
		AS.setText("Tuple Variable");
		AS.addActionListener(this);
		AS.setActionCommand("_AS");
		AS.setEnabled(false);
	}

	public String getTableName() {
		if (parameters.isEmpty()) return "";
		return parameters.getLast();
	}
    /**
     * Returns null, not an empty string, when no alias was given.
     */
    public String getCorrelation () {
		if (parameters.size()>1) return parameters.getFirst();
		return null;
	}
	
    public void actionPerformed (ActionEvent e) {
	
		try {
	

		    String upCmd = e.getActionCommand();
	
		    // Cancelling the dialog returns null and leaves the node unchanged. oldtext is read
		    // before addFirst, so it holds the table name or the previous alias, with any (View)
		    // marker cut off.
		    if (upCmd.equals("_AS")) {
				String expression = JOptionPane.showInputDialog(this,"Enter name for "+parameters.getLast(),"Enter Name",JOptionPane.QUESTION_MESSAGE);
				if (expression == null) return;
				String oldtext = parameters.getFirst();
				setText("<html><center>"+parameters.getLast()+" "+expression);
				setToolTipText(parameters.getLast()+" AS "+expression);
				parameters.addFirst(expression);
				// Update the attributes list...
				if (oldtext.indexOf("(View)")!=-1) oldtext = oldtext.substring(0,oldtext.indexOf("(View)"));
				for (int k=0; k<attributes.size(); k++) {
		                // Only the first occurrence of oldtext, taken literally, is changed. For example,
		                // EMP.id with name E becomes E.id.
		                String newattr = Utility_2.myReplaceFirst(oldtext, expression, attributes.get(k));
		                attributes.set(k, newattr);
				}				
	
				if (this.parent!=null) parent.updateMenu(this);
	
				return;
		    }
	
		    // Choosing a table discards earlier attributes, parameters and alias. A (View) marker
		    // is cut from the command, so "V(View)" becomes "V".
		    attributes = new LinkedList();
		    parameters = new LinkedList();
	
		    if (upCmd.indexOf("(View)")!=-1) upCmd = upCmd.substring(0,upCmd.indexOf("(View)"));

		    setText ("<html><center>"+upCmd);
		    setToolTipText (upCmd);
		    parameters.add (upCmd);
	
		    // Columns are prefixed with the relation name, so table EMP with columns id and name
		    // yields EMP.id and EMP.name.
		    Vector attributesJRS = GC_SYSCOLS.getAttrRel(upCmd);
	
		    Iterator i = attributesJRS.iterator(); while (i.hasNext()) {
				attributes.add(upCmd+"."+(String)i.next()); }
			
			AS.setEnabled(true); 
	
		    if (this.parent!=null) parent.updateMenu(this);

		} catch (Exception ex) {
	
		    // Any failure is printed to standard error and shown with its stack trace in an
		    // ExceptionMessageBox owned by a fresh Frame.
		    Frame f = new Frame();
		    f.setSize(200,200);
		    StringWriter sw = new StringWriter();
		    PrintWriter pw = new PrintWriter(sw);
		    ex.printStackTrace(pw);
		    ex.printStackTrace();
	
		    new ExceptionMessageBox (f, sw.toString());
		}
	
    }


    public String typeToString () {
    	return "<html>RelationName";
    }

    /**
     * Example: parameters [E, EMP] give "EMP E". With no table chosen yet, the text is "Relation".
     */
    public String typeToStringSimple () {
    	String res="";
    	if (parameters.isEmpty()) {res="Relation"; }
    	else {res=getTableName();
    	} 
		if(getCorrelation()!=null){
			res=res+" "+getCorrelation();
		};
    return res;
    }
    
    
    

		/**
		 * Also sets stringaSelect to the same list, which getStringaSelect then reads.
		 */
		@Override
		public LinkedList<String> attributesTypeResult(){
			LinkedList<String> attributes=getAttributes();
			System.out.println("Relation getAttributes(): "+attributes);
			stringaSelect=new LinkedList<String>();
			attributesResult=new LinkedList<String>();
			String var=getCorrelation();
			if(var!=null){				
				attributesResult=attributes;
			}else{
				
				attributesResult=Utility_2.mapSuffix(attributes);
			}
			System.out.println("LogicNodeRelation attributesTypeResult, attributesResult: "+attributesResult);
			
			stringaSelect=attributesResult;
			return attributesResult;	
		}
		
		@Override
		public LinkedList<String> getAttributesResult() {
			LinkedList<String> attributes=getAttributes();
			System.out.println("Relation getAttributes(): "+attributes);
			LinkedList<String> attributesResult=new LinkedList<String>();
			String var=getCorrelation();
			if(var!=null){				
				attributesResult=attributes;
			}else{
				
				attributesResult=Utility_2.mapSuffix(attributes);
			}
			System.out.println("LogicNodeRelation getAttributesResult, attributesResult: "+attributesResult);
			
			return attributesResult;
		
		}
		
		/**
		 * The call to attributesTypeResult must come first, because it refreshes stringaSelect,
		 * the list iterated below.
		 */
		public LinkedList<String> getStringaSelect(){
			attributesResult=attributesTypeResult();
			LinkedList<String> ret=new LinkedList<String>();
			Iterator<String> i=stringaSelect.iterator();
			while(i.hasNext()){
				ret.add(i.next());
				ret.add(", ");		
			}
			// Every entry is followed by ", " and the last one is dropped. An empty list stays
			// empty.
			if(!ret.isEmpty()) ret.removeLast();
			return ret;

		}
		
		
}
