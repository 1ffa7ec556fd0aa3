/*
 * Checks the weekly distance ranking that the backend builds from runs uploaded by three freshly
 * registered runners. setUp stops and restarts the backend so runs from earlier tests are not
 * counted. runner registers an account, which becomes the logged-in user, names it and uploads
 * each distance straight through ExerciseRestImpl. The runner registered last is the one whose own
 * place getHeadRankingData reports.
 */
package com.belrevex.lepaoplus.rest;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrevex.lepaoplus.core.Page;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.RankingMediator;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.ranking.Ranking;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class RankingRestTest {

	private UserMediator userMediator;
	private RankingMediator rankingMediator;

	@Before
	public void setUp() {
		Backend.stop(); // rankings count every stored run: start from an empty backend
		Backend.start();
		MediatorManager<?> manager = MediatorManager.getInstance(RuntimeEnvironment.getApplication());
		userMediator = (UserMediator) manager.get(MediatorManager.USER_MEDIATOR);
		rankingMediator = (RankingMediator) manager.get(MediatorManager.RANKING_MEDIATOR);
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	private void runner(String email, String nickname, double... runs) throws Exception {
		// Each register switches the current user, so the runs uploaded below belong to this
		// account until the next call.
		userMediator.register(email, "secret1");
		userMediator.updateNickname(nickname);
		for (double metres : runs) {
			Exercise run = new Exercise();
			run.setCreateTime(System.currentTimeMillis());
			run.setDistance(metres);
			new ExerciseRestImpl().uploadExercise(run);
		}
	}

	@Test
	public void theWeekRankingListsRunnersByTheirDistanceAndPlacesTheUser() throws Exception {
		// 阿明's runs are summed: 3000 + 2000.4 = 5000.4. The ranking shows this as "5000", so
		// totals are reported in whole metres.
		runner("a@example.com", "阿明", 3000, 2000.4);
		runner("b@example.com", "小红", 8000);
		runner("c@example.com", "大伟", 1200);

		// Runners are sorted by total distance, largest first (8000, 5000, 1200), with sort
		// positions 1 to 3.
		List<Ranking> week = rankingMediator.getTotalRankingData(RankingMediator.WEEK, new Page());
		assertEquals(3, week.size());
		String[] order = { "小红", "阿明", "大伟" };
		String[] metres = { "8000", "5000", "1200" };
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1, week.get(i).getSort());
			assertEquals(order[i], week.get(i).getNickname());
			assertEquals(metres[i], week.get(i).getDistance());
		}
		// 大伟 registered last and so is the current user; with the smallest distance, that user is
		// placed third.
		Ranking mine = new RankingRestImpl().getHeadRankingData().get(0);
		assertEquals(3, mine.getSort());
		assertEquals("1200", mine.getDistance());
	}
}
