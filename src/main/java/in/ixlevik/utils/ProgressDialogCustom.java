/*
 * Wraps an Android Dialog, inflated from a custom layout with one message text and one button,
 * tied to an Activity. The constructor builds the dialog. setMessage and show first check that the
 * Activity is present and not finishing, and throw NullPointerException if not. Tapping the button
 * dismisses the dialog and then notifies the OnDialogCancelListener, if one was given. show
 * registers the dialog with MySpinServerSDK before displaying it.
 */
package in.ixlevik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bosch.myspin.serversdk.MySpinServerSDK;

import in.ixlevik.R;
import in.ixlevik.interfaces.OnDialogCancelListener;

public class ProgressDialogCustom {
    private Dialog dialog;
    private TextView messageText;
    private Button cancelButton;
    private Activity activity;
    private OnDialogCancelListener listener;

    public ProgressDialogCustom(final Activity act, OnDialogCancelListener listener) {
        this.activity = act;
        this.listener = listener;

        // Uses the platform dialog theme with a transparent window background, and a touch outside
        // the dialog does not close it.
        dialog = new Dialog(activity, android.R.style.Theme_Dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        
        if (dialog == null || activity == null) {
            throw new NullPointerException("Dialog or Activity is null");
        }

        // If the Activity is already finishing, the constructor throws before the layout is
        // inflated.
        if (activity.isFinishing()) {
            throw new NullPointerException("Activity is finishing");
        }
        dialog.setContentView(R.layout.custom_progress_dialog);
        messageText = (TextView) dialog.findViewById(R.id.custom_myspin_dialog_text_view);
        cancelButton = (Button) dialog.findViewById(R.id.custom_myspin_dialog_ok_button);

        // The dialog is dismissed before the callback runs, so the listener sees it already
        // hidden; an exception from either step is printed and not rethrown.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismiss();
                    if (ProgressDialogCustom.this.listener != null) {
                        ProgressDialogCustom.this.listener.onCancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setMessage(int res) {
        if (dialog == null || activity == null) {
            throw new NullPointerException("Dialog or Activity is null");
        }

        if (activity.isFinishing()) {
            throw new NullPointerException("Activity is finishing");
        }
        messageText.setText(activity.getString(res));
    }

    public void setMessage(String msg) {
        if (dialog == null || activity == null) {
            throw new NullPointerException("Dialog or Activity is null");
        }

        if (activity.isFinishing()) {
            throw new NullPointerException("Activity is finishing");
        }
        messageText.setText(msg);
    }

    /**
     * Does nothing if the dialog is not showing, and any exception from dismissing is swallowed
     * silently.
     */
    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }catch (Exception e) {
        }
    }

    public void show() {
        if (dialog == null || activity == null) {
            throw new NullPointerException("Dialog or Activity is null");
        }

        if (activity.isFinishing()) {
            throw new NullPointerException("Activity is finishing");
        }

        // A failed MySpinServerSDK registration is ignored so the dialog is still shown; an
        // exception from show itself is printed, not thrown.
        try {
            MySpinServerSDK.sharedInstance().registerDialog(dialog);
        }catch (Exception e) {
        }
        try {
            dialog.show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
