/*
 * Shows the host activity's station list in a RecyclerView with a toolbar search field, back and
 * player buttons, and a vertical seek bar with up and down buttons that together act as a
 * scroller. Views are looked up in onCreateView and wired in initData once the activity exists,
 * because the list comes from that activity. Scrolling the list moves the seek bar thumb and sets
 * the scroller's visibility from the myspin connection and whether all rows fit, while dragging
 * the seek bar scrolls the list back. Typing filters the adapter. Tapping a station fetches its
 * stream behind a cancellable progress dialog and then opens the player activity.
 */
package in.ixlevik.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.myspin.serversdk.MySpinServerSDK;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.activities.MySpinPlayerActivity;
import in.ixlevik.activities.MySpinStationActivity;
import in.ixlevik.adapter.MySpinStationAdapter;
import in.ixlevik.asynctask.GetStationStreamLite;
import in.ixlevik.interfaces.OnDialogCancelListener;
import in.ixlevik.interfaces.OnListItemClickListener;
import in.ixlevik.interfaces.OnListSizeUpdate;
import in.ixlevik.interfaces.OnStationDetailListener;
import in.ixlevik.models.StationModel;
import in.ixlevik.utils.Logger;
import in.ixlevik.utils.ProgressDialogCustom;
import in.ixlevik.utils.VerticalSeekBar;

import java.util.List;

/**
 * The fragment itself is passed as the click, list item, editor action, text watcher and list size
 * listener, so those callbacks all land in the methods below and share its fields.
 */
