/*
 * Shows a message dialog and a retry-play dialog built from custom layouts, registering each with
 * the MySpin SDK before showing it. The two-argument constructor builds the message dialog at
 * once, while the one-argument constructor leaves it unbuilt until showRetryPlayDialog creates
 * one. setMessage and then show display the dialog. When shouldUseTimer is true, show starts a
 * countdown that dismisses it after DIALOG_VISIBLE_TIME_IN_SECONDS. The OK button dismisses the
 * dialog and stops that countdown; the retry dialog's buttons either dismiss it or dismiss it and
 * restart playback.
 */
package in.ixlevik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bosch.myspin.serversdk.MySpinServerSDK;

import in.ixlevik.AppApplication;
import in.ixlevik.R;

public class DialogCustom {

    private TextView textView;
    private Button okButton;
    private Button retryButton;
    private Button cancelButton;
    private Dialog dialog;
    /**
     * Starts true with the one-argument constructor; showRetryPlayDialog sets it to false for
     * good.
     */
    private boolean shouldUseTimer = true;
    /**
     * Holds the countdown from the latest show so that the OK button and showRetryPlayDialog can
     * cancel it.
     */
    private CountDownTimer timer;
    private Activity activity;

    private static final int DIALOG_VISIBLE_TIME_IN_SECONDS = 10;

    /**
     * Only keeps the activity. The dialog stays null, so setMessage throws and show does nothing
     * until showRetryPlayDialog builds a dialog.
     */
    public DialogCustom(Activity activity) {
        this.activity = activity;
        if (activity == null) {
            Logger.show("Constructor ACT NULL");
        } else if (activity.isFinishing()) {
            Logger.show("Constructor ACT IS_FINISHING");
        }
    }

    public DialogCustom(Activity activity, boolean timer) {
        this.activity = activity;
        this.shouldUseTimer = timer;
        // No dialog is built for a missing or finishing activity, and setMessage on such an object
        // throws NullPointerException.
        if (activity == null || activity.isFinishing())
            return;
        initDialog();
    }

    private void initDialog() {
        // Theme_Dialog with a transparent window background lets the custom layout supply its own
        // look.
        dialog = new Dialog(activity, android.R.style.Theme_Dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (dialog == null || activity == null)
            throw new NullPointerException("Dialog or Activity is null");
        else if (activity.isFinishing())
            throw new NullPointerException("Activity is finishing");

        dialog.setContentView(R.layout.custom_myspin_dialog);

        textView = (TextView) dialog.findViewById(R.id.custom_myspin_dialog_text_view);
        // Only the OK button is wired here; the retry and cancel buttons belong to the retry
        // layout.
        okButton = (Button) dialog.findViewById(R.id.custom_myspin_dialog_ok_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismissDialog();
                    // The countdown is cancelled after dismissal so that its onFinish does not
                    // dismiss again later.
                    if (shouldUseTimer && timer != null)
                        timer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void setMessage(int id) {
        if (dialog == null || activity == null)
            throw new NullPointerException("Dialog or Activity is null");
        else if (activity.isFinishing())
            throw new NullPointerException("Activity is finishing");

        // Precondition: textView exists, set either by initDialog or by showRetryPlayDialog.
        textView.setText(activity.getString(id));
    }

    public void setMessage(String message) {
        if (dialog == null || activity == null)
            throw new NullPointerException("Dialog or Activity is null");
        else if (activity.isFinishing())
            throw new NullPointerException("Activity is finishing");

        textView.setText(message);
    }

    public void show() {
        try {
            Logger.show("Show()");
            if (dialog == null || activity == null)
                throw new NullPointerException("Dialog or Activity is null");
            else if (activity.isFinishing())
                throw new NullPointerException("Activity is finishing");


            try {
                // Registration failures are printed and ignored, so the dialog is still shown.
                MySpinServerSDK.sharedInstance().registerDialog(dialog);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dialog.show();

            // The countdown runs 10 * 1000 = 10000 ms with 1000 ms ticks; the ticks do nothing and
            // only onFinish acts.
            if (shouldUseTimer)
                timer = new CountDownTimer(DIALOG_VISIBLE_TIME_IN_SECONDS * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // Dismisses whether or not the user already did, since dismissDialog
                        // ignores a dialog that is not showing.
                        dismissDialog();
                    }
                }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when no dialog exists or it is hidden, and swallows exceptions from dismiss.
     */
    public void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reports false when no dialog exists or when isShowing throws.
     */
    public boolean isShowingDialog() {
        boolean isShowing = false;
        try {
            if (dialog != null) {
                isShowing = dialog.isShowing();
            }
        } catch (Exception e) {

        }
        return isShowing;
    }

    /**
     * Builds a fresh dialog from the retry layout on each call, replacing the dialog and textView
     * fields, then shows it without a countdown. Returns quietly for a missing or finishing
     * activity; other exceptions are printed.
     */
    public void showRetryPlayDialog(String message) {
        try {
            if (activity == null) {
                Logger.show("ACT NULL");
            } else if (activity.isFinishing()) {
                Logger.show("ACT IS_FINISHING");
            }
            if (activity == null) {
                Logger.show("DIALOG is Finishing");
                return;
            } else if (activity.isFinishing())
                return;

            Logger.show("DIALOG initialize");
            dialog = new Dialog(activity, android.R.style.Theme_Dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (dialog == null || activity == null) {
                Logger.show("DIALOG null");
                throw new NullPointerException("Dialog or Activity is null");
            } else if (activity.isFinishing()) {
                Logger.show("DIALOG act is Finishing");
                throw new NullPointerException("Activity is finishing");
            } else {
                Logger.show("DIALOG else");
            }

            dialog.setContentView(R.layout.custom_myspin_retry_dialog);

            textView = (TextView) dialog.findViewById(R.id.custom_myspin_dialog_text_view);
            textView.setText(message);

            cancelButton = (Button) dialog.findViewById(R.id.custom_myspin_dialog_cancel_button);
            retryButton = (Button) dialog.findViewById(R.id.custom_myspin_dialog_retry_button);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        dismissDialog();
                        // The dialog is dismissed first, and then AppApplication restarts
                        // playback.
                        AppApplication.getInstance().rePlay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Turned off for the rest of this object's life. The retry dialog stays until a button
            // is pressed, and any later show also runs without the countdown. A countdown still
            // running from an earlier show is stopped, so it cannot dismiss this dialog.
            shouldUseTimer = false;
            if (timer != null) {
                timer.cancel();
            }
            // show repeats the activity checks and registers this new dialog with the SDK.
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
