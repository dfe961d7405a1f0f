package com.lanmedex.sdp.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class FileEncryption {

	/**
	 * Encrypt incoming stream.
	 * @param in
	 * @param out
	 * @throws Throwable
	 */
	public static void encrypt(InputStream in, OutputStream out) throws Throwable {
		String passPhrase = Constants.Configurations.ENCRYPTION_KEY;
		encryptOrDecrypt(passPhrase, Cipher.ENCRYPT_MODE, in, out);
	}

	/**
	 * Decrypt incoming stream.
	 * @param in
	 * @param out
	 * @throws Throwable
	 */
	public static void decrypt(InputStream in, OutputStream out) throws Throwable {
		encryptOrDecrypt(Constants.Configurations.ENCRYPTION_KEY, Cipher.DECRYPT_MODE, in, out);
	}

	/**
	 * Actual encryption and decryption.
	 * @param passPhrase
	 * @param mode
	 * @param in
	 * @param out
	 * @throws Throwable
	 */
	public static void encryptOrDecrypt(String passPhrase, int mode, InputStream in, OutputStream out) throws Throwable {
		DESKeySpec dks = new DESKeySpec(passPhrase.getBytes());
		SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		SecretKey desKey = skf.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES"); 

		if (mode == Cipher.ENCRYPT_MODE) {
			cipher.init(Cipher.ENCRYPT_MODE, desKey);
			InputStream cin = new CipherInputStream(in, cipher);
			doCopy(cin, out);
		}
		else if (mode == Cipher.DECRYPT_MODE) {
			cipher.init(Cipher.DECRYPT_MODE, desKey);
			OutputStream cout = new CipherOutputStream(out, cipher);
			doCopy(in, cout);
		}		
	}

	/**
	 * Copies the input stream to the output stream, then closes both.
	 * @param is
	 * @param os
	 * @throws IOException
	 */
	public static void doCopy(InputStream is, OutputStream os) throws IOException {
		byte[] bytes = new byte[64];
		int numBytes;
		while ((numBytes = is.read(bytes)) != -1) {
			os.write(bytes, 0, numBytes);
		}
		os.flush();
		os.close();
		is.close();
	}
}
