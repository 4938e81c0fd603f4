package algoritmi;

import GestConc.DeadlockException;

import java.util.Vector;

import operatori.LogicProp;
import operatori.Operator;
import operatori.ViewOp;

import opt.SearchStrategy;

import sqlUtility.HashTable;
import sqlUtility.LTree;
import sqlUtility.StringPair;

import value.physicalOperators.PhysicalOperator;

/**
 * Physical plan node. It is attached to one logical Operator (padre) and to its input plans
 * (figli). used counts the parents that reference it, and deleteNode relies on that count.
 */
public abstract class Algorithm{
  

 
  // variabili d'istanza
  public  SearchStrategy optimizer;
  // figli all'interno dell'albero
  public Algorithm figli[];  
  private Operator padre;
  private PhysicProp phyProp;
  
  // indica numero di padri che usano questo Algorithm
  private  int used = 0;    
  
  //indica se l'Algorithm e' sottoottimale o no..
  public boolean subOpt = false;  
  // indica se l'Algorithm e' ottimo
  public boolean ottimo = true;
  
  private boolean enforced = false;

  
  // Vector di Vector di Algorithm(enforcers):
  // e' un lista di piani che rafforzano le proprietà
  // di tutti gli input, se sono richieste.
  // Struttura:  figlio 1:  rafforz_1, rafforz_2
  //             figlio 2:  rafforz_1, rafforz_2, rafforz_3, rafforz_4
  //                         ecc 
  public Vector enforcers [] = new Vector[0];  
  //l'ordine dichiarato del vettore che si ottiene applicando questo algoritmo.
  // Invece di porlo uguale a null e' stato dichiarato inizialmente come vector vuoto.
  public Vector order = new Vector(0,1);
  
  
  
  
  /**
   * collega il nodo all'albero con piu di 1 figlio
   */
  public void bindToTree(Operator opLogico,Algorithm[] figlio) throws Exception
  { 
    init(opLogico) ;
    // Each child gains one use per call, so binding the same node twice counts its children twice.
    this.figli=figlio;
    // incrementa il numero di usi di ciascun figlio
    for (int i = 0; i < figli.length; i++ ) { figli[i].used++; }
  }
  
  /**
   * collega il nodo all'albero senza figli
   */
  public void bindToTree(Operator opLogico) throws Exception
  {
    init(opLogico);
    
    // se il padre non e' una ViewOP
    if (!(opLogico instanceof ViewOp) )
    {
      // A node whose logical operator is a ViewOp keeps whatever figli it already had, which is
      // null if they were never set.
      this.figli=new Algorithm[0];
      // incrementa il numero di usi di ciascun figlio
      for (int i = 0; i < figli.length; i++ ) { figli[i].used++; }
    }
  
  }
  
  
  
  /**
   * collega il nodo all'albero con 1 figlio
   */
  public void bindToTree(Operator opLogico,Algorithm leftNode) throws Exception
  {
    init(opLogico);
    
    // Children set earlier are only reported on the console and then replaced; their used counts
    // stay as they were.
    if (this.figli != null)
    {
      System.out.println("Caso di figli gia' presenti ");
      System.out.println("figlio "       +  figli[0]);
      System.out.println("nodo "         +  this.getClass().getName());
    } 
    this.figli= new Algorithm[1];
    this.figli[0]= leftNode;
    // incrementa il numero di usi del figlio
    this.figli[0].used ++;
  }
  
  
  /**
   * collega il nodo all'albero con 2 figli
   */
  public void bindToTree(Operator opLogico,Algorithm  leftNode,Algorithm  rightNode) throws Exception
  {
    
    init(opLogico);
    this.figli = new Algorithm[2];
    this.figli[0]=leftNode;
    this.figli[1]=rightNode;
    // incrementa il numero di usi di ciascun figlio
    this.figli[0].used ++;
    this.figli[1].used ++;
  }
  
  /**
   * inizializza l'operatore logico come "padre"
   */
  private void init(Operator opLogico)
  {
    // Enforcers are kept out of the logical operator's plan list, but padre is set for every node.
    enforced=false;
    // Tengo fuori gli enforcers dalla lista dei piani fisici degli operatori
    if (!isEnforcer())
    {
      // inizializza la lista di plan alla posizione nodoLogico
      opLogico.addPlan(this);
    }
    this.padre=opLogico;
  }
  
