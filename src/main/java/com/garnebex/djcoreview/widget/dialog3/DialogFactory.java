/*
 * Hands out one shared factory whose methods each construct a new dialog of a fixed type from the
 * given context. The dialogs come back unshown, so callers still configure them and call apply().
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;

/**
 * <p/> 工廠方法模式: 產生各種 Dialog
 */
public class DialogFactory {

     /**
      * Protected rather than private, so the factory can be subclassed, yet getInstance returns
      * the instance the holder creates with new DialogFactory().
      */
     protected DialogFactory() {
    }

    public static DialogFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily,
     * and class loading makes that happen once.
     */
    private static class SingletonHolder {
        private static DialogFactory INSTANCE = new DialogFactory();
    }

    /**
     * Builds an IconCloseMessageDialog; the ProgressDialog2 type comes from createProgressDialog2.
     */
    public IconCloseMessageDialog createProgressDialog(Context context) {
        return new IconCloseMessageDialog(context);
    }

    public TitleCloseDialog createTitleCloseDialog(Context context) {
        return new TitleCloseDialog(context);
    }

    public IconMessageDialog createIconMessageDialog(Context context) {
        return new IconMessageDialog(context);
    }

    public TitleMessageGravityDialog createTitleMessageGravityDialog(Context context) {
        return new TitleMessageGravityDialog(context);
    }

    public TitleMessageCancelDialog createTitleMessageCancelDialog(Context context) {
        return new TitleMessageCancelDialog(context);
    }

    public TitleMessageCancelDialogAlt createTitleMessageCancelDialogAlt(Context context) {
        return new TitleMessageCancelDialogAlt(context);
    }

    public TitleMessageDialog createTitleMessageDialog(Context context) {
        return new TitleMessageDialog(context);
    }

    public ProgressDialog2 createProgressDialog2(Context context) {
        return new ProgressDialog2(context);
    }

    public EditTextDialog createEditTextDialog(Context context) {
        return new EditTextDialog(context);
    }

    public TitleMessageShadowDialog createTitleMessageShadowDialog(Context context) {
        return new TitleMessageShadowDialog(context);
    }

    public IconMessageDialog2 createIconMessageDialog2(Context context) {
        return new IconMessageDialog2(context);
    }


    public CheckBoxDialog createCheckBoxDialog(Context context) {
        return new CheckBoxDialog(context);
    }



}
