/*
 * Shared setup for the ranking and settings tests. until() runs the main looper while polling a
 * condition. backend() restarts the Backend, optionally on a properties data file written to a
 * temporary directory. runner() registers an account, names it and uploads one run. runner()
 * leaves the new account logged in, so the last runner created is the user the screen treats as
 * its own. backend() must come first, since registration and upload go to it.
 */
package com.belrevex.lepaoplus.ranking;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.rest.ExerciseRestImpl;
import com.belrevex.lepaoplus.testing.Backend;

/** Backend data, runners and waiting, as the tests of this area set them up. */
final class RankingFixture {

	/**
	 * Pre-incremented in runner(), so each call builds an address with a new number, starting at
	 * 1.
	 */
	private static int accounts = 0;

	private RankingFixture() {
	}

	/**
	 * Runs the main looper (with its frames) until the condition holds, while background tasks
	 * finish.
	 */
	static void until(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idleFor moves the looper clock forward 20 ms, so delayed messages and frame
			// callbacks run too, not just pending ones.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that becomes true at the
			// deadline still passes. The limit is 15,000 ms of wall time.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure instead of being ignored.
				throw new AssertionError(e);
			}
		}
	}

	/** A fresh backend stand-in; with data text, on that data file (and one file beside it). */
	static void backend(String data, String fileName, byte[] fileBytes) throws IOException {
		// Stopping first replaces any Backend left over from an earlier call.
		Backend.stop();
		if (data == null) {
			Backend.start();
			return;
		}
		// Each call writes into a new temporary directory, so it never reads files left by earlier
		// calls.
		File dir = Files.createTempDirectory("ranking-backend").toFile();
		File file = new File(dir, "backend-data.properties");
		Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
		if (fileName != null) {
			// The extra file is written next to the data file under fileName, so the data can
			// refer to it by that name.
			Files.write(new File(dir, fileName).toPath(), fileBytes);
		}
		// The property is set only around start(). The finally clears it even when start() throws,
		// so a later call with null data does not pick up this file.
		System.setProperty("backend.data", file.getPath());
		try {
			Backend.start();
		} finally {
			System.clearProperty("backend.data");
		}
	}

	static UserMediator users() {
		return (UserMediator) MediatorManager.getInstance(RuntimeEnvironment.getApplication())
				.get(MediatorManager.USER_MEDIATOR);
	}

	/** Registers a runner (who stays logged in) with one uploaded run of that many metres at that time. */
	static void runner(String nickname, double metres, long time) throws Exception {
		// Registering logs the new account in, so the nickname update and the upload apply to it.
		users().register("runner" + (++accounts) + "@example.com", "secret1");
		users().updateNickname(nickname);
		// The Exercise carries only a time and a distance, and it goes straight to the REST layer,
		// not through the mediator's local store.
		Exercise run = new Exercise();
		run.setCreateTime(time);
		run.setDistance(metres);
		new ExerciseRestImpl().uploadExercise(run);
	}
}
