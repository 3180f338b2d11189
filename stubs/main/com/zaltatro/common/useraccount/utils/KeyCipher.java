/*
 * Stand-in for the host app's account key cipher (the host is not part of this project): raw RSA
 * with a public key given as Base64 of its X.509 encoding, one 128-byte block for a 1024-bit key.
 * loadKey throws on a key it cannot read; then getKey() is null and encrypt throws.
 */
package com.zaltatro.common.useraccount.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class KeyCipher {
	private byte[] key;

	public void loadKey(String key) throws Exception {
		byte[] encoded = Base64.decode(key, Base64.DEFAULT);
		KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
		this.key = encoded;
	}

	public byte[] getKey() {
		return key;
	}

	public byte[] encrypt(byte[] key, byte[] data) throws Exception {
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}
}
