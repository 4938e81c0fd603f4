package algoritmi;

import java.util.Vector;

import operatori.Operator;

import opt.OptimizerOptions;

/**
 * Un algoritmo unario &egrave; tale se accetta in input un solo piano. E'
 * l'estensione di <i>Algorithm</i> per gli algoritmi dotati di un unico
 * input.
 */
public abstract class UnaryAlgorithm extends Algorithm {

    /**
     * la propriet&agrave;&nbsp;<i>arity</i> per un algoritmo unario &egrave;
     * sempre <b>uno</b>.
     */
    public int arity() { return 1; }

    /**
     * Un algoritmo unario, se determinato applicabile, &egrave; sempre
     * applicabile al piano in input, per cui restituisce sempre <i>true</i>.
     */
    public boolean appliable(Operator logic, Algorithm input) throws Exception {
        // makePhysicNode calls this for every enforced input. A subclass that overrides it decides
        // which enforced plans are kept.
        return true;
    }

    /**
     * Restituisce in uscita una copia dell'algoritmo.
     * @param logic operatore logico su cui &egrave; applicato.
     * @param algo piano fisico di input
     * @return un vettore contenente il clone dell'algoritmo in <i>this</i>.
     */
    public Vector applyAlg(Operator logic, Algorithm algo) throws Exception {
        // This overload takes a single plan, and makePhysicNode calls it with each input plan. The
        // result is always exactly one clone.
        Vector algos = new Vector(0,1);
        algos.addElement(clone());
        return algos;
    }

    /**
     * Metodo che costruisce piani fisici a partire dai piani del nodo
     * figlio del nodo logico.
     * @param logic nodo logico di riferimento dell'algoritmo
     * @return un vettore di algoritmi <i>UnaryAlgorithm</i> applicati al
     * nodo logico di riferimento.
     */
    public Vector makePhysicNode(Operator logic) throws Exception {
        if (OptimizerOptions.DEBUG) {
            System.out.println("DEBUG UNARYALGORITHM makePhysicNode di " +
                    logic + " -> " + name());
        }
        /*
         * crea un array vuoto dei piani fisici unari candidati
         */
        Vector newPlans =new Vector(0,1);
        /*
         * riceve l'insieme dei piani prodotti dall'unico nodo figlio.
         */
        Vector inputPlans = logic.input().plans();
        /*
         * per ogni piano algo appartenente a inputPlans
         */
        for(int i = 0; i < inputPlans.size(); i++) {
            /*
             * recupera il piano alla posizione i del vettore dei piani di
             * ingresso, scartando quelli sotto-ottimi
             */
            Algorithm plan = (Algorithm) inputPlans.elementAt(i);
            // Sub-optimal input plans are skipped. With no input plans, or only sub-optimal ones,
            // the result is an empty vector.
            if(!plan.isSubOptimal()) {
                /*
                 * applica gli algoritmi unari al piano di input presente
                 */
                Vector algos = applyAlg(logic, plan);
                if (OptimizerOptions.DEBUG) {
                    System.out.print("UNARYALGORITHM DEBUG makePhysicNode " +
                            "input " + plan);
                    if (algos.size() > 0)
                        System.out.println(">> UNARYALGORITHM DEBUG makePhysicNode " +
                                algos.size() + " modi di applicarlo<<");
                    else
                        System.out.println("UNARYALGORITHM DEBUG makePhysicNode " +
                                       ">>nessun modo di applicarlo<<");
                }
                /*
                 * per ogni algoritmo prodotto dall'applicazione del metodo
                 * applyAlg()
                 */
                for(int j = 0; j < algos.size(); j++) {
                    // Every element returned by applyAlg must be a UnaryAlgorithm, or the cast
                    // fails.
                    UnaryAlgorithm algo = (UnaryAlgorithm) algos.elementAt(j);
                    /*
                     * controllo proprietà fisiche richieste dall'algoritmo,
                     * che possono essere soddisfatte in diversi modi.
                     */
                    Algorithm[] inputs = { plan };
                    // Index 0 names the only input. getEnforced returns the ways of giving plan
                    // the properties algo requires, and each way is tried separately.
                    Vector enforcedPlans = algo.getEnforced(logic,
                            inputs, 0);
                    /*
                     * per ogni modo di soddisfare le proprietà fisiche
                     */
                    for(int r = 0; r < enforcedPlans.size(); r++) {
                        Algorithm enforcedPlan =
                                (Algorithm) enforcedPlans.elementAt(r);
                        
                        /* Controllo l'applicabilità dell'algoritmo a seguito
                         * dell'introduzione di nuove proprietà fisiche.
                         */
                        if (algo.appliable(logic, enforcedPlan)) {
                            // A fresh clone is made for each enforced plan, so binding one does
                            // not overwrite another or algo itself, which is reused for the next
                            // r.
                            UnaryAlgorithm newPlan =
                                    (UnaryAlgorithm) algo.clone();
                            if (OptimizerOptions.DEBUG) {
                                System.out.println("UNARYALGORITHM DEBUG " +
                                        "makePhysicNode " + algo.name() +
                                        " ancora applicabile");
                                System.out.println("UNARYALGORITHM DEBUG " +
                                        "makePhysicNode Rafforzato " +
                                        enforcedPlan);
                            }
                            /*
                             * aggiunge al piano il puntatore al nodo logico
                             * di riferimento e registra il piano rafforzato.
                             * Aggiunge l'insieme di proprietà fisiche.
                             */
                            newPlan.bindToTree(logic, enforcedPlan);
                            // Physical properties are bound after bindToTree, once the plan is
                            // linked to logic and enforcedPlan.
                            newPlan.bindPhysicProp();
                            newPlans.addElement(newPlan);
                            /*
                             * nel caso in cui sia avvenuto un rafforzamento
                             * del piano di input ed esso sia usato, lo
                             * registra tra i nodi di enforcement del suo
                             * nodo logico.
                             */
                            if (enforcedPlan.isEnforced() && 
                                    enforcedPlan.isUsed())
                            {
                                // An input plan is recorded on its own logic node only when it is
                                // both enforced and used.
                                enforcedPlan.logicNode().addEnforcedNode(
                                        enforcedPlan);
                            }
                        } else {
                            // Senza alcune proprietà l'algoritmo non è
                            // eleggibile come piano fisico per il nodo
                            if (OptimizerOptions.DEBUG) {
                                System.out.println("UNARYALGORITHM DEBUG " +
                                        "makePhysicNode " + algo.name() +
                                        " non applicabile per restrizione "+r);
                            }
                        }
                    }
                }
            }
        }
        System.out.println("\n===FINE UNARYALGORITHM makePhysicNode di " + logic);
        return newPlans;
    }
}
