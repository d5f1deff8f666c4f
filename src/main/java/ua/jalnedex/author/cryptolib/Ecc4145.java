package ua.jalnedex.author.cryptolib;

import java.math.BigInteger;
import java.util.Random;

//===========================================================================
// This class implements operations for Elliptic Curves in
// Weierstrass Shortened form in Binary Fields of the 4145 standard
//===========================================================================


public class Ecc4145 {

    private BaseField Gf = new BaseField(0, 0, 0, 0);
    private int EcA;
    private int[] EcB;
    private BigInteger EcN;
    private Random Prng;
    EcPoint EcP;

    private static final byte[] namedCurveOid =
            {6, 13, 42, (byte) 0x86, 0x24, 2, 1, 1, 1, 1, 3, 1};
    private static final int[] namedDgPb = {163, 167, 173, 179, 191,
                                            233, 257, 307, 367, 431};
    private static final int[] namedDgOnb = {173, 179, 191, 233, 431};

    //-----------------------------------------------------------------------
    public boolean BpPresent;
    public int SignSize;
    public int BaseSize;

    //-----------------------------------------------------------------------
    // checks if point is on curve

    private boolean PointOnCurve(EcPoint ePoint) {
        int[] aL = Gf.getElement(ePoint.x);
        int[] cL = Gf.getElement(ePoint.x);
        Gf.Sum(aL, ePoint.y);
        Gf.Mul(aL, ePoint.y);
        Gf.Square(cL);
        if (EcA != 0) Gf.Sum(aL, cL);
        Gf.Mul(cL, ePoint.x);
        Gf.Sum(aL, cL);
        Gf.Sum(aL, EcB);
        return BaseField.IsZero(aL);
    }

    //-----------------------------------------------------------------------
    // generates random number below 2^(bitLength(EcN)-1), uses 'bitLength(EcN)-1' bits

    private BigInteger IntGenRandom() {
        int i;
        int aL = (EcN.bitLength() - 1 + 7) >> 3;
        byte[] aB = new byte[aL];
        byte[] bB = new byte[aL + 1];
        Prng.nextBytes(aB);
        aB[aL - 1] &= 0xFF >>> (8 * aL - (EcN.bitLength() - 1));
        for (i = 0; i < aL; i++) bB[i + 1] = aB[aL - 1 - i];
        return new BigInteger(bB);
    }

    //-----------------------------------------------------------------------
    // checks if integer is prime
    // uses Miller-Rabin algorithm with test base equal to random number

    private boolean IntIsPrime(BigInteger A) {
        final int NTESTS = 50;
        BigInteger U;
        BigInteger A1;
        BigInteger BB;
        int s = 0;
        if (!A.testBit(0) || Prng == null) return false;
        A1 = A.subtract(BigInteger.ONE);
        U = A1;
        while (!U.testBit(0)) {
            U = U.shiftRight(1);
            s++;
        }
        for (int i = 0; i < NTESTS; i++) {
            do BB = IntGenRandom(); while (BB.bitLength() < 2);
            BigInteger Bi = BB.modPow(U, A);
            if (!Bi.equals(BigInteger.ONE) && !Bi.equals(A1)) {
                for (int j = 1; j < s; j++) {
                    Bi = Bi.modPow(BigInteger.valueOf(2), A);
                    if (Bi.equals(BigInteger.ONE)) return false;
                    if (Bi.equals(A1)) break;
                }
                if (!Bi.equals(A1)) return false;
            }
        }
        return true;
    }

    //-----------------------------------------------------------------------
    // checks if MOV condition for curve is satisfied

    private boolean VerifyMOV() {
        BigInteger V = BigInteger.valueOf(2).modPow(BigInteger.valueOf(Gf.fm), EcN);
        BigInteger T = BigInteger.ONE;
        for (int i = 0; i < 32; i++) {
            T = T.multiply(V).mod(EcN);
            if (T.equals(BigInteger.ONE)) return false;
        }
        return true;
    }

    //-----------------------------------------------------------------------
    // converts hash value to Base Field element.
    // If the element is zero then it is replaced by 1.

    private int[] CvHash2Base(byte[] hash) {
        int[] res = Gf.getElement(hash);
        if (BaseField.IsZero(res)) res = Gf.getElementONE();
        return res;
    }

    //-----------------------------------------------------------------------
    // converts Base Field element to integer below 2^(bitLength(EcN)-1)

