/*
 * Runnable that logs a debug line and then passes its NewsManager to NewsManager.runNewsUpdate
 * with the tag "# newsUpdate1".
 */
package com.garnebex.djdatasvc.SymbolService.database;

class NewsUpdateTask1 implements Runnable {

    final NewsManager manager;

    NewsUpdateTask1(NewsManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        NewsManager.logger.debug(" news update processNewsRequest");
        NewsManager.runNewsUpdate(manager, "# newsUpdate1");
    }
}
