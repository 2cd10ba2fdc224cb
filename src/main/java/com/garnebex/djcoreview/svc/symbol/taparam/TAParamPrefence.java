/*
 * Keeps the user's technical-indicator preferences in one in-memory TaParamDefault object and
 * mirrors it as JSON in an encrypted preference entry whose key is scoped through
 * AppPreferences.getUserKeyFor. init must run first: it seeds the object from UIConfig when
 * nothing is stored, or else parses the stored JSON. Setters change the object and then save the
 * whole object again, and most getters first call checkExit, which re-seeds from UIConfig when the
 * key is missing. Parameter lookup builds a TAParam subclass from the indicator's name and fills
 * it from per-frequency entries, whose layout depends on the main or sub apply-to-all flag.
 */
package com.garnebex.djcoreview.svc.symbol.taparam;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.uiconfig.TaParamsConfig;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djcoreview.ta.param.TAParam;

import java.util.ArrayList;
import java.util.Arrays;

public class TAParamPrefence {

    /**
     * getParam appends the indicator's name() to this prefix to get the class to load. An
     * indicator named X maps to com.garnebex.djcoreview.ta.param.TAParam_X.
     */
    private static final String TAPARAM_CLASS_PREFIX =  "com.garnebex.djcoreview.ta.param.TAParam_";
    private Context mContext;

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * builds INSTANCE exactly once.
     */
    private static class SingletonHolder {
        public static final TAParamPrefence INSTANCE = new TAParamPrefence();
    }

    private static final String TAG = TAParamPrefence.class.getSimpleName ();

    /**
     * This is only the base name; getPreferenceKeyName turns it into the per-user key.
     */
    private static final String PREFERENCE_NAME = PreferenceKey.TAParamPreference.getKey ();

    private EncryptedPreference mPrefs;
    /**
     * Fallback sub-chart indicator mids used when the stored preference has no list; taList gets
     * a copy, so writes through taList leave this field as it is.
     */
    private int[] mDefaultSubList = { 201, 204, 203, 202, 205, 206, 207, 208, 209, 210 };
    /**
     * Fallback for taList.recentUseSubList when the stored object has none. Callers receive a copy
     * of it.
     */
    private int[] mRecentUseSubList = { 201, 204, 203, 202, 205, 206, 207, 208, 209, 210 };

    private boolean isInit = false;

    /**
     * This is the single source of truth at runtime and stays null until init runs. Several
     * setters dereference it without a null check.
     */
    private TaParamsConfig.TaParamDefault taList;

    private TAParamPrefence() {}

    public static TAParamPrefence getInstance () {
        return TAParamPrefence.SingletonHolder.INSTANCE;
    }

    protected Object readResolve() {
        return getInstance();
    }

    public void init (Context context) {
        isInit = true;
        mContext = context;
        mPrefs = AppContextHolder.getAppSetting();
        initPerference();
    }

    public boolean isInit() {
        return isInit;
    }

    private void initPerference() {
        // An absent entry is seeded from the UIConfig defaults and written immediately; an
        // existing entry is parsed into taList.
        if(mPrefs.getStringOrDefault(getPreferenceKeyName(), null, false) == null) {
            resetPerference();
        } else {
            loadPerference();
        }
    }

    /**
     * The key is recomputed for the current user on every call, so a user with no stored entry
     * gets the UIConfig defaults seeded and saved here.
     */
    private void checkExit() {
        if (!mPrefs.containsKey(getPreferenceKeyName())) {
            resetPerference();
        }
    }

