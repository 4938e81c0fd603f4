/*
 * Represents a binary union node in a logical plan tree, and accepts its two operands only when
 * their attribute names and their attribute types both match. updateMenu runs after a child
 * changes. On a match it takes the left operand's attribute list and passes the update up to the
 * parent. When an operand is missing or the operands differ, it empties the attribute list. Result
 * attributes and result types are read from the right operand. Exceptions raised during the check
 * are shown in a message box and are not propagated.
 */
package mivalia;

import java.awt.Font;
import java.awt.Frame;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.Vector;

import sqlUtility.Errors;
import sqlUtility.VectorUtility;

/**
 * Classe per la rappresentatzione di un nodo di unione
 **/
public class LogicNodeUnion
extends LogicTreeNode {
    private static final long serialVersionUID = 101854219514107705L;
    /**
     * Holds the right operand's attribute types as last computed by attributesTypeResult;
     * getAttributesResult uses its own local list and does not read or write this field.
     */
    private LinkedList<String> attributesResult=new LinkedList<String>();

    /**
     * Costruttore
     */
    public LogicNodeUnion(Font treeFont, LogicPlanEditor _dialog) {
        super(treeFont, _dialog);
        // Two operands are needed before updateMenu will compare anything.
        arity=2;
        setSize(130, 35);
    }

    /**
     * ritorna una stringa rappresentante il tipo del nodo (operazione associata)
     */
    @Override
    public String typeToString() {
        return "<html><font face=\"Times New Roman\"><font size=+1>\u222A</font></font>";
    }
    @Override
    public String typeToStringSimple() {
        return "\u222A ";
    }


/**
 * updateMenu:
 * aggiorna gli attributi e il testo del nodo controllando che i due operandi
 * abbiano gli stessi attributi e gli stessi tipi
 * @param child Nodo figlio del nodo su cui è stato aperto il menu
 */
 @Override
 public void updateMenu(LogicTreeNode child){
  super.updateMenu(child);
  if (child==null)
    return;
  // With an operand missing no comparison is possible, so the node shows only its symbol and
  // exposes no attributes.
  if (left==null || right==null){
     attributes=new LinkedList<String>();
     this.setText(typeToString());
     this.setToolTipText(typeToStringSimple());
     return;
  }
  try
  {

  // Names and types are compared separately, and both comparisons must succeed before the union is
  // accepted.
  Vector attrOpE= vectorFromLinkedList(left.getAttributes());
  Vector attrOpI= vectorFromLinkedList(right.getAttributes());

  System.out.println("\nUnion Attributes arrtOpE "+left.getAttributes()+" Vector "+attrOpE);
  System.out.println("\nUnion Attributes arrtOpI "+right.getAttributes()+" Vector "+attrOpI);

  boolean attributiUguali=VectorUtility.areEquals(attrOpE,attrOpI);

  Vector tipoOpE= vectorFromLinkedList(Utility_2.getAttributeTypes(left.getAttributes(), this));
  Vector tipoOpI= vectorFromLinkedList(Utility_2.getAttributeTypes(right.getAttributes(),this));
  boolean tipiUguali= VectorUtility.areEquals(tipoOpE,tipoOpI);

  System.out.println("\nUnion Attributes tipoOpE "+Utility_2.getAttributeTypes(left.getAttributes(), this)+" Vector "+tipoOpE);
  System.out.println("\nUnion Attributes tipoOpI "+Utility_2.getAttributeTypes(right.getAttributes(), this)+" Vector "+tipoOpI);

  System.out.println("\nUnion Attributi uguali "+attributiUguali+" tipi uguali "+tipiUguali);

        if(attributiUguali && tipiUguali){
          attributes = left.getAttributes();
          this.setText(typeToString());
          this.setToolTipText(typeToStringSimple());
          // The accepted attributes are pushed upward so that the parent can check itself again
          // against this node's new attribute list.
          if (parent != null)
             parent.updateMenu(this);
        }else
        {
            String TIPOE="{( ";
            String TIPOI="{( ";

            // Each operand is written out as name and type pairs for the error message; for
            // example, names A,B with types int,char give {( A int, B char )}, because the
            // substring drops the trailing comma and space.
            for(int i =0; i< attrOpE.size(); i++)
            {
                 TIPOE+=attrOpE.elementAt(i)+" "+tipoOpE.elementAt(i)+", ";
            }
            TIPOE=TIPOE.substring(0, TIPOE.length()-2 )+" )}";

             for(int i =0; i< attrOpI.size(); i++)
            {
               TIPOI+=attrOpI.elementAt(i)+" "+tipoOpI.elementAt(i)+", ";
            }
             TIPOI=TIPOI.substring(0, TIPOI.length()-2 )+" )}";

             System.out.println("\nUnion Tipo Op E "+TIPOE+" I "+TIPOI);
             // After the report the node falls back to an empty attribute list, and the parent is
             // not notified.
             Errors.typeError("Set operator types",TIPOE,TIPOI);
             this.setText(typeToString());
             this.setToolTipText(typeToStringSimple());
             attributes = new LinkedList<String>();
             return;
        }

  }catch (Exception ex)
  {

     // Any exception during the check is shown with its full stack trace in a message box attached
     // to a new frame, and is also printed to standard error.
     Frame f = new Frame();
     f.setSize(200, 200);
     StringWriter sw = new StringWriter();
     PrintWriter pw = new PrintWriter(sw);
     ex.printStackTrace(pw);
     ex.printStackTrace();
     new ExceptionMessageBox(f, sw.toString());
  }



}

 @Override
 public LinkedList <String> attributesTypeResult()
 {
     this.getAttributes();

     // Il tipo del risultato è quello dell'operando destro
     LinkedList <String> attTipo=new LinkedList<String>();
        // Result types come from the right operand alone; with no right operand an empty list is
        // both returned and stored.
        if(right!=null)
           attTipo=right.attributesTypeResult();

         attributesResult=attTipo;
        return attTipo;

 }



   @Override
   public LinkedList<String> getAttributesResult()
    {
          this.getAttributes();
          // This local list shadows the field, so the field keeps whatever attributesTypeResult
          // last stored.
          LinkedList<String> attributesResult=new LinkedList<String>();
          if(right!=null)
             attributesResult=right.getAttributesResult();
          return  attributesResult;
    }



}
