package rs.cynelin.expedit.common.cipher;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import rs.cynelin.expedit.common.ExpeditException;

/**
 * Encryption of the program's own data (.eit, .exp and .eib files, reports stored in the
 * database, messages to the server). Text is taken as UTF-8 and encrypted with AES-256/GCM
 * under a key derived from a fixed passphrase; a random 12-byte IV goes before the cipher text
 * and the whole is written as URL-safe Base64 without padding, so the result is printable ASCII
 * that can stand unescaped in a form field. GCM checks the data, so damaged text fails to
 * decrypt instead of giving garbage.
 */
public final class CipherUtils {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding"; //$NON-NLS-1$
	private static final int IV_LENGTH = 12;
	private static final int TAG_LENGTH_BITS = 128;
	private static final char[] PASSPHRASE = "lqfNLiTZF59wfE834B89kBuWVRse5VGY".toCharArray(); //$NON-NLS-1$
	private static final byte[] SALT = "common.cipher.CipherUtils".getBytes(StandardCharsets.US_ASCII); //$NON-NLS-1$
	private static final SecureRandom RANDOM = new SecureRandom();

	private static SecretKey KEY = null;

	private CipherUtils() {
	}

	private static synchronized SecretKey getKey() throws GeneralSecurityException {
		if (KEY == null) {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256"); //$NON-NLS-1$
			byte[] key = factory.generateSecret(new PBEKeySpec(PASSPHRASE, SALT, 65536, 256)).getEncoded();
			KEY = new SecretKeySpec(key, "AES"); //$NON-NLS-1$
		}
		return KEY;
	}

	/**
	 * Encrypts the text; each call gives a different result for the same text.
	 */
	public static String encrypt(String text) throws ExpeditException {
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
			byte[] plain = text.getBytes(StandardCharsets.UTF_8);
			byte[] data = new byte[IV_LENGTH + cipher.getOutputSize(plain.length)];
			System.arraycopy(iv, 0, data, 0, IV_LENGTH);
			cipher.doFinal(plain, 0, plain.length, data, IV_LENGTH);
			return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
		} catch (GeneralSecurityException e) {
			throw new ExpeditException("Data cannot be encrypted.", e); //$NON-NLS-1$
		}
	}

	/**
	 * The ASCII bytes of {@link #encrypt(String)}, for files written as bytes.
	 */
	public static byte[] encryptAsBytes(String text) throws ExpeditException {
		return encrypt(text).getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * Decrypts what {@link #encrypt(String)} gave; surrounding whitespace is ignored. Fails on
	 * null, damaged or foreign input.
	 */
	public static String decrypt(String encrypted) throws ExpeditException {
		if (encrypted == null) {
			throw new ExpeditException("No data to decrypt."); //$NON-NLS-1$
		}
		try {
			byte[] data = Base64.getUrlDecoder().decode(encrypted.trim());
			if (data.length < IV_LENGTH) {
				throw new ExpeditException("Data cannot be decrypted: too short."); //$NON-NLS-1$
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, data, 0, IV_LENGTH));
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			throw new ExpeditException("Data cannot be decrypted.", e); //$NON-NLS-1$
		}
	}

	/**
	 * Plain Base64 of the text's UTF-8 bytes, e.g. for a Basic authorization header.
	 */
	public static String encodeBase64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reverse of {@link #encodeBase64(String)}; null when the text is not Base64 of UTF-8 text.
	 */
	public static String decodeBase64(String encoded) {
		try {
			byte[] bytes = Base64.getDecoder().decode(encoded.trim());
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
		} catch (IllegalArgumentException | CharacterCodingException e) {
			return null;
		}
	}
}
