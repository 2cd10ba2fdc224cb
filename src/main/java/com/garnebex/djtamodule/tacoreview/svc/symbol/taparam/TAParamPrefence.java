/*
 * Keeps the indicator settings for all charts in one TaParamDefault object, loaded from JSON in
 * the encrypted app settings under a key that AppPreferences derives. When nothing is stored, the
 * object is taken from the UIConfig defaults and written back. Getters read that object, and
 * setters change it and then rewrite the whole JSON through savePerference. Parameters are kept
 * per indicator mid as frequency entries of string values, where frequency 0 means all
 * frequencies. Two apply-to-all flags, one for main-chart and one for sub-chart indicators, steer
 * how getParam picks among those entries. init must run first, since it sets the store and loads
 * the object.
 */
package com.garnebex.djtamodule.tacoreview.svc.symbol.taparam;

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
import com.garnebex.djcore.data.uiconfig.TaParamsConfig.FreqParam;
import com.garnebex.djcore.data.uiconfig.TaParamsConfig.TaItem;
import com.garnebex.djcore.data.uiconfig.TaParamsConfig.TaParamDefault;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A front end service class to provide technical setting for all TA charts
 */
public class TAParamPrefence {
    private static final String TAG = TAParamPrefence.class.getSimpleName();
    private static final String PREFERENCE_NAME = PreferenceKey.TAParamPreference.getKey();
    private static final String TAPARAM_CLASS_PREFIX = "com.garnebex.djtamodule.tacoreview.ta.param.TAParam_";

    private TaParamDefault taList;
    /**
     * Fallback mids for the ten sub-chart slots, used when the stored settings have no slot list.
     * The recent-use fallback starts with the same values.
     */
    private int[] mDefaultSubList = new int[]{ 201,204,203,202,205,206,207,208,209,210};
    private int[] mRecentUseSubList = new int[]{ 201,204,203,202,205,206,207,208,209,210};
    private boolean isInit = false;
    private EncryptedPreference mPrefs;
    private Context mContext;

    /**
     * Holder idiom: the instance is created when getInstance first loads this nested class, and
     * class initialization makes that thread-safe.
     */
    private static class SingletonHolder {
        public static final TAParamPrefence INSTANCE = new TAParamPrefence();
    }
    public static TAParamPrefence getInstance() {
        return SingletonHolder.INSTANCE;
    }
    protected Object readResolve() { return getInstance(); }
    private TAParamPrefence() {}

    /**
     * Sets the preference store and loads or seeds taList. Calling it again reloads from storage.
     */
    public void init(Context context) {
        isInit = true;
        mContext = context;

        mPrefs = AppContextHolder.getAppSetting();
        initPerference();
    }

    public boolean isInit() {
        return isInit;
    }
    /**
     * The key is computed on each call. If no JSON is stored under it, the UIConfig defaults are
     * saved there.
     */
    private void initPerference() {
        String json = mPrefs.getStringOrDefault(getPreferenceKeyName(), null, false);
        if(json == null) resetPerference();
        else loadPerference();
    }

    /**
     * Used by the getters to seed defaults whenever the current key has no entry, for example
     * after getPreferenceKeyName starts returning a different key.
     */
    private void checkExit() {
        if(mPrefs.containsKey(getPreferenceKeyName()) == false)
            resetPerference();
    }

    /**
     * Replaces the in-memory settings with the UIConfig defaults and stores them, dropping any
     * saved changes.
     */
    private void resetPerference() {
        UIConfig uiConfig = (UIConfig)AppObjectStore.get(DataTableType.UIConfig);
        taList = uiConfig.getTaParamSettings();
        savePerference();
    }
    private void loadPerference() {
        String json = mPrefs.getStringOrDefault(getPreferenceKeyName(), null, false);
        taList = GsonUtil.fromJson(json, TaParamDefault.class);
    }
    /**
     * Writes the whole of taList as one JSON string inside a transaction. It fetches the store
     * itself if init has not set it yet.
     */
    private void savePerference() {
        if(mPrefs==null) mPrefs = AppContextHolder.getAppSetting();
        mPrefs.beginTransaction();
        Gson gson = new Gson();
        mPrefs.putString(getPreferenceKeyName(), gson.toJson(taList), false);
        mPrefs.commitTransaction();
    }
    /**
     * Returns true when no JSON is stored under the current key.
     */
    public boolean isLocalStored() {
        String json = mPrefs.getStringOrDefault(getPreferenceKeyName(), null, false);
        return (json == null);
    }
    public void resetToDefault() {
        resetPerference();
    }

