/*
 * Local VPN service that builds a tunnel interface matching the active network's address families
 * and picks DNS servers by tier, then hands the descriptor to ZVpnApi. The sinkhole, phishing,
 * tunnelling and URL methods here only forward to ZVpnApi. createSession reads the network through
 * getCurrentNetworks, carries DNS choices over from the static configuredIpNetworks, fills it
 * through getDnsEntries and addDnsEntries, and establishes the interface. dnsMonitorEvent and
 * IpWatcher call createSession again when DNS fails or an address family appears or disappears.
 * Static helpers start or bind to the service and run VpnRunnable callbacks on it, and state
 * shared across threads lives in static fields such as IsRunning, _vpnApi, is_starting and
 * permissionCheckTimer.
 */
package com.prinevia.zdetection.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.system.OsConstants;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.prinevia.ExternalVpnWatcher;
import com.prinevia.TaskScheduler;
import com.prinevia.zdetection.R;
import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.api.v1.siteinsight.VpnNotificationCallback;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.VpnUtil;
import com.prinevia.zdetection.utils.ZPermissionChecker;
import com.prinevia.zdetection.utils.ZVpnSettings;
import com.prinevia.zlog.ZLog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class ZVpnService extends VpnService {
	public static final String TAG = "ZVpnService";

	/**
	 * Requested in enableLocalVpnAndAskPermission and looked up in the granted list by
	 * PermissionResultCallback.
	 */
	public static final String VPN_ANDROID_PERMISSION = "prinevia.mock.permission.localvpn";

	// Private vpn service address
	public static final String VPN_ADDRESS = "10.0.0.2";
	public static final String VPN_V6ADDRESS = "fd12:1:1:1::2";
	public static final String IPv4_ROUTE = "0.0.0.0";
	public static final String IPv6_ROUTE = "::";

	/**
	 * 	NOTE! 'dnsPriority' values should be in the descending order.
	 * 	For example (GOOGLE DNS > CARRIER DNS > CUSTOM MNC DNS > NONE)
	 */
	public static final int DNS_NONE = 0;
	/**
	 * Each tier is its own bit so tiers can be ORed into the dnsFoundV4 and dnsFoundV6 sets.
	 */
	public static final int DNS_CUSTOM_MNC = 1;
	public static final int DNS_CARRIER = 2;
	public static final int DNS_CUSTOM_DEFAULT = 4;
	public static final int DNS_DEFAULT = 8;
	/**
	 * All four tier bits, 1|2|4|8 = 15. getNextDnsPriority returns it to lift any tier
	 * restriction, and createSession does not carry it into a new session.
	 */
	public static final int DNS_ANY = (DNS_CUSTOM_MNC | DNS_CARRIER | DNS_CUSTOM_DEFAULT | DNS_DEFAULT);

	public static final int IP_HAS_NONE = 0;
	public static final int IP_HAS_IPV4 = 0x00000001;
	public static final int IP_HAS_IPV6 = 0x00000002;
	/**
	 * The low four bits hold the address families. The higher bits below are status flags, so
	 * comparisons of families mask with this value.
	 */
	public static final int IP_HAS_MASK = 0x0000000f;

	public static final int IP_DNS_IPV4_CONFIRMED = 0x00000010;
	public static final int IP_DNS_IPV6_CONFIRMED = 0x00000020;
	/**
	 * Set by dnsMonitorEvent so the next createSession carries over the new priorities and reset
	 * counts instead of the confirmed tiers.
	 */
	public static final int IP_DNS_TIMEOUT = 0x00000100;
	/**
	 * Set only in an IpWatcher's own copy of the flags. stop clears it to end the watcher's loop.
	 */
	public static final int IP_WATCHER_RUNNING = 0x00001000;

	public static final int TYPE_NONE = -1;
	/**
	 * Shares the value -1 with TYPE_NONE. getCurrentNetworks treats it as a request to use the
	 * active network's type.
	 */
	public static final int TYPE_ANY = -1;
	/**
	 * IpWatcher waits up to 6 times 5000 ms, so it watches for about 30 seconds after a session is
	 * built.
	 */
	private static final int TYPE_UP_TIMEOUT = 5000;
	private static final int TYPE_UP_ATTEMPTS = 6;

	/**
	 * The Binder class.
	 */
	public class VpnBinder extends Binder {
		/**
		 * Gets the service instance.
		 *
		 * @return The {@link ZVpnService} instance for the calling application.
		 */
		public ZVpnService getService() {
			return ZVpnService.this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// A transaction with this code is handled as a revoke request and answered with false,
			// without reaching the default handler.
			if (code == IBinder.LAST_CALL_TRANSACTION) {
				ZVpnService.this.onRevoke();
				return false;
			}
			// Invoke the default implementation.
			return super.onTransact(code, data, reply, flags);
		}
	}

	/**
	 * Snapshot of one network. dnsFound holds the set of tiers seen and dnsType the tier actually
	 * used. dnsPriority is the tier to restrict to, where DNS_NONE means no restriction.
	 * resetCount counts timeouts while already on the fallback tier.
	 */
	public static class NetworkState {
		public int networkType = TYPE_NONE;
		public int ipFlags = IP_HAS_NONE;
		public int dnsFoundV4 = DNS_NONE;
		public int dnsFoundV6 = DNS_NONE;
		public int dnsTypeV4 = DNS_NONE;
		public int dnsTypeV6 = DNS_NONE;
		public int dnsPriorityV4 = DNS_NONE;
		public int dnsPriorityV6 = DNS_NONE;
		public int resetCountV4 = 0;
		public int resetCountV6 = 0;
		public List<String> dnsServers = new ArrayList<>();
	}

	// IBinder for interaction
	public final VpnBinder mBinder = new VpnBinder();

	/**
	 * Owned by this instance. setIsRunning publishes it statically as _vpnApi for callers that do
	 * not bind.
	 */
	public final ZVpnApi vpnApi;

	/**
	 * Set by enableLocalVpnAndAskPermission. Cleared by onStartCommand, onDestroy and
	 * PermissionCheckTask when it gives up.
	 */
	public static boolean is_starting;
	public static volatile boolean isVpnFeatureEnabled;
	public static volatile boolean IsRunning;
	public static ZVpnApi _vpnApi;

	public ExternalVpnWatcher vpnWatcher = null;
	public boolean isExternalVpnRunning = false;
	public IpWatcher ipWatcher = null;

	public boolean calledForeground = false;

	public static volatile boolean WasStartedBySinkhole = false;

	public static volatile boolean isNetworkSinkholeEnabled = false;
	public static volatile String sinkholeOriginalThreatUUID = null;

	public static volatile boolean WasStartedByTunnelUnsecureTrafficAction = false;
	public static volatile boolean isTunnelUnsecureTrafficEnabled = false;
	public static volatile String tunnelUnsecureTrafficOriginalThreatUUID = null;

	public static volatile boolean WasStartedByUser = false;
	/**
	 * Shared between PermissionResultCallback, which replaces it, and PermissionCheckTask, which
	 * cancels and clears it.
	 */
	public static Timer permissionCheckTimer;

	public ZVpnService() {
		vpnApi = new ZVpnApi(this);
	}

	/**
	 * Callback that start and runOnVpnService run on the bound service instance.
	 */
	public interface VpnRunnable {
		void run(ZVpnService vpnService);
	}

	public void deviceLog(String log) {
		ZDetectionInternal.logEvent(ZLogLevel.DEBUG, log);
	}

	public void disableNetworkSinkhole()
	{
		vpnApi.disableNetworkSinkhole();
	}

	public void disablePhishing()
	{
		vpnApi.disablePhishing();
	}

	public void disableTunnelUnsecureTraffic()
	{
		vpnApi.disableTunnelUnsecureTraffic();
	}

	// mask bits: 1/2 = IPv4/IPv6 dns confirmed, 4/8 = IPv4/IPv6 dns failed
	public void dnsMonitorEvent(int mask) {
		// A failure bit takes precedence over the confirm bit of the same family. For example, an
		// IPv4 network on DNS_CARRIER with dnsFoundV4 = 2|8 that fails moves to priority
		// DNS_DEFAULT (8) and is flagged IP_DNS_TIMEOUT.
		if (!ZVpnService.isRunning())
			return;
		NetworkState network = ZVpnService.configuredIpNetworks;
		if ((mask & 4) != 0) {
			if ((network.ipFlags & IP_HAS_IPV4) != 0) {
				int dnsPriority = getNextDnsPriority(network.dnsTypeV4, network.dnsFoundV4);
				if (dnsPriority != DNS_NONE) {
					// A failure while already on DNS_DEFAULT only gets here when a higher tier was
					// found, and then the priority becomes DNS_ANY. The first such failure bumps
					// the count to 1 and restarts. The second makes it 2, after which this family
					// no longer changes or triggers a restart.
					if (network.dnsTypeV4 == DNS_DEFAULT) {
						++network.resetCountV4;
					}
					if (network.resetCountV4 < 2) {
						network.dnsPriorityV4 = dnsPriority;
						network.ipFlags |= IP_DNS_TIMEOUT;
					}
				}
			}
		} else if ((mask & 1) != 0) {
			network.ipFlags |= IP_DNS_IPV4_CONFIRMED;
		}
		if ((mask & 8) != 0) {
			if ((network.ipFlags & IP_HAS_IPV6) != 0) {
				int dnsPriority = getNextDnsPriority(network.dnsTypeV6, network.dnsFoundV6);
				if (dnsPriority != DNS_NONE) {
					if (network.dnsTypeV6 == DNS_DEFAULT) {
						++network.resetCountV6;
					}
					if (network.resetCountV6 < 2) {
						network.dnsPriorityV6 = dnsPriority;
						network.ipFlags |= IP_DNS_TIMEOUT;
					}
				}
			}
		} else if ((mask & 2) != 0) {
			network.ipFlags |= IP_DNS_IPV6_CONFIRMED;
		}
		if ((network.ipFlags & IP_DNS_TIMEOUT) != 0) {
			// The family that did not fail still has DNS_NONE, because getDnsEntries clears
			// priorities. Pinning it to the tier it uses now lets the restart keep that tier while
			// only the failed family moves on.
			if (network.dnsPriorityV4 == DNS_NONE) {
				network.dnsPriorityV4 = network.dnsTypeV4;
			} else if (network.dnsPriorityV6 == DNS_NONE) {
				network.dnsPriorityV6 = network.dnsTypeV6;
			}
			// runOnVpnService binds without auto-create, so the restart runs only on an existing
			// service instance.
			runOnVpnService(getApplicationContext(), vpnService -> restartForDnsTimeout(network, vpnService));
		}
	}

	private void restartForDnsTimeout(NetworkState network, ZVpnService vpnService)
	{
		// Checking the static running flag means a timeout reported after the VPN stopped builds
		// no new session.
		if (ZVpnService.isRunning())
		{
			createSession();
		}
	}

	public void enableNetworkSinkhole(String threatUUID)
	{
		vpnApi.enableNetworkSinkhole(threatUUID);
	}

	public void enablePhishing()
	{
		vpnApi.enablePhishing();
	}

	public void enableTunnelUnsecureTraffic(String threatUUID) {
		vpnApi.enableTunnelUnsecureTraffic(threatUUID);
	}

	/**
	 * Started after a session is built with only one address family. It polls the network of the
	 * same type until the family set changes, then rebuilds the VPN once.
	 */
	public class IpWatcher implements Runnable {
		public int ipFlags;
		public int networkType;
		public int retryCount;

		public IpWatcher(NetworkState network) {
			// Keeps a copy of the flags plus IP_WATCHER_RUNNING. Clearing this copy is how stop
			// ends the loop.
			this.ipFlags = network.ipFlags | IP_WATCHER_RUNNING;
			this.networkType = network.networkType;
		}

		private void restartVpn(ZVpnService vpnService) {
			if (ZVpnService.isRunning()) {
				createSession();
			}
		}

		public synchronized void stop() {
			// run holds this monitor, but wait releases it, so stop can get in while run waits.
			// notifyAll wakes run, which then sees the cleared flag and exits.
			this.ipFlags = IP_HAS_NONE;
			notifyAll();
			// The service field is cleared only if it still points here, so stopping an old
			// watcher never drops a newer one.
			if (ZVpnService.this.ipWatcher == this) {
				ZVpnService.this.ipWatcher = null;
			}
		}

		@Override
		public void run() {
			synchronized (this) {
				if (ZVpnService.isRunning() && (ipFlags & IP_WATCHER_RUNNING) != 0) {
					// The post-increment allows at most six waits, and an interrupt still uses up
					// an attempt.
					while (retryCount++ < TYPE_UP_ATTEMPTS) {
						try {
							wait(TYPE_UP_TIMEOUT);
							if (ZVpnService.isRunning() && (ipFlags & IP_WATCHER_RUNNING) != 0) {
								NetworkState currentState = getCurrentNetworks(networkType);
								// Only the family bits are compared. For example, a session built
								// with IPv4 only (1) on a network now reporting 1|2 = 3 is
								// rebuilt, and the watcher ends.
								if ((currentState.ipFlags & IP_HAS_MASK) != (ipFlags & IP_HAS_MASK)) {
									runOnVpnService(getApplicationContext(), vpnService -> restartVpn(vpnService));
									break;
								}
							} else {
								break;
							}
						} catch (InterruptedException e) {
							// Keep polling until the attempts are used up
						}
					}
					if (ZVpnService.this.ipWatcher == this) {
						ZVpnService.this.ipWatcher = null;
					}
				}
			}
		}
	}

	public static void info(String s, Object... p) {
		ZLog.w("ZVpnService: " + s, p);
	}

	private void createSession() {
		// The old watcher is stopped first so it cannot trigger a second rebuild for the session
		// being replaced.
		if (this.ipWatcher != null) {
			this.ipWatcher.stop();
		}
		Builder builder = new Builder();
		// With no connected network this gives type TYPE_NONE and, by the fallback in
		// getCurrentNetworks, IPv4 only.
		NetworkState network = getCurrentNetworks(TYPE_ANY);
		// Try to reuse last dns if we can
		NetworkState lastNetwork = configuredIpNetworks;
		// Carries DNS choices over only when the network type and address families are unchanged.
		// After a timeout it passes on the next priority and the reset counts. Otherwise it keeps
		// any confirmed tier.
		if (lastNetwork != null
				&& lastNetwork.networkType == network.networkType
				&& (lastNetwork.ipFlags & IP_HAS_MASK) == (network.ipFlags & IP_HAS_MASK)) {
			int lastIpFlags = lastNetwork.ipFlags;
			if ((lastIpFlags & IP_DNS_TIMEOUT) != 0) {
				// Restart with next dns
				if (lastNetwork.dnsPriorityV4 != DNS_ANY) {
					network.dnsPriorityV4 = lastNetwork.dnsPriorityV4;
				}
				if (lastNetwork.dnsPriorityV6 != DNS_ANY) {
					network.dnsPriorityV6 = lastNetwork.dnsPriorityV6;
				}
				network.resetCountV4 = lastNetwork.resetCountV4;
				network.resetCountV6 = lastNetwork.resetCountV6;
			} else {
				if ((lastIpFlags & IP_DNS_IPV4_CONFIRMED) != 0) {
					network.dnsPriorityV4 = lastNetwork.dnsTypeV4;
				}
				if ((configuredIpNetworks.ipFlags & IP_DNS_IPV6_CONFIRMED) != 0) {
					network.dnsPriorityV6 = configuredIpNetworks.dnsTypeV6;
				}
			}
		}
		// Published before the builder is filled. getDnsEntries then records the chosen tiers on
		// this same object, which dnsMonitorEvent reads later.
		configuredIpNetworks = network;
		if ((configuredIpNetworks.ipFlags & IP_HAS_IPV4) != 0) {
			builder.addAddress(VPN_ADDRESS, 32);
			builder.addRoute(IPv4_ROUTE, 0);
			builder.allowFamily(OsConstants.AF_INET);
		}
		if ((configuredIpNetworks.ipFlags & IP_HAS_IPV6) != 0) {
			builder.addAddress(VPN_V6ADDRESS, 64);
			builder.addRoute(IPv6_ROUTE, 0);
			builder.allowFamily(OsConstants.AF_INET6);
		}

		// Each call adds at most one server of one family. Weight 1 takes the first matching entry
		// in list order and weight 2 the second, so the interface gets up to two IPv4 and two IPv6
		// servers.
		List<String> dns = getDnsEntries(configuredIpNetworks);
		addDnsEntry(builder, dns, 1, true);
		addDnsEntry(builder, dns, 1, false);
		addDnsEntry(builder, dns, 2, true);
		addDnsEntry(builder, dns, 2, false);

		int mtu = 1600;
		builder.setMtu(mtu);

		try {
			ParcelFileDescriptor fd = builder.setSession(getString(R.string.vpn_session_name)).establish();
			// establish gives null when the app lacks VPN consent. The interface is then left
			// unset, without stopping.
			if (fd != null) {
				vpnApi.setVpnInterface(fd);
				// Watch for the missing address family to come up
				if ((configuredIpNetworks.ipFlags & IP_HAS_MASK) != (IP_HAS_IPV4 | IP_HAS_IPV6)) {
					this.ipWatcher = new IpWatcher(configuredIpNetworks);
					new Thread(ipWatcher).start();
				}
			}
		} catch (Exception e) {
			// Any failure while establishing the interface stops the VPN through ZVpnApi.
			stopVpn();
		}
	}

	private String getSimOperator() {
		// An empty result, also returned on any exception, makes getDnsEntries skip the
		// per-operator servers.
		String simOperator = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			simOperator = telephonyManager.getSimOperator();
		} catch (Exception ex) {
		}
		return simOperator;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		vpnWatcher = new ExternalVpnWatcher(getApplicationContext());
		// When another VPN package is reported as running, the watcher is pointed at it with
		// callback. This service can then rebuild its own interface once that VPN stops.
		String pkg = vpnWatcher.getRunningVpnPackage();
		isExternalVpnRunning = false;
		if (!TextUtils.isEmpty(pkg)) {
			vpnWatcher.vpnPackage = pkg;
			vpnWatcher.watch(pkg);
			isExternalVpnRunning = true;
		}
		if (isExternalVpnRunning) {
			vpnWatcher.periodicInterval = 250L;
			vpnWatcher.listener = callback;
			vpnWatcher.start(25L);
		}

		vpnApi.onCreate();
		// The session is built on the scheduler with zero delay, after ZVpnApi's own setup above.
		TaskScheduler.getInstance().schedule(()-> createSession(), 0);
	}

	public final ExternalVpnWatcher.Listener callback = new ExternalVpnWatcher.Listener() {
		@Override
		public void onExternalVpnStopped() {
			// The listener is detached and the watcher stopped first, so this handler acts once
			// per watch.
			vpnWatcher.listener = null;
			vpnWatcher.stop();
			if (ipWatcher != null) {
				ipWatcher.stop();
			}
			if (ZVpnService.isRunning()) {
				isExternalVpnRunning = false;
			}
			// After a scheduler delay of 2000, a running service without an interface calls
			// prepare and builds a session. One that still has an interface only notifies ZVpnApi
			// of the change.
			TaskScheduler.getInstance().schedule(() -> {
				if (isRunning()) {
					if (!vpnApi.hasVpnInterface()) {
						VpnService.prepare(getApplicationContext());
						createSession();
					} else {
						vpnApi.notifyVpnWifiChangeIfRunning(true);
					}
				}
			}, 2000);
		}

		@Override
		public void onExternalVpnStarted() {}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		vpnWatcher.listener = null;
		vpnWatcher.stop();
		if (ipWatcher != null) {
			ipWatcher.stop();
		}
		is_starting = false;
		// is_starting was cleared just above, so this delayed request is not skipped by its own
		// guard. It runs only when another VPN had been seen and VpnUtil says this VPN should
		// still be running.
		if (isExternalVpnRunning && VpnUtil.shouldBeRunning()) {
			TaskScheduler.getInstance().schedule(() -> {
				ZDetectionInternal.getDebugLogger().logEvent(ZLogLevel.DEBUG, "Requesting VPN permission. Stopped, but should be running.");
				ZVpnService.enableLocalVpnAndAskPermission(getApplicationContext(), null, null);
			}, 1000);
		}
		// ZVpnApi teardown runs on a separate thread, so onDestroy returns without waiting for it.
		new Thread() {
			@Override
			public void run() {
				vpnApi.onDestroy();
			}
		}.start();
	}

	@Override
	public void onRevoke() {
		super.onRevoke();
		vpnApi.onRevoke();
	}

	public void stopVpn() {
		vpnApi.stopVpn();
	}

	private void addDnsEntry(Builder builder, List<String> dnsEntries, int addWeight, boolean isIpv4) {
		for (String dns : dnsEntries) {
			// A colon marks IPv6 and anything else counts as IPv4. addDnsEntries and
			// getCurrentNetworks use the same test.
			boolean isV4 = dns.indexOf(':') == -1;
			if (isIpv4 && isV4 || !isIpv4 && !isV4) {
				if (addWeight-- == 1) {
					builder.addDnsServer(dns);
					break;
				}
			}
		}
	}

	/**
	 * Static state of the last session built. dnsMonitorEvent reads it, and it stays null until
	 * the first createSession.
	 */
	public static NetworkState configuredIpNetworks;

	private List<String> getDnsEntries(NetworkState network) {
		return getDnsEntries(new ZVpnSettings(getApplicationContext()),
				network,
				WifiHelper.isWifiConnected(getApplicationContext()),
				WifiHelper.getCurrentSSID(getApplicationContext()),
				getSimOperator());
	}

	/**
	 * Last-tier servers, offered as DNS_DEFAULT. Each family takes only the entries matching it.
	 */
	static final String[] DNS_FALLBACK_LIST = new String[]{
			"8.8.8.8",
			"1.1.1.1",
			"2606:4700:4700::1111",
			"2001:4860:4860::8888"
	};

	public List<String> getDnsEntries(ZVpnSettings settings, NetworkState network, boolean isWifi, String ssid, String simOperator) {
		// Tiers are offered best first. Per-SSID servers on Wi-Fi or per-operator servers
		// otherwise come first, both as DNS_CUSTOM_MNC, then the network's own servers, then
		// configured defaults, then the fallback list. For example, an IPv4 network with no custom
		// servers and a carrier server gets dnsTypeV4 = DNS_CARRIER. The fallback entries still
		// add DNS_DEFAULT to dnsFoundV4 but are skipped.
		List<String> dnsList = new ArrayList<>();
		List<String> entries;
		if (isWifi) {
			if (!TextUtils.isEmpty(ssid)) {
				entries = settings.getSsidDnsServers(ssid);
				addDnsEntries(dnsList, entries, network, DNS_CUSTOM_MNC);
			}
		} else {
			if (!TextUtils.isEmpty(simOperator)) {
				entries = settings.getMncDnsServers(simOperator);
				addDnsEntries(dnsList, entries, network, DNS_CUSTOM_MNC);
			}
		}
		addDnsEntries(dnsList, network.dnsServers, network, DNS_CARRIER);
		entries = settings.getDefaultDnsServers();
		addDnsEntries(dnsList, entries, network, DNS_CUSTOM_DEFAULT);
		// A family still without a server drops its priority restriction here, so the fallback
		// list below can supply one.
		if (((network.ipFlags & IP_HAS_IPV4) != 0) && network.dnsTypeV4 == DNS_NONE) {
			network.dnsPriorityV4 = DNS_NONE;
		}
		if (((network.ipFlags & IP_HAS_IPV6) != 0) && network.dnsTypeV6 == DNS_NONE) {
			network.dnsPriorityV6 = DNS_NONE;
		}
		addDnsEntries(dnsList, Arrays.asList(DNS_FALLBACK_LIST), network, DNS_DEFAULT);
		// Done
		network.dnsPriorityV4 = DNS_NONE;
		network.dnsPriorityV6 = DNS_NONE;
		return dnsList;
	}

	private void addDnsEntries(List<String> dnsList, List<String> entries, NetworkState network, int dnsType) {
		for (String dns : entries) {
			if (!TextUtils.isEmpty(dns)) {
				boolean isV4 = dns.indexOf(':') == -1;
				if (isV4 && ((network.ipFlags & IP_HAS_IPV4) != 0)) {
					// The tier bit is recorded even when the entry is then skipped, so
					// getNextDnsPriority knows which lower tiers exist.
					network.dnsFoundV4 |= dnsType;
					// Once a family has a tier, only more servers of that same tier are added. A
					// set priority additionally limits adding to that one tier.
					if (network.dnsTypeV4 != DNS_NONE && network.dnsTypeV4 != dnsType) {
						continue;
					}
					if (network.dnsPriorityV4 != DNS_NONE && network.dnsPriorityV4 != dnsType) {
						continue;
					}
					dnsList.add(dns);
					network.dnsTypeV4 = dnsType;
					continue;
				}
				if (!isV4 && ((network.ipFlags & IP_HAS_IPV6) != 0)) {
					network.dnsFoundV6 |= dnsType;
					if (network.dnsTypeV6 != DNS_NONE && network.dnsTypeV6 != dnsType) {
						continue;
					}
					if (network.dnsPriorityV6 != DNS_NONE && network.dnsPriorityV6 != dnsType) {
						continue;
					}
					dnsList.add(dns);
					network.dnsTypeV6 = dnsType;
				}
			}
		}
	}

	private Notification getNotification(Context context) {
		VpnNotificationCallback vpnNotificationCallback = ZDetectionInternal.getVpnNotificationCallback();
		if (vpnNotificationCallback != null) {
			return vpnNotificationCallback.createNotification(context);
		} else {
			// Without a registered notification callback, every startForeground path in this class
			// fails with this exception.
			throw new IllegalArgumentException("A VpnNotificationCallback must be provided to the " +
					"ZProtect.setVpnNotificationCallback method");
		}
	}

	private NetworkState getCurrentNetworks(int type) {
		NetworkState result = new NetworkState();
		try {
			ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connMgr != null) {
				// For TYPE_ANY the active network's type is used, or an empty result when nothing
				// is connected. Each connected network of that type then adds its families and DNS
				// servers.
				if (type == TYPE_ANY) {
					NetworkInfo info = connMgr.getActiveNetworkInfo();
					if (info == null || !info.isConnected()) {
						return result;
					}
					type = info.getType();
				}
				result.networkType = type;
				for (Network nw : connMgr.getAllNetworks()) {
					NetworkInfo info = connMgr.getNetworkInfo(nw);
					if (info.isConnected() && info.getType() == type) {
						LinkProperties lp = connMgr.getLinkProperties(nw);
						for (LinkAddress address : lp.getLinkAddresses()) {
							InetAddress inet = address.getAddress();
							// An interface with only a link-local or loopback address of a family
							// does not set that family's flag.
							if (!inet.isLoopbackAddress() && !inet.isLinkLocalAddress()) {
								String host = inet.getHostAddress();
								if (host != null) {
									boolean isV4 = host.indexOf(':') == -1;
									if (isV4) {
										result.ipFlags |= IP_HAS_IPV4;
									} else {
										result.ipFlags |= IP_HAS_IPV6;
									}
								}
							}
						}
						// This test uses the flags gathered so far across all matching networks,
						// not only this one.
						if ((result.ipFlags & IP_HAS_MASK) != 0) {
							for (InetAddress ia : lp.getDnsServers()) {
								String host = ia.getHostAddress();
								if (!TextUtils.isEmpty(host)) {
									result.dnsServers.add(host);
								}
							}
						}
					}
				}
			}
		} catch (Exception ignored) {
		}
		// With no usable address, from no connection or an exception, IPv4 alone is assumed so the
		// session still gets an address and a route.
		if (result.ipFlags == IP_HAS_NONE) {
			result.ipFlags = IP_HAS_IPV4;
		}
		return result;
	}

	public static int getNextDnsPriority(int nextFailed, int found) {
		// Returns the next lower tier that was actually found, falling to DNS_DEFAULT when none
		// lies between. For example, a failed DNS_CUSTOM_MNC with found = 1|4|8 skips DNS_CARRIER
		// and gives DNS_CUSTOM_DEFAULT.
		switch (nextFailed) {
			case DNS_CUSTOM_MNC:
				if ((found & DNS_CARRIER) != 0)
					return DNS_CARRIER;
				if ((found & DNS_CUSTOM_DEFAULT) != 0)
					return DNS_CUSTOM_DEFAULT;
				return DNS_DEFAULT;
			case DNS_CARRIER:
				if ((found & DNS_CUSTOM_DEFAULT) != 0)
					return DNS_CUSTOM_DEFAULT;
				return DNS_DEFAULT;
			case DNS_CUSTOM_DEFAULT:
				return DNS_DEFAULT;
			default:
				// Covers DNS_DEFAULT and DNS_NONE. DNS_ANY lifts the restriction when a higher
				// tier exists, and DNS_NONE tells dnsMonitorEvent to leave the family alone.
				if ((found & (DNS_CUSTOM_MNC | DNS_CARRIER | DNS_CUSTOM_DEFAULT)) != 0)
					return DNS_ANY;
				return DNS_NONE;    // There are no dns servers configured for this network
		}
	}

	public JSONObject getStats() {
		return vpnApi.getStats();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reaching the start command ends the pending start, so enableLocalVpnAndAskPermission
		// accepts a new request.
		is_starting = false;

		// We should start as foreground service.
		if (!calledForeground) {
			// start also sets this flag on Android O and later, so startForeground runs once per
			// instance from either path.
			calledForeground = true;
			startForeground(7337, getNotification(getApplicationContext()));
		}

		// The system does not recreate the service on its own after killing it.
		return START_NOT_STICKY;
	}

	/**
	 * True while the VPN is marked as running.
	 *
	 * @return true if the VPN is running
	 */
	public static synchronized boolean isRunning() {
		return IsRunning;
	}

	public static synchronized void setIsRunning(boolean isRunning, ZVpnApi vpnApi) {
		// The API is stored together with the flag so getVpnApi hands it out only while running.
		ZVpnService.IsRunning = isRunning;
		ZVpnService._vpnApi = vpnApi;
	}

	public static synchronized boolean isVpnFeatureEnabled() {
		return ZVpnService.isVpnFeatureEnabled;
	}

	public static synchronized void setVpnFeatureEnabled(boolean isVpnFeatureEnabled) {
		ZVpnService.isVpnFeatureEnabled = isVpnFeatureEnabled;
	}

	public static synchronized ZVpnApi getVpnApi() {
		if (isRunning()) {
			return _vpnApi;
		} else {
			return null;
		}
	}

	public static void start(Context context, VpnRunnable runnable) {
		// Binds with auto-create to reach the instance, then also starts it so it outlives the
		// unbind. On O and later it is started as a foreground service with the notification. The
		// callback then runs and the connection is unbound.
		final ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				final VpnBinder binder = (VpnBinder) service;
				final ZVpnService vpnService = binder.getService();
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					vpnService.calledForeground = true;
					context.startForegroundService(new Intent(context, ZVpnService.class));
					vpnService.startForeground(7337, vpnService.getNotification(context));
				} else {
					context.startService(new Intent(context, ZVpnService.class));
				}

				if (runnable != null) {
					runnable.run(vpnService);
				}
				context.unbindService(this);
			}
			@Override
			public void onServiceDisconnected(ComponentName className) { }
		};
		try {
			context.bindService(new Intent(context, ZVpnService.class), connection, Context.BIND_AUTO_CREATE);
		} catch (RuntimeException e) {
			// If binding throws, the service is started directly and the callback goes through
			// runOnVpnService instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(new Intent(context, ZVpnService.class));
			} else {
				context.startService(new Intent(context, ZVpnService.class));
			}
			if (runnable != null) {
				runOnVpnService(context, runnable);
			}
		}
	}

	public static void runOnVpnService(Context context, VpnRunnable runnable) {
		// Binds without auto-create, so the callback runs only on an instance that already exists.
		// Exceptions from the callback are swallowed, and the connection is unbound right after.
		final ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				try {
					final VpnBinder binder = (VpnBinder) service;
					final ZVpnService vpnService = binder.getService();
					if (vpnService != null) {
						try {
							runnable.run(vpnService);
						} catch (Exception ex) { }
					}
					context.unbindService(this);
				} catch (Exception ex) { }
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
			}
		};
		try {
			if (!context.bindService(new Intent(context, ZVpnService.class), connection, 0)) {
				// A refused bind still gets unbindService to release the connection.
				context.unbindService(connection);
			}
		} catch (Exception ex) { }
	}

	public static void reloadVPNSettingsIfRunning(Context context) {
		if (ZVpnService.IsRunning) {
			ZVpnService.runOnVpnService(context, vpnService -> vpnService.reloadVPNSettings(false));
		}
	}

	public static void stopVpnIfRunning(Context context) {
		if (ZVpnService.IsRunning) {
			ZVpnService.runOnVpnService(context, vpnService -> vpnService.stopVpn());
		}
	}

	public static void whitelistUrl(Context context, String url) {
		ZVpnService.runOnVpnService(context, vpnService -> vpnService.vpnApi.notifyWhitelisted(url));
	}

	public static void allowUrl(Context context, String url, final boolean allow) {
		ZVpnService.runOnVpnService(context, vpnService -> vpnService.vpnApi.notifyAllowedUrl(url, allow));
	}

	public static boolean isAllowedUrl(Context context, String url) {
		// Reads the static API directly instead of binding, so it answers synchronously and gives
		// false when the VPN is not running.
		boolean allowed = false;
		final ZVpnApi vpnApi = ZVpnService.getVpnApi();
		if (vpnApi != null) {
			allowed = vpnApi.isAllowedUrl(url);
		}
		return allowed;
	}

	public static void enableLocalVpnAndAskPermission(Context context, ZVpnService.VpnRunnable runnable, Intent intent) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}

		// Repeated calls collapse into one request until onStartCommand, onDestroy or
		// PermissionCheckTask clears the flag.
		if (ZVpnService.is_starting) return;
		ZVpnService.is_starting = true;

		final ZPermissionChecker zPermissionChecker = new ZPermissionChecker(context, false);
		zPermissionChecker.setInteractive(false);
		final ArrayList<String> permissionsNeeded = new ArrayList<>();
		permissionsNeeded.add(ZVpnService.VPN_ANDROID_PERMISSION);
		ZDetectionInternal.getDebugLogger().logEvent(ZLogLevel.DEBUG, "Starting VPN");
		// The result reaches PermissionResultCallback, which starts the service or polls for
		// consent with PermissionCheckTask.
		zPermissionChecker.requestPermissions(new PermissionResultCallback(context, runnable, intent), permissionsNeeded);
	}

	public void reloadVPNSettings(boolean forceRestart) {
		vpnApi.reloadVPNSettings(forceRestart);
	}

}
