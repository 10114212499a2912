/*
 * Builds the list of payment terminals shown to the user from paired Bluetooth devices, terminals
 * stored as JSON under "ZTL#"+uri global parameters, and attached USB devices with known names.
 * The constructor migrates "ZPTerm" entries and loads interface masks and retry settings;
 * startTerminalsDiscovery(int) may narrow the mask before startTerminalsDiscovery() builds the
 * list and registers Bluetooth and USB receivers that append new terminals and notify the
 * DeviceSelectionListener. requestZoopDeviceSelection stores the chosen terminal and points the
 * "szt" global at its key, asking USB permission first when needed. finishTerminalDiscovery
 * unregisters the receivers.
 */
package com.welvetix.api.terminal;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.welvetix.api.ZoopAPI;
import com.welvetix.api.ZoopAPIErrors;
import com.welvetix.commons.APIParameters;
import com.welvetix.commons.APISettingsConstants;
import com.welvetix.commons.Extras;
import com.welvetix.commons.ZLog;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONObject;

public class TerminalListManager {
	//This class manages the list of terminals, either read from the stored parameters or paired.
	public static final int INTERFACE_TYPE_BLUETOOTH = 0x01;
	public static final int INTERFACE_TYPE_USB = 0x02;
	public static final int INTERFACE_TYPE_WIFI = 0x04;
	/**
	 * Bit flags are combined with OR, so this mask is 0x07.
	 */
	public static final int INTERFACE_TYPE_ALL_AVAILABLE =
			INTERFACE_TYPE_BLUETOOTH | INTERFACE_TYPE_USB | INTERFACE_TYPE_WIFI;
	DeviceSelectionListener listener;
	
	/**
	 * Replaced by startTerminalsDiscovery and refreshDeviceList, then appended to by the
	 * receivers; listener callbacks get this Vector and an index into it.
	 */
	Vector<JSONObject>deviceList;
	private IntentFilter usbIntentFilter=null;
	private BroadcastReceiver bluetoothReceiver=null;
	private BroadcastReceiver usbReceiver=null;
	private Context appContext;
	/**
	 * Bitmask of INTERFACE_TYPE_* flags that startTerminalsDiscovery() searches.
	 */
	private int interfaceTypes=0;
	/**
	 * Bitmask of flags removed from any mask passed to startTerminalsDiscovery(int).
	 */
	private int disabledInterfaceTypes=0;
	TimerTask scanTimerTask=null;
	/**
	 * Set true whenever a discovery is started; while true, each finished discovery starts a new
	 * one.
	 */
	boolean discoveryActive=false;
	/**
	 * Set only in the constructor, so the remaining on/off cycles are shared by every discovery
	 * run of this instance.
	 */
	int discoveryRetriesLeft=-1;
	long restartDelayMillis;
	
	/**
	 * Terminal awaiting a USB permission answer; the permission branch of usbReceiver reads it.
	 */
	JSONObject requestedTerminal=null;

	public TerminalListManager(DeviceSelectionListener listener,Context appContext) {
		this.appContext=appContext;
		this.listener=listener;
		// Migration runs before the settings are read, on every construction.
		migratePreviousDeviceListAndSelectionStorageToNewZPTerm2(APIParameters.getInstance());
		interfaceTypes=APIParameters.getInstance().getIntParameter(APISettingsConstants.TerminalListManager_DefaultInterfaceTypes, INTERFACE_TYPE_ALL_AVAILABLE);
		disabledInterfaceTypes=APIParameters.getInstance().getIntParameter(APISettingsConstants.TerminalListManager_DeniedInterfaceTypes, 0);
		discoveryRetriesLeft=APIParameters.getInstance().getIntParameter(APISettingsConstants.TerminalListManager_NumberOfOnOffDiscoveryAttempts, 15);
		// The setting is in seconds; with the default 3 the delay is 3000 ms.
		restartDelayMillis=APIParameters.getInstance().getIntParameter(APISettingsConstants.TerminalListManager_secondsBetweenDiscoveryOnOffAttempts, 3)*1000;
	}
	
