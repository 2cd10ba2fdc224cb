/*
 * Gives futures contract data by market ID and can reload it.
 */
package com.garnebex.djcore.data.trade.option;

public interface IContractProvider {

    void reload();

    IFutureContract getFutureContract(String marketID);
}
