/*
 * Computes a 32-byte digest of a byte stream, one 32-byte block at a time. Hash collects bytes in
 * HsM and handles each full block in two ways: it adds the block into the running 256-bit sum HsE,
 * and HashStep compresses it into the chaining value HsH. HashStep builds four keys from HsH and
 * the block. It encrypts the four 8-byte slices of HsH with a 32-round cipher that uses the Uz
 * tables, then mixes the results with shift-register transforms. HashEnd pads and hashes the last
 * partial block, then a bit-length block, then HsE, returns HsH and calls Clear, so the instance
 * can hash the next message.
 */
package ua.jalnedex.author.cryptolib;

public class Gost34311 {
    /**
     * Four 256-entry tables, one for each byte of a 32-bit word. Each entry holds both nibble
     * substitutions for that byte, shifted into the byte's position and rotated left by 11, so a
     * whole cipher round is four lookups XORed together.
     */
    private int Uz[] = new int[1024];
    private byte H0[] = new byte[32];
    /**
     * Chaining value that HashStep updates; it starts as a copy of H0.
     */
    private byte HsH[] = new byte[32];
    private byte HsM[] = new byte[32];
    /**
     * Sum of all message blocks as a little-endian 256-bit integer, modulo 2^256.
     */
    private byte HsE[] = new byte[32];
    private int Key[] = new int[8];
    /**
     * Sixteen 16-bit words: the four encrypted slices, later mixed in place and written back to
     * HsH.
     */
    private short S[] = new short[16];
    private long ByteLen;
    /**
     * Count of bytes waiting in HsM, 0..31.
     */
    private int MPos;
    /**
     * Working words of HsH (U) and of the block (V) during HashStep; the key transforms change
     * them in place.
     */
    int U[] = new int[8];
    int V[] = new int[8];


    /**
     * sBox needs 64 bytes, four 16-byte rows. A null sBox picks a built-in row set: altSBox
     * chooses which one, and it is then reset so the built-in rows are read in the standard
     * layout.
     */
    public Gost34311(byte[] sBox, byte[] h0, boolean altSBox) {
        int i, j;

        if (sBox == null) 
            if (altSBox) {
                sBox = Gost34311.getVector("400D9F7957C1ACF28ABED466E53B28134A6334ABE5D116CCBD00F257799E882F7D11E942A7C3502C04FABB6E98D5863FD2A8E057FC13312FB5746B9E46CD098A");
                altSBox = false;
            } else
                sBox = Gost34311.getVector("CC82B866E73E2A9049A57F5301D4FB1DE2FBC3905E896A34D81D2F7501A7BC463B5920B6C76C4FEEF294830A1DA1D87593557F071C813B26AEF0D86DC249BAE4");
            
        // Alternative layout: in each row, bytes 8..15 give the high output nibble for input high
        // nibbles 0..15, and bytes 0..7 give the low output nibble for input low nibbles 0..15.
        // Each byte holds two entries, with the earlier entry in its high nibble.
        if (altSBox) {
            int n = 0;
            for (i = 0; i <= 3; i++) {
                for (j = 0; j <= 7; j++) {
                    int nn = sBox[i*16+8+j] & 0xf0;

                    int k;
                    for (k = 0; k <= 7; k++) {
                        int c = nn + (sBox[i*16+k] >> 4 & 0xf);
						c <<= i*8; 
                        Uz[n++] = c << 11 | c >>> (32-11);

                        c = nn + (sBox[i*16+k] & 0xf);
                        c <<= i*8;
                        Uz[n++] = c << 11 | c >>> (32-11);
                    }
                    nn = sBox[i*16+8+j] << 4 & 0xf0;
                    for (k = 0; k <= 7; k++) {
                        int c = nn + (sBox[i*16+k] >> 4 & 0xf);
						c <<= i*8; 
                        Uz[n++] = c << 11 | c >>> (32-11);

                        c = nn + (sBox[i*16+k] & 0xf);
                        c <<= i*8;
                        Uz[n++] = c << 11 | c >>> (32-11);
                    }
                }
            }
        } else {
            // Standard layout: each row byte k holds entry k of two boxes. Its low nibble serves
            // the input's low nibble and its high nibble serves the input's high nibble. Example:
            // j=0x3A takes the low nibble of row byte 10 and the high nibble of row byte 3.
            for (i = 0; i <= 3; i++) {
                for (j = 0; j <= 255; j++) {
                    int c = (sBox[i*16+(j&0xf)] & 0xf);

                    c += (sBox[i*16+(j>>4)] & 0xf0);

					// Moves the substituted byte to byte position i before the rotate, so the
					// table serves input byte i of the word.
					c <<= i*8; 

                    Uz[i*256+j] = c << 11 | c >>> (32-11);
                }
            }
        }

        // A null h0 gives an all-zero start value; otherwise the first 32 bytes of h0 are used.
        if (h0 == null)
            ClearVec(H0);
        else
            System.arraycopy(h0, 0, H0, 0, 32);
        // Must come after H0 is filled, because Clear copies H0 into HsH.
        Clear();
    }

