package com.belrevex.lepaoplus;

import java.lang.reflect.Field;

import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.module.exercise.LocationRequest;
import com.belrevex.lepaoplus.util.TtsUtil;

/**
 * The application of every test (robolectric.properties). Robolectric gives each test a new
 * application in the same class loader, so the process-wide singletons that the app builds from its
 * first context are dropped first; then the app starts as usual.
 */
public class TestMainApplication extends MainApplication {

	@Override
	public void onCreate() {
		MediatorManager.clear();
		drop(LocationRequest.class);
		drop(TtsUtil.class);
		super.onCreate();
	}

	private static void drop(Class<?> singleton) {
		try {
			Field field = singleton.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
