/*
 * Resets static state that earlier tests leave behind, then runs the real application start-up.
 * The mediator cache is emptied through its own clear(), and three private static fields are
 * nulled by reflection.
 */
package com.belrevex.lepaoplus;

import java.lang.reflect.Field;

import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.module.exercise.LocationRequest;
import com.belrevex.lepaoplus.util.TtsUtil;

/**
 * The application of every test (robolectric.properties). Robolectric gives each test a new
 * application in the same class loader, so the process-wide singletons that the app builds from its
 * first context, and a progress dialog left open on an earlier test's screen, are dropped first; then
 * the app starts as usual.
 */
public class TestMainApplication extends MainApplication {

	@Override
	public void onCreate() {
		MediatorManager.clear();
		// The field names must match the declarations exactly. After a rename, drop() throws
		// IllegalStateException and every test fails at start-up.
		drop(LocationRequest.class, "instance");
		drop(TtsUtil.class, "instance");
		drop(MCProgress.class, "dialog");
		// Runs last, so MainApplication.onCreate only ever sees fresh singletons.
		super.onCreate();
	}

	private static void drop(Class<?> owner, String name) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
