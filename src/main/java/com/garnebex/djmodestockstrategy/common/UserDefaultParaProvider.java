/*
 * Supplies the KeyedItem key for the stock-strategy user-defined parameters. The app preferences
 * store builds the key once, in the constructor, from a fixed preference key, and getKey returns
 * that stored value.
 */
package com.garnebex.djmodestockstrategy.common;

import com.garnebex.djcore.version.KeyedItem;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.preference.PreferenceKey;

public class UserDefaultParaProvider implements KeyedItem {
 
    private String mUserDefaultParaKey;
    
    public UserDefaultParaProvider() {
        // The cast throws ClassCastException if the stored object is not AppPreferences.
        mUserDefaultParaKey = ((AppPreferences) AppObjectStore
                .get(DataTableType.AppPreference)).buildKey(PreferenceKey.STOCK_STRATEGY_USER_DEF_PARA);
    }

    @Override
    public String getKey() {
        return mUserDefaultParaKey;
    }
}
