package mivalia;
import javax.swing.JDialog;

//**************************************************************************************************
//**************************   CLASS  LogicPlanEditor   ****************************************
//*************************************************************************************************

public class LogicPlanEditor extends JDialog {
    
    
//************************************************************************************************
//******************************     AddAStoViewPrefixInQuerySelect   *********************
//************************************************************************************************
// query con più select: cerca la prima SELECT in cui manca un  "AS" per una vista
    private String AddAStoViewPrefixInQuerySelect(String viewsAndquery){
        String  inizioViews = "";
        String  restSelectquery= "";
        String  restQuery= "";
        String  NewtextSELECT= "";

        // Checks the whole text, views included, so a query with no "LTV" is returned unchanged.
        if (viewsAndquery.contains("LTV")) {               // se ci sono viste
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO viewsAndquery ========== : \n"+viewsAndquery);
            // Requires the final query to follow the views as ";\nSELECT". For a views part "V;",
            // idxSELECTquery is 1, inizioViews is "V;", and restSelectquery starts at index 3, on
            // "SELECT".
            int idxSELECTquery = viewsAndquery.indexOf(";\nSELECT"); //indice del separatore viste / query
            inizioViews = viewsAndquery.substring(0,idxSELECTquery+1); // viste
            restSelectquery = viewsAndquery.substring(idxSELECTquery+2,viewsAndquery.length()); // query finale
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO restSelectquery ========== : \n"+restSelectquery);

            // cerca la SELECT dopo idxSELECTquery
            int idxFROM = restSelectquery.indexOf("FROM"); 
            System.out.println("\ncutViewPrefixInQuerySelect INIZIO idxFROM ========== : \n"+idxFROM);
            String textSELECT = restSelectquery.substring(0,idxFROM);
            // Takes exactly the first 16 characters of the head before FROM as the fixed leading
            // part; the head must be at least 16 characters long, or substring throws.
            String tokenSELECT = textSELECT.substring(0,16);
            String SELECTList = textSELECT.substring(16,textSELECT.length());
            // Newlines are removed from the select list before it is handed on; only the
            // 16-character head keeps its layout.
            SELECTList =   SELECTList.replace("\n",""); // CANCELLA EVENTUALI \n RIMASTI  !!!!!!
            restQuery = restSelectquery.substring(idxFROM,restSelectquery.length());
            // Starts the FROM part on a new line, since the select list above no longer has its
            // newlines.
            restQuery =  "\n"+restQuery;
            
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO textSELECT ========== : \n"+textSELECT);
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO tokenSELECT ========== : \n"+tokenSELECT);
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO SELECTList ========== : \n"+SELECTList);
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO restQuery da idxFROM ========== : \n"+restQuery);

            NewtextSELECT = "\n"+tokenSELECT;
            NewtextSELECT = AddAStoViewPrefixInAttrSelect(SELECTList,NewtextSELECT);
            viewsAndquery = inizioViews + NewtextSELECT;

            // viene trovare altra SELECT ??
            if(!restQuery.contains("SELECT")) {
                viewsAndquery = viewsAndquery + restQuery; // CONTROLLARE !!
                return viewsAndquery;
            }
                int idxSELECTrestQuery = restQuery.indexOf("SELECT");
                String  iniziorestQuery= restQuery.substring(0,idxSELECTrestQuery);
                String  restrestQuery = restQuery.substring(idxSELECTrestQuery,restQuery.length());
                
                int idxFROMrestQuery = restrestQuery.indexOf("FROM");
                String textSELECTrestQuery = restrestQuery.substring(0,idxFROMrestQuery);
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO textSELECTrestQuery ========== : \n"+textSELECTrestQuery +
                                "\n idxFROMrestQuery"+idxFROMrestQuery);

                String tokenSELECTrestrestQuery = textSELECTrestQuery.substring(0,16);
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO tokenSELECTrestrestQuery ========== : \n"+tokenSELECTrestrestQuery);

                String SELECTListrestQuery = textSELECTrestQuery.substring(16,textSELECTrestQuery.length());
                SELECTListrestQuery =   SELECTListrestQuery.replace("\n",""); // CANCELLA EVENTUALI \n RIMASTI  !!!
                String newrestQuery=restrestQuery.substring(idxFROMrestQuery,restrestQuery.length());
                newrestQuery =  "\n"+newrestQuery;

                // add AS con questa select
                iniziorestQuery = AddAStoViewPrefixInAttrSelect(SELECTListrestQuery,iniziorestQuery+tokenSELECTrestrestQuery);

                      // The first SELECT is rebuilt from its original list here, so the result
                      // from line 45 is not kept when a second SELECT exists.
                      NewtextSELECT = "\n"+tokenSELECT+SELECTList;
                      viewsAndquery = inizioViews + NewtextSELECT+iniziorestQuery+newrestQuery;

                return viewsAndquery;
        }
        // Reached only when the text has no "LTV"; the input is returned as given.
        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect DEF SENZA VISTE========== : \n"+viewsAndquery);
        return viewsAndquery;
    }

    
    private String AddAStoViewPrefixInQuerySelectOLD(String viewsAndquery){
        String  inizioViews = "";
        String  restSelectquery= "";
        String  restQuery= "";
        String  NewtextSELECT= "";

        if (viewsAndquery.contains("LTV")) {               // se ci sono viste
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO viewsAndquery ========== : \n"+viewsAndquery);
            int idxSELECTquery = viewsAndquery.indexOf(";\nSELECT"); //indice del separatore viste / query
            inizioViews = viewsAndquery.substring(0,idxSELECTquery+1); // viste
            restSelectquery = viewsAndquery.substring(idxSELECTquery+2,viewsAndquery.length()); // query finale
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO restSelectquery ========== : \n"+restSelectquery);

            // cerca la SELECT dopo idxSELECTquery
            int idxFROM = restSelectquery.indexOf("FROM"); 
            String textSELECT = restSelectquery.substring(0,idxFROM);
            String tokenSELECT = textSELECT.substring(0,16);
            String SELECTList = textSELECT.substring(16,textSELECT.length());
            SELECTList =   SELECTList.replace("\n",""); // CANCELLA EVENTUALI \n RIMASTI  !!!!!!
            restQuery = restSelectquery.substring(idxFROM,restSelectquery.length());
            restQuery =  "\n"+restQuery;
            
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO textSELECT ========== : \n"+textSELECT);
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO tokenSELECT ========== : \n"+tokenSELECT);
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO SELECTList ========== : \n"+SELECTList);
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO restQuery da idxFROM ========== : \n"+restQuery);

            // Called here only to print its result; NewtextSELECT below is built by the loop
            // instead.
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect PROVA AddAStoViewPrefixInAttrSelect(SELECTList,NewtextSELECT)========= : \n"+
                                AddAStoViewPrefixInAttrSelect(SELECTList,"\n"+tokenSELECT));
             if (SELECTList.contains("LTV")) {                // se c'e' una view

                String  inizio = "";
                String  fine = "";
                String[] inizioFine =                        // altrimenti divide in due stringhe: inizio e resto resto
                    SELECTList.split(",",2);

                inizio = inizioFine[0];
                fine = inizioFine[1];
                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO LTV========== : \n"+inizio);
                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect FINE ========== : \n"+fine);

                String AviewPrefix = "";
                NewtextSELECT = "\n"+tokenSELECT;
                String  attr= "";
                String viewName = "";
                boolean continua=true;
                int idxDot=-1;
                while(continua){
                    boolean inizioPiuComma = false;
                    if(inizio.contains("LTV")){
                      System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect VISTA  controllo LTV.LTV.Att========== : \n"+ inizio);
                      viewName=Utility_2.prefix(inizio);
                      String afterViewName=Utility_2.suffix(inizio); // elimina  LTV xxx
                      String newAfterViewName="";
                      // Rewrites inizio as viewName + "." + last suffix. The loop ends only once
                      // suffix returns text with no dot.
                      while (afterViewName.contains(".")){    // elimina le altre View
                           newAfterViewName=Utility_2.suffix(afterViewName);
                           afterViewName=newAfterViewName;
                           inizio=viewName+"."+newAfterViewName;
                      }
                      attr=Utility_2.suffix(inizio);
                      System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect VISTA  controllo AS========== : \n"+inizio+" attr "+attr);
                      // AS is added only when the item has no " AS " yet and attr does not already
                      // show up as " attr," or "AS attr" in the items still to come or in those
                      // already written, so the same name is not given twice.
                      if(!inizio.contains(" AS ") && !fine.contains(" "+attr+",") && 
                         !fine.contains("AS "+attr) && !NewtextSELECT.contains(" "+attr+",") && 
                         !NewtextSELECT.contains("AS "+attr)){   
                         System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect VISTA  si mette AS========== : \n"+inizio);
                         // On the last item no comma follows; otherwise the comma is written here
                         // and inizioPiuComma stops line 169 from adding a second one.
                         if(fine.length()==0){
                             NewtextSELECT+=inizio+" AS "+attr;
                            }
                         else { 
                            NewtextSELECT+=inizio+" AS "+attr+",";
                            inizioPiuComma=true;
                         }
                      }
                      else{
                         NewtextSELECT += inizio; 
                      }

                      System.out.println("\nLogicPlanEditor cutViewPrefixInQuerySelect NewtextSELECT  una riscrittura ========== : \n"+NewtextSELECT);

                     }
                    // Items without "LTV" are added as they stand. An item is skipped whenever the
                    // same text already appears in NewtextSELECT.
                    if (NewtextSELECT.contains(inizio)==false) 
                        NewtextSELECT +=inizio;
                    // The last item has been written, so the loop stops with no trailing comma.
                    if(fine.length()==0){
                      continua=false;
                      continue;
                    }
                    if(!inizioPiuComma) 
                        NewtextSELECT+=",";

                    if(fine.contains(",")) {
                        inizioFine = 
                                  fine.split(",",2);
                        inizio = inizioFine[0];
                        fine = inizioFine[1];
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO NEW ========== : \n"+inizio);
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect FINE NEW ========== : \n"+fine);
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect NewtextSELECT  riscritta ========== : \n"+NewtextSELECT);
                    }
                    else {
                        // With no comma left, the rest becomes the last item, and an empty fine
                        // ends the loop on the next pass.
                        inizio = fine;
                        fine = "";
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO NEW ========== : \n"+inizio);
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect FINE NEW ========== : \n"+fine);
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect NewtextSELECT  riscritta ========== : \n"+NewtextSELECT);
                    }
                   }

                // Only the first SELECT is changed on this path; restQuery, including any later
                // SELECT, is appended unchanged.
                viewsAndquery = inizioViews + NewtextSELECT+restQuery;
                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect  FINE  NewtextSELECT ========== : \n"+NewtextSELECT);
                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect  FINE  restQuery  ========== : \n"+restQuery);
                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO e FINE query + vista ========== : \n"+viewsAndquery);
                return viewsAndquery;
            }
            // Reached when the first select list has no "LTV"; that list stays as it is, and only
            // a later SELECT may be changed.
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect query  PRIMA SELECT senza LTVxx.Att  ========== : \n"+viewsAndquery);

            if (restQuery.contains("SELECT")) {
                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect PROVA su  restQuery.contains(SELECT) ========== : \n"+restQuery);
                
                int idxSELECTrestQuery = restQuery.indexOf("SELECT");
                String  iniziorestQuery= restQuery.substring(0,idxSELECTrestQuery);
                String  restrestQuery = restQuery.substring(idxSELECTrestQuery,restQuery.length());
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO restrestQuery ========== : \n"+restrestQuery+"\nidxSELECTrestQuery "+idxSELECTrestQuery);
                
                int idxFROMrestQuery = restrestQuery.indexOf("FROM");
                String textSELECTrestQuery = restrestQuery.substring(0,idxFROMrestQuery);
                        System.out.println("\nAddAStoViewPrefixInQuerySelect INIZIO textSELECTrestQuery ========== : \n"+textSELECTrestQuery +
                                "\n idxFROMrestQuery"+idxFROMrestQuery);

                String tokenSELECTrestrestQuery = textSELECTrestQuery.substring(0,16);
                        System.out.println("\nAddAStoViewPrefixInQuerySelect INIZIO tokenSELECTrestrestQuery ========== : \n"+tokenSELECTrestrestQuery);

                String SELECTListrestQuery = textSELECTrestQuery.substring(16,textSELECTrestQuery.length());
                        System.out.println("\nAddAStoViewPrefixInQuerySelect INIZIO SELECTListrestQuery ========== : \n"+SELECTListrestQuery);
                SELECTListrestQuery =   SELECTListrestQuery.replace("\n",""); // CANCELLA EVENTUALI \n RIMASTI  !!!!!!
                String newrestQuery=restrestQuery.substring(idxFROMrestQuery,restrestQuery.length());
                 System.out.println("\nAddAStoViewPrefixInQuerySelect INIZIO newrestQuery ========== : \n"+newrestQuery);
                 newrestQuery =  "\n"+newrestQuery;


                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect PARAMETRI AddAStoViewPrefixInAttrSelect: SELECTListrestQuery ========== : \n"+SELECTListrestQuery+
                         "\niniziorestQuery \n" +iniziorestQuery +"\nnewrestQuery \n" +newrestQuery );

                // add AS con questa select
                iniziorestQuery=AddAStoViewPrefixInAttrSelect(SELECTListrestQuery,iniziorestQuery+tokenSELECTrestrestQuery);

                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect RISULTATO dopo AddAStoViewPrefixInAttrSelect: iniziorestQuery ========== : \n"
                        + iniziorestQuery+"\n restrestQuery \n"+ newrestQuery);

                      // Rebuilds the first SELECT without its newlines and places the rewritten
                      // inner SELECT after it.
                      NewtextSELECT = "\n"+tokenSELECT+SELECTList;
                      viewsAndquery = inizioViews +  NewtextSELECT+iniziorestQuery+newrestQuery;
                      System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect FINALE MODIFICATO  ========== : \n"+viewsAndquery);

                return viewsAndquery;
            }
            // With no second SELECT, the input is returned unchanged, not the newline-stripped
            // version.
            return viewsAndquery;
        }
        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect DEF SENZA VISTE========== : \n"+viewsAndquery);
        return viewsAndquery;
    }

}
