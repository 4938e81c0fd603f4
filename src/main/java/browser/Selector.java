package browser;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

class Selector extends JPanel {

    // ****************************************************************************	

    // this list is always filled with the list of elements contained by the 
    // element selected in the last Selector above.
    private JList list;

    // the component which is the "child" of this object, where this Selector
    // sends data.
    protected JComponent nextComponent;

    // the label at the top of the selector
    private JLabel label;

    // ****************************************************************************	

    protected Selector (JComponent next) {

        nextComponent = next;
        list = new JList ();

        list.setToolTipText ("List of elements: click on an element in this panel to explore it.");
        list.setFont (Const.SelectableFont);

        label = new JLabel (" ");
        label.setToolTipText ("Kind of elements in this panel.");
        label.setFont (Const.SelectableTitleFont);
        label.setEnabled (true);
        label.setBorder (new EtchedBorder ());

        setLayout (new BorderLayout ());
        add ("North", label);
        add ("Center", new JScrollPane (list));
        // Every Selector shares the single listener Const.myListener.
        list.addListSelectionListener (Const.myListener);
    }

    // ****************************************************************************	

    protected void setListData (Vector data) { // data is a Vector whose first
	// element is the name of the selectors (Database, Schema, Table),
	// and the other elements are Selectable objects.

	label.setText (data.elementAt (0).toString ());
	// The list is cloned so that dropping the header does not change the caller's Vector. The
	// clone is shallow, so the Selectable objects themselves are shared.
	Vector elements = (Vector)data.clone ();
	elements.removeElementAt (0);
	list.setListData (elements);
    }

    // ****************************************************************************	

    // clears (recursively) all the next panels.
    private void clearNext () {
	// nextComponent must be either a Selector or a TitledTextArea. Any other type throws
	// ClassCastException here.
	if (nextComponent instanceof Selector)
	    ((Selector)nextComponent).clear();
	else
	    ((TitledTextArea)nextComponent).clear();
    }

    // empties the list in this selector.
    private void clear () {
	// This calls clearNext, which calls clear on the next Selector, so emptying runs down the
	// whole chain and stops at the TitledTextArea.
	list.setModel (Const.emptyListModel);
	label.setText (" ");
	clearNext ();
    }

    // ****************************************************************************	

    public void triggerSelection () {
	// Downstream panels are cleared first, so nothing stale stays shown even when the selection is
	// empty and nothing new is loaded.
	clearNext (); // eliminates material in next Selectable and (recursively) in all the others
	
	if (!list.isSelectionEmpty()) {
	    // The returned Vector must follow the setListData layout: element 0 is the title and the
	    // rest are the entries.
	    Vector v =  ((BrowserWindow.Selectable)list.getSelectedValue ()).doSelection ();

	    if (nextComponent instanceof Selector)
		((Selector)nextComponent).setListData (v);
	    else // it is a TitledTextArea
		((TitledTextArea)nextComponent).setData (v);
	}
    }
    
}