    private BigInteger CvBase2Int(int[] bFe) {
        int i;
        byte[] aB;
        aB = new byte[((EcN.bitLength() - 1 + 15) >> 3)];
        for (i = 0; i < aB.length - 1; i++)
            aB[aB.length - 1 - i] = (byte) (bFe[i >> 2] >> ((i & 3) * 8));
        aB[1] &= 0xFF >>> (8 * (aB.length - 1) - (EcN.bitLength() - 1));
        return new BigInteger(aB);
    }

    //-----------------------------------------------------------------------
    // packs pair of integers into digest signature,
    // r in first half, s in second half, each little endian

    private byte[] CvInts2Sign(BigInteger r, BigInteger s) {
        byte[] bR = new byte[SignSize];
        byte[] aR = r.toByteArray();
        byte[] aS = s.toByteArray();
        int i, j = SignSize >> 1;
        for (i = 0; i < j; i++) {
            if (i < aR.length) bR[i] = aR[aR.length - 1 - i];
            if (i < aS.length) bR[i + j] = aS[aS.length - 1 - i];
        }
        return bR;
    }

    //-----------------------------------------------------------------------
    // splits digest signature into pair of integers {r, s}

    private BigInteger[] CvSign2Ints(byte[] bR) {
        BigInteger[] Res = new BigInteger[2];
        int i, j = bR.length >> 1;
        byte[] aR = new byte[j + 1];
        for (i = 0; i < j; i++) aR[i + 1] = bR[j - 1 - i];
        Res[0] = new BigInteger(aR);
        for (i = 0; i < j; i++) aR[i + 1] = bR[j + j - 1 - i];
        Res[1] = new BigInteger(aR);
        return Res;
    }

    //-----------------------------------------------------------------------
    // routine for scalar mul, projective addition
    // [x1:z1] = [x1:z1]+[x2:z2], x - affine x of the base point

    private void Madd(int[] x1, int[] z1, int[] x2, int[] z2, int[] x) {
        Gf.Mul(x1, z2);
        Gf.Mul(z1, x2);
        int[] t1 = Gf.getElement(z1);
        Gf.Mul(t1, x1);
        Gf.Sum(z1, x1);
        Gf.Square(z1);
        Gf.copyElement(x, x1);
        Gf.Mul(x1, z1);
        Gf.Sum(x1, t1);
    }

    //-----------------------------------------------------------------------
    // routine for scalar mul, point doubling
    // [x:z] = [x:z]*[2]

    private void Mdbl(int[] x, int[] z) {
        Gf.Square(x);
        Gf.Square(z);
        int[] t1 = Gf.getElement(x);
        Gf.Mul(t1, z);
        Gf.Square(x);
        Gf.Square(z);
        Gf.Mul(z, EcB);
        Gf.Sum(x, z);
        Gf.copyElement(t1, z);
    }

    //-----------------------------------------------------------------------
    // routine for scalar mul, conversion of projective result to affine point
    // with single inversion

    private EcPoint Mxy(int[] x1, int[] z1, int[] x2, int[] z2, int[] x, int[] y) {
        int[] t1 = Gf.getElement(z1);
        Gf.Mul(t1, z2);
        Gf.Mul(z1, x);
        Gf.Sum(z1, x1);
        Gf.Mul(z2, x);
        Gf.Mul(x1, z2);
        Gf.Sum(z2, x2);
        Gf.Mul(z2, z1);
        int[] t2 = Gf.getElement(x);
        Gf.Square(t2);
        Gf.Sum(t2, y);
        Gf.Mul(t2, t1);
        Gf.Sum(t2, z2);
        Gf.Mul(t1, x);
        Gf.Inverse(t1);
        Gf.Mul(t2, t1);
        Gf.Mul(x1, t1);
        Gf.copyElement(x, z1);
        Gf.Sum(z1, x1);
        Gf.Mul(z1, t2);
        Gf.Sum(z1, y);
        return new EcPoint(x1, z1);

    }

    //-----------------------------------------------------------------------
    // point*scalar multiplication by Montgomery ladder

