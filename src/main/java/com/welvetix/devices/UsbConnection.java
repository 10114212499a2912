package com.welvetix.devices;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.welvetix.api.terminal.ApplicationDisplayListener;
import com.welvetix.api.terminal.ZoopTerminalException;
import com.welvetix.commons.Extras;
import com.welvetix.commons.ZLog;
import com.welvetix.internal.terminal.messages.TerminalMessageCode;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Generic USB connection to a Zoop terminal. Data goes over the bulk endpoints of the
 * second interface; a reader thread fills a ring buffer that read() takes from.
 */	
public final class UsbConnection implements DeviceConnection
{



	// References to system objects.
	private Context context = null;
	private UsbDeviceConnection connection = null;
	private UsbInterface controlInterface = null;
	private UsbDevice usbDevice = null;
	private UsbInterface dataInterface = null;
	private UsbEndpoint readEndpoint = null;
	private UsbEndpoint writeEndpoint = null;
	private UsbManager usbManager = null;
	boolean running = false;

	// Connection parameters.
	private int baudRate;
	private int dataBits;
	private int stopBits;


	// Read/write data.
	private byte[] writeBuffer;
	private int writeIndex = 0;

	private int readIndex = -1;
	private Object readLock = new Object();


	// Read thread handler.
	private Thread readerThread = null;

	private Object writeLock = new Object();
	private byte ringBuffer [] = new byte[2048 * 2];

	public UsbConnection(Context context)
	{
		this.context = context;
	}


	@Override
	public final void openConnection(JSONObject openJSONParam, ApplicationDisplayListener displayListener)	throws Exception 
	{
		try
		{
			usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			
			UsbDevice zoopUsbDevice = Extras.getZoopUSBTerminals(this.context, usbManager, openJSONParam);
			if(null!=zoopUsbDevice)
			{
				try
				{
					if(!usbManager.hasPermission(zoopUsbDevice))
					{
						//We don't have permission for the device.
						throw new ZoopTerminalException(8781033, TerminalMessageCode.USB_DENIED_BY_USER);
					}
					else
					{
						//OK - have permission.
						this.usbDevice = zoopUsbDevice;
						// Interface 0 is treated as control and interface 1 as data, so the device
						// must expose at least two interfaces.
						this.controlInterface = usbDevice.getInterface(0);
						UsbEndpoint usbEndpoint = controlInterface.getEndpoint(0);
						usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
						connection = usbManager.openDevice(usbDevice);
	
						// Create the buffer for transmitting data.
						writeBuffer = new byte[2048 * 2];
	
						// Get reference to the data interface, which is the second one.
						dataInterface = usbDevice.getInterface(1);
	
						// Passing true forces the claim, detaching any kernel driver bound to the
						// interface.
						if (!connection.claimInterface(dataInterface, true)) 
						{
							throw new IOException("Could not claim data interface.");
						}

						// Find the bulk endpoints of the data interface.
						for (int i = 0; i < dataInterface.getEndpointCount(); i++) 
						{
							// If there are several bulk endpoints, the last IN and the last OUT
							// found are the ones kept.
							if (dataInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) 
							{
								if (dataInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN)
								{
									readEndpoint = dataInterface.getEndpoint(i);
								}
								else 
								{
									writeEndpoint = dataInterface.getEndpoint(i);
								}
							}
						}
	
	
						baudRate = 19200;
						dataBits = 8;
						stopBits = 1;
	
	
						byte stopBitsByte = 1;
	
						// Parity: none
						byte parityBitesByte = 0;
	
	
						// This is a 7-byte line-settings block: the baud rate as 4 little-endian
						// bytes, then stop bits, parity and data bits. For example, 19200 (0x4B00)
						// gives 00 4B 00 00, 01, 00, 08. It is sent as control request 32 with a 5
						// s timeout.
						byte[] msg = {
								(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),(byte) (baudRate >> 24),
								stopBitsByte, parityBitesByte, (byte) dataBits };
	
	
						// Send the line settings to the device.
						connection.controlTransfer(0x22, 32, 0, 0, msg, 7, 5000);
	
	
	
						// The reader thread is started at most once. running is set to true inside
						// the thread itself.
						if (readerThread == null && running == false && !(readerThread = new Thread() {
							@Override
							public final void run() {

								running = true;
								readLoop();
							}

						}).isAlive()) {

							readerThread.start();
						}
					}
				}
				catch(Exception e)
				{
					ZLog.exception(677593, e);
					throw e;
				}
			}
		}
		catch (Exception e) 
		{
			// Open failures are logged and rethrown to the caller.
			ZLog.exception(677596, e);
			throw e;
		}
	}

	@Override
	public final void closeConnection()
	{
		stopReader();
		if (connection != null)
		{
			connection.close();
		}

	}

