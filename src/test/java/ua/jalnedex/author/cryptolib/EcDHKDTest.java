/*
 * Tests EcDHKD key agreement: an ephemeral exchange in both bases, static derivation in each of
 * the six KDF modes with and without SharedInfo, a leading zero byte in the shared x coordinate,
 * the constructors' argument checks, and the conversion helpers. Pairs fills the fields da, db, qa
 * and qb before the static tests read them. The KDF input is rebuilt by hand with Gost34311 to pin
 * its byte layout. A refused derivation is expected to return null, and a bad constructor argument
 * to throw IllegalArgumentException.
 */
package ua.jalnedex.author.cryptolib;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.util.Arrays;
import org.junit.Test;

public class EcDHKDTest {

    /**
     * Each standard mode sits next to its cofactor variant.
     */
    private static final int[] MODES = {EcDHKD.KDF_N739_INTERNATIONAL_STD, EcDHKD.KDF_N739_INTERNATIONAL_COFACTOR,
            EcDHKD.KDF_N739_UA_STD, EcDHKD.KDF_N739_UA_COFACTOR,
            EcDHKD.KDF_N739_FCOMPATIBLE_STD, EcDHKD.KDF_N739_FCOMPATIBLE_COFACTOR};

    @Test
    public void ephemeralKeyAgreement() {
        for (boolean onb : new boolean[]{false, true}) {
            // Each side has its own EcDHKD built from the same degree and basis; the receiver's
            // internal Ecc4145 makes the static key pair.
            EcDHKD sender = new EcDHKD(173, onb, null), receiver = new EcDHKD(173, onb, null);
            Ecc4145 ecc = receiver.GetInternalEcc();
            BigInteger d = ecc.GeneratePrivateKey();
            EcPoint q = ecc.CalcPublicKey(d);
            // sent holds two byte keys and the ephemeral point; the receiver rebuilds both keys
            // from that point and its private key d.
            Object[] sent = sender.DeriveKeySend(q);
            Object[] received = receiver.DeriveKeyReceive((EcPoint) sent[2], d);
            assertEquals(32, ((byte[]) sent[0]).length);
            assertArrayEquals((byte[]) sent[0], (byte[]) received[0]);
            assertArrayEquals((byte[]) sent[1], (byte[]) received[1]);
            assertFalse(Arrays.equals((byte[]) sent[0], (byte[]) sent[1]));
            // Changing one bit of the ephemeral point's x must make DeriveKeyReceive return null
            // instead of a key.
            EcPoint off = ((EcPoint) sent[2]).newCopy();
            off.x[0] ^= 1;
            assertNull(receiver.DeriveKeyReceive(off, d));
        }
    }

    // leading byte of Z = x(k * d * Q) for the cofactor k
    private static int LeadingByte(Ecc4145 ecc, BigInteger d, EcPoint q, int k) {
        // Multiplying d by k first gives the shared point of a cofactor mode; its x is taken most
        // significant byte first.
        return ecc.toByteArray(ecc.ScalarMul(d.multiply(BigInteger.valueOf(k)), q).x)[0];
    }

    private BigInteger da, db;
    private EcPoint qa, qb;

    // static key pairs whose Z has a leading zero byte, or has none with and without the cofactor
    private void Pairs(Ecc4145 ecc, boolean zero) {
        // Draws repeat until the condition holds: with zero set, Z's first byte must be 0, which
        // happens in about one draw in eight because 163 bits leave only three bits in the top
        // byte; otherwise the first byte must be nonzero both with and without the factor 2.
        do {
            da = ecc.GeneratePrivateKey();
            db = ecc.GeneratePrivateKey();
            qa = ecc.CalcPublicKey(da);
            qb = ecc.CalcPublicKey(db);
        } while (zero ? LeadingByte(ecc, da, qb, 1) != 0
                      : LeadingByte(ecc, da, qb, 1) == 0 || LeadingByte(ecc, da, qb, 2) == 0);
    }

