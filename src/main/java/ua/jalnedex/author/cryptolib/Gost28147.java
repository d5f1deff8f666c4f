/*
 * Implements the GOST 28147-89 64-bit block cipher and several modes built on it: whole-block
 * encryption (M1), counter-driven gamma (M2), cipher-feedback gamma (M3), a MAC, and a key wrap
 * that combines M3 and the MAC. SetSBox or SetSBoxBOF and SetKey expand the S-box and key once
 * into tables, and every mode then runs the round function on those tables. M2, M3 and the MAC
 * share one 8-byte sync register and its position syncPos. Each stream should therefore begin with
 * SetSync or ClearSync and not be interleaved with another mode on the same instance. Words are
 * read and written little-endian throughout.
 */
package ua.jalnedex.author.cryptolib;

public class Gost28147
{
	/**
	 * Four 256-entry tables, one per input byte of the round function. Each entry already holds
	 * two 4-bit substitutions, shifted into their byte position and rotated left by 11, so a round
	 * is just four lookups XORed together.
	 */
	private int[] sBox = new int[1024];
	/**
	 * The 48-word schedule serves both directions: entries 0..31 give the encryption order (K0..K7
	 * three times, then K7..K0), and entries 16..47 give the decryption order (K0..K7, then K7..K0
	 * three times).
	 */
	private int[] roundKeys = new int[48];
	private byte[] sync = new byte[8];
	private byte[] keyStream = new byte[8];
	/**
	 * Byte index within the current 8-byte block of sync or keyStream; it survives between calls,
	 * so data may be fed in pieces of any size.
	 */
	private int syncPos;
	/**
	 * True until M2 has encrypted the initial sync once; SetSync and ClearSync set it back to
	 * true.
	 */
	private boolean m2First;

	public Gost28147()
	{
		ClearSync();
	}
	
	/**
	 * bofFormat selects the packed layout read by SetSBoxBOF instead of SetSBox; a null argument
	 * simply skips that setup step.
	 */
	public Gost28147(final byte[] sBox, final byte[] ukey, final boolean bofFormat)
	{
		this();
		if (sBox != null)
		{
			if (bofFormat)
				SetSBoxBOF(sBox);
			else
				SetSBox(sBox);
		}
		if (ukey != null)		
			SetKey(ukey);
	}

	public Gost28147(final byte[] sBox, final byte[] ukey)
	{
		this(sBox, ukey, false);
	}

	/**
	 * Zeroes the round keys and the sync state; the S-box tables and keyStream are left unchanged.
	 */
	public void finalize()
	{
		for (int i = 0; i < roundKeys.length; i++)
			roundKeys[i] = 0;
		ClearSync();
	}

	/**
	 * Runs 32 rounds in place on the block at offset, taking keys from roundKeys[kpos] onward (0
	 * encrypts, 16 decrypts). The halves are written back swapped, n2 first, which supplies the
	 * cipher's final swap.
	 */
	private void MagmaCycleE(byte[] data, final int offset, int kpos)
	{
		// The top byte needs no mask because its sign-extension bits are shifted out past bit 31.
		int n1 = ((data[offset + 0] & 0xFF) << 0) | ((data[offset + 1] & 0xFF) << 8) | ((data[offset + 2] & 0xFF) << 16) | (data[offset + 3] << 24);
		int n2 = ((data[offset + 4] & 0xFF) << 0) | ((data[offset + 5] & 0xFF) << 8) | ((data[offset + 6] & 0xFF) << 16) | (data[offset + 7] << 24);
		int t;
		for (int count = 0; count < 16; count++)
		{
			t = n1 + roundKeys[kpos++];
			// The key is added mod 2^32 through int overflow, t>>>24 needs no mask, and each 0x100
			// offset selects the table for the next byte.
			n2 ^= sBox[t & 0x000000FF] ^ sBox[((t >>> 8) & 0x000000FF) + 0x100] ^ sBox[((t >>> 16) & 0x000000FF) + 0x200] ^ sBox[(t >>> 24) + 0x300];
			t = n2 + roundKeys[kpos++];
			n1 ^= sBox[t & 0x000000FF] ^ sBox[((t >>> 8) & 0x000000FF) + 0x100] ^ sBox[((t >>> 16) & 0x000000FF) + 0x200] ^ sBox[(t >>> 24) + 0x300];
		}
		data[offset + 0] = (byte)n2;
		data[offset + 1] = (byte)(n2 >>> 8);
		data[offset + 2] = (byte)(n2 >>> 16);
		data[offset + 3] = (byte)(n2 >>> 24);
		data[offset + 4] = (byte)n1;
		data[offset + 5] = (byte)(n1 >>> 8);
		data[offset + 6] = (byte)(n1 >>> 16);
		data[offset + 7] = (byte)(n1 >>> 24);
	}
	
