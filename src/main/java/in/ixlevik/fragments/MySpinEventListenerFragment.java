/*
 * A fragment with an empty layout that turns player, connectivity and USB events from the
 * application object into dialogs, playback actions or shutting the app down. Each onStart
 * registers it as the connectivity and network-state listener, and as the player callback unless
 * the host is MySpinPlayerActivity. Player states arrive in onMediaStateChange: a failed play
 * shows a dialog, a stop shows a no-internet or network-retry dialog, and a kill request ends the
 * task's activities. Internet coming back dismisses the no-internet dialog and resumes play, and a
 * USB connection stops current playback.
 */
package in.ixlevik.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bosch.internal.networkmanager.NetworkMessage;
import com.bosch.internal.networkmanager.interfaces.NetworkStateChangeListener;
import com.bosch.myspin.serversdk.MySpinServerSDK;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.activities.MySpinPlayerActivity;
import in.ixlevik.interfaces.ConnectivityStateListener;
import in.ixlevik.interfaces.MediaPlayerCallback;
import in.ixlevik.models.MetadataModel;
import in.ixlevik.utils.Logger;
import in.ixlevik.utils.PlayerStates;

public class MySpinEventListenerFragment extends Fragment implements MediaPlayerCallback, ConnectivityStateListener,
    NetworkStateChangeListener {


  /**
   * Fragments need a public no-argument constructor so the system can recreate them.
   */
  public MySpinEventListenerFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_myspin_event_listener, container, false);
    return view;
  }

  @Override
  public void onMediaStateChange(final int state, MetadataModel metadataModel) {
    try {
      Logger.show("EventListener: " + state);
      // Skips everything once detached, since every dialog here needs the host activity.
      if (isAdded()) {
        switch (state) {
          case PlayerStates.PLAY_FAILED:
            AppApplication.getInstance().showMySpinPlayFailedDialog(getActivity());
            break;
          case PlayerStates.STOP_SUCCESSFUL:
            // Having no connection at all takes priority: the no-internet dialog is shown and the
            // network-state check is skipped.
            if(!AppApplication.isConnected()) {
              AppApplication.getInstance().showMyspinNoInternetConnectivityDialog(getActivity());
              return;
            }
            // A state of -1 leaves without showing any dialog.
            if(AppApplication.getInstance().getCurrentNetworkState() == -1){
              return;
            }

            // Each value from 1 to 5 picks its own retry message; for example, 2 shows the
            // weak-signal text. Any other value falls to default and shows nothing.
            switch (AppApplication.getInstance().getCurrentNetworkState()){

              case 1:
                AppApplication.getInstance().showMyspinNetworkRetryDialog(getActivity(),"Player stopped..No signal try again");
                break;
              case 2:
                AppApplication.getInstance().showMyspinNetworkRetryDialog(getActivity(),"Could not play due to weak signal");
                break;
              case 3:
                AppApplication.getInstance().showMyspinNetworkRetryDialog(getActivity(),"Could not play due to bad network");
                break;
              case 4:
                AppApplication.getInstance().showMyspinNetworkRetryDialog(getActivity(),"Could not play due to bad network and bad signal");
                break;
              case 5:
                AppApplication.getInstance().showMyspinNetworkRetryDialog(getActivity(),"Wifi signal is weak");
                break;
              default:
                break;
            }


            break;
          case PlayerStates.KILL_ENTIRE_APPLICATION:

            try {
              // Only closes the app when the server SDK reports no connection; finishAffinity
              // finishes this activity and the ones below it in the same task.
              if(!MySpinServerSDK.sharedInstance().isConnected()){
                ActivityCompat.finishAffinity(getActivity());
              }
            } catch (Exception e) {
              e.printStackTrace();
            }


            break;

        }
      }
    } catch (Exception e) {
    }
  }

  @Override public void onMetaDataChange(MetadataModel metaData) {

  }

  @Override public void updateFavoriteSelected(boolean isFav) {

  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onStart() {
    super.onStart();
    try {
      // Registration repeats on every start, so this fragment becomes the current listener each
      // time it becomes visible.
      AppApplication.getInstance().setConnectivityListener(this);
      AppApplication.getInstance().setupNetworkStateChangeListener(this);
      // When hosted by MySpinPlayerActivity the player callback is not replaced here.
      if (isAdded() && !(getActivity() instanceof MySpinPlayerActivity)) {
        AppApplication.getInstance().setCallback(this);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    Logger.show("onDestroyView");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.show("onDestroy");

  }

  @Override
  public void onUSBStateChanged(boolean isConnected) {

    try {
      // Only a connect event acts, and only if something is playing; a disconnect does nothing.
      if (isConnected) {
        if (AppApplication.getInstance().isPlaying()) {
          AppApplication.getInstance().stop(true);
        }
      }
    } catch (Exception e) {

    }
  }

  @Override
  public void onInternetStateChanged(boolean hasInternet) {
    // Losing internet does nothing here; the no-internet dialog comes from the stop branch of
    // onMediaStateChange.
    if(hasInternet) {
      AppApplication.getInstance().dismissMyspinNoInternetConnectivityDialog();
      AppApplication.getInstance().resumePlay();
    }
  }

  @Override
  public void onNetworkInfoChanged(NetworkMessage networkMessage) {
  }
}
