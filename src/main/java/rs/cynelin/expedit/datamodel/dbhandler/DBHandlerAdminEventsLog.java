/*
 * Event-log handler bound to the AdminLog table, with all behavior inherited from
 * AbstractLogDBHandler.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.UserProfile;

public class DBHandlerAdminEventsLog extends AbstractLogDBHandler
{
	public DBHandlerAdminEventsLog(UserProfile userProfile)
	{
		super(userProfile, "AdminLog");
	}
}
