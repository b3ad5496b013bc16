/*
 * Wraps Android's WifiManager and ConnectivityManager to read the current Wi-Fi link, turn saved
 * configurations and scan results into Accesspoint objects, and add, join or remove saved
 * networks. connect is the main path: it reuses a saved configuration found by findConfiguration,
 * or else adds an open, WEP or WPA configuration through the add methods, or shows a passkey
 * dialog. Each add method ranks the new network with nextPriority. A WifiConnectionMonitor is
 * started for any id that results. Static helpers look up system services from the given Context
 * on each call, while instance methods share the two managers fetched in the constructor.
 */
package com.obvevan.engine.wifi;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.engine.utils.AccesspointRegistry;
import com.obvevan.engine.utils.ConnectionUtils;
import com.obvevan.ui.dialogs.DialogHelper;
import com.obvevan.ui.dialogs.WifiConnectionMonitor;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class WifiHelper
{
	private Context context = null;
			
	@SuppressWarnings("unused")
	private ConnectionState state = ConnectionState.Failed;

	private WifiManager wifiManager = null;
	
	
	private ConnectivityManager connectivityManager = null;
	
	@SuppressWarnings("unused")
	private URL url = null;

	@SuppressWarnings("unused")
	private long lastRetryTime = 0;

	@SuppressWarnings("unused")
	private long lastSuccessTime = 0;

	/**
	 * Both managers are fetched once here and used by every instance method.
	 */
	public WifiHelper(Context context)
	{
		this.context = context;

		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);

		connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}


	/**
	 * Returns null when strict is set and Wi-Fi is not connected, when no network id is assigned
	 * (-1), or when the supplicant state is non-null and not COMPLETED. A matching saved
	 * configuration supplies security and hidden fields; otherwise a bare Accesspoint is filled.
	 * connected and quality are copied from the registry's current entry only when its macAddress
	 * equals the one built here.
	 */
	public static Accesspoint getConnectedAccesspoint(Context context, boolean strict)
	{
		Accesspoint accesspoint = null;

		// make sure wifi is on, and we are connected
		if (!strict || (strict && ConnectionUtils.isWifiConnected(context)) )
		{
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			if (connectionInfo != null && connectionInfo.getNetworkId()!=-1 )
			{
				// A null supplicant state is let through; any other state, such as ASSOCIATING,
				// means the handshake has not finished, so no access point is reported.
				if (connectionInfo.getSupplicantState() != null && connectionInfo.getSupplicantState()!=SupplicantState.COMPLETED)
				{
					return null;
				}

				List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
				if (configured != null && configured.size() > 0)
				{
					for (WifiConfiguration wifiConfiguration : configured)
					{
						// CURRENT marks the active configuration; an ENABLED one counts only if
						// its networkId equals the live connection's. The first match in list
						// order wins.
						if (wifiConfiguration.status == WifiConfiguration.Status.CURRENT || ( wifiConfiguration.status == WifiConfiguration.Status.ENABLED && connectionInfo.getNetworkId()== wifiConfiguration.networkId))
						{
							accesspoint = toAccesspoint(wifiConfiguration);
							break;
						}
					}
				}


				if (accesspoint == null) {
					accesspoint = new Accesspoint();
				}

				// Quotes are stripped only when the SSID is longer than two chars and starts with
				// a quote, so a quoted "Home" becomes Home, while an unquoted SSID is kept as it
				// is.
				if (connectionInfo.getSSID() != null && connectionInfo.getSSID().length() > 2 && connectionInfo.getSSID().substring(0, 1).equals("\""))
					accesspoint.macAddress = connectionInfo.getSSID().substring(1, connectionInfo.getSSID().length() - 1);
				else
					accesspoint.macAddress = connectionInfo.getSSID();

				// These overwrite what toAccesspoint set: networkMode goes back to 0 and ssid
				// takes the live BSSID instead of the saved one.
				accesspoint.networkMode = 0;
				accesspoint.ssid = connectionInfo.getBSSID();

				Accesspoint connected = AccesspointRegistry.getInstance().getCurrentAccesspoint();
				if (connected !=null && connected.macAddress.equals(accesspoint.macAddress))
				{
					accesspoint.connected = connected.connected;
					accesspoint.quality = connected.quality;
				}
			}
			
		}
		
		return accesspoint;
	}


	/**
	 * Falls back to -127 when getConnectionInfo returns null.
	 */
	public static int getCurrentRssi(Context context)
	{
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		if (connectionInfo != null ) {
			return connectionInfo.getRssi();
		}

		return -127;
	}


	/**
	 * Returns null with no connection info or when the supplicant is DISCONNECTED; any other state
	 * still yields the SSID, unquoted by the same rule as getConnectedAccesspoint.
	 */
	public static String getCurrentSsid(Context context)
	{
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		if (connectionInfo != null)
		{
			if (connectionInfo.getSupplicantState() != null && connectionInfo.getSupplicantState().equals(SupplicantState.DISCONNECTED)) {
				return null;
			}

			if (connectionInfo.getSSID() != null && connectionInfo.getSSID().length() > 2 && connectionInfo.getSSID().substring(0, 1).equals("\""))
				return connectionInfo.getSSID().substring(1, connectionInfo.getSSID().length() - 1);
			else
				return connectionInfo.getSSID();
		}

		return null;
	}


	/**
	 * The quote check reads the first char, so the configuration's SSID must be non-null and
	 * non-empty. ssid is blanked to an empty string when the BSSID is null or shorter than 10
	 * chars; a colon form such as aa:bb:cc:dd:ee:ff has 17.
	 */
	public static Accesspoint toAccesspoint(WifiConfiguration wifiConfiguration)
	{
		Accesspoint accesspoint = new Accesspoint();

		if (wifiConfiguration.SSID.substring(0, 1).equals("\""))
			accesspoint.macAddress = wifiConfiguration.SSID .substring(1, wifiConfiguration.SSID.length() - 1);
		else
			accesspoint.macAddress = wifiConfiguration.SSID;

		accesspoint.ssid = wifiConfiguration.BSSID;
		if (accesspoint.ssid == null || accesspoint.ssid.length() < 10) {
			accesspoint.ssid = "";
		}


		// findConfiguration later compares this string with getSecurityType's result, so both must
		// come from the same coding.
		accesspoint.securityType = getSecurityType(wifiConfiguration).toString();
		accesspoint.hidden = wifiConfiguration.hiddenSSID;
		accesspoint.networkMode = wifiConfiguration.status;
		return accesspoint;
	}


	/**
	 * The scan SSID is copied as is, with no unquoting; rssi takes the scan level in dBm.
	 */
	public static Accesspoint fromScanResult(ScanResult scanResult)
	{
		Accesspoint accesspoint = new Accesspoint();

		accesspoint.macAddress = scanResult.SSID;
		accesspoint.ssid = scanResult.BSSID;

		Integer securityType; // 0=open, 1=wep, 2-wpa, 3=802.1x
		// The first match decides: any EAP text gives 3 with saved 2; [Open], exactly [ESS] or
		// empty text gives 0; [WEP] gives 1.
		if (scanResult.capabilities.contains("EAP"))
		{
			securityType = 3;
			accesspoint.saved = 2;
		}
		else
		{
			if (scanResult.capabilities.contains("[Open]"))
			{
				securityType = 0;
				accesspoint.saved = 3;
			}
			else if (scanResult.capabilities.contentEquals("[ESS]"))
			{
				securityType = 0;
				accesspoint.saved = 3;
			} else if (scanResult.capabilities.contentEquals("")) {
				securityType = 0;
				accesspoint.saved = 3;
			} else if (scanResult.capabilities.contains("[WEP]")) {
				securityType = 1;
				accesspoint.saved = 3;
			} else {
				// Everything else, for example [WPA2-PSK-CCMP][ESS], gives 2, since contentEquals
				// needs the whole text to be [ESS].
				securityType = 2;
				accesspoint.saved = 3;
			}
		}

		accesspoint.securityType = securityType.toString();
		accesspoint.rssi = scanResult.level;
		return accesspoint;
	}

	/**
	 * Checks KeyMgmt bits in order: IEEE8021X (bit 3) gives 4, WPA_EAP (bit 2) gives 3, NONE (bit
	 * 0) gives 1 if SHARED auth (bit 1) is set and 0 otherwise. Null or empty key management gives
	 * 0, and any other bit set, such as WPA_PSK, gives 2.
	 */
	public static Integer getSecurityType(WifiConfiguration wifiConfiguration) {
		// 0=open, 1=wep, 2-wpa
		Integer securityType = 0;
		if (wifiConfiguration.allowedKeyManagement != null && !wifiConfiguration.allowedKeyManagement.isEmpty())
		{
			if (wifiConfiguration.allowedKeyManagement.get(3)) { // 802.1x
				securityType = 4;
			} else if (wifiConfiguration.allowedKeyManagement.get(2)) { // wpa eap
				securityType = 3;
			} else if (wifiConfiguration.allowedKeyManagement.get(0)) { // none
				if (wifiConfiguration.allowedAuthAlgorithms != null && !wifiConfiguration.allowedAuthAlgorithms.isEmpty()) {
					if (wifiConfiguration.allowedAuthAlgorithms.get(1)) { // shared key, wep
						securityType = 1;
					} else { // open
						securityType = 0;
					}
				} else {
					securityType = 0;
				}
			} else {
				securityType =2; // assume wpa
			}
		}
		return securityType;
	}

	public ConnectivityManager getConnectivityManager()
	{
		return connectivityManager;
	}



	/**
	 * Matches by unquoted SSID against accesspoint.macAddress and, when securityType is set, by
	 * getSecurityType's string as well; the first match is returned. Returns null when macAddress
	 * is null, when the saved list is null or when nothing matches.
	 */
	public WifiConfiguration findConfiguration(Accesspoint accesspoint)
	{
		if (accesspoint.macAddress == null) {
			return null;
		}

		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		if (list != null)
		{
			for (WifiConfiguration wifiConfiguration : list)
			{
				String ssid = null;
				if (wifiConfiguration.SSID != null && !wifiConfiguration.SSID.isEmpty() && wifiConfiguration.SSID.substring(0, 1).equals("\""))
					ssid = wifiConfiguration.SSID .substring(1, wifiConfiguration.SSID.length() - 1);
				else
					ssid = wifiConfiguration.SSID;

				if (ssid != null && ssid.equals(accesspoint.macAddress))
				{
					if (accesspoint.securityType == null || accesspoint.securityType.equals(getSecurityType(wifiConfiguration).toString())) {
						return wifiConfiguration;
					}
				}
			}
		}

		return null;
	}




	/**
	 * Returns the network id being joined, or -1 when the passkey dialog was shown or adding
	 * failed. A passkey of four chars or fewer is replaced by accesspoint.identifier when that is
	 * longer than four; otherwise it becomes null.
	 */
	public int connect(Accesspoint accesspoint, String passkey, boolean secured)
	{
		if (passkey == null || passkey.length() <= 4) {
			if (accesspoint == null || accesspoint.identifier == null || accesspoint.identifier.length() <= 4) {
				passkey = null;
			} else {
				passkey = accesspoint.identifier;
			}
		}

		// Passed to WifiConnectionMonitor; it turns false once reconnect has already been issued
		// for a reused saved network.
		boolean connectNow = true;

		int networkId = -1;

		WifiConfiguration existingConfiguration = findConfiguration(accesspoint);
		if (existingConfiguration != null) {
			if (existingConfiguration.networkId > -1)
			{
				// hidden field, read through reflection; 3 skips reusing the stored configuration
				int disableReason = -1;
				try {
					// If the field is absent or unreadable, the exception leaves -1, so the saved
					// configuration is still reused.
					disableReason = WifiConfiguration.class.getField("disableReason").getInt(existingConfiguration);
				} catch (Exception ex) {

				}

				if (disableReason != 3) {

					// The current link is dropped before the saved id is enabled. networkId is
					// kept only if enableNetwork succeeds; otherwise a fresh configuration is
					// added below.
					wifiManager.disconnect();
					
					if (wifiManager.enableNetwork(existingConfiguration.networkId, connectNow)) {
						networkId = existingConfiguration.networkId;
						wifiManager.reconnect(); // force a connection
						connectNow = false;
					}
				}
			}
		}

		if (networkId == -1) {
			// Open networks are added with no key. Others need a passkey over four chars, or else
			// the dialog is shown with this helper and networkId stays -1.
			if (accesspoint.isOpen())
			{
				networkId = addOpenNetwork(true, accesspoint.macAddress, null);
			} else {

				if (passkey == null || passkey.length() <= 4) {
					DialogHelper.showPasskeyDialog(context, this, accesspoint);
				} else {
					// isSecured selects the WEP form; any other network that is not open gets a
					// WPA-PSK configuration.
					if (accesspoint.isSecured()) {
						networkId = addWepNetwork(true, accesspoint.macAddress, null, passkey);
					} else {
						networkId = addWpaNetwork(true, accesspoint.macAddress, null, passkey);
					}
				}
			}
		}

		// A monitor is started only for a real id.
		if (networkId != -1) {
			WifiConnectionMonitor check = new WifiConnectionMonitor(context, accesspoint, networkId, connectNow);
			check.start();

		}
		return networkId;
	}

	/**
	 * Builds a WPA/WPA2-PSK configuration allowing TKIP and CCMP, ranks it above every saved
	 * network, then adds it. A negative id from addNetwork means failure; nothing is then enabled
	 * or saved.
	 */
	public int addWpaNetwork(boolean connect, String qualifiedSSID, String bssid, String passkey)
	{
		int networkId = -1;

		WifiConfiguration wifiConfiguration = new WifiConfiguration();

		// Must be in double quotes to tell system this is an ASCII SSID and passkey.
		// Otherwise, it is treated as Hexadecimal.
		String ssid = new String();
		// qualifiedSSID must be non-null. A name that already starts with a quote is used as it
		// is; Home becomes "Home" with quotes, and an empty name becomes just a pair of quotes.
		if (!qualifiedSSID.isEmpty() && qualifiedSSID.substring(0, 1).equals("\""))
			ssid += qualifiedSSID;
		else
			ssid += String.format("\"%s", qualifiedSSID) + "\"";

		wifiConfiguration.SSID = ssid;

		if (bssid != null && !bssid.isEmpty()) {
			wifiConfiguration.BSSID = bssid;
		}

		ssid = new String();
		// The passkey is always wrapped in quotes, so it is stored as an ASCII passphrase.
		ssid += String.format("\"%s", passkey) + "\"";
		wifiConfiguration.preSharedKey = ssid; // "\"passkey\""

		wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
		wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wifiConfiguration.hiddenSSID = false;
		wifiConfiguration.priority = nextPriority();
		networkId = wifiManager.addNetwork(wifiConfiguration);

		if (networkId >= 0)
		{
			// When connecting, the current link is dropped first, and enableNetwork with true also
			// asks the system to join the new id; saveConfiguration then persists the list.
			if (connect)
				wifiManager.disconnect();

			wifiManager.enableNetwork(networkId, connect);
			wifiManager.saveConfiguration();
		}

		return networkId;
	}

	/**
	 * The SSID is always wrapped in quotes, with no check for an existing leading quote. The
	 * passkey goes into WEP key slot 0, quoted as ASCII, with OPEN and SHARED auth both allowed.
	 */
	public int addWepNetwork(boolean connect, String ssid, String bssid, String passkey)
	{
		int networkId = -1;

		WifiConfiguration wifiConfiguration = new WifiConfiguration();
		wifiConfiguration.SSID = String.format("\"%s", ssid) + "\"";

		if (bssid != null && !bssid.isEmpty()) {
			wifiConfiguration.BSSID = bssid;
		}

		wifiConfiguration.wepKeys[0] = String.format("\"%s", passkey) + "\"";
		wifiConfiguration.wepTxKeyIndex = 0;

		wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP); //CCMP = AES
		wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP); //TKIP=RC4
		wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40); //WEP
		wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

		wifiConfiguration.hiddenSSID = false;

		wifiConfiguration.priority = nextPriority();
		networkId = wifiManager.addNetwork(wifiConfiguration);

		if (networkId >= 0)
		{
			if (connect)
				wifiManager.disconnect();

			wifiManager.enableNetwork(networkId, connect);
			wifiManager.saveConfiguration();
		}

		return networkId;
	}

	/**
	 * Uses the same quoting and add, enable and save steps as addWpaNetwork, but with key
	 * management NONE and only OPEN auth, so no key is stored.
	 */
	public int addOpenNetwork(boolean connect, String qualifiedSSID, String bssid)
	{
		int networkId = -1;

		WifiConfiguration wifiConfiguration = new WifiConfiguration();

		// Must be in double quotes to tell system this is an ASCII SSID and passkey.
		// Otherwise, it is treated as Hexadecimal.
		String ssid = new String();
		if (!qualifiedSSID.isEmpty() && qualifiedSSID.substring(0, 1).equals("\""))
			ssid += qualifiedSSID;
		else
			ssid += String.format("\"%s", qualifiedSSID) + "\"";

		wifiConfiguration.SSID = ssid;

		if (bssid != null && !bssid.isEmpty()) {
			wifiConfiguration.BSSID = bssid;
		}

		wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP); //CCMP = AES
		wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP); //TKIP=RC4
		wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40); //WEP
		wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

		wifiConfiguration.hiddenSSID = false;

		wifiConfiguration.priority = nextPriority();
		networkId = wifiManager.addNetwork(wifiConfiguration);

		if (networkId >= 0)
		{
			if (connect)
				wifiManager.disconnect();

			wifiManager.enableNetwork(networkId, connect);
			wifiManager.saveConfiguration();
		}

		return networkId;
	}



	/**
	 * Returns one above the highest saved priority and never less than 1001: saved priorities 5
	 * and 1200 give 1201, while none above 1000 gives 1001. If reading the list fails, for example
	 * because it is null, 1000 is kept and 1001 returned.
	 */
	private int nextPriority()
	{
		int highestPriority = 1000;
		
		try 
		{
			List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
			for (WifiConfiguration network : networks)
			{
                if (network != null && network.priority > highestPriority)
                {
                	highestPriority = network.priority;
                }
			}
		} 
		catch (Exception ex) 
		{
	
		}
		
		return highestPriority+1;
	}


	/**
	 * Returns false below API 21 or when no Wi-Fi network is listed; with several, the last one
	 * found is used. API 23 and up uses bindProcessToNetwork, API 21 and 22 the static
	 * setProcessDefaultNetwork, and both route the process's later sockets over that network.
	 */
	public static boolean bindProcessToWifi(Context context)
	{
		if (Build.VERSION.SDK_INT < 21)
		{
			return false;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		Network network = null;
		if (Build.VERSION.SDK_INT >= 21) 
		{
			for (Network netn : connectivityManager.getAllNetworks())
			{
				NetworkInfo networkInfo = connectivityManager.getNetworkInfo(netn);
				if (networkInfo != null) 
				{
					if ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) 
					{
						network = netn;
					}
				}
			}
		}

		if (network != null)
		{
			if (Build.VERSION.SDK_INT >= 23) 
			{
				return connectivityManager.bindProcessToNetwork(network);
			} 
			else if (Build.VERSION.SDK_INT >= 21) 
			{
				return ConnectivityManager.setProcessDefaultNetwork(network);
			}
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP) 
	public android.net.NetworkInfo getWifiNetworkInfo()
	{
        // Null when no Wi-Fi network is found, which is always the case below API 21.
        Network wifiNetwork = findWifiNetwork(connectivityManager);
        if (wifiNetwork == null) {
            return null;
        }
        return connectivityManager.getNetworkInfo(wifiNetwork);
    }


	/**
	 * Returns the last TYPE_WIFI network in getAllNetworks order, or null; below API 21 it returns
	 * null without querying.
	 */
	public static Network findWifiNetwork(ConnectivityManager connectivityManager) 
	{
        Network wifiNetwork = null;
		if (Build.VERSION.SDK_INT >= 21) 
		{
			for (Network netn : connectivityManager.getAllNetworks())
			{
				NetworkInfo networkInfo = connectivityManager.getNetworkInfo(netn);
				if (networkInfo != null) 
				{
					if ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) 
					{
						wifiNetwork = netn;
					}
				}
			}
		}
        return wifiNetwork;
    }


	/**
	 * macAddress is compared with the current SSID: the link is dropped only if it is that
	 * network, and the saved configuration is removed in either case. An error while reading the
	 * SSID is swallowed so that removal still runs.
	 */
	public void forgetNetwork(String macAddress)
	{
		if (macAddress == null)
		{
			// if null mac address is send, we just disconnect
			disconnect();
		}
		else
		{
			try
			{
				String ssid = getCurrentSsid(context);
				if (ssid!=null && ssid.equals(macAddress)) {
					disconnect();
				}
			}
			catch (Exception ex)
			{

			}

			removeConfiguredNetwork(macAddress);
		}
	}


	/**
	 * The current saved network is disabled before disconnecting, which keeps the system from
	 * rejoining it by itself. Errors while reading connection info are ignored, and disconnect
	 * still runs.
	 */
	public void disconnect()
	{

		try
		{
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();

			int networkId = connectionInfo.getNetworkId();
			if (networkId >= 0)
			{
				wifiManager.disableNetwork(networkId);
			}
		}
		catch (Exception ex)
		{

		}

		wifiManager.disconnect();
	}


	/**
	 * Takes the first saved configuration whose SSID, with its first and last chars cut off,
	 * equals ssid; SSIDs of two chars or fewer are skipped. That network is disabled and then
	 * removed, and the removal result is returned; it is false if nothing matched or the list
	 * could not be read.
	 */
	private boolean removeConfiguredNetwork(String ssid)
	{
		int networkId = -1;

		List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();

		try
		{
			for (Iterator<WifiConfiguration> itr = networks.iterator(); itr.hasNext();) {
				WifiConfiguration target = itr.next();
				if (target.SSID != null && target.SSID.length() > 2) {
					String targetSsid = target.SSID.substring(1, target.SSID.length() - 1);
					if (targetSsid.equals(ssid)) {
						networkId = target.networkId;
						break;
					}
				}
			}
		}
		catch (Exception ex)
		{

		}

		if (networkId >= 0)
		{
			wifiManager.disableNetwork(networkId);
			return wifiManager.removeNetwork(networkId);
		}

		return false;
	}

	public URL getUrl() {
		return url;
	}


}
