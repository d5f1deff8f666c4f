/*
 * Tests Ecc4145: setting a custom field, curve and base point and what each setter refuses, the
 * levels of VerifyParams, key generation and public key checks, signing in both bases, base point
 * generation, point compression, point arithmetic and the element conversions. Std builds a ready
 * instance for a standard degree and basis and is also used by the EcDHKD tests. The setters must
 * run in order, field before curve and curve before base point, as the first test's early refusals
 * show.
 */
package ua.jalnedex.author.cryptolib;

import static org.junit.Assert.*;

import java.math.BigInteger;
import org.junit.Test;

public class Ecc4145Test {

    /**
     * b and the order n used with the 163-degree table polynomial; with the standard base point
     * they pass VerifyParams(7).
     */
    private static final String B163 = "5FF6108462A2DC8210AB403925E638A19C1455D21";
    private static final BigInteger N163 = new BigInteger("400000000000000000002BEC12BE2262D39BCF14D", 16);

    /**
     * Both setters are asserted, so an unsupported degree fails here rather than in a later call.
     */
    static Ecc4145 Std(int m, boolean onb) {
        Ecc4145 ecc = new Ecc4145(new Prng4145A());
        assertTrue(ecc.SetStdCurve(m, onb));
        assertTrue(ecc.SetStdBasePoint());
        return ecc;
    }

    @Test
    public void ownParametersAndTheirRejection() throws CloneNotSupportedException {
        Ecc4145 ecc = new Ecc4145(new Prng4145A());
        int[] b = ecc.getElement(B163);
        // SetCurve fails while no base field is set.
        assertFalse(ecc.SetCurve(1, b, N163));
        // Each of these is refused: a zero k3 with nonzero k2, a zero k1, degree 164, k1 equal to
        // m, and a normal basis of degree 163.
        assertFalse(ecc.SetBaseField(163, 7, 6, 0));
        assertFalse(ecc.SetBaseField(163, 0, 6, 3));
        assertFalse(ecc.SetBaseField(164, 7, 6, 3));
        assertFalse(ecc.SetBaseField(163, 163, 6, 3));
        assertFalse(ecc.SetBaseField(163, 0, 0, 0));
        assertTrue(ecc.SetBaseField(163, 7, 6, 3));
        assertArrayEquals(new int[]{163, 7, 6, 3}, ecc.GetBaseField());
        EcPoint p = StdCurves.GetStandardBasePoint(163, false);
        // The base point is refused while no curve is set.
        assertFalse(ecc.SetBasePoint(p));
        assertFalse(ecc.SetCurve(2, b, N163));
        // The F prefix sets bits above m in b; a zero b, n+1, -n and 2n+1 are all refused as well.
        assertFalse(ecc.SetCurve(1, ecc.getElement("F" + B163), N163));
        assertFalse(ecc.SetCurve(1, new int[16], N163));
        assertFalse(ecc.SetCurve(1, b, N163.add(BigInteger.ONE)));
        assertFalse(ecc.SetCurve(1, b, N163.negate()));
        assertFalse(ecc.SetCurve(1, b, N163.shiftLeft(1).add(BigInteger.ONE)));
        assertTrue(ecc.SetCurve(1, b, N163));
        // SignSize is 2 * (163+7)/8 = 42 bytes.
        assertEquals(42, ecc.SignSize);
        Object[] curve = ecc.GetCurve();
        assertEquals(1, curve[0]);
        assertArrayEquals(b, (int[]) curve[1]);
        assertEquals(N163, curve[2]);
        // Setting a curve leaves the base point unset until SetBasePoint.
        assertNull(ecc.GetBasePoint());
        // A zero x and an x with bits above m are refused.
        assertFalse(ecc.SetBasePoint(new EcPoint(new int[16], p.y)));
        assertFalse(ecc.SetBasePoint(new EcPoint(ecc.getElement("F" + B163), p.y)));
        assertTrue(ecc.SetBasePoint(p));
        assertEquals(p, ecc.GetBasePoint());
        assertTrue(ecc.VerifyParams(7));
    }

