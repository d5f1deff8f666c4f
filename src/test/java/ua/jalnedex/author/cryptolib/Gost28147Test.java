/*
 * Known-answer and round-trip tests for the Gost28147 cipher in its simple-replacement, gamma and
 * feedback modes, its MAC and its key wrapping. Every cipher comes from one table and one 32-byte
 * key, and the data comes from a small byte-pattern helper, so the hex strings are fixed outputs.
 * Modes that keep a synchronisation value are reset with SetSync before each pass, so that a pass
 * and its inverse start from the same state.
 */
package ua.jalnedex.author.cryptolib;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class Gost28147Test {

    /**
     * Shared 64-byte substitution table, also reused by the hash and generator tests.
     */
    static final byte[] SBOX = Gost28147.getVector(
            "400D9F7957C1ACF28ABED466E53B28134A6334ABE5D116CCBD00F257799E882F"
            + "7D11E942A7C3502C04FABB6E98D5863FD2A8E057FC13312FB5746B9E46CD098A");

    /**
     * Fills n bytes with mul*i+add, keeping the low 8 bits, so Bytes(8, 1, 1) is 1..8 and
     * Bytes(24, 13, 5) wraps at i=20 to 265-256=9.
     */
    static byte[] Bytes(int n, int mul, int add) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (mul * i + add);
        return b;
    }

    /**
     * Parses two hex digits per byte; an odd trailing digit is dropped and a non-hex pair throws
     * NumberFormatException.
     */
    static byte[] Hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /**
     * A fresh instance each time, so no test sees state left behind by another.
     */
    private static Gost28147 Cipher() {
        Gost28147 g = new Gost28147();
        g.SetSBox(SBOX);
        g.SetKey(Bytes(32, 7, 1));
        return g;
    }

    @Test
    public void simpleReplacementKnownAnswer() {
        Gost28147 g = Cipher();
        byte[] data = Bytes(24, 13, 5);
        // Works in place on 24 bytes, three 8-byte blocks, and decryption must restore the input
        // exactly.
        g.M1Enc(data, 24);
        assertArrayEquals(Hex("e42b6f305b87bd22a50d9f700b19abb99998f5c7cc8d835d"), data);
        g.M1Dec(data, 24);
        assertArrayEquals(Bytes(24, 13, 5), data);
    }

    // the same table in the BOF layout: bytes 0..7 the low-nibble substitutes, 8..15 the high ones,
    // two to a byte, high nibble first
    static byte[] Bof(byte[] sBox) {
        byte[] bof = new byte[64];
        for (int r = 0; r < 4; r++) {
            for (int x = 0; x < 16; x++) {
                // Even entries go to the high nibble and odd ones to the low nibble, so row 0, x=3
                // lands in the low nibbles of bytes 1 and 9; the |= relies on the new array
                // starting at zero.
                int shift = (x & 1) == 0 ? 4 : 0;
                bof[r * 16 + x / 2] |= (sBox[r * 16 + x] & 0x0F) << shift;
                bof[r * 16 + 8 + x / 2] |= ((sBox[r * 16 + x] >> 4) & 0x0F) << shift;
            }
        }
        return bof;
    }

    @Test
    public void bofLayoutGivesTheSameCipher() {
        byte[] data = Bytes(24, 13, 5);
        // With the converted table and true passed, the output must equal the ciphertext from the
        // default-layout test.
        new Gost28147(Bof(SBOX), Bytes(32, 7, 1), true).M1Enc(data, 0, 24);
        assertArrayEquals(Hex("e42b6f305b87bd22a50d9f700b19abb99998f5c7cc8d835d"), data);
    }

    @Test
    public void gammaStreamSplitAcrossCalls() {
        byte[] sync = Bytes(8, 1, 1);
        Gost28147 g = Cipher();
        g.SetSync(sync);
        byte[] whole = Bytes(29, 13, 5);
        g.M2Enc(whole, 29);
        assertFalse(Arrays.equals(Bytes(29, 13, 5), whole));
        g.SetSync(sync);
        byte[] parts = Bytes(29, 13, 5);
        // The cuts at 3 and 13 fall inside 8-byte blocks, and the 29 bytes end on a partial block,
        // so the same result proves the gamma position carries over between calls.
        g.M2Enc(parts, 0, 3);
        g.M2Enc(parts, 3, 10);
        g.M2Enc(parts, 13, 16);
        assertArrayEquals(whole, parts);
        g.SetSync(sync);
        g.M2Dec(parts, 29);
        assertArrayEquals(Bytes(29, 13, 5), parts);
    }

    @Test
    public void feedbackKnownAnswer() {
        Gost28147 g = Cipher();
        g.SetSync(Bytes(8, 1, 1));
        byte[] data = Bytes(24, 13, 5);
        // Split calls, 5 then 19 bytes, must match the one-piece known answer.
        g.M3Enc(data, 0, 5);
        g.M3Enc(data, 5, 19);
        assertArrayEquals(Hex("dee0df663a40a88f11601bd74235be6795c3f940962e667d"), data);
        g.SetSync(Bytes(8, 1, 1));
        g.M3Dec(data, 24);
        assertArrayEquals(Bytes(24, 13, 5), data);
    }

    @Test
    public void macKnownAnswerAndCheck() {
        Gost28147 g = Cipher();
        byte[] data = Bytes(24, 13, 5);
        byte[] mac = new byte[4];
        g.MAC(data, 24);
        g.GetMAC4(mac);
        assertArrayEquals(Hex("2447f529"), mac);
        // A second MAC over 16 bytes gives its own value, so GetMAC4 must have reset the
        // accumulation left by the 24-byte call.
        g.MAC(data, 16);
        g.GetMAC4(mac);
        assertArrayEquals(Hex("a163e93d"), mac);
        byte[] mac8 = new byte[8];
        // 10+14 bytes must give the 24-byte MAC; its first four bytes of the 8-byte form equal the
        // 4-byte form.
        g.MAC(data, 0, 10);
        g.MAC(data, 10, 14);
        g.GetMAC8(mac8);
        assertArrayEquals(Hex("2447f529"), Arrays.copyOf(mac8, 4));
        // Each check is preceded by a fresh MAC call, because getting or checking the value ends
        // the accumulation.
        g.MAC(data, 24);
        assertTrue(g.CheckMAC8(mac8));
        g.MAC(data, 24);
        assertTrue(g.CheckMAC4(Hex("2447f529")));
        data[0] ^= 1;
        g.MAC(data, 24);
        assertFalse(g.CheckMAC8(mac8));
        g.MAC(data, 24);
        assertFalse(g.CheckMAC4(Hex("2447f529")));
    }

    @Test
    public void keyWrapping() {
        Gost28147 g = Cipher();
        byte[] key = Bytes(32, 3, 9);
        // A 32-byte key wraps to 44 bytes and unwraps back to the same key.
        byte[] wrap = g.WrapKey(Bytes(8, 5, 2), key, 0, 32);
        assertEquals(44, wrap.length);
        assertArrayEquals(key, g.UnwrapKey(wrap, 0, 44));
        // One flipped bit, or a length of 11 instead of 44, makes unwrapping return null.
        wrap[20] ^= 1;
        assertNull(g.UnwrapKey(wrap, 0, 44));
        assertNull(g.UnwrapKey(wrap, 0, 11));
    }
}