    private void resetPerference() {
        taList = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).getTaParamSettings();
        savePerference();
    }

    private void loadPerference() {
        String preJsonStr = mPrefs.getStringOrDefault(getPreferenceKeyName(), null, false);
        taList = GsonUtil.fromJson(preJsonStr, TaParamsConfig.TaParamDefault.class);
    }

    /**
     * Serializes the entire taList inside one begin/commit transaction, so every setter rewrites
     * the full JSON.
     */
    private void savePerference() {
        mPrefs.beginTransaction();
        Gson gson = new Gson();
        String preJsonStr = gson.toJson(taList);
        mPrefs.putString(getPreferenceKeyName(), preJsonStr, false);
        mPrefs.commitTransaction();
    }

    /**
     * Returns true when no stored string exists for the current key.
     */
    public boolean isLocalStored() {
        return (mPrefs.getStringOrDefault(getPreferenceKeyName(), null, false) == null);
    }

    public void resetToDefault() {
        synchronized (taList) {
            resetPerference();
        }
    }

    /**
     * Overwrites the entry for v_freq under the matching indicator, or appends a new one. Any
     * per-frequency write then turns the apply-to-all flag off for that chart type. The method
     * returns false only when taList is null and returns true even when no indicator entry
     * matched, still clearing the flag and saving.
     */
    public boolean setTAParam(TechnicalIndicator ta, int v_freq, TAParam param) {
        synchronized (taList) {
            if(taList == null)
                return false;

            boolean isAdded = false;
            for(TaParamsConfig.TaItem taPref : taList.taList) {
                if (ta.getMid() == taPref.ta) {
                    for(TaParamsConfig.FreqParam freqPref : taPref.freqs) {
                        if (freqPref.freq == v_freq) {
                            // Copies into String[] directly, so each value from toValues must
                            // already be a String. The new-entry branch below instead converts
                            // each value with String.valueOf.
                            freqPref.param = Arrays.copyOf(param.toValues() , param.toValues().length, String[].class);
                            isAdded = true;
                            break;
                        }
                    }
                    if (!isAdded) {
                        TaParamsConfig.FreqParam freqPref = new TaParamsConfig.FreqParam();
                        freqPref.freq = v_freq;
                        ArrayList<String> params = new ArrayList<>();
                        for(Object o : param.toValues()) {
                            params.add(String.valueOf(o));
                        }
                        freqPref.param = params.toArray(new String[params.size()]);
                        taPref.freqs.add(freqPref);
                    }
                    break;
                }
            }
            if (isMainTAChart(ta.getMid())) {
                taList.applyToAll = false;
            } else {
                taList.applyToAll_sub = false;
            }
            savePerference();
            return true;
        }
    }

    /**
     * Returns null for None, for a null taList, or when the TAParam_ class cannot be loaded or
     * instantiated. If no stored entry exists, the new instance keeps its class defaults.
     */
    public TAParam getParam(TechnicalIndicator ta, int m_TAFreq) {
        if(taList == null || ta == TechnicalIndicator.None)
            return null;

        TAParam param = null;
        try {
            Class<?> cls = Class.forName(TAPARAM_CLASS_PREFIX + ta.name());
            param =  (TAParam)cls.newInstance();
            param.m_TAFreq= m_TAFreq;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (param == null) {
            return null;
        }
        TaParamsConfig.FreqParam finalParam = null;
        boolean isSet = false;
        for (TaParamsConfig.TaItem taPref : taList.taList) {
            if (ta.getMid() == taPref.ta) {
                int size = taPref.freqs.size();
                // An empty list leaves the defaults in place, and a single entry is used whatever
                // the requested frequency.
                if (size == 0) {
                    break;
                }
                TaParamsConfig.FreqParam defaultParam = taPref.freqs.get(0);
                if(1 == size) {
                    finalParam = defaultParam;
                    break;
                }

                // When the flag is off, entries stay per-frequency: an exact frequency match is
                // loaded directly, and anything else falls back to the first entry.
                boolean emptyTable = this.isMainTAChart(ta.getMid()) ? !taList.applyToAll : !taList.applyToAll_sub;
                if (emptyTable) {
                    finalParam = taPref.freqs.get(0); // find default
                    for (TaParamsConfig.FreqParam freqPref : taPref.freqs) {
                        if(m_TAFreq == freqPref.freq) {
                            param.fromValues(freqPref.param);
                            isSet = true;
                            break;
                        }
                    }
                } else {
                    // collapse the per-frequency entries into a single shared entry
                    defaultParam = null;
                    // With the flag on, the list is compacted to one frequency-0 entry, preferring
                    // the requested frequency and then an existing frequency-0 entry. For example,
                    // entries {0, 5, 60} requested with 5 become a single {0, params of 5}. If
                    // there are duplicate matches, the last one wins.
                    for(int i = 0; i<size; i++) {
                        if(taPref.freqs.get(i).freq == m_TAFreq) {
                            finalParam = new TaParamsConfig.FreqParam();
                            finalParam.freq = 0;
                            finalParam.param = taPref.freqs.get(i).param;
                        }else if(taPref.freqs.get(i).freq == 0) {
                            defaultParam = new TaParamsConfig.FreqParam();
                            defaultParam.freq = 0;
                            defaultParam.param = taPref.freqs.get(i).param;
                        }
                    }
                    if(finalParam != null) {
                        taPref.freqs.clear();
                        taPref.freqs.add(finalParam);
                    } else if(defaultParam != null) {
                        taPref.freqs.clear();
                        taPref.freqs.add(defaultParam);
                        finalParam = defaultParam;
                    } else {
                        finalParam = taPref.freqs.get(0);
                    }

                    savePerference();
                }

                break;
            }
        }

        // Applies the chosen fallback or shared entry only when no exact frequency match was
        // loaded. m_TAFreq is reset afterwards to the requested frequency.
        if (!isSet && finalParam != null) {
            param.fromValues(Arrays.copyOf(finalParam.param, finalParam.param.length, Object[].class));
            param.m_TAFreq = m_TAFreq;
        }
        return param;
    }

    /**
     * Replaces every entry list of the matching indicator with one frequency-0 entry holding the
     * stringified values of param, and turns the flag on. Nothing is saved when no indicator
     * matches.
     */
    public void applyToAllByTAId(TechnicalIndicator ta, TAParam param) {
        for (TaParamsConfig.TaItem taPref : taList.taList) {
            if (taPref.ta == ta.getMid()) {
                taPref.freqs.clear();
                TaParamsConfig.FreqParam defaultParam = new TaParamsConfig.FreqParam();
                defaultParam.freq = 0;
                ArrayList<String> params = new ArrayList<>();
                for (Object o : param.toValues()) {
                    params.add(String.valueOf(o));
                }
                defaultParam.param = params.toArray(new String[params.size()]);
                taPref.freqs.add(defaultParam);

                if (isMainTAChart(ta.getMid())) {
                    taList.applyToAll = true;
                } else {
                    taList.applyToAll_sub = true;
                }
                savePerference();
            }
        }
    }

    /**
     * Writes the whole taList to the log under one tag. comeFrom only marks the call site, and
     * defaultSubList must be non-null here.
     */
    private void logTalist(int comeFrom) {
        Log.i("taparamde", "comeFrom:"+comeFrom);
        Log.i("taparamde", "main:"+taList.main);
        Log.i("taparamde", "sub:"+taList.sub);
        Log.i("taparamde", "count:"+taList.taList.size());
        Log.i("taparamde", "apply_all:"+taList.applyToAll);
        Log.i("taparamde", "apply_all_sub:"+taList.applyToAll_sub);
        for(TaParamsConfig.TaItem taPref : taList.taList) {
            for(TaParamsConfig.FreqParam param : taPref.freqs) {
                String contain = "";
                for (String p : param.param) {
                    contain += " " + p;
                }
                Log.i("taparamde", "ta:" + taPref.ta + " ,freq:" + param.freq + " ,param:" + contain);
            }

        }
        for (int i = 0; i < taList.defaultSubList.length; i++) {
            Log.i("taparamde", "defaultSubList[" + i + "]=" + taList.defaultSubList[i]);
        }
    }

    /**
     * The checkExit call comes first so that a missing entry is re-seeded before the value is
     * read.
     */
    public TechnicalIndicator getMainChartTA() {
        checkExit();
        if (taList == null) {
            return null;
        }
        return TechnicalIndicator.fromMid(taList.main);
    }

    public TechnicalIndicator getSubChartTA() {
        checkExit();

        if (taList == null) {
            return null;
        }
        return TechnicalIndicator.fromMid(taList.sub);
    }

    /**
     * Choosing None does not overwrite the recent main indicator.
     */
    public void setMainChartTA(TechnicalIndicator ta) {
        taList.main = ta.getMid();
        savePerference();

        if (ta.getMid() != TechnicalIndicator.None.getMid()) {
            setRecentUseMainChartTA(ta);
        }
    }

    public void setSubChartTA(TechnicalIndicator ta) {
        taList.sub = ta.getMid();
        savePerference();
    }

    public TechnicalIndicator getRecentUseMainChartTA () {
        checkExit();
        if(taList == null)
            return null;

        return TechnicalIndicator.fromMid(taList.recentUseMain);
    }

    public void setRecentUseMainChartTA (TechnicalIndicator ta) {
        taList.recentUseMain = ta.getMid();
        savePerference();
    }

    /**
     * A stored object without a sub list gets a copy of the defaults, which is saved only by the
     * next save. A negative or too-large index returns null.
     */
    public TechnicalIndicator getSubChartTA (int i) {
        checkExit();
        if(taList == null)
            return null;

        if (taList.defaultSubList == null) {
            taList.defaultSubList = Arrays.copyOf(mDefaultSubList, mDefaultSubList.length);
        }
        if (i >= 0 && i < taList.defaultSubList.length) {
            return TechnicalIndicator.fromMid(taList.defaultSubList[i]);
        }

        return null;
    }

    /**
     * An out-of-range index is ignored silently, with no save and no recent-use update.
     */
    public void setSubChartTA (int i, TechnicalIndicator ta) {
        if (taList.defaultSubList == null) {
            taList.defaultSubList = Arrays.copyOf(mDefaultSubList, mDefaultSubList.length);
        }
        if (i >= 0 && i < taList.defaultSubList.length) {
            taList.defaultSubList[i] = ta.getMid();
            savePerference();

            if (ta.getMid() != TechnicalIndicator.None.getMid()) {
                this.setRecentUseSubChartTA(i, ta);
            }
        }
    }

    public TechnicalIndicator getRecentUseSubChartTA (int i) {
        checkExit();
        if(taList == null)
            return null;

        if (taList.recentUseSubList == null) {
            taList.recentUseSubList = Arrays.copyOf(mRecentUseSubList, mRecentUseSubList.length);
        }
        if (i >= 0 && i < taList.recentUseSubList.length) {
            return TechnicalIndicator.fromMid(taList.recentUseSubList[i]);
        }
        return null;
    }

    public void setRecentUseSubChartTA (int i, TechnicalIndicator ta) {
        if(taList == null)
            return;

        if (taList.recentUseSubList == null) {
            taList.recentUseSubList = Arrays.copyOf(mRecentUseSubList, mRecentUseSubList.length);
        }
        if (i >= 0 && i < taList.recentUseSubList.length) {
            taList.recentUseSubList[i] = ta.getMid();
            savePerference();
        }
    }

    /**
     * Falls back to 5 when taList is null.
     */
    public int getMinFreq () {
        checkExit();
        if(taList == null)
            return 5;

        return taList.minFreq;
    }

    public void setMinFreq (int min) {
        taList.minFreq = min;
        savePerference();
    }

    public boolean getApplyToAll (int technicalIndicatorType) {
        if (isMainTAChart(technicalIndicatorType)) {
            return taList.applyToAll;
        } else {
            return taList.applyToAll_sub;
        }
    }

    public void setMainChartShowVolume(boolean __isMainChartShowVolume) {
        taList.isMainChartShowVolume = __isMainChartShowVolume;
        savePerference();
    }

    public boolean isMainChartShowVolume() {
        return taList.isMainChartShowVolume;
    }

    /**
     * Main-chart mids lie in the half-open range from MA's mid up to, but not including, Volume's
     * mid. Any other mid, Volume's own included, counts as a sub-chart indicator.
     */
    public boolean isMainTAChart(int taType) {
        return !(taType < TechnicalIndicator.MA.getMid() || taType >= TechnicalIndicator.Volume.getMid());
    }

    /**
     * Resolved on every call through the current AppPreferences, so the key follows whichever user
     * key that object returns.
     */
    public String getPreferenceKeyName () {
        AppPreferences prefData = (AppPreferences) AppObjectStore.get (DataTableType.AppPreference);
        return prefData.getUserKeyFor (PREFERENCE_NAME);
    }

}
