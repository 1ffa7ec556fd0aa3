/*
 * Exercises the user REST calls against the Backend helper, started in setUp and stopped after
 * each test. It checks registration by email and by phone, login with a right and a wrong
 * password, avatar upload, and calls restricted to TLS. Each is run through UserMediator or
 * UserRestImpl, so state that one saves, such as the token in MCSharePreference, must be visible
 * to the other. read downloads any URL fully into bytes for comparison with what was uploaded.
 */
package com.belrevex.lepaoplus.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.core.encrypt.MD5;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.mediator.VersionMediator;
import com.belrevex.lepaoplus.model.user.User;
import com.belrevex.lepaoplus.testing.Backend;
import com.belrevex.lepaoplus.util.ImageTransferUtil;

@RunWith(RobolectricTestRunner.class)
public class UserRestTest {

	private UserMediator userMediator;

	@Before
	public void setUp() {
		Backend.start();
		userMediator = (UserMediator) MediatorManager.getInstance(RuntimeEnvironment.getApplication())
				.get(MediatorManager.USER_MEDIATOR);
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	@Test
	public void anAccountRegisteredByEmailIsLoggedInAndAWrongPasswordGetsItsMessage() throws MCException {
		userMediator.register("runner@example.com", "secret1");

		User user = userMediator.getUser();
		assertEquals("runner@example.com", user.getAccount());
		// Registering also logs in: the user id and a non-empty token are kept in preferences for
		// later calls.
		assertEquals(user.getUserId(), MCSharePreference.getInt("userId", -1));
		assertFalse("".equals(MCSharePreference.getString("token", "")));
		try {
			new UserRestImpl().login("runner@example.com", "secret2");
			fail("a wrong password logged in");
		} catch (MCException e) {
			// The server's error text reaches the caller unchanged as the MCException message.
			assertEquals("用户名或密码错误", e.getMessage());
		}
	}

	@Test
	public void aNumberRegisteredAfterItsSmsCodeLogsInAndCannotRegisterAgain() throws MCException {
		UserRestImpl rest = new UserRestImpl();
		rest.sendSMSCodeForRegist("13800138000");
		// Backend.start() returns the backend object, whose smsSentTo supplies the code sent to
		// this number. The password goes up as its MD5 hash here, while login below takes it
		// plain.
		Map<String, Object> registered = rest.registByMobile("test", "{}", "13800138000", MD5.getMD5("secret1"),
				Backend.start().smsSentTo("13800138000"));

		User user = rest.login("13800138000", "secret1");
		assertEquals(registered.get("userId"), user.getUserId());
		assertEquals("13800138000", user.getTelephone());
		try {
			// A second code request for a number that already has an account is refused with the
			// server's message.
			rest.sendSMSCodeForRegist("13800138000");
			fail("a registered number got a code to register");
		} catch (MCException e) {
			assertEquals("此账号已存在", e.getMessage());
		}
	}

	@Test
	public void anUploadedAvatarIsServedAtTheUrlTheProfileKeeps() throws Exception {
		userMediator.register("avatar@example.com", "secret1");
		File photo = File.createTempFile("avatar", ".png");
		// A small fixed byte array is enough, because the test compares bytes, not images.
		byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 0, 7, 42 };
		FileOutputStream out = new FileOutputStream(photo);
		out.write(bytes);
		out.close();

		// The upload returns a name; updateNicknameAvatar stores it, and the profile then holds a
		// full URL that the backend serves.
		String name = ImageTransferUtil.uploadImage("http://images.example/upload/uploadFiles", photo.getPath());
		userMediator.updateNicknameAvatar("小跑", name);

		String url = userMediator.getUser().getAvatar();
		assertArrayEquals(bytes, read(url));
		User again = new UserRestImpl().login("avatar@example.com", "secret1");
		assertEquals("小跑", again.getNickname());
		// A fresh login returns the same nickname and avatar URL, so both were saved on the server
		// and not only locally.
		assertEquals(url, again.getAvatar());
	}

	@Test
	public void credentialsTokensAndTheVersionCheckTravelOverTlsAlone() throws MCException {
		System.clearProperty("http.proxyHost"); // a plain-http call can no longer reach the stand-in
		System.clearProperty("http.proxyPort");
		// Registration, login, the exercise download, the unread count and the version check must
		// each connect over TLS, or the test fails.
		userMediator.register("tls@example.com", "secret1");
		assertEquals("tls@example.com", new UserRestImpl().login("tls@example.com", "secret1").getAccount());
		assertTrue(new ExerciseRestImpl().downloadExercise(0, 0).contains("\"exercises\":[]"));
		assertEquals(3, new UserNotificationRestImpl().getCountNotReadNotification());
		// The backend reports no newer version, so checkNewVersion returns false.
		assertFalse(((VersionMediator) MediatorManager.getInstance().get(MediatorManager.VERSION_MEDIATOR))
				.checkNewVersion(RuntimeEnvironment.getApplication()));
	}

	private static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1 at the end of the stream.
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		in.close();
		return out.toByteArray();
	}
}
