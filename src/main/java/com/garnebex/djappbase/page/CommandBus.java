/*
 * Holds a single static listener and forwards commands to it. Every dispatch, exitApp included, is
 * silently dropped until setCommandHost has registered a host, and a later call replaces the
 * earlier host.
 */
package com.garnebex.djappbase.page;

import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;

public class CommandBus {
	static PageCommandListener gICommandHost = null;

	public static void setCommandHost(PageCommandListener ICommandHost) {
		CommandBus.gICommandHost = ICommandHost;
	}

	public static void dispatchCommand(UrlCommand command) {
		if (gICommandHost != null) {
			gICommandHost.onCommand(command);
		}
	}

	public static void dispatchCommandId(CommandId cid) {
		if (gICommandHost != null) {
			gICommandHost.onCommand(new UrlCommand(cid));
		}
	}

	public static void exitApp(String ctx) {
		// exitApp fills the fields directly and then goes through the same null-guarded dispatch
		// path.
		UrlCommand command = new UrlCommand();
		command.mCmdID = CommandId.EXIT_APP;
		command.mCtx = ctx;
		dispatchCommand(command);
	}
}
