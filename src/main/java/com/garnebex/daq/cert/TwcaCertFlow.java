/*
 * Supplies one certificate authority's settings to the CertFlowHandler framework. It accepts every
 * CertAuthority and names the provider class both as a string and as the twcalib class. Each
 * FlowCode maps to a remote API name, which is returned as the flow title. Both describe methods
 * resolve the account's certificate through the CertCenter singleton and return its hex serial
 * number, falling back to an empty string whenever a lookup step yields null.
 */
package com.garnebex.daq.cert;

import android.content.Context;

import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoreapp.cert.CertFlowHandler;
import com.garnebex.djcoretrade.data.cert.CAInfo;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.CertFlowContext.FlowCode;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.ModifyOrder;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.twca.crypto.twcalib;

import java.util.HashMap;

public class TwcaCertFlow extends CertFlowHandler {
    public final static String TSID = "SINOAP";

    @Override
    public boolean supportsProvider(CertAuthority ca) {
        return true;
    }

    @Override
    public String getProviderClassName(CertAuthority ca) {
        return "com.garnebex.djcoretrade.data.cert.CATwcaSINOProvider";
    }

    @Override
    public boolean showApplyDialog(Context context, ICertOperationCallback callback, ICertProvider applyCA, CertFlowContext context1) {
        return false;
    }

    @Override
    public String getCaName(CertAuthority ca) {
        return "J";
    }

    /**
     * Lookup for getFlowTitle: DELETE and ACTIVATE give an empty string, and any code not put here
     * (for example REGCA) gives null.
     */
    protected HashMap<FlowCode, String> caAPIsName = new HashMap<FlowCode, String>() {{
        put(FlowCode.APPLY, "ApplyCert"); //憑證申請
        put(FlowCode.DELETE, ""); //憑證取消
        put(FlowCode.EXTEND,"ReNewCert"); //憑證更新
        put(FlowCode.CHKCASTATUS, "GetFnStatus"); //取得案件進度
        put(FlowCode.ACTIVATE,"");
        put(FlowCode.INSTALLCOMPLETE,"CertInstallComplete"); //安裝完成更新
    }};

    @Override
    public String getFlowTitle(FlowCode code) {
        return caAPIsName.get(code);
    }

    @Override
    public Class getProviderClass() {
        return twcalib.class;
    }

    @Override
    public String describeJResult(TradeAccount tradeAccount, NewOrder newOrder, CertSignature certSignaTure, Object obj) {
        if (tradeAccount == null) return "";
        ICertOperationResult certData = CertCenter.getInstance().getCertData(tradeAccount);
        if (certData == null) return "";
        // The cast assumes resultData holds a CAInfo; any other non-null type throws
        // ClassCastException instead of returning "".
        CAInfo caInfo = (CAInfo) certData.resultData();
        return caInfo != null ? caInfo.HexSN() : "";
    }

    @Override
    public String describeHResult(TradeAccount tradeAccount, ModifyOrder mo, CertSignature certSignaTure, Object obj) {
        if (tradeAccount == null) return "";
        ICertOperationResult certData = CertCenter.getInstance().getCertData(tradeAccount);
        if (certData == null) return "";
        CAInfo caInfo = (CAInfo) certData.resultData();
        return caInfo != null ? caInfo.HexSN() : "";
    }
}