	// Write the data in chunks of at most the write buffer size
	private int writeBytes(byte[] data) throws IOException {
		int offset = 0;
		int amtWritten = 0;
		while (offset < data.length) {
			synchronized (writeLock) {
				// Data is sent in chunks of at most 4096 bytes with a 400 ms timeout each. A
				// result of zero or less aborts with an IOException.
				int numBytes = Math.min(data.length - offset, writeBuffer.length);
				byte[] sendBuffer;

				if (offset == 0) {
					sendBuffer = data;
				} else {
					System.arraycopy(data, offset, writeBuffer, 0, numBytes);
					sendBuffer = writeBuffer;
				}

				amtWritten = connection.bulkTransfer(writeEndpoint,
						sendBuffer, numBytes, 400);
				if (amtWritten <= 0) {
					throw new IOException("Error writing " + numBytes
							+ " bytes at offset " + offset + " length="
							+ data.length);
				}
			}
			offset += amtWritten;
		}
		return offset;
	}

	private int readFromRing(byte[] data) {

		// If no data has been received yet. Nothing in buffer to read
		// So return -1
		if (readIndex == -1) {
			return -1;
		} else {
			// If indexes are the same then there is nothing new to read. return
			// -2.
			if (readIndex == writeIndex) {
				return -2;
			}
		}

		// If we are not wrapping then copy from the buffer and then
		// reset the buffer data that was read
		if (readIndex + 1 < ringBuffer.length) {
			synchronized (readLock) {
				// Each call copies at most one byte and zeroes the slot it read.
				if(writeIndex-readIndex>1 || writeIndex < readIndex){

					System.arraycopy(ringBuffer, readIndex, data, 0, 1);

					for (int b = readIndex; b < readIndex+1; b++) {
						ringBuffer[b] = 0x0;
					}

					readIndex = readIndex + 1;
					return 1;
				}
				else
				{
					System.arraycopy(ringBuffer, readIndex, data, 0, writeIndex-readIndex);


					for (int b = readIndex; b < readIndex+(writeIndex-readIndex); b++) {
						ringBuffer[b] = 0x0;
					}

					int copied = writeIndex-readIndex;
					readIndex = readIndex + copied;

					return copied;
				}
			}
		}
		else
		{
			// Perform wrapping
			int firstPart = ringBuffer.length - readIndex;
			int secondPart = 1 - firstPart;

			synchronized (readLock) {
				System.arraycopy(ringBuffer, readIndex, data, 0, firstPart);

				for (int b = readIndex; b < readIndex + firstPart; b++) {
					ringBuffer[b] = 0x0;
				}


				System.arraycopy(ringBuffer, 0, data, firstPart, secondPart);

				for (int b = 0; b < secondPart; b++) {
					ringBuffer[b] = 0x0;
				}

				readIndex = secondPart;
			}

			return 1;
		}
	}

	public final void readLoop() {

		int size;

		final int MAX_PACKET_SIZE = 1024;

		while(running)
		{

			byte [] usbPacket = new byte[4096];
			// Read the data into a buffer
			size = connection.bulkTransfer(readEndpoint, usbPacket, MAX_PACKET_SIZE, 200);

			if (size > 0) {
				// Data was received so copy the data into the ringbuffer
				synchronized (readLock) {
					if (writeIndex + size < ringBuffer.length) {
						System.arraycopy(usbPacket, 0, ringBuffer, writeIndex,
								size);
						writeIndex += size;
					} else {

						// We are Wrapping
						// amt that we need to wrap by
						int wrapSize = ringBuffer.length - writeIndex;
						System.arraycopy(usbPacket, 0, ringBuffer, writeIndex,
								wrapSize);

						System.arraycopy(usbPacket, wrapSize, ringBuffer, 0,
								size - wrapSize);
						writeIndex = size - wrapSize;

					}
				}
				// The first data received moves readIndex from -1 to 0, which is what enables
				// read() and available().
				if (readIndex == -1) { // First Time reading off the buffer
					readIndex = 0;
				}



				// Yield briefly
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (readerThread == null) {
				break;
			}

		}

	}

	private int stopReader() {
		if (readerThread != null) {
			// Clearing running ends the loop after its current transfer, which can take up to 200
			// ms. The thread is then interrupted.
			running = false;
			// Give the reader loop a moment to stop.
			try {
				Thread.sleep(15);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}

			readerThread.interrupt();
			readerThread = null;
			return 0;
		} else {
			return -1;
		}
	}


	/**
	 * Write a single byte to terminal.
	 */
	@Override
	public final void write(int byteOut) throws IOException 
	{
		this.writeBytes(new byte[] {(byte)byteOut});
	}

	/**
	 * Read a single byte from terminal. 
	 */
	@Override
	public final int read() throws IOException 
	{
		byte[] data = new byte[1];
		if (readFromRing(data) == 1) 
		{
			return data[0] & 0xFF;
		}
		// Any result other than one byte throws, so callers should check available() before
		// calling read().
		throw new IOException();
	}


	@Override
	public final int available() throws IOException {
		if (readIndex == -1) {
			return 0;
		}
		if (readIndex == writeIndex) {
			return 0;
		} else if (readIndex + 1 < ringBuffer.length) {
			return (writeIndex - readIndex + ringBuffer.length) % ringBuffer.length;
		}

		return (writeIndex - readIndex + ringBuffer.length) % ringBuffer.length;
	}


	@Override
	public final void write(byte[] data) throws IOException 
	{
		writeBytes(data);
	}

}
