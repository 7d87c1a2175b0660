package com.garronia;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garronia.menulayout.LineMenuLayoutActivity;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void launchFromCleanInstallOpensTheServedHomeScreen() {
		Activity home = launch();
		System.out.println(home.getClass() + "\n" + texts(home));
		assertTrue(home instanceof LineMenuLayoutActivity);
	}
}