    @Test
    public void staticKeyDerivationInEveryMode() throws CloneNotSupportedException {
        // Pairs is called with false, so Z has no leading zero byte, and the FCOMPATIBLE modes
        // yield keys as well.
        EcDHKD a = new EcDHKD(163, false, null), b = new EcDHKD(163, false, null);
        Ecc4145 ecc = a.GetInternalEcc();
        Pairs(ecc, false);
        byte[] info = Gost28147Test.Bytes(64, 3, 1);
        for (int mode : MODES) {
            for (byte[] si : new byte[][]{null, info}) {
                // Each side uses its own private key and the other's public key, so equal keys
                // confirm da*Qb = db*Qa in each mode.
                byte[] k = a.DeriveKeyEx(qb, da, mode, si);
                assertEquals(32, k.length);
                assertArrayEquals(k, b.DeriveKeyEx(qa, db, mode, si));
            }
            // SharedInfo enters the hash, so adding it must change the key; a 63-byte info is
            // refused in every mode.
            assertFalse(Arrays.equals(a.DeriveKeyEx(qb, da, mode, null), a.DeriveKeyEx(qb, da, mode, info)));
            assertNull(a.DeriveKeyEx(qb, da, mode, Arrays.copyOf(info, 63)));
            EcPoint off = qb.newCopy();
            // A point with one bit of y changed must make the derivation return null.
            off.y[1] ^= 1;
            assertNull(a.DeriveKeyEx(off, da, mode, null));
        }
        // Raw integers are accepted as modes, and modes 0 and 1 must give different keys for the
        // same pair.
        assertFalse(Arrays.equals(a.DeriveKeyEx(qb, da, 0, null), a.DeriveKeyEx(qb, da, 1, null)));
        // the KDF input: Z, the counter, then SharedInfo in DER around the 64 bytes of info
        byte[] z = ecc.toByteArray(ecc.ScalarMul(da, qb).x);
        byte[] head = Gost28147Test.Hex("00000001305d300f060b2a862402010101010101050500a0420440");
        byte[] tail = Gost28147Test.Hex("a206040400000100");
        // Feeding the four parts in turn to one Gost34311 must match the INTERNATIONAL_STD key
        // byte for byte, which fixes the order Z, head, info, tail.
        Gost34311 h = new Gost34311();
        h.Hash(z, z.length);
        h.Hash(head, head.length);
        h.Hash(info, 64);
        h.Hash(tail, 8);
        assertArrayEquals(h.HashEnd(), a.DeriveKeyEx(qb, da, EcDHKD.KDF_N739_INTERNATIONAL_STD, info));
        // DeriveKey with true must equal the UA cofactor mode and with false the UA standard mode,
        // the latter also checked across the two parties.
        assertArrayEquals(a.DeriveKeyEx(qb, da, EcDHKD.KDF_N739_UA_COFACTOR, info), a.DeriveKey(qb, da, true, info));
        assertArrayEquals(b.DeriveKeyEx(qa, db, EcDHKD.KDF_N739_UA_STD, null), a.DeriveKey(qb, da, false, null));
        // a point of order 2 n is refused unless the cofactor mode clears it
        EcPoint t = ecc.ExpandPoint(new int[16]);
        ecc.AfSum(t, qb);
        assertNull(a.DeriveKeyEx(t, da, EcDHKD.KDF_N739_UA_STD, null));
        // Mode 3 must give the same key for t as for qb, since doubling the scalar removes the
        // added order-2 part.
        assertArrayEquals(a.DeriveKeyEx(qb, da, 3, null), a.DeriveKeyEx(t, da, 3, null));
        // on a curve with a = 0 the cofactor mode refuses the point of order 2 itself
        EcDHKD c = new EcDHKD(173, false, null);
        assertNull(c.DeriveKeyEx(c.ExpandPoint(new int[16]), da, EcDHKD.KDF_N739_UA_COFACTOR, null));
    }

