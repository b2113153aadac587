package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.garsalio.communicationtablet.R;

import org.junit.Test;

public class MainWindowTest extends AppTestBase {

	@Test
	public void dashboardIsLoadedAndSplashHidden() {
		startApp(null);
		assertNotNull(fragment("DASHBOARD"));
		advance(3000);
		assertEquals(View.GONE, activity.findViewById(R.id.splashscreen_layout).getVisibility());
		System.out.println("comunicato: " + text(activity.findViewById(R.id.myfragment), R.id.DashComunicatoTesto));
	}
}
