/*
 * Checks Decoder.decodeIdToString on the three tables an order uses: bit sums for surfaces, and
 * plain indexes for ground and object kind. Anything out of range gives empty text.
 */
package de.bridazo.v2;

import static de.bridazo.v2.Decoder.decodeIdToString;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The names that an order carries for the pickers' ids.
 */
public class DecoderTest {

    @Test
    public void surfaceIdsAreSumsOfFlagsNamedHighestFirst() {
        // 2 + 8 sets glatt and gestrichen, and the names come out highest flag first, each
        // followed by a comma and a space.
        assertEquals("gestrichen, glatt, ", decodeIdToString(Constants.OBERFLAECHE_DECODE, 2 + 8));
        assertEquals("unbehandelt, geschützt, gestrichen, rau, glatt, ", decodeIdToString(Constants.OBERFLAECHE_DECODE, 62));
        assertEquals("", decodeIdToString(Constants.OBERFLAECHE_DECODE, 0));
    }

    @Test
    public void idsOutOfRangeDecodeToNothing() {
        // 63 is above 62, the sum of all five flags, and -2 is negative, so both give empty text.
        assertEquals("", decodeIdToString(Constants.OBERFLAECHE_DECODE, 63));
        assertEquals("", decodeIdToString(Constants.OBERFLAECHE_DECODE, -2));
        // The pickers count from 1, the order from 0: nothing chosen gives -1.
        assertEquals("Ziegel", decodeIdToString(Constants.UNTERGRUND_DECODE, 0));
        assertEquals("Metall/Kunststoff", decodeIdToString(Constants.UNTERGRUND_DECODE, 4));
        // UNTERGRUND_DECODE covers indexes 0 to 4, so 5 is one past the end.
        assertEquals("", decodeIdToString(Constants.UNTERGRUND_DECODE, 5));
        assertEquals("", decodeIdToString(Constants.UNTERGRUND_DECODE, -1));
        assertEquals("Auto", decodeIdToString(Constants.OBJECT_ART_DECODE, 5));
        assertEquals("", decodeIdToString(Constants.OBJECT_ART_DECODE, 6));
        assertEquals("", decodeIdToString(Constants.OBJECT_ART_DECODE, -1));
    }
}
