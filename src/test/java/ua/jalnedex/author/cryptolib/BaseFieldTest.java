/*
 * Tests the GF(2^m) arithmetic of BaseField in the polynomial basis of degree 163 and the optimal
 * normal basis of degree 173, the degree tables and the irreducibility check, and a signature
 * example run through Ecc4145. CheckRules holds the identities shared by both bases and runs them
 * on elements drawn through Random, which wraps GenRandom. Every generator is seeded, so each run
 * draws the same elements, and the branch counts in CheckRules come out the same each time.
 */
package ua.jalnedex.author.cryptolib;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.util.Random;
import org.junit.Test;

public class BaseFieldTest {

    /**
     * GenRandom returns false only for a null generator or a zero degree, so the assertion stops
     * the later checks from running on an untouched zero element.
     */
    private static int[] Random(BaseField f, Random rnd) {
        int[] a = f.getElementZERO();
        assertTrue(f.GenRandom(rnd, a));
        return a;
    }

    // a * a^-1 = 1, sqrt(a)^2 = a, the trace, and both branches of the quadratic equation
    private static void CheckRules(BaseField f) {
        // Seed 5 fixes the six draws; the final check needs at least one solvable and one
        // unsolvable equation among them, so a new seed or loop count can fail the test even with
        // correct arithmetic.
        Random rnd = new Random(5);
        int roots = 0, none = 0;
        for (int n = 0; n < 6; n++) {
            int[] a = Random(f, rnd);
            // Inverse builds a^(2^m-2) by an addition chain on m-1, so multiplying back by a must
            // give the basis's one, which is bit 0 in the polynomial basis but all m bits in the
            // normal basis.
            int[] b = f.getElement(a);
            f.Inverse(b);
            f.Mul(b, a);
            assertTrue(BaseField.IsEqual(f.getElementONE(), b));
            // SquareRoot squares m-1 times; one more square makes m squarings, and x^(2^m) = x in
            // GF(2^m), so a comes back.
            int[] r = f.getElement(a);
            f.SquareRoot(r);
            f.Square(r);
            assertTrue(BaseField.IsEqual(a, r));
            // Trace(1) is m mod 2, which is 1 for both odd degrees used here, so adding one must
            // flip the trace.
            int[] a1 = f.getElement(a);
            f.SumShort(a1, 1);
            assertEquals(1 - f.Trace(a), f.Trace(a1));
            int[] u = Random(f, rnd), w = Random(f, rnd), z = f.getElementZERO();
            // For nonzero u the result is 2 when Trace(w/u^2) is 0 and 0 otherwise; a zero u would
            // return 1 and fail the else branch.
            int k = f.RootOfQuadraticEq(u, w, z);
            if (k == 2) {
                roots++;
                // Checks z^2 + u*z = w in the form (z + u)*z, which takes a single multiplication.
                int[] y = f.getElement(z);
                f.Sum(y, u);
                f.Mul(y, z);
                assertTrue(BaseField.IsEqual(w, y));
            }
            else {
                none++;
                assertEquals(0, k);
            }
        }
        assertTrue(roots > 0 && none > 0);
        assertEquals(1, f.Trace(f.getElementONE()));
        // With u zero the equation is z^2 = w, which has exactly one root, found by SquareRoot, so
        // squaring z must give back w.
        int[] w = Random(f, rnd), z = f.getElementZERO();
        assertEquals(1, f.RootOfQuadraticEq(f.getElementZERO(), w, z));
        f.Square(z);
        assertTrue(BaseField.IsEqual(w, z));
    }

    @Test
    public void polynomialBasisRules() {
        BaseField f = new BaseField(163, 7, 6, 3);
        CheckRules(f);
        // The 41 hex digits span bits 0 to 163, and OnField needs bit 163 and all above it clear.
        int[] a = BaseField.getElement("5FF6108462A2DC8210AB403925E638A19C1455D21");
        assertTrue(f.OnField(a));
        a[5] |= 8;  // bit 163
        assertFalse(f.OnField(a));
    }

