/*
 * Stops playback when Bluetooth goes away. It calls AppApplication.stop(false) when a connection
 * changes to disconnected or the adapter turns off, but only if something is playing.
 */
package in.ixlevik.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.ixlevik.AppApplication;

public class BluetoothConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action=intent.getAction();

        Logger.show("BluetoothConnectionReceiver: "+action);

        // Other actions match no case and do nothing.
        switch (action) {
            case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                // A missing extra defaults to ERROR, which matches no checked state, so nothing is
                // stopped.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
                Logger.show(state);
                if(state==BluetoothAdapter.STATE_DISCONNECTED && AppApplication.getInstance().isPlaying()){
                    AppApplication.getInstance().stop(false);
                }
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                int bt_state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                Logger.show(bt_state);
                if (bt_state == BluetoothAdapter.STATE_OFF && AppApplication.getInstance().isPlaying()) {
                    AppApplication.getInstance().stop(false);
                }
                break;


        }

    }
}
