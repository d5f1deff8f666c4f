/*
 * Supplies java.util.Random bits from a 64-bit Feistel cipher with 4-bit S-boxes and a 256-bit
 * key. SetSBoxKey builds the tables and key words and must run first, because Reinit encrypts
 * seedB with them to form the mask D0/D1, while seedA sets the state S0/S1. Each output bit XORs
 * the mask into the state, encrypts it, takes the state's lowest bit, then XORs and encrypts
 * again.
 */
package ua.jalnedex.author.cryptolib;

import java.security.SecureRandom;
import java.util.Random;

public class Prng4145A extends Random {
    /**
     * Eight 16-entry tables, one for each nibble of a 32-bit word, pre-shifted and rotated left by
     * 11.
     */
    private int Uz[] = new int[128];
    private int Key[] = new int[8];
    /**
     * S0/S1 are the low and high words of the 64-bit state; D0/D1 are the 64-bit mask XORed in
     * before each encryption.
     */
    private int S0, S1, D0, D1;

    /**
     * The key and seedA come from SecureRandom.getSeed, and seedB comes from the current time in
     * little-endian order. Any exception becomes IllegalStateException.
     */
    public Prng4145A() {
        try {
            byte [] key = SecureRandom.getSeed(32);
            byte [] seed1 = SecureRandom.getSeed(8);
            byte [] seed2 = new byte[8];
            long t = System.currentTimeMillis();

            for (int i = 0; i < 8; i++) {
                seed2[i] = (byte) (t >> (i * 8));
            }

            SetSBoxKey(null, key);
            Reinit(seed1, seed2);
            
        } catch (Exception ex) {
            throw new IllegalStateException("Can't seed random generator");
        }
    }

    /**
     * Runs the full default setup first, so the key and S0/S1 still come from getSeed; only the
     * mask comes from seed.
     */
    public Prng4145A(long seed) {
        this();

        byte [] seed2 = new byte[8];

        for (int i = 0; i < 8; i++) {
            seed2[i] = (byte) (seed >> (i * 8));
        }

        Reinit(null, seed2);
    }
    
    /**
     * key needs at least 32 bytes. A null sBox uses the built-in table, and a null seed leaves its
     * words at zero.
     */
    public Prng4145A(byte[] sBox, byte [] key, byte [] seed1, byte[] seed2) {
        SetSBoxKey(sBox, key);
        Reinit(seed1, seed2);
    }
    

    public void finalize() {

        for (int i = 0; i < 8; i++) {
            Key[i] = 0;
        }
        
        S0 = S1 = D0 = D1 = 0;
    }

    /**
     * In row i, the low nibble of byte j fills table 2i and the high nibble fills table 2i+1, the
     * tables for nibbles 2i and 2i+1 of the round input. The key is read as eight little-endian
     * words.
     */
    public void SetSBoxKey(byte sBox[], byte [] key) {
        int i, j;

        if (sBox == null)
            sBox = Prng4145A.getVector("400D9F7957C1ACF28ABED466E53B28134A6334ABE5D116CCBD00F257799E882F7D11E942A7C3502C04FABB6E98D5863FD2A8E057FC13312FB5746B9E46CD098A");

        for (i = 0; i < 4; i++) {
            for (j = 0; j < 16; j++) {

                int c = sBox[i*16+j] & 0xf;

                c <<= i*8;
                Uz[i*32+j] = c << 11 | c >>> (32-11);

                c = sBox[i*16+j] & 0xf0;

                c <<= i*8;
                Uz[i*32+j+16] = c << 11 | c >>> (32-11);
            }
        }
        
        for (i = 0; i <= 7; i++) {
            Key[i] = (key[0+i*4] & 0xff) |
                     ((key[1+i*4] & 0xff) << 8) |
                     ((key[2+i*4] & 0xff) << 16)  |
                     ((key[3+i*4] & 0xff) << 24);
        }
    }

    /**
     * seedA is copied straight into the state. seedB is encrypted with the current key to give the
     * mask, and the state is saved first and restored afterwards.
     */
    public void Reinit(byte [] seedA, byte [] seedB) {
        if (seedA != null) {
            S0 = AsIntLSB(seedA, 0);
            S1 = AsIntLSB(seedA, 4);
        }
        if (seedB != null) {
            int c0 = S0;
            int c1 = S1;
            S0 = AsIntLSB(seedB, 0);
            S1 = AsIntLSB(seedB, 4);
            EncSS();
            D0 = S0;
            D1 = S1;
            S0 = c0;
            S1 = c1;
        }
    }


    public static byte[] getVector(String sBox) {
        byte [] buf = new byte[(sBox.length() + 1) >> 1];
        int j = 0;
        for (int i = sBox.length() - 1; i >= 0; i--)
            buf[j>>1] |= Integer.parseInt(sBox.substring(i, i+1), 16) << ((j++&1)*4);
        return buf;
    }


    /**
     * Reads 4 bytes starting at p as a little-endian int.
     */
    private int AsIntLSB(byte [] buf, int p) {
        int h = (buf[p++] & 0xff);
        h |= (buf[p++] & 0xff) << 8;
        h |= (buf[p++] & 0xff) << 16;
        h |= (buf[p++] & 0xff) << 24;
        return h;

    }
    
    /**
     * Encrypts (S0, S1) in place with 32 rounds. Each round adds a key word to the current half,
     * substitutes all eight nibbles and XORs the result into the other half.
     */
    private void EncSS() {
        int t0 = S0;
        for (int i = 0; i < 32; i++) {
            int c = S1;
            S1 = t0;
            // rounds 0..23 take the key words in order, rounds 24..31 in reverse
            int  x = t0 + Key[(i < 24 ? i : ~i) & 7];

            c ^=   Uz[x & 0xf] ^
                   Uz[(x >>> 4 & 0xf) + 16] ^
                   Uz[(x >>> 8 & 0xf) + 32] ^
                   Uz[(x >>> 12 & 0xf) + 48] ^
                   Uz[(x >>> 16 & 0xf) + 64] ^
                   Uz[(x >>> 20 & 0xf) + 80] ^
                   Uz[(x >>> 24 & 0xf) + 96] ^
                   Uz[(x >>> 28 & 0xf) + 112] ;
            t0 = c;
        }
        // Stores the halves swapped after the final round.
        S0 = S1;
        S1 = t0;
    }

    @Override
    protected int next(int bits) {
        int r = 0;
        for (int i = 0; i < bits; i++) {
            S0 ^= D0;
            S1 ^= D1;
            EncSS();
            r |= (S0 & 1) << i;
            S0 ^= D0;
            S1 ^= D1;
            EncSS();
        }
        return r;
    }

    @Override
    public void nextBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) next(8);
    }
}
