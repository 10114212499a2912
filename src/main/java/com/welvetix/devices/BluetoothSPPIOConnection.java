package com.welvetix.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.ParcelUuid;

import com.welvetix.api.ZoopAPIErrors;
import com.welvetix.api.terminal.ApplicationDisplayListener;
import com.welvetix.api.terminal.TerminalMessageType;
import com.welvetix.api.terminal.ZoopTerminalException;
import com.welvetix.commons.APIParameters;
import com.welvetix.commons.APISettingsConstants;
import com.welvetix.commons.Extras;
import com.welvetix.commons.ZLog;
import com.welvetix.commons.ZoopCancellableMutex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Serial Port Profile connection over Bluetooth, using normal IO streams.
 * It connects using RFCOMM sockets through various mechanisms. 
 */
public class BluetoothSPPIOConnection implements DeviceConnection
{
	/**
	 * This field is written by the connect thread and the connect helpers. isConnected only tests
	 * that it is non-null.
	 */
	BluetoothSocket socket = null;

	private String macAddress = null;

	private OutputStream outputStream = null;

	private InputStream inputStream = null;

	//For when we're showing retries to the user
	private ApplicationDisplayListener displayListener;

	private ZoopCancellableMutex cancelMutex;


	/**
	 * Just open the IO streams of the connected socket.
	 * @throws IOException
	 */
	public void openSocketInputOutputStreams() throws IOException
	{
		outputStream = socket.getOutputStream();
		inputStream = socket.getInputStream();
	}


	/**
	 * Connect to the terminal whose MAC address is in the "uri" parameter.
	 */
	@Override
	public void openConnection(JSONObject openJSONParam, ApplicationDisplayListener inApplicationDisplayListener) throws Exception 
	{
		this.displayListener = inApplicationDisplayListener;
		String address = Extras.getMACAddressFromURI(openJSONParam.getString("uri"));
		connectBluetooth(address);
	}

	@Override
	public void write(byte[] arg0)throws IOException
	{
		outputStream.write(arg0);

	}

	@Override
	public void write(int arg0) throws IOException
	{
		outputStream.write(arg0);
	}

	public int read(byte[] arg0) throws IOException
	{
		return inputStream.read(arg0);

	}

	@Override
	public int read() throws IOException
	{
		return inputStream.read();
	}


	@Override
	public int available() throws IOException
	{
		return inputStream.available(); 
	}


	/**
	 * Connect to the Bluetooth device.   
	 * @param macAddress the MAC address, or null to use the last one. Format is MAC Address, as returned in <code>BluetoothDevice#getAddress()</code>., such as
	 * <code>00:11:22:AA:BB:CC</code>
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws ZoopTerminalException 
	 */
	public void connectBluetooth(String macAddress) throws IOException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, ZoopTerminalException
	{
		// A null address reuses the last one given. A non-null address is remembered for later
		// reconnects.
		if(macAddress==null)
		{
			macAddress = this.macAddress;
		}
		else
		{
			this.macAddress = macAddress;
		}

		// If Bluetooth is not on, fail.
		BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!blueToothAdapter.isEnabled()) 
		{
			// Bluetooth is not enabled. :(
			throw new ZoopTerminalException(677001, ZoopAPIErrors.BLUETOOTH_NOT_AVAILABLE, 0, APIParameters.getInstance().getStringParameter(9659479));
		}

