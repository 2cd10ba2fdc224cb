/*
 * Models a news list identified by a token and a ListType, holding the related symbols added
 * through add in insertion order. SymbolEntry keeps an id, a display id, a name, three integer
 * codes and a SymbolKey. Its two factories build an entry either from a bare id, with the integer
 * codes left as Omits.OmitInt, or from a StockDetail that supplies every code. Both factories take
 * the display id from SymbolId.normalizeBaseId and fall back to a default name when the given one
 * is null or empty.
 */
package com.garnebex.djcoreapp.mode.news.model;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolId;

import java.util.Vector;

import pkt.field.values.Omits;

public class NewsList {
    public enum ListType {
        RELATION, CONTENT_RELATION
    }

    protected String mToken;
    protected ListType mType;
    /**
     * A Vector, so each single add or get is synchronized, though iteration is not.
     */
    protected Vector<SymbolEntry> mList = new Vector<>();

    public static class SymbolEntry {
        protected String mId;
        protected String mDispId;
        protected String mName;
        protected int mSST;
        protected int mST;
        protected int mExch;
        protected SymbolKey mSymbolKey;

        /**
         * 新增一筆相關標的物
         * @param id 標的代號 ds.id
         * @param dispId 標的顯示代號
         * @param name 標的名稱
         * @param sst 標的複合交易所代碼
         * @param st 標的複合資產類別
         * @param exch 標的交易所代碼
         * @param symbolKey 複合交易所代碼
         */
        public SymbolEntry(String id, String dispId, String name, int sst, int st, int exch, SymbolKey symbolKey) {
            this.mId = id;
            this.mDispId = dispId;
            this.mName = name;
            this.mSST = sst;
            this.mST = st;
            this.mExch = exch;
            this.mSymbolKey = symbolKey;
        }

        /**
         * 取得標的代號
         * @return string 標的代號
         */
        public String getId() {
            return mId;
        }

        /**
         * 取得標的顯示代號
         * @return string 標的顯示代號
         */
        public String getDispId() {
            return mDispId;
        }

        /**
         * 取得標的名稱
         * @return string 標的名稱
         */
        public String getName() {
            return mName;
        }

        public int getSST() {
            return mSST;
        }

        public int getST() {
            return mST;
        }

        /**
         * 取得交易所代碼
         * @return int 交易所代碼
         */
        public int getExch() {
            return mExch;
        }

        public SymbolKey getSymbolKey() {
            return mSymbolKey;
        }

        /**
         * 設定新聞清單儲存一筆標的物件
         * @param symbolKey 盤中狀態物件
         * @param id 標的代號
         * @param name 標的名稱，空白時以標的代號代替
         * @return SymbolEntry 回傳一個新的標的物件給程式
         */
        @Deprecated
        public static SymbolEntry fromId(SymbolKey symbolKey, String id, String name) {
            // With an empty name the id itself becomes the display name; the SST, ST and exchange
            // codes are always OmitInt here, marking them as unknown.
            if(DjHelper.isNullOrEmpty(name))
            {
                // The raw id is kept as the id, and its normalized base form becomes the display
                // id.
                return new SymbolEntry(id, SymbolId.normalizeBaseId(id), id, Omits.OmitInt, Omits.OmitInt, Omits.OmitInt, symbolKey);
            }
            return new SymbolEntry(id, SymbolId.normalizeBaseId(id), name, Omits.OmitInt, Omits.OmitInt, Omits.OmitInt, symbolKey);
        }

        /**
         * 設定新聞清單儲存一筆標的物件
         * @param symbolKey 盤中狀態物件
         * @param stockDetail 靜態資料物件
         * @param name 標的名稱，空白時以靜態資料的名稱代替
         * @return SymbolEntry 回傳一個新的標的物件給程式
         */
        public static SymbolEntry fromStockDetail(SymbolKey symbolKey, StockDetail stockDetail, String name) {
            // stockDetail is dereferenced in both branches, so it must not be null; only the name
            // varies between them.
            if(DjHelper.isNullOrEmpty(name))
            {
                // ST comes from the detail's symbol type value and the exchange code from its
                // market key; an empty name falls back to the detail's own name.
                return new SymbolEntry(stockDetail.getId(), SymbolId.normalizeBaseId(stockDetail.getId()), stockDetail.getName(), stockDetail.getSST(), stockDetail.getSymbolType().getValue(), stockDetail.getMarket().getKey(), symbolKey);
            }
            return new SymbolEntry(stockDetail.getId(), SymbolId.normalizeBaseId(stockDetail.getId()), name, stockDetail.getSST(), stockDetail.getSymbolType().getValue(), stockDetail.getMarket().getKey(), symbolKey);
        }
    }

    public NewsList(String token, ListType type) {
        mToken = token;
        mType = type;
    }

    public void add(SymbolEntry entry) {
        // No duplicate check: adding the same entry twice stores it twice.
        mList.add(entry);
    }

    public Vector<SymbolEntry> getList() {
        // Returns the live Vector, so changes a caller makes show up in this list.
        return mList;
    }
}
