/*
 * Builds the request URL and form-style POST body for a TWCA certificate flow and stores both in
 * the flow context's data map for a later step to send. buildData takes the API path for the
 * context's flow code from the map given to the constructor and joins it to the server address
 * into FLOWURL. It then appends key=value pairs for that flow code, reading PID, DEVCODE, CSR and
 * USERDATA from the context and the vendor ID from the CertCenter operation callback. FLOWPOSTDATA
 * is written only when the status is SUCCESS.
 */
package com.garnebex.djcoretrade.data.cert;

import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback.CertFlowStatus;

import java.net.URLEncoder;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CAUrlTwcaBuilder extends CAUrlBulder {

	private static final Logger logger = LoggerFactory.getLogger(CAUrlTwcaBuilder.class);
	
	/**
	 * Each prefix already ends in '=', so a value is appended straight after it, and pairs are
	 * joined with STRSEP.
	 */
	protected static final String POST_PARAMETER_CSR = "csr=";
	protected static final String POST_PARAMETER_CN = "cn=";
	protected static final String POST_PARAMETER_CASN = "certSn=";
	protected static final String POST_PARAMETER_SIGN = "sign=";
	protected static final String POST_PARAMETER_MIMA = "passwd=";
	protected static final String POST_PARAMETER_PID = "id=";
	protected static final String POST_PARAMETER_DEVICETYPE="deviceType=";
	protected static final String POST_PARAMETER_DEVICEID="deviceId=";
	protected static final String POST_PARAMETER_VENDERID="venderId=";
	protected static final String POST_PARAMETER_HEXSERIAL="hexSerial=";
	
	protected static final String STRSEP = "&";

	
	/**
	 * The server goes to the base class; apis maps each flow code to the path segment that
	 * buildData puts after the server address.
	 */
	public CAUrlTwcaBuilder(String strServer, HashMap<CertFlowContext.FlowCode, String> apis) {
		super(strServer);
		setAPIMap(apis);
	}

	@Override
	public CertFlowStatus buildData(String strAppCode, CertFlowContext flowContext) {
		// A flow code with an empty path fails here, before the signer ID is checked or anything
		// is written to the context.
		String api = mAPIs.get(flowContext.code );
		if (api.isEmpty())
			return CertFlowStatus.FAILURE;

		// A non-empty signer ID is required for every flow code, though no case below adds it to
		// the POST body.
		String strSignerID = (String) flowContext.data.get(CertFlowContext.FlowDataKey.SIGNERID);
		if(strSignerID==null ||strSignerID.isEmpty()){
			return CertFlowStatus.FAILURE;
		}
	
		// For example, server "srv" and api "chk" give "srv/chk". FLOWURL is stored before the
		// switch, so it stays in the context even when building the body fails.
		String strFlowURL = String.format("%s/%s", mServer, api);
		flowContext.data.put(CertFlowContext.FlowDataKey.FLOWURL, strFlowURL);
		
		String sn = null;
		
		if (!DjHelper.isNullOrEmpty((String) flowContext.data.get(CertFlowContext.FlowDataKey.SN))) {
			sn = (String) flowContext.data.get(CertFlowContext.FlowDataKey.SN);

		}
		
		// Starts as SUCCESS, so cases that only break store an empty POST body and still succeed.
		CertFlowStatus status = CertFlowStatus.SUCCESS;
		StringBuffer sbPost = new StringBuffer();

		FullScreenHelper.getActivity();
		try {
			switch(flowContext.code)
			{
			case CHKCASTATUS:
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_PID);
				// StringBuffer.append(Object) writes "null" when the PID entry is absent, so a
				// missing value is sent as the text null rather than failing. The same holds for
				// DEVCODE.
				sbPost.append(flowContext.data.get(CertFlowContext.FlowDataKey.PID));
					
				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_DEVICETYPE);
				sbPost.append("GP");
				
							
				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_DEVICEID);
				sbPost.append(flowContext.data.get(CertFlowContext.FlowDataKey.DEVCODE));
						

				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_VENDERID);
				// The vendor ID comes from the application's callback, keyed by app code and the
				// TWCA authority, and is sent for every flow code that builds a body.
				sbPost.append(CertCenter.getInstance().getOperationCallback().onGetCAAppID(strAppCode, CertAuthority.TWCA));
				
				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_CN);
				// cn and hexSerial are sent with empty values. A full body looks like
				// "id=P&deviceType=GP&deviceId=D&venderId=V&cn=&hexSerial=".
				sbPost.append("");
			
				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_HEXSERIAL);
				sbPost.append("");
				
				if(AppDebug.isDebuggable())
					logger.debug("ChkCAStatus post {}", sbPost.toString());
				
				break;			

			case EXTEND:
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_PID);
				sbPost.append(flowContext.data.get(CertFlowContext.FlowDataKey.PID));
					
				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_DEVICETYPE);
				sbPost.append("GP");					
							
				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_DEVICEID);
				sbPost.append(flowContext.data.get(CertFlowContext.FlowDataKey.DEVCODE));
						
				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_VENDERID);
				sbPost.append(CertCenter.getInstance().getOperationCallback().onGetCAAppID(strAppCode, CertAuthority.TWCA));
			
				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_SIGN);
				// sign and certSn are always sent empty in the EXTEND body.
				sbPost.append("");
				
				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_CASN);
				sbPost.append("");

				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				// The CSR is sent by default. A CAFlowUserData under USERDATA whose params hold an
				// "isNeedCSR" entry can switch this off, and then csr= goes out with no value.
				boolean isNeedCSR = true;
				
				Object userData = flowContext.data.get(CertFlowContext.FlowDataKey.USERDATA);
				if(userData instanceof CAFlowUserData){
					CAFlowUserData caUserData = (CAFlowUserData)userData;
					if(caUserData.mParams.get("isNeedCSR") != null){
						isNeedCSR = (boolean)caUserData.mParams.get("isNeedCSR");
					}
				}
				if(isNeedCSR){
					sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_CSR);
					// URLEncoder escapes characters such as '+', '/' and '=' that would otherwise
					// split the form pairs. Any exception from encoding is caught below and turns
					// the result into FAILURE.
					sbPost.append(URLEncoder.encode((String) flowContext.data.get(CertFlowContext.FlowDataKey.CSR), "ASCII"));
				}else{
					sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_CSR);
					sbPost.append("");
				}

				if(AppDebug.isDebuggable())
					logger.debug("Extend post {}", sbPost.toString());
				
				break;
				
			case APPLY:
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_PID);
				sbPost.append(flowContext.data.get(CertFlowContext.FlowDataKey.PID));
					
				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_DEVICETYPE);
				sbPost.append("GP");
							
				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_DEVICEID);
				sbPost.append(flowContext.data.get(CertFlowContext.FlowDataKey.DEVCODE));
						
				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_VENDERID);
				sbPost.append(CertCenter.getInstance().getOperationCallback().onGetCAAppID(strAppCode, CertAuthority.TWCA));
							
				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_MIMA);
				// The passwd key is present in the APPLY body but always has an empty value.
				sbPost.append("");
				
				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				// Same CSR decision as in EXTEND, read again from USERDATA for this case.
				boolean isNeedCSR1 = true;
				
				Object userData1 = flowContext.data.get(CertFlowContext.FlowDataKey.USERDATA);
				if(userData1 instanceof CAFlowUserData){
					CAFlowUserData caUserData = (CAFlowUserData)userData1;
					if(caUserData.mParams.get("isNeedCSR") != null){
						isNeedCSR1 = (boolean)caUserData.mParams.get("isNeedCSR");
					}
				}
				if(isNeedCSR1){
					sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_CSR);
					sbPost.append(URLEncoder.encode((String) flowContext.data.get(CertFlowContext.FlowDataKey.CSR), "ASCII"));
				}else{
					sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_CSR);
					sbPost.append("");
				}
								
				if(AppDebug.isDebuggable())
					logger.debug("Apply post {}", sbPost.toString());
			
				break;
			
			// These flow codes need no body and return SUCCESS with an empty FLOWPOSTDATA.
			case ISFIRSTAPPLY:
				break;
			
			case INSTALLCOMPLETE:
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_PID);
				sbPost.append(flowContext.data.get(CertFlowContext.FlowDataKey.PID));
					
				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_DEVICETYPE);
				sbPost.append("GP");					
							
				sbPost.append(CAUrlTwcaBuilder.STRSEP);
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_DEVICEID);
				sbPost.append(flowContext.data.get(CertFlowContext.FlowDataKey.DEVCODE));
						
				sbPost.append(CAUrlTwcaBuilder.STRSEP);

				// INSTALLCOMPLETE sends the same first four pairs as the other cases but adds
				// nothing after the vendor ID.
				sbPost.append(CAUrlTwcaBuilder.POST_PARAMETER_VENDERID);
				sbPost.append(CertCenter.getInstance().getOperationCallback().onGetCAAppID(strAppCode, CertAuthority.TWCA));
				
				if(AppDebug.isDebuggable())
					logger.debug("Install Complete post {}", sbPost.toString());
				
				break;
			
			case DELETE:
				break;
			
			case REGCA:
				break;

			case ACTIVATE:
				break;

			// Flow codes with no case of their own, such as APPPIN and CHANGEPIN, fail and leave
			// FLOWPOSTDATA unset.
			default:
				status = CertFlowStatus.FAILURE;
				break;
			}
		}
		catch (Exception e) {
			// Only the exception message is logged; the partly built body is discarded because the
			// status becomes FAILURE.
			logger.error("buildData error={}", e.getMessage());
			status = CertFlowStatus.FAILURE;
		}

		// On failure, any FLOWPOSTDATA from an earlier run of this context is left as it was.
		if (status == CertFlowStatus.SUCCESS)
			flowContext.data.put(CertFlowContext.FlowDataKey.FLOWPOSTDATA, sbPost.toString());

		return status;
	}

}
