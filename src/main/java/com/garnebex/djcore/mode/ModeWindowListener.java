/*
 * Callback receiving a ModeAction with its source, parameter list and opaque user data.
 */
package com.garnebex.djcore.mode;

import java.util.List;

public interface ModeWindowListener {
	public void onModeWindowNotify(Object source, ModeAction action, List<? extends Object> params, Object userData);
}
