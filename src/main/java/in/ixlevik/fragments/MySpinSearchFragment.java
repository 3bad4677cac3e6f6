/*
 * Runs a station search screen for a myspin-connected display: the user's typed query is sent off
 * through a search task, and the returned stations are shown in a RecyclerView. A vertical seek
 * bar plus up and down buttons act as a custom scroller for that list. The scroll listener, seek
 * bar listener and button handlers all read the shared layoutManager and mList, so they only act
 * once a result list has been bound. Tapping a row, or the toolbar player button when the last
 * played station has no stream link, goes through getStreamToPlay, which shows a cancellable
 * progress dialog and then opens the player activity. The fragment is retained, so a non-empty
 * result list survives view recreation and is rebound in onActivityCreated.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.myspin.serversdk.MySpinServerSDK;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.activities.MySpinPlayerActivity;
import in.ixlevik.adapter.MySpinSearchAdapter;
import in.ixlevik.asynctask.GetSearchTermTask;
import in.ixlevik.asynctask.GetStationStreamLite;
import in.ixlevik.interfaces.OnDialogCancelListener;
import in.ixlevik.interfaces.OnListItemClickListener;
import in.ixlevik.interfaces.OnListSizeUpdate;
import in.ixlevik.interfaces.OnStationDetailListener;
import in.ixlevik.models.StationModel;
import in.ixlevik.utils.AnalyticsHelper;
import in.ixlevik.utils.DialogCustom;
import in.ixlevik.utils.Logger;
import in.ixlevik.utils.ProgressDialogCustom;
import in.ixlevik.utils.VerticalSeekBar;

import java.util.List;

public class MySpinSearchFragment extends BaseFragment implements View.OnClickListener,
        TextWatcher, TextView.OnEditorActionListener, OnListItemClickListener, OnListSizeUpdate {

    private EditText searchEditText;
    private RecyclerView recyclerView;
    private ImageButton backButton, playerButton;

    /**
     * Current search results; null until the first non-empty search completes, and read by the
     * scroller code for its bounds.
     */
    private List<StationModel> mList;
    /**
     * Kept in a field so the progress dialog's cancel callback can reach the stream request it was
     * created for.
     */
    private GetStationStreamLite streamLite;

    /**
     * Shared by the RecyclerView, the scroll listener and the up and down buttons; it stays null
     * until a list is bound, which turns those handlers into no-ops.
     */
    private LinearLayoutManager layoutManager;
    private MySpinSearchAdapter mAdapter;

    /**
     * Held so the progress dialog's cancel callback can cancel the running search.
     */
    private GetSearchTermTask searchTermTask;
    /**
     * Only one progress dialog is tracked; each onStart dismisses the previous one before
     * replacing it, and onDestroy dismisses the last.
     */
    private ProgressDialogCustom progDialogCustom;

    private VerticalSeekBar verticalSeekBar;
    private ImageButton upButton, downButton;
    private RelativeLayout scroller_layout;
    private RelativeLayout toolbar_bg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mList and mAdapter across configuration changes while the
        // views are inflated again, which is what lets onActivityCreated rebind the old results.
        setRetainInstance(true);
        Logger.show("onCreate  -  MySpinSearchFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only looks up views here; listeners and list binding wait for onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_myspin_search, container, false);

        backButton = view.findViewById(R.id.id_myspin_toolbar_back_image_button);
        playerButton = view.findViewById(R.id.id_myspin_toolbar_player_image_button);
        searchEditText = view.findViewById(R.id.id_myspin_toolbar_search_edit_text);
        recyclerView = view.findViewById(R.id.id_myspin_search_recycler_view);
        verticalSeekBar = view.findViewById(R.id.verticalSeekbar);

        upButton = view.findViewById(R.id.id_up_scroll_button);
        downButton = view.findViewById(R.id.id_down_scroll_button);
        scroller_layout = view.findViewById(R.id.id_scroller_layout);
        toolbar_bg = view.findViewById(R.id.id_myspin_toolbar);

        Logger.show("onCreateView  -  MySpinSearchFragment");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached only while the fragment is added to an activity.
        if (isAdded()) {
            backButton.setOnClickListener(this);
            playerButton.setOnClickListener(this);
            searchEditText.setOnEditorActionListener(this);

            // Keeps the custom scroller in step with manual list scrolling; it uses completely
            // visible positions, so a partly visible row does not count.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        if (layoutManager != null && verticalSeekBar != null) {
                            int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                            int last = layoutManager.findLastCompletelyVisibleItemPosition();

                            // Shows or hides the scroller panel for this pair of positions before
                            // the thumb is moved.
                            resetScrollBar(first, last);

                            // Near the top, the thumb follows the first fully visible row, and
                            // deeper in the list it follows the last; e.g. first 0, last 4 puts
                            // the thumb at 0, while first 3, last 7 puts it at 7.
                            if (first < 2) {
                                verticalSeekBar.setProgressAndThumb(first);
                            } else {
                                verticalSeekBar.setProgressAndThumb(last);
                            }
                        }

                    } catch (Exception ignored) {
                    }

                }
            });
            try {
                Logger.show("onActivityCreated  -  MySpinSearchFragment");
                // With no results yet, or an empty list, the scroller controls stay hidden and
                // nothing is bound.
                if (mList == null) {
                    Logger.show("List null  -  MySpinSearchFragment");
                    verticalSeekBar.setVisibility(View.INVISIBLE);
                    upButton.setVisibility(View.INVISIBLE);
                    downButton.setVisibility(View.INVISIBLE);

                } else if (mList.size() == 0) {
                    Logger.show("List.size() == 0  -  MySpinSearchFragment");
                    verticalSeekBar.setVisibility(View.INVISIBLE);
                    upButton.setVisibility(View.INVISIBLE);
                    downButton.setVisibility(View.INVISIBLE);

                } else {
                    Logger.show("List.size() > 0  -  MySpinSearchFragment");
                    verticalSeekBar.setVisibility(View.VISIBLE);
                    upButton.setVisibility(View.VISIBLE);
                    downButton.setVisibility(View.VISIBLE);

                    // A new layout manager is built each time the view is recreated, because the
                    // old one belonged to the destroyed RecyclerView; the retained adapter is then
                    // reattached to the new view.
                    layoutManager = new LinearLayoutManager(getActivity());
                    if (mAdapter != null && layoutManager != null) {
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(mAdapter);
                    }
                    initVerticalScrollBar();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sets the visibility of the scroller panel from the current fully visible range. It only
     * shows while a myspin connection is active, and it is gone otherwise. first and last are both
     * -1 when no row is fully visible.
     */
    private void resetScrollBar(final int first, final int last) {
        try {
            if (MySpinServerSDK.sharedInstance().isConnected()) {
                if (layoutManager != null) {
                    Logger.show("resetScrollBar First: " + first + " Last: " + last + " List: " + mList.size());
                    // No fully visible row, so there is nothing to scroll by button.
                    if (first == -1 && last == -1) {
                        // The visibility change is posted to the current thread's looper, so it
                        // runs after the scroll callback has returned instead of inside it.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                scroller_layout.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else if (first == 0 && (mList.size() - 1 <= last)) {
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
                // Without a myspin connection the panel is removed from layout (GONE), not just
                // made invisible.
                if (scroller_layout != null) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            scroller_layout.setVisibility(View.GONE);
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNightModeToggle(boolean nightMode) {

        try {
            Logger.show("onNightModeToggle" + nightMode);
            // Only the toolbar background follows the mode: a night color resource when on, plain
            // white when off.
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
            // Makes the retained adapter rebind its visible rows whenever the fragment comes back
            // to the foreground.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.show("onResume Search");
    }

    private void resetScrollLayout() {
        try {
            if (scroller_layout != null) {
                if (MySpinServerSDK.sharedInstance().isConnected()) {
                    scroller_layout.setVisibility(View.VISIBLE);
                } else {
                    scroller_layout.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_myspin_toolbar_back_image_button:
                try {
                    // The back button closes the whole host activity, not just this fragment.
                    getActivity().finish();
                } catch (Exception ignored) {
                }
                break;
            case R.id.id_myspin_toolbar_player_image_button:
                if (isAdded()) {
                    // Connectivity is checked first; offline, a dialog is shown and no request or
                    // activity start happens.
                    if (AppApplication.isConnected()) {
                        // With no stored stream link, the link is fetched first (isClick false, so
                        // the player is opened but play is not called); otherwise the player
                        // activity opens right away.
                        if (TextUtils.isEmpty(AppApplication.getInstance()
                                .getLastPlayedModel().getStreamLink())) {
                            getStreamToPlay(AppApplication.getInstance()
                                    .getLastPlayedModel(), false);
                        } else {
                            startActivity(new Intent(getActivity(),
                                    MySpinPlayerActivity.class));
                        }
                    } else {
                        AppApplication.getInstance().showMyspinNoInternetConnectivityDialogForButton(getActivity());
                    }
                }
                break;

            case R.id.id_up_scroll_button: {
                try {
                    if (layoutManager != null) {
                        // Steps up one row from the first fully visible row, e.g. first 3 scrolls
                        // to 2; at row 0 nothing happens.
                        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                        if (first >= 1) {
                            layoutManager.scrollToPosition(first - 1);
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case R.id.id_down_scroll_button: {
                try {
                    if (layoutManager != null) {
                        // Steps down one row past the last fully visible row only if a later row
                        // exists, e.g. 10 items and last 5 scrolls to 6, while last 9 or -1 does
                        // nothing.
                        int last = layoutManager.findLastCompletelyVisibleItemPosition();
                        if (last >= 0 && (mList.size() - 1) > last) {
                            layoutManager.scrollToPosition(last + 1);
                        }
                    }

                } catch (Exception ignored) {
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts a search for a trimmed, non-empty query. An empty query returns before the analytics
     * event is sent. The query is URL-encoded before it is passed to the task, and the callbacks
     * below drive the progress dialog and result binding.
     */
    private void searchFor(final String query) {
        Logger.show(query);
        if (TextUtils.isEmpty(query)) {
            return;
        }

        AnalyticsHelper.getInstance().sendSearchStringEvent(query);

        searchTermTask = new GetSearchTermTask(AppApplication.getEncodedURL(query),
                new GetSearchTermTask.CallBack() {
                    @Override
                    public void onStart() {
                        try {
                            // Each callback returns early once the fragment is detached, so it
                            // never touches views or getActivity() without an activity.
                            if (!isAdded()) // call before every UI task
                                return;

                            // Dismisses any dialog left from an earlier request; if the field is
                            // still null, the exception is swallowed.
                            try {
                                progDialogCustom.dismiss();
                            } catch (Exception ignored) {
                            }
                            progDialogCustom = new ProgressDialogCustom(
                                    getActivity(),
                                    new OnDialogCancelListener() {
                                        @Override
                                        public void onCancel() {
                                            try {
                                                if (isAdded() && searchTermTask != null) {
                                                    searchTermTask.cancel();
                                                }
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });
                            progDialogCustom.show();
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onComplete(List<StationModel> list) {
                        try {
                            if (!isAdded()) // call before every UI task
                                return;

                            try {
                                progDialogCustom.dismiss();
                            } catch (Exception ignored) {
                            }

                            // An empty result shows a no-result dialog that includes the query and
                            // returns early, so the earlier results and adapter stay on screen.
                            if (list != null && list.size() == 0) {
                                try {
                                    DialogCustom dialogCustom = new DialogCustom(getActivity(), true);
                                    dialogCustom.setMessage(getString(R.string.myspin_search_list_no_result, query));
                                    dialogCustom.show();
                                } catch (Exception ignored) {
                                }
                                return;
                            }

                            // The layout manager is created only on the first successful search
                            // and reused after that.
                            if (layoutManager == null) {
                                layoutManager = new LinearLayoutManager(getActivity());
                            }
                            recyclerView.setLayoutManager(layoutManager);

                            // Empties the previous list object before the field points at the new
                            // one.
                            if (mList != null) {
                                mList.clear();
                            }

                            // The up and down buttons are shown together with the seek bar, gated
                            // only by the seek bar's null check.
                            if (verticalSeekBar != null) {
                                verticalSeekBar.setVisibility(View.VISIBLE);
                                upButton.setVisibility(View.VISIBLE);
                                downButton.setVisibility(View.VISIBLE);
                            }

                            mList = list;
                            // A fresh adapter is built over the new list, with this fragment as
                            // its click and size-update listener.
                            mAdapter = new MySpinSearchAdapter(list, MySpinSearchFragment.this, getActivity().getLayoutInflater());
                            recyclerView.setAdapter(mAdapter);

                            // The seek bar range is set from the new list size, then the thumb and
                            // list both reset to row 0.
                            initVerticalScrollBar();
                            setVerticalViewPosition(0);

                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        try {
                            if (!isAdded())
                                return;

                            try {
                                progDialogCustom.dismiss();
                            } catch (Exception ignored) {
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError() {
                        try {
                            if (!isAdded())
                                return;

                            try {
                                progDialogCustom.dismiss();
                                // An API connection error dialog follows the dismissal; if dismiss
                                // throws, the error dialog is skipped because both share one try.
                                AppApplication.getInstance().showMyspinApiConnectionErrorDialog(getActivity());
                            } catch (Exception ignored) {
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is consumed (returns true); any other action returns
        // false so default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                if (isAdded()) {
                    if (AppApplication.isConnected()) {
                        searchFor(searchEditText.getText().toString().trim());
                    } else {
                        AppApplication.getInstance().showMyspinNoInternetConnectivityDialogForButton(getActivity());
                    }
                }
            } else {
                // A blank or whitespace-only query clears the field and shows a valid-search
                // prompt instead of searching.
                if (isAdded()) {
                    searchEditText.setText("");
                    AppApplication.getInstance().showMyspinValidSearchDialog(getActivity());
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onListClick(final StationModel item, int position) {
        // Row taps for a null item or while detached are ignored; offline taps show the
        // connectivity dialog.
        if (item != null) {
            if (isAdded()) {
                if (AppApplication.isConnected()) {
                    // isClick true makes the stream callback both open the player and start
                    // playback of this item.
                    getStreamToPlay(item, true);
                } else {
                    AppApplication.getInstance().showMyspinNoInternetConnectivityDialogForButton(getActivity());
                }
            }
        }
    }

    /**
     * Builds a stream lookup for item whose callbacks manage the shared progress dialog. On
     * completion it opens the player activity, and it calls play only when isClick is true, which
     * separates a list tap from the toolbar player button.
     */
    private void getStreamToPlay(final StationModel item, final boolean isClick) {
        try {
            streamLite = new GetStationStreamLite(item, new OnStationDetailListener() {
                @Override
                public void onStart() {
                    try {
                        if (!isAdded()) // call before every UI task
                            return;

                        try {
                            // Same single-dialog rule as in searchFor: drop any old dialog before
                            // showing a new one.
                            progDialogCustom.dismiss();
                        } catch (Exception ignored) {
                        }
                        progDialogCustom = new ProgressDialogCustom(
                                getActivity(),
                                new OnDialogCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        try {
                                            // Cancelling the dialog cancels the lookup stored in
                                            // streamLite.
                                            if (isAdded() && streamLite != null) {
                                                streamLite.cancel();
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                        progDialogCustom.show();
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onComplete(StationModel item, boolean isUpdated) {
                    try {
                        // The dialog is dismissed before the isAdded check, so it is closed even
                        // if the fragment has been detached meanwhile.
                        progDialogCustom.dismiss();
                    } catch (Exception ignored) {
                    }
                    try {
                        if (isAdded()) {
                            startActivity(new Intent(getActivity(), MySpinPlayerActivity.class));
                            // The player activity is started before play is called; for the
                            // toolbar button path (isClick false) only the activity is opened.
                            if (isClick) {
                                AppApplication.getInstance().play(item);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onError() {
                    // Errors and cancels only close the dialog; no message is shown to the user.
                    try {
                        progDialogCustom.dismiss();
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onCancel() {
                    try {
                        progDialogCustom.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Closes a dialog still showing when the fragment is destroyed; the catch covers the
            // case where no dialog was ever created.
            progDialogCustom.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Wires the up and down buttons and sets up the seek bar as a scroller over mList. It needs a
     * non-null mList; otherwise the exception is swallowed and nothing is wired.
     */
    private void initVerticalScrollBar() {
        try {
            upButton.setOnClickListener(this);
            downButton.setOnClickListener(this);
            // The maximum is the last valid index, e.g. 10 stations gives 9.
            verticalSeekBar.setMaximum(mList.size() - 1);
            verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        // Clamps the progress to a valid row before scrolling: with 10 items,
                        // progress 4 goes to row 4, 12 goes to row 9, and 0 or a negative value
                        // goes to row 0.
                        if (progress > 0 && progress < mList.size()) {
                            setVerticalViewPosition(progress);
                        } else if (progress >= mList.size()) {
                            setVerticalViewPosition(mList.size() - 1);
                        } else if (progress <= 0) {
                            setVerticalViewPosition(0);
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Seek bar touch event.
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seek bar lift event.
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onListUpdate(int size) {
        try {
            // Called with a list size; the range is set to that value and the view returns to the
            // top.
            verticalSeekBar.setMaximum(size);
            setVerticalViewPosition(0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Moves the seek bar thumb and the list to the same row index. It is declared to throw, so
     * every caller wraps it in try.
     */
    public void setVerticalViewPosition(int progress) throws Exception {
        verticalSeekBar.setProgressAndThumb(progress);
        recyclerView.scrollToPosition(progress);
    }

}
