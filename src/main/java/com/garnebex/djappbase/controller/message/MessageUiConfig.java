package com.garnebex.djappbase.controller.message;

/**
 * The configuration of {@link com.garnebex.djappbase.controller.message.InstantMessageView}, for
 * changing UI of message panel.
 * <br/><br/>
 *
 * By default, a message will be shown in a dialog window with HTML displayed in a WebView. To show
 * the message as a part of the layout with the content displayed in a TextView, use the constructor of {@link com.garnebex.djappbase.controller.message.InstantMessageView}:
 * <pre>
 * new InstantMessageView(activity, new MessageUiConfig() {{
 *     makeMessageInWebView = false;
 *     makeMessageShelteredBackground = false;
 * }})
 * </pre>
 */
public class MessageUiConfig {

    /**
     * True if the content of message is displayed in an WebView; False if the content will be displayed
     * in a TextView. InstantMessageView's default configuration uses True.
     */
    public boolean makeMessageInWebView;

    /**
     * True if message will be made as a Dialog window, with background sheltered; False if message
     * will be made as a part of layout. InstantMessageView's default configuration uses True.
     */
    public boolean makeMessageShelteredBackground;

}
