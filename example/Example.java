import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import ua.jalnedex.author.cryptolib.*;

// Hashes and signs a message on the standard 257-bit curve, agrees on keys by EcDHKD
// and encrypts a text under the agreed key.
public class Example {
    public static void main(String[] args) {
        byte[] message = "A message to sign".getBytes(StandardCharsets.UTF_8);
        Gost34311 hasher = new Gost34311();
        hasher.Hash(message, message.length);
        byte[] digest = hasher.HashEnd();

        Ecc4145 ecc = new Ecc4145(new Prng4145A());
        ecc.SetStdCurve(257, false);
        ecc.SetStdBasePoint();
        BigInteger d = ecc.GeneratePrivateKey();
        EcPoint q = ecc.CalcPublicKey(d);
        byte[] signature = ecc.Sign(d, digest);
        System.out.println("signature check: " + ecc.Check(q, digest, signature));
        digest[0] ^= 1;
        System.out.println("changed digest check: " + ecc.Check(q, digest, signature));

        // the sender agrees on keys with the owner of q, who receives the sender's ephemeral key
        Object[] sent = new EcDHKD(257, false, null).DeriveKeySend(q);
        Object[] received = new EcDHKD(257, false, null).DeriveKeyReceive((EcPoint) sent[2], d);
        System.out.println("agreed keys equal: " + (Arrays.equals((byte[]) sent[0], (byte[]) received[0])
                && Arrays.equals((byte[]) sent[1], (byte[]) received[1])));

        byte[] sBox = Gost28147.getVector("400D9F7957C1ACF28ABED466E53B28134A6334ABE5D116CCBD00F257799E882F"
                + "7D11E942A7C3502C04FABB6E98D5863FD2A8E057FC13312FB5746B9E46CD098A");
        byte[] sync = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] text = "A secret text".getBytes(StandardCharsets.UTF_8);
        Gost28147 sender = new Gost28147(sBox, (byte[]) sent[0]);
        sender.SetSync(sync);
        sender.M2Enc(text, text.length);
        Gost28147 receiver = new Gost28147(sBox, (byte[]) received[0]);
        receiver.SetSync(sync);
        receiver.M2Dec(text, text.length);
        System.out.println("decrypted: " + new String(text, StandardCharsets.UTF_8));
    }
}
