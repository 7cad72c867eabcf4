/*
 * Starts the app through TestApp, checks the label of each of the nine main menu entries against
 * its view id, then saves a screenshot of the first screen.
 */
package com.synerex.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.melnotor.android.R;
import com.synerex.TestApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts to its menu; the README's start command runs this and writes target/first-screen.png (surefire runs in target/). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void startsToTheMenu() throws Exception {
		ChineseChessMainActivity act = TestApp.start();
		int[] ids = { R.id.menu_playonline, R.id.menu_playoffline, R.id.menu_gametour, R.id.menu_posture,
				R.id.menu_problem, R.id.menu_loadgame, R.id.menu_settings, R.id.menu_statistics, R.id.menu_more };
		String[] labels = { "Play Online", "New Game", "Game Tour", "Posture", "Problem", "Load Game", "Settings",
				"Statistic", "More" };
		// The ids and labels arrays are paired by index, so both must keep the same order and
		// length; a shorter labels array would throw.
		for (int i = 0; i < ids.length; i++)
			assertEquals(labels[i], ((TextView) act.findViewById(ids[i])).getText().toString());
		// The path is relative, so the file lands in the test run's working directory.
		TestApp.screenshot(act, new File("first-screen.png"));
	}
}
