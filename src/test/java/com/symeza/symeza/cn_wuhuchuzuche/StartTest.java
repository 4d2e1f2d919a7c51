/*
 * Runs the app from its launcher screen under Robolectric. It waits for the splash to start its
 * next screen, opens that screen with the same intent, prints the text it shows and checks that
 * its six entries are visible.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.symeza.symeza.cn_wuhuchuzuche.loading.LoadingActivity;

/** The start: the launcher shows its splash, then the home screen with its entries. Also the
 * README's start command, which prints what the home screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensHomeScreen() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The splash starts the home screen after a delay, so the test polls with peek, which
		// leaves the intent in place for the get below.
		waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(SymeZa.class.getName(), next.getComponent().getClassName());

		SymeZa home = Robolectric.buildActivity(SymeZa.class, next).setup().get();
		View screen = home.findViewById(R.id.home_view_id);
		String shown = screenText(screen);
		System.out.println("Home screen shows:\n" + shown);
		for (int id : new int[] { R.id.home_real_time_call_car, R.id.home_appoint_call_car, R.id.home_work_carpool,
				R.id.home_perimiter, R.id.home_more, R.id.home_view_about_btn }) {
			// isShown also requires every parent to be visible, so a hidden enclosing group would
			// fail here.
			assertTrue(home.findViewById(id).isShown());
		}
		assertTrue(shown.contains(home.getString(R.string.home_more)));
	}
}
