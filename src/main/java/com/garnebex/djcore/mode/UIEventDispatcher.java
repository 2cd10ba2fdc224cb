/*
 * Supplies a main-looper MessageHandler with itself as the Handler.Callback and passes each event
 * to every registered listener.
 */
package com.garnebex.djcore.mode;

import com.garnebex.djcore.event.DataEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIEventDispatcher extends SymbolDataEventHandlerThreadBase{
	private static final Logger logger = LoggerFactory.getLogger(UIEventDispatcher.class);

	@Override
	protected MessageHandler createUIThreadHandler() {
		// MessageHandler(Callback) binds to the main looper, so messages handled through this
		// object run on the UI thread.
		return new MessageHandler(this);
	}

	@Override
	protected void onDispatch(DataEvent event) {
		// Each listener is called on its own; an exception is logged by its message and the loop
		// moves on.
		for(DataEventDispatcher.SymbolDataListener listener: mRegisterObject) {
			try {
				listener.onSymbolDataEventCallback(event);
			} catch(Exception ex) {
				logger.error("doDispatchEvent error: {}", ex.getLocalizedMessage());
			}
		}
	}
}
