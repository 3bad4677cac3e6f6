/*
 * Launch screen that registers the application with the MySpin SDK, goes fullscreen, resets the
 * application state and inflates a layout holding a SplashFragment, to which it then forwards back
 * presses.
 */
package in.ixlevik.activities;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.bosch.myspin.serversdk.MySpinServerSDK;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.fragments.SplashFragment;

public class SplashActivity extends AppCompatActivity {
    public static final String TAG = "SplashActivity";
    private SplashFragment splashFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A registration failure is only printed, so the splash still shows.
            MySpinServerSDK.sharedInstance().registerApplication(this.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        AppApplication.getInstance().reset();
        setContentView(R.layout.activity_splash);


        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looked up after setContentView, as the fragment comes from the inflated layout; when it
        // is null, back falls through to default handling.
        splashFragment = (SplashFragment) fragmentManager.findFragmentById(R.id.frag_splash);
    }

    @Override
    public void onBackPressed(){
        if (splashFragment != null) splashFragment.onBackPressed();
        else super.onBackPressed();
    }
}
