/*
 * Signs a string and returns the signature in Base64. The Base64 private key is decoded into a
 * PKCS#8 spec, turned into an RSA key through the provider named "BC", and used to sign the
 * content's UTF-8 bytes with SHA1withRSA.
 */
package com.eldara.master.alipay;

import com.eldara.log.BcbLogger;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {

	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey));
			KeyFactory keyf = KeyFactory.getInstance("RSA", "BC");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			java.security.Signature signature = java.security.Signature
					.getInstance("SHA1WithRSA");

			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));
			byte[] signed = signature.sign();
			return Base64.encode(signed);
		} catch (Exception e) {
			// Any failure lands here and ends in a null return, such as a key that does not decode
			// or parse, or a missing provider or algorithm.
			BcbLogger.debug("", e);
		}
		return null;
	}

}
