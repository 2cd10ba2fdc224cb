/*
 * Holds one alert condition as sent to and received from the server, with Gson names matching the
 * wire keys. Parameters travel as comma-joined strings (Param_FID, Param_Val) beside transient
 * arrays, and extra options travel as ExtID/ExtVal beside the transient mExtParamMap. Before
 * upload, syncParams rebuilds the strings from the arrays and the map; after download,
 * loadExtParams rebuilds the map from the strings. ReqID comes from a process-wide counter so that
 * the server's reply can be matched back to each instance.
 */
package com.garnebex.djcore.data.alert;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.util.DjHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class Cond {
	// Cond
	@Since(1.0) @SerializedName("ReqID")
	public String ReqID;
	@Since(1.0) @SerializedName("SubID")
	public String SubID;


	public String CondSortIdx;
	@Since(1.0) @SerializedName("CondID")
	public String CondID;
	@Since(1.0) @SerializedName("CondName")
	public String CondName;
	@Since(1.0) @SerializedName("SymID")
	public String SymID;
	@Since(1.0) @SerializedName("ActType")
	public String ActType;
	@Since(1.0) @SerializedName("TriggerQuota")
	public String TriggerQuota;
	@Since(1.0) @SerializedName("ModifyCnt")
	public String ModifyCnt;
	@Since(1.0) @SerializedName("ExtCnt")
	public Integer ExtCnt;
	@Since(1.0) @SerializedName("ExtID")
	public String ExtID;
	@Since(1.0) @SerializedName("ExtVal")
	public String ExtVal;
	@Since(1.0) @SerializedName("ParamCnt")
	public Integer ParamCnt;
	@Since(1.0) @SerializedName("Param_FID")
	public String Param_FID;
	transient String[] Param_FIDs;
	@Since(1.0) @SerializedName("Param_Val")
	public String Param_Val;
	transient String[] Param_Vals;
	@Since(1.0) @SerializedName("UpdateTime")
	public String UpdateTime;//yyyyMMdd-HHmmss
	@Since(1.0) @SerializedName("ExpiryQuota")
	public String ExpiryQuota;
	@Since(1.0) @SerializedName("ExpiryTime")
	public String ExpiryTime;
	@Since(1.0) @SerializedName("TypeID")
	public String TypeID;

	/**
	 * Shared by all instances. incrementAndGet yields 1, 2, 3 and so on, so ReqIDs stay distinct
	 * within the process even across threads.
	 */
	static AtomicInteger mIDMaker = new AtomicInteger();

	protected transient HashMap<String, String> mExtParamMap = new HashMap<String, String>();
	public final static String UPDATE_TIME_FORMAT = "yyyyMMdd-HHmmss";

	public Cond() {
		ReqID = Integer.toString(mIDMaker.incrementAndGet());
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}


	/**
	 * The new Cond draws a fresh ReqID, but copyFrom then overwrites it with this instance's
	 * ReqID, so the copy shares it.
	 */
	public Cond copy() {
		Cond newCond = new Cond();
		newCond.copyFrom(this);

		return newCond;
	}

	/**
	 * ReqID is copied unconditionally, but every other field is copied only when the source value
	 * is non-null, so nulls in from keep this object's values. TypeID, CondSortIdx and the
	 * transient arrays are not copied, and the ext map is replaced in full.
	 */
	public void copyFrom(Cond from) {
		this.ReqID = from.ReqID;

		if (null != from.SubID)
			this.SubID = from.SubID;

		if (null != from.CondID)
			this.CondID = from.CondID;

		if (null != from.CondName)
			this.CondName = from.CondName;

		if (null != from.SymID)
			this.SymID = from.SymID;

		if (null != from.ActType)
			this.ActType = from.ActType;

		if (null != from.TriggerQuota)
			this.TriggerQuota = from.TriggerQuota;

		if (null != from.ModifyCnt)
			this.ModifyCnt = from.ModifyCnt;


		if (null != from.ExtCnt)
			this.ExtCnt = from.ExtCnt;

		if (null != from.ExtID)
			this.ExtID = from.ExtID;

		if (null != from.ExtVal)
			this.ExtVal = from.ExtVal;

		if (null != from.ParamCnt)
			this.ParamCnt = from.ParamCnt;

		if (null != from.Param_FID)
			this.Param_FID = from.Param_FID;

		if (null != from.Param_Val)
			this.Param_Val = from.Param_Val;

		if (null != from.UpdateTime)
			this.UpdateTime = from.UpdateTime;

		if (null != from.ExpiryQuota)
			this.ExpiryQuota = from.ExpiryQuota;

		if (null != from.ExpiryTime)
			this.ExpiryTime = from.ExpiryTime;

		mExtParamMap.clear();
		mExtParamMap.putAll(from.mExtParamMap);
	}

	/**
	 * Every field in this first check must be non-null on this side, or the result is false even
	 * when both sides hold null. Fields are then compared one by one with String or Integer
	 * equals.
	 */
	public boolean isSameAs(Cond from) {
		if (null == SubID || null == CondID || null == SymID || null == ActType
				|| null == TriggerQuota || null == ModifyCnt || null == ExtCnt
				|| null == ExtID || null == ExtVal || null == ParamCnt
				|| null == Param_FID || null == Param_Val)
			return false;
		if (!SubID.equals(from.SubID))
			return false;
		if (!CondID.equals(from.CondID))
			return false;
		if (!SymID.equals(from.SymID))
			return false;
		if (!ActType.equals(from.ActType))
			return false;
		if (!TriggerQuota.equals(from.TriggerQuota))
			return false;
		if (!ModifyCnt.equals(from.ModifyCnt))
			return false;
		if (!ExtCnt.equals(from.ExtCnt))
			return false;
		if (!ExtID.equals(from.ExtID))
			return false;
		if (!ExtVal.equals(from.ExtVal))
			return false;
		if (!ParamCnt.equals(from.ParamCnt))
			return false;
		if (!Param_FID.equals(from.Param_FID))
			return false;
		if (!Param_Val.equals(from.Param_Val))
			return false;
		// UpdateTime, ExpiryQuota and ExpiryTime are not in the null check above, so a null here
		// is checked on its own and gives false.
		if (null == UpdateTime || !UpdateTime.equals(from.UpdateTime))
			return false;
		if (null == ExpiryQuota || !ExpiryQuota.equals(from.ExpiryQuota))
			return false;
		if (null == ExpiryTime || !ExpiryTime.equals(from.ExpiryTime))
			return false;
		
		return true;
	}

	/**
	 * A missing key gives an empty string rather than null, but a key stored with a null value
	 * still returns null.
	 */
	protected String getExtParam(String k) {
		if (null == mExtParamMap)
			return "";

		if (mExtParamMap.containsKey(k))
			return mExtParamMap.get(k);

		return "";
	}

    /**
     * Stored under SupportTrade as "1" or "0", and written to ExtID/ExtVal by the next syncParams.
     */
    public void setSupportTrade(boolean value) {
        mExtParamMap.put(BaseResult.KEY_SUPPORT_TRADE, value? BaseResult.YES:BaseResult.NO);
    }

    public String getOrderVol() {
        return getExtParam(BaseResult.KEY_ORDER_VOL);
    }
    public void setOrderVol(String value) {
        mExtParamMap.put(BaseResult.KEY_ORDER_VOL, value == null?"":value);
    }

	// ext free param
	public void putExtParam(String k, String v)
    {
        mExtParamMap.put(k, v);
    }

	/**
	 * Splits the wire string on every call. A plain split drops trailing empties, so "a,,b," gives
	 * [a, "", b]; null or empty input gives null.
	 */
	public String[] getParamVals() {

		if (Param_Val != null && !Param_Val.isEmpty())
			return Param_Val.split(BaseResult.EXT_SPLIT);

		return null;
	}

	/**
	 * Copies the array, sets ParamCnt to its length and joins the values. For example, ["10",
	 * "20"] gives Param_Val "10,20" and ParamCnt 2, while null clears all three.
	 */
	public void setParamVals(String[] vals) {
		if (vals == null) {
			Param_Val = null;
			Param_Vals = null;
			ParamCnt = 0;
		} else {
			int i = 0;
			Param_Vals = new String[vals.length];
			for (String s : vals)
				Param_Vals[i++] = s;

			ParamCnt = vals.length;
			Param_Val = TextUtils.join(BaseResult.EXT_SPLIT, Param_Vals);
		}
	}

	public String[] getParamFids() {

		if (Param_FID != null && !Param_FID.isEmpty())
			return Param_FID.split(BaseResult.EXT_SPLIT);

		return null;
	}

	/**
	 * Unlike setParamVals, this leaves ParamCnt unchanged. The count has to be set separately, or
	 * syncParams drops the values.
	 */
	public void setParamFids(String... vals) {
		if (vals == null) {
			Param_FIDs = null;
			Param_FID = null;
		} else {
			int i = 0;
			Param_FIDs = new String[vals.length];
			for (String s : vals)
				Param_FIDs[i++] = s;

			Param_FID = TextUtils.join(BaseResult.EXT_SPLIT, Param_FIDs);
		}
	}
	
	/**
	 * With ParamCnt null or at most 0, values are dropped and only FIDs are kept. Otherwise,
	 * missing arrays are split from the strings and FIDs shorter than ParamCnt are padded with
	 * "0": ParamCnt 3 with Param_FID "101,102" gives "101,102,0". Both strings are then rejoined
	 * from the arrays.
	 */
	public void syncParams() {
		
		if (ParamCnt == null || ParamCnt <= 0) {
			ParamCnt = 0;
			Param_Val = null;
			if (Param_FIDs != null)
				Param_FID = TextUtils.join(BaseResult.EXT_SPLIT, Param_FIDs);
			else
				Param_FID = null;
		} else {
			
			// Arrays left unset are taken from the wire strings, keeping empty entries.
			if (Param_FIDs == null && Param_FID != null)
				Param_FIDs = Param_FID.split(BaseResult.EXT_SPLIT, -1);
			if (Param_Vals == null && Param_Val != null)
				Param_Vals = Param_Val.split(BaseResult.EXT_SPLIT, -1);

			if (Param_FIDs != null && ParamCnt > Param_FIDs.length) {
				String[] newFids = new String[ParamCnt];
				for (int i = 0; i < Param_FIDs.length; ++i)
					newFids[i] = Param_FIDs[i];
				
				for (int i = Param_FIDs.length; i < ParamCnt; ++i)
					newFids[i] = "0";
				
				Param_FIDs = newFids;
			}
			
			// Values are cleared here only when both Param_Val and Param_Vals are null.
			if (Param_Vals != null)
				Param_Val = TextUtils.join(BaseResult.EXT_SPLIT, Param_Vals);
			else 
				Param_Val = null;
			
			if (Param_FIDs != null)
				Param_FID = TextUtils.join(BaseResult.EXT_SPLIT, Param_FIDs);
			else 
				Param_FID = null;
		}
		
		//ext
		if (mExtParamMap.isEmpty())
			return;
		
		// An empty map returns above and leaves ExtCnt, ExtID and ExtVal as they were. HashMap
		// yields keys and values in matching order while unmodified, so ExtID and ExtVal line up
		// by position; {OrderVol=5} gives "OrderVol" and "5".
		ExtCnt = mExtParamMap.size();
		Set<String> keys = mExtParamMap.keySet();
		Collection<String> values = mExtParamMap.values();
		
		ExtID = TextUtils.join(BaseResult.EXT_SPLIT, keys);
		ExtVal = TextUtils.join(BaseResult.EXT_SPLIT, values);
	}
	
	/**
	 * The map is cleared first, so it ends empty when ExtCnt is null or zero or when either string
	 * is missing. ExtID "OrderVol,SupportTrade" with ExtVal "5,1" gives {OrderVol=5,
	 * SupportTrade=1}.
	 */
	public void loadExtParams() {
		mExtParamMap.clear();
		
		if (ExtCnt == null)
			return;
		
		//ext
		if (ExtCnt > 0)
		{
			String[] ids = (ExtID != null)? ExtID.split(BaseResult.EXT_SPLIT) : null;
			String[] vals = (ExtVal!=null)? ExtVal.split(BaseResult.EXT_SPLIT):null;
			
			if (ids != null && ids.length > 0 && vals != null && vals.length > 0) {
				// split drops trailing empty values, so vals may be shorter than ids
				for (int i = 0; i < ids.length && i < vals.length; ++i)
					mExtParamMap.put(ids[i], vals[i]);
			}
		}
	}
	
	/**
	 * The raw code stays in ActType for Gson; this converts it through ActionType's lookup.
	 */
	public ActionType getActType() {
		return ActionType.fromValue(ActType);
	}
	
	public void setActType(ActionType value) {
		this.ActType = value.getName();
	}
	
	/**
	 * Writes code "4" (ENABLE) or "5" (DISABLE) into ActType.
	 */
	public void setEnable(boolean enable) {
		if (enable)
			setActType(ActionType.ENABLE);
		else
			setActType(ActionType.DISABLE);
	
	}

	/**
	 * Uses a new formatter on each call. Null or empty text gives null, and so does text that
	 * fails to parse, after the exception is printed.
	 */
	public Date getUpdateDate() {
		if (DjHelper.isNullOrEmpty(UpdateTime))
			return null;

		Date r = null;
		SimpleDateFormat formatter = new SimpleDateFormat(UPDATE_TIME_FORMAT);
		try {
			r = formatter.parse(UpdateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return r;
	}
}
