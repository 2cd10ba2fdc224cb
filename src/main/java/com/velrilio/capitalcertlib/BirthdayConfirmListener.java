/*
 * Click handler for a birthday entry dialog. It checks the year, month and day fields in that
 * order, and for the first empty one it shows a warning whose acknowledgment reopens the startup
 * dialog with errorId. When all three fields have text, it builds a yyyyMMdd-style string and
 * passes it to reportNetworkCheck together with the manager's extraName and extraInfo.
 */
package com.velrilio.capitalcertlib;

import android.content.DialogInterface;
import android.widget.EditText;

public class BirthdayConfirmListener implements DialogInterface.OnClickListener {

    public final CapitalCertManager manager;
    public final EditText yearField;
    public final String errorId;
    public final EditText monthField;
    public final EditText dayField;

    public BirthdayConfirmListener(
            final CapitalCertManager manager,
            final EditText yearField,
            final String errorId,
            final EditText monthField,
            final EditText dayField
    ) {
        this.manager = manager;
        this.yearField = yearField;
        this.errorId = errorId;
        this.monthField = monthField;
        this.dayField = dayField;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        // Emptiness is checked on the raw text before trimming, so a field holding only spaces
        // passes here and is empty after the trim below.
        if (yearField.getText().length() == 0) {
            CapitalCertManager.showWarningDialog(
                    manager,
                    "請輸入生日年份",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            CapitalCertManager.showStartupDialog(manager, errorId);
                        }
                    }
            );
        } else if (monthField.getText().length() == 0) {
            CapitalCertManager.showWarningDialog(
                    manager,
                    "請輸入生日月份",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            CapitalCertManager.showStartupDialog(manager, errorId);
                        }
                    }
            );
        } else if (dayField.getText().length() == 0) {
            CapitalCertManager.showWarningDialog(
                    manager,
                    "請輸入生日日期",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            CapitalCertManager.showStartupDialog(manager, errorId);
                        }
                    }
            );
        } else {
            try {
                 /*
	                Get birthday string in Common Era(ISO 8601)
	                 */
                final String year = yearField.getText().toString().trim();
                final String month = monthField.getText().toString().trim();
                final String day = dayField.getText().toString().trim();
                // The year is offset by 1911 and one-digit parts get a leading zero, so year 80,
                // month 5, day 12 gives 19910512; a part that was only spaces becomes 00, and
                // longer parts pass unchanged.
                final String birthDay = String.valueOf(Integer.parseInt(year) + 1911)
                        + (month.length() == 1 ? "0" + month : (month.length() == 0 ? "00" : month))
                        + (day.length() == 1 ? "0" + day : (day.length() == 0 ? "00" : day));
                CapitalCertManager.reportNetworkCheck(
                        manager,
                        birthDay,
                        manager.extraName,
                        manager.extraInfo
                );
            } catch (final Exception e) {
                // A non-numeric year makes parseInt throw and lands here, and the failure is
                // reported under errorId rather than the product id.
                e.printStackTrace();
                manager.listener.onResult(errorId, 998, "憑證開通失敗");
            }
        }
    }
}