    @Test
    public void leadingZeroOfZ() throws CloneNotSupportedException {
        EcDHKD a = new EcDHKD(163, false, null), b = new EcDHKD(163, false, null);
        Ecc4145 ecc = a.GetInternalEcc();
        Pairs(ecc, true);
        // With a leading zero byte in Z, FCOMPATIBLE_STD returns null on both sides, while UA_STD
        // still agrees and differs from INTERNATIONAL_STD.
        assertNull(a.DeriveKeyEx(qb, da, EcDHKD.KDF_N739_FCOMPATIBLE_STD, null));
        assertNull(b.DeriveKeyEx(qa, db, EcDHKD.KDF_N739_FCOMPATIBLE_STD, null));
        byte[] ua = a.DeriveKeyEx(qb, da, EcDHKD.KDF_N739_UA_STD, null);
        assertArrayEquals(ua, b.DeriveKeyEx(qa, db, EcDHKD.KDF_N739_UA_STD, null));
        assertFalse(Arrays.equals(ua, a.DeriveKeyEx(qb, da, EcDHKD.KDF_N739_INTERNATIONAL_STD, null)));
    }

    @Test
    public void constructors() throws CloneNotSupportedException {
        Object[] c = StdCurves.GetStandardCurve(163, false);
        EcPoint p = StdCurves.GetStandardBasePoint(163, false);
        // Explicit parameters: the table polynomial, a = 1, b and n from the standard curve array,
        // and its base point, with the three trailing arguments left null.
        EcDHKD own = new EcDHKD(163, 7, 6, 3, 1, (int[]) c[1], (BigInteger) c[2], p, null, null, null);
        assertTrue(own.VerifyParams(7));
        assertEquals(p, own.GetInternalEcc().GetBasePoint());
        // 5P, another point of the same subgroup, is accepted by the constructor that takes
        // degree, basis and base point.
        EcPoint p2 = own.GetInternalEcc().ScalarMul(BigInteger.valueOf(5), p);
        assertEquals(p2, new EcDHKD(163, false, p2, null, null, null).GetInternalEcc().GetBasePoint());
        for (boolean onb : new boolean[]{false, true}) {
            // The constructor that takes an Ecc4145 must carry over its field and base point in
            // both bases.
            Ecc4145 src = Ecc4145Test.Std(179, onb);
            EcDHKD copy = new EcDHKD(src, null);
            assertArrayEquals(src.GetBaseField(), copy.GetInternalEcc().GetBaseField());
            assertEquals(src.GetBasePoint(), copy.GetInternalEcc().GetBasePoint());
            assertTrue(copy.VerifyParams(7));
        }
        // Zeroing x while keeping y gives a base point the constructors must refuse.
        EcPoint bad = p.newCopy();
        bad.x = new int[16];
        Runnable[] wrong = {
            () -> new EcDHKD(164, 7, 6, 3, 1, (int[]) c[1], (BigInteger) c[2], p, null, null, null),
            () -> new EcDHKD(163, 7, 6, 3, 2, (int[]) c[1], (BigInteger) c[2], p, null, null, null),
            () -> new EcDHKD(163, 7, 6, 3, 1, (int[]) c[1], (BigInteger) c[2], bad, null, null, null),
            () -> new EcDHKD(239, false, null),
            () -> new EcDHKD(163, false, bad)};
        // Each lambda passes exactly one bad argument and must throw IllegalArgumentException; any
        // other exception fails the test.
        for (Runnable r : wrong) {
            try {
                r.run();
                fail();
            }
            catch (IllegalArgumentException e) {
                // expected
            }
        }
    }

    @Test
    public void conversions() {
        EcDHKD k = new EcDHKD(163, false, null);
        String hex = "5FF6108462A2DC8210AB403925E638A19C1455D21";
        int[] e = EcDHKD.getElement(hex);
        byte[] msb = k.toByteArray(e);
        byte[] lsb = k.toByteArrayLsb(e);
        // 21 = (163+7)/8 bytes, and the two byte forms are reversals of each other, so msb[0]
        // equals lsb[20].
        assertEquals(21, lsb.length);
        assertEquals(msb[0], lsb[20]);
        assertArrayEquals(e, EcDHKD.getElementMSB(msb));
        assertArrayEquals(e, k.fromByteArrayEl(msb));
        assertArrayEquals(e, EcDHKD.getElementLSB(lsb));
        EcPoint q = k.GetInternalEcc().CalcPublicKey(BigInteger.TEN);
        // Compressing a public key and expanding it again must return the same point.
        assertEquals(q, k.ExpandPoint(k.ShrinkPoint(q)));
    }
}
