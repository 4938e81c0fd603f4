package mivalia;

import InterpreteSQL.Main;

import catalog.BDConnect;
import catalog.GC_SYSDB;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import windows.MyPrintWriter;
import windows.StrInStream;

/**
 * Dialog for editing logical plans: saving and loading plans,
 * saving a snapshot image, and searching the plan tree for aliases and node lists.
 */
public class LogicPlanEditor extends JDialog {
    private transient MivaLiaTree tree = new MivaLiaTree();

    private Environment exprEnv = new Environment();

    private LogicTreeNode currentSelection;

    transient PlanFilter filter = new PlanFilter();

    transient JFileChooser save = null;

    private Font jrsTreeFont;

    //Save method
    protected void savePlan(ActionEvent e) {
        try {
            if ("save".equals(e.getActionCommand())) {
                if (currentSelection == null) {
                    for (int i = 0; i < tree.getComponentCount(); i++) {
                        if (tree.getComponent(i) instanceof LogicTreeNode) {
                            currentSelection = (LogicTreeNode) tree.getComponent(i);
                        }
                    }
                }

                //Get current selection
                LogicTreeNode root = currentSelection;
                if (root == null) {
                    return;
                }

                //Put in the Plans Directory the Plan File
                File dir;
                boolean found = false;

                //Check if Plans Directory already exists
                dir = new File(".");
                dir.getCanonicalPath();
                File[] thisDir = dir.listFiles();

                for (int i = 0; i < thisDir.length; i++) {
                    if (thisDir[i].isDirectory() && thisDir[i].getName().equals("Plans")) {
                        found = true;
                        save = new JFileChooser(thisDir[i]);
                        break;
                    }
                }

                //Create directory if not yet existing
                if (found == false) {
                    dir = new File("Plans");
                    dir.mkdir();
                    save = new JFileChooser(dir);
                }

                //Show Dialog
                save.setDialogTitle("Save logic plan");
                save.addChoosableFileFilter(filter);
                save.setAcceptAllFileFilterUsed(false);

                int returnVal = save.showSaveDialog(save);
                if (returnVal != JFileChooser.APPROVE_OPTION) {
                    return;
                }

                String fullname = save.getCurrentDirectory().getCanonicalPath() + "/" + save.getSelectedFile().getName();
                if (!fullname.endsWith(".plan")) {
                    fullname += ".plan";
                }

                boolean esiste = true;
                try {
                    new FileInputStream(fullname);
                } catch (Exception ex) {
                    esiste = false;
                }

                if (esiste) {
                    int confirm = JOptionPane.showConfirmDialog(this, save.getSelectedFile().getName() + " already exists. Do you want to replace it ?", "Confirm file replacement", JOptionPane.YES_NO_OPTION);
                    if (confirm != JOptionPane.YES_OPTION) {
                        return;
                    }
                }

                //Save current Execution Plan to disk
                FileOutputStream fileOut;
                try {
                    fileOut = new FileOutputStream(fullname);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Invalid File name", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                setTitle("Logical Plan - " + save.getSelectedFile().getName());

                while (root.getTreeParent() != null) {
                    root = root.getTreeParent();
                }

                root.dbName = BDConnect.dbName();
                root.env = exprEnv;

                ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
                objOut.writeObject(root);
                objOut.close();

                fileOut.close();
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

    //Load method
    protected void loadPlan(ActionEvent e) {
        try {
            if ("load".equals(e.getActionCommand())) {

                File dir = new File(".");
                boolean found = false;

                //Look for Plan Directory
                dir.getCanonicalPath();
                File[] thisDir = dir.listFiles();

                for (int i = 0; i < thisDir.length; i++) {
                    if (thisDir[i].isDirectory() && thisDir[i].getName().equals("Plans")) {
                        found = true;
                        save = new JFileChooser(thisDir[i]);
                        break;
                    }
                }

                //Create directory if not yet existing
                if (found == false) {
                    dir = new File("Plans");
                    dir.mkdir();
                    save = new JFileChooser(dir);
                }

                //Show Dialog
                save.setDialogTitle("Load logic plan");
                save.addChoosableFileFilter(filter);
                save.setAcceptAllFileFilterUsed(false);

                int returnVal = save.showOpenDialog(save);
                if (returnVal != JFileChooser.APPROVE_OPTION) {
                    return;
                }

                //Get File Name
                String fullname = save.getCurrentDirectory().getCanonicalPath() + "/" + save.getSelectedFile().getName();

                //Load execution plan from disk
                FileInputStream fileIn;
                try {
                    fileIn = new FileInputStream(fullname);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Invalid File name", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                setTitle("Logical Plan - " + save.getSelectedFile().getName());

                //Read Object from disk and add it to tree
                Object obj = null;

                ObjectInputStream objIn;
                try {
                    objIn = new ObjectInputStream(fileIn);
                    //Read objects until a Logical Node is found
                    while (!(obj instanceof LogicTreeNode)) {
                        obj = objIn.readObject();
                    }
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Incompatible data", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                LinkedList<LogicTreeNode> nodes = null;

                if (obj instanceof LogicTreeNode) {
                    LogicTreeNode root = (LogicTreeNode) obj;

                    //Make sure we're referring to the plan's root node
                    while (root.getTreeParent() != null) {
                        root = root.getTreeParent();
                    }

                    //Check if Database from Plan is current Database
                    String dbName = root.dbName;
                    if (!dbName.equals(BDConnect.dbName())) {
                        JOptionPane.showMessageDialog(this, "The current database " + BDConnect.dbName()
                                + " is different from the plan's database " + dbName, "Load plan error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    exprEnv = root.env;

                    //Check if loaded plan is about same DB as current DB is
                    dbName = root.dbName;
                    if (!dbName.equals(BDConnect.dbName())) {
                        //If plan's DB differs from current DB, change current DB to plan's DB
                        //First make sure Database exists, then ask user to proceed with current
                        //If the user accepts, change the current database to the plan's database

                        boolean dbFind = GC_SYSDB.isIn(dbName);

                        if (!dbFind) {
                            JOptionPane.showMessageDialog(this, "Cannot find the database \"" + dbName + "\" associated with the plan.", "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        } else {
                            int confirm = JOptionPane.showConfirmDialog(this, "The loaded plan is from a different database. Do you want to switch to that Database ?", "Load plan", JOptionPane.YES_NO_OPTION);

                            if (confirm == JOptionPane.YES_OPTION) {
                                StrInStream in = new StrInStream("connect " + dbName + ";");
                                PrintStream PSout = new PrintStream(System.out);
                                MyPrintWriter outTris = new MyPrintWriter();
                                Main.go(in, PSout, false, null, outTris);
                            }
                        }
                    }

                    nodes = visit(root);
                    Iterator<LogicTreeNode> i = (nodes.iterator());
                    while (i.hasNext()) {
                        LogicTreeNode thisNode = (LogicTreeNode) i.next();
                        thisNode.setSelected(false);
                        tree.add(thisNode);

                        //Reload tooltip and icon
                        thisNode.loadDataAndRemake(jrsTreeFont, this);
                        thisNode.updatePosition();
                    }
                    setCurrentSelection(root);
                    //Hide the nodes again if the loaded plan was hidden
                    if (!root.isVisible()) {
                        ActionEvent hideEvent = new ActionEvent(
                                this, 0, "Hide");
                        showHideNodes(hideEvent);
                    }

                    //Redraw the tree
                    tree.repaint();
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
    private class SnapshotFilter extends FileFilter {

        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            String extension = getExtension(f);
            if (extension != null) {
                if (extension.equals("jpg")) {
                    return true;
                } else {
                    return false;
                }
            }

            return false;
        }

        public String getDescription() {
            return "*.jpg (Jpeg Images)";
        }
    }

    protected void savePlanAsSnapshot(ActionEvent e) {
        try {
            if ("snapshot".equals(e.getActionCommand())) {
                File dir;
                boolean found = false;

                //Check if Snapshot Directory already exists
                dir = new File(".");
                dir.getCanonicalPath();
                File[] thisDir = dir.listFiles();

                for (int i = 0; i < thisDir.length; i++) {
                    if (thisDir[i].isDirectory() && thisDir[i].getName().equals("Logical Plan Snapshots")) {
                        found = true;
                        save = new JFileChooser(thisDir[i]);
                        break;
                    }
                }

                //Create directory if not yet existing
                if (found == false) {
                    dir = new File("Logical Plan Snapshots");
                    dir.mkdir();
                    save = new JFileChooser(dir);
                }

                save.setDialogTitle("Save Plan Snapshot");
                save.addChoosableFileFilter(new SnapshotFilter());
                save.setAcceptAllFileFilterUsed(false);

                int returnVal = save.showSaveDialog(save);
                if (returnVal != JFileChooser.APPROVE_OPTION) {
                    return;
                }

                String fullname = save.getCurrentDirectory().getCanonicalPath() + "/" + save.getSelectedFile().getName();
                if (!fullname.endsWith(".jpg")) {
                    fullname += ".jpg";
                }

                //Check that the snapshot file can be created
                FileOutputStream fileOut;
                try {
                    fileOut = new FileOutputStream(fullname);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Invalid File name", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                fileOut.close();

                Utility_2.saveImage(tree, fullname);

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

    //Visit the subtree in post-order (children before their parent)
    LinkedList<LogicTreeNode> visit(LogicTreeNode root) {
        LinkedList<LogicTreeNode> nodes = new LinkedList<LogicTreeNode>();
        if (root.getLeft() != null) {
            nodes.addAll(visit(root.getLeft()));
        }

        if (root.getRight() != null) {
            nodes.addAll(visit(root.getRight()));
        }

        nodes.add(root);
        return nodes;

    }
    //********************************************************************
    //INIZIO METODI UTILI PER I RINOMINAMENTI
    //********************************************************************   
    String aliasprefix = ""; 
  
    String getAliasFromOld(String attribute, LogicTreeNode root)
    {
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = (nodes.iterator());
        String alias="";
        while (i.hasNext()) {
            LogicTreeNode thisNode = (LogicTreeNode) i.next();
            if (thisNode instanceof LogicNodeProjection
              ||thisNode instanceof LogicNodeDistinct
            ) {
                LogicNodeProjection thisProjectionNode = (LogicNodeProjection) thisNode;
                StringTokenizer st = new StringTokenizer(attribute, ".");
                st.nextToken();                    
                String name = st.nextToken();
                while (st.hasMoreTokens()) // Rejoin the remaining tokens
                {
                    name += "." + st.nextToken();
                }
                alias =  thisProjectionNode.getAliasFromOldName(name);
                if (!alias.equals(""))
                {
                    return alias;
                }
            }
                        if (thisNode instanceof LogicNodeGroupBy) {
                LogicNodeGroupBy thisGroupByNode = (LogicNodeGroupBy) thisNode;
                StringTokenizer st = new StringTokenizer(attribute, ".");
                st.nextToken();                    
                String name = st.nextToken();
                while (st.hasMoreTokens()) // Rejoin the remaining tokens
                {
                    name += "." + st.nextToken();
                }
                alias =  thisGroupByNode.getAliasFromOldName(name);
                if (!alias.equals(""))
                {
                    return alias;
                }
            }
        }
        return alias;
    }
    String getAlias(String attribute, LogicTreeNode root)
    {
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = (nodes.iterator());
        String alias="";
        String name="";
        String prefix = "";
        System.out.println("\nLogicPlanEditor getAlias INIZIO  alias: "+ alias+" aliasprefix "+
                        aliasprefix + " attribute " + attribute+"\n");
        while (i.hasNext()) {
            LogicTreeNode thisNode = (LogicTreeNode) i.next(); 
            if (thisNode instanceof LogicNodeDistinct) {
               LogicNodeDistinct thisDistinctNode = (LogicNodeDistinct) thisNode;
               if (thisNode.parameters.size() > 0
                                && (((String)thisNode.parameters.getFirst()).startsWith("LTV")))
               {
                         continue;
               }
               prefix = Utility_2.prefix(attribute);
               name = Utility_2.suffix(attribute);
               alias =  thisDistinctNode.getAlias(name);
               if (!alias.equals(""))
               {
                   aliasprefix = thisDistinctNode.getAliasPrefix(name);
               }
               if(!aliasprefix.equals(prefix))
               {
                   alias="";
               }
               if (!alias.equals(""))
               {
                   System.out.println("\nLogicPlanEditor getAlias RETURN " +
                        "thisNode instanceof LogicNodeProjection return  alias: "+ alias+" aliasprefix "+
                        aliasprefix + "\n");
                    return alias;
               }
           }
           if (thisNode instanceof LogicNodeProjection) {
               LogicNodeProjection thisProjectionNode = (LogicNodeProjection) thisNode;
               if (thisNode.parameters.size() > 0
                                && (((String)thisNode.parameters.getFirst()).startsWith("LTV")))
               {
                         continue;
               }
               prefix = Utility_2.prefix(attribute);
               name = Utility_2.suffix(attribute);
               alias =  thisProjectionNode.getAlias(name);
               if (!alias.equals(""))
               {
                   aliasprefix = thisProjectionNode.getAliasPrefix(name);
               }
               if(!aliasprefix.equals(prefix))
               {
                   alias="";
               }
               if (!alias.equals(""))
               {
                   System.out.println("\nLogicPlanEditor getAlias RETURN " +
                        "thisNode instanceof LogicNodeProjection return  alias: "+ alias+" aliasprefix "+
                        aliasprefix + "\n");
                    return alias;
               }
           }
           if (thisNode instanceof LogicNodeGroupBy) {
               LogicNodeGroupBy thisGroupByNode = (LogicNodeGroupBy) thisNode;
               if (thisNode.parameters.size() > 0
                                && (((String)thisNode.parameters.getFirst()).startsWith("LTV")))
               {
                         continue;
               }
               prefix = Utility_2.prefix(attribute);
               name = Utility_2.suffix(attribute);
               alias =  thisGroupByNode.getAlias(name);
               if (!alias.equals(""))
               {
                   aliasprefix = thisGroupByNode.getAliasPrefix(name);
               }
               if (!alias.equals(""))
               {
                   System.out.println("\nLogicPlanEditor getAlias RETURN " +
                        "thisGroupByNode.getAliasPrefix(name)   alias: "+ alias+" aliasprefix "+
                        aliasprefix + " attribute.prefix "+
                        prefix + " attribute.name "+ name + "\n");
                    return alias;
               }
           } 
               
        }
        System.out.println("\nLogicPlanEditor getAlias FINE  alias: "+ alias+" aliasprefix: "+
                        aliasprefix+ "\n");
        return alias;
    }
    String findOriginal(String attribute, LogicTreeNode root)
    {
       String tryalias = "alias";
       String alias=attribute;
       StringTokenizer st = new StringTokenizer(attribute, ".");
       String prefix = st.nextToken();
       alias = st.nextToken();
       String oldalias = "";
       while (st.hasMoreTokens()) // Rejoin the remaining tokens
        {
                alias += "." + st.nextToken();
        }
       while (!tryalias.equals("")) 
       {
           tryalias = getAlias(prefix+'.'+alias, root);
           if (!tryalias.equals(""))
           {
               alias=tryalias;
           }
           if(tryalias.equals(oldalias))
           {
               break;
           }
           oldalias = tryalias;

       }
       return alias;
    }
    LinkedList<LogicTreeNode> getAllOfSameType(LogicTreeNode root)
    {
        LinkedList<LogicTreeNode> result =new LinkedList<LogicTreeNode>();
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = (nodes.iterator());
        while (i.hasNext()) {
            LogicTreeNode thisNode = (LogicTreeNode) i.next();
            if (thisNode.getClass() == root.getClass())
            {
                result.add(thisNode);
            }
            
        }
        return result;
    }
    LinkedList<LogicNodeRestriction> getAllRestrictions(LogicTreeNode root)
    {
        LinkedList<LogicNodeRestriction> result =new LinkedList<LogicNodeRestriction>();
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = (nodes.iterator());
        while (i.hasNext()) {
            LogicTreeNode thisNode = (LogicTreeNode) i.next();
            if (thisNode.parameters.size() == 1 
             && (((String)thisNode.parameters.get(0)).startsWith("LTV")))
               {
                         continue;
               }
            if( thisNode instanceof LogicNodeRestriction)
            {
                LogicNodeRestriction thisselectionnode = (LogicNodeRestriction) thisNode;
                result.add(thisselectionnode);
            }
            
        }
        return result;
    }
    LinkedList<LogicNodeJoin> getAllJoins(LogicTreeNode root)
    {
        LinkedList<LogicNodeJoin> result =new LinkedList<LogicNodeJoin>();
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = (nodes.iterator());
        while (i.hasNext()) {
            LogicTreeNode thisNode = (LogicTreeNode) i.next();
            if (thisNode.parameters.size() == 1 
             && (((String)thisNode.parameters.get(0)).startsWith("LTV")))
               {
                         continue;
               }
            if( thisNode instanceof LogicNodeJoin)
            {
                LogicNodeJoin thisjoinnode = (LogicNodeJoin) thisNode;
                result.add(thisjoinnode);
            }
            
        }
        return result;
    }
    LinkedList<LogicNodeOrderBy> getAllOrderBys(LogicTreeNode root)
    {
        LinkedList<LogicNodeOrderBy> result =new LinkedList<LogicNodeOrderBy>();
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = (nodes.iterator());
        while (i.hasNext()) {
            LogicTreeNode thisNode = (LogicTreeNode) i.next();
            if( thisNode instanceof LogicNodeOrderBy)
            {
                LogicNodeOrderBy thisorderbynode = (LogicNodeOrderBy) thisNode;
                result.add(thisorderbynode);
            }
            
        }
        return result;
    }
    String tokens = "+-*/^()><=, \n";
  
    String[] aggregationFunctions = Constants.aggregationFunctions;

    private class PlanFilter extends FileFilter {

        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            String extension = getExtension(f);
            if (extension != null) {
                if (extension.equals("plan")) {
                    return true;
                } else {
                    return false;
                }
            }

            return false;
        }

        @Override
        public String getDescription() {
            return "*.plan (Logical Plans)";
        }
    }
    
}
