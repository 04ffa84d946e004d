package oiz.labs.quiz.signalisation.tool;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class Tool {

    // Lowercase, unaccented replacement for each Latin-1 character; unmapped entries stay '\0'
    private static char[]  TRF_CHAR=new char[256];
    public  static Random INT_GENERATOR;
    static {
        for(char c='a';c<='z';c++) {
            TRF_CHAR[c]=c;
        }
        for(char c='A';c<='Z';c++) {
            TRF_CHAR[c]=Character.toLowerCase(c);
        }
        for(char c='0';c<='9';c++) {
            TRF_CHAR[c]=c;
        }
        TRF_CHAR['ä']='a';
        TRF_CHAR['â']='a';
        TRF_CHAR['à']='a';
        TRF_CHAR['Ä']='a';
        TRF_CHAR['Â']='a';
        TRF_CHAR['À']='a';

        TRF_CHAR['ë']='e';
        TRF_CHAR['ê']='e';
        TRF_CHAR['è']='e';
        TRF_CHAR['Ë']='e';
        TRF_CHAR['Ê']='e';
        TRF_CHAR['È']='e';
        TRF_CHAR['É']='e';
        TRF_CHAR['é']='e';



        TRF_CHAR['î']='i';
        TRF_CHAR['ï']='i';
        TRF_CHAR['Î']='i';
        TRF_CHAR['Ï']='i';

        TRF_CHAR['Ô']='o';
        TRF_CHAR['Ö']='o';
        TRF_CHAR['ô']='o';
        TRF_CHAR['ö']='o';

        TRF_CHAR['Ü']='u';
        TRF_CHAR['Û']='u';
        TRF_CHAR['Ù']='u';
        TRF_CHAR['ü']='u';
        TRF_CHAR['û']='u';
        TRF_CHAR['ù']='u';

        TRF_CHAR['Ç']='c';
        TRF_CHAR['ç']='c';
        INT_GENERATOR=new Random();
    }

    public static String formatStringNormalizer(String stringToTransform) {

        char[] chR=stringToTransform.toCharArray();
        char[] chT=new char[chR.length];
        int i=0;
        for(char c : chR) {
            try {
                // A char of 256 or above overflows the table index and falls to the catch; digits
                // copy themselves; a char below 256 with no mapping, spaces included, copies '\0'.
                // Output keeps the input length, e.g. "Été!" gives "ete" then '\0'.
                chT[i] = TRF_CHAR[c];
            }catch(Exception ex){
                // characters outside the table become a space
                chT[i] = ' ';
            }
            i++;
        }
        return new String(chT);
    }

    private static HashMap<String, List<Integer>> FAMILY_MAP;

    public static HashMap<String, List<Integer>> getFamilyMap() {
        if(FAMILY_MAP==null)
            FAMILY_MAP=new LinkedHashMap<String,List<Integer>>();
        return FAMILY_MAP;
    }

    public static void putFamily(String key, int id) {
        // This getFamilyMap call creates the map when null, so the direct FAMILY_MAP uses below
        // must stay after it. Duplicate ids are appended again.
        if(!getFamilyMap().containsKey(key))
            FAMILY_MAP.put(key,new LinkedList<Integer>());
        FAMILY_MAP.get(key).add(id);
    }

    public static List<String> getFamilyList() {
        return new LinkedList<String>(getFamilyMap().keySet());
    }

    public static void removeFamilyMap() {
        // The next access starts a new empty map.
        FAMILY_MAP=null;
    }
}
