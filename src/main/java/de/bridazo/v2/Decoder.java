/*
 * Turns numeric ids back into German display labels for three categories, selected by one of the
 * Constants *_DECODE strings. Surface ids are bit sets over 2, 4, 8, 16 and 32 and decode to a
 * comma list. The other two categories are plain array indices.
 */
package de.bridazo.v2;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class Decoder {


    private static Map<Integer, String> oberflaeche = ImmutableMap.<Integer,String>builder()
            .put(2,"glatt")
            .put(4,"rau")
            .put(8,"gestrichen")
            .put(16,"geschützt")
            .put(32,"unbehandelt")
            .build();

    private static String[] untergrund = new String[]{
            "Ziegel",
            "Naturstein",
            "Beton",
            "Putz",
            "Metall/Kunststoff"
    };

    private static String[] objectArt = new String[]{
            "Wohngebäude",
            "Geschäftsgebäude",
            "Ingenieurbauwerk",
            "Denkmal",
            "Zug",
            "Auto"
    };


    /**
     * An unknown input string yields the empty string, and so does an out-of-range id. input must
     * not be null, because a switch on a null String throws NullPointerException.
     */
    public static String decodeIdToString(String input, int id){

        String retVal = "";

        switch (input){

            case Constants.OBERFLAECHE_DECODE:

                if(id < 0 || id > 62)
                    break;

                // Walks the flags from 32 down to 2, so names appear from the highest bit down,
                // and each is followed by ", ", including the last. For id 10 the result is
                // "gestrichen, glatt, ". Bit 1 has no name and is ignored.
                for(int i = 32; i >=2;i /=2){

                    if(containsOberflaeche(id,i))
                        retVal += oberflaeche.get(i) + ", ";

                }
                break;

            case Constants.UNTERGRUND_DECODE:
                // Zero-based: id 0 gives the first entry.
                if(id < 0 || id >= untergrund.length)
                    break;

                retVal = untergrund[id];
                break;

            case Constants.OBJECT_ART_DECODE:
                if(id < 0 || id >= objectArt.length)
                    break;

                retVal = objectArt[id];
                break;

        }
        return retVal;
    }

    /**
     * Reports whether the power of two value is set in range by subtracting powers from 32
     * downward. For range 0 to 63 and value from 2 to 32, this matches (range & value) != 0.
     * Example with range 10 and value 2: 8 is taken off, leaving 2; 4 is skipped; then 2 matches,
     * so the result is true.
     */
    private static boolean containsOberflaeche(int range, int value) {

        int tempO = range;

        for(int i = 32;i>=value;i/=2){

            if(tempO >= i){
               if(value == i)
                   return true;

                tempO -= i;
            }
        }
        return false;
    }

}
