/*
 * Loads every standard curve set that Ecc4145 accepts, with both polynomial and normal-basis
 * variants, and checks that each one verifies. It also selects parameters from an encoded object
 * identifier and expects false for identifiers and sizes that have no standard set.
 */
package ua.jalnedex.author.cryptolib;

import static org.junit.Assert.*;

import org.junit.Test;

public class StdCurvesTest {

    private static final int[] PB = {163, 167, 173, 179, 191, 233, 257, 307, 367, 431};
    private static final int[] ONB = {173, 179, 191, 233, 431};

    private static void CheckSet(int m, boolean onb) {
        Ecc4145 ecc = new Ecc4145(new Prng4145A());
        assertTrue(m + " " + onb, ecc.SetStdCurve(m, onb));
        assertTrue(ecc.SetStdBasePoint());
        assertTrue(m + " " + onb, ecc.VerifyParams(7));
        // The same set must also verify through EcDHKD.
        assertTrue(new EcDHKD(m, onb, null).VerifyParams(1));
    }

    @Test
    public void everyStandardSetLoadsAndVerifies() {
        for (int m : PB) CheckSet(m, false);
        for (int m : ONB) CheckSet(m, true);
    }

    @Test
    public void standardParamsByEncodedOid() {
        byte[] oid = {0, 6, 13, 42, (byte) 0x86, 0x24, 2, 1, 1, 1, 1, 3, 1, 1, 2, 6};
        Ecc4145 ecc = new Ecc4145(new Prng4145A());
        // Reading starts at offset 1, and the identifier selects the 257-bit set, whose second
        // field value is 12.
        assertTrue(ecc.SetStdParamsByEncodedOid(oid, 1));
        assertEquals(257, ecc.GetBaseField()[0]);
        assertEquals(12, ecc.GetBaseField()[1]);
        assertTrue(ecc.BpPresent);
        oid[13] = 2;
        oid[15] = 4;
        // Changing bytes 13 and 15 selects the 431-bit set, whose last three field values are
        // zero.
        assertTrue(ecc.SetStdParamsByEncodedOid(oid, 1));
        assertArrayEquals(new int[]{431, 0, 0, 0}, ecc.GetBaseField());
        oid[15] = 5;
        assertFalse(ecc.SetStdParamsByEncodedOid(oid, 1));
        oid[13] = 1;
        oid[15] = 10;
        assertFalse(ecc.SetStdParamsByEncodedOid(oid, 1));
        oid[15] = 0;
        oid[4] = 0x2B;
        // Any other byte in the prefix makes the lookup fail.
        assertFalse(ecc.SetStdParamsByEncodedOid(oid, 1));
        assertFalse(ecc.SetStdCurve(239, false));
        // 239 has no set at all, and 163 has no normal-basis variant, in line with the ONB list.
        assertFalse(ecc.SetStdCurve(163, true));
    }
}
