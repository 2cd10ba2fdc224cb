/*
 * Registry of push message types. Each constant built with an enum value registers itself by
 * string code in a sorted static map, and parent types record their children and set each child's
 * parent. fromValue returns the registered instance for a code, or else a new unregistered one.
 * Children must be constructed before the parent that lists them, which the field order here
 * keeps. isAllowed and isSymbolType classify a type both by identity and by its code.
 */
package com.garnebex.djcore.data.pushmsg;

import com.garnebex.djcore.version.NamedItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.TreeMap;

public class PushMsgType implements NamedItem {


    /**
     * 此enum抽出為個股類別之枚舉
     */
    public static enum PushMsgEnum {
        SC_Sensor,
        SC_Radar,
        SC_Alert,
        TradeMatch,
        TradeOrder,

        SC_ALL,
        ALL_SYMBOL,          // 個股訂閱類別

        SC_Announcement,
        SC_HawkEye,

        SC_Investment_Adviser,
        SC_Investment_Adviser_Long,
        SC_Investment_Adviser_Short,

        SC_Auto_Trade,
        SC_Auto_Trade_Command,
        SC_Auto_Trade_Match,
        SC_Auto_Trade_Custom,
        SC_Auto_Trade_Connection,
        None,                         //沒有訂閱服務
        SC_Variable; //動態
    }

    /**
     * Must be declared above the constants, because static fields initialize top down and each
     * constructor puts into this map. Keys sort as strings: "1", "10", "10.1", …, "2", …, "9.2",
     * then "ALL".
     */
    private static TreeMap<String, PushMsgType> BY_VALUE_MAP = new TreeMap<String, PushMsgType>();
    /**
     * Code "ALL"; isAllowed tests other codes as substrings of it.
     */
    public static final PushMsgType SC_ALL                            = new PushMsgType("ALL",  PushMsgEnum.SC_ALL);
    /**
     * Comma list of symbol type codes; isSymbolType takes this type and each code in it.
     */
    public static final PushMsgType ALL_SYMBOL                        = new PushMsgType("1,2,3,7,9.1,9.2,10.1,10.2,10.3,10.4", PushMsgEnum.ALL_SYMBOL);
    public static final PushMsgType SC_Sensor                         = new PushMsgType("1", PushMsgEnum.SC_Sensor);

    public static final PushMsgType SC_Radar                          = new PushMsgType("2",   PushMsgEnum.SC_Radar);

    public static final PushMsgType SC_Alert                          = new PushMsgType("3",   PushMsgEnum.SC_Alert);  // 個股警示、通知

    public static final PushMsgType TradeMatch                        = new PushMsgType("4",   PushMsgEnum.TradeMatch);
    public static final PushMsgType TradeOrder                        = new PushMsgType("5",   PushMsgEnum.TradeOrder);

    public static final PushMsgType SC_Announcement                   = new PushMsgType("6", PushMsgEnum.SC_Announcement);

    public static final PushMsgType SC_HawkEye                        = new PushMsgType("7", PushMsgEnum.SC_HawkEye);

    public static final PushMsgType SC_Investment_Adviser_Long        = new PushMsgType("9.1", PushMsgEnum.SC_Investment_Adviser_Long);
    public static final PushMsgType SC_Investment_Adviser_Short       = new PushMsgType("9.2", PushMsgEnum.SC_Investment_Adviser_Short);
    /**
     * Long and Short are declared above, so they already exist here; a child still uninitialized
     * would be null, and the parent-linking loop would throw.
     */
    public static final PushMsgType SC_Investment_Adviser             = new PushMsgType("9", PushMsgEnum.SC_Investment_Adviser,
                                                                                              new PushMsgType[]{
                                                                                                      PushMsgType.SC_Investment_Adviser_Long,
                                                                                                      PushMsgType.SC_Investment_Adviser_Short
                                                                                              });

    // 自動交易

    /*指令*/
    public static final PushMsgType SC_Auto_Trade_Command             = new PushMsgType("10.3", PushMsgEnum.SC_Auto_Trade_Command);
    /*自訂條件單*/
    public static final PushMsgType SC_Auto_Trade_Custom              = new PushMsgType("10.2", PushMsgEnum.SC_Auto_Trade_Custom);
    /*觸價*/
    public static final PushMsgType SC_Auto_Trade_Match               = new PushMsgType("10.1", PushMsgEnum.SC_Auto_Trade_Match);
    /*自動交易連線*/
    public static final PushMsgType SC_Auto_Trade_Connection          = new PushMsgType("10.4", PushMsgEnum.SC_Auto_Trade_Connection);

