package algoritmi;

import java.util.Vector;

import operatori.Operator;

import opt.OptimizerOptions;

/**
 * Un algoritmo binario accetta in input due piani: il sinistro (esterno) e il destro (interno).
 */
public abstract class BinaryAlgorithm extends Algorithm {

    public int arity() { return 2; }

    /** Di base l'algoritmo si applica ad ogni coppia di piani, con una sua copia. */
    public Vector applyAlg(Operator logic, Algorithm leftInput, Algorithm rightInput) throws Exception {
        Vector algos = new Vector(0,1);
        algos.addElement(clone());
        return algos;
    }

    public boolean appliable(Operator logic, Algorithm left, Algorithm right) throws Exception {
        return true;
    }

    /**
     * Costruisce i piani del join per ogni coppia di piani non sottoottimi degli input, come fa
     * UnaryAlgorithm.makePhysicNode per un solo input: ogni input riceve le proprieta' che
     * l'algoritmo richiede (getEnforced con indice 0 e 1).
     */
    public Vector makePhysicNode(Operator logic) throws Exception {
        Vector newPlans = new Vector(0,1);
        Vector leftPlans = (Vector) logic.input(0).plans().clone();
        Vector rightPlans = (Vector) logic.input(1).plans().clone();
        for (int i = 0; i < leftPlans.size(); i++) {
            Algorithm left = (Algorithm) leftPlans.elementAt(i);
            for (int j = 0; j < rightPlans.size(); j++) {
                Algorithm right = (Algorithm) rightPlans.elementAt(j);
                if (left.isSubOptimal() || right.isSubOptimal()) continue;
                Vector algos = applyAlg(logic, left, right);
                for (int k = 0; k < algos.size(); k++) {
                    BinaryAlgorithm algo = (BinaryAlgorithm) algos.elementAt(k);
                    Algorithm[] inputs = { left, right };
                    Vector enforcedLeft = algo.getEnforced(logic, inputs, 0);
                    Vector enforcedRight = algo.getEnforced(logic, inputs, 1);
                    for (int l = 0; l < enforcedLeft.size(); l++) {
                        for (int r = 0; r < enforcedRight.size(); r++) {
                            Algorithm eLeft = (Algorithm) enforcedLeft.elementAt(l);
                            Algorithm eRight = (Algorithm) enforcedRight.elementAt(r);
                            if (algo.appliable(logic, eLeft, eRight)) {
                                BinaryAlgorithm newPlan = (BinaryAlgorithm) algo.clone();
                                newPlan.bindToTree(logic, eLeft, eRight);
                                newPlan.bindPhysicProp();
                                newPlans.addElement(newPlan);
                            }
                        }
                    }
                }
            }
        }
        if (OptimizerOptions.DEBUG)
            System.out.println("DEBUG BINARYALGORITHM makePhysicNode " + name() + " " + newPlans.size() + " piani");
        return newPlans;
    }

    /**
     * Cardinalita' stimata del risultato di un piano: i nodi degli operatori insiemistici la
     * tengono in numTuples, gli altri nelle proprieta' logiche.
     */
    public static double card(Algorithm a) {
        if (a instanceof ExceptAlgo) return ((ExceptAlgo) a).numTuples;
        if (a instanceof IntersectAlgo) return ((IntersectAlgo) a).numTuples;
        if (a instanceof UnionAlgo) return ((UnionAlgo) a).numTuples;
        if (a instanceof UnionAllAlgo) return ((UnionAllAlgo) a).numTuples;
        return a.logicProps().numTuples();
    }
}
