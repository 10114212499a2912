package com.welvetix.devices;

import com.welvetix.api.terminal.ApplicationDisplayListener;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Used to communicate to a Zoop device, such as USB or Bluetooth. 
 */
public interface DeviceConnection 
{	
	/**
	 * Open a connection to the terminal 
	 * @param openJSONParam A JSON object containing the open() parameters. 
	 * These parameters include the mobile_pos URI, which is needed for Bluetooth connections.
	 * @param displayListener so can write terminal messages to the application GUI. 
	 * @throws Exception for fatal errors when cannot open the connection to the terminal.
	 */
	public void openConnection(JSONObject openJSONParam, ApplicationDisplayListener displayListener) throws Exception;

	/**
	 * Close connection to the mobile terminal.
	 */
	public void closeConnection();
	
	/**
	 * Write bytes to device
	 * @param normalBytes the bytes
	 * @throws IOException
	 */
	public void write(byte[] normalBytes) throws IOException;
	
	/**
	 * Write byte to device
	 * @param byteOut the byte (upper bits ignored)
	 * @throws IOException
	 */
	public void write(int byteOut) throws IOException;

	/**
	 * Read from device
	 * @return the byte, or -1 for fatal error / connection lost
	 * @throws IOException
	 */
	public int read() throws IOException;

	/**
	 * @return the number of bytes which can be read from the device, or 0 for fatal error / connection lost. 
	 * @throws IOException
	 */
	public int available() throws IOException;

}
