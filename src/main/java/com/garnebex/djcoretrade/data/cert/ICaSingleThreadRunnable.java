/*
 * Runnable that can be marked and queried as finished.
 */
package com.garnebex.djcoretrade.data.cert;

public interface ICaSingleThreadRunnable extends Runnable {
    public boolean isFinished();
    public void setFinished();
}
