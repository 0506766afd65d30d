package com.minezo.iwss.jscan.runtime;

/**
 * Thrown by PolicyRuntime.stopApplet once the applets are stopped. It is an Error, so the
 * filters' catch (Exception) blocks let it through to the applet's call.
 */
public class AppletTrapStopError extends Error
{
	/**
	 * Code that catches Throwable or Error still intercepts it.
	 */
	public AppletTrapStopError(final String msg)
	{
		super(msg);
	}
}
