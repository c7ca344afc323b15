package de.nornelin.menu;

import java.util.Hashtable;

/**
 * A page that handles push messages. onNewNotification returns true when it took the message.
 */
public interface INotificationListener
{
	boolean onNewNotification(Hashtable<String,String> notification, int execMode);
	void onNewNotificationId(String newNotificationId);
}
