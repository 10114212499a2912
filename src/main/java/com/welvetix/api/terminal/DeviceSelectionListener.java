package com.welvetix.api.terminal;

import java.util.Vector;

import org.json.JSONObject;

/**
 * Implemented by the application to receive terminal discovery and selection events.
 */
public interface DeviceSelectionListener {
    //THIS INTERFACE IS TO BE IMPLEMENTED BY APPLICATIONS THAT USE ZOOPLAY API
    public void bluetoothIsNotEnabledNotification();
    public void showDeviceListForUserSelection(Vector<JSONObject> deviceList);
    /**
     * terminalIndex is the position of newTerminal in deviceListInstance; here it is always the
     * last index.
     */
    public void updateDeviceListForUserSelecion(JSONObject newTerminal, Vector<JSONObject> deviceListInstance, int terminalIndex);
    /**
     * terminalIndex is -1 when the terminal object is not found in deviceList.
     */
    public void deviceSelectedResult(JSONObject terminalId, Vector<JSONObject> deviceList, int terminalIndex);
}
