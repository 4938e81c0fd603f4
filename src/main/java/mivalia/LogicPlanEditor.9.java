package mivalia;

import InterpreteSQL.Main;

import catalog.BDConnect;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import windows.GUIJRS;
import windows.MyPrintWriter;
import windows.StrInStream;
import windows.StrOutStream;

/**
 * Internal window that allows the user to manipulate a logic plan editing on
 * its nodes.
 */
public class LogicPlanEditor extends JDialog {

    private transient MivaLiaTree tree = new MivaLiaTree();
    /**
     * May be null; executePlan and showHideNodes fill it from the tree when it is.
     */
    private LogicTreeNode currentSelection;	
    private final JButton showHideNodesButton = new JButton();
    private final JTextArea textArea = new JTextArea();
    private transient GUIJRS.LogicTree Jrs;

    private Font jrsTreeFont;

    /**
     * Removes the _AGGREGATEi prefixes from the attributes of the given query.
     * @param query the query to be parsed
     * @return      the query without the aggregation prefixes, followed by a new line
     */
    String refactorAggregate( String query){

        StringTokenizer st2 = null;

        //Risultato della funzione: query con rimossi gli alias delle aggregazioni

        String refactor = query;

        //indice della prossima occorrenza di _AGGREGATE
        int index = query.indexOf("_AGGREGATE");

        int lastselect = 0;
        int search = query.indexOf("SELECT");

        while (search != -1) {
            lastselect += search + 6;
            search = query.substring(lastselect).indexOf("CREATE VIEW");
        }

        if (query.contains("CREATE VIEW")) {
            search = query.substring(lastselect).indexOf("SELECT");
            lastselect += search + 6;
            search = query.substring(lastselect).indexOf("SELECT");
            lastselect += search + 6;
        }

        while (index != -1) 		{

            //Costruisco l'indice del punto e della fine dell'aggregazione (parentesi tonda)
            int indexPointA = refactor.substring(index).indexOf('.') + 1 + index;
            int indexRaggiungeEGraffaOTonda;
            int indexEstremoAGG;

            // The aggregate runs from after the dot through the first closing parenthesis. With no
            // ')' left, indexOf gives -1, the aggregate is empty, and it is handled as a plain
            // attribute.
            indexRaggiungeEGraffaOTonda = refactor.substring(indexPointA).indexOf(')') + indexPointA + 1;
            indexEstremoAGG = indexRaggiungeEGraffaOTonda;

            //Costruisco l'oggetto in esame
            String AGGREGATE;
            AGGREGATE = refactor.substring(indexPointA, indexEstremoAGG);

            //numero dell'aggregazione (la i di _AGGREGATEi)
            String numeroOggettoA = refactor.substring(index + 10, indexPointA - 1);

            //indice della funzione di aggregazione trovata nell'oggetto in esame
            int indexragF = -1;

            //senza parentesi: non è una funzione di aggregazione.

            if (AGGREGATE.indexOf('(') == -1) {

                    // A plain attribute loses the prefix and its dot everywhere. The search
                    // restarts from the beginning, so each branch must remove the occurrence at
                    // index or the loop does not end.
                    refactor = myReplaceAll("_AGGREGATE" + numeroOggettoA + ".", "",  refactor);
                    index = refactor.indexOf("_AGGREGATE");

            }
            else 	{

                // The first listed function found anywhere in the aggregate wins; its position is
                // only tested against -1.
                for (int i = 0; i < Constants.aggregationFunctions.length; i++) {
                    indexragF = AGGREGATE.indexOf(Constants.aggregationFunctions[i]);
                    if (indexragF != -1)
                        break;
                }

                //nessuna funzione di aggregazione nota tra parentesi
                if (indexragF == -1) {

                        // Parentheses without a known aggregation function: the prefix is removed
                        // without its dot.
                        refactor = myReplaceAll("_AGGREGATE" + numeroOggettoA , "",  refactor);
                        index = refactor.indexOf("_AGGREGATE");
                }

                else {

                    int idx1_min = refactor.indexOf(AGGREGATE);
                    int ultimoID = idx1_min + AGGREGATE.length();

                    // This looks at the text after the first occurrence of the aggregate
                    // expression, which needs at least four more characters there or substring
                    // throws.
                    if (refactor.substring(ultimoID, ultimoID + 4).equals(" AS ")) {
                        st2 = new StringTokenizer(refactor.substring(ultimoID + 4));
                        st2.nextToken();

                            refactor = myReplaceAll("_AGGREGATE" + numeroOggettoA + ".","",refactor);
                    }
                    refactor = myReplaceAll("_AGGREGATE" + numeroOggettoA + ".","",refactor);

                    index = refactor.indexOf("_AGGREGATE");
                }
            }
        }


        // The trailing newline is part of the result callers get.
        refactor += "\n";
        return refactor;
    }


