/*
 * Abstract presenter whose subclasses open SpotFileService sessions that report to a
 * FileStatusCallback.
 */
package com.garnebex.djappbase.service.spot;

import com.garnebex.djappbase.service.spot.callback.FileStatusCallback;
import com.garnebex.djappbase.service.spot.file.SpotFileService;
import com.garnebex.djcore.base.BasePresenter;

public abstract class SpotAgent extends BasePresenter {
	
	public abstract SpotFileService createFileSession(FileStatusCallback callback, boolean needNotifyUI);

}//SpotAgent