    /**
     * Stores val for one indicator and frequency: a matching frequency entry is overwritten, and
     * otherwise a new entry is appended. The apply-to-all flag of that chart kind is then cleared.
     * When the indicator has no item yet, the new item is keyed by val's own type and m_TAFreq,
     * not by ta and freq. Returns false only when the settings are not loaded.
     */
    public boolean setTAParam(TechnicalIndicator ta, int freq, TAParam val) {
        if(taList==null) return false;
        // Only this method locks on the settings object.
        synchronized (taList) {
            boolean hasTa = false, hasFreq = false;
            for(TaItem item: taList.taList) {
                if( ta.getMid() == item.ta) {
                    hasTa = true;
                    for(FreqParam freqParam: item.freqs) {
                        if(freqParam.freq == freq) {
                            hasFreq = true;
                            // Values are stored as strings through String.valueOf, so an int 12
                            // becomes "12".
                            Object[] values = val.toValues();
                            freqParam.param = new String[values.length];
                            for(int i = 0; i < values.length; ++i)
                                freqParam.param[i] = String.valueOf(values[i]);
                            break;
                        }
                    }
                    if(!hasFreq) {
                        FreqParam fp = new FreqParam();
                        fp.freq = freq;
                        List<String> vals = new ArrayList<String>();
                        for(Object v : val.toValues())
                            vals.add(String.valueOf(v));

                        fp.param = vals.toArray(new String[vals.size()]);
                        item.freqs.add(fp);
                    }

                    break;
                }
            }

            // Saving a single frequency puts this chart kind back to per-frequency lookup. A mid
            // in [MA, Volume) clears applyToAll, and any other mid clears applyToAll_sub.
            if(isMainTAChart(ta.getMid())) {
                taList.applyToAll = false;
            } else {
                taList.applyToAll_sub = false;
            }

            if (!hasTa) {
                TaItem item = new TaItem();
                item.ta = val.getTAType().getMid();
                item.freqs = new ArrayList<FreqParam>();
                FreqParam fp = new FreqParam();
                fp.freq = val.m_TAFreq;

                List<String> vals = new ArrayList<String>();
                for(Object v : val.toValues())
                    vals.add(String.valueOf(v));

                fp.param = vals.toArray(new String[vals.size()]);
                item.freqs.add(fp);

                taList.taList.add(item);
            }

            savePerference();
            return true;
        }
    }