    /**
     * Silently executes the SQL of the node of the original tree that has the
     * same position as the given node of the cloned tree.
     */
    private String execSilent(LogicTreeNode root, LogicTreeNode originalRoot){
        StrInStream in;
        StrOutStream out;

        BDConnect.s = "Execute";

        //evento simulato per chiamare showSql
        ActionEvent ee = new ActionEvent(this, 0, "showSQL");

        LogicTreeNode oldSelection = currentSelection;
        LogicTreeNode clonedRoot = root;
        String percorso = "";
        LogicTreeNode originalNode = null;

        // percorso records the path from the given node up to its root, one letter per level: L
        // when the node is its parent's left child (by identity), otherwise R.
        while (clonedRoot.getTreeParent() != null) {
                if (clonedRoot == clonedRoot.getTreeParent().getLeft()) {
                    percorso += "L";
                } else
                    percorso += "R";
                clonedRoot = clonedRoot.getTreeParent();
            }

        // Reversed so it runs from the root down: the right child of the root's left child gives
        // "RL" going up and "LR" here.
        percorso = Utility_2.reverseIt(percorso);
        originalNode = originalRoot;

        // Both trees must have the same shape along this path, since each step follows a child of
        // the original tree without a check.
        for (int i = 0; i < percorso.length(); i++) {
            if (percorso.charAt(i) == 'L') {
                originalNode = originalNode.getLeft();
            }
            else originalNode = originalNode.getRight();
        }
        // The selection is swapped only while showSql writes this node's SQL into the text area,
        // and it is restored before the query runs.
        currentSelection= originalNode;

        textArea.setText("");
        showSql(ee);
        currentSelection= oldSelection;
        String command = textArea.getText();

        in = new StrInStream(command);
        out = new StrOutStream();
        String output = "";
        PrintStream PSout = null;
        StrOutStream outBis = new StrOutStream();

        try {
            PrintStream outputStream = new PrintStream(outBis);



            output += outBis.getString();
            outputStream.flush();
            outBis.flush();
            outBis.close();
            outputStream.close();


            PSout = new PrintStream(out);
            MyPrintWriter outTris = new MyPrintWriter();
            // Run in "silent" mode, with the text area cleared afterwards, so the output reaches
            // only the caller; any exception yields null.
            Main.go(in, PSout, false, "silent",  outTris);
            output += outTris.getString();
            output += out.getString() ;
            textArea.setText("");
            return output;

        } catch (Exception ex) {
            System.out.println(ex.toString());

            return null;

        }
    }

    /**
     * Runs the SQL of the current selection only for the "Execute" command and replaces the text
     * area with the interpreter output. On an exception the message is printed and the text area
     * keeps the SQL.
     */
    protected void executePlan(ActionEvent e) {
        // With no selection, the last LogicTreeNode among the tree's components becomes the
        // selection and stays so. With none, nothing runs.
        if (currentSelection == null) {

            for (int i = 0; i < tree.getComponentCount(); i++) {
                if (tree.getComponent(i) instanceof LogicTreeNode) {
                    currentSelection = (LogicTreeNode) tree.getComponent(i);
                }
            }
        }
        LogicTreeNode root = currentSelection;
        if (root == null) return;

        while (root.getTreeParent() != null) {
            root = root.getTreeParent();
        }



        StrInStream in;
        StrOutStream out;
        if ("Execute".equals(e.getActionCommand())) {

            //evento simulato per chiamare showSql
            ActionEvent ee = new ActionEvent(this,0,"showSQL");

            showSql(ee);

            Jrs.updateExecOptions();
            String command = textArea.getText();

           in = new StrInStream(command);
                out = new StrOutStream();
            String output = "";
            PrintStream PSout = null;
            StrOutStream outBis = new StrOutStream();

            try {
                PrintStream outputStream = new PrintStream(outBis);



                output += outBis.getString();
                outputStream.flush();
                outBis.flush();
                outBis.close();
                outputStream.close();


                PSout = new PrintStream(out);
                MyPrintWriter outTris = new MyPrintWriter();
                Main.go(in, PSout, false, null, outTris);
                output += outTris.getString();
                output += out.getString() ;
                textArea.setText(output);

            } catch (Exception ex) {
                System.out.println(ex.toString());

            }





        }
    }

