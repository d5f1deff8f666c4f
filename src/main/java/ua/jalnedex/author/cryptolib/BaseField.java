package ua.jalnedex.author.cryptolib;

import java.util.Random;

//===========================================================================
// This class implements arithmetic of the binary field GF(2^m) of the 4145
// standard in polynomial basis or in optimal normal basis (type II).
// Elements are int[16], word 0 least significant, bit i of word j is
// bit 32*j+i.
//===========================================================================


class BaseField {

    // field polynomials of the standard's table {m, k1, k2, k3}
    private static final int[][] PbTab = {
            {163, 7, 6, 3}, {167, 6, 0, 0}, {173, 10, 2, 1}, {179, 4, 2, 1},
            {191, 9, 0, 0}, {233, 9, 4, 1}, {239, 15, 2, 1}, {251, 14, 4, 1},
            {257, 12, 0, 0}, {281, 9, 4, 1}, {293, 11, 6, 1}, {307, 8, 4, 2},
            {359, 18, 4, 2}, {367, 21, 0, 0}, {419, 21, 14, 1}, {431, 5, 3, 1},
            {443, 28, 3, 1}, {491, 17, 6, 2}, {509, 23, 3, 2}};
    // degrees with an optimal normal basis
    private static final int[] OnbTab = {173, 179, 191, 233, 239, 251, 281,
                                         293, 359, 419, 431, 443, 491, 509};

    int fm;
    private int[] MKJL;
    private boolean Onb;
    // field polynomial, or g^(2m+1) + 1 for the normal basis
    private int[] Poly;
    // normal basis: bit t of an element is the coefficient of g^J[t] + g^-J[t]
    private int[] J;
    private int[] One;

    //-----------------------------------------------------------------------
    // constructors
    // k1 != 0 - polynomial basis z^m + z^k1 + z^k2 + z^k3 + 1,
    // k1 == 0 - optimal normal basis of degree m

    public BaseField(int m, int k1, int k2, int k3) {
        int i, t;
        fm = m;
        MKJL = new int[]{m, k1, k2, k3};
        Onb = k1 == 0;
        One = new int[16];
        if (!Onb) {
            Poly = new int[16];
            SetBit(Poly, m);
            SetBit(Poly, k1);
            SetBit(Poly, k2);
            SetBit(Poly, k3);
            SetBit(Poly, 0);
            SetBit(One, 0);
        }
        else {
            int p = 2 * m + 1;
            Poly = new int[(p >> 5) + 1];
            SetBit(Poly, p);
            SetBit(Poly, 0);
            J = new int[m];
            for (i = 0, t = 1; i < m; i++, t = 2 * t % p) {
                J[m - 1 - i] = t <= m ? t : p - t;
                SetBit(One, i);
            }
        }
    }

    public BaseField(int m, boolean onb) {
        this(m, onb ? 0 : TabPoly(m)[1], onb ? 0 : TabPoly(m)[2], onb ? 0 : TabPoly(m)[3]);
    }

    //-----------------------------------------------------------------------
    // returns polynomial of the standard's table for degree m or null

    private static int[] TabPoly(int m) {
        for (int[] p : PbTab)
            if (p[0] == m) return p;
        return null;
    }

    //-----------------------------------------------------------------------
    // checks if degree m is in the table for the basis

    public static boolean DegreeInTab(int m, boolean onb) {
        if (!onb) return TabPoly(m) != null;
        for (int d : OnbTab)
            if (d == m) return true;
        return false;
    }

    //-----------------------------------------------------------------------
    // returns {m, k1, k2, k3}

    public int[] GetMKJL() {
        return MKJL.clone();
    }

    public boolean isOnb() {
        return Onb;
    }

    //-----------------------------------------------------------------------
    // checks if field polynomial is the polynomial of the table

    public boolean PolyInTab() {
        int[] p = TabPoly(fm);
        return p != null && p[1] == MKJL[1] && p[2] == MKJL[2] && p[3] == MKJL[3];
    }

    //-----------------------------------------------------------------------
    // checks if field polynomial is irreducible, z^(2^m) == z for prime m

    public boolean PolyIsPrimitive() {
        int[] a = new int[16];
        SetBit(a, 1);
        int[] b = getElement(a);
        for (int i = 0; i < fm; i++) Square(b);
        return IsEqual(a, b);
    }

