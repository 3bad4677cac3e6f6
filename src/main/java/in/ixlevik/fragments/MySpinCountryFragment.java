/*
 * Shows the host activity's country list in a RecyclerView, with a live search box, a vertical
 * seek bar with up and down buttons for scrolling, and toolbar buttons to go back or open the
 * player. Tapping a country runs GetStationListTask behind a cancellable progress dialog and
 * starts MySpinStationActivity on completion. The player button opens MySpinPlayerActivity
 * directly, or first fetches a stream with GetStationStreamLite when the last played station has
 * no stream link. The scroller panel is shown only while MySpinServerSDK is connected and not
 * every row is fully visible. Views are bound in onCreateView and wired in onActivityCreated, and
 * most handlers depend on both having run.
 */
package in.ixlevik.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import in.ixlevik.activities.MySpinCountryActivity;
import in.ixlevik.activities.MySpinPlayerActivity;
import in.ixlevik.activities.MySpinStationActivity;
import in.ixlevik.adapter.MySpinCountryAdapter;
import in.ixlevik.asynctask.GetStationListTask;
import in.ixlevik.asynctask.GetStationStreamLite;
import in.ixlevik.interfaces.OnDialogCancelListener;
import in.ixlevik.interfaces.OnListSizeUpdate;
import in.ixlevik.interfaces.OnStationDetailListener;
import in.ixlevik.interfaces.StationListCallback;
import in.ixlevik.models.CountryModel;
import in.ixlevik.models.StationModel;
import in.ixlevik.utils.Logger;
import in.ixlevik.utils.ProgressDialogCustom;
import in.ixlevik.utils.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

