/*
 * Table keys used as KeyedItem lookups, where getKey returns the string each constant was built
 * with: TATable gives "tatable" and SettingConfig gives "settingConfig".
 */
package com.garnebex.djcore.data;

import com.garnebex.djcore.version.KeyedItem;

public enum DataTableType implements KeyedItem
{

    UIConfig("uiconfig"),
    SpreabTable("spreadtable"),
    ReportTable("reporttable"),
    TitleTable("titletable"),
    TATable("tatable"),
    QuoteFieldSchema("quotefieldschema"),
    AppPreference("apppreference"),
    TradeFieldSchema("tradefieldschema"),
    TradeTitleTable("tradetitletable"),
    SettingConfig("settingConfig"),
    TabInfo("TabInfo");

    /**
     * Plain string keys kept beside the enum. TITLETABLE, QUOTEFIELDSCHEMA and SPREADTABLE equal
     * the keys of TitleTable, QuoteFieldSchema and SpreabTable, while APP_PREFERENCE is
     * "preference", not AppPreference's "apppreference".
     */
    public static final String TITLETABLE = "titletable";

    public static final String QUOTEFIELDSCHEMA = "quotefieldschema";

    public static final String SPREADTABLE = "spreadtable";

    public static final String TRADECONFIG = "tradeconfig";

    public static final String EXCH = "exch";

    public static final String APP_PREFERENCE = "preference";

    public static final String INVESTMENT_TEST = "investment_test";

    protected String m_value;

    DataTableType(String value)
    {
        m_value = value;

    }

    @Override
    public String getKey()
    {
        return m_value;
    }

}