    @Test
    public void verifyParamsRefusesBadParameters() {
        Ecc4145 ecc = new Ecc4145(new Prng4145A());
        // Level 1 fails with nothing set and with a reducible polynomial, and level 2 fails
        // without a curve.
        assertFalse(ecc.VerifyParams(1));
        // z^163 + z^7 + z^6 + z^5 + 1 is reducible
        assertTrue(ecc.SetBaseField(163, 7, 6, 5));
        assertFalse(ecc.VerifyParams(1));
        assertTrue(ecc.SetBaseField(163, 7, 6, 3));
        assertFalse(ecc.VerifyParams(2));
        int[] b = ecc.getElement(B163);
        // 2^162 + 1 is divisible by 2^54 + 1
        assertTrue(ecc.SetCurve(1, b, BigInteger.ONE.shiftLeft(162).add(BigInteger.ONE)));
        assertFalse(ecc.VerifyParams(2));
        // a prime order of 160 bits is too short
        assertTrue(ecc.SetCurve(1, b, BigInteger.probablePrime(160, new java.util.Random(3))));
        assertFalse(ecc.VerifyParams(2));
        assertTrue(ecc.SetCurve(1, b, N163));
        assertTrue(ecc.VerifyParams(3));
        // Level 4 fails while no base point is set.
        assertFalse(ecc.VerifyParams(4));
        EcPoint p = StdCurves.GetStandardBasePoint(163, false);
        p.y[0] ^= 1;
        // SetBasePoint accepts this point with one bit of y changed, but VerifyParams(4) refuses
        // it.
        assertTrue(ecc.SetBasePoint(p));
        assertFalse(ecc.VerifyParams(4));
    }

    @Test
    public void keysAndTheirChecks() {
        Ecc4145 ecc = Std(163, false);
        BigInteger d = ecc.GeneratePrivateKey();
        EcPoint q = ecc.CalcPublicKey(d);
        assertTrue(ecc.VerifyPublicKey(q));
        // A default EcPoint is the point at infinity, which is not a valid public key.
        assertFalse(ecc.VerifyPublicKey(new EcPoint()));
        EcPoint off = q.newCopy();
        off.y[0] ^= 1;
        // The partial check refuses a point off the curve, and so does the full check.
        assertFalse(ecc.VerifyPublicKeyPartial(off));
        assertFalse(ecc.VerifyPublicKey(off));
        // the point of order 2 added to q: on the curve, but not of order n
        EcPoint t = ecc.ExpandPoint(new int[16]);
        ecc.AfSum(t, q);
        // The partial check accepts this point on the curve; only the full check refuses it.
        assertTrue(ecc.VerifyPublicKeyPartial(t));
        assertFalse(ecc.VerifyPublicKey(t));
        // With no generator, GeneratePrivateKey returns null.
        assertNull(new Ecc4145().GeneratePrivateKey());
    }

    private static void SignAndCheck(Ecc4145 ecc) {
        BigInteger d = ecc.GeneratePrivateKey();
        EcPoint q = ecc.CalcPublicKey(d);
        byte[] hash = Gost28147Test.Bytes(32, 11, 3);
        byte[] sign = ecc.Sign(d, hash);
        assertEquals(ecc.SignSize, sign.length);
        assertTrue(ecc.Check(q, hash, sign));
        // A key for d+1, a truncated signature and an all-zero signature must each fail the check.
        assertFalse(ecc.Check(ecc.CalcPublicKey(d.add(BigInteger.ONE)), hash, sign));
        assertFalse(ecc.Check(q, hash, java.util.Arrays.copyOf(sign, sign.length - 1)));
        assertFalse(ecc.Check(q, hash, new byte[sign.length]));
        hash[0] ^= 1;
        assertFalse(ecc.Check(q, hash, sign));
    }

    @Test
    public void signAndCheckInBothBases() {
        SignAndCheck(Std(257, false));
        SignAndCheck(Std(173, true));
        // Sign returns null when no curve or base point has been set.
        assertNull(new Ecc4145(new Prng4145A()).Sign(BigInteger.ONE, new byte[32]));
    }

    @Test
    public void generateBasePoint() {
        for (boolean onb : new boolean[]{false, true}) {
            Ecc4145 ecc = Std(179, onb);
            // A generated base point must pass the public key check and VerifyParams(4) once it is
            // set, in both bases; with no curve the result is null.
            EcPoint p = ecc.GenerateBasePoint();
            assertTrue(ecc.VerifyPublicKey(p));
            assertTrue(ecc.SetBasePoint(p));
            assertTrue(ecc.VerifyParams(4));
        }
        assertNull(new Ecc4145(new Prng4145A()).GenerateBasePoint());
    }

