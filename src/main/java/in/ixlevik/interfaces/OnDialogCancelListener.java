/*
 * Single no-argument onCancel callback for a cancelled dialog.
 */
package in.ixlevik.interfaces;

public interface OnDialogCancelListener {
  void onCancel();
}