	/**
	 * Only changes the interface mask; call it before startTerminalsDiscovery() for it to take
	 * effect.
	 */
	public void startTerminalsDiscovery(int startSearchingInterfaces) {
		//Before we start the search, we may disable some interfaces.
		if ((disabledInterfaceTypes&startSearchingInterfaces)!=0){
			ZLog.warning(677587, startSearchingInterfaces);
			startSearchingInterfaces=startSearchingInterfaces&~disabledInterfaceTypes;
		}
		interfaceTypes=startSearchingInterfaces;
	}
	/**
	 * Starts the search for Zoop terminals. When reports the discovery to the DeviceSelectionListener interface
	 */
	public void startTerminalsDiscovery() {
		// Start listening for the Bluetooth broadcasts events for when they are found.
		bluetoothReceiver = null;
		deviceList=new Vector<JSONObject>();
		APIParameters.getInstance();
		// Fills deviceList and calls showDeviceListForUserSelection before any receiver is
		// registered, so broadcast results are appended after the initial list.
		refreshDeviceList();
		
		if ((interfaceTypes&INTERFACE_TYPE_BLUETOOTH)!=0){
			bluetoothReceiver = new BroadcastReceiver() {
				@Override
				public final void onReceive(Context c, Intent intent) {
					try {
						String action = intent.getAction();

						if (BluetoothDevice.ACTION_FOUND.equals(action)) {
							BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
							// String.matches needs the whole name to match the
							// "AS.regexTerminalsAccepted" pattern; unnamed devices are skipped.
							if (null != d.getName() && true==d.getName().matches(APIParameters.getInstance().getStringParameter("AS.regexTerminalsAccepted"))){
								//This is something we know...
								if (true==hasTerminalWithAddress(d.getAddress()))
									return;
								// The discovery time is formatted in the default locale and stored
								// in the terminal JSON.
								JSONObject terminalJSONObject=Extras.getZoopTerminalJSONObjectFromBluetoothDevice(d,DateFormat.getDateTimeInstance().format(new Date()));
								// Persisting under "ZTL#"+uri lets refreshDeviceList reload this
								// terminal on later runs even when it is not paired.
								APIParameters.getInstance().putGlobalStringParameter("ZTL#"+terminalJSONObject.getString("uri"), terminalJSONObject.toString());
								deviceList.add(terminalJSONObject);
								ZLog.t(677543,terminalJSONObject.toString(3));
								// The new terminal is the last element, so its index is size-1.
								listener.updateDeviceListForUserSelecion(terminalJSONObject,deviceList,deviceList.size()-1);
							}
						} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
							// Turning Bluetooth on while this receiver is registered starts
							// discovery without another call.
							if (BluetoothAdapter.STATE_ON==intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
								BluetoothAdapter.getDefaultAdapter().startDiscovery();
								discoveryActive=true;
							}
						} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
							// While retries remain, each started discovery schedules a cancel
							// after restartDelayMillis; the resulting DISCOVERY_FINISHED restarts
							// it, giving short on/off cycles. With the default 15, after 15 cycles
							// no cancel is scheduled and the discovery runs until the adapter ends
							// it.
							if (discoveryRetriesLeft>0){
								discoveryRetriesLeft-=1;
								ZLog.t(300054,discoveryRetriesLeft);
								scanTimerTask=new TimerTask() {
									@Override
									public final void run() {
										if (true==discoveryActive){
											BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
											cancel();
										}
									}
								};
								//Start the timer in relation to the time the discovery started.
								new java.util.Timer().schedule(scanTimerTask, restartDelayMillis);
							}
						} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
							// Restarting here keeps discovery running for as long as
							// discoveryActive stays true.
							ZLog.t(300055,discoveryRetriesLeft);
							if (true==discoveryActive){
								BluetoothAdapter.getDefaultAdapter().startDiscovery();
							}
						}
					} catch (Exception e) {
						ZLog.exception(677537,e);
					}
				}
			};
			
			IntentFilter bTIF = new IntentFilter();
			bTIF.addAction(BluetoothDevice.ACTION_FOUND);
			bTIF.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			bTIF.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			bTIF.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
	
			ZoopAPI.getApplicationContext().registerReceiver(bluetoothReceiver, bTIF);
			//Check is bluetooth is on
			BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
			// If Bluetooth is off, the listener is told, and discovery starts later through the
			// STATE_CHANGED branch once the adapter reports STATE_ON.
			if (bta.isEnabled()) {
				bta.startDiscovery();
				discoveryActive=true;
			} else
				listener.bluetoothIsNotEnabledNotification();
		}
			
		
		if ((interfaceTypes&INTERFACE_TYPE_USB)!=0){
			final TerminalListManager owner=this;
			usbReceiver = new BroadcastReceiver() {
				public final void onReceive(Context context, Intent intent) {
					try {
						String action = intent.getAction();
						APIParameters.getInstance();
						if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
							ZLog.t("Zoop ACTION_USB_DEVICE_ATTACHED");
							UsbDevice w = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
							ZLog.t( "Found USB Device: " + w.describeContents());
							// Names come from the "USBV"+vendorId and
							// "USBV"+vendorId+"P"+productId globals; for vendor 1234 and product 5
							// the keys are "USBV1234" and "USBV1234P5".
							String vname=(owner.getVendorNameForVendorId(w.getVendorId()));
							String pname=(owner.getProductNameForVendorIdAndProductId(w.getVendorId(),w.getProductId()));
							String dateTime=DateFormat.getDateTimeInstance().
									format(new Date());
							// Devices without both names stored are not listed.
							if (null!=pname && null!=vname){
								new Random();
								JSONObject terminalJSONObject=Extras.getZoopTerminalJSONObjectForUSBPinpad(vname,pname,w.getVendorId(),w.getProductId(),dateTime);
								owner.deviceList.add(terminalJSONObject);
								owner.listener.updateDeviceListForUserSelecion(terminalJSONObject,deviceList,deviceList.size()-1);
								APIParameters.getInstance().putGlobalStringParameter("ZTL#"+terminalJSONObject.getString("uri"), terminalJSONObject.toString());
							}
						}
						else if ("com.android.example.USB_PERMISSION".equals(action)){
							synchronized (this) {
								UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						            if(device != null){
										// indexOfTerminal gives -1 when the requested terminal is
										// not in deviceList; that value is passed on to the
										// listener.
										int index=owner.indexOfTerminal(owner.requestedTerminal);
										APIParameters.getInstance().putGlobalStringParameter("ZTL#"+owner.requestedTerminal.getString("uri"), owner.requestedTerminal.toString());
										// "szt" holds the key of the selected terminal's JSON,
										// which getCurrentSelectedZoopTerminal reads back.
										APIParameters.getInstance().putGlobalStringParameter("szt","ZTL#"+owner.requestedTerminal.getString("uri"));
										owner.listener.deviceSelectedResult(owner.requestedTerminal, owner.deviceList, index);
						            } 
						        } 
						    }
						}
						if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
							ZLog.t("Zoop ACTION_USB_DEVICE_DETACHED");
						}
						
					} catch (Exception e) {
						ZLog.exception(677592,e);
					}
	
				}
			};

			// The filter is shared with requestZoopDeviceSelection, which adds the permission
			// action to it.
			if (null==usbIntentFilter)
				usbIntentFilter=new IntentFilter();
			usbIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			usbIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			appContext.registerReceiver(usbReceiver, usbIntentFilter);
		}	
	}
	
	public void enableDeviceBluetoothAdapter() {
		BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
		// Calls enable only when the adapter is off; the resulting STATE_ON broadcast starts
		// discovery if the Bluetooth receiver is registered.
		if (false==bta.isEnabled())
			bta.enable();	
	}
	public String getVendorNameForVendorId(int vendorId) {
		return APIParameters.getInstance().getGlobalStringParameter("USBV"+vendorId);
	}
	public String getProductNameForVendorIdAndProductId(int vendorId,int productId){
		return APIParameters.getInstance().getGlobalStringParameter("USBV"+vendorId+"P"+productId);
	}
	/**
	 * Compares Extras.getMACAddressFromURI of the argument with the same applied to each listed
	 * terminal's uri; true on the first match, false for an empty list.
	 */
	private boolean hasTerminalWithAddress(String macAddress) throws Exception {
		for (JSONObject j:deviceList){
			String s1=Extras.getMACAddressFromURI(macAddress);
			String list_mac_address=Extras.getMACAddressFromURI(j.getString("uri"));
			if (list_mac_address.compareTo(s1)==0)
				return true;
		}
		return false;
	}
	/**
	 * Finish the search operation. All the event are not reported anymore for any of the search interfaces.
	 */
	public void finishTerminalDiscovery() {
		if (null!=bluetoothReceiver)
			appContext.unregisterReceiver(bluetoothReceiver);
		// Called even when Bluetooth was not searched.
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

		// The try keeps a failed unregister, such as when USB was never searched, from escaping;
		// it is only logged.
		try {
			this.appContext.unregisterReceiver(usbReceiver);
		} catch (Exception e) {
			ZLog.exception(677602,e);
		}

	}	
	
	public void migratePreviousDeviceListAndSelectionStorageToNewZPTerm2(APIParameters apiPrm){
		try {
			//Terminals stored under the old "ZPTerm" names are saved again in the current format.
			String[]deviceProperties=
					apiPrm.getParameterNamesByString("ZPTerm", true);
			// Example: a parameter "ZPTermABC" with value "x#00:11:22:33:44:55" is saved as a
			// Bluetooth terminal named "ABC" with address "00:11:22:33:44:55"; a value without '#'
			// makes substring throw and ends the migration through the outer catch.
			for (int i=0;i<deviceProperties.length;i++){
				String s=apiPrm.getStringParameter(deviceProperties[i]);
				String name=deviceProperties[i].replace("ZPTerm", "");
				String device=s.substring(0,s.indexOf('#'));
				device=s.substring(s.indexOf('#')+1);
				String macAddress=device;
				
				JSONObject j=Extras.getZoopTerminalJSONObjectForBluetoothPinpad(macAddress, name, DateFormat.getDateTimeInstance().format(new Date()));
				saveZoopTerminal(j);
			}
			// The old selection holds a uri; its JSON is read from "ZTL#"+uri and selected again
			// when no terminal is selected yet.
			String s=apiPrm.getStringParameter("sbta"+ZoopAPI.getInstance().getSellerId());
			// The old selection is moved only when one exists and no "szt" selection is present,
			// so a current selection is never replaced.
			if (null!=s && null==apiPrm.getGlobalStringParameter("szt")){
				JSONObject selected=new JSONObject(apiPrm.getStringParameter("ZTL#"+s));
				// setSelectedTerminal throws for USB terminals; the outer catch then logs it.
				setSelectedTerminal(selected);
				ZLog.t(677554, selected.toString(3));
			}
		} catch (Exception e) {
			ZLog.exception(677539, e);
		}
	}
	
	/**
	 * Generates a vector holding the identification for the paired Bluetooth terminals
	 * whose names match the accepted terminal names.
	 * It does not do any discovery.
	 * @return vector of JSONObjects describing the terminals
	 * @throws Exception In case of errors, for instance if Bluetooth is disabled
	 */
	public static Vector<JSONObject> getAvailableZoopTerminalDevices() throws Exception {
		Vector<JSONObject> result=new Vector<JSONObject>();
		BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
		//Dispositivos em bluetooth
		Set<BluetoothDevice> bondedDevices=bta.getBondedDevices();
		if (bta.isEnabled()==false)
			throw new ZoopTerminalException(677001, ZoopAPIErrors.BLUETOOTH_NOT_AVAILABLE,0,APIParameters.getInstance().getStringParameter(9659479));
		else
			ZLog.t(677169);
		for (BluetoothDevice d:bondedDevices) {
			ZLog.t(677170, d.getName()+"/ "+d.getAddress(), d.getBondState());
			String terminalMatches = APIParameters.getInstance().getStringParameter("AS.regexTerminalsAccepted");
			if (null!=d.getName() && true==d.getName().matches(terminalMatches)){
				ZLog.t(677276, d.getName());
				JSONObject terminalJSONObject=Extras.getZoopTerminalJSONObjectFromBluetoothDevice(d,DateFormat.getDateTimeInstance().format(new Date()));
				result.add(terminalJSONObject)	;
			}
		}		
		return result;
	}

	/**
	 * Returns early when Bluetooth is off, leaving deviceList empty and the listener not called.
	 */
	private void refreshDeviceList(){
		if (false==BluetoothAdapter.getDefaultAdapter().isEnabled())
			return;
		APIParameters apiPrm=APIParameters.getInstance();
		try {
			// Paired matching terminals come first, then stored ones, then attached USB devices.
			deviceList=getAvailableZoopTerminalDevices();
			String[]zoopTerminalDevices=
					APIParameters.getInstance().getParameterNamesByString("ZTL#", true);
			for (int i=0;i<zoopTerminalDevices.length;i++){
				String device=apiPrm.getGlobalStringParameter(zoopTerminalDevices[i]);
				JSONObject terminalJSONObject=new JSONObject(device);
				//Do not readd
				if (hasTerminalWithAddress(terminalJSONObject.getString("uri"))==true)
					continue;
				deviceList.addElement(terminalJSONObject);
			}
			UsbManager mUsbManager = ((UsbManager)appContext.getSystemService(Context.USB_SERVICE));
			HashMap<String, UsbDevice> m = mUsbManager.getDeviceList();
			for (UsbDevice w:m.values()){
				// A USB device is listed only when both its vendor id and product id appear in the
				// comma-separated accepted lists and both names are stored.
				if (true==Extras.inStringList(apiPrm.getStringParameter(APISettingsConstants.TerminalListManager_AcceptedUSBVendorIds), ',', w.getVendorId())&&
						true==Extras.inStringList(apiPrm.getStringParameter(APISettingsConstants.TerminalListManager_AcceptedUSBProductIds), ',', w.getProductId())
						){
					// The inner try lets one failing USB device be logged without dropping the
					// others.
					try {
						ZLog.t( "Found USB Device: " + w.describeContents());
						String vname=(getVendorNameForVendorId(w.getVendorId()));
						String pname=(getProductNameForVendorIdAndProductId(w.getVendorId(),w.getProductId()));
						String dateTime=DateFormat.getDateTimeInstance().
								format(new Date());
						if (null!=pname && null!=vname){
							JSONObject terminalJSONObject=Extras.getZoopTerminalJSONObjectForUSBPinpad(vname,pname,w.getVendorId(),w.getProductId(),dateTime);
								deviceList.add(terminalJSONObject);
						}
					} catch (Exception e) {
						ZLog.exception(677591, e);
					}
				}
			}

			// Reached only when no earlier step threw; a stored entry that fails to parse ends the
			// refresh through the outer catch, and the listener is not called.
			listener.showDeviceListForUserSelection(deviceList);
		} catch (Exception e) {
			ZLog.exception(677538, e);
		}
	}
	public static void resetSelectedTerminal() throws Exception {
		APIParameters apiPrm=APIParameters.getInstance();
		// Removes only the pointer; the terminal's stored JSON stays.
		apiPrm.deleteGlobalParameter("szt");
	}
	/**
	 * Returns the currently selected zoop terminal
	 */
	public static JSONObject getCurrentSelectedZoopTerminal() {
		try {
			JSONObject result=null;
			APIParameters apiPrm=APIParameters.getInstance();
			try {
				// Two lookups: "szt" gives the key "ZTL#"+uri, whose value is the terminal JSON;
				// any failure in lookup or parsing is logged and the result stays null.
				String terminalJson=apiPrm.getGlobalStringParameter(apiPrm.getGlobalStringParameter("szt"));
				result=new JSONObject(terminalJson);
			} catch (Exception e) {
				ZLog.exception(677556, e);
			}
			return result;
		} catch (Exception e) {
			ZLog.exception(677485, e);
			return null;
		}
	}
	/**
	 * Marks the given terminal as the selected one. USB terminals are rejected.
	 * @param terminal json with terminal data
	 * @throws Exception if the terminal is an USB terminal or its data is invalid
	 */
	@Deprecated
	public void setSelectedTerminal(JSONObject terminal) throws Exception {
		ZLog.warning(677599, "DEPRECATED METHOD CALLED");
		APIParameters apiPrm=APIParameters.getInstance();
		String manufaturer=Extras.getZoopTerminalManufacturerByTerminalName(terminal.getString("name"));
		if (manufaturer==null){
			ZLog.warning(677451, terminal.getString("name"));
			apiPrm.getGlobalStringParameter(APISettingsConstants.ZoopTerminal_UnidentifiedBrand);
		} else
			terminal.put("manufacturer",manufaturer);
		// Only the "szt" pointer is set; the terminal's JSON must already be stored under that key
		// for getCurrentSelectedZoopTerminal to return it.
		if (0==terminal.getString("communication").compareTo("USB"))
			throw new ZoopTerminalException(677599, ZoopAPIErrors.USB_PERMISSION_NOT_GRANT, 0);
		else
			apiPrm.putGlobalStringParameter("szt","ZTL#"+terminal.getString("uri"));
	}
	/**
	 * This method request the end user to allow or not the usage of its terminal by this app.
	 * @param terminal json with terminal data
	 */
	public void requestZoopDeviceSelection(JSONObject terminal){
		// Kept so the USB permission broadcast can complete the selection of this terminal later.
		requestedTerminal=terminal;
		try {
			APIParameters apiPrm=APIParameters.getInstance();
			if (0==terminal.getString("communication").compareTo("USB")){
				//For USB Terminals we have to wait for the permission granted
				UsbManager usbManager =  (UsbManager)appContext.getSystemService(Context.USB_SERVICE);
				UsbDevice d=Extras.getZoopUSBTerminals(appContext, usbManager, terminal);
				// With permission already granted, selection completes at once: saved if missing,
				// made current, and reported to the listener.
				if (true == usbManager.hasPermission(d)){
					int index=indexOfTerminal(terminal);
					if (false==isTerminalSaved(terminal))
						saveZoopTerminal(requestedTerminal);
					apiPrm.putGlobalStringParameter("szt","ZTL#"+terminal.getString("uri"));
					listener.deviceSelectedResult(terminal, deviceList, index);
				}
				else{
					// Without permission the answer arrives as a
					// "com.android.example.USB_PERMISSION" broadcast to usbReceiver, which
					// completes the selection when permission is granted.
					PendingIntent permissionIntent = 
							PendingIntent.getBroadcast(appContext, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
					if (null==usbIntentFilter)
						usbIntentFilter=new IntentFilter();
					usbIntentFilter.addAction("com.android.example.USB_PERMISSION");
					appContext.registerReceiver(usbReceiver, usbIntentFilter);
					usbManager.requestPermission(d, permissionIntent);
				}
			}
			else {
				//Other terminals are accepted without asking for permission
					int index=indexOfTerminal(terminal);
					if (false==isTerminalSaved(terminal))
						saveZoopTerminal(requestedTerminal);
					apiPrm.putGlobalStringParameter("szt","ZTL#"+requestedTerminal.getString("uri"));
					listener.deviceSelectedResult(terminal,deviceList,index);
			}
		} catch (Exception e) {
			ZLog.exception(677600, e);
		}
	}
	/**
	 * A missing "uri" or any other failure counts as not saved.
	 */
	private static boolean isTerminalSaved(JSONObject terminal){
		try {
			if (null!=APIParameters.getInstance().getGlobalStringParameter("ZTL#"+terminal.getString("uri")))
				return true;
		} catch (Exception e) {
		};
		return false;
	}
	/**
	 * Linear search using JSONObject.equals; -1 when no element matches.
	 */
	private int indexOfTerminal(JSONObject terminal){
		for (int i=0;i<deviceList.size();i++){
			if (terminal.equals(deviceList.get(i)))
				return i;
		}
		return -1;
	}
	/**
	 * saveZoopTerminal
	 * Saves a Zoop Terminal in the stored terminal list.
	 * @param terminal json with terminal data
	 * @throws ZoopTerminalException validation error. See exception code
	 */
	public static void saveZoopTerminal(JSONObject terminal) throws ZoopTerminalException{
		// Overwrites any terminal stored with the same uri; failures are logged rather than
		// thrown.
		try {
			APIParameters.getInstance().putGlobalStringParameter("ZTL#"+terminal.getString("uri"), terminal.toString());
		} catch (Exception e) {
			ZLog.exception(677546, e);
		}
	}

	/**
	 * Does nothing; stored terminals are kept.
	 * @param terminal json with terminal data
	 */
	public static void deleteTerminalFromList(JSONObject terminal) throws Exception {
	}

}
