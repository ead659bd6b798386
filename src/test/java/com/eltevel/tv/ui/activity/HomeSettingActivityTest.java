/*
 * Drives the home settings screen in Robolectric against the test content server and reads its
 * effects back from the preferences and the shadow application. It checks the default quality
 * choice and its highlight, then clicks options and expects each click to write its preference at
 * once, with no idling. Switching multiscreen off and then on must stop and then start
 * MultisreenService, seen through the shadow's queues of stopped and started services. The
 * feedback entry must open FeedbackActivity holding a FeedbackFragment, and BACK must finish the
 * screen.
 */
package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.youku.player.MultisreenService;
import com.youku.tv.settings.fragment.FeedbackFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import server.ContentServer;

import static testing.Host.press;
import static testing.Host.startNext;

@RunWith(RobolectricTestRunner.class)
public class HomeSettingActivityTest {

	private Application app;

	@Before
	public void setUp() {
		// Started in setUp, so the server is up before any test builds its activity.
		ContentServer.startForTests();
		app = RuntimeEnvironment.getApplication();
		// as in SettingsActivityTest: one touch mode for FeedbackActivity's header list
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@Test
	public void savesTheChosenOptionsAndOpensTheFeedback() {
		HomeSettingActivity activity = Robolectric.buildActivity(HomeSettingActivity.class,
				new Intent(app, HomeSettingActivity.class)).setup().get();
		RadioGroup quality = (RadioGroup) activity.findViewById(R.id.parent_quality);
		// The label is read through the group's checked id; if no button were checked the id would
		// be View.NO_ID, findViewById would give null and the cast chain would throw.
		assertEquals("高清", ((RadioButton) activity.findViewById(quality.getCheckedRadioButtonId())).getText().toString());
		// the chosen one, between the others, keeps its highlight
		assertEquals(R.drawable.player_setting_item_selector, shadowOf(quality.getChildAt(1).getBackground()).getCreatedFromResId());
		// Child 2 is the third button, and its value must be stored by the click itself.
		quality.getChildAt(2).performClick();
		assertEquals("sd", Youku.getPreferenceString("setting_quality"));

		RadioGroup multiscreen = (RadioGroup) activity.findViewById(R.id.parent_multi_screen);
		multiscreen.getChildAt(1).performClick();
		assertEquals("off", Youku.getPreferenceString("setting_multi_screen"));
		// Each getNext call takes the head of its queue, so the stop is read here and the start
		// after the next click.
		assertEquals(MultisreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		multiscreen.getChildAt(0).performClick();
		assertEquals("on", Youku.getPreferenceString("setting_multi_screen"));
		assertEquals(MultisreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		activity.findViewById(R.id.settings_feedback).performClick();
		// startNext hands back the FeedbackActivity that the click started, so its fragment
		// container can be inspected.
		FeedbackActivity feedback = startNext(FeedbackActivity.class);
		assertTrue(feedback.getSupportFragmentManager().findFragmentById(R.id.fl_property) instanceof FeedbackFragment);

		press(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
		// The test never touches the player type, so this is the value left in place after BACK.
		assertEquals("compatible", Youku.getPreferenceString("setting_player_type"));
	}
}
