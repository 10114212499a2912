/*
 * Lazily created singleton that opens an I/O connection to the currently selected terminal. It
 * reads that terminal's JSON from TerminalListManager, builds a Bluetooth SPP or USB connection
 * according to its "communication" field, opens it with the terminal description and the display
 * listener, and returns it already open.
 */
package com.welvetix.commons;

import android.content.Context;

import com.welvetix.api.terminal.ApplicationDisplayListener;
import com.welvetix.api.terminal.DeviceSelectionListener;
import com.welvetix.api.terminal.TerminalListManager;
import com.welvetix.devices.BluetoothSPPIOConnection;
import com.welvetix.devices.DeviceConnection;
import com.welvetix.devices.UsbConnection;

import org.json.JSONObject;

public class 	IOConnectionManager
{

private static IOConnectionManager instance;

private IOConnectionManager()
	{
	}

public static IOConnectionManager getInstance()
	{
	if (null == instance)
		{
		instance = new IOConnectionManager ();
		}
	return (instance);
	}
	
public DeviceConnection getZoopTerminalIOConnection(Context context, boolean releaseHandlesAndResources, DeviceSelectionListener deviceSelectionListener, ApplicationDisplayListener applicationDisplayListener)
	throws Exception
	{
	DeviceConnection deviceIOConnection = null;
	TerminalListManager.getCurrentSelectedZoopTerminal();
	JSONObject zoopTerminalmJSONObject = TerminalListManager.getCurrentSelectedZoopTerminal();
	// Only the exact texts "Bluetooth" and "USB" are recognised; any other value returns null with
	// nothing opened, and a missing field throws JSONException to the caller.
	if (zoopTerminalmJSONObject.getString("communication").compareTo("Bluetooth") == 0)
		{
		deviceIOConnection = new BluetoothSPPIOConnection();
		deviceIOConnection.openConnection(zoopTerminalmJSONObject, applicationDisplayListener);
		}
	else if (zoopTerminalmJSONObject.getString("communication").compareTo("USB") == 0)
		{
		deviceIOConnection = new UsbConnection(context);
		deviceIOConnection.openConnection(zoopTerminalmJSONObject, applicationDisplayListener);
		}
	
	return (deviceIOConnection);
	}
}