	/**
	 * MAC round: 16 rounds using roundKeys[0..15] (K0..K7 twice), with the halves written back
	 * unswapped.
	 */
	private void MagmaCycleMAC(byte[] data)
	{
		int n1 = ((data[0] & 0xFF) << 0) | ((data[1] & 0xFF) << 8) | ((data[2] & 0xFF) << 16) | (data[3] << 24);
		int n2 = ((data[4] & 0xFF) << 0) | ((data[5] & 0xFF) << 8) | ((data[6] & 0xFF) << 16) | (data[7] << 24);
		int t;
		int kpos = 0;
		for (int count = 0; count < 8; count++)
		{
			t = n1 + roundKeys[kpos++];
			n2 ^= sBox[t & 0x000000FF] ^ sBox[((t >>> 8) & 0x000000FF) + 0x100] ^ sBox[((t >>> 16) & 0x000000FF) + 0x200] ^ sBox[(t >>> 24) + 0x300];
			t = n2 + roundKeys[kpos++];
			n1 ^= sBox[t & 0x000000FF] ^ sBox[((t >>> 8) & 0x000000FF) + 0x100] ^ sBox[((t >>> 16) & 0x000000FF) + 0x200] ^ sBox[(t >>> 24) + 0x300];
		}
		data[0] = (byte)n1;
		data[1] = (byte)(n1 >>> 8);
		data[2] = (byte)(n1 >>> 16);
		data[3] = (byte)(n1 >>> 24);
		data[4] = (byte)n2;
		data[5] = (byte)(n2 >>> 8);
		data[6] = (byte)(n2 >>> 16);
		data[7] = (byte)(n2 >>> 24);
	}
	
	/**
	 * Advances the M2 counter: the low word gains C1 mod 2^32 through int overflow, and the high
	 * word gains C2 mod 2^32-1.
	 */
	private void AddSyncC1C2()
	{
		final int C1 = 0x01010101;
		final int C2 = 0x01010104;
		int n1 = ((sync[0] & 0xFF) << 0) | ((sync[1] & 0xFF) << 8) | ((sync[2] & 0xFF) << 16) | ((sync[3] & 0xFF) << 24);
		int n2 = ((sync[4] & 0xFF) << 0) | ((sync[5] & 0xFF) << 8) | ((sync[6] & 0xFF) << 16) | ((sync[7] & 0xFF) << 24);
		n1 = n1 + C1;
		long t = (n2 & 0xFFFFFFFFL) + C2;
		// Example: n2 = 0xFFFFFFFE gives t = 0x101010102; adding the carry 1 gives 0x101010103,
		// which truncates to 0x01010103.
		n2 = (int)(t + (t >> 32));		// addition modulo 2^32-1: carry is added back
		sync[0] = (byte)n1;
		sync[1] = (byte)(n1 >>> 8);
		sync[2] = (byte)(n1 >>> 16);
		sync[3] = (byte)(n1 >>> 24);
		sync[4] = (byte)n2;
		sync[5] = (byte)(n2 >>> 8);
		sync[6] = (byte)(n2 >>> 16);
		sync[7] = (byte)(n2 >>> 24);
	}
	
	
	/**
	 * Parses hex from the last digit, so the output is little-endian: "0102" gives {0x02, 0x01},
	 * and "abc" gives {0xbc, 0x0a}. A non-hex character makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static byte[] getVector(String vector)
	{
		byte[] res = new byte[(vector.length()+1)>>1];
		int idx = 0;
		for(int i = vector.length()-1; i >= 0; i--)
		{
			res[idx>>1] |= Integer.parseInt(vector.substring(i,i+1),16)<<((idx & 1)*4);
			idx++;
		}
		return res;
	}
	
	/**
	 * Reads 64 bytes, 16 per table r: in byte j, the high nibble is the upper substitution of j
	 * and the low nibble the lower one. Example: for r = 0 and input 0x3A, the output's high
	 * nibble comes from sBoxData[3] and its low nibble from sBoxData[10].
	 */
	public void SetSBox(final byte[] sBoxData)
	{
		int destIdx = 0;
		for (int r = 0; r <= 3; r++)
		{
			for (int aa = 0; aa <= 255; aa++)
			{
				final int left = sBoxData[r * 16 + (aa >> 4)] & 0xF0;
				final int right = sBoxData[r * 16 + (aa & 0x0F)] & 0x0F;
				final int val = (left + right) << (r * 8);
				// The two shifted parts never overlap, so the addition acts as an OR and the
				// result is a true rotation.
				final int n = (val << 11) + (val >>> 21);		// rotate 11 left
				sBox[destIdx++] = n;
			}
		}
	}
	
