/*
 * Stand-in for com.ibm.blowfish.BFInputStream: reads the wrapped stream to its end and
 * decrypts it with Blowfish (the JDK's own cipher). Without a key, the stand-in's default key is used.
 */
package com.ibm.blowfish;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BFInputStream extends InputStream
{
	static final byte[] DEFAULT_KEY = "stand-in default Blowfish key".getBytes(StandardCharsets.US_ASCII);

	private final InputStream in;
	private final byte[] key;
	private InputStream plain = null;

	public BFInputStream(InputStream in)
	{
		this(DEFAULT_KEY, in);
	}

	public BFInputStream(byte[] key, InputStream in)
	{
		this.key = key;
		this.in = in;
	}

	public int read() throws IOException
	{
		if (plain == null)
		{
			ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				encrypted.write(buffer, 0, n);
			try
			{
				plain = new ByteArrayInputStream(cipher(Cipher.DECRYPT_MODE, key).doFinal(encrypted.toByteArray()));
			}
			catch (GeneralSecurityException e)
			{
				throw new IOException(e);
			}
		}
		return plain.read();
	}

	public void close() throws IOException
	{
		in.close();
	}

	static Cipher cipher(int mode, byte[] key) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "Blowfish"));
		return cipher;
	}
}
