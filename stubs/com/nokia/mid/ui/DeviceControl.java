/*
 * Stand-in for the Nokia UI API's DeviceControl, which the phone supplies and Maven Central does
 * not serve. The backlight is the phone's own device, so setting it changes nothing here.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	public static void setLights(int num, int level) {
	}
}