	/**
	 * Each 16-byte row packs two entries per byte, even index in the high nibble: bytes 8..15 hold
	 * the upper substitution and bytes 0..7 the lower. Input 0x3A (k=1, h=1, i=5, l=0) lands at
	 * destIdx 58 and takes the low nibble of byte 9 and the high nibble of byte 5.
	 */
	public void SetSBoxBOF(final byte[] sBoxData)
	{
		int destIdx = 0;
		for (int r = 0; r <= 3; r++)
		{
			for (int k = 0; k <= 7; k++)
			{
				final int left = sBoxData[r * 16 + 8 + k] & 0xF0;
				for (int i = 0; i <= 7; i++)
				{
					final int val = (left + ((sBoxData[r * 16 + i] >> 4) & 0x0F)) << (r * 8);
					sBox[destIdx++] = (val << 11) + (val >>> 21);	// rotate 11 left
					final int val2 = (left + (sBoxData[r * 16 + i] & 0x0F)) << (r * 8);
					sBox[destIdx++] = (val2 << 11) + (val2 >>> 21);
				}
				final int left2 = (sBoxData[r * 16 + 8 + k] << 4) & 0xF0;
				for (int i = 0; i <= 7; i++)
				{
					final int val = (left2 + ((sBoxData[r * 16 + i] >> 4) & 0x0F)) << (r * 8);
					sBox[destIdx++] = (val << 11) + (val >>> 21);
					final int val2 = (left2 + (sBoxData[r * 16 + i] & 0x0F)) << (r * 8);
					sBox[destIdx++] = (val2 << 11) + (val2 >>> 21);
				}
			}
		}
	}
	
	public void SetKey(final byte[] key)
	{
		// Reads 32 bytes as eight words and copies each word into the six schedule slots it
		// occupies.
		for (int n = 0; n < 8; n++)	// loop x8 cycles
		{
			final int tmp = ((key[n*4+0] & 0xFF) << 0) | ((key[n*4+1] & 0xFF) << 8) | ((key[n*4+2] & 0xFF) << 16) | (key[n*4+3] << 24);
			roundKeys[n] = tmp;
			roundKeys[n+8] = tmp;
			roundKeys[n+16] = tmp;
			roundKeys[31-n] = tmp;
			roundKeys[39-n] = tmp;
			roundKeys[47-n] = tmp;
		}
	}

	/**
	 * Copies exactly 8 bytes, so syncData must have at least that many.
	 */
	public void SetSync(final byte[] syncData)		// Sets initial value of SYNC
	{
		System.arraycopy(syncData, 0, sync, 0, 8);
		syncPos = 0;
		m2First = true;
	}
	
	public void ClearSync()
	{
		for(int n = 0; n < 8; n++)
			sync[n] = 0;
		syncPos = 0;
		m2First = true;
	}
	
	public void M1Enc(byte[] data, final int offset, final int length)
	{
		// Only whole blocks are processed: a length of 20 encrypts 16 bytes and leaves the last 4
		// untouched.
		int rlen = length&(~7);
		int pos = offset;
		while (rlen != 0)
		{
			MagmaCycleE(data, pos, 0);
			pos += 8;
			rlen -= 8;
		}
	}
	
