/*
 * Stand-in for the androidpn push client (org.androidpn.client.ServiceManager): no push server
 * is used, so starting and stopping the notification service does nothing.
 */
package org.androidpn.client;

import android.content.Context;

public class ServiceManager {

	public ServiceManager(Context context) {
	}

	public void startService() {
	}

	public void stopService() {
	}
}
