/*
 * Shows a small OK/Cancel dialog for naming a shortcut, with an inflated icon-and-name layout
 * embedded in a message box. Callers set the icon and hint, show the dialog and read the name in
 * the confirm callback, where an empty field falls back to the hint. reset clears the icon, hint
 * and text so that one instance can be reused.
 */
package com.garnebex.djmodelauncher.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djmodelauncher.LauncherResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShortcutNameEditor {
  private static final Logger logger = LoggerFactory.getLogger(ShortcutNameEditor.class);
  protected Context mContext = null;
  protected ViewGroup mShortcutNameEditView = null;
  protected ImageView mShortcutIcon = null;
  protected EditText mShortcutNameEdit = null;
  protected Bitmap mShortcutBitmap = null;

  public ShortcutNameEditor(Context context) {
    mContext = context;
    initViews();
  }

  protected void initViews() {
    // Inflated without a parent so that showDialog can embed it in the message box; the same view
    // is embedded each time the dialog is shown.
    mShortcutNameEditView = (ViewGroup) LayoutInflater.from(mContext).inflate(LauncherResources.LayoutRes.layout_launcher_edit_shortcut_name, null);
    mShortcutIcon = mShortcutNameEditView.findViewById(LauncherResources.IdRes.id_launcher_shortcut_icon);
    mShortcutNameEdit = mShortcutNameEditView.findViewById(LauncherResources.IdRes.id_launcher_shortcut_name_edit);
  }

  public void setIcon(Bitmap bitmap) {
    mShortcutBitmap = bitmap;
    mShortcutIcon.setImageBitmap(bitmap);
  }

  public void setHint(String hint) {
    mShortcutNameEdit.setHint(hint);
  }

  public String getName() {
    String result = mShortcutNameEdit.getText().toString();
    // An empty field yields the hint: a blank field with hint "Music" returns "Music", while after
    // reset both are empty and the result is empty.
    if (result.isEmpty()) {
      result = mShortcutNameEdit.getHint().toString();
    }

    result.isEmpty();

    return result;
  }

  public void reset () {
    setIcon((Bitmap)null);
    mShortcutNameEdit.setHint("");
    mShortcutNameEdit.setText("");
  }

  /**
   * userData is handed back to the callback together with the dialog result, and the callback is
   * set only after buildAndShow.
   */
  public void showDialog(MessageBox.ConfirmResultCallback callback, Object userData) {
    MessageBox messageBox = MessageBox.MessageBoxFactory.create(mContext, true);
    messageBox.setTitleVisible(false);
    messageBox.setType(MessageBox.MessageType.MB_OKCANCEL);
    messageBox.setEmbeddedView(mShortcutNameEditView);
    messageBox.setUserData(userData);
    messageBox.buildAndShow();
    messageBox.setConfirmCallback(callback);
  }
}