    //-----------------------------------------------------------------------
    // checks if element has no bits at or above m

    public boolean OnField(int[] e) {
        for (int i = fm; i < 512; i++)
            if (GetBit(e, i) != 0) return false;
        return true;
    }

    //-----------------------------------------------------------------------
    // bit routines

    private static int GetBit(int[] e, int i) {
        return (e[i >> 5] >>> (i & 31)) & 1;
    }

    private static void SetBit(int[] e, int i) {
        e[i >> 5] |= 1 << (i & 31);
    }

    //-----------------------------------------------------------------------
    // elements

    public int[] getElementZERO() {
        return new int[16];
    }

    public int[] getElementONE() {
        return getElement(One);
    }

    public int[] getElement(int[] e) {
        int[] res = new int[16];
        copyElement(e, res);
        return res;
    }

    //-----------------------------------------------------------------------
    // converts hash (least significant byte first) to element,
    // bits at and above m are dropped

    public int[] getElement(byte[] hash) {
        int[] res = getElementLSB(hash);
        for (int i = fm; i < 512; i++) res[i >> 5] &= ~(1 << (i & 31));
        return res;
    }

    //-----------------------------------------------------------------------
    // converts hex string (most significant digit first) to element

    public static int[] getElement(String s) {
        int[] res = new int[16];
        for (int i = 0; i < s.length(); i++)
            res[i >> 3] |= Character.digit(s.charAt(s.length() - 1 - i), 16) << ((i & 7) * 4);
        return res;
    }

    //-----------------------------------------------------------------------
    // converts first len bytes (most significant byte first) to element

    public static int[] getElement(byte[] b, int len) {
        int[] res = new int[16];
        for (int i = 0; i < len; i++)
            res[i >> 2] |= (b[len - 1 - i] & 0xFF) << ((i & 3) * 8);
        return res;
    }

    //-----------------------------------------------------------------------
    // converts bytes (least significant byte first) to element

    public static int[] getElementLSB(byte[] b) {
        int[] res = new int[16];
        for (int i = 0; i < b.length; i++)
            res[i >> 2] |= (b[i] & 0xFF) << ((i & 3) * 8);
        return res;
    }

    //-----------------------------------------------------------------------
    // converts element to size bytes, least significant byte first

    public static byte[] toByteArrayLSB(int[] e, int size) {
        byte[] res = new byte[size];
        for (int i = 0; i < size && i < 64; i++)
            res[i] = (byte) (e[i >> 2] >>> ((i & 3) * 8));
        return res;
    }

    //-----------------------------------------------------------------------
    // converts element to (m+7)/8 bytes, most significant byte first

    public byte[] toByteArray(int[] e) {
        byte[] res = toByteArrayLSB(e, (fm + 7) >> 3);
        for (int i = 0; i < res.length >> 1; i++) {
            byte t = res[i];
            res[i] = res[res.length - 1 - i];
            res[res.length - 1 - i] = t;
        }
        return res;
    }

    //-----------------------------------------------------------------------
    // returns hex string of element, most significant digit first

    public String toString(int[] e) {
        StringBuilder s = new StringBuilder();
        for (int i = ((fm + 3) >> 2) - 1; i >= 0; i--)
            s.append(Character.toUpperCase(Character.forDigit((e[i >> 3] >>> ((i & 7) * 4)) & 0xF, 16)));
        return s.toString();
    }

    public static boolean IsZero(int[] e) {
        for (int i = 0; i < 16; i++)
            if (e[i] != 0) return false;
        return true;
    }

    public static boolean IsEqual(int[] a, int[] b) {
        for (int i = 0; i < 16; i++)
            if (a[i] != b[i]) return false;
        return true;
    }

    public void copyElement(int[] src, int[] dst) {
        System.arraycopy(src, 0, dst, 0, 16);
    }

    public void Clear(int[] e) {
        for (int i = 0; i < 16; i++) e[i] = 0;
    }

    //-----------------------------------------------------------------------
    // random element of m bits, false if there is no generator or no field

    public boolean GenRandom(Random rnd, int[] dst) {
        if (rnd == null || fm == 0) return false;
        byte[] b = new byte[(fm + 7) >> 3];
        rnd.nextBytes(b);
        copyElement(getElement(b), dst);
        return true;
    }

    //-----------------------------------------------------------------------
    // a = a + b

