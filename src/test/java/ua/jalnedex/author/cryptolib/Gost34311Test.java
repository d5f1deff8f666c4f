/*
 * Tests the Gost34311 hash against fixed digests, checks that split input, a clone and Clear give
 * the same result as one pass, and checks how the table and start-vector arguments change the
 * digest.
 */
package ua.jalnedex.author.cryptolib;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class Gost34311Test {

    private static String Digest(Gost34311 h, String message) {
        byte[] m = message.getBytes(StandardCharsets.US_ASCII);
        h.Hash(m, m.length);
        StringBuilder s = new StringBuilder();
        // The mask with 0xFF keeps a negative byte such as -1 as "ff" instead of a sign-extended
        // string.
        for (byte b : h.HashEnd()) s.append(String.format("%02x", b & 0xFF));
        return s.toString();
    }

    @Test
    public void hashVectors() {
        Gost34311 h = new Gost34311();
        // One instance serves all four messages, so HashEnd must leave it ready for a new message;
        // the empty message has its own digest.
        assertEquals("ce85b99cc46752fffee35cab9a7b0278abb4c2d2055cff685af4912c49490f8d", Digest(h, ""));
        assertEquals("f3134348c44fb1b2a277729e2285ebb5cb5e0f29c975bc753b70497c06a4d51d", Digest(h, "abc"));
        assertEquals("b1c466d37519b82e8319819ff32595e047a28cb6f83eff1c6916a815a637fffa",
                Digest(h, "This is message, length=32 bytes"));
        assertEquals("471aba57a60a770d3a76130635c1fbea4ef14de51f78b4ae57dd893b62f55208",
                Digest(h, "Suppose the original message has length = 50 bytes"));
    }

    @Test
    public void piecesAndCloneGiveTheSameDigest() throws CloneNotSupportedException {
        byte[] m = "Suppose the original message has length = 50 bytes".getBytes(StandardCharsets.US_ASCII);
        Gost34311 h = new Gost34311();
        h.Hash(m, 0, 7);
        h.Hash(m, 7, 33);
        Gost34311 copy = (Gost34311) h.clone();
        // After 7+33 bytes the first state word reads 40, the byte count so far.
        assertEquals(40L, h.getState()[0]);
        h.Hash(m, 40, 10);
        copy.Hash(m, 40, 10);
        byte[] d = h.HashEnd();
        assertArrayEquals(d, copy.HashEnd());
        h.Hash(m, 20);
        // Clear discards the 20 bytes just hashed, so hashing the whole message again must give d.
        h.Clear();
        h.Hash(m, m.length);
        assertArrayEquals(d, h.HashEnd());
    }

    @Test
    public void sBoxAndStartVector() {
        String dflt = Digest(new Gost34311(), "abc");
        byte[] dstu = Gost28147Test.SBOX;
        // Passing true with a null table gives the same digest as passing the shared table, while
        // a changed start vector gives a different one.
        String alt = Digest(new Gost34311(null, null, true), "abc");
        assertNotEquals(dflt, alt);
        assertEquals(alt, Digest(new Gost34311(dstu, null), "abc"));
        byte[] h0 = new byte[32];
        h0[0] = 1;
        assertNotEquals(alt, Digest(new Gost34311(dstu, h0), "abc"));
        // a given table in the alternative layout
        assertEquals(alt, Digest(new Gost34311(Gost28147Test.Bof(dstu), null, true), "abc"));
    }
}