	public void M1Dec(byte[] data, final int offset, final int length)
	{
		int rlen = length&(~7);
		int pos = offset;
		while (rlen != 0)
		{
			MagmaCycleE(data, pos, 16);			// decryption key order starts at roundKeys[16]
			pos += 8;
			rlen -= 8;
		}
	}
	
	/**
	 * sync holds the counter and is never overwritten by cipher output; each block instead
	 * encrypts a copy of it into keyStream. Because of that, decryption is the same operation.
	 */
	public void M2Enc(byte[] data, final int offset, int length)
	{
		if(m2First)
		{
			MagmaCycleE(sync, 0, 0);
			m2First = false;
		}
		int pos = offset;
		while (length > 0)
		{
			if (syncPos == 0)
			{
				AddSyncC1C2();
				System.arraycopy(sync, 0, keyStream, 0, 8);
				MagmaCycleE(keyStream, 0, 0);
			}
			data[pos] ^= keyStream[syncPos];
			syncPos = (syncPos + 1) & 7;
			pos++;
			length--;
		}
	}

	public void M2Dec(byte[] data, final int offset, int length)
	{
		M2Enc(data, offset, length);		// Dec = Enc for M2
	}
	
	/**
	 * Cipher feedback: by the end of a block, sync holds that block's ciphertext, so the next
	 * gamma is its encryption.
	 */
	public void M3Enc(byte[] data, final int offset, int length)
	{
		int pos = offset;
		while (length > 0)
		{
			if (syncPos == 0)
				MagmaCycleE(sync, 0, 0);			// every 8 bytes encrypt sync to get the next gamma block
			data[pos] ^= sync[syncPos];
			sync[syncPos] = data[pos];		// update sync with ciphered data
			syncPos = (syncPos + 1) & 7;
			pos++;
			length--;
		}
	}
	
	public void M3Dec(byte[] data, final int offset, int length)
	{
		int pos = offset;
		while (length > 0)
		{
			if (syncPos == 0)
				MagmaCycleE(sync, 0, 0);			// every 8 bytes encrypt sync to get the next gamma block
			// The ciphertext byte is saved before the XOR, because feedback uses ciphertext in
			// both directions.
			final byte tmp = data[pos];
			data[pos] ^= sync[syncPos];
			sync[syncPos] = tmp;	// update sync with encrypted data
			syncPos = (syncPos + 1) & 7;
			pos++;
			length--;
		}
	}
	
	/**
	 * XORs data into sync and runs the MAC round after each full 8 bytes; a partial block stays
	 * pending for more data or for GetMAC8/GetMAC4. The chain continues from the current sync, so
	 * clear it first.
	 */
	public void MAC(byte[] data, final int offset, int length)
	{
		int pos = offset;
		while (length > 0)
		{
			sync[syncPos] ^= data[pos];
			syncPos = (syncPos + 1) & 7;
			if (syncPos == 0)
				MagmaCycleMAC(sync);
			pos++;
			length--;
		}
	}

	/**
	 * A pending partial block acts as if zero-padded, since its unused sync bytes were never
	 * XORed. The state is then cleared, so each chain yields its MAC only once.
	 */
	public void GetMAC8(byte[] mac, final int offset)
	{
		if (syncPos != 0)
			MagmaCycleMAC(sync);
		System.arraycopy(sync, 0, mac, offset, 8);
		ClearSync();
	}

	public void GetMAC4(byte[] mac, final int offset)
	{
		if (syncPos != 0)
			MagmaCycleMAC(sync);
		System.arraycopy(sync, 0, mac, offset, 4);
		ClearSync();
	}
	
	/**
	 * Finishes the chain, then ORs all 8 byte differences, so the comparison does not stop at the
	 * first mismatch.
	 */
	public boolean CheckMAC8(byte[] sign, final int offset)
	{
		byte[] mac = new byte[8];
		byte err = 0;
		GetMAC8(mac);
		for(int i = 0; i < 8; i++)
			err |= mac[i] ^ sign[offset + i];
		return (err == 0);
	}
	
	public boolean CheckMAC4(byte[] sign, final int offset)
	{
		byte[] mac = new byte[4];
		int err = 0;
		GetMAC4(mac);
		err |= mac[0] ^ sign[offset + 0];
		err |= mac[1] ^ sign[offset + 1];
		err |= mac[2] ^ sign[offset + 2];
		err |= mac[3] ^ sign[offset + 3];
		return (err == 0);
	}
	