    @Test
    public void fieldTables() {
        // Degree 163 has a polynomial-basis entry but no normal-basis entry, while 509 is in the
        // normal-basis list.
        assertTrue(BaseField.DegreeInTab(163, false));
        assertFalse(BaseField.DegreeInTab(163, true));
        assertTrue(BaseField.DegreeInTab(509, true));
        assertFalse(BaseField.DegreeInTab(164, false));
        assertTrue(new BaseField(163, false).PolyInTab());
        // PolyIsPrimitive squares z m times and compares the result with z; for prime m that holds
        // only for an irreducible polynomial.
        assertTrue(new BaseField(163, 7, 6, 3).PolyIsPrimitive());
        // z^163 + z^7 + z^6 + z^5 + 1 is not in the table and is reducible
        BaseField g = new BaseField(163, 7, 6, 5);
        assertFalse(g.PolyInTab());
        assertFalse(g.PolyIsPrimitive());
        // irreducible, but not the table's polynomial
        BaseField t = new BaseField(167, 35, 0, 0);
        assertFalse(t.PolyInTab());
        assertTrue(t.PolyIsPrimitive());
    }

    @Test
    public void normalBasisRules() {
        // A k1 of zero selects the normal basis; here 2m+1 = 347, and J holds the powers of 2
        // modulo 347 folded into 1..173.
        BaseField f = new BaseField(173, 0, 0, 0);
        CheckRules(f);
        int[] one = f.getElementONE();
        // The normal-basis one is the sum of every basis element, so each of the 173 low bits is
        // set.
        for (int i = 0; i < 173; i++) assertEquals(1, (one[i >> 5] >>> (i & 31)) & 1);
        // Word 5, bit 13 is bit 5*32+13 = 173, the first bit outside the field.
        assertFalse(f.OnField(new int[]{0, 0, 0, 0, 0, 1 << 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
        int[] a = Random(f, new Random(1));
        int[] s = f.getElement(a);
        f.Square(s);
        // Squaring by rotation must agree with the general product taken through the polynomial in
        // g.
        int[] m = f.getElement(a);
        f.Mul(m, a);
        assertTrue(BaseField.IsEqual(s, m));
        // squaring rotates right: bit 0 moves to bit m-1
        int[] r = f.getElementZERO();
        r[0] = 1;
        f.Square(r);
        int[] top = f.getElementZERO();
        // 172 >> 5 = 5 and 172 & 31 = 12 locate bit m-1 = 172.
        top[172 >> 5] = 1 << (172 & 31);
        assertTrue(BaseField.IsEqual(top, r));
    }

    // the standard's signature example on the m=163 curve
    @Test
    public void standardSignatureExample() {
        // nextBytes is overridden to copy the low bytes of this fixed value, so any random bytes
        // the signer draws come from it and the signature is reproducible.
        final byte[] e = BaseField.toByteArrayLSB(BaseField.getElement("1025E40BD97DB012B7A1D79DE8E12932D247F61C6"), 21);
        Ecc4145 ecc = new Ecc4145(new Random() {
            @Override
            public void nextBytes(byte[] b) {
                System.arraycopy(e, 0, b, 0, b.length);
            }
        });
        // The curve is the standard m=163 curve, but the base point is the example's, set
        // explicitly instead of the standard one.
        assertTrue(ecc.SetStdCurve(163, false));
        assertTrue(ecc.SetBasePoint(new EcPoint("72D867F93A93AC27DF9FF01AFFE74885C8C540420",
                                                "02D6CEA958651D601CAA6BACA8469C4390BC635DA")));
        BigInteger d = new BigInteger("183F60FDF7951FF47D67193F8D073790C1C9B5A3E", 16);
        EcPoint q = ecc.CalcPublicKey(d);
        assertEquals(new EcPoint("57DE7FDE023FF929CB6AC785CE4B79CF64ABDC2DA",
                                 "3EC7A7A400715226850A05CA157AE53A5A6B4A4A4"), q);
        // The hash is given as a hex value and stored least significant byte first.
        byte[] hash = BaseField.toByteArrayLSB(
                BaseField.getElement("09C9C44277910C9AAEE486883A2EB95B7180166DDF73532EEB76EDAEF52247FF"), 32);
        byte[] sign = ecc.Sign(d, hash);
        // 42 bytes are two halves of (163+7)/8 = 21 bytes, each half stored least significant byte
        // first.
        assertEquals(42, sign.length);
        byte[] rs = new byte[42];
        System.arraycopy(BaseField.toByteArrayLSB(BaseField.getElement("274EA2C0CAA014A0D80A424F59ADE7A93068D08A7"), 21), 0, rs, 0, 21);
        System.arraycopy(BaseField.toByteArrayLSB(BaseField.getElement("2100D86957331832B8E8C230F5BD6A332B3615ACA"), 21), 0, rs, 21, 21);
        assertArrayEquals(rs, sign);
        assertTrue(ecc.Check(q, hash, sign));
        // Changing a single hash bit must make the check fail.
        hash[3] ^= 1;
        assertFalse(ecc.Check(q, hash, sign));
    }
}