		try
		{
			//Now establish the SPP connection
			APIParameters params = APIParameters.getInstance();
			// Holds the mode (0-3) that last connected, as stored by connectWithRetries. The value
			// -1 means no mode has succeeded yet.
			int connectToCall = params.getIntParameter("connectToCall", -1);
			boolean succeeded = false;
			int mode = -1;

			if(-1!=connectToCall)
			{
				//A mode succeeded before, so use it first
				mode=connectToCall;
				succeeded = connectBluetoothThreaded(macAddress, mode);
				if(true==succeeded)
				{
					openSocketInputOutputStreams();
					if(null!=displayListener)
					{
						displayListener.showMessage(APIParameters.getInstance().getStringParameter(APISettingsConstants.TerminalMessageInApplication_Connected), TerminalMessageType.WAIT_BLUETOOTH_CONNECTED);
					}
					return;
				}
				else
				{
					//Cancelled while connecting
					if(cancelMutex.wasCancelled())		
					{
						throw new ZoopTerminalException(677442, ZoopAPIErrors.ABORT_TRANSACTION_REQUESTED_BY_USER_ON_APPLICATION);
					}

					//else - didn't cancel, but that mode didn't work...
					ZLog.error(677387);
					// The saved mode failed, so up to four more attempts are made, starting from
					// that mode.
					succeeded = connectWithRetries(macAddress, connectToCall);	
					if(true!=succeeded)
					{
						throw new ZoopTerminalException(677441, ZoopAPIErrors.BLUETOOTH_DEVICE_NOT_IN_RANGE_EXCEPTION);
					}	

					//If here, could connect on RETRY, so connection was successful.
					if(null!=displayListener)
					{
						displayListener.showMessage(APIParameters.getInstance().getStringParameter(APISettingsConstants.TerminalMessageInApplication_Connected), TerminalMessageType.WAIT_BLUETOOTH_CONNECTED);
					}
					openSocketInputOutputStreams();					
				}
			}
			else
			{
				//First time trying a connection - start with mode 0
				ZLog.t(677389);
				// The mode is -1 here, and connectWithRetries maps it to 0.
				succeeded = connectWithRetries(macAddress, mode);				
				if(true!=succeeded)
				{
					throw new ZoopTerminalException(677442, ZoopAPIErrors.BLUETOOTH_DEVICE_NOT_IN_RANGE_EXCEPTION);
				}
				else 
				{
					openSocketInputOutputStreams();
					return; //connection succeeded
				}
			}
		}
		catch(ZoopTerminalException zte)
		{
			throw zte;
		}
		catch(Exception e)
		{
			ZLog.exception(677343, e);
			throw new ZoopTerminalException(677365, ZoopAPIErrors.BLUETOOTH_DEVICE_NOT_IN_RANGE_EXCEPTION);
		}
	}


	/**
	 * Try to connect several times to a bluetooth device.
	 * @param macAddress
	 * @param connectToCall
	 * @return true if succeeded
	 * @throws ZoopTerminalException
	 */
	private boolean connectWithRetries(String macAddress, int connectToCall) throws ZoopTerminalException
	{
		try
		{
			APIParameters params = APIParameters.getInstance();
			boolean succeeded = false;
			int numberOfRetries = 4;
			int mode=connectToCall;
			for(int i=0; i<numberOfRetries; i++)
			{				
				// Any value outside 0-3, including -1, is mapped to mode 0.
				if(mode>=numberOfRetries || -1==mode)
				{
					mode=0;//keeping it in range of modes 0-3
				}

				String message = APIParameters.getInstance().getStringParameter(APISettingsConstants.TerminalMessageInApplication_Retry_connecting_to_zoop_terminal);
				// The shown attempt number starts at 2 of 5, because the first try is counted as
				// attempt 1. For example, i=0 shows "2" of "5".
				message = message.replace("[ATTEMPT_NUMBER]", Integer.toString(i+2));
				message = message.replace("[TOTAL_NUMBER_OF_ATTEMPTS]", Integer.toString(numberOfRetries+1));							
				Extras.showFullTerminalMessageInApplication(this.displayListener, message, TerminalMessageType.WAIT_BLUETOOTH_CONNECTING);

				succeeded = connectBluetoothThreaded(macAddress, mode);
				// Cancel is checked after every attempt. A socket that connected despite the
				// cancel is closed, so it is never left open.
				if(cancelMutex.wasCancelled()) 
				{
					if(true==succeeded)
					{     
						socket.close();
						socket=null;
					}			
					return false;
				}
				else if(true==succeeded) 
				{
					//Will use this again. 
					params.putLongParameter("connectToCall", mode);
					ZLog.t(677385, mode);
					return true;
				}
				mode++;
			}
			ZLog.error(677386);
			// All four attempts failed without a cancel.
			throw new ZoopTerminalException(677365, ZoopAPIErrors.BLUETOOTH_DEVICE_NOT_IN_RANGE_EXCEPTION);
		}
		catch(ZoopTerminalException zte)
		{
			throw zte;
		}
		catch (Exception e) 
		{
			ZLog.exception(677343, e);
			throw new ZoopTerminalException(677365, ZoopAPIErrors.BLUETOOTH_DEVICE_NOT_IN_RANGE_EXCEPTION);
		} 

	}


	/**
	 * Connect running in a thread so it can be cancelled.
	 * @param macAddress
	 * @param mode
	 * @return
	 */
	public boolean connectBluetoothThreaded(String macAddress, int mode)
	{
		ZLog.t(677405, mode);

		// The blocking connect() runs on its own thread, so the caller can stop waiting on timeout
		// or cancel through the mutex.
		final class ConnectThread extends Thread
		{
			private BluetoothSPPIOConnection connection;
			public int mode = -1;
			public boolean result = false;
			public String address = null;
			public ZoopCancellableMutex mutex = null;

			public ConnectThread(BluetoothSPPIOConnection connection)
			{
				super("BTC"); //Name of thread - use a simple name
				this.connection = connection;
			}

			@Override
			public final void run() 
			{
				try 
				{
					// Modes: 0 is an insecure socket to the standard Serial Port Profile UUID, 1
					// is the bonded device with this address, 2 is connectRfcomm, and 3 is
					// connect3Implementation. Any other mode leaves result false.
					if(0 == mode && !mutex.wasCancelled())
					{
						//Insecure socket to service record.
						BluetoothDevice terminal = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
						this.connection.socket = terminal.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                        this.connection.socket.connect();
                        result = true;
					}	
					else if(1 == mode && !mutex.wasCancelled())
					{
						//Using list of paired devices
						Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
						result = false;
						if (pairedDevices.size() > 0) 
						{
							for (BluetoothDevice device : pairedDevices) 
							{
								// The addresses must match exactly as strings, in the same case
								// and format as getAddress returns.
								if(device.getAddress().compareTo(address)==0)
								{	
									this.connection.socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
									this.connection.socket.connect();
									result = true;
									break;
								}
							}
						}
					}
					else if(2 == mode && !mutex.wasCancelled())
					{
						result = connection.connectRfcomm(address);
					}
					else if(3 == mode && !mutex.wasCancelled())
					{
						result = connection.connect3Implementation(address);
					}
					
					if(mutex.wasCancelled())
					{
						this.connection.socket.close();
						this.connection.socket = null;
						result = false;
					}

					// This is reached only on the normal path. After an exception the catch below
					// also counts down, so the waiting caller returns false without waiting.
					mutex.countDown();
				} 
				catch (Exception e) 
				{
					ZLog.t(677400, mode);
					ZLog.exception(677400, e);
					result = false;
					if(mutex == this.connection.cancelMutex && null != this.connection.socket)
					{
						try
						{
							this.connection.socket.close();
						}
						catch(IOException ce)
						{
							ZLog.exception(677400, ce);
						}
						this.connection.socket = null;
					}
					mutex.countDown();
				} 
			}
					
		}

		ConnectThread ct = new ConnectThread(this);
		ct.mode = mode;
		ct.address = macAddress;
		// A fresh mutex is made for each attempt. It is also stored in the field, so cancel checks
		// always refer to the latest attempt.
		ct.mutex = this.cancelMutex = new ZoopCancellableMutex(1);
		ct.start();
		try 
		{
			int timeout = APIParameters.getInstance().getIntParameter(APISettingsConstants.BluetoothConnectTimeoutInSeconds);
			// await returns true when the thread counted down before the timeout, which is given
			// in seconds.
			boolean finishedInTime = ct.mutex.await(timeout, TimeUnit.SECONDS);

			if(true==finishedInTime)
			{
				//The connect thread finished in time
				if(this.cancelMutex.wasCancelled())
				{
					return false;
				}
				ZLog.t(677421, Boolean.toString(ct.result), ct.mode);
				return ct.result;
			}
			
			//else - have timed out
			ZLog.warning(677390, ct.mode);
			// On timeout the socket is closed and the field cleared so isConnected reports false,
			// though the thread may still be running.
			if(null!=socket)
			{
				try
				{
					socket.close();
				}
				catch(IOException ioe)
				{
					ZLog.exception(677390, ioe);
				}
			}
			socket = null;
			return false;
		} 
		catch (InterruptedException e) 
		{
			ZLog.exception(677391, e);
			return false;
		}

	}

	private boolean connectRfcomm(String macAddress) throws IOException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, ZoopTerminalException
	{               
		BluetoothDevice terminal = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);

		int sdk = Build.VERSION.SDK_INT; 
		try {
			// The socket is created by API level. Below 10 it uses a fixed UUID, from 15 up the
			// device's first UUID, and from 10 to 14 the hidden createRfcommSocket with channel 1.
			if(sdk<10) 
			{
				ZLog.t(677393);
				socket = terminal.createRfcommSocketToServiceRecord(UUID.fromString("04c6093b-0000-1000-8000-00805f9b34fb"));
			}
			else if(sdk>=15)
			{
				// use the normal method to connect for version 15 and up, with the device's first service UUID
				ZLog.t(677394);
				ParcelUuid uuids[] = terminal.getUuids(); 
				// A null or empty UUID list throws here, and the catch below turns that into
				// false.
				UUID uuid = uuids[0].getUuid();
				socket = terminal.createRfcommSocketToServiceRecord(uuid);		
			}
			else
			{
				// use the hidden createRfcommSocket method for versions 10 to 14
				ZLog.t(677395);
				Method m = terminal.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
				socket = (BluetoothSocket) m.invoke(terminal, Integer.valueOf(1));// input selects port
			}

			if(null==socket)
			{
				return false; //failed to provide a socket
			}

			try 
			{
				// Discovery is cancelled first because an active discovery slows down or disturbs
				// an RFCOMM connect.
				BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
				socket.connect();
			} 
			catch (Exception e) 
			{
				ZLog.exception(677345, e);
				return false;
			} 
		}
		catch (Exception e) 
		{
			ZLog.exception(677341, e);
			return false;
		}

		ZLog.t(677378);
		return true;		
	}
	
	public boolean connect3Implementation(String macAddress) throws IOException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, ZoopTerminalException
	{
		BluetoothDevice terminal = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);

		try 
		{
			Method m = terminal.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
			socket = (BluetoothSocket) m.invoke(terminal, Integer.valueOf(1));
			socket.connect();
		} 
		catch (Exception e) 
		{
			ZLog.exception(677047, e);
			return false;
		} 
		return true;

	}

	public synchronized boolean isConnected()
	{
		return this.socket!=null;
	}


	@Override
	public void closeConnection() 
	{
		// The streams are closed before the socket. Each failure is only logged, so the remaining
		// closes still run.
		if(socket!=null)
		{
			if(outputStream!=null)
			{
				try
				{
					outputStream.close();
				}
				catch(Exception e)
				{
					ZLog.exception(677362, e);
				}
				outputStream=null;
			}
			if(inputStream!=null)
			{
				try
				{
					inputStream.close();
				}
				catch(Exception e)
				{
					ZLog.exception(677363, e);
				}
				inputStream=null;
			}
			if(socket!=null)
			{
				try
				{
					socket.close();
				}
				catch(Exception e)
				{
					ZLog.exception(677364, e);
				}
			}
			socket=null;
		}
	}

}
