// Stand-in for the emulator's device factory: the one device in use, by default one with an
// AndroidInputMethod.
package org.microemu.device;

import org.microemu.android.device.AndroidInputMethod;

public class DeviceFactory {
	private static Device device = new Device(new AndroidInputMethod());

	public static Device getDevice() {
		return device;
	}

	public static void setDevice(Device d) {
		device = d;
	}
}
