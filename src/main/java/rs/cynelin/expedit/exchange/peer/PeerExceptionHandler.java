/*
 * Logs a listener failure's message through the application logger.
 */
package rs.cynelin.expedit.exchange.peer;

import rs.cynelin.expedit.common.AppUtils;

public class PeerExceptionHandler
{
	public void handle(Exception e)
	{
		AppUtils.getLogger().logError(e.getMessage(), true);
	}
}