  /**  
   * crea le proprietà fisiche del nodo
   */
 public void bindPhysicProp() throws Exception
  {
    // Call this after bindToTree. Until then phyProps() is null, and toString and isInteresting
    // read it.
    phyProp = makePhysicProp();
  }
  /**
   * These accessors need a bound node, because padre and figli are null before bindToTree.
   */
  public HashTable hashTable() { return padre.optimizer.hashTable; }
  public int arity ()          { return (figli.length); }
  public Operator logicNode()  { return (padre); }   
  public PhysicProp phyProps() { return (phyProp);  }
  public LogicProp logicProps() { return padre.logicProps();  }
  
  
  /**
   * crea le proprietà fisiche del nodo
   */
  public abstract PhysicProp makePhysicProp() throws Exception;
  public Algorithm input(int n)  { return (this.figli[n]);    }
  public Algorithm input()       { return (this.figli[0]);    }
  public Algorithm leftInput()   { return (this.figli[0]);    }
  public Algorithm rightInput( ) { return (this.figli[1]);    }
  
  
  public boolean isSubOptimal() {return subOpt;}
  public boolean isEnforced()  {return enforced;}
  
  
  /**
   * controlla se l'Algorithm e' usato da qualche padre
   */
  public boolean isUsed() 
  {
    // se e' usato
    if (used>0) {return true;}
    return false;
    
  }
  
  public boolean isInteresting()  {  return (phyProps().isInteresting);  }
  
  
  /**
   * Removes an unused node from its logical operator and releases its inputs. A node that is still
   * used keeps its place in the tree; it is only marked suboptimal and taken off the optimal list.
   */
  public static void deleteNode(Algorithm node)
  {
    if (!node.isUsed())
    {
      if (node.isSubOptimal()) node.logicNode().deleteSubOptPhysicNode(node);
      else                     node.logicNode().deletePhysicNode(node);
      // The decrement runs before the && test, so every child loses one use. Only children of a
      // suboptimal node are deleted recursively, and only when their count reaches zero.
      for (int i = 0; i < node.arity(); i++)
        if ((--node.input(i).used  == 0)&& (node.isSubOptimal())) 
          deleteNode(node.input(i)); 
   }    
    else
    {
      // Se l'Algorithm e' usato ma non e' ottimo, casomai e' un errore..
      if (node.isSubOptimal()) 
      {
        System.out.println("Errore: si cerca di cancellare"
                           +" un nodo usato e non ottimo."
                           +"Situazione impossibile.");
        // Ends the whole JVM with status 1.
        System.exit(1);
      }
      // il nodo usato resta referenziato ma viene marcato come sottoottimale
      node.subOpt = true;
      node.logicNode().deletePhysicNode(node);
    }
  }
  
  
  
  public abstract PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException;
  
  public String toString()
  {
    String Testo=" ";
    Testo += this.logicProps().condition;
    Testo += "[" + this.phyProps().costo + "]" + "\n";
    if (arity()>0)Testo += " ( ";
    for (int i = 0; i < arity(); i++ )
    {
      Testo += figli[i].toString() + " , ";
    }
    if (arity()>0)
    {
      // Drops the ", " of the last " , " separator. For children A and B, " ( A , B , " becomes "
      // ( A , B " before " )" is added.
      Testo = Testo.substring(0, Testo.length()-2); 
      Testo += " )" + "\n ";
    }
    return Testo;
  }
  
  
  /**
   * Unlike bindToTree, these setters leave used counts unchanged.
   */
  public void setLeftFiglio(Algorithm node) { figli[0] = node; }
  public void setRightFiglio(Algorithm node) { figli[1] = node; }
  public void initFigli(int i) { figli =  new Algorithm[i]; }
  
  public abstract String toWindow(int offset);
  public LTree toDisplay() { return new LTree("NON IMPLEMENTATO"); }
  public String viewInf(){return "";}
  public String name() { return this.getClass().getName(); }
  
  
  /**
   * The field defaults to an empty array, so enforcers(n) works only for subclasses that supply
   * one vector per input.
   */
  public Vector[] enforcers() {return (enforcers);}
  public Vector enforcers(int n) {return (enforcers[n]);}
  
  
  // Per ogni piano che descrive l'operatore logico n, permette di
  // ricavare la lista di piani che sono risultato di applicazione di
  // algoritmo 
  public Vector makePhysicNode(Operator nodoLogico) throws Exception 
  {
    // bindToTree comes before bindPhysicProp, so each new plan is already attached to nodoLogico
    // when its properties are built.
    Vector newPlans= new Vector(0,1);
    Vector algos =applyAlg(nodoLogico,new Algorithm[0]);
    
    for (int i=0;i<algos.size();i++)
    {
      Algorithm newPlan = (Algorithm) algos.elementAt(i);
      newPlan.bindToTree(nodoLogico);
      newPlan.bindPhysicProp();
      
      newPlans.addElement(newPlan);   
    }
    return newPlans;
  }
  