    public Gost34311(byte[] sBox, byte[] h0) {
        this(sBox, h0, false);
    }

    public Gost34311() {
        this(null, null, false);
    }
	
	/**
	 * Reads the hex string from its last character back to its first. Byte 0 gets the last two
	 * digits, with the final digit as the low nibble. "1A2B" gives {0x2B, 0x1A}, and odd-length
	 * "ABC" gives {0xBC, 0x0A}. A non-hex character throws NumberFormatException.
	 */
	public static byte[] getVector(String sBox) {
		byte [] buf = new byte[(sBox.length() + 1) >> 1];
		int j = 0;
		for (int i = sBox.length()-1; i >= 0; i--)
			buf[j>>1] |= Integer.parseInt(sBox.substring(i, i+1), 16) << ((j++&1)*4);
		return buf;
	}

    /**
     * Starts a new message from H0. HsM is left as it is, because MPos 0 means it is overwritten
     * before it is read.
     */
    public void Clear() {
        System.arraycopy(H0, 0, HsH, 0, 32);
        for (int i = 0; i < HsE.length; i++)
            HsE[i] = 0;
        ByteLen = 0;
        MPos = 0;
    }

    /**
     * The new instance first builds the default tables, so copying Uz afterwards carries over a
     * custom S-box. Key, S, U and V are not copied, because HashStep rebuilds them before any use.
     */
    public Object clone() {
        Gost34311 hasher = new Gost34311(null, H0);
        System.arraycopy(Uz, 0, hasher.Uz, 0, Uz.length);
        System.arraycopy(HsH, 0, hasher.HsH, 0, HsH.length);
        System.arraycopy(HsE, 0, hasher.HsE, 0, HsE.length);
        System.arraycopy(HsM, 0, hasher.HsM, 0, HsM.length);
        hasher.ByteLen = ByteLen;
        hasher.MPos = MPos;
        return hasher;
    }

    /**
     * Returns, in order: ByteLen as a Long, then copies of HsH, HsE and HsM.
     */
    public Object[] getState() throws CloneNotSupportedException {
        Object [] state = new Object[4];
        state[0] = new Long(ByteLen);
        state[1] = HsH.clone();
        state[2] = HsE.clone();
        state[3] = HsM.clone();        
        return state;
    }

    private void ClearVec(byte v[]) {
        for (int i = 0; i < 32; i++)
            v[i] = 0;
    }

    /**
     * XORs 32 bytes into S as sixteen little-endian 16-bit words.
     */
    private void XorS(byte v[]) {
        for (int i = 0; i < 16; i++)
            S[i] ^= (short) ((v[i*2] & 0xff) | ((v[i*2+1] & 0xff) << 8));
    }

    /**
     * Byte-wise addition with carry, low byte first; the carry out of byte 31 is dropped. Example:
     * HsE[0]=0xFF plus HsM[0]=0x01 gives 0x00 and carries 1 into byte 1.
     */
    private void AddChecksum() {
        int i;
        int c = 0;
        for (i = 0; i < 32; i++) {
            c = (HsE[i]&0xff) + (HsM[i]&0xff) + (c >> 8);
            HsE[i] = (byte) c;
        }
    }

    /**
     * Treats the 8 words as four 64-bit values y1..y4 (word pairs 0-1, 2-3 and so on) and shifts
     * them down one place. The new y4 is y1 XOR y2, since Key[0..1] now hold the old y2.
     */
    private void TransformA01(int Key[]) {
        int k0 = Key[0];
        int k1 = Key[1];
        System.arraycopy(Key, 2, Key, 0, 6);
        Key[6] = Key[0] ^ k0;
        Key[7] = Key[1] ^ k1;
    }

    /**
     * Same as TransformA01 applied twice: the values shift down two places, the new y3 is y1^y2
     * and the new y4 is y2^y3.
     */
    private void TransformA02(int Key[]) {
        int k0 = Key[0];
        int k1 = Key[1];
        int k2 = Key[2];
        int k3 = Key[3];
        System.arraycopy(Key, 4, Key, 0, 4);
        Key[4] = k0 ^ k2;
        Key[5] = k1 ^ k3;
        Key[6] = k2 ^ Key[0];
        Key[7] = k3 ^ Key[1];
    }

