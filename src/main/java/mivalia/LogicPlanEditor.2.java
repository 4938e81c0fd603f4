package mivalia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Dialog for editing a logical plan: the tree sits in the center, the operator controls on the
 * east and the query text area on the south. Each operator has a popup-menu item and a panel item,
 * and all of them are in one button group.
 */
public class LogicPlanEditor 
    extends JDialog
    {
    
    /**
     * The popup items and the panel items all share this one group, so at most one operator is
     * selected across both menus. Picking an item in either menu deselects the previous one.
     */
    private ButtonGroup RadioButtonGroup = new ButtonGroup();
    private final JPanel queryPanel = new JPanel(); //south panel
    private final JPanel controlPanel = new JPanel(); //east panel
    private final JPanel treePanel = new JPanel(); //center panel
    private final JButton addButton = new JButton();
    private final JButton removeButton = new JButton();
    private final JButton clearPlanButton = new JButton();
    private final JButton savePlanButton = new JButton();
    private final JButton loadPlanButton = new JButton();
    private final JButton snapshotButton = new JButton();
    private final JPanel chosePanel = new JPanel();
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final JRadioButtonMenuItem orderByButton = new JRadioButtonMenuItem();
    private final JRadioButtonMenuItem groupByButton = new JRadioButtonMenuItem();
    private final JRadioButtonMenuItem joinButton = new JRadioButtonMenuItem();
    private final JRadioButtonMenuItem restrictionButton = new JRadioButtonMenuItem();
    private final JRadioButtonMenuItem projectionButton = new JRadioButtonMenuItem();
    private final JRadioButtonMenuItem productButton = new JRadioButtonMenuItem();
    private final JRadioButtonMenuItem distinctButton = new JRadioButtonMenuItem();
    private final JRadioButtonMenuItem unionButton = new JRadioButtonMenuItem();
    private final JRadioButtonMenuItem intersectButton = new JRadioButtonMenuItem();
    private final JRadioButtonMenuItem minusButton = new JRadioButtonMenuItem();
    private final JRadioButtonMenuItem relationButton = new JRadioButtonMenuItem();
    private final JScrollPane scrollPane = new JScrollPane();
    private final JScrollPane sqlScrollPane = new JScrollPane();
    private final JTextArea textArea = new JTextArea();
    private final JButton showSqlButton = new JButton();
    private final JButton showHideNodesButton = new JButton();
    private final JButton executeButton = new JButton();
    private final JPanel orizButtonPanel = new JPanel();
    private transient JResizer resizer;
    private Font jrsTreeFont;
    private Font jrsButtonFont;
    private Font jrsTimesFont;
    private transient MivaLiaTree tree = new MivaLiaTree();
    private final transient JButton organizePlanButton = new JButton();
    
    /**
     * Forwards resize events to this_componentResized on the enclosing dialog.
     */
    private class ThisComponentListener extends ComponentAdapter {
        @Override
        public void componentResized(ComponentEvent e) {
            LogicPlanEditor.this.this_componentResized(e);
        }
    }

    /**
     * This listener and the ones below are each registered on both the popup item and the panel
     * item of one operator, so either item reaches the same handler. itemStateChanged fires on
     * deselection as well as selection, so each handler gets both kinds of event.
     */
    private class ProjectionButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.projectionButton_itemStateChanged(e);
        }
    }

    private class RestrictionButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.restrictionButton_itemStateChanged(e);
        }
    }

    private class JoinButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.joinButton_itemStateChanged(e);
        }
    }

    private class GroupByButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.groupByButton_itemStateChanged(e);
        }
    }

    private class OrderByButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.orderByButton_itemStateChanged(e);
        }
    }

    private class ProductButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.productButton_itemStateChanged(e);
        }
    }

    private class DistinctButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.distinctButton_itemStateChanged(e);
        }
    }

    private class RelationButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.relationButton_itemStateChanged(e);
        }
    }

    private class UnionButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.unionButton_itemStateChanged(e);
        }
    }

    private class IntersectButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.intersectButton_itemStateChanged(e);
        }
    }

    private class MinusButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.minusButton_itemStateChanged(e);
        }
    }

    private class DivisionButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.divisionButton_itemStateChanged(e);
        }
    }

    //Component initialization
    private void jbInit()
        throws Exception {
        addComponentListener(new ThisComponentListener());
        this.setName("JrsTreeDialog");
        this.getContentPane().setLayout(new BorderLayout());
        this.setTitle("Logical Plan");
        
        // The fields were built by their initializers before this call, so they keep the UI
        // delegates of the previous look and feel unless the component tree is refreshed. If the
        // class is not on the classpath, this throws and aborts jbInit.
        UIManager.setLookAndFeel("smooth.metal.SmoothLookAndFeel");
        
        //import font
        InputStream fis = getClass().getClassLoader().getResourceAsStream("micross.ttf");
        // Loads from the classpath first and falls back to a file in the working directory. If
        // neither exists, FileInputStream throws and the rest of the dialog is never built.
        if (fis==null) {
            File file = new File("micross.ttf");
            fis = new FileInputStream(file);
        }
        // createFont returns a 1-point font, so every use below calls deriveFont to set a usable
        // size.
        jrsTreeFont = Font.createFont(Font.TRUETYPE_FONT, fis);
        fis.close();
        
        fis = getClass().getClassLoader().getResourceAsStream("arialbd.ttf");
        if (fis==null) {
            File file = new File("arialbd.ttf");
            fis = new FileInputStream(file);
        }
        jrsButtonFont = Font.createFont(Font.TRUETYPE_FONT, fis);
        fis.close();
        
        fis = getClass().getClassLoader().getResourceAsStream("times.ttf");
        if (fis==null) {
            File file = new File("times.ttf");
            fis = new FileInputStream(file);
        }
        jrsTimesFont = Font.createFont(Font.TRUETYPE_FONT, fis);
        fis.close();
        
        
        treePanel.setName("treePanel");
        BorderLayout borderLayout = new BorderLayout();
        borderLayout.setVgap(10);
        borderLayout.setHgap(10);
        treePanel.setLayout(borderLayout);
        // Only the width of 340 matters for layout here; the center region's height is set by the
        // dialog.
        treePanel.setPreferredSize(new Dimension(340, 0));
        this.getContentPane().add(treePanel);
        treePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(),
                                                             "Logical Plan"));
        treePanel.add(scrollPane, BorderLayout.CENTER);
        tree.addMouseMotionListener(new ScrollPaneMouseMotionListener());
        scrollPane.setBackground(Color.WHITE);
        // Bars that are always shown keep the viewport size fixed, so it does not jump when the
        // tree grows past the visible area.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        
        this.addWindowListener(new QuitByWindowClosing());
        // Closing the window only notifies QuitByWindowClosing; the dialog stays open unless that
        // listener hides or disposes it.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        
        controlPanel.setName("controlPanel");
        this.getContentPane().add(controlPanel, BorderLayout.EAST);
        controlPanel.setMaximumSize(new Dimension(280, 1000));
        controlPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),
                                                                "Control Panel"));
        // The EAST region uses this preferred width of 265 and stretches the height, so the 0
        // height has no effect. With the panel's default FlowLayout, the 130-px add button and the
        // 250-px operator panel cannot share one 265-px row (5+130+5+250+5 = 395), so the operator
        // panel wraps below the button.
        controlPanel.setPreferredSize(new Dimension(265, 0));
        controlPanel.add(addButton);
        chosePanel.setName("Select Operator");
        controlPanel.add(chosePanel);
        chosePanel.setMaximumSize(new Dimension(270, 1000));
        chosePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                              "Select Operator"));
        chosePanel.setPreferredSize(new Dimension(250, 180));
        // Zero rows means the grid adds rows as needed. The 12 operator items fill 2 columns by 6
        // rows within the 180-px height.
        chosePanel.setLayout(new GridLayout(0,2));
        scrollPane.setBackground(Color.WHITE);
        
        scrollPane.add(tree);
        scrollPane.setViewportView(tree);
        

        // The int 12 widens to float, so this calls deriveFont(style, size) and gives a 12-point
        // plain font.
        addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
        addButton.setActionCommand("add");
        addButton.addActionListener(new AddButtonActionListener());
        addButton.setPreferredSize(new Dimension(130, 45));
        addButton.setText("Operator");
        
        // Alt+D comes from the mnemonic. Ctrl+D below works anywhere in the window because the
        // binding uses WHEN_IN_FOCUSED_WINDOW.
        addButton.setMnemonic(KeyEvent.VK_D);
        addButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ctrl D"),
                "pressit");
        // The event source is addButton, since the binding lives in its input map, so the cast
        // holds. doClick fires AddButtonActionListener just as a mouse click does.
        Action action = 
            new AbstractAction("Press me") {
            public void actionPerformed(ActionEvent e) {
                ((JButton)e.getSource()).doClick();
            }
        };
        // The "pressit" key must match the one put in the input map, or Ctrl+D does nothing.
        addButton.getActionMap().put("pressit", action);

        controlPanel.add(removeButton);
        removeButton.setActionCommand("remove");
        removeButton.addActionListener(new RemoveButtonActionListener());
        removeButton.setPreferredSize(new Dimension(120, 20));
        removeButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
        removeButton.setText("Remove Node");
        RadioButtonGroup.add(projectionButton);
        projectionButton.addItemListener(new ProjectionButtonItemListener());
        popupMenu.add(projectionButton);
        projectionButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        // The "<html>" prefix switches on HTML rendering so that <sup> works. The other popup
        // items have no prefix and render as plain text.
        projectionButton.setText("<html> \u03C0<sup>b</sup>");

        JRadioButtonMenuItem projectionButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem restrictionButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem joinButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem distinctButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem groupByButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem orderByButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem relationButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem productButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem unionButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem intersectButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem minusButton2 = new JRadioButtonMenuItem();
        // Division gets only this panel item; no popup-menu entry is built for it.
        JRadioButtonMenuItem divisionButton2 = new JRadioButtonMenuItem();
        
        RadioButtonGroup.add(projectionButton2);
        projectionButton2.addItemListener(new ProjectionButtonItemListener());
        chosePanel.add(projectionButton2);
        projectionButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        // In HTML text, the FONT FACE in the markup overrides the family of the derived font. The
        // component font still sets the base size.
        projectionButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u03C0<sup>b</sup> Multiset \u03C0</b></FONT>");
        RadioButtonGroup.add(restrictionButton2);
        restrictionButton2.addItemListener(new RestrictionButtonItemListener());
        chosePanel.add(restrictionButton2);
        restrictionButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        restrictionButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u03C3 Selection</b></FONT>");
        RadioButtonGroup.add(restrictionButton);
        restrictionButton.addItemListener(new RestrictionButtonItemListener());
        popupMenu.add(restrictionButton);
        restrictionButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        restrictionButton.setText(" \u03C3 ");
        RadioButtonGroup.add(joinButton2);
        joinButton2.addItemListener(new JoinButtonItemListener());
        chosePanel.add(joinButton2);
        joinButton2.setFont(jrsButtonFont.deriveFont(Font.BOLD, 12));
        joinButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u2A1D Join</b></FONT>");
        RadioButtonGroup.add(joinButton);
        joinButton.addItemListener(new JoinButtonItemListener());
        popupMenu.add(joinButton);
        joinButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        joinButton.setText(" \u2A1D");
        chosePanel.add(distinctButton2);
        distinctButton2.addItemListener(new DistinctButtonItemListener());
        RadioButtonGroup.add(distinctButton2);
        distinctButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        distinctButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u03B4 Distinct</b></FONT>");
        popupMenu.add(distinctButton);
        distinctButton.addItemListener(new DistinctButtonItemListener());
        RadioButtonGroup.add(distinctButton);
        distinctButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        distinctButton.setText(" \u03B4 ");
        RadioButtonGroup.add(groupByButton);
        groupByButton.addItemListener(new GroupByButtonItemListener());
        popupMenu.add(groupByButton);
        groupByButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        groupByButton.setText(" \u03B3 ");
        RadioButtonGroup.add(groupByButton2);
        groupByButton2.addItemListener(new GroupByButtonItemListener());
        chosePanel.add(groupByButton2);
        groupByButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        groupByButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u03B3 Grouping</b></FONT>");
        RadioButtonGroup.add(orderByButton);
        orderByButton.addItemListener(new OrderByButtonItemListener());
        popupMenu.add(orderByButton);
        orderByButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        orderByButton.setText(" \u03C4 ");
        RadioButtonGroup.add(orderByButton2);
        orderByButton2.addItemListener(new OrderByButtonItemListener());
        chosePanel.add(orderByButton2);
        orderByButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        orderByButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u03C4 Sort</b></FONT>");
        popupMenu.add(productButton);
        productButton.addItemListener(new ProductButtonItemListener());
        RadioButtonGroup.add(productButton);
        productButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        productButton.setText(" \u00D7 ");
        chosePanel.add(productButton2);
        productButton2.addItemListener(new ProductButtonItemListener());
        RadioButtonGroup.add(productButton2);
        productButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        productButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u00D7 Times</b></FONT>");
        popupMenu.add(relationButton);
        relationButton.addItemListener(new RelationButtonItemListener());
        RadioButtonGroup.add(relationButton);
        relationButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        relationButton.setText(" R ");
        chosePanel.add(relationButton2);
        relationButton2.addItemListener(new RelationButtonItemListener());
        RadioButtonGroup.add(relationButton2);
        relationButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        relationButton2.setText("<html><FONT FACE=\"Helvetica\"><b> R Relation</b></FONT>");
        popupMenu.add(unionButton);
        unionButton.addItemListener(new UnionButtonItemListener());
        RadioButtonGroup.add(unionButton);
        unionButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        unionButton.setText(" \u222A ");
        chosePanel.add(unionButton2);
        unionButton2.addItemListener(new UnionButtonItemListener());
        RadioButtonGroup.add(unionButton2);
        unionButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        unionButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u222A Union</b></FONT>");
        unionButton2.setRolloverEnabled(true);
        popupMenu.add(intersectButton);
        intersectButton.addItemListener(new IntersectButtonItemListener());
        RadioButtonGroup.add(intersectButton);
        intersectButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        intersectButton.setText(" \u2229 ");
        chosePanel.add(intersectButton2);
        intersectButton2.addItemListener(new IntersectButtonItemListener());
        RadioButtonGroup.add(intersectButton2);
        intersectButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        intersectButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u2229 Intersection</b></FONT>");
        popupMenu.add(minusButton);
        minusButton.addItemListener(new MinusButtonItemListener());
        RadioButtonGroup.add(minusButton);
        minusButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        minusButton.setText(" \u2013 ");
        chosePanel.add(minusButton2);
        minusButton2.addItemListener(new MinusButtonItemListener());
        RadioButtonGroup.add(minusButton2);
        minusButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        minusButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u2013 Difference</b></FONT>");
        chosePanel.add(divisionButton2);
        divisionButton2.addItemListener(new DivisionButtonItemListener());
        RadioButtonGroup.add(divisionButton2);
        divisionButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        divisionButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u00F7 Division</b></FONT>");
        controlPanel.add(savePlanButton);
        savePlanButton.addActionListener(new SavePlanButtonActionListener());
        savePlanButton.setActionCommand("save");
        savePlanButton.setPreferredSize(new Dimension(120, 20));
        savePlanButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
        savePlanButton.setText("Save Plan");
        controlPanel.add(loadPlanButton);
        loadPlanButton.addActionListener(new LoadPlanButtonActionListener());
        loadPlanButton.setActionCommand("load");
        loadPlanButton.setPreferredSize(new Dimension(120, 20));
        loadPlanButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
        loadPlanButton.setText("Load Plan");

        //This is the South panel for the query window
        queryPanel.setPreferredSize(new Dimension(400, 70));
        queryPanel.setLayout(new BorderLayout());
        this.getContentPane().add(queryPanel,  BorderLayout.SOUTH);
        // The resizer is built around queryPanel and later takes its place in the SOUTH region.
        resizer = new JResizer(queryPanel);
        // queryPanel has not been laid out yet, so its size and position are all zero here. Real
        // bounds come from the layout pass.
        Dimension bounds = queryPanel.getSize();
        resizer.setBounds(queryPanel.getX(),queryPanel.getY(), bounds.width, bounds.height);
        resizer.setDialog(this, getContentPane());
        // BorderLayout holds one component per region, so this replaces queryPanel in SOUTH with
        // the resizer.
        this.getContentPane().add(resizer,  BorderLayout.SOUTH);
        resizer.invalidate();
        
        //TEXT AREA
        queryPanel.add(sqlScrollPane); 
        sqlScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK,1),
                                                                "Query"));
        sqlScrollPane.setViewportView(textArea);
        // The query area is for display only and cannot be typed into.
        textArea.setEditable(false);     
        
        //TEXT FONT
        textArea.setFont(new Font("Lucida Console", Font.PLAIN, 12));
        

        queryPanel.add(orizButtonPanel, BorderLayout.NORTH);
        // Under BorderLayout NORTH only the 20-px height counts; the width stretches. FlowLayout's
        // default 5-px vertical gap places the 15-px buttons at 5..20, so they fill the 20-px
        // height exactly.
        orizButtonPanel.setPreferredSize(new Dimension(0,20));
        
        
        controlPanel.add(clearPlanButton);
        clearPlanButton.addActionListener(new ExecutePlanButtonActionListener());
        clearPlanButton.setActionCommand("clearPlan");
        clearPlanButton.setPreferredSize(new Dimension(120, 20));
        clearPlanButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
        clearPlanButton.setText("Clear Plan");
        
        orizButtonPanel.add(organizePlanButton);
        organizePlanButton.addActionListener(new OrganizePlanButtonActionListener());
        organizePlanButton.setPreferredSize(new Dimension(120, 15));
        organizePlanButton.setActionCommand("organizePlan");
        organizePlanButton.setText("Organize Plan");

        orizButtonPanel.add(showHideNodesButton);
        showHideNodesButton.addActionListener(new ShowHideNodesButtonActionListener());
        showHideNodesButton.setPreferredSize(new Dimension(120, 15));
        // The command starts as "Hide" to match the initial "Hide Nodes" label.
        showHideNodesButton.setActionCommand("Hide");
        showHideNodesButton.setText("Hide Nodes");
        
        orizButtonPanel.add(executeButton);
        executeButton.addActionListener(new ExecuteButtonActionListener());
        executeButton.setPreferredSize(new Dimension(120, 15));
        executeButton.setActionCommand("Execute");
        executeButton.setText("Execute Plan");
        
        orizButtonPanel.add(showSqlButton);
        showSqlButton.addActionListener(new ShowSqlButtonActionListener());
        showSqlButton.setPreferredSize(new Dimension(100, 15));
        showSqlButton.setActionCommand("showSQL");
        showSqlButton.setText("Show SQL");
        
        controlPanel.add(snapshotButton);
        snapshotButton.addActionListener(new SnapshotButtonActionListener());
        snapshotButton.setActionCommand("snapshot");
        snapshotButton.setPreferredSize(new Dimension(180, 20));
        snapshotButton.setText("Save Plan as Snapshot");
    }

    }