    /**
     * Connection ("10.4") is a child here but is missing from isSymbolType's identity checks; it
     * still qualifies through the ALL_SYMBOL code list.
     */
    public static final PushMsgType SC_Auto_Trade                     = new PushMsgType("10", PushMsgEnum.SC_Auto_Trade,
                                                                                         new PushMsgType[]{
                                                                                              PushMsgType.SC_Auto_Trade_Match,
                                                                                              PushMsgType.SC_Auto_Trade_Custom,
                                                                                              PushMsgType.SC_Auto_Trade_Command,
                                                                                              PushMsgType.SC_Auto_Trade_Connection
                                                                                         });

    private String mValue = "";
    private PushMsgEnum mEnum = PushMsgEnum.None;

    /**
     * Null for every type built without children.
     */
    private PushMsgType[] mChilds;
    private PushMsgType mParent;

    /**
     * Does not register, so isRegistered depends only on whether the code is already a map key:
     * new PushMsgType("1") reports true, new PushMsgType("99") false.
     */
    public PushMsgType(String value) {
        mValue = value;
    }

    public PushMsgType(String value, PushMsgEnum enumValue) {
        mValue = value;
        // Registering the same code again replaces the earlier map entry.
        BY_VALUE_MAP.put(mValue, this);
        mEnum = enumValue;
    }

    public PushMsgType(String value, PushMsgEnum enumValue, PushMsgType[] children) {
        mValue = value;
        BY_VALUE_MAP.put(mValue, this);

        mEnum = enumValue;
        mChilds = children;

        // A null children array throws; a child listed under two parents keeps the last one as its
        // parent.
        for (PushMsgType sensorType : children) {
            sensorType.mParent = this;
        }
    }

    @Override
    public String getName() {
        return mValue;
    }

    public PushMsgEnum getEnum() {
        return mEnum;
    }

    public PushMsgType getParent() {
        return mParent;
    }

    public PushMsgType[] getChildren() {
        return mChilds;
    }
    
    /**
     * 動態改變子類別
     * @param: PushMsgType[] children
     */
    public void setChildren(PushMsgType[] children){
        // Replaces the array only; the new children's parent links are not set and the old
        // children keep theirs.
        mChilds=children;
    }
    public boolean hasChildren() {
        return (mChilds != null && mChilds.length > 0);
    }

    /**
     * Compares by reference, so an unregistered instance with the same code does not match.
     */
    public boolean hasChild(PushMsgType type) {
        if (!hasChildren()) {
            return false;
        }

        for (PushMsgType child : mChilds) {
            if (child == type) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return 所有已註冊的類別
     */
    public static Collection<PushMsgType> getAll() {
        // Values come in string order of their codes.
        return BY_VALUE_MAP.values();
    }

    public static boolean isRegistered(PushMsgType type) {
        return BY_VALUE_MAP.containsKey(type.getName());
    }

    /**
     * 個股類別、公告或包含於SC_ALL值的類別
     */
    public static boolean isAllowed(PushMsgType type) {
        // The last clause is a substring test against "ALL", so codes such as "ALL", "AL" and "L"
        // pass; "6" passes only through the Announcement identity check.
        return isSymbolType(type) || type == SC_Announcement || PushMsgType.SC_ALL.getName().contains(type.mValue);
    }

    public static boolean isSymbolType(PushMsgType type) {
        // Identity checks come first, then membership of the code in the comma list. "10.4" passes
        // through the list even as an unregistered instance, while "6" and "4" fail.
        return ALL_SYMBOL == type || SC_Sensor == type || SC_Radar == type || SC_Alert == type//個股警示通知
        		|| SC_HawkEye == type
                || SC_Investment_Adviser == type                   // 投資顧問
                || SC_Investment_Adviser_Long == type
                || SC_Investment_Adviser_Short == type
                || SC_Auto_Trade == type                           // 自動交易
                || SC_Auto_Trade_Command == type
                || SC_Auto_Trade_Match == type
                || SC_Auto_Trade_Custom == type
                || Arrays.asList(PushMsgType.ALL_SYMBOL.getName().split(",")).contains(type.mValue);
    }

    public static PushMsgType fromValue(String value) {
        // Unknown codes get a new instance on each call, so two fromValue("99") results are
        // different objects and fail == comparisons.
        PushMsgType pushMsgType = BY_VALUE_MAP.get(value);

        if ( pushMsgType == null ) {
            pushMsgType = new PushMsgType(value);
            pushMsgType.setValue(value);
        }

        return pushMsgType;
    }
    
    /**
     * 設定類別值
     * @param value
     */
    public void setValue(String value) {
        // Changes the code only; the map entry under the old code still points to this instance.
        mValue=value;
    }
}
