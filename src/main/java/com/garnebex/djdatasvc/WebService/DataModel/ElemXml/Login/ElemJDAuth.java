/*
 * Root of the login authorization reply, bound from XML by Simple XML and from JSON by Gson.
 * Scalar children are kept as raw strings. The AppAuth, ExchAuth and NewsAuth blocks become typed
 * lists of ElemAuthItem subclasses, and HttpService carries the disclaimer data. Because strict is
 * false, unknown children are skipped instead of failing the parse.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <JDAuth>
 *      <JDUserID> ...                      </JDUserID>
 *      <JDKey>    ...                      </JDKey>
 *      <App>      9                        </App>
 *      <Exch>     NYSE,NASDAQ              </Exch>
 *      <DefExch>  NYSE                     </DefExch>
 *      <Words>    0                        </Words>
 *      <DataSet>  TWOTC                    </DataSet>
 *      <AppAuth>
 *          <App ID="9" StartDate="2012/12/23" EndDate="2015/12/23" Valid="1" />
 *      </AppAuth>
 *      <ExchAuth>
 *          <Exch ID="NYSE" Desc="1.00" Delay="N" EOD="N" Substitute="Y" />
 *      </ExchAuth>
 *      <NewsAuth>
 *          <News ID="DJ" Desc="1.00" Delay="N" EOD="N" Substitute="Y" />
 *      </NewsAuth>
 *      <HttpService>
 *          <DisClaimer Ver="1.00" needreLogin="Y" SignAppID="9">
 *              ...
 *          </DisClaimer>
 *          <DisClaimerHelp>
 *              ...
 *          </DisClaimerHelp>
 *      </HttpService>
 * </JDAuth>
 */

@Root(strict = false)
public class ElemJDAuth
{
    @SerializedName("JDUserID")
    @Since(1.0)
    @Element
    public String JDUserID;                 // 帳號

    @SerializedName("JDKey")
    @Since(1.0)
    @Element
    public String JDKey;                    // 密碼

    @SerializedName("App")
    @Since(1.0)
    @Element
    public String App;                      // App代號

    /**
     * Kept as one comma-joined string, for example "NYSE,NASDAQ"; nothing here splits it into
     * separate exchanges.
     */
    @SerializedName("Exch")
    @Since(1.0)
    @Element
    public String Exch;                     // 交易所

    @SerializedName("DefExch")
    @Since(1.0)
    @Element
    public String DefExch;                  // 預設交易所

    @SerializedName("Words")
    @Since(1.0)
    @Element(name = "Words", required = false)
    public String Words;

    /**
     * AppID and UserID are also required, so a reply that lacks either one fails to deserialize.
     */
    @SerializedName("AppID")
    @Since(1.0)
    @Element
    public String AppID;                    // 識別碼

    @SerializedName("DataSet")
    @Since(1.0)
    @Element
    public String DataSet;                  // 資料集

    @SerializedName("UserID")
    @Since(1.0)
    @Element
    public String UserID;

    /**
     * From PayAuth down to UserEmail, every element is optional and stays null when the reply
     * omits it.
     */
    @SerializedName("PayAuth")
    @Since(1.0)
    @Element(required = false)
    public String PayAuth;                  // 付費會員授權

    @SerializedName("News")
    @Since(1.0)
    @Element(required = false)
    public String News;                     // 新聞服務

    @SerializedName("Features")
    @Since(1.0)
    @Element(required = false)
    public String Features;

    @SerializedName("XTImportStock")
    @Since(1.0)
    @Element(required = false)
    public String XTImportStock;            // 匯入股票

    @SerializedName("TradeModule")
    @Since(1.0)
    @Element(required = false)
    public String TradeModule;             // 系統交易服務

    @SerializedName("XSAuth")
    @Since(1.0)
    @Element(required = false)
    public String XSAuth;                   // 線上下單服務

    @SerializedName("ICAuth")
    @Since(1.0)
    @Element(required = false)
    public String ICAuth;

    @SerializedName("ICAuthGroup")
    @Since(1.0)
    @Element(required = false)
    public String ICAuthGroup;

    @SerializedName("PrivateID")
    @Since(1.0)
    @Element(required = false)
    public String PrivateID;

    @SerializedName("UserEmail")
    @Since(1.0)
    @Element(required = false)
    public String UserEmail;

    /**
     * AppAuth and ExchAuth must be present, although their item lists may still be null because
     * those lists are optional.
     */
    @SerializedName("AppAuth")
    @Since(1.0)
    @Element(name = "AppAuth")
    public AppElemAuthItemList AppAuth;

    @SerializedName("ExchAuth")
    @Since(1.0)
    @Element(name = "ExchAuth")
    public ExchElemAuthItemList ExchAuth;

    /**
     * NewsAuth may be absent, which leaves this field null, so readers must check it before using
     * its items.
     */
    @SerializedName("NewsAuth")
    @Since(1.0)
    @Element(name = "NewsAuth", required = false)
    public NewsElemAuthItemList NewsAuth;

    /**
     * Initialized so that callers get a non-null object when HttpService is absent; its DisClaimer
     * is then null and its help text is empty.
     */
    @SerializedName("HttpService")
    @Since(1.0)
    @Element(name = "HttpService", required = false)
    public ElemHttpSvc httpService = new ElemHttpSvc();
}
