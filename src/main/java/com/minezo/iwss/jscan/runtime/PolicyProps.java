/*
 * Wraps a java.util.Properties of policy configuration and offers typed getters that fall back to
 * defaults. make parses text in properties format after turning each char into one byte. The group
 * getters look up "group.key". A read on an empty set prints a warning to stderr and still returns
 * the default.
 */
package com.minezo.iwss.jscan.runtime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;

public class PolicyProps
{
	private final Properties m_props;

	public PolicyProps()
	{
		m_props = new Properties();
	}

	private PolicyProps(final Properties props)
	{
		m_props = props;
	}

	/**
	 * A null group uses the key as is; group "net" and key "bind_enable" give "net.bind_enable".
	 */
	private String composeKey(final String group, final String key)
	{
		return (group != null) ? group + "." + key : key;
	}

	/**
	 * Keeps only the low 8 bits of each char, so characters above U+00FF are truncated;
	 * Properties.load(InputStream) reads the bytes as ISO 8859-1.
	 */
	public static byte[] getAsciiBytes(final String s)
	{
		if ((s == null) || (s.length() == 0))
		{
			return new byte[0];
		}

		final int len = s.length();
		final byte[] retval = new byte[s.length()];
		for (int i = 0; i < len; i++)
		{
			retval[i] = (byte) s.charAt(i);
		}
		return retval;
	}

	private String getProp(final String key)
	{
		if ((m_props.size() == 0))
		{
			// no properties loaded; report the access
			System.err.println("-- PolicyProps uninitialized on access of '"
				+ key + "'");
		}
		return m_props.getProperty(key);
	}

	/**
	 * A null config gives an empty instance; an IOException during load is printed and the
	 * Properties object is still wrapped.
	 */
	public static PolicyProps make(final String config)
	{
		if (config == null)
		{
			return new PolicyProps();
		}

		final Properties props = new Properties();
		final byte[] config_bytes = getAsciiBytes(config);
		final ByteArrayInputStream bais = new ByteArrayInputStream(config_bytes);
		try
		{
			props.load(bais);
		}
		catch (final IOException e)
		{
			System.err.println("Error loading Policy properties");
			e.printStackTrace();
		}
		return new PolicyProps(props);
	}


	/**
	 * Keys come in Hashtable enumeration order, not sorted.
	 */
	public void dbgDumpProps()
	{
		System.err.println("Current policy properties:");

		if (m_props.size() == 0)
		{
			System.err.println("\t(-none - uninitialized-)");
		}
		else
		{
			final Enumeration<Object> keys = m_props.keys();
			while (keys.hasMoreElements())
			{
				final String k = (String) keys.nextElement();
				final String v = m_props.getProperty(k);
				System.err.println("\t" + k + ": " + v);
			}
		}
	}

	/**
	 * Decodes the Base64 value as UTF-8; an absent key returns the default.
	 */
	public String getB64StrProp(final String key, final String defaultValue)
	{
		final String encoded = getProp(key);
		String result = defaultValue;
		if (encoded != null)
		{
			try
			{
				result = new String(Base64.decode(encoded), "UTF-8");
			}
			catch (final UnsupportedEncodingException e)
			{
				System.err.println("UTF-8 encoding not recognized");
				e.printStackTrace();
			}
		}
		return result;
	}

	public boolean getBoolPolicyProp(final String group, final String key, final boolean defaultValue)
	{
		final String composedKey = composeKey(group, key);
		return getBoolProp(composedKey, defaultValue);
	}

	/**
	 * Accepts yes/no, true/false, on/off, enable/disable and enabled/disabled, ignoring case;
	 * absent or empty gives the default, and any other value prints a warning and gives the
	 * default. No trimming happens here.
	 */
	public boolean getBoolProp(final String key, final boolean defaultValue)
	{
		final String value = getProp(key);
		if (value == null)
		{
			return defaultValue;
		}
		else if ("".equals(value))
		{
			return defaultValue;
		}
		else if ("yes".equalsIgnoreCase(value))
		{
			return true;
		}
		else if ("no".equalsIgnoreCase(value))
		{
			return false;
		}
		else if ("true".equalsIgnoreCase(value))
		{
			return true;
		}
		else if ("false".equalsIgnoreCase(value))
		{
			return false;
		}
		else if ("on".equalsIgnoreCase(value))
		{
			return true;
		}
		else if ("off".equalsIgnoreCase(value))
		{
			return false;
		}
		else if ("enable".equalsIgnoreCase(value))
		{
			return true;
		}
		else if ("disable".equalsIgnoreCase(value))
		{
			return false;
		}
		else if ("enabled".equalsIgnoreCase(value))
		{
			return true;
		}
		else if ("disabled".equalsIgnoreCase(value))
		{
			return false;
		}
		else
		{
			System.err.println("The value for boolean configuration property \"" + key
				+ "\" is invalid, using \"" + defaultValue + "\"" + " as default value");
			return defaultValue;
		}
	}

	public int getIntPolicyProp(final String group, final String key, final int defaultValue)
	{
		final String composedKey = composeKey(group, key);
		return getIntProp(composedKey, defaultValue);
	}

	/**
	 * Non-numeric values, and values outside the int range, print a warning and give the default.
	 */
	public int getIntProp(final String key, final int defaultValue)
	{
		final String value = getProp(key);
		if (value == null)
		{
			return defaultValue;
		}
		else if ("".equals(value))
		{
			return defaultValue;
		}
		try
		{
			return Integer.parseInt(value);
		}
		catch (final NumberFormatException e)
		{
			System.err.println("The value for numeric configuration property \"" + key
				+ "\" is invalid, using \"" + defaultValue + "\"" + " as default value");
			return defaultValue;
		}
	}

	public String getStrPolicyProp(final String group, final String key, final String defaultValue)
	{
		final String composedKey = composeKey(group, key);
		return getStrProp(composedKey, defaultValue);
	}

	/**
	 * An empty string value is returned as is, whereas the bool and int getters fall back to the
	 * default for it.
	 */
	public String getStrProp(final String key, final String defaultValue)
	{
		final String result = getProp(key);
		if (result != null)
		{
			return result;
		}
		return defaultValue;
	}

	public boolean hasProps()
	{
		return m_props.size() > 0;
	}



}
