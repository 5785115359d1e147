/*
 * Checks HotSpotSection's static methods under Robolectric, with the activity launched before each
 * test from the manifest's launch intent so that its static managers and scan receiver are filled
 * in. Radio events come from UnityExample.endScan, which sets the shadow WifiManager's results and
 * broadcasts the scan-done intent. Results are then read back through the same static getters a
 * script calls, and private members are reached by reflection, as a JNI call reaches them.
 */
package com.welvator.easylan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HotSpotSectionTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same system WifiManager the activity works with; its shadow is what tests compare
	 * against and inspect.
	 */
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	/**
	 * Used only to probe whether a receiver for the scan-done action is registered.
	 */
	private final Intent scanDone = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
	private ActivityController<HotSpotSection> activity;

	/** Starts the app as Android does: from the launch intent that its manifest gives. */
	@Before
	public void launch() {
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher stops pointing at HotSpotSection, since every test here
		// relies on that activity being created.
		assertEquals(HotSpotSection.class.getName(), start.getComponent().getClassName());
		// setup() drives create, start, postCreate, resume and visible, so the resumed-state
		// receiver is registered before any test body runs.
		activity = Robolectric.buildActivity(HotSpotSection.class, start).setup();
	}

	@Test
	public void launchFillsManagersAndRegistersScanReceiverWhileResumed() {
		assertEquals(wifi.getWifiState(), HotSpotSection.IsWifiOn());
		assertTrue(shadowOf(app).hasReceiverForIntent(scanDone));
		activity.pause();
		// Pausing alone removes the receiver, so scan broadcasts sent while paused reach nothing.
		assertFalse(shadowOf(app).hasReceiverForIntent(scanDone));
		activity.stop();
	}

	@Test
	public void beforeLaunchCallsGiveFailureValues() {
		HotSpotSection.wifimanager = null; // as in a process where no activity was created yet
		assertFalse(HotSpotSection.isApOn());
		// 300 is the failure value both int getters return when no WifiManager is held, distinct
		// from every WIFI_STATE and AP state constant.
		assertEquals(300, HotSpotSection.isApOn2());
		assertEquals(300, HotSpotSection.IsWifiOn());
		assertFalse(HotSpotSection.checkWifiState());
	}

	@Test
	public void counterCountsCallsAndScanResults() {
		int n = HotSpotSection.getNumber();
		// Each getNumber call adds one, so the second call sees n + 1.
		assertEquals(n + 1, HotSpotSection.getNumber());
		scan("Cafe", "Home");
		// Two scan results add two more: n + 2 for this third call, plus 2, gives n + 4.
		assertEquals(n + 4, HotSpotSection.getNumber());
	}

	@Test
	public void wifiSwitchesOffAndOn() {
		HotSpotSection.TurnOFF();
		assertEquals(WifiManager.WIFI_STATE_DISABLED, HotSpotSection.IsWifiOn());
		assertFalse(HotSpotSection.checkWifiState());
		HotSpotSection.TurnOn();
		assertEquals(WifiManager.WIFI_STATE_ENABLED, HotSpotSection.IsWifiOn());
		assertTrue(HotSpotSection.checkWifiState());
	}

	@Test
	public void scanResultsArriveByBroadcastInANewArray() {
		// Before any broadcast the getter returns a five-slot array of nulls, not an empty one.
		assertArrayEquals(new String[5], HotSpotSection.GetScanResult());
		assertTrue(HotSpotSection.StartScan());
		String[] first = scan("Cafe", "Home");
		assertArrayEquals(new String[] {"Cafe", "Home"}, first);
		assertArrayEquals(new String[] {"Park", "Shop"}, scan("Park", "Shop"));
		// The first array still holds the old names, so each broadcast builds a new array sized to
		// the results instead of overwriting the old one.
		assertArrayEquals(new String[] {"Cafe", "Home"}, first);
	}

	@Test
	public void connectAddsQuotedWpaNetworkAndEnablesIt() {
		assertTrue(HotSpotSection.connect("Cafe", "pass1234"));
		WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
		// SSID and key are stored wrapped in double quotes, as WifiConfiguration expects for ASCII
		// values.
		assertEquals("\"Cafe\"", added.SSID);
		assertEquals("\"pass1234\"", added.preSharedKey);
		assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertTrue(shadowOf(wifi).isNetworkEnabled(added.networkId));
	}

	@Test
	public void hotspotSwitchKeepsTheCauseAndStateIsTheHosts() throws Exception {
		assertFalse(HotSpotSection.configApState("Cafe", "pass1234"));
		Field message = HotSpotSection.class.getDeclaredField("mymessage");
		message.setAccessible(true);
		// A failed hotspot switch leaves the text of the failure in mymessage, here naming
		// setWifiApEnabled.
		assertTrue(message.get(null).toString().contains("setWifiApEnabled"));
		message.set(null, "no yet");
		HotSpotSection.TurnApOFF();
		// TurnApOFF refills the message after it is reset, showing that it fails the same way.
		assertTrue(message.get(null).toString().contains("setWifiApEnabled"));
		assertEquals(wifi.isWifiApEnabled(), HotSpotSection.isApOn());
		assertEquals(wifi.getWifiApState(), HotSpotSection.isApOn2());
	}

	@Test
	public void osVersionIsTheHosts() {
		// 35 holds only while Robolectric emulates that API level.
		assertEquals(35, HotSpotSection.GetAndroidOSVersion());
	}

	@Test
	public void mobileDataStateFollowsTheMobileNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo.State state : new NetworkInfo.State[] {NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED}) {
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
					null, ConnectivityManager.TYPE_MOBILE, 0, true, state));
			// True only for CONNECTED; DISCONNECTED gives false.
			assertEquals(state == NetworkInfo.State.CONNECTED, HotSpotSection.GetMobileDataState());
		}
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// With no mobile network info at all, the getter answers false instead of throwing.
		assertFalse(HotSpotSection.GetMobileDataState());
	}

	@Test
	public void mobileDataSwitchIsGoneOnThisAndroid() throws Exception {
		Method setter = HotSpotSection.class.getDeclaredMethod("EnableDisableMobileData", boolean.class);
		setter.setAccessible(true); // a script's JNI call reaches it though it is private
		// The null receiver works because the method is static; false means the switch was not
		// made.
		assertEquals(false, setter.invoke(null, true));
	}

	/** Plays the radio as the example does, then gives the script's view of the scan. */
	private String[] scan(String... names) {
		// endScan idles the main looper, so the receiver has already stored the results when the
		// getter reads them.
		UnityExample.endScan(app, names);
		return HotSpotSection.GetScanResult();
	}
}
