/*
 * Process-wide wrapper around the host's quote service that reference-counts symbol subscriptions
 * across pages. For each symbol it records the set of callback keys holding it and how many
 * subscribe calls it received. The underlying service gets one subscribe per call. A symbol is
 * unsubscribed only when its last key releases it, and then as many times as it was subscribed.
 * Calls not tied to symbols pass straight through.
 */
package com.garnebex.djmodestockstrategy.product.quote;

import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djmodestockstrategy.log.LoggerWrapper;
import com.garnebex.djmodestockstrategy.view.main.StockStrategyMode;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;

public class QuoteSubscriptionManager implements QuoteService{

    private final Logger logger = new LoggerWrapper(getClass());
    private QuoteService mQuoteService;

    // 紀錄個頁面訂閱的商品id
    private Map<String, Set<String>> mSymbolIdCbMap;
    // 紀錄個頁面訂閱自身的數量
    private Map<String, Integer> mSymbolIdAddCount;

    /**
     * Created eagerly when the class loads, so the mode host must already provide its quote
     * service by then.
     */
    private static QuoteSubscriptionManager sInstance = new QuoteSubscriptionManager();


    private QuoteSubscriptionManager() {
        mSymbolIdCbMap = new HashMap<>();
        mSymbolIdAddCount = new HashMap<>();
        mQuoteService = StockStrategyMode.getModeHost().QuoteSvc();
    }

    public static QuoteSubscriptionManager getInstance() {
        return sInstance;
    }

    @Override
    public void addListener(Object listener) {
        mQuoteService.addListener(listener);
    }

    @Override
    public void removeListener(Object listener) {
        mQuoteService.removeListener(listener);
    }

    @Override
    public void setPaused(boolean paused) {
        mQuoteService.setPaused(paused);
    }

    @Override
    public void subscribeAll(Vector<String> symbolVector) {
        mQuoteService.subscribeAll(symbolVector);
    }

    /**
     * Bookkeeping is updated per symbol before forwarding; the whole vector, duplicates included,
     * then goes to the underlying service in one subscribeAll call. Example: if page A and page B
     * each subscribe X, X holds keys {A, B} with a count of 2.
     */
    public void subscribeSymbols(Vector<String> symbols, String callBack) {
        Set<String> callBackSet;
        for(String symbol: symbols){
            callBackSet = mSymbolIdCbMap.get(symbol);
            if (callBackSet == null) {
                callBackSet = new HashSet<>();
                callBackSet.add(callBack);
                logger.debug("init " + symbol + " " + callBack );
                mSymbolIdCbMap.put(symbol, callBackSet);
            }else{
                logger.debug("add " + symbol + " " + callBack);
                callBackSet.add(callBack);
            }

            // Counts calls, not keys: the same key subscribing X twice leaves one key but a count
            // of 2.
            if(mSymbolIdAddCount.get(symbol) != null){
                Integer count = mSymbolIdAddCount.get(symbol);
                mSymbolIdAddCount.put(symbol, ++count);
            }else{
                mSymbolIdAddCount.put(symbol, 1);
            }
        }

        if(symbols.isEmpty()){
            return;
        }

        subscribeAll(symbols);
    }

    @Override
    public void unsubscribeAll(Vector<String> symbolVector) {
        mQuoteService.unsubscribeAll(symbolVector);
    }

    /**
     * Sends every tracked symbol, repeated by its count, but keeps the bookkeeping, so
     * subscribeAll() can later resend the same subscriptions.
     */
    public void unsubscribeAll(){
        Vector<String> symbolVector = new Vector();
        for(String symbol: mSymbolIdCbMap.keySet()){
            for(int i=0; i < mSymbolIdAddCount.get(symbol); ++i){
                symbolVector.add(symbol);
            }
        }

        if(symbolVector.isEmpty()){
            return;
        }

        unsubscribeAll(symbolVector);
    }

    public void subscribeAll(){
        Vector<String> symbolVector = new Vector();
        for(String symbol: mSymbolIdCbMap.keySet()){
            for(int i=0; i < mSymbolIdAddCount.get(symbol); ++i){
                symbolVector.add(symbol);
            }
        }

        if(symbolVector.isEmpty()){
            return;
        }

        subscribeAll(symbolVector);
    }

    /**
     * Continuing the example: A releasing X leaves {B} and sends nothing; B releasing it empties
     * the set, so X is unsubscribed twice and its entries are removed. Symbols this class never
     * tracked are skipped.
     */
    public void unsubscribeSymbols(Collection<String> symbolSet, String callBack) {
        Vector<String> symbolVector = new Vector<>();
        Set<String> callBackSet;
        for(String symbol : symbolSet){
            callBackSet = mSymbolIdCbMap.get(symbol);
            if(callBackSet == null){
                continue;
            }
            callBackSet.remove(callBack);

            if(callBackSet.isEmpty()){
                for(int i=0;i < mSymbolIdAddCount.get(symbol); ++i){
                    symbolVector.add(symbol);
                    logger.debug("delete " + symbol + " " + callBack );
                }
                mSymbolIdAddCount.remove(symbol);
                mSymbolIdCbMap.remove(symbol);
            }
        }

        if(symbolVector.isEmpty()){
            return;
        }

        unsubscribeAll(symbolVector);
    }

    @Override
    public void connect() {
        mQuoteService.connect();
    }

    @Override
    public void subscribe(String symbolID) {
        mQuoteService.subscribe(symbolID);
    }

    @Override
    public void unsubscribe(String symbolID) {
        mQuoteService.unsubscribe(symbolID);
    }

    @Override
    public void subscribeWithKey(String symbolID, String key) {
        mQuoteService.subscribeWithKey(symbolID, key);
    }

    @Override
    public void unsubscribeWithKey(String symbolID, String key) {
        mQuoteService.unsubscribeWithKey(symbolID, key);
    }

    @Override
    public QuoteTable getQuoteTable(String symbolID) {
        return mQuoteService.getQuoteTable(symbolID);
    }

    @Override
    public void requestRefresh(String symbol) {
        mQuoteService.requestRefresh(symbol);
    }

    /**
     * Drops only the bookkeeping; nothing is sent to the underlying service.
     */
    public void clearSubscriptions(){
        mSymbolIdCbMap.clear();
        mSymbolIdAddCount.clear();
    }
}
