package com.garnebex.djappbase.service.report;

/**
 * One bug report as the user filled it in: when, how to reach the user, the issue type, the
 * description, who sent it, and the optional screenshot and log (empty arrays when not attached).
 */
public class ReportData {
    public final String mTime;
    public final String mPhone;
    public final String mEmail;
    public final String mType;
    public final String mDescription;
    public final String mUserId;
    public final byte[] mPhoto;
    public final byte[] mLog;

    public ReportData(String time, String phone, String email, String type, String description, String userId,
                      byte[] photo, byte[] log) {
        mTime = time;
        mPhone = phone;
        mEmail = email;
        mType = type;
        mDescription = description;
        mUserId = userId;
        mPhoto = (photo != null) ? photo : new byte[0];
        mLog = (log != null) ? log : new byte[0];
    }
}