    public EcPoint ScalarMul(BigInteger E, EcPoint k) {
        int i;
        int[] x1 = Gf.getElementONE();
        int[] z1 = Gf.getElementZERO();
        int[] x2 = Gf.getElement(k.x);
        int[] z2 = Gf.getElementONE();
        for (i = Gf.fm - 1; i >= 0; i--) {
            if (E.testBit(i)) {
                Madd(x1, z1, x2, z2, k.x);
                Mdbl(x2, z2);
            }
            else {
                Madd(x2, z2, x1, z1, k.x);
                Mdbl(x1, z1);
            }
        }
        if (BaseField.IsZero(z1)) return new EcPoint();
        else if (BaseField.IsZero(z2)) {
            EcPoint P = k.newCopy();
            Gf.Sum(P.y, P.x);
            return P;
        }
        else return Mxy(x1, z1, x2, z2, k.x, k.y);
    }

    //-----------------------------------------------------------------------
    // point on curve doubling

    private void AfDbl(EcPoint P) {
        int[] t = Gf.getElement(P.x);
        Gf.Inverse(t);
        Gf.Mul(t, P.y);
        Gf.Sum(t, P.x);
        int[] s = Gf.getElement(t);
        Gf.Square(s);
        Gf.Sum(s, t);
        Gf.SumShort(s, EcA);
        Gf.Sum(P.x, s);
        Gf.Mul(P.x, t);
        Gf.Sum(P.x, s);
        Gf.Sum(P.y, P.x);
        Gf.copyElement(s, P.x);

    }

    //-----------------------------------------------------------------------
    // adds point on curve to point on curve, P = P + Q

    public void AfSum(EcPoint P, EcPoint Q) {
        if (P.isInfinity()) P.update(Q.x, Q.y);
        else if (Q.isInfinity());
        else if (BaseField.IsEqual(P.x, Q.x)) {
            // a point with x == 0 is its own negative, its double is infinity
            if (BaseField.IsEqual(P.y, Q.y) && !BaseField.IsZero(P.x)) AfDbl(P);
            else {
                Gf.Clear(P.x);
                Gf.Clear(P.y);
            }
        }
        else {
            int[] t;
            int[] y;
            t = Gf.getElement(P.x);
            Gf.Sum(t, Q.x);
            Gf.Inverse(t);
            y = Gf.getElement(P.y);
            Gf.Sum(y, Q.y);
            Gf.Mul(y, t);
            Gf.copyElement(y, t);
            Gf.Square(t);
            Gf.Sum(t, y);
            Gf.Sum(t, P.x);
            Gf.Sum(t, Q.x);
            Gf.SumShort(t, EcA);
            Gf.Sum(P.x, t);
            Gf.Mul(P.x, y);
            Gf.Sum(P.x, t);
            Gf.Sum(P.y, P.x);
            Gf.copyElement(t, P.x);
        }
    }

    //-----------------------------------------------------------------------
    // Sets base field
    // Input
    //  m - field degree,
    //  k1,k2,k3 - for polynomial base 0 <= k < m,
    // if k1 == 0 (and k2 == k3 == 0) field will be on normal base.
    // k2 and k3 must be both zero or both nonzero.
    // if k1 == 0 && k2 != 0 error.

    public boolean SetBaseField(int m, int k1, int k2, int k3) {
        if (k2 == 0 && k3 != 0 || k2 != 0 && k3 == 0) return false;
        else if (k1 == 0 && k2 != 0) return false;
        else if (!BaseField.DegreeInTab(m, k1 == 0)) return false;
        else if (!(k1 < m && k1 >= 0 && k2 < m && k2 >= 0 && k3 < m && k3 >= 0)) return false;
        else {
            Gf = new BaseField(m, k1, k2, k3);
            EcN = BigInteger.ZERO;
            BpPresent = false;
            SignSize = 0;
            BaseSize = (Gf.fm + 7) >> 3;
            return true;
        }
    }

    //-----------------------------------------------------------------------
    // Sets standard base field
    // Input
    //  m - field degree, bOnb - set field on Optimal Normal Basis
    // returns false if degree m is not in table for requested basis

    public boolean SetStdField(int m, boolean bOnb) {
        if (!BaseField.DegreeInTab(m, bOnb)) return false;
        else {
            Gf = new BaseField(m, bOnb);
            EcN = BigInteger.ZERO;
            BpPresent = false;
            SignSize = 0;
            BaseSize = (Gf.fm + 7) >> 3;
            return true;
        }
    }

    //-----------------------------------------------------------------------
    // returns parameters of Base Field

