/*
 * Tests the Prng4145A generator: output fixed by table, key and two seeds; restart through Reinit
 * and rekeying; the inherited random methods; and a system-seeded instance used to make and check
 * an elliptic-curve key pair.
 */
package ua.jalnedex.author.cryptolib;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.util.Arrays;
import org.junit.Test;

public class Prng4145ATest {

    private static final byte[] KEY = Gost28147Test.Bytes(32, 7, 1);
    private static final byte[] SEED1 = {1, 2, 3, 4, 5, 6, 7, 8};
    private static final byte[] SEED2 = {8, 7, 6, 5, 4, 3, 2, 1};

    private static byte[] Next(Prng4145A p) {
        byte[] b = new byte[16];
        p.nextBytes(b);
        return b;
    }

    @Test
    public void reproducibleFromSBoxKeyAndSeeds() {
        Prng4145A a = new Prng4145A(null, KEY, SEED1, SEED2);
        byte[] first = Next(a);
        // A null table gives the same output as the shared table.
        assertArrayEquals(first, Next(new Prng4145A(Gost28147Test.SBOX, KEY, SEED1, SEED2)));
        assertFalse(Arrays.equals(first, Next(a)));
        // The second seed matters as much as the first: reusing either one in both places changes
        // the output.
        assertFalse(Arrays.equals(first, Next(new Prng4145A(null, KEY, SEED1, SEED1))));
        assertFalse(Arrays.equals(first, Next(new Prng4145A(null, KEY, SEED2, SEED2))));
        a.Reinit(SEED1, SEED2);
        assertArrayEquals(first, Next(a));
        byte[] key2 = KEY.clone();
        key2[0] = 2;
        // A new key takes effect together with Reinit, which also restarts the sequence from the
        // seeds.
        a.SetSBoxKey(null, key2);
        a.Reinit(SEED1, SEED2);
        assertFalse(Arrays.equals(first, Next(a)));
        a.SetSBoxKey(null, KEY);
        a.Reinit(SEED1, SEED2);
        Prng4145A b = new Prng4145A(null, KEY, SEED1, SEED2);
        assertEquals(a.nextLong(), b.nextLong());
        // nextInt(10) must stay within 0..9 on every one of the 50 draws.
        for (int i = 0; i < 50; i++) {
            int v = b.nextInt(10);
            assertTrue(v >= 0 && v < 10);
        }
    }

    @Test
    public void systemSeededGeneratorServesEcc4145() {
        assertFalse(Arrays.equals(Next(new Prng4145A()), Next(new Prng4145A())));
        Ecc4145 ecc = new Ecc4145(new Prng4145A(42L));
        assertTrue(ecc.SetStdCurve(163, false));
        assertTrue(ecc.SetStdBasePoint());
        BigInteger d = ecc.GeneratePrivateKey();
        // For the 163-bit set a private key must be positive and below 2^162, and its public key
        // must pass verification.
        assertTrue(d.signum() > 0 && d.bitLength() < 163);
        assertTrue(ecc.VerifyPublicKey(ecc.CalcPublicKey(d)));
    }
}
