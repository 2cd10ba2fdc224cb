/*
 * Runnable that logs a debug line and then passes its NewsManager to NewsManager.runNewsUpdate
 * with the tag "# newsUpdate2".
 */
package com.garnebex.djdatasvc.SymbolService.database;

class NewsUpdateTask2 implements Runnable {

    final NewsManager manager;

    NewsUpdateTask2(NewsManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        NewsManager.logger.debug(" news update processNewsRequest");
        NewsManager.runNewsUpdate(manager, "# newsUpdate2");
    }
}