    public int[] GetBaseField() {
        return Gf.GetMKJL();
    }

    //-----------------------------------------------------------------------
    // returns 'Base field' element for incoming string

    public int[] getElement(String s) {
        return Gf.getElement(s);
    }

    //-----------------------------------------------------------------------
    // returns 'Base field' element for incoming array

    public int[] getElement(byte[] B) {
        return Gf.getElement(B);
    }

    //-----------------------------------------------------------------------
    // returns string presentation of bE

    public String toString(int[] bE) {
        return Gf.toString(bE);
    }

    //-----------------------------------------------------------------------
    // returns hex string presentation of eI
    public String toString(BigInteger eI) {
        return eI.toString(16);
    }

    //-----------------------------------------------------------------------
    // converts bE to byte array

    public byte[] toByteArray(int[] bE) {
        return Gf.toByteArray(bE);
    }

    //-----------------------------------------------------------------------
    // converts eI to byte array

    public byte[] toByteArray(BigInteger eI) {
        return eI.toByteArray();
    }

    //-----------------------------------------------------------------------
    // returns element of Gf from byte array

    public int[] fromByteArrayEl(byte[] B) {
        return BaseField.getElement(B, B.length);
    }

    //-----------------------------------------------------------------------
    // returns element of Gf from byte array with least significant byte first

    public int[] fromByteArrayLsbEl(byte[] B) {
        return BaseField.getElementLSB(B);
    }

    //-----------------------------------------------------------------------
    // Sets curve parameters
    // returns false if input data are not correct, there is no field at all,
    //   'a' != {0,1}, curve.b not in field, curve.b == 0,
    //    'order_curve' not positive,  'order_curve' is even,
    //    order_curve.BitLength() > Gf.fm

    public boolean SetCurve(int b_a, int[] b_b, BigInteger order_curve) {
        if (Gf.fm == 0) return false;
        else if (b_a != 0 && b_a != 1) return false;
        else if (!Gf.OnField(b_b)) return false;
        else if (BaseField.IsZero(b_b) || !order_curve.testBit(0)) return false;
        else if (order_curve.signum() != 1 || order_curve.bitLength() > Gf.fm) return false;
        else {
            EcA = b_a;
            EcB = Gf.getElement(b_b);
            EcN = order_curve;
            BpPresent = false;
            SignSize = 2 * ((EcN.bitLength() + 7) >> 3);
            return true;
        }
    }

    //-----------------------------------------------------------------------
    // Sets the standard field and curve parameters
    // returns false if there is no standard curve for degree m and basis

    public boolean SetStdCurve(int m, boolean bOnb) {
        if (!SetStdField(m, bOnb)) return false;
        else {
            Object[] Sc = StdCurves.GetStandardCurve(m, bOnb);
            if (Sc == null) return false;
            else return SetCurve(((Integer) Sc[0]).intValue(),
                                 (int[]) Sc[1], (BigInteger) Sc[2]);
        }
    }

    //-----------------------------------------------------------------------
    // Gets curve parameters {a, b, order_curve}

    public Object[] GetCurve() throws CloneNotSupportedException {
        return new Object[]{new Integer(EcA), EcB.clone(), EcN};
    }

    //-----------------------------------------------------------------------
    // Sets base point
    // returns false if not (ePoint.x[OnField]) || not (ePoint.y[OnField]) ||
    //  IsZero(ePoint.x)

    public boolean SetBasePoint(EcPoint ePoint) {
        if (EcN.signum() == 0) return false;
        else if (!Gf.OnField(ePoint.x) || !Gf.OnField(ePoint.y)) return false;
        else if (BaseField.IsZero(ePoint.x)) return false;
        else {
            EcP = ePoint.newCopy();
            BpPresent = true;
            return true;
        }
    }

    //-----------------------------------------------------------------------
    // Sets the standard base point
    // returns false if there is no standard base point

    public boolean SetStdBasePoint() {
        if (EcN.signum() == 0) return false;
        EcP = StdCurves.GetStandardBasePoint(Gf.fm, Gf.isOnb());
        if (EcP == null) return false;
        BpPresent = true;
        return true;
    }

    //-----------------------------------------------------------------------
    // returns base point
    // if base point is not present return 'null'

    public EcPoint GetBasePoint() {
        if (!BpPresent) return null;
        else return new EcPoint(EcP.x, EcP.y);
    }

