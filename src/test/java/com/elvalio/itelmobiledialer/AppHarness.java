package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SplashScreen;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.stubs.server.OperatorServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as a phone would: the operator server stand-in on a free loopback port with the
 * given accounts, the settings pointing at it, the launcher activity, then the service it starts.
 */
public abstract class AppHarness {

	/** The account SplashScreen stores on every launch. */
	public static final String LAUNCH_ACCOUNT = "15550100000 YOUR_PASSWORD ";

	protected OperatorServer server;
	protected SplashScreen splash;
	protected ServiceController<DialerService> service;
	protected final Application app = RuntimeEnvironment.getApplication();
	private final List<SipPhone> phones = new ArrayList<SipPhone>();

	/** Starts the server with these account lines and launches the app from SplashScreen. */
	protected SplashScreen launch(String... accounts) throws Exception {
		File file = File.createTempFile("accounts", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), String.join("\n", accounts).getBytes("UTF-8"));
		server = new OperatorServer(0, file).start();
		app.getSharedPreferences("MobileDialer", 0).edit().putString("server_address", "127.0.0.1")
				.putString("server_port", String.valueOf(server.getPort())).commit();
		splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent started = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(DialerService.class, started).create().startCommand(0, 0);
		return splash;
	}

	/** Waits for the splash to open the main screen and builds it; returns its dial pad tab. */
	protected ITelMobileDialerGUI mainScreen() throws Exception {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		RootActivity root = (RootActivity) Robolectric.buildActivity(RootActivity.class, next).setup().get();
		return (ITelMobileDialerGUI) root.getLocalActivityManager().getCurrentActivity();
	}

	/** Another user of the server, a plain SIP phone; closed after the test. */
	SipPhone phone(String number, String password, String domain) throws Exception {
		SipPhone phone = new SipPhone(server.getPort(), number, password, domain);
		phones.add(phone);
		return phone;
	}

	/** A camera app on the phone, answering these capture actions. */
	protected void cameraApp(String... actions) {
		for (String action : actions) {
			ResolveInfo camera = new ResolveInfo();
			camera.activityInfo = new ActivityInfo();
			camera.activityInfo.packageName = "com.example.camera";
			camera.activityInfo.name = action;
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
		}
	}

	/** The main looper is paused: run it and let the UDP answers come until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The support library keeps one LocalBroadcastManager per process; each test's app gets its own. */
	@Before
	public void freshLocalBroadcasts() {
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	@After
	public void tearDown() {
		for (SipPhone phone : phones) {
			phone.close();
		}
		if (service != null) {
			service.destroy();
		}
		if (server != null) {
			server.stop();
		}
	}
}
