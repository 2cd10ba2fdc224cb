/*
 * Plain holder for one signable contract as shown to callers, built from a ContractInfo row or
 * copied field by field from another item.
 */
package com.garnebex.djcoretrade.dataagent.attr.callback;

public class SignItem
{
	public String mID = "";  	     // 代號
	public String mTitle = "";      //  名稱
	public String mContent = "";      //  內文
	public int mCanSign = 1;  	  //   是否可簽署
	public String mVersion = "";  	  //   版本
	public String mStatus = "";     //  狀態
	public String mStatusDesc = ""; //   狀態描述
	public String mGroup = "";      //   群組
	public String mQualifiedStatus = ""; //	結果
	public String mQualifiedApplicantDesc = "";//理財專欄員編號姓名說明

    public SignItem()
    {

    }
    /**
     * Copies everything except the detail text and rid, so mContent keeps its empty default.
     */
    public SignItem(ContractInfo oDetail)
    {
        mID = oDetail.mContractNo;
        mTitle = oDetail.mContractName;
        mCanSign = oDetail.mCanSign;
        mVersion = oDetail.mVersion;
        mStatus = oDetail.mStatus;
        mStatusDesc = oDetail.mStatusDesc;
        mGroup = oDetail.mGroup;
        mQualifiedStatus = oDetail.mQualifiedStatus;
        mQualifiedApplicantDesc = oDetail.mQualifiedApplicantDesc;
    }

    /**
     * Copies all ten fields, which lets a caller get its own instance without sharing this one's
     * object.
     */
    public void copyFrom(SignItem item)
    {
        this.mID = item.mID;
        this.mTitle = item.mTitle;
        this.mContent = item.mContent;
        this.mCanSign = item.mCanSign;

        this.mStatus = item.mStatus;
        this.mStatusDesc = item.mStatusDesc;
        this.mGroup = item.mGroup;
        this.mVersion = item.mVersion;
        this.mQualifiedStatus = item.mQualifiedStatus;
        this.mQualifiedApplicantDesc = item.mQualifiedApplicantDesc;
    }
}
