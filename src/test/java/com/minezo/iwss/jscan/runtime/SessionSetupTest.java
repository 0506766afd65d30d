/*
 * Checks session setup and how settings are read. Properties and messages come from the first
 * setAppletInstance call, and later calls do not replace them. Booleans accept five spellings each
 * way in any case, integers that are malformed or out of range give the default, the policy name
 * is base64-decoded as UTF-8, and message keys ignore case. Empty values and lines without '=' are
 * skipped, so English defaults answer for them.
 */
package com.minezo.iwss.jscan.runtime;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SessionSetupTest
{
	// "Sécurité d'entreprise" as base64 of its UTF-8 bytes
	private static final String POLICY_NAME_B64 = "U8OpY3VyaXTDqSBkJ2VudHJlcHJpc2U=";

	@BeforeClass
	public static void startSession()
	{
		// This first call sets every value the tests read.
		Session.setAppletInstance(null,
			"jscan.session.policyname=" + POLICY_NAME_B64 + "\n"
				+ "b.yes=YES\nb.no=no\nb.true=True\nb.false=FALSE\nb.on=On\nb.off=off\n"
				+ "b.enable=enable\nb.disable=Disable\nb.enabled=ENABLED\nb.disabled=disabled\n"
				+ "b.empty=\nb.bad=maybe\n"
				+ "i.ok=42\ni.neg=-3\ni.bad=4x\ni.big=99999999999\n"
				+ "file.read.state=on\n",
			"INSTR.Button.Allow=Autoriser\n"
				+ "instr.action.connect=se connecter \u00e0 {0}\r\n"
				+ "instr.empty=\n"
				+ "no separator line\n"
				+ "instr.msg.x=a=b");
	}

	@Test
	public void sessionLoadsPropertiesAndMessagesOnce()
	{
		Session ses = Session.get();
		assertTrue(ses.isInitialized());
		// The section and key are joined with a dot, so this reads "file.read.state".
		assertEquals("on", ses.getProps().getStrPolicyProp("file.read", "state", null));

		// Neither a later call with null nor one with a non-applet object changes what was loaded.
		Session.setAppletInstance(null, "file.read.state=off\n", "instr.button.allow=Allow!\n");
		Session.setAppletInstance("not an applet", "file.read.state=off\n", null);
		assertEquals("on", Session.get().getProps().getStrProp("file.read.state", null));
		assertEquals("Autoriser", Session.get().getMsg("instr.button.allow"));
	}

	@Test
	public void booleansInAllTheirSpellings()
	{
		PolicyProps props = Session.get().getProps();
		for (String t : new String[] { "yes", "true", "on", "enable", "enabled" })
		{
			assertTrue(t, props.getBoolProp("b." + t, false));
		}
		for (String f : new String[] { "no", "false", "off", "disable", "disabled" })
		{
			assertFalse(f, props.getBoolPolicyProp("b", f, true));
		}
		// For these three, the given default comes back.
		assertTrue(props.getBoolProp("b.empty", true));
		assertFalse(props.getBoolProp("b.bad", false));
		assertTrue(props.getBoolProp("b.missing", true));
	}

	@Test
	public void integersFallBackToTheDefault()
	{
		PolicyProps props = Session.get().getProps();
		assertEquals(42, props.getIntPolicyProp("i", "ok", 0));
		assertEquals(-3, props.getIntProp("i.neg", 0));
		assertEquals(7, props.getIntProp("i.bad", 7));
		// 99999999999 does not fit in an int, so like "4x" it gives the default 7.
		assertEquals(7, props.getIntProp("i.big", 7));
		assertEquals(7, props.getIntProp("i.missing", 7));
	}

	@Test
	public void policyNameIsDecodedFromBase64Utf8()
	{
		PolicyProps props = Session.get().getProps();
		assertEquals("S\u00e9curit\u00e9 d'entreprise", props.getB64StrProp(PolicyRuntime.CFG_JSCAN_SESSION_POLICYNAME, null));
		assertEquals("none", props.getB64StrProp("missing", "none"));
	}

	@Test
	public void messagesAreCaseInsensitiveWithEnglishDefaults()
	{
		Session ses = Session.get();
		assertEquals("Autoriser", ses.getMsg(Msgs.B_ALLOW));
		// The \r of the CRLF line stays in the value, so lines split on \n alone.
		assertEquals("se connecter \u00e0 {0}\r", ses.getMsg(Msgs.A_CONNECT));
		// Only the first '=' separates key and value, so "a=b" survives whole.
		assertEquals("a=b", ses.getMsg("instr.msg.x"));
		// empty values and lines without '=' are skipped, so the defaults answer
		assertEquals("OK", ses.getMsg(Msgs.B_OK));
		assertEquals("Yes", ses.getMsg(Msgs.B_YES));
		assertEquals("Disallow", ses.getMsg(Msgs.B_DISALLOW));
		// An unknown key comes back as "(?) " plus the key; "instr.empty" was skipped, so it
		// counts as unknown.
		assertEquals("(?) instr.empty", ses.getMsg("instr.empty"));
		assertEquals("(?) ", ses.getMsg(""));
	}
}
