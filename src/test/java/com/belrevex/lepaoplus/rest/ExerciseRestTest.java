/*
 * Checks that runs travel both ways between ExerciseMediator and the Backend helper for one user,
 * registered in setUp, whose id every upload carries. uploadRun saves a 30-minute run locally and
 * then uploads it, which is expected to set the server id on that same object. One test wipes the
 * local copies and syncs the run back. The other deletes it on the server and expects nothing left
 * to download or read locally.
 */
package com.belrevex.lepaoplus.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class ExerciseRestTest {

	private UserMediator userMediator;
	private ExerciseMediator exerciseMediator;
	private int userId;

	@Before
	public void setUp() throws Exception {
		// The backend must be running before registration, because register goes through it and
		// sets the user id read next.
		Backend.start();
		MediatorManager<?> manager = MediatorManager.getInstance(RuntimeEnvironment.getApplication());
		userMediator = (UserMediator) manager.get(MediatorManager.USER_MEDIATOR);
		exerciseMediator = (ExerciseMediator) manager.get(MediatorManager.SPORT_MEDIATOR);
		userMediator.register("runs@example.com", "secret1");
		userId = userMediator.getUser().getUserId();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	private Exercise uploadRun(double metres) throws Exception {
		Exercise run = new Exercise();
		run.setUserId(userId);
		run.setCreateTime(System.currentTimeMillis());
		run.setDuration(30 * 60 * 1000L);
		run.setDistance(metres);
		// The run is saved locally first so the upload has a stored run to update; afterwards
		// getId() returns the id the server assigned.
		exerciseMediator.saveExercise(run);
		exerciseMediator.uploadExercise(run);
		return run;
	}

	@Test
	public void anUploadedRunComesBackWithItsServerIdOnAPhoneWithoutIt() throws Exception {
		int serverId = uploadRun(5123).getId();
		assertTrue(serverId > 0);

		exerciseMediator.deleteExercisesByUserId(userId); // a phone that has never seen the run
		exerciseMediator.syncExercise(userId);

		Exercise back = exerciseMediator.getLastPersonalSport(userId);
		assertEquals(serverId, back.getId());
		assertEquals(5123, back.getDistance(), 1e-6);
		assertEquals(30 * 60 * 1000L, back.getDuration());
	}

	@Test
	public void aDeletedRunIsNoLongerDownloaded() throws Exception {
		int serverId = uploadRun(3000).getId();

		assertTrue(exerciseMediator.deleteExercise(serverId));

		// This asks ExerciseRestImpl directly, bypassing the mediator, so the empty array reflects
		// what the server holds.
		JSONObject page = new JSONObject(new ExerciseRestImpl().downloadExercise(0, 0));
		assertEquals(0, page.getJSONArray("exercises").length());
		// The local copy is gone as well, so deleteExercise removes the run on both sides.
		assertNull(exerciseMediator.getLastPersonalSport(userId));
	}
}