	private static byte[] syncWrapIV1 = { 0x4a, (byte)0xdd, (byte)0xa2, 0x2c, 0x79, (byte)0xe8, 0x21, 0x05 };
	
	private static void reverse(byte[] data)
	{
		for(int i = 0; i < data.length / 2; i++)
		{
			final byte b = data[i];
			data[i] = data[data.length - i - 1];
			data[data.length - i - 1] = b;
		}
	}
	
	/**
	 * Produces iv || key || 4-byte MAC, with the last klen+4 bytes CFB-encrypted under iv; the
	 * whole buffer is then reversed and CFB-encrypted under syncWrapIV1. A 32-byte key gives 44
	 * bytes.
	 */
	public byte[] WrapKey(byte[] iv, byte[] key, final int koffset, final int klen)
	{
		byte[] res = new byte[8 + klen + 4];
		// reserve 8 bytes in front for iv

		// copy key to output array (after the 8 bytes iv)
		System.arraycopy(key, koffset, res, 8, klen);

		// append MAC of the key
		ClearSync();
		MAC(res, 8, klen);
		GetMAC4(res, 8 + klen);

		// encrypt (key||MAC) in CFB mode with sync = iv
		System.arraycopy(iv, 0, res, 0, 8);
		SetSync(iv);
		M3Enc(res, 8, klen + 4);

		// reverse and encrypt the whole (iv||key||MAC) with the fixed sync
		reverse(res);
		SetSync(syncWrapIV1);
		M3Enc(res, 0, 8 + klen + 4);
		
		return res;
	}
	
	/**
	 * Undoes WrapKey step by step and returns length-12 key bytes, or null when length is under 12
	 * or the MAC does not match.
	 */
	public byte[] UnwrapKey(byte[] data, final int offset, final int length)
	{
		if(length < 12)
			return null;
		final byte[] res = new byte[length];
		System.arraycopy(data, offset, res, 0, length);
		
		// decrypt with the fixed sync
		SetSync(syncWrapIV1);
		M3Dec(res, 0, length);
		
		// reverse, then decrypt with the leading 8 bytes as sync
		reverse(res);
		// Only the first 8 bytes are copied, which is the recovered iv.
		SetSync(res);
		M3Dec(res, 8, length - 8);

		// check MAC of the key against the trailing 4 bytes
		ClearSync();
		MAC(res, 8, length - 8 - 4);
		if(!CheckMAC4(res, length - 4))
			return null;
		final byte[] wkey = new byte[length - 8 - 4];
		System.arraycopy(res, 8, wkey, 0, length - 8 - 4);
		
		// The working copy also held the iv and MAC, so it is zeroed before the key is returned.
		for(int i = 0; i < length; i++)
			res[i] = 0;
		return wkey;
	}

	/**
	 * These overloads start at offset 0 and otherwise behave like the forms above.
	 */
	public void M1Enc(byte[] data, final int length)
	{
		M1Enc(data, 0, length);
	}
	
	public void M1Dec(byte[] data, final int length)
	{
		M1Dec(data, 0, length);
	}
	
	public void M2Enc(byte[] data, final int length)
	{
		M2Enc(data, 0, length);
	}

	public void M2Dec(byte[] data, final int length)		// M2Dec = M2Enc
	{
		M2Dec(data, 0, length);
	}
	
	public void M3Enc(byte[] data, final int length)
	{
		M3Enc(data, 0, length);
	}
	
	public void M3Dec(byte[] data, final int length)
	{
		M3Dec(data, 0, length);
	}
	
	public void MAC(byte[] data, final int length)
	{
		MAC(data, 0, length);
	}

	public void GetMAC8(byte[] mac)
	{
		GetMAC8(mac, 0);
	}

	public void GetMAC4(byte[] mac)
	{
		GetMAC4(mac, 0);
	}

	public boolean CheckMAC8(byte[] sign)
	{
		return CheckMAC8(sign, 0);
	}

	public boolean CheckMAC4(byte[] sign)
	{
		return CheckMAC4(sign, 0);
	}
}
