/*
 * Main activity of the app. MainFrameFactory does the creation work. This class supplies the app's
 * own MainFrameController after calling UrlLauncherFactory.getInstance(), and returns null for the
 * launcher controller.
 */
package com.garnebex.daq;

import android.os.Bundle;

import com.garnebex.djappbase.controller.launcher.LauncherController;
import com.garnebex.djappbase.controller.mainframe.MainFrameControllerBase;
import com.garnebex.djappbase.service.urlscheme.UrlLauncherFactory;
import com.garnebex.djcoreapp.mainframe.MainFrameFactory;

public class DJDaqActivity extends MainFrameFactory {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected MainFrameControllerBase createMainFrameController() {
		// 產生 UrlLauncherFactory
		UrlLauncherFactory.getInstance();
		
		return new com.garnebex.daq.controller.mainframe.MainFrameController();
	}

	@Override
	protected LauncherController createLauncherController() {
		return null;
	}

}