    @Test
    public void pointCompression() {
        for (boolean onb : new boolean[]{false, true}) {
            Ecc4145 ecc = Std(233, onb);
            for (int i = 0; i < 4; i++) {
                EcPoint q = ecc.CalcPublicKey(ecc.GeneratePrivateKey());
                assertEquals(q, ecc.ExpandPoint(ecc.ShrinkPoint(q)));
            }
            // The point with x = 0 must survive compression and expansion unchanged.
            EcPoint t = ecc.ExpandPoint(new int[16]);
            assertTrue(BaseField.IsZero(t.x));
            assertEquals(t, ecc.ExpandPoint(ecc.ShrinkPoint(t)));
        }
    }

    @Test
    public void pointArithmetic() {
        Ecc4145 ecc = Std(191, true);
        EcPoint p = ecc.GetBasePoint();
        BigInteger a = new BigInteger("123456789abcdef", 16), b = new BigInteger("fedcba987654321", 16);
        EcPoint sum = ecc.ScalarMul(a, p);
        ecc.AfSum(sum, ecc.ScalarMul(b, p));
        // Checks aP + bP = (a+b)P, P + P = 2P, and that adding infinity on either side leaves P
        // unchanged.
        assertEquals(ecc.ScalarMul(a.add(b), p), sum);
        EcPoint twice = p.newCopy();
        ecc.AfSum(twice, p);
        assertEquals(ecc.ScalarMul(BigInteger.valueOf(2), p), twice);
        EcPoint inf = new EcPoint();
        ecc.AfSum(inf, p);
        assertEquals(p, inf);
        ecc.AfSum(inf, new EcPoint());
        assertEquals(p, inf);
        // P + (-P) is the point at infinity, and so is n * P
        EcPoint neg = ecc.ScalarMul(((BigInteger) StdCurves.GetStandardCurve(191, true)[2]).subtract(BigInteger.ONE), p);
        ecc.AfSum(neg, p);
        assertTrue(neg.isInfinity());
        assertTrue(ecc.ScalarMul((BigInteger) StdCurves.GetStandardCurve(191, true)[2], p).isInfinity());
        // the point with x = 0 is its own negative, so its double is the point at infinity
        EcPoint t = ecc.ExpandPoint(new int[16]);
        ecc.AfSum(t, t);
        assertTrue(t.isInfinity());
        // Cleanup leaves the point at infinity, and equals separates P from infinity and from
        // null.
        inf.Cleanup();
        assertTrue(inf.isInfinity());
        assertNotEquals(p, inf);
        assertNotEquals(p, null);
    }

    @Test
    public void conversions() {
        Ecc4145 ecc = Std(163, false);
        int[] b = ecc.getElement(B163);
        // toString prints m/4 hex digits rounded up, in upper case.
        assertEquals(B163, ecc.toString(b));
        byte[] msb = ecc.toByteArray(b);
        assertEquals(21, msb.length);
        assertArrayEquals(b, ecc.fromByteArrayEl(msb));
        byte[] lsb = msb.clone();
        for (int i = 0; i < 21; i++) lsb[i] = msb[20 - i];
        assertArrayEquals(b, ecc.fromByteArrayLsbEl(lsb));
        byte[] hash = new byte[32];
        hash[0] = 5;
        hash[31] = 1;
        // The equality requires byte 0 to be least significant and byte 31, above bit 163, to be
        // dropped.
        assertArrayEquals(ecc.getElement("5"), ecc.getElement(hash));
        // The BigInteger form is lower-case hex.
        assertEquals("400000000000000000002bec12be2262d39bcf14d", ecc.toString(N163));
        // new BigInteger reads the bytes as two's complement, so the equality needs them to read
        // as a positive number.
        assertEquals(N163, new BigInteger(ecc.toByteArray(N163)));
        EcPoint p = ecc.GetBasePoint();
        // The EcPoint byte constructor must read the most-significant-first coordinates back into
        // the same point.
        assertEquals(p, new EcPoint(ecc.toByteArray(p.x), ecc.toByteArray(p.y)));
    }
}