  public    Vector applyAlg(Operator nodoLogico,Algorithm[] Risultati) throws Exception 
  {
    Vector algos = new Vector(0,1);
    // By default this yields one copy of this node; what the copy shares is up to each subclass's
    // clone.
    algos.addElement((Algorithm)clone());
    return algos;
  }
  
  // Dato un algoritmo e un nodo di input, genera la lista di proprietà
  // che il nodo di input deve soddisfare per poter far applicare
  // l'algoritmo, altrimenti richiede solo soddisfacimento
  public PhysicProp propsRequired(Operator nodoLogico,Algorithm[] Risultati,int index) throws Exception { return null; }
  
  
  
  // Dato un algoritmo e un nodo di input e l'insieme di piani fisici corrispondenti,
  // verifica se con questi piani fisici qui non c'e' speranza di applicare l'algoritmo
  public boolean appliable(Operator nodoLogico,Algorithm[] Risultati) throws Exception 
  {
    // The base algorithm never rules itself out.
    return true;
  }
  
  
  
  // Per ogni piano dato in input (insieme di alternative che descrivono 
  // l'operatore di input indice) fornisce la lista di insiemi di piani
  // dove ciascun piano è una versione rafforzata del piano di input
  // tutti i piani di uno stesso insieme soddisfano le stesse proprietà
  public Vector getEnforced(Operator nodoLogico,Algorithm []alt, int index) throws Exception 
  {
    
    // The result is the plan itself when no property is required; otherwise it holds the enforced
    // versions of the plan.
    Vector enforced = new Vector(0,1); //Lista di piani che soddisfano proprietà fisiche richieste  
    PhysicProp propsReq = propsRequired(nodoLogico,alt,index);

    Algorithm plan=alt[index];
    
    if (propsReq!=null)                      
    //Entra solo se sono richieste proprietà fisiche.
    {
      if (enforcers==null) //può richiedere di raffforzare le proprietà
      //ma magari non ci sono gli enforcers
      {
        // With no enforcers at all, the list is empty and the input plan is not offered.
        return enforced;
      }
      for (int i=0; i<(enforcers(index).size()); i++)
      {
        
        
        Algorithm rafforzatore = (Algorithm)enforcers(index).elementAt(i);
        Vector proprietaRafforzate = rafforzatore.generatePlanToPlan(nodoLogico,plan,propsReq);
        // An enforcer that produces nothing contributes the unenforced plan once, so the plan can
        // appear more than once. An empty enforcer list for this input yields an empty result.
        if (proprietaRafforzate.size() == 0)  {enforced.addElement (plan);}
        for (int j=0; j < (proprietaRafforzate.size()); j++)
        {
          
          enforced.addElement((Algorithm) proprietaRafforzate.elementAt(j));
          
        }
      }
      return enforced;
    }
    else
    {
      enforced.addElement (plan);
      
    }
    return enforced;
  }
  
  /**
   * Devo ridefinirlo perchè ogni classe può avere una
   * base di variabili diverse
   */
  public abstract Object clone();
  
  
  public String toWindowLeo(long time,String query,String tipo)
  {
    // The base version only reports that it is not overridden, both on the console and in the
    // returned text.
    String errore = "ERROR: calling toWindowLeo not defined ... ";
    System.out.println( errore );
    return errore;
  }
  
  
  //Se l'algoritmo è un Enforcer
  public boolean isEnforcer() 
  {
    // Enforcer subclasses override this, and init then keeps them off the logical operator's plan
    // list.
    return false;
  }
  
  // Dato l'Operatore logico e l'algoritmo di input relaivo, ricava la lista di
  // piani rafforzati da essi...
  public       Vector generatePlanToPlan(Operator nodoLogico, Algorithm InAlgo,PhysicProp RequiredProps) throws Exception{return null;}
  
  public String ResultType(){
    return "";
  }

  public String ResultType(StringPair sp){   
    return "";
  }

  
  
}