    /**
     * Labels standing in for hidden nodes; empty while the nodes are shown.
     */
    LinkedList<JLabel> labels = new LinkedList<JLabel>();

    /**
     * Toggles between the nodes and a flat overlay of labels. After Hide the button offers Show,
     * and after Show it offers Hide.
     */
    protected void showHideNodes(ActionEvent e) {
        if (currentSelection == null) {

            for (int i = 0; i < tree.getComponentCount(); i++) {
                if (tree.getComponent(i) instanceof LogicTreeNode) {
                    currentSelection = (LogicTreeNode) tree.getComponent(i);
                }
            }
        }

        LogicTreeNode root = currentSelection;
        if (root == null) return;

        while (root.getTreeParent() != null) {
            root = root.getTreeParent();
        }



        if ("Hide".equals(e.getActionCommand())) {



            LinkedList<LogicTreeNode> nodes = visit(root);
            Iterator<LogicTreeNode> i = nodes.iterator();
            tree.setArrowHead(false);
            while (i.hasNext()) {
                LogicTreeNode thisNode = i.next();
                thisNode.setVisible(false);
                JLabel thisLabel = new JLabel(thisNode.getText());
                tree.add(thisLabel);
                thisLabel.setHorizontalAlignment(SwingConstants.CENTER);
                thisLabel.setLocation(thisNode.getLocation());
                // Z-order 0 puts the label in front of the other components at the node's spot.
                tree.setComponentZOrder(thisLabel, 0);
                thisLabel.setVisible(true);
                thisLabel.setPreferredSize(new Dimension(130, 25));
                // jrsTreeFont must be set before hiding, since the label font is derived from it.
                thisLabel.setFont(jrsTreeFont.deriveFont(Font.PLAIN, 11f));
                float span = BasicHTML.createHTMLView(thisLabel, thisLabel.getText()).
                        getPreferredSpan(View.X_AXIS);
                // Width is at least 130, else the HTML width of the text plus 20: a text 150
                // pixels wide gives 170. Height matches the node.
                thisLabel.setSize(Math.max(130, (int) span + 20), thisNode.getHeight());
                showHideNodesButton.setActionCommand("Show");
                showHideNodesButton.setText("Show Nodes");
                // Kept so Show removes exactly these labels from the tree.
                labels.add(thisLabel);
            }
            tree.validate();
            tree.repaint();

        } else {

            Iterator<JLabel> j = labels.iterator();
            tree.setArrowHead(false);
            while (j.hasNext()) {
                tree.remove(j.next());
            }
            // A fresh list, so the next Hide starts empty.
            labels = new LinkedList<JLabel>();
            showHideNodesButton.setActionCommand("Hide");
            showHideNodesButton.setText("Hide Nodes");

            LinkedList<LogicTreeNode> nodes = visit(root);
            Iterator<LogicTreeNode> i = nodes.iterator();

            while (i.hasNext()) {
                LogicTreeNode thisNode = i.next();
                thisNode.setVisible(true);
            }
            tree.validate();
            tree.repaint();
        }
    }

//toglie il primo prefisso dai token che iniziano con _AGGREGATE, _Projection o LTV.
	private String cutViewPrefixes(String query) {

        // LTV1._Projection1.C1 AS C1 , LTV2._Projection1.C2 AS C2 , LTV3._Projection1.C3

        StringTokenizer st = new StringTokenizer(query, "+-*/^()><=, \n", true);

        // Dots are not delimiters, so a qualified name like LTV1._Projection1.C1 is one token.
        // Delimiters come back as tokens too, so joining all tokens rebuilds the query with its
        // operators and spacing.
        String noPrefix= "";

        while (st.hasMoreTokens()) {

            String thisToken = st.nextToken();

            if(thisToken.startsWith("_AGGREGATE")||thisToken.startsWith("_Projection")||thisToken.startsWith("LTV"))
            {

                thisToken = Utility_2.suffix(thisToken);

            }


            noPrefix += thisToken;
        }

        return noPrefix;
    }

