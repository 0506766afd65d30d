package com.minezo.iwss.jscan.runtime;

/**
 * Decodes the base64 form of policy properties such as jscan.session.policyname; the work is done
 * by java.util.Base64.
 */
public final class Base64
{
	private Base64()
	{
	}

	/**
	 * Line breaks and other characters outside the base64 alphabet are skipped.
	 */
	static byte[] decode(final String encoded)
	{
		return java.util.Base64.getMimeDecoder().decode(encoded);
	}
}
