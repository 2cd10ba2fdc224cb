package com.garnebex.djcoretrade.data.cert;

import java.util.HashMap;

/**
 * Mutable state for one certificate flow step: the step code, its status and a map of values keyed
 * by FlowDataKey.
 */
public class CertFlowContext {
    public enum FlowStatus {
        BRGIN,
        PROGRESS,
        END,
        SUCCESS,
        FAILURE;
    }

    public enum FlowCode {
    	APPLY,
        DELETE,
        EXTEND,
        CHKCASTATUS,
        REGCA,
        ACTIVATE,
        INSTALLCOMPLETE,
        ISFIRSTAPPLY,
        APPPIN,
        CHANGEPIN;
    }


    /**
     * Values are stored as Object; callers cast them to the type noted beside each key, and a
     * wrong type fails only at the cast.
     */
    public enum FlowDataKey {
        APPID, //string
        APPVER, //string
    	SIGNERID,//string
        SIGNERKEY,//string
        PWD,//string
        PWDNEW,//string
        CSR,//string
        CN, //string
        SN,//string
        CERT,//string
        SIGN,//string
        DEVCODE,//string
        FLOWURL,//string
        FLOWPOSTDATA,//string
        FLOWCALLBACK,
        CERTPWD,//string
        SHOWNOTIFY,//boolean
        PID,//身分证字号
        UDID,
        CERTTYPE,//凭证种类
        RSAKEY,//public key modulus
        TSID, //优先顺序和sessionid
        BIRTH, //是否需要输入生日作为凭证保护密码
        AID,
        ISCONFIRMCAPWD,//账号密码是否需要二次确认
        ISCONFIRMBIRTHDAY, //是否需要二次确认登录时的生日
        UPLOADTIME,   //凭证登入时认证过几个秒
        SIGNLOG,  //签章资讯
        USERDATA, //凭证的私用资料，透过MAP传进来
        PLATFORM, //TRADE,GAME, etc.
        SSOVERIFY, //是否需要验证签章档
        SSOVERIFYDATE, //签章档上用来验证的时间标记
        SERVERIP,  //服务器端的IP位址
        MOBILEINFO; //手机装置的必要资料（包含固定栏和一些以,分割的其他内容）
    }
    
    public FlowCode code;
    public FlowStatus status;
    public HashMap<FlowDataKey, Object> data = new HashMap<FlowDataKey, Object>();

    public CertFlowContext(FlowCode code) {
        this.code = code;
    }

    /**
     * The copy gets its own map, but the values themselves are shared with the source context.
     */
    public CertFlowContext(CertFlowContext copyFrom) {
        this.code = copyFrom.code;
        this.status = copyFrom.status;
        this.data = new HashMap<FlowDataKey, Object>(copyFrom.data);
    }

}
