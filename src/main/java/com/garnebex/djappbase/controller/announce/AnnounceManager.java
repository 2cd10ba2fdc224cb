/*
 * Defines the operations for showing announcement pages as popups and dismissing them, along with
 * shared preference keys and type codes. ANNOUNCE_CONTROLLER is the EventBus key under which
 * AnnounceView looks up managers to dismiss.
 */
package com.garnebex.djappbase.controller.announce;

import com.garnebex.djappbase.page.ModePageListener;
import com.garnebex.djappbase.page.PageWindowListener;

public interface AnnounceManager {
	
	public static final String ANNOUNCE_CONTROLLER = "announce_controller";
	
	public static final String ANNOUNCEMENT_RECORD_PREF_KEY = "ANNOUNCEMENT_RECORD_PREF_KEY";
	public static final String ANNOUNCEMENT_AGREE_DATE_KEY = "ANNOUNCEMENT_AGREE_DATE_KEY";
	
	/**
	 * Announcement type codes accepted by showAnnouncement and showIfChanged. AnnounceManagerImpl
	 * maps each one to a service code.
	 */
	public static final int BEFORE_LOGIN = 1;
	public static final int AFTER_LOGIN = 2;
	public static final int DISCLAIMER = 3;
	public static final int OVERSEA_AUTHORIZATION = 4;
	
	/**
	 * The Unicode byte order mark, removed from the start of loaded announcement text.
	 */
	public static final String UTF8_BOM = "\uFEFF";
	
	
	public void reset();
	
	public void dismiss();
	
	public void setPageHost(
			PageWindowListener pageHost);

	public void setPageContainerHost(
			ModePageListener pageContainerHost);
	
	public void setAnnounceViewListener(
			AnnounceViewListener l);
	
	public boolean showAnnouncement(int type,Integer titleBarType);
	
	public boolean showIfChanged(int type,Integer titleBarType);
	
}
