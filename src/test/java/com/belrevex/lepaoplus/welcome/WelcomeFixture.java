/*
 * Static helpers that the welcome-screen tests combine. Views are filled and clicked directly, and
 * the main looper is run in a polling loop so work finished on background threads gets delivered.
 * Started activities, toasts, strings and SMS codes are then read back. waitFor is the common
 * base: next and smsCode poll through it, each with its 10 s limit.
 */
package com.belrevex.lepaoplus.welcome;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.testing.Backend;

/** What the tests of the welcome screens share: typing, clicking, waiting and reading. */
final class WelcomeFixture {

	private WelcomeFixture() {
	}

	static UserMediator users() {
		// The mediator registered under "UserMediator", which holds the signed-in user.
		return (UserMediator) MediatorManager.getInstance(RuntimeEnvironment.getApplication()).get("UserMediator");
	}

	/**
	 * Sets the text straight on the view with no key events, so text watchers run but no keyboard
	 * is involved.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Runs the main looper until the condition holds (background work included), 10 s at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// A wall-clock deadline: background threads run in real time, so idling alone would not
		// give them time.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// A short sleep between checks lets background threads make progress without
			// busy-spinning.
			Thread.sleep(20);
		}
		// Reached only when the deadline passes with the condition still false; an exception
		// thrown by the condition ends the wait at once.
		fail("timed out");
	}

	/** The next activity the app starts, waiting for background work to start it. */
	static Intent next() throws Exception {
		final Intent[] started = new Intent[1];
		// The array carries the value out of the lambda; getNextStartedActivity removes what it
		// returns, so each call to next() consumes one start.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	static String toast() {
		// Idles first so that a toast posted to the main looper is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	/** The code of the SMS the stand-in sent to the number, as its phone shows it. */
	static String smsCode(String telephone) throws Exception {
		// start() returns the server that is already running, so this only reads from it; the wait
		// covers a request still in flight.
		waitFor(() -> Backend.start().smsSentTo(telephone) != null);
		return Backend.start().smsSentTo(telephone);
	}

	/** A finger put on the view and lifted. */
	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at (10, 10) make a tap for views that react to touches rather
		// than to performClick.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** Presses the button of the shown MCDialog (R.id.left, center or right). */
	static void pressDialog(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		dialog.findViewById(buttonId).performClick();
		// Idles so that what the button posted runs before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The right button of an MCDialog, which the tests press to confirm.
	 */
	static final int RIGHT = R.id.right;
}