    /**
     * Creates a TAParam by reflection from TAPARAM_CLASS_PREFIX plus ta.name(), then fills it from
     * the stored entries. Returns null for None, for unloaded settings, or when the class cannot
     * be created. An indicator with no item or no entries keeps the new instance's own values.
     */
    public TAParam getParam(TechnicalIndicator ta, int freq) {
        if(taList==null || (ta==TechnicalIndicator.None)) return null;
        TAParam val = null;
        try {
            val = (TAParam) Class.forName(TAPARAM_CLASS_PREFIX+ta.name()).newInstance();
            val.m_TAFreq = freq;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if(val == null) return null;

        boolean hasFreq = false;
        FreqParam targetFreq = null;
        for(TaItem item: taList.taList) {
            if(ta.getMid() == item.ta) {
                int freq_size = item.freqs.size();
                if (freq_size == 0) break;

                FreqParam first = item.freqs.get(0);
                // A single entry is used whatever its frequency, so a frequency-0 entry and one
                // saved for another frequency both apply.
                if (1 == freq_size) {
                    targetFreq = first;
                    break;
                }

                // if multiple freq under ta
                if (isMainTAChart(ta.getMid()) ? !taList.applyToAll : !taList.applyToAll_sub) {
                    targetFreq = item.freqs.get(0);
                    for (FreqParam freqParam : item.freqs) {
                        if (freq == freqParam.freq) {
                            hasFreq = true;
                            val.fromValues(freqParam.param);
                            break;
                        }
                    }
                    break;
                }

                // With apply-to-all on, the entries collapse to one: an exact match wins over a
                // frequency-0 entry, and the survivor is rewritten with frequency 0. Example: with
                // entries {0:A, 5:B}, freq 5 leaves {0:B} and freq 15 leaves {0:A}. If neither
                // kind of entry exists, the first entry is used and the list is kept, though it is
                // still saved.
                FreqParam saveFreq = null;
                FreqParam saveAll = null;
                for(int i = 0; i < freq_size; ++i) {
                    if (item.freqs.get(i).freq == freq) {
                        saveFreq = new FreqParam();
                        saveFreq.freq = 0;
                        saveFreq.param = item.freqs.get(i).param;
                    } else if (item.freqs.get(i).freq == 0) {
                        saveAll = new FreqParam();
                        saveAll.freq = 0;
                        saveAll.param = item.freqs.get(i).param;
                    }
                }

                // Select the item to save
                if (saveFreq != null) {
                    targetFreq = saveFreq;
                    item.freqs.clear();
                    item.freqs.add(targetFreq);
                } else if (saveAll != null) {
                    targetFreq = saveAll;
                    item.freqs.clear();
                    item.freqs.add(targetFreq);
                } else {
                    targetFreq = first;
                }

                savePerference();
                break;
            }
        }

        // Fallback entries are copied into an Object[] for fromValues, and m_TAFreq is then set to
        // the requested frequency.
        if(!hasFreq && targetFreq!=null) {
            val.fromValues(Arrays.copyOf(targetFreq.param, targetFreq.param.length, Object[].class));
            val.m_TAFreq = freq;
        }

        return val;
    }

    /**
     * Makes one value set apply to every frequency of the indicator. Each matching item's entries
     * are replaced by a single frequency-0 entry, and the apply-to-all flag of its chart kind is
     * set. With no matching item, a new item keyed by param's own type is added. Each change is
     * saved at once.
     */
    public void applyToAllByTAId(TechnicalIndicator ta, TAParam param) {
        boolean hasTa = false;
        for(TaItem item: taList.taList) {
            if(item.ta == ta.getMid()) {
                hasTa = true;
                item.freqs.clear();
                FreqParam freqParam = new FreqParam();
                freqParam.freq = 0; // => all

                List<String> vals = new ArrayList<String>();
                for(Object v : param.toValues())
                    vals.add(String.valueOf(v));

                freqParam.param = vals.toArray(new String[vals.size()]);
                item.freqs.add(freqParam);

                if(isMainTAChart(ta.getMid())) {
                    taList.applyToAll = true;
                } else {
                    taList.applyToAll_sub = true;
                }
                savePerference();
            }
        }

        if (!hasTa) {
            TaItem item = new TaItem();
            item.ta = param.getTAType().getMid();
            item.freqs = new ArrayList<FreqParam>();
            FreqParam fp = new FreqParam();
            fp.freq = 0; // => all

            List<String> vals = new ArrayList<String>();
            for(Object v : param.toValues())
                vals.add(String.valueOf(v));

            fp.param = vals.toArray(new String[vals.size()]);
            item.freqs.add(fp);

            if(isMainTAChart(param.getTAType().getMid())) {
                taList.applyToAll = true;
            } else {
                taList.applyToAll_sub = true;
            }

            taList.taList.add(item);
            savePerference();
        }
    }

    /**
     * Logs the whole settings object under the tag "taparamde", printing the from value first.
     */
    private void logTalist(int from) {

        Log.i("taparamde", "comeFrom:"+ from);
        Log.i("taparamde", "main:"+taList.main);
        Log.i("taparamde", "sub:"+taList.sub);
        Log.i("taparamde", "count:"+taList.taList.size());
        Log.i("taparamde", "apply_all:"+taList.applyToAll);
        Log.i("taparamde", "apply_all_sub:"+taList.applyToAll_sub);

        for(TaItem item: taList.taList) {
            for(FreqParam fp: item.freqs) {
                String v = "";
                for(String param: fp.param)
                    v += " "+param;
                Log.i("taparamde", "ta:"+item.ta+" ,freq:"+fp.freq+" ,param:"+v);
            }
        }

        for(int i=0;i<taList.defaultSubList.length;i++)
            Log.i("taparamde", "defaultSubList["+i+"]=" + taList.defaultSubList[i]);
    }

    /**
     * These getters call checkExit first, so a missing stored entry seeds the defaults before
     * anything is read.
     */
    public TechnicalIndicator getMainChartTA() {
        checkExit();
        if(taList==null) return null;
        return TechnicalIndicator.fromMid(taList.main);
    }
    public TechnicalIndicator getSubChartTA() {
        checkExit();
        if(taList==null) return null;
        return TechnicalIndicator.fromMid(taList.sub);
    }
    public void setMainChartTA(TechnicalIndicator ta) {
        taList.main = ta.getMid();
        savePerference();
        // Any indicator other than None is also recorded as the recent main-chart choice.
        if( ta.getMid() != TechnicalIndicator.None.getMid() ) {
            setRecentUseMainChartTA(ta);
        }
    }
    public void setSubChartTA(TechnicalIndicator ta) {
        taList.sub = ta.getMid();
        savePerference();
    }

    public TechnicalIndicator getRecentUseMainChartTA() {
        checkExit();
        if(taList==null) return null;
        return TechnicalIndicator.fromMid(taList.recentUseMain);
    }
    public void setRecentUseMainChartTA(TechnicalIndicator ta) {
        taList.recentUseMain = ta.getMid();
        savePerference();
    }

    public TechnicalIndicator getSubChartTA(int index) {
        checkExit();
        if(taList==null) return null;

        // Settings saved without a list fall back to a copy of the default array, so setSubChartTA
        // changes only the copy.
        if(taList.defaultSubList == null) taList.defaultSubList = Arrays.copyOf(mDefaultSubList, mDefaultSubList.length);
        // The index selects a sub-chart slot, and indexes outside the list return null.
        if(0<=index && index<taList.defaultSubList.length)
            return TechnicalIndicator.fromMid(taList.defaultSubList[index]);

        return null;
    }
    public void setSubChartTA(int index, TechnicalIndicator ta) {
        // Like the getter, a missing defaultSubList falls back to a copy of the default array.
        if(taList.defaultSubList == null) taList.defaultSubList = Arrays.copyOf(mDefaultSubList, mDefaultSubList.length);
        if(0<=index && index<taList.defaultSubList.length) {
            taList.defaultSubList[index] = ta.getMid();
            savePerference();
            // A choice other than None is also written to the recent-use list at the same slot.
            if( ta.getMid() != TechnicalIndicator.None.getMid() ) {
                setRecentUseSubChartTA(index, ta);
            }
        }
    }

    public TechnicalIndicator getRecentUseSubChartTA(int index) {
        checkExit();
        if(taList==null) return null;

        // Same copy-on-missing fallback as defaultSubList, taken from the recent-use defaults.
        if(taList.recentUseSubList == null) taList.recentUseSubList = Arrays.copyOf(mRecentUseSubList, mRecentUseSubList.length);
        if(0<=index && index<taList.recentUseSubList.length) {
            return TechnicalIndicator.fromMid(taList.recentUseSubList[index]);
        }

        return null;
    }
    public void setRecentUseSubChartTA(int index, TechnicalIndicator ta) {
        if(taList==null) return;

        if(taList.recentUseSubList == null) taList.recentUseSubList = Arrays.copyOf(mRecentUseSubList, mRecentUseSubList.length);
        // Out-of-range indexes change nothing and save nothing.
        if(0<=index && index<taList.recentUseSubList.length) {
            taList.recentUseSubList[index] = ta.getMid();
            savePerference();
        }
    }

    public int getMinFreq() {
        checkExit();
        // Returns 5 when the settings are not loaded.
        if(taList==null) return 5;
        return taList.minFreq;
    }
    public void setMinFreq(int minFreq) {
        taList.minFreq = minFreq;
        savePerference();
    }

    public boolean getApplyToAll(int id) {
        // Chooses the flag by chart kind: MA's mid reads applyToAll, and Volume's mid reads
        // applyToAll_sub.
        if(isMainTAChart(id)) {
            return taList.applyToAll;
        } else {
            return taList.applyToAll_sub;
        }
    }

    public void setMainChartShowVolume(boolean isShowVolume) {
        taList.isMainChartShowVolume = isShowVolume;
        savePerference();
    }

    public boolean isMainChartShowVolume() {

        // True only when both the saved choice and the build flag mbTAEnableMainChartDrawVolume
        // are true.
        boolean bReturn = false;

        if(taList.isMainChartShowVolume == true){
            if(AppContextHolder.getAppBuildInfo().mbTAEnableMainChartDrawVolume == true){
                bReturn = true;
            }

        }

        return bReturn;
    }

    public boolean isMainTAChart(int TaId) {
        // Main-chart indicators are those with a mid from MA's mid up to, but not including,
        // Volume's mid. Every other mid, Volume's included, counts as a sub-chart indicator.
        return TaId >= TechnicalIndicator.MA.getMid() && TaId < TechnicalIndicator.Volume.getMid();
    }

    public String getPreferenceKeyName() {
        // The stored name is PREFERENCE_NAME passed through AppPreferences.getUserKeyFor, so each
        // key it returns holds its own settings.
        return ((AppPreferences) AppObjectStore.get(DataTableType.AppPreference)).getUserKeyFor(PREFERENCE_NAME);
    }
}
