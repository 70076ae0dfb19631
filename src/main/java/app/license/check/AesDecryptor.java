/*
 * Decrypts hex-encoded AES ciphertext in CBC mode without padding, using a 16-character key built
 * from the constructor argument and a fixed IV. The constructor sets up the key spec, IV spec and
 * cipher once; each decrypt call re-initialises the cipher, turns the hex text into bytes with
 * hexToBytes, decrypts them and trims the resulting text.
 */
package app.license.check;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

    private final String ivText;

    private String key = null;

    private Cipher cipher = null;

    private SecretKeySpec keySpec = null;

    private IvParameterSpec ivSpec = null;

	public AesDecryptor(String key) throws NoSuchAlgorithmException, NoSuchPaddingException {

		this.ivText ="5f_./G{-]0(32Fg!";

    	this.key = key;

		int keySize = 16;

		int keyLen = this.key.length();

		// The key is forced to exactly 16 characters: a 10-character key gets 6 trailing spaces,
		// and a 20-character key keeps only its first 16.
		if (keyLen < keySize) {
			int add = keySize - keyLen;

			for (int i = 0; i < add; ++i) {
				this.key += " ";
			}

		} else

        if (keyLen > keySize) {
			this.key = this.key.substring(0, keySize);
		}

        this.keySpec = new SecretKeySpec(this.key.getBytes(), "AES");

        this.ivSpec = new IvParameterSpec(this.ivText.getBytes());

        // no padding scheme: trailing padding is stripped with trim() after decryption
        this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
    }

    /**
     * Converts hex text ("06B1C03D...") to bytes; null for null or shorter than two characters.
     */
    public final byte[] hexToBytes(String hex) {

        if (hex == null) {
            return null;
        }

        if (hex.length() < 2) {
            return null;
        }

        // An odd-length input drops its last character, so "ABC" gives the single byte 0xAB.
        int arrayLength = hex.length() / 2;

        byte[] buf = new byte[arrayLength];

        for (int i = 0; i < arrayLength; i = i + 1) {
            String pairText = hex.substring(i * 2, (i * 2) + 2);

            int value = Integer.parseInt(pairText, 16);

            // The narrowing cast wraps values above 127, so "FF" parses to 255 and is stored as
            // -1.
            buf[i] = (byte) value;
        }

        return buf;
    }

    /**
     * Decrypts hex-encoded ciphertext.
     * @return the decrypted text, trimmed
     */
    public final String decrypt(String encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException{

        String lastText;

        String text;

        lastText = null;

    	// Re-initialising on every call restarts CBC from the IV, so one call's result never
    	// depends on an earlier call.
    	cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

        byte[] buf = cipher.doFinal( hexToBytes(encrypted) );

        text = new String(buf);

        text = text.trim();

        return text;
    }
}
