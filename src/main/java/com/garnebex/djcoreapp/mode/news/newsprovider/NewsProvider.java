/*
 * Plain data holder for one news provider: an id, a display name and whether the user has it
 * selected. The fields start as an empty string, an empty string and false.
 */
package com.garnebex.djcoreapp.mode.news.newsprovider;

/**
 * NewsProvider
 * 快訊營運商
 */
public class NewsProvider {

    // 成員
    protected String    m_id = "";                              // id
    protected String    m_name = "";                            // 名稱
    /**
     * Flipped by taps in the provider list and read back when the selected ids are joined into one
     * string.
     */
    protected boolean   m_isSelected = false;                   // 是否被選取

    // id
    public String getId() { return m_id; }
    public void setId(String aParamValue) { m_id = aParamValue; }

    // 名稱
    public String getName() { return m_name; }
    public void setName(String aParamValue) { m_name = aParamValue; }

    // 是否被選取
    public boolean isSelected() { return m_isSelected; }
    public void setSelected(boolean aParamValue) { m_isSelected = aParamValue; }

}