    /**
     * One shift-register step: the words move down one place and word 15 becomes the XOR of words
     * 0, 1, 2, 3, 12 and 15.
     */
    private void TransformF01() {
        int d = S[0] ^ S[1] ^ S[2] ^ S[3] ^ S[12] ^ S[15];
        System.arraycopy(S, 1, S, 0, 15);
        S[15] = (short) d;

    }

    /**
     * Computes every new word in one pass from saved copies. S[5], S[7] and S[6] are set first and
     * reused as partial sums, so the order of assignments matters. S[0..3] take the old words
     * 12..15, and S[4] works out to s0^s1^s2^s3^s12^s15, the feedback of one TransformF01 step.
     */
    private void TransformF12() {
        short s0 = S[0];
        short s1 = S[1];
        short s2 = S[2];
        short s3 = S[3];
        short s4 = S[4];
        short s5 = S[5];
        short s6 = S[6];
        short s7 = S[7];
        short s8 = S[8];
        short s9 = S[9];
        short s10 = S[10];
        short s11 = S[11];
        short s12 = S[12];
        short s13 = S[13];
        short s14 = S[14];
        short s15 = S[15];

        S[0] = s12;
        S[1] = s13;
        S[2] = s14;
        S[3] = s15;
        S[5] = (short) (s0 ^ s4 ^ s12 ^ s13 ^ s15);
        S[7] = (short) (S[5] ^ s2 ^ s6 ^ s14 ^ s15);
        S[6] = (short) (S[7] ^ s3 ^ s4 ^ s5 ^ s6 ^ s15);
        S[4] = (short) (S[6] ^ s1 ^ s5 ^ s13 ^ s14);
        S[8] = (short) (S[6] ^ s0 ^ s1 ^ s2 ^ s7 ^ s12);
        S[9] = (short) (S[7] ^ s1 ^ s2 ^ s3 ^ s8 ^ s13);
        S[10] = (short) (S[8] ^ s2 ^ s3 ^ s4 ^ s9 ^ s14);
        S[11] = (short) (S[9] ^ s3 ^ s4 ^ s5 ^ s10 ^ s15);
        S[12] = (short) (s0 ^ s3 ^ s6 ^ s7 ^ s9 ^ s11 ^ s12 ^ s13);
        S[13] = (short) (S[9] ^ s0 ^ s3 ^ s6 ^ s7 ^ s10 ^ s13);
        S[14] = (short) (S[6] ^ s0 ^ s3 ^ s8 ^ s9 ^ s11 ^ s12);
        S[15] = (short) (S[7] ^ s1 ^ s4 ^ s9 ^ s10 ^ s12 ^ s13);
    }

    /**
     * Also a one-pass linear mix. S[0], then S[14], then S[1] and so on feed later lines, so
     * reordering these assignments changes the result.
     */
    private void TransformF61() {
        short s0 = S[0];
        short s1 = S[1];
        short s2 = S[2];
        short s3 = S[3];
        short s4 = S[4];
        short s5 = S[5];
        short s6 = S[6];
        short s7 = S[7];
        short s8 = S[8];
        short s9 = S[9];
        short s10 = S[10];
        short s11 = S[11];
        short s12 = S[12];
        short s13 = S[13];
        short s14 = S[14];
        short s15 = S[15];

        S[0] = (short) (s1 ^ s3 ^ s7 ^ s10 ^ s11 ^ s13 ^ s14 ^ s15);
        S[14] = (short) (S[0] ^ s0 ^ s6 ^ s8 ^ s15);
        S[1] = (short) (S[14] ^ s4 ^ s6 ^ s7 ^ s10 ^ s13);
        S[5] = (short) (S[1] ^ s1 ^ s2 ^ s7 ^ s11 ^ s13);
        S[6] = (short) (S[1] ^ s0 ^ s5 ^ s9 ^ s11 ^ s15);
        S[2] = (short) (S[6] ^ s2 ^ s3 ^ s8 ^ s12 ^ s14);
        S[15] = (short) (S[2] ^ s5 ^ s7 ^ s8 ^ s11 ^ s14);
        S[13] = (short) (S[0] ^ s3 ^ s5 ^ s6 ^ s9 ^ s12);
        S[3] = (short) (S[13] ^ s0 ^ s7 ^ s9 ^ s11 ^ s14);
        S[4] = (short) (S[0] ^ s0 ^ s1 ^ s6 ^ s10 ^ s12);
        S[7] = (short) (S[3] ^ s3 ^ s4 ^ s9 ^ s13 ^ s15);
        S[8] = (short) (S[13] ^ s2 ^ s4 ^ s9 ^ s12 ^ s14 ^ s15);
        S[9] = (short) (S[4] ^ s0 ^ s2 ^ s5 ^ s8 ^ s13 ^ s15);
        S[10] = (short) (S[4] ^ s0 ^ s4 ^ s8 ^ s9 ^ s11 ^ s14);
        S[11] = (short) (S[5] ^ s1 ^ s5 ^ s9 ^ s10 ^ s12 ^ s15);
        S[12] = (short) (S[7] ^ s1 ^ s3 ^ s8 ^ s11 ^ s13 ^ s14);
    }

