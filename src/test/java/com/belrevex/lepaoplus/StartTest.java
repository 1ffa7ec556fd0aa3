/*
 * Checks which screens stay open after a cold launch, comparing their simple names in start order
 * as AppLauncher.reach returns them. The backend is started before each test and stopped after it.
 * One case starts from fresh preferences. The other stores a visitor profile first and expects to
 * land on the home screen alone.
 */
package com.belrevex.lepaoplus;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void startBackend() {
		Backend.start();
	}

	@After
	public void stopBackend() {
		Backend.stop();
	}

	@Test
	public void aFirstLaunchReachesLoginWithTheGuideOverIt() throws Exception {
		assertEquals("[LoginActivity, FirstGuideActivity]", launch());
	}

	@Test
	public void aLaunchWithAStoredUserReachesHome() throws Exception {
		// Clears the first-launch flag before the stored visitor is set up.
		MCSharePreference.put(MCSharePreference.IS_FIRST_LAUNCH_APP, false);
		UserMediator users = (UserMediator) MediatorManager.getInstance(RuntimeEnvironment.getApplication())
				.get(MediatorManager.USER_MEDIATOR);
		users.loginVisitor();
		users.visitorSaveData(1, 631152000000L, 65, 175, 10000);
		// Drops the cached mediators, so the launched app builds new ones and reads the stored
		// user back instead of reusing these instances.
		MediatorManager.clear();

		assertEquals("[HomeActivity]", launch());
	}

	private static String launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<String> names = new ArrayList<String>();
		for (Activity activity : AppLauncher.reach(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))) {
			names.add(activity.getClass().getSimpleName());
		}
		// List.toString gives the "[A, B]" form that the assertions compare against.
		return names.toString();
	}
}