    public void Sum(int[] a, int[] b) {
        for (int i = 0; i < 16; i++) a[i] ^= b[i];
    }

    //-----------------------------------------------------------------------
    // a = a + v*1, v = 0 or 1

    public void SumShort(int[] a, int v) {
        if (v != 0) Sum(a, One);
    }

    //-----------------------------------------------------------------------
    // product of polynomials a and b modulo f of degree deg

    private static int[] PolyMulMod(int[] a, int[] b, int[] f, int deg) {
        int i, w;
        int[] r = new int[f.length];
        for (i = deg - 1; i >= 0; i--) {
            for (w = r.length - 1; w > 0; w--) r[w] = (r[w] << 1) | (r[w - 1] >>> 31);
            r[0] <<= 1;
            if (GetBit(r, deg) != 0)
                for (w = 0; w < r.length; w++) r[w] ^= f[w];
            if (GetBit(b, i) != 0)
                for (w = 0; w < r.length; w++) r[w] ^= a[w];
        }
        return r;
    }

    //-----------------------------------------------------------------------
    // normal basis: element as polynomial in g of degree below 2m+1

    private int[] ToG(int[] e) {
        int[] res = new int[Poly.length];
        for (int t = 0; t < fm; t++) {
            if (GetBit(e, t) != 0) {
                SetBit(res, J[t]);
                SetBit(res, 2 * fm + 1 - J[t]);
            }
        }
        return res;
    }

    //-----------------------------------------------------------------------
    // a = a * b

    public void Mul(int[] a, int[] b) {
        if (!Onb) copyElement(PolyMulMod(a, b, Poly, fm), a);
        else {
            int[] r = PolyMulMod(ToG(a), ToG(b), Poly, 2 * fm + 1);
            Clear(a);
            for (int t = 0; t < fm; t++)
                if (GetBit(r, J[t]) != 0) SetBit(a, t);
        }
    }

    //-----------------------------------------------------------------------
    // a = a^2, in normal basis rotation of m bits right by one

    public void Square(int[] a) {
        if (!Onb) Mul(a, a);
        else {
            int c = GetBit(a, 0);
            for (int i = 0; i < 15; i++) a[i] = (a[i] >>> 1) | (a[i + 1] << 31);
            a[15] >>>= 1;
            if (c != 0) SetBit(a, fm - 1);
        }
    }

    //-----------------------------------------------------------------------
    // a = a^(1/2) = a^(2^(m-1))

    public void SquareRoot(int[] a) {
        for (int i = 1; i < fm; i++) Square(a);
    }

    //-----------------------------------------------------------------------
    // a = a^(-1) = a^(2^m-2), b = a^(2^k-1) is built up to k = m-1

    public void Inverse(int[] a) {
        int[] b = getElement(a);
        int k = 1;
        for (int i = 30 - Integer.numberOfLeadingZeros(fm - 1); i >= 0; i--) {
            int[] t = getElement(b);
            for (int j = 0; j < k; j++) Square(t);
            Mul(b, t);
            k <<= 1;
            if ((((fm - 1) >> i) & 1) != 0) {
                Square(b);
                Mul(b, a);
                k++;
            }
        }
        Square(b);
        copyElement(b, a);
    }

    //-----------------------------------------------------------------------
    // trace of a, 0 or 1

    public int Trace(int[] a) {
        int[] t = getElement(a);
        int[] s = getElement(a);
        for (int i = 1; i < fm; i++) {
            Square(t);
            Sum(s, t);
        }
        return IsZero(s) ? 0 : 1;
    }

    //-----------------------------------------------------------------------
    // solves z^2 + u*z = w, returns number of roots, one root is put in z

    public int RootOfQuadraticEq(int[] u, int[] w, int[] z) {
        if (IsZero(u)) {
            copyElement(w, z);
            SquareRoot(z);
            return 1;
        }
        int[] t = getElement(u);
        Square(t);
        Inverse(t);
        Mul(t, w);
        if (Trace(t) != 0) return 0;
        // half-trace of t solves v^2 + v = t, z = u*v
        int[] h = getElement(t);
        for (int i = 1; i <= (fm - 1) >> 1; i++) {
            Square(t);
            Square(t);
            Sum(h, t);
        }
        Mul(h, u);
        copyElement(h, z);
        return 2;
    }
}