    //-----------------------------------------------------------------------
    // sets curve and base point by one of OID

    public boolean SetStdParamsByEncodedOid(byte[] aB, int Offset) {
        int i, m;
        boolean onb;
        if (aB.length < Offset + 15) return false;
        else if (((aB[Offset + 12]) & 0xFF) > 2 || aB[Offset + 13] != 2) return false;
        else {
            for (i = 0; i < 12; i++) {
                if (namedCurveOid[i] != aB[Offset + i]) return false;
            }
            onb = aB[Offset + 12] == 2;
            if (onb) {
                if (((aB[Offset + 14]) & 0xFF) > 4) return false;
                else m = namedDgOnb[aB[Offset + 14]];
            }
            else {
                if (((aB[Offset + 14]) & 0xFF) > 9) return false;
                else m = namedDgPb[aB[Offset + 14]];
            }
            if (!SetStdCurve(m, onb)) return false;
            return SetStdBasePoint();
        }
    }

    //-----------------------------------------------------------------------
    // generates random base point after base field and curve parameters have been set

    public EcPoint GenerateBasePoint() {
        int T;
        int[] t1 = Gf.getElementZERO();
        int[] t2 = Gf.getElementZERO();
        if (EcN.signum() == 0) return null;
        for (T = 1; T <= 665; T++) {
            if (!Gf.GenRandom(Prng, t1)) return null;
            else {
                int[] c = Gf.getElement(t1);
                Gf.Square(c);
                int[] t = Gf.getElement(c);
                Gf.Mul(t, t1);
                if (EcA != 0) Gf.Sum(t, c);
                Gf.Sum(t, EcB);
                if (Gf.RootOfQuadraticEq(t1, t, t2) != 0) {
                    EcPoint ePoint = new EcPoint(t1, t2);
                    if (VerifyPublicKey(ePoint)) return ePoint;
                }
            }
        }
        return null;
    }

    //-----------------------------------------------------------------------
    // compresses point to its x-component,
    // the lowest bit holds the trace of y/x

    public int[] ShrinkPoint(EcPoint ePoint) {
        int T;
        int[] aL = Gf.getElementZERO();
        if (Gf.fm == 0 || BaseField.IsZero(ePoint.x)) return aL;
        Gf.copyElement(ePoint.x, aL);
        Gf.Inverse(aL);
        Gf.Mul(aL, ePoint.y);
        T = Gf.Trace(aL);
        Gf.copyElement(ePoint.x, aL);
        aL[0] = (aL[0] & ~1) | T;
        return aL;
    }

    //-----------------------------------------------------------------------
    // restores point compressed by ShrinkPoint(EcPoint ePoint)

    public EcPoint ExpandPoint(int[] bS) {
        int T;
        EcPoint ePoint = new EcPoint();
        if (EcN.signum() == 0) return ePoint;
        if (BaseField.IsZero(bS)) {
            Gf.copyElement(EcB, ePoint.y);
            Gf.SquareRoot(ePoint.y);
            return ePoint;
        }
        Gf.copyElement(bS, ePoint.x);
        T = ePoint.x[0] & 1;
        ePoint.x[0] &= ~1;
        if (Gf.Trace(ePoint.x) != EcA) ePoint.x[0] |= 1;
        int[] aL = Gf.getElement(ePoint.x);
        int[] bL = Gf.getElementONE();
        Gf.Inverse(aL);
        Gf.Square(aL);
        Gf.Mul(aL, EcB);
        Gf.Sum(aL, ePoint.x);
        Gf.SumShort(aL, EcA);
        Gf.RootOfQuadraticEq(bL, aL, ePoint.y);
        if (Gf.Trace(ePoint.y) != T) Gf.SumShort(ePoint.y, 1);
        Gf.Mul(ePoint.y, ePoint.x);
        return ePoint;
    }

    //-----------------------------------------------------------------------
    // checks if Q is good for public key, partial
    // returns false if curve is not defined or
    //  not (Q.x[OnField]) || not (Q.y[OnField]) ||
    //  Q.isInfinity || (not IsOnCurve(Q))

    public boolean VerifyPublicKeyPartial(EcPoint Q) {
        if (EcN.signum() == 0) return false;
        else if (!Gf.OnField(Q.x) || !Gf.OnField(Q.y)) return false;
        else if (Q.isInfinity()) return false;
        else if (!PointOnCurve(Q)) return false;
        else return true;
    }

