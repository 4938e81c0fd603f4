package value.physicalOperators;

import GestConc.DeadlockException;

import GestoreHeapFile.GenericHeapFile;
import GestoreHeapFile.GestoreRecord.Record;

import GestoreIteratori.IteratoriHeapFile.BackScanHeapFile;
import GestoreIteratori.IteratoriHeapFile.IteratoreHeapFile;
import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.Expression;

import sqlUtility.KSQL;
import sqlUtility.Misc;
import sqlUtility.StringPair;

import windows.MyPrintWriter;

/**
 * Scorrimento di uno heap file: restituisce i record che soddisfano la condizione di open (o di
 * reset), tenendone uno di anticipo in nextRecord.
 */
public class PhyOp_TableScan extends PhysicalOperator {
  IteratoreHeapFile scanHF = null; //iteratore dello heap file
  GenericHeapFile hf = null;       //heap file della tabella tableName
  String correlationName;          //alias della tabella
  String tableName;

  String mod; //se mod="f" restituisce la tabella nell'ordine di registrazione
              //altrimenti la legge al contrario

  // Tabella del catalogo: attributi e tipi vengono dal catalogo.
  public PhyOp_TableScan(StringPair nameTablCorrIde, String mod, MyPrintWriter output) throws DeadlockException {
    this(nameTablCorrIde, GC_SYSCOLS.getAttrRel(nameTablCorrIde.first()),
            GC_SYSCOLS.getTypeRel(nameTablCorrIde.first()), mod, output);
  }

  // File temporaneo: attributi, nomi con alias e tipi sono dati.
  public PhyOp_TableScan(StringPair nameTablCorrIde, Vector attributes, Vector attrCor, Vector type, String mod, MyPrintWriter output) {
    this(nameTablCorrIde, attributes, type, mod, output);
    this.attrCor = attrCor;
  }

  public PhyOp_TableScan(StringPair nameTablCorrIde, Vector attributes, Vector type, String mod, MyPrintWriter output) {
    this.mod = mod;
    tableName = nameTablCorrIde.first();
    correlationName = nameTablCorrIde.second();
    this.attributes = attributes;
    this.type = type;
    this.output = output;
    attrTab = Misc.prefissa(attributes, tableName);
    if (correlationName != null) {
      attrCor = Misc.prefissa(attributes, correlationName);
    }
  }

  public void open(Expression conditionOpen, TyEnvVal venv) throws Exception {
    condOpen = conditionOpen;
    hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), tableName, KSQL.transId);
    if (mod.equals("f")) {
      scanHF = new ScanHeapFile(hf);
    } else {
      scanHF = new BackScanHeapFile(hf);
    }
    nextRecord = getNextRecord(venv);
  }

  // Primo record, dalla posizione dell'iteratore, che soddisfa condOpen; rid diventa il suo Rid.
  private Record getNextRecord(TyEnvVal venv) throws Exception {
    while (!scanHF.HFS_isDone()) {
      rid = scanHF.HFS_getCurrent();
      Record theRecord = hf.HF_getRecord(rid);
      scanHF.HFS_next();
      if (testCondition(theRecord, condOpen, venv)) {
        return theRecord;
      }
    }
    return new Record("");
  }

  // Restituisce il record di anticipo, legge il successivo e lega quello restituito in venv.
  public Record next(TyEnvVal venv) throws Exception {
    currentRecord = nextRecord;
    nextRecord = getNextRecord(venv);
    insertInEnv(venv, currentRecord);
    countResult++;
    return currentRecord;
  }

  public void reset(Expression conditionOpen, TyEnvVal venv) throws Exception {
    condOpen = conditionOpen;
    scanHF.HFS_reset();
    nextRecord = getNextRecord(venv);
  }

  public void close() throws DeadlockException {
    scanHF.HFS_close();
    hf.HF_close();
  }
}
