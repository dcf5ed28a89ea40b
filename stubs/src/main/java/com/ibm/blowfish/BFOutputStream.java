/*
 * Stand-in for com.ibm.blowfish.BFOutputStream: encrypts what is written with Blowfish
 * (the JDK's own cipher) and writes the cipher text to the wrapped stream on close.
 */
package com.ibm.blowfish;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public class BFOutputStream extends OutputStream
{
	private final OutputStream out;
	private final ByteArrayOutputStream plain = new ByteArrayOutputStream();
	private boolean closed = false;

	public BFOutputStream(OutputStream out)
	{
		this.out = out;
	}

	public void write(int b)
	{
		plain.write(b);
	}

	public void close() throws IOException
	{
		if (closed)
			return;
		closed = true;
		try
		{
			out.write(BFInputStream.cipher(Cipher.ENCRYPT_MODE, BFInputStream.DEFAULT_KEY).doFinal(plain.toByteArray()));
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException(e);
		}
		out.close();
	}
}
