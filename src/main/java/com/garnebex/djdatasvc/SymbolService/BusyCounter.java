package com.garnebex.djdatasvc.SymbolService;

import com.garnebex.djcore.event.DataEvent.DataEventKind;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BusyCounter
{
    /**
     * Plain HashMap guarded by the class lock. The map's get-put and remove steps run inside
     * synchronized methods, so calls from different threads do not race.
     */
    private static HashMap<DataEventKind, AtomicInteger> mBusyMap = new HashMap<>();

    /**
     * A kind is busy exactly while it has an entry, because release removes the entry when its
     * count reaches 0.
     */
    public static synchronized boolean isBusy(DataEventKind k)
    {
        return mBusyMap.containsKey(k);
    }

//#region 公開方法
    /***
     * 累加 busy
     *
     * @param k 資料事件類型
     * @return 累加後的 busy 數量
     */
    public static synchronized int acquire(DataEventKind k)
    {
        AtomicInteger counter = mBusyMap.get(k);
        if (counter == null)
        {
            counter = new AtomicInteger(0);
            mBusyMap.put(k, counter);
        }
        return counter.incrementAndGet();
    }

    /***
     * 扣減 busy
     *
     * @param k 資料事件類型
     * @return 扣減後的 busy 數量，未記錄時為 0
     */
    public static synchronized int release(DataEventKind k)
    {
        AtomicInteger counter = mBusyMap.get(k);
        if (counter == null) return 0;

        int count = counter.decrementAndGet();
        // Removing at zero keeps isBusy accurate. An extra release on a missing kind returns 0 and
        // does not go negative.
        if (count == 0) mBusyMap.remove(k);
        return count;
    }
}