    /**
     * Encrypts the 8-byte slice of HsH that starts at byte origin*2 (origins 0, 4, 8, 12 map to
     * bytes 0, 8, 16, 24). The slice is read as two little-endian words, a and b.
     */
    private void EncSS(int origin) {
        int a = (HsH[origin*2] & 0xff) | ((HsH[origin*2+1] & 0xff) << 8) |
                ((HsH[origin*2+2] & 0xff) << 16) | (HsH[origin*2+3] << 24);

        int b = (HsH[origin*2+4] & 0xff) | ((HsH[origin*2+5] & 0xff) << 8) |
                ((HsH[origin*2+6] & 0xff) << 16) | (HsH[origin*2+7] << 24);

        int x;

        int i;

        // Rounds 1-24 use key words 0..7 three times; the next loop runs rounds 25-32 with key
        // words 7..0. Each round adds the key modulo 2^32, substitutes through Uz and XORs the
        // result into the other half.
        for (i = 0; i < 12; i++) {
            x = a + Key[(i*2)&7];
            b ^=   Uz[(x) & 0xff] ^
                   Uz[(x >>> 8 & 0xff) + 256] ^
                   Uz[(x >>> 16 & 0xff) + 512] ^
                   Uz[(x >>> 24)  + 768];
            x = b + Key[(i*2+1)&7];
            a ^=   Uz[(x) & 0xff] ^
                   Uz[(x >>> 8 & 0xff) + 256] ^
                   Uz[(x >>> 16 & 0xff) + 512] ^
                   Uz[(x >>> 24)  + 768];
        }
        for (i = 0; i < 4; i++) {
            x = a + Key[7-i*2];
            b ^=   Uz[(x) & 0xff] ^
                   Uz[(x >>> 8 & 0xff) + 256] ^
                   Uz[(x >>> 16 & 0xff) + 512] ^
                   Uz[(x >>> 24)  + 768];
            x = b + Key[6-i*2];
            a ^=   Uz[(x) & 0xff] ^
                   Uz[(x >>> 8 & 0xff) + 256] ^
                   Uz[(x >>> 16 & 0xff) + 512] ^
                   Uz[(x >>> 24)  + 768];
        }

        // Stores b before a, which swaps the halves after the last round, low 16 bits first.
        S[origin+0] = (short) b;
        S[origin+1] = (short) (b >> 16);
        S[origin+2] = (short) a;
        S[origin+3] = (short) (a >> 16);
    }
    
    /**
     * Builds the key from T = U XOR V by transposing bytes. Key[k] for k<4 collects byte k of t0,
     * t2, t4 and t6; for k>=4 it collects byte k-4 of t1, t3, t5 and t7. Example: byte 1 of t2
     * becomes byte 1 of Key[1]. Slice i is then encrypted into S[4i..4i+3].
     */
    private void XorUVtPEncS(int U[], int V[], int i) {
        int t0, t1, t2, t3, t4, t5, t6, t7;

        t0 = U[0] ^ V[0];
        t1 = U[1] ^ V[1];
        t2 = U[2] ^ V[2];
        t3 = U[3] ^ V[3];
        t4 = U[4] ^ V[4];
        t5 = U[5] ^ V[5];
        t6 = U[6] ^ V[6];
        t7 = U[7] ^ V[7];

        Key[0] = ( t0       & 0xff) | ((t2 & 0xff) << 8)  | ((t4 & 0xff) << 16) | t6 << 24;
        Key[1] = ((t0 & 0xff00) >>> 8) | ( t2 & 0xff00)     | ((t4 & 0xff00) << 8) | ((t6 & 0xff00) << 16);
        Key[2] = ((t0 & 0xff0000) >>> 16) | ((t2 & 0xff0000) >>> 8) | ((t4 & 0xff0000)   ) | ((t6 & 0xff0000) << 8);
        Key[3] = ( t0 >>> 24       ) | ((t2 &~0xffffff) >>> 16) | ((t4 &~0xffffff) >>> 8) | ( t6 &~0xffffff);

        Key[4] = ( t1       & 0xff) | ((t3 & 0xff) << 8)  | ((t5 & 0xff) << 16) | t7 << 24;
        Key[5] = ((t1 & 0xff00) >>> 8) | ( t3 & 0xff00)     | ((t5 & 0xff00) << 8) | ((t7 & 0xff00) << 16);
        Key[6] = ((t1 & 0xff0000) >>> 16) | ((t3 & 0xff0000) >>> 8) | ((t5 & 0xff0000)   ) | ((t7 & 0xff0000) << 8);
        Key[7] = ( t1 >>> 24       ) | ((t3 &~0xffffff) >>> 16) | ((t5 &~0xffffff) >>> 8) | ( t7 &~0xffffff);
        
        EncSS(i*4);
    }

