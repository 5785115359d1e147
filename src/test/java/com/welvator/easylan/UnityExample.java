/*
 * Launches the app's launch activity, resolved by reflection from the manifest, then runs
 * semicolon-separated script calls before and after the activity exists, printing each answer. A
 * call is a method name followed by space-separated arguments, which are given as booleans or
 * Strings by parameter type. After StartScan or TurnOn, the networks property is fed back as scan
 * results and a scan-done broadcast, so a following GetScanResult sees them.
 */
package com.welvator.easylan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for the game's Unity scripts, which are not here: launches the app as Android does,
 * then calls HotSpotSection's static methods by name, as AndroidJavaClass.CallStatic does, and
 * prints each answer. It also plays the radio's part, which the stand-in phone does not.
 * Run it with: mvn -q test -Dtest=UnityExample -Dnetworks=Cafe,Home -Dcalls="TurnOn;GetScanResult"
 * (-Dbefore="IsWifiOn" makes calls before the launch).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void play() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launch component is not an Activity.
		Class<? extends Activity> plugin = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
		// An empty property splits to one empty call, which the loop skips.
		play(app, plugin, System.getProperty("before", "")); // calls made before the activity exists
		ActivityController<? extends Activity> activity = Robolectric.buildActivity(plugin, start).setup();
		play(app, plugin, System.getProperty("calls", ""));
		// Stopping ends the lifecycle the activity's receiver depends on.
		activity.pause().stop();
	}

	private static void play(Context app, Class<?> plugin, String calls) throws Exception {
		for (String call : calls.split(";")) {
			// For example, "connect Cafe pass1234" gives ["connect", "Cafe", "pass1234"]; an empty
			// call gives [""].
			String[] words = call.trim().split(" +");
			if (words[0].isEmpty()) continue;
			Object answer = callStatic(plugin, words[0], Arrays.copyOfRange(words, 1, words.length));
			System.out.println(call.trim() + " -> "
					+ (answer instanceof Object[] ? Arrays.toString((Object[]) answer) : answer));
			if (words[0].equals("StartScan") || words[0].equals("TurnOn")) {
				// An empty networks property gives [""], which endScan skips, so an empty result
				// list is still broadcast.
				endScan(app, System.getProperty("networks", "").split(","));
			}
		}
	}

	/** Finds the method by name and argument count, access not checked, as a JNI call does. */
	private static Object callStatic(Class<?> plugin, String name, String[] words) throws Exception {
		for (Method method : plugin.getDeclaredMethods()) {
			// Only name and argument count are matched; parameter types are not compared, and the
			// first match runs.
			if (method.getName().equals(name) && method.getParameterCount() == words.length) {
				Object[] args = new Object[words.length];
				for (int i = 0; i < words.length; i++) {
					// Boolean.parseBoolean gives true only for "true" in any case; other parameter
					// types receive the raw String.
					args[i] = method.getParameterTypes()[i] == boolean.class ? (Object) Boolean.parseBoolean(words[i]) : words[i];
				}
				method.setAccessible(true);
				return method.invoke(null, args);
			}
		}
		// No method with that name and count ends the run with this exception.
		throw new NoSuchMethodException(name + " with " + words.length + " arguments");
	}

	/** Plays the radio: reports the networks as the scan's results and broadcasts that it ended. */
	static void endScan(Context app, String... names) {
		List<ScanResult> results = new ArrayList<>();
		for (String name : names) {
			// Empty names are dropped so that a blank networks property yields no results.
			if (name.isEmpty()) continue;
			ScanResult result = new ScanResult();
			result.SSID = name;
			results.add(result);
		}
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// Running the queued broadcast now lets callers read the stored results right after this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