public class MySpinCountryFragment extends BaseFragment implements MySpinCountryAdapter.OnCountryListItemClickListener,
        TextView.OnEditorActionListener, View.OnClickListener, TextWatcher, OnListSizeUpdate{
    private ImageButton backButton, playerButton, upButton, downButton;
    private RelativeLayout toolbar_bg,scroller_layout;
    private EditText searchEditText;
    private RecyclerView recyclerView;
    private MySpinCountryAdapter mAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Country list taken from MySpinCountryActivity. The adapter, the seek bar range, the
     * down-button bound and the progress clamping all read its size.
     */
    private List<CountryModel> mList;
    private VerticalSeekBar verticalSeekBar;
    /**
     * Dialog for the station-list load. It is created lazily on the first onStart and reused for
     * later taps.
     */
    private ProgressDialogCustom progressDialogCustom;
    /**
     * Kept in a field so the dialog's cancel callback can reach the running task. Each tap
     * replaces it, so a cancel always targets the latest task.
     */
    private GetStationListTask getStationListTask;
    /**
     * Held for the same reason as getStationListTask: the stream dialog's cancel callback reads
     * it.
     */
    private GetStationStreamLite streamLite;
    /**
     * Separate dialog for the stream lookup, created lazily and then reused like
     * progressDialogCustom.
     */
    private ProgressDialogCustom progDialogCustom;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myspin_country, container, false);
        recyclerView = view.findViewById(R.id.id_myspin_country_recycler_view);
        backButton = view.findViewById(R.id.id_myspin_toolbar_back_image_button);
        playerButton = view.findViewById(R.id.id_myspin_toolbar_player_image_button);
        searchEditText = view.findViewById(R.id.id_myspin_toolbar_country_edit_text);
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
        if (isAdded()) {
            // The cast assumes the host is MySpinCountryActivity. When its list is null no adapter
            // is set, and handlers that check mAdapter skip their work.
            mList = ((MySpinCountryActivity) getActivity()).getCountryList();
            if (mList != null) {
                mAdapter = new MySpinCountryAdapter(mList, this, this);
                // Created once per fragment instance; later calls reuse the existing manager.
                if(layoutManager==null){
                    layoutManager = new LinearLayoutManager(getActivity());
                }
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(mAdapter);
            } else {
                Logger.show("List Null");
            }
            backButton.setOnClickListener(this);
            playerButton.setOnClickListener(this);
            searchEditText.setOnEditorActionListener(this);
            searchEditText.addTextChangedListener(this);

            // Keeps the scroller's visibility and the thumb position in step with what the user
            // scrolls to.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        if(layoutManager!=null && verticalSeekBar!=null) {
                            int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                            int last = layoutManager.findLastCompletelyVisibleItemPosition();
                            resetScrollBar(first,last);

                            // Near the top the thumb follows the first fully visible row,
                            // otherwise the last, so the thumb can reach the maximum at the
                            // bottom. Example with 20 rows: rows 0–7 visible gives progress 0;
                            // rows 12–19 visible gives 19.
                            if(first<2){
                                verticalSeekBar.setProgressAndThumb(first);
                            }else {
                                verticalSeekBar.setProgressAndThumb(last);
                            }
                        }
                    }catch (Exception e){}
                }
            });

            // Must follow the adapter setup, since the seek bar maximum is taken from
            // mList.size().
            initVerticalScrollBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Re-evaluates the scroller on return, because the connection state may have changed
            // while paused. If layoutManager was never created, the call throws and the exception
            // is only printed.
            resetScrollBar(layoutManager.findFirstCompletelyVisibleItemPosition(), layoutManager.findLastCompletelyVisibleItemPosition());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the scroller panel's visibility. While connected: -1/-1 (no fully visible row, as with
     * an empty list) hides it; first 0 with last at or beyond the final index (all rows fit) hides
     * it; otherwise it is shown. While disconnected it becomes GONE and drops out of layout,
     * whereas INVISIBLE keeps its space. Example with 20 rows: 0–19 visible hides it; 0–7 visible
     * shows it.
     */
    private void resetScrollBar(int first,int last) {
        try {
            if (MySpinServerSDK.sharedInstance().isConnected()) {
                if(layoutManager!=null) {
                    Logger.show("resetScrollBar First: " + first + " Last: " + last +" List: "+mList.size());
                    if (first == -1 && last == -1) {
                        // Visibility changes are posted through a Handler on the current thread's
                        // looper, so they run after the calling callback returns instead of inside
                        // it.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                scroller_layout.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else if (first == 0 && mList.size() - 1 <= last) {
                        Logger.show("resetScrollBar View.GONE");
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                scroller_layout.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else {
                        Logger.show("resetScrollBar View.VISIBLE");
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                scroller_layout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            } else {
                if (scroller_layout != null) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            scroller_layout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Connection-only variant of the rule above: VISIBLE when connected, GONE otherwise, applied
     * directly with no Handler post.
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
        }catch (Exception e){}
    }

    @Override
    public void OnListClick(CountryModel model, int pos) {
        if (isAdded()) {
            if (AppApplication.isConnected()) {
                getStationList(model);
            }else {
                AppApplication.getInstance().showMyspinNoInternetConnectivityDialogForButton(getActivity());
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            try {
                Logger.show("EditorAction");
                if (mAdapter != null) {
                    if (mAdapter.isListEmpty()) {
                        AppApplication.getInstance()
                                .showMyspinNoLocalResultsFoundDialog(getActivity(), searchEditText.getText().toString());
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.id_myspin_toolbar_back_image_button:
                    if (isAdded()) {
                        getActivity().finish();
                    }
                    break;

                case R.id.id_myspin_toolbar_player_image_button:
                    if (isAdded()) {
                        if(AppApplication.isConnected()) {
                            // An empty stream link means the last played station must be resolved
                            // first; getStreamToPlay then opens the player once the stream
                            // arrives.
                            if (TextUtils.isEmpty(AppApplication.getInstance().getLastPlayedModel().getStreamLink())) {
                                getStreamToPlay(AppApplication.getInstance().getLastPlayedModel());
                            } else {
                                startActivity(new Intent(getActivity(), MySpinPlayerActivity.class));
                            }
                        }else {
                            AppApplication.getInstance().showMyspinNoInternetConnectivityDialogForButton(getActivity());
                        }
                    }
                    break;

                case R.id.id_up_scroll_button:
                    if(layoutManager!=null){
                        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                        // Steps one row above the first fully visible row; example: first 5
                        // scrolls to 4. First 0 or -1 leaves the list where it is.
                        if(first>=1){
                            layoutManager.scrollToPosition(first-1);
                        }
                    }
                    break;

                case R.id.id_down_scroll_button:
                    if(layoutManager!=null){
                        int last = layoutManager.findLastCompletelyVisibleItemPosition();
                        // Steps one row past the last fully visible row. It needs a fully visible
                        // row and a following one. For example, with 20 rows and last 19 nothing
                        // happens.
                        if(last>=0 && mList.size()-1 > last){
                            layoutManager.scrollToPosition(last+1);
                        }
                    }
                    break;
            }
        }catch (Exception e){}
    }


    /**
     * Creates GetStationListTask for the chosen country. onStart shows the dialog, then
     * onComplete, onCancel or onError dismisses it. The station list passed to onComplete is not
     * read here, and MySpinStationActivity is started without extras.
     */
    private void getStationList(CountryModel model) {
        if (isAdded()) {
            getStationListTask = new GetStationListTask(model, new StationListCallback() {
                @Override
                public void onStart() {
                    try {
                        if (isAdded()) {
                            if (progressDialogCustom == null) {
                                // Cancelling the dialog cancels whatever task the field currently
                                // holds.
                                progressDialogCustom = new ProgressDialogCustom(getActivity(), new OnDialogCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        try {
                                            if (getStationListTask != null) {
                                                getStationListTask.cancel();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                            progressDialogCustom.show();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onComplete(ArrayList<StationModel> stationList) {
                    try {
                        // The dismiss is not gated by isAdded, so it runs even after detachment.
                        // Starting the activity does require the fragment to be attached.
                        progressDialogCustom.dismiss();
                    } catch (Exception e) {
                    }
                    try {
                        if (isAdded()) {
                            Intent intent = new Intent(getActivity(), MySpinStationActivity.class);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    try {
                        if (isAdded()) {
                            progressDialogCustom.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError() {
                    try {
                        if (isAdded()) {
                            progressDialogCustom.dismiss();
                            // After closing the dialog, an API-connection error dialog tells the
                            // user the load failed.
                            AppApplication.getInstance().showMyspinApiConnectionErrorDialog(getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Resolves a stream for the last played station behind its own dialog and opens the player on
     * completion. The returned model and favourite flag are not read here. Errors and cancels only
     * close the dialog, with no message shown.
     */
    private void getStreamToPlay(StationModel lastPlayedModel) {
        try {
            streamLite = new GetStationStreamLite(lastPlayedModel, new OnStationDetailListener() {
                @Override
                public void onStart() {
                    try {
                        if (isAdded()) {
                            if (progDialogCustom == null) {
                                progDialogCustom = new ProgressDialogCustom(getActivity(), new OnDialogCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        try{
                                            // Cancels only while the fragment is attached and a
                                            // lookup has been created.
                                            if(isAdded() && streamLite!=null){
                                                streamLite.cancel();
                                            }
                                        }catch (Exception e){}
                                    }
                                });
                            }
                            progDialogCustom.show();
                        }
                    } catch (Exception e) {}
                }

                @Override
                public void onComplete(StationModel model,boolean isFavourite) {
                    try {
                        progDialogCustom.dismiss();
                    }catch (Exception e){}

                    try{
                        if (isAdded()) {
                            startActivity(new Intent(getActivity(), MySpinPlayerActivity.class));
                        }
                    }catch (Exception e){}
                }

                @Override
                public void onError() {
                    try{
                        progDialogCustom.dismiss();
                    }catch (Exception e){}
                }

                @Override
                public void onCancel() {
                    try {
                        progDialogCustom.dismiss();
                    }catch (Exception e){}
                }
            });
        }catch (Exception e){}
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        try{
            if (mAdapter != null) {
                mAdapter.searchFor(searchEditText.getText().toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (progressDialogCustom != null) progressDialogCustom.dismiss();
            progDialogCustom.dismiss();
        }catch (Exception e){}
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void afterTextChanged(Editable editable) {}

    /**
     * Wires the up and down buttons and the seek bar. The maximum is the last index, so 20 rows
     * give 19. If mList is null the wiring stops at the throw and is skipped silently.
     */
    private void initVerticalScrollBar() {
        try {
            upButton.setOnClickListener(this);
            downButton.setOnClickListener(this);
            verticalSeekBar.setMaximum(mList.size()-1);
            verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    try {
                        if (i > 0 && i < mList.size()) {
                            setVerticalViewPosition(i);
                        } else if (i >= mList.size()) {
                            setVerticalViewPosition(mList.size()-1);
                        }else if (i <= 0) {
                            setVerticalViewPosition(0);
                        }
                    } catch (Exception e) {}
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }catch (Exception e){}
    }

    /**
     * Moves the thumb and the list together. scrollToPosition only brings the row into view and
     * does not align it to the top. Throws when the views are unbound; callers catch this.
     */
    public void setVerticalViewPosition(int verticalBarPos) throws Exception {
        verticalSeekBar.setProgressAndThumb(verticalBarPos);
        recyclerView.scrollToPosition(verticalBarPos);
    }

    @Override
    public void onListUpdate(int size) {
        try{
            // After a filter change, the maximum becomes the size the adapter reports, which is
            // already the last index, and the list returns to the top. Progress beyond the range
            // is clamped in onProgressChanged against mList.size().
            verticalSeekBar.setMaximum(size);
            setVerticalViewPosition(0);
        }catch (Exception e){}
    }


    @Override
    protected void onNightModeToggle(boolean isDarkHere) {
        try {
            Logger.show("onNightModeToggle" + isDarkHere);
            if (isDarkHere) {
                toolbar_bg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.night_toolbar_color));
            } else {
                toolbar_bg.setBackgroundColor(Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