    private String cutTablePrefixInViewPrefixes(String query) {

        StringTokenizer st = new StringTokenizer(query, "+-*/^()><=, \n", true);
        String AviewPrefix="";
        String noPrefix= "";
        String viewName="";

        System.out.println("\ncutTablePrefixInViewPrefixes INIZIO query========== : \n"+query);

        while (st.hasMoreTokens()) {

            String thisToken = st.nextToken();

            // These tokens are shortened before the LTV test, so that test sees the shortened
            // token.
            if(thisToken.startsWith("_AGGREGATE")||thisToken.startsWith("_Projection"))
            {
                thisToken = Utility_2.suffix(thisToken);
            }

            if(thisToken.startsWith("LTV"))
            {

                AviewPrefix=thisToken;
                int idxDot=AviewPrefix.indexOf(".");
                // An LTV token with no dot is kept as it is.
                if(idxDot==-1)
                {
                    noPrefix+= thisToken;
                }
                else
                {
                    // The view name up to the first dot is dropped, then suffix is applied until
                    // no dot remains. viewName is only printed.
                    viewName=AviewPrefix.substring(0, idxDot);

                    AviewPrefix=AviewPrefix.substring(idxDot+1, AviewPrefix.length());
                    thisToken=AviewPrefix;

                    System.out.println("\ncutTablePrefixInViewPrefixes AviewPrefix : "+AviewPrefix);
                    while(AviewPrefix.contains("."))		{
                        AviewPrefix=Utility_2.suffix(AviewPrefix);
                        thisToken=AviewPrefix;
                    }

                    System.out.println("\ncutTablePrefixInViewPrefixes thisToken e' una vista: "+thisToken+"\nAviewPrefix token senza vista = "+AviewPrefix+"\nviewName = "+viewName);
                    noPrefix+= thisToken;
                }

            }
            else
            {
                noPrefix+= thisToken;
            }

        }

        System.out.println("\nLogicPlanEditor cutTablePrefixInViewPrefixes Nuova query: \n"+noPrefix);
        return noPrefix;
    }


