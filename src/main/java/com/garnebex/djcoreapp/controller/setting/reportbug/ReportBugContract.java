/*
 * Defines the contract between the bug-report screen and its presenter. ReportForm holds the three
 * text inputs. ReportBugViewContract lists the UI updates the presenter drives, and Presenter
 * lists the user actions the view forwards, plus destroy.
 */
package com.garnebex.djcoreapp.controller.setting.reportbug;

import android.graphics.Bitmap;

import com.garnebex.djappbase.service.report.ReportService;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Report.ElemReport;

import java.io.File;
import java.util.Map;

public class ReportBugContract {

    public static class ReportForm {
        public String mPhone;       // 電話
        public String mEmail;       // 信箱
        public String mDesc;        // 描述/內容

        /**
         * Takes its arguments in the order phone, email, description, matching the three fields.
         */
        public ReportForm(String phone, String mEmail, String mDesc) {
            this.mPhone = phone;
            this.mEmail = mEmail;
            this.mDesc = mDesc;
        }
    }

    public interface ReportBugViewContract {
        void setIssueTypeText(String typeName);
        void showEmptyContentError();
        void onUploadStart();
        void onUploadFinished(ReportService.ReportResult result);
        void setUploadProgress(int progress);
        void setCancelUploadButtonVisible(boolean visible);
        void showAttachedPhoto(Bitmap bitmap, File file);
    }

    public interface Presenter {
        void selectIssueType(ElemReport issueType);
        void pickPicture();
        void removePicture();
        /**
         * attachFile is the state of the attach checkbox when the report is sent.
         */
        void sendReport(ReportForm reportForm, boolean attachFile);
        void cancelUpload();
        /**
         * Issue types are keyed by integer. The view uses these keys as action-sheet item data and
         * looks the key up again when an item is chosen.
         */
        Map<Integer,ElemReport> getIssueTypes();
        void destroy();
    }

}
