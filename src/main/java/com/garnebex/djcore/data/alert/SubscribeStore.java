/*
 * Holds the user's subscribed conditions as parsed from the server. Subs keeps list order, while
 * mSubscribeMap indexes the same Cond objects by SubID. postProcess must run after parsing,
 * because it builds the map and loads each Cond's ext params. Only hasSubscribe and getSubscribe
 * handle the map being unset, and hasSymbol reads only Subs. addSubscribe and removeSubscribe keep
 * the list and the map in step.
 */
package com.garnebex.djcore.data.alert;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubscribeStore extends BaseResult  {
	private static final Logger logger = LoggerFactory.getLogger(SubscribeStore.class);

	@Since(1.0) @SerializedName("Status")
	public int Status;
	@Since(1.0) @SerializedName("StatusMsg")
	public String StatusMsg;
	@Since(1.0) @SerializedName("TotalConds")
	public int TotalConds; // 最多上限的條件數
	@Since(1.0) @SerializedName("UsedConds")
	public int UsedConds; // 已使用的條件數
	@Since(1.0) @SerializedName("Subs")
	public LinkedList<Cond> Subs;
	/**
	 * Transient, so Gson leaves it null; postProcess creates it.
	 */
	protected transient LinkedHashMap<String, Cond> mSubscribeMap = null;

	@Override
	public void postProcess() {
		logger.debug("initial");
		mSubscribeMap = new LinkedHashMap<String, Cond>();

		if (null == this.Subs)
			this.Subs = new LinkedList<Cond>();

		// With duplicate SubIDs, the later Cond wins in the map while both stay in Subs.
		for (Cond c : this.Subs) {
			c.loadExtParams();

			mSubscribeMap.put(c.SubID, c);
		}

		logger.debug("initial mSubscribeMap size:{}", mSubscribeMap.size());
	}

	public boolean hasSubscribe(String subID)
	{
		if (null == mSubscribeMap) {
            logger.debug("hasAlertUserSubscribe, mSubscribeMap == null");
			return false;
		}

		return mSubscribeMap.containsKey(subID);
	}

	public Cond getSubscribe(String keyID)
	{
		if (null == mSubscribeMap) {
            logger.debug("getAlertUserSubscribe, mSubscribeMap == null");
			return null;
		}

		return mSubscribeMap.get(keyID);
	}

	/**
	 * An existing SubID is updated in place through copyFrom, which keeps the object and its list
	 * position. A new one goes into the map and to the front of Subs. loadExtParams first rebuilds
	 * the incoming ext map, so copyFrom carries it over.
	 */
	public void addSubscribe(Cond subscribe)
	{
		if (null == subscribe) {
            logger.debug("addAlertUserSubscribe fail, subscribe == null");
			return;
		}

		subscribe.loadExtParams();

		Cond oldItem = mSubscribeMap.get(subscribe.SubID);
		if (oldItem != null) {
			oldItem.copyFrom(subscribe);
		} else {
			mSubscribeMap.put(subscribe.SubID, subscribe);
			this.Subs.addFirst(subscribe);
		}
	}

	public void removeSubscribe(String subID)
	{
		if (mSubscribeMap.containsKey(subID)) {
			mSubscribeMap.remove(subID);

			// Removes the first Cond in Subs with that SubID, by index. The break ends the
			// for-each right after removal, since continuing after removal would fail on the next
			// step.
			int i = 0;
			for (Cond c : this.Subs) {
				if (subID.equals(c.SubID)) {
					this.Subs.remove(i);
					break;
				}
				i++;
			}
		} else {
			logger.debug("removeAlertUserSubscribe fail, mSubscribeMap not contains subID:{}", subID);
		}
	}

	/**
	 * An unknown SubID gives ActionType.None rather than null.
	 */
	public ActionType getActType(String subID)
	{
		if (mSubscribeMap.containsKey(subID))
			return ActionType.fromValue(mSubscribeMap.get(subID).ActType);

		logger.debug("getAlertUserSubscribeActType fail: mSubscribeMap not contains subID:{}", subID);
		return ActionType.None;
	}

	public void setActType(String subID, ActionType actType)
	{
		if (mSubscribeMap.containsKey(subID))
			mSubscribeMap.get(subID).ActType = actType.getName();
		else
			logger.debug("setAlertUserSubscribeActType fail: mSubscribeMap not contains subID:{}", subID);
	}

	public void setEnable(String subID, boolean isEnable) {
		if (mSubscribeMap.containsKey(subID))
			mSubscribeMap.get(subID).setEnable(isEnable);
		else
			logger.debug("setAlertUserSubscribeEnable fail, mSubscribeMap not contains subID:{}", subID);
	}

	public boolean equalsSubscribe(Cond from) {
		if (mSubscribeMap.containsKey(from.SubID))
			return mSubscribeMap.get(from.SubID).isSameAs(from);
		logger.debug("equalAlertUserSubscribe fail, mSubscribeMap not contains subID:{}", from.SubID);
		return false;
	}

	/**
	 * Scans Subs linearly rather than using the map.
	 */
	public boolean hasSymbol(String symbolId) {
		LinkedList<Cond> subs = this.Subs;

		if (subs != null) {
			for (Cond c : subs) {
				if (c.SymID .equals(symbolId))
					return true;
			}
		}

		return false;
	}
}