    /**
     * Appends the items of AttrSelect to textSELECT. Without LTV anywhere in AttrSelect, the list
     * is appended unchanged after a space. Otherwise the items are split at each comma and handled
     * one at a time, so a comma inside a function call also splits an item.
     */
    private String AddAStoViewPrefixInAttrSelect(String AttrSelect, String textSELECT) {

        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect INIZIO ========== : \n");

        String NewtextSELECT=textSELECT;

        String inizio, fine="";
        inizio=AttrSelect;

        //se non ci sono view non faccio nulla
        if(AttrSelect.contains("LTV"))
        {

            if(AttrSelect.contains(","))
            {
	            // The limit 2 gives the first item and the rest of the list, which stays whole for
	            // later rounds.
	            String[] inizioFine = AttrSelect.split(",", 2);
	            inizio=inizioFine[0];
	            fine =inizioFine[1];
            }

            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect INIZIO LTV========== : \n"+inizio);
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect FINE ========== : \n"+fine);

            String AviewPrefix="";
            String attr="";
            String viewName="";
            boolean continua=true;
            int idxDot=-1;

            while(continua)
            {
            	boolean inizioPiuComma=false;
            	
            	if(inizio.contains("LTV"))	//controllo VISTA
            	{

    				//tolgo i prefissi intermedi, cioe' controllo LTV.LTV.Att
                	
                	System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect VISTA  controllo LTV.LTV.Att========== : \n"+inizio);
                
                                    	// The item is rebuilt as viewName + "." + what is left
                                    	// after repeated suffix calls, dropping the qualifiers in
                                    	// between. attr is the part after the view name.
                                    	viewName=Utility_2.prefix(inizio);
                                    	String afterViewName= Utility_2.suffix(inizio);
                                    	String newAfterViewName="";
                            	 	
                               	 		while(afterViewName.contains("."))
                               	 		{
                               	 			newAfterViewName= Utility_2.suffix(afterViewName);
                               	 			inizio=viewName+"."+newAfterViewName;
                               	 			afterViewName=newAfterViewName;
                               	 		}
                   			   attr= Utility_2.suffix(inizio);

                        	    System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect VISTA  controllo AS========== : \n"+inizio+" attr "+attr);
                        
                           	 	// An alias is added only when the item has none and attr does not
                           	 	// already appear as an alias or list item, either in the rest of
                           	 	// the list or in the text built so far, so no alias is written
                           	 	// twice.
                           	 	if (!(inizio.contains(" AS "))&&					// caso AS
		                        	!(fine.contains(" "+attr+","))&& 				// caso ATTR AS ATTR2
		                        	!(fine.contains("AS "+attr))&&					// caso ATTR AS ATTR2, cioe vero dopo l'AS
		                        	!(NewtextSELECT.contains(" "+attr+","))&&
		                        	!(NewtextSELECT.contains("AS "+attr))) 
	                        {                   		
	                        	
	                        	//inserisci campo As
	                        	System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect VISTA  si mette AS========== : \n"+inizio);

			                    if(fine.length()==0)
			                    {
			                    	NewtextSELECT=NewtextSELECT+inizio+" AS "+attr;
			                    }
			                    else
			                    {
			                    	NewtextSELECT=NewtextSELECT+inizio+" AS "+attr+",";
			                    	// The comma is written here with the alias, and this flag
			                    	// stops a second one below.
			                    	inizioPiuComma=true;	//serve a non rimettere la virgola piu avanti 
			                     }


	                        	
	                        }
                        else
                        {
                        	NewtextSELECT=NewtextSELECT+inizio;		//se gia' contiene c'era gia la riscrittura
                        }

	            	System.out.println("\nLogicPlanEditor cutViewPrefixInAttrSelect NewtextSELECT  una riscrittura ========== : \n"+NewtextSELECT);
            	                   	
            	}	// fine controlli vista
                             	 
                // normale
                if(!NewtextSELECT.contains(inizio))
                {
                	// An item already written by the view branch is contained and so is not
                	// repeated. This is a substring test, so an item that already appears anywhere
                	// in the text is skipped as well.
                	NewtextSELECT=NewtextSELECT+inizio;
                }
                
            	if(fine.length()==0)	//non ci sono altri campi
            	{
            		continua=false;
            	}
            	else
            	{
                   	if(!(inizioPiuComma))
                   	{
                   		NewtextSELECT=NewtextSELECT+",";
                   	}
                   	
                   	if(fine.contains(","))
                	{
	               	 	String[] inizioFine = fine.split(",", 2);
	               	 	inizio=inizioFine[0];
	               	 	fine =inizioFine[1];
	                       System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect INIZIO NEW ========== : \n"+inizio);
	                       System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect FINE NEW ========== : \n"+fine);
	                       System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect NewtextSELECT  riscritta ========== : \n"+NewtextSELECT);
	               	 	
                	} 
                	else
                	{
                		// The last item moves into inizio with fine emptied; it is handled in one
                		// more round, which then ends the loop.
                		inizio=fine;
	               	 	fine ="";
		                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect INIZIO NEW ========== : \n"+inizio);
		                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect FINE NEW ========== : \n"+fine);
		                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect NewtextSELECT  riscritta ========== : \n"+NewtextSELECT);
                	}
                	
                }
            }

            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect  FINE  NewtextSELECT ========== : \n"+NewtextSELECT);

            return NewtextSELECT;
            
        }
        
        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect  FINE  senza LTV ========== : \n"+NewtextSELECT+" "+AttrSelect);
        
        return NewtextSELECT+" "+AttrSelect;
    }

}