    /**
     * Compresses one 32-byte block t into HsH. HsH must stay unchanged until the final write-back,
     * because EncSS and XorS(HsH) both read the old value.
     */
    private void HashStep(byte t[]) {
        int i, j;

        for (i = 0; i < 8; i++)
            U[i] = (HsH[i*4] & 0xff) | ((HsH[i*4+1] & 0xff) << 8) |
                   ((HsH[i*4+2] & 0xff) << 16) | (HsH[i*4+3] << 24);

        for (i = 0; i < 8; i++)
            V[i] = (t[i*4] & 0xff) | ((t[i*4+1] & 0xff) << 8) |
                   ((t[i*4+2] & 0xff) << 16) | (t[i*4+3] << 24);

        XorUVtPEncS(U, V, 0);

        // Each of keys 2..4 advances U by TransformA01 and V by TransformA02.
        for (i = 1; i < 4; i++) {
            TransformA01(U);
            TransformA02(V);
            // The constant is mixed into U only for the third key.
            if (i == 2) {
                U[0] ^= 0xff00ff00;
                U[1] ^= 0xff00ff00;
                U[2] ^= 0x00ff00ff;
                U[3] ^= 0x00ff00ff;
                U[4] ^= 0x00ffff00;
                U[5] ^= 0xff0000ff;
                U[6] ^= 0x000000ff;
                U[7] ^= 0xff00ffff;
            }
            XorUVtPEncS(U, V, i);
        }

        // Mixing order: TransformF12 on the encrypted slices, XOR the block, one TransformF01, XOR
        // the old HsH, then TransformF61.
        TransformF12();
        XorS(t);
        TransformF01();
        XorS(HsH);
        TransformF61();
        for (i = 0; i < 16; i++) {
            HsH[2*i]   = (byte) S[i];
            HsH[2*i+1] = (byte) (S[i] >> 8);
        }
    }

    /**
     * Reads t[p..p+len-1]. ByteLen counts bytes as soon as they arrive. Each full block is added
     * to the checksum before it is compressed, and leftover bytes wait in HsM for later calls or
     * HashEnd.
     */
    public void Hash(byte[] t, int p, int len) {
        ByteLen += len;

        while (len > 0) {
            HsM[MPos] = t[p++];
            len--;

            // Wraps 32 to 0, which marks a full block.
            MPos = (MPos + 1) & 31;

            if (MPos == 0) {
                AddChecksum();
                HashStep(HsM);
            }
        }
    }

    public void Hash(byte[] t, int len) {
        Hash(t, 0, len);
    }

    /**
     * A tail of 1..31 bytes is zero-filled, summed and compressed. When MPos is 0, as after
     * exactly 32 bytes, no extra block is added.
     */
    public byte[] HashEnd() {
        byte[] t = new byte[32];
        int i;

        if (MPos > 0) {
            for (i = MPos; i < 32; i++)
                HsM[i] = 0;

            AddChecksum();
            HashStep(HsM);
        }


        ClearVec(HsM);
        // Bytes 0..8 hold ByteLen*8, the message length in bits, little-endian. Example: ByteLen
        // 33 is 264 bits (0x108), so HsM[0]=0x08 and HsM[1]=0x01.
        HsM[0] = (byte) (ByteLen << 3);
        for (i = 1; i < 9; i++)
            HsM[i] = (byte) (ByteLen >>> (i*8-3));

        // The length block and the checksum are compressed but not added into HsE.
        HashStep(HsM);
        HashStep(HsE);
        
        // The copy must happen before Clear, which overwrites HsH with H0.
        System.arraycopy(HsH, 0, t, 0, 32);
        Clear();
        return t;
    }
}