    //-----------------------------------------------------------------------
    // checks if Q is good for public key, full
    // returns false if
    //  not VerifyPublicKeyPartial(Q) or (Q*order_curve is not Infinity)

    public boolean VerifyPublicKey(EcPoint Q) {
        if (!VerifyPublicKeyPartial(Q)) return false;
        else return ScalarMul(EcN, Q).isInfinity();
    }

    //-----------------------------------------------------------------------
    // Check field parameters and curves parameter
    // returns false if  incoming parameters are not satisfy the standart

    public boolean VerifyParams(int Code) {

        if ((Code & 0x01) != 0) {
            if (Gf.fm == 0) return false;
            else if (!Gf.isOnb() && !Gf.PolyInTab() && !Gf.PolyIsPrimitive()) return false;
        }

        if ((Code & 0x02) != 0) {
            if (EcN.signum() == 0) return false;
            else if (!IntIsPrime(EcN)) return false;
            else if (Gf.fm >= 316) {
                if (EcN.bitLength() <= (Gf.fm >> 1) + 3) {
                    BigInteger inBN = new BigInteger(
                            "5A827999FCEF32422CBEC4D9BAA55F4F8EB7B05D449DD426768BD642C199CC8B", 16);
                    inBN = inBN.shiftRight(509 - Gf.fm >> 1).add(BigInteger.ONE);
                    inBN = inBN.multiply(new BigInteger("4"));
                    if (EcN.compareTo(inBN) < 0) return false;
                }
            }
            else if (EcN.bitLength() <= 160) return false;
            if (!VerifyMOV()) return false;
        }

        if ((Code & 0x04) != 0) {
            if (!BpPresent) return false;
            else if (!VerifyPublicKey(EcP)) return false;
        }

        return true;
    }

    //-----------------------------------------------------------------------
    // returns secret key 'bD'

    public BigInteger GeneratePrivateKey() {
        if (!BpPresent || Prng == null) return null;
        BigInteger bD;
        do bD = IntGenRandom(); while (bD.signum() == 0);
        return bD;
    }

    //-----------------------------------------------------------------------
    // returns public key

    public EcPoint CalcPublicKey(BigInteger bD) {
        if (!BpPresent) return null;
        EcPoint q = ScalarMul(bD, EcP);
        Gf.Sum(q.y, q.x);
        return q;
    }

    //-----------------------------------------------------------------------
    // digest sign, retries with a new random number until r and s are nonzero

    public byte[] Sign(BigInteger bD, byte[] bH) {
        BigInteger[] aSign = new BigInteger[2];
        EcPoint k;
        if (!BpPresent || Prng == null) return null;
        while (true) {
            BigInteger e = IntGenRandom();
            k = ScalarMul(e, EcP);
            if (BaseField.IsZero(k.x)) continue;
            int[] t = CvHash2Base(bH);
            Gf.Mul(t, k.x);
            aSign[0] = CvBase2Int(t);
            if (aSign[0].signum() == 0) continue;
            aSign[1] = (aSign[0].multiply(bD)).add(e).mod(EcN);
            if (aSign[1].signum() == 0) continue;
            return CvInts2Sign(aSign[0], aSign[1]);
        }
    }

    //-----------------------------------------------------------------------
    // digest verification

    public boolean Check(EcPoint bQ, byte[] bH, byte[] bSign) {
        int[] t;
        if (!BpPresent || (bSign.length & 1) != 0) return false;
        else {
            BigInteger[] aSign = CvSign2Ints(bSign);
            EcPoint k;
            t = CvHash2Base(bH);
            if (aSign[0].signum() == 0 || aSign[1].signum() == 0) return false;
            else if (aSign[0].compareTo(EcN) >= 0 || aSign[1].compareTo(EcN) >= 0) return false;
            else {
                k = ScalarMul(aSign[1], EcP);
                AfSum(k, ScalarMul(aSign[0], bQ));
                Gf.Mul(t, k.x);
                return ((aSign[0].compareTo(CvBase2Int(t))) == 0);
            }
        }
    }


    //-----------------------------------------------------------------------
    // constructors

    public Ecc4145() {
        EcB = Gf.getElementZERO();
        EcN = BigInteger.ZERO;
    }

    public Ecc4145(Random Rnd) {
        this();
        Prng = Rnd;
    }
}
