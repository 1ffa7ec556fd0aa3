/*
 * Checks the local user record. UserDao saves or updates a user by id, reads it back field by
 * field and changes single profile fields. UserMediator, built by MediatorManager, reports
 * visitor, measure and nickname state derived from that record. Two tests clear MediatorManager to
 * force a new UserMediator, which must then rebuild its state from storage rather than from
 * memory.
 */
package com.belrevex.lepaoplus.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.mediator.DaoManager;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.user.User;
import com.belrevex.lepaoplus.model.user.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local user record, through DaoManager's UserDaoImpl and MediatorManager's UserMediator.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDaoImplTest {

	private Context context;
	private UserDao dao;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		dao = (UserDao) new DaoManager(context).get(DaoManager.USER_DAO);
	}

	/**
	 * Fills every field, so a column that is never written or read fails the field-by-field
	 * readback.
	 */
	private static User user(int userId, String nickname) {
		User u = new User();
		u.setUserId(userId);
		u.setAccount("13800138000");
		u.setPassword("5f933566e6a228758725650790720349");
		u.setNickname(nickname);
		u.setTelephone("13800138000");
		u.setSignature("每天五公里");
		u.setAvatar("http://img.example/a.png");
		u.setPlatformType("qq");
		u.setPlatformId("qq-1");
		u.setSex(1);
		u.setHeight(175);
		u.setWeight(68);
		u.setBirthday(631152000000L);
		u.setGoal(10000);
		u.setCreateTime(1430000000000L);
		u.setLastLoginTime(1433000000000L);
		return u;
	}

	/**
	 * Counts all rows of t_user, to show that a second save with the same id replaces the row
	 * instead of adding one.
	 */
	private int userRows() {
		Cursor c = new DBHelper(context).getReadableDatabase().rawQuery("select count(*) from t_user", null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	@Test
	public void aLoggedInUserIsSavedOnceAndReadBackWhole() {
		assertTrue(dao.saveOrUpdate(user(9, "跑者")));
		User changed = user(9, "跑者");
		changed.setWeight(66);
		// saveOrUpdate returns true for both the insert and the replacement; the read below sees
		// weight 66 from the second call.
		assertTrue(dao.saveOrUpdate(changed));

		assertEquals(1, userRows());
		User back = dao.getUser(9);
		assertEquals(9, back.getUserId());
		assertEquals("13800138000", back.getAccount());
		assertEquals("5f933566e6a228758725650790720349", back.getPassword());
		assertEquals("跑者", back.getNickname());
		assertEquals("13800138000", back.getTelephone());
		assertEquals("每天五公里", back.getSignature());
		assertEquals("http://img.example/a.png", back.getAvatar());
		assertEquals("qq", back.getPlatformType());
		assertEquals("qq-1", back.getPlatformId());
		assertEquals(1, back.getSex());
		assertEquals(175, back.getHeight());
		assertEquals(66, back.getWeight());
		assertEquals(631152000000L, back.getBirthday());
		assertEquals(10000, back.getGoal());
		assertEquals(1430000000000L, back.getCreateTime());
		assertEquals(1433000000000L, back.getLastLoginTime());
		// An id with no row gives null.
		assertNull(dao.getUser(10));
	}

	@Test
	public void profileChangesUpdateOnlyTheirColumns() {
		dao.saveOrUpdate(user(9, "跑者"));

		assertTrue(dao.updateNickname(9, "快跑者"));
		assertTrue(dao.updateSignature(9, "十公里"));
		// This overwrites the nickname set two lines up, so the final nickname is the one given
		// here.
		assertTrue(dao.updateNicknameAvatar(9, "飞人", "http://img.example/b.png"));
		// The arguments are user id, sex, birthday, weight, height and goal, as the assertions
		// below map them.
		assertTrue(dao.updateMeasureData(9, 0, 694224000000L, 52, 160, 8000));
		// The telephone comes before the id here, and the result is not checked.
		dao.updateTelephone("13900139000", 9);
		// Updating a user with no row returns false.
		assertFalse(dao.updateNickname(10, "nobody"));

		User back = dao.getUser(9);
		assertEquals("飞人", back.getNickname());
		assertEquals("http://img.example/b.png", back.getAvatar());
		assertEquals("十公里", back.getSignature());
		assertEquals(0, back.getSex());
		assertEquals(694224000000L, back.getBirthday());
		assertEquals(52, back.getWeight());
		assertEquals(160, back.getHeight());
		assertEquals(8000, back.getGoal());
		assertEquals("13900139000", back.getTelephone());
		// Changing the telephone leaves the account column as it was.
		assertEquals("13800138000", back.getAccount());
	}

	@Test
	public void aVisitorsMeasuresAreKeptForTheNextStart() {
		UserMediator mediator = (UserMediator) MediatorManager.getInstance(context).get(MediatorManager.USER_MEDIATOR);
		// With no user id stored, the mediator starts as a visitor.
		assertTrue(mediator.isVisitor());
		// Same order as updateMeasureData without the id: sex, birthday, weight, height, goal.
		mediator.visitorSaveData(0, 694224000000L, 52, 160, 8000);

		// clear drops the cached mediators, so the next UserMediator must load the visitor's
		// measures from storage; since they were stored, it no longer asks for them.
		MediatorManager.clear();
		UserMediator next = (UserMediator) MediatorManager.getInstance(context).get(MediatorManager.USER_MEDIATOR);
		User visitor = next.getUser();
		assertEquals(0, visitor.getUserId());
		assertEquals(52, visitor.getWeight());
		assertEquals(160, visitor.getHeight());
		assertEquals(8000, visitor.getGoal());
		assertFalse(next.isShouldMeasure());
	}

	@Test
	public void aUserWhoseNicknameCameBackAsNullIsAskedForOne() {
		// A nickname stored as the text null counts as unset.
		dao.saveOrUpdate(user(9, "null"));
		// Storing the user id makes the new mediator load user 9 instead of a visitor.
		MCSharePreference.put(MCSharePreference.USER_ID, 9);
		UserMediator mediator = (UserMediator) MediatorManager.getInstance(context).get(MediatorManager.USER_MEDIATOR);
		assertTrue(mediator.isShouldSetNickAvatar());

		dao.updateNickname(9, "跑者");
		// Clearing forces the mediator to read the changed nickname from storage.
		MediatorManager.clear();
		mediator = (UserMediator) MediatorManager.getInstance(context).get(MediatorManager.USER_MEDIATOR);
		assertFalse(mediator.isShouldSetNickAvatar());
	}
}
