/*
 * Checks that TtsUtil speaks only while the setting mediator's voice switch is on. The engine is
 * created through the singleton and made ready by calling its init listener with SUCCESS. The
 * switch is then closed and opened around two speak calls.
 */
package com.belrevex.lepaoplus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.SettingMediator;

@RunWith(RobolectricTestRunner.class)
public class TtsUtilTest {

	@Test
	public void speaksOnlyWhileTheVoiceSwitchIsOn() {
		SettingMediator setting = (SettingMediator) MediatorManager
				.getInstance(RuntimeEnvironment.getApplication()).get(MediatorManager.SETTING_MEDIATOR);
		TtsUtil tts = TtsUtil.getInstance();
		// Idles so that setup posted by the new singleton has run before its engine is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Marks the engine ready, so the first check shows that the switch, not an engine still
		// starting, keeps it silent.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);

		setting.closeTTS();
		tts.speak("一公里");
		// Nothing was spoken while the switch was closed.
		assertNull(engine.getLastSpokenText());

		setting.openTTS();
		tts.speak("一公里");
		assertEquals("一公里", engine.getLastSpokenText());
	}
}
