/*
 * Drives the app under Robolectric with native graphics on a 360x640 dp xhdpi screen. reach()
 * follows the chain of activity starts from a given intent and returns the screens left open.
 * start() prints their texts, along with any dialog still showing, and renders the top screen to
 * PNG. StartTest reuses reach() for its assertions, so the waiting rules there shape both.
 */
package com.belrevex.lepaoplus;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.belrevex.lepaoplus.testing.Backend;

/**
 * Starts the app the way its host does, against the backend stand-in: builds the manifest's launcher
 * activity, lets the main looper run, builds each activity that is started in turn, then prints the
 * screen the app reaches with its visible texts and writes a PNG of it (system property screen.png,
 * by default target/app-screen.png). Run by the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// Runs before reach(), so the backend is already up when the first activity is created. It
		// is not stopped here.
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent names the manifest's main launcher activity, which is the component
		// reach() starts from.
		List<Activity> open = reach(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// reach() returns the open activities in the order they were started, so the last one is
		// on top.
		Activity screen = open.get(open.size() - 1);
		for (Activity activity : open) {
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			printTexts(activity.getWindow().getDecorView());
		}
		// Only the most recently created dialog is checked, and it is printed only while it is
		// still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
		View root = screen.getWindow().getDecorView();
		// setup() in reach() has already laid out the decor view. Its size, 720x1280 px for
		// 360x640 dp at the 2x xhdpi density, sets the bitmap size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("screen.png", "target/app-screen.png"));
		// getAbsoluteFile comes first, so a bare relative name still has a parent folder to
		// create.
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG: " + png.getAbsolutePath());
	}

	/**
	 * Builds the activity of the intent and each one it starts in turn, giving the main looper and
	 * the background tasks time between them; returns those still open, the top one last.
	 */
	public static List<Activity> reach(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<Activity> built = new ArrayList<Activity>();
		LinkedList<Intent> pending = new LinkedList<Intent>();
		pending.add(intent);
		while (!pending.isEmpty()) {
			intent = pending.removeFirst();
			// Each intent must name its component explicitly, because the activity class is loaded
			// by that name.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() runs create, start, post-create and resume, then makes the activity visible,
			// so work posted during onCreate sits queued on the main looper.
			built.add(Robolectric.buildActivity(type, intent).setup().get());
			LinkedList<Intent> started = new LinkedList<Intent>();
			// Waits up to 50 rounds of 200 ms of looper time plus 20 ms of real sleep, which is 10
			// s of looper time in all. It stops at the first round in which a start is seen. If
			// nothing is started, the chain ends with this activity.
			for (int i = 0; i < 50 && started.isEmpty(); i++) {
				// Advances the paused main looper's clock and runs the delayed messages that
				// become due. The real sleep gives background threads time to post their results.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				Thread.sleep(20);
				// The most recently started comes first: put them back in the order they were started.
				for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
					started.addFirst(next);
				}
			}
			// New intents go to the end of the queue, so activities are built in the order they
			// were started.
			pending.addAll(started);
		}
		List<Activity> open = new ArrayList<Activity>();
		for (Activity activity : built) {
			// Activities that called finish(), such as a screen that hands over to the next one,
			// are dropped; the rest keep their build order.
			if (!activity.isFinishing()) {
				open.add(activity);
			}
		}
		return open;
	}

	private static void printTexts(View view) {
		// isShown is false when this view or any ancestor is not visible, so hidden subtrees are
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		// Only non-empty texts are printed, indented by two spaces, in depth-first order of the
		// view tree.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
