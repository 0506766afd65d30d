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
	 * Line breaks and other characters outside the base64 alphabet are skipped, padding ends the
	 * data, and a lone last character (fewer than eight bits) gives no byte; nothing throws.
	 */
	static byte[] decode(final String encoded)
	{
		final StringBuilder units = new StringBuilder();
		for (int i = 0; i < encoded.length() && encoded.charAt(i) != '='; i++)
		{
			final char c = encoded.charAt(i);
			if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '+' || c == '/')
			{
				units.append(c);
			}
		}
		// A single leftover unit carries only six bits, which java.util.Base64 rejects, so it is
		// dropped. E.g. 9 units become 8, giving 6 bytes.
		if (units.length() % 4 == 1)
		{
			units.setLength(units.length() - 1);
		}
		// The basic decoder accepts the unpadded remainders of 2 or 3 units.
		return java.util.Base64.getDecoder().decode(units.toString());
	}
}
