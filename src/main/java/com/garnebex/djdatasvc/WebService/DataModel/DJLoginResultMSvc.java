/*
 * Maps the Result XML returned by a login. The required MID and Time attributes are kept alongside
 * an optional error, the service list, and three optional PList/JDAuth pairs: primary, second and
 * delay. DJMemberInfo reads these pairs by position, so each PList field belongs with the JDAuth
 * field of the same suffix. Any absent list or element leaves its field null.
 */
package com.garnebex.djdatasvc.WebService.DataModel;

import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.ElemErr;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemItem;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemJDAuth;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemService;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * XQM/XTM login 回傳主xml
 */
@Root(name = "Result", strict = false)
public class DJLoginResultMSvc extends DJLoginResult {

    @Attribute
    public String MID;

    @Attribute
    public String Time;

    @Element(name = "Err", required = false)
    public ElemErr error;

    @ElementList(name = "Services", required = false)
    public List<ElemService> services;

    /**
     * DJMemberInfo stores pList, pList2 and pListDelay at indexes 0, 1 and 2, which is the same
     * order as the JDAuth fields below.
     */
    @ElementList(name = "PList", required = false)
    public List<ElemItem> pList;

    @ElementList(name = "PList_2nd", required = false)
    public List<ElemItem> pList2;

    @ElementList(name = "PList_Delay", required = false)
    public List<ElemItem> pListDelay;

    @Element(name = "JDAuth", required = false)
    public ElemJDAuth jdAuth;

    /**
     * DJMemberInfo treats the mere presence of this element as the global market right and takes
     * its Words from it.
     */
    @Element(name = "JDAuth_2nd", required = false)
    public ElemJDAuth jdAuth2;

    @Element(name = "JDAuth_Delay", required = false)
    public ElemJDAuth jdAuthDelay;
}
