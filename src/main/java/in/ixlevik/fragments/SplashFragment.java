/*
 * Shows a splash layout, waits briefly on a background task, then starts the myspin home activity
 * in a new task and finishes the host activity. A back press skips the wait and goes straight to
 * the same step.
 */
package in.ixlevik.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bosch.myspin.serversdk.MySpinServerSDK;

import in.ixlevik.R;
import in.ixlevik.activities.MySpinHomeActivity;
import in.ixlevik.utils.AnalyticsHelper;
import in.ixlevik.utils.Logger;

public class SplashFragment extends Fragment {
    public static final String TAG = "SplashFragment";

    private static final int TIME_WAIT_FOR_SPLASH_SCREEN_FOR_MYSPIN_SEC = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the fragment instance survives configuration changes of the host activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new TestTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The host activity has to forward its back press here for the splash to be skipped.
     */
    public void onBackPressed() {
        startNextActivity();
    }

    /**
     * Reached from both the back press and the task's onPostExecute; isAdded guards getActivity(),
     * which the launch and finish both need.
     */
    private void startNextActivity() {
        if (isAdded()) {
            // We are going to send an Analytics Event App's Startup
            AnalyticsHelper.getInstance().sendAppStartupEvent();

            getActivity().startActivity(new Intent(getActivity(), MySpinHomeActivity.class).
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            // finish the hosting activity
            ActivityCompat.finishAfterTransition(getActivity());
        }
    }

    public class TestTask extends AsyncTask<Void, Void, Void> {
        private volatile boolean finished;

        @Override
        protected Void doInBackground(Void... voids) {
            // publishProgress posts onProgressUpdate to the main thread, which sets finished, and
            // the loop exits on its next check, so the wait is a whole number of 2000 ms sleeps.
            publishProgress();
            while (!finished) {
                try {
                    Thread.sleep(TIME_WAIT_FOR_SPLASH_SCREEN_FOR_MYSPIN_SEC * 1000);
                } catch (InterruptedException e) {

                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            finished = true;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Logger.show("MySpin: " + MySpinServerSDK.sharedInstance().isConnected());
            // Runs on the main thread after the wait and logs whether myspin is connected before
            // moving on.
            startNextActivity();
        }
    }

}