public class MySpinStationFragment extends BaseFragment implements View.OnClickListener,
        OnListItemClickListener, TextView.OnEditorActionListener, TextWatcher, OnListSizeUpdate {

    private RecyclerView recyclerView;
    private MySpinStationAdapter mAdapter;
    private EditText editText;
    private ImageButton playerButton, backButton, upButton, downButton;
    /**
     * Taken from the host activity in initData; its size bounds the up and down buttons, the seek
     * bar maximum and the clamping of seek bar progress.
     */
    private List<StationModel> mList;
    /**
     * Created on the first stream fetch and then reused for later fetches; it may still be null
     * when onDestroy runs, which is why that dismiss is wrapped in a try.
     */
    private ProgressDialogCustom progDialogCustom;
    /**
     * Holds the latest stream request so the progress dialog's cancel handler can cancel it.
     */
    private GetStationStreamLite streamLite;
    /**
     * Kept across calls to initData so a second run reuses the same manager instead of creating
     * another.
     */
    private LinearLayoutManager layoutManager;
    private VerticalSeekBar verticalSeekBar;
    private RelativeLayout scroller_layout;
    private RelativeLayout toolbar_bg;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_myspin_station, container, false);
        // Only lookups happen here; listeners and the adapter are attached in initData, which
        // needs the activity's station list.
        recyclerView = view.findViewById(R.id.id_myspin_station_recycler_view);
        backButton = view.findViewById(R.id.id_myspin_toolbar_back_image_button);
        playerButton = view.findViewById(R.id.id_myspin_toolbar_player_image_button);
        editText = view.findViewById(R.id.id_myspin_toolbar_station_edit_text);
        verticalSeekBar = view.findViewById(R.id.verticalSeekbar);

        upButton = view.findViewById(R.id.id_up_scroll_button);
        downButton = view.findViewById(R.id.id_down_scroll_button);
        scroller_layout = view.findViewById(R.id.id_scroller_layout);
        toolbar_bg = view.findViewById(R.id.id_myspin_toolbar);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the activity is created because initData casts getActivity() to
        // MySpinStationActivity to read the station list.
        initData();
    }

    private void initData() {
        try {
            if (isAdded()) {
                Logger.show("Station: onActivityCreated");
                backButton.setOnClickListener(this);
                playerButton.setOnClickListener(this);
                // The cast requires the host to be MySpinStationActivity; any exception here is
                // caught by the outer catch, which skips all wiring after this point.
                mList = ((MySpinStationActivity) getActivity()).getStationList();
                Logger.show("Station: Size " + mList.size());
                if (mList != null) {
                    mAdapter = new MySpinStationAdapter(mList, this, getActivity().getLayoutInflater());
                    if (layoutManager == null) {
                        layoutManager = new LinearLayoutManager(getActivity());
                    }
                    mAdapter.setOnListUpdateListener(this);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(mAdapter);
                } else {
                    Logger.show("List Null");
                }
                editText.setOnEditorActionListener(this);
                editText.addTextChangedListener(this);

                // Keeps the seek bar and the scroller's visibility in step with the list as it
                // moves, whether the user drags the list or a button scrolls it.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        try {
                            if (layoutManager != null && verticalSeekBar != null) {
                                int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                                resetScrollBar(firstVisibleItem, lastVisibleItem);
                                // Near the top the thumb follows the first fully visible row,
                                // elsewhere the last one, so the thumb reaches the end when the
                                // last row shows; rows 0 to 5 visible give 0, rows 8 to 13 give
                                // 13.
                                if (firstVisibleItem < 2) {
                                    verticalSeekBar.setProgressAndThumb(firstVisibleItem);
                                } else {
                                    verticalSeekBar.setProgressAndThumb(lastVisibleItem);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });

                // Reads mList.size(), so when the list is null the call throws inside its own try
                // and the up, down and seek bar listeners stay unset.
                initVerticalScrollBar();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the scroller when no row is fully visible or all rows fit, shows it otherwise, and
     * removes it with GONE when myspin is not connected; with 10 stations, first 0 and last 9
     * hides it, while last 7 shows it. Changes are posted to the current thread's Looper so they
     * run after the scroll or resume callback that triggered them.
     */
    private void resetScrollBar(int firstVisibleItem, int lastVisibleItem) {
        try {
            if (MySpinServerSDK.sharedInstance().isConnected()) {
                if (layoutManager != null) {
                    Logger.show("resetScrollBar First: " + firstVisibleItem + " Last: " + lastVisibleItem + " List: " + mList.size());
                    // Both positions are -1 when no row is fully visible, for example before the
                    // first layout or with an empty list.
                    if ((firstVisibleItem == -1) && (lastVisibleItem == -1)) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                scroller_layout.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else if (firstVisibleItem == 0 && mList.size() - 1 <= lastVisibleItem) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                scroller_layout.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                scroller_layout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            } else {
                if (scroller_layout != null)
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            scroller_layout.setVisibility(View.GONE);
                        }
                    });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNightModeToggle(boolean nightMode) {
        try {
            Logger.show("onNightModeToggle" + nightMode);
            if (nightMode) {
                toolbar_bg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.night_toolbar_color));
            } else {
                toolbar_bg.setBackgroundColor(Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Recomputes the scroller on every resume because the myspin connection may have
            // changed while paused; before initData has set layoutManager the call throws and is
            // caught here.
            resetScrollBar(layoutManager.findFirstCompletelyVisibleItemPosition(), layoutManager.findLastCompletelyVisibleItemPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets visibility from the connection state alone, without the rows-fit check that
     * resetScrollBar makes.
     */
    private void resetScrollLayout() {
        try {
            if (scroller_layout != null) {
                if (MySpinServerSDK.sharedInstance().isConnected()) {
                    scroller_layout.setVisibility(View.VISIBLE);
                } else {
                    scroller_layout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_myspin_toolbar_back_image_button:
                try {
                    getActivity().finish();
                } catch (Exception e) {

                }
                break;
            case R.id.id_myspin_toolbar_player_image_button:
                if (isAdded()) {
                    if (AppApplication.isConnected()) {
                        // An empty stream link on the last played station means it must be fetched
                        // first, with shouldPlay false so the player opens without starting
                        // playback; otherwise the player opens at once.
                        if (TextUtils.isEmpty(AppApplication.getInstance().getLastPlayedModel().getStreamLink())) {
                            getStreamToPlay(AppApplication.getInstance().getLastPlayedModel(), false);
                        } else {
                            Intent intent = new Intent(getActivity(), MySpinPlayerActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        AppApplication.getInstance().showMyspinNoInternetConnectivityDialogForButton(getActivity());
                    }
                }
                break;
            case R.id.id_up_scroll_button:
                try {
                    if (layoutManager != null) {
                        int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                        // Moves up one row: first fully visible 4 scrolls to 3, while 0 or -1 does
                        // nothing.
                        if (firstCompletelyVisibleItemPosition >= 1) {
                            layoutManager.scrollToPosition(firstCompletelyVisibleItemPosition - 1);
                        }
                    }
                } catch (Exception e) {

                }

                break;

            case R.id.id_down_scroll_button:
                try {
                    if (layoutManager != null) {
                        int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        // Stops once the last station is fully visible. With 20 stations, last
                        // visible 19 gives no scroll, while last visible 12 scrolls to 13. Nothing
                        // happens for -1 either.
                        if (lastCompletelyVisibleItemPosition >= 0 && mList.size() - 1 > lastCompletelyVisibleItemPosition) {
                            layoutManager.scrollToPosition(lastCompletelyVisibleItemPosition + 1);
                        }
                    }
                } catch (Exception e) {

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onListClick(StationModel baseModel, int position) {
        if (baseModel != null) {
            if (isAdded()) {
                if (AppApplication.isConnected()) {
                    Log.e("", "" + baseModel.getImageUrl());
                    // A tapped station always has its stream fetched again, and playback starts
                    // after the player opens.
                    getStreamToPlay(baseModel, true);
                } else {
                    AppApplication.getInstance().showMyspinNoInternetConnectivityDialogForButton(getActivity());
                }
            }
        }
    }

    /**
     * The listener ties the request to the UI: onStart shows the progress dialog, onComplete
     * dismisses it and opens the player, onError dismisses it and shows the connection error
     * dialog, and onCancel just dismisses it.
     */
    private void getStreamToPlay(StationModel model, final boolean shouldPlay) {
        try {
            streamLite = new GetStationStreamLite(model,
                    new OnStationDetailListener() {
                        @Override
                        public void onStart() {
                            try {
                                if (isAdded()) {
                                    // The dialog is built once, so its cancel handler reads the
                                    // streamLite field at cancel time and so cancels the newest
                                    // request, not the one that created the dialog.
                                    if (progDialogCustom == null) {
                                        progDialogCustom = new ProgressDialogCustom(getActivity(), new OnDialogCancelListener() {
                                            @Override
                                            public void onCancel() {
                                                try {
                                                    if (isAdded() && streamLite != null) {
                                                        streamLite.cancel();
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                    }
                                    progDialogCustom.show();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onComplete(StationModel model, boolean result) {
                            try {
                                // Dismiss has its own try so a failure there does not stop the
                                // player from opening.
                                progDialogCustom.dismiss();
                            } catch (Exception e) {
                            }
                            try {
                                if (isAdded()) {
                                    Intent intent = new Intent(getActivity(), MySpinPlayerActivity.class);
                                    startActivity(intent);
                                    // shouldPlay is true from list taps and false from the player
                                    // button.
                                    if (shouldPlay) {
                                        AppApplication.getInstance().play(model);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError() {
                            try {
                                progDialogCustom.dismiss();
                                AppApplication.getInstance().showMyspinApiConnectionErrorDialog(getActivity());
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onCancel() {
                            try {
                                progDialogCustom.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is consumed by returning true; other actions return false so
        // default handling runs. When the filtered adapter is empty, the no local results dialog
        // is shown with the typed query.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            try {
                Logger.show("EditorAction");
                if (mAdapter != null && mAdapter.isListEmpty()) {
                    AppApplication.getInstance().showMyspinNoLocalResultsFoundDialog(getActivity(), editText.getText().toString());
                }
            } catch (Exception e) {

                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Dismisses the dialog so it does not outlive the fragment; it is null if no fetch
            // ever started, and that exception is swallowed.
            progDialogCustom.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Leave Empty
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            if (mAdapter != null) {
                // Each change reruns the adapter search with the whole field text rather than the
                // changed span.
                mAdapter.searchFor(editText.getText().toString());
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Leave Empty
    }


    private void initVerticalScrollBar() {
        try {
            upButton.setOnClickListener(this);
            downButton.setOnClickListener(this);

            // The maximum is the last index, so 20 stations give a seek range of 0 to 19.
            verticalSeekBar.setMaximum(mList.size() - 1);

            verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        // Clamps progress into the list range before scrolling: with 20 stations,
                        // progress 25 goes to 19, and 0 or below goes to 0.
                        if ((progress > 0) && (progress < mList.size())) {
                            setVerticalViewPosition(progress);
                        } else {
                            if (progress >= mList.size()) {
                                setVerticalViewPosition(mList.size() - 1);
                            } else if (progress <= 0) {
                                setVerticalViewPosition(0);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onListUpdate(int listSize) {
        try {
            verticalSeekBar.setMaximum(listSize);
            setVerticalViewPosition(0);
        } catch (Exception e) {

        }
    }

    /**
     * Moves the thumb and scrolls the list to the same index; it declares Exception so each caller
     * wraps it in its own try.
     */
    public void setVerticalViewPosition(int position) throws Exception {
        verticalSeekBar.setProgressAndThumb(position);
        recyclerView.scrollToPosition(position);
    }

}
