/*
 * Shows the stored recent stations in a list with a custom vertical scroller, a seek bar plus up
 * and down buttons, which is visible only while MySpinServerSDK reports a connection. The recent
 * list is read once from DataSource in onCreate and also sets the seek bar range and the scroll
 * bounds checks. Scrolling the list moves the seek bar thumb through onScrolled and
 * resetScrollBar, and moving the seek bar or tapping a button scrolls the list. Tapping a row
 * fetches the station stream with GetStationStream behind a cancellable progress dialog, then
 * opens MySpinPlayerActivity and starts playback.
 */
package in.ixlevik.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.myspin.serversdk.MySpinServerSDK;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.activities.MySpinPlayerActivity;
import in.ixlevik.adapter.MySpinFavRecAdapter;
import in.ixlevik.asynctask.GetStationStream;
import in.ixlevik.database.DataSource;
import in.ixlevik.interfaces.OnDialogCancelListener;
import in.ixlevik.interfaces.OnListItemButtonListener;
import in.ixlevik.interfaces.OnListItemClickListener;
import in.ixlevik.models.StationModel;
import in.ixlevik.utils.Logger;
import in.ixlevik.utils.ProgressDialogCustom;
import in.ixlevik.utils.VerticalSeekBar;

import java.util.List;

public class MySpinRecentFragment extends Fragment implements OnListItemClickListener, OnListItemButtonListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private DataSource dataSource;
    private MySpinFavRecAdapter mAdapter;
    /**
     * Recent stations loaded in onCreate; its size bounds the seek bar, the scroller visibility
     * check and the down button.
     */
    private List<StationModel> mDataList;
    private LinearLayoutManager layoutManager;
    private VerticalSeekBar verticalSeekBar;
    private ImageButton upButton, downButton;
    private RelativeLayout scroller_layout;

    /**
     * Created lazily on the first stream request and reused for later taps.
     */
    private ProgressDialogCustom progDialogCustom;
    /**
     * Kept in a field so the progress dialog's cancel callback can cancel the request started by
     * the most recent tap.
     */
    private GetStationStream getStationStream;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the fragment is not attached yet, dataSource, mDataList and mAdapter stay null;
        // later steps either check for null or swallow the resulting exception.
        if (isAdded()) {
            dataSource = new DataSource(getActivity());
            // The source is opened only for this single read and closed straight away; every other
            // use reopens it around one call.
            dataSource.open();
            mDataList = dataSource.getAllRecent();
            dataSource.close();

            // The fragment is passed twice, once as row click listener and once as row button
            // listener.
            mAdapter = new MySpinFavRecAdapter(mDataList, this, getActivity().getLayoutInflater(), this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myspin_recent, container, false);

        recyclerView = view.findViewById(R.id.id_myspin_rec_recycler_view);
        verticalSeekBar = view.findViewById(R.id.verticalSeekbar);
        upButton = view.findViewById(R.id.id_up_scroll_button);
        downButton = view.findViewById(R.id.id_down_scroll_button);
        scroller_layout = view.findViewById(R.id.id_scroller_layout);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()) {
            // Built only once per fragment instance, so a recreated view reuses the same manager.
            if (layoutManager == null) {
                layoutManager = new LinearLayoutManager(getActivity());
            }
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(mAdapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    try {

                        Logger.show("resetScrollBar onScrolled: " + (layoutManager != null && verticalSeekBar != null));
                        if (layoutManager != null && verticalSeekBar != null) {
                            // Both calls return -1 when no row is fully visible, which
                            // resetScrollBar treats as an empty or unlaid-out list.
                            int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                            int last = layoutManager.findLastCompletelyVisibleItemPosition();

                            resetScrollBar(first, last);

                            // Near the top the thumb follows the first visible row, otherwise the
                            // last, so it can reach the end. With rows 12 to 18 fully visible the
                            // thumb goes to 18; with rows 1 to 7 it goes to 1.
                            if (first < 2) {
                                verticalSeekBar.setProgressAndThumb(first);
                            } else {
                                verticalSeekBar.setProgressAndThumb(last);
                            }
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            });

            initVerticalScrollBar();
        }
    }

    /**
     * Picks the scroller visibility from the fully visible range and posts the change to the
     * current thread's Handler, so it applies on a later pass of the message loop rather than
     * during the scroll callback. Disconnected gives GONE; connected with nothing to scroll gives
     * INVISIBLE, which keeps the layout space; otherwise VISIBLE. When connected but layoutManager
     * is null nothing changes.
     */
    private void resetScrollBar(final int first, final int last) {
        try {
            if (MySpinServerSDK.sharedInstance().isConnected()) {
                if (layoutManager != null) {
                    Logger.show("resetScrollBar First: " + first + " Last: " + last + " List: " + mDataList.size());

                    // No row fully visible, for example an empty list.
                    if (first == -1 && last == -1) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                scroller_layout.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else if (first == 0 && mDataList.size() - 1 <= last) {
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
            } else if (scroller_layout != null) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        scroller_layout.setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs before the list has necessarily been laid out; a null layoutManager throws here
            // and is caught, leaving visibility unchanged.
            resetScrollBar(layoutManager.findFirstCompletelyVisibleItemPosition(), layoutManager.findLastCompletelyVisibleItemPosition());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            if (mAdapter != null) {
                // Re-binds the rows from the list already held; the database is not read again.
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private void resetScrollLayout() {
        try {
            if (MySpinServerSDK.sharedInstance().isConnected()) {
                if (scroller_layout != null) {
                    scroller_layout.setVisibility(View.VISIBLE);
                }
            } else if (scroller_layout != null) {
                scroller_layout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onListClick(final StationModel dataModel, int position) {
        // Ignored for a null station or a detached fragment; without connectivity a dialog is
        // shown instead of requesting the stream.
        if (dataModel != null && isAdded()) {
            if (AppApplication.isConnected()) {
                getStationStream = new GetStationStream(dataModel.getStationId(), new GetStationStream.OnStationStreamListener() {
                    @Override
                    public void onStart() {
                        try {
                            // The dialog is built once, and its cancel hook reads the
                            // getStationStream field at cancel time, so it always targets the
                            // latest request.
                            if (progDialogCustom == null) {
                                progDialogCustom = new ProgressDialogCustom(getActivity(), new OnDialogCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        try {
                                            if (isAdded() && getStationStream != null)
                                                getStationStream.cancel();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                            }
                            progDialogCustom.show();
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onCancel() {
                        try {
                            // Wrapped because the dialog can still be null if onStart failed
                            // before creating it.
                            progDialogCustom.dismiss();
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onError() {
                        try {
                            progDialogCustom.dismiss();
                        } catch (Exception ignored) {
                        }
                        // The error dialog is shown even if dismissing the progress dialog failed.
                        AppApplication.getInstance().showMyspinApiConnectionErrorDialog(getActivity());
                    }

                    @Override
                    public void onStreamResponse(StationModel model, String stationId) {
                        try {
                            progDialogCustom.dismiss();
                        } catch (Exception ignored) {
                        }
                        // When the stream response carries no model, playback falls back to the
                        // station that was tapped.
                        if (model != null) {

                            try {
                                // The returned model is written back under stationId; any failure
                                // is ignored so playback still starts.
                                if (dataSource != null) {
                                    dataSource.open();
                                    dataSource.updateFavorite(model, stationId);
                                    dataSource.close();
                                }
                            } catch (Exception ignored) {
                            }
                            // The player screen is started before play is called on the
                            // application instance.
                            startActivity(new Intent(getActivity(), MySpinPlayerActivity.class));
                            AppApplication.getInstance().play(model);
                        } else {
                            startActivity(new Intent(getActivity(), MySpinPlayerActivity.class));
                            AppApplication.getInstance().play(dataModel);
                        }
                    }
                });
            } else {
                AppApplication.getInstance().showMyspinNoInternetConnectivityDialogForButton(getActivity());
            }
        }
    }

    @Override
    public void onClickListButton(View v, StationModel model, int position) {
        try {
            // Only the row's delete button is handled; other button ids fall through silently.
            if (v.getId() == R.id.id_myspin_favrec_item_delete_image_button) {
                if (isAdded()) {
                    // dataSource is null when onCreate ran while detached, so it is created here
                    // on demand.
                    if (dataSource == null) {
                        dataSource = new DataSource(getActivity());
                    }
                    dataSource.open();
                    boolean flag = dataSource.removeRecentAtId(model.getStationId());
                    dataSource.close();
                    Logger.show("Fragment Removed: " + position + " - " + model.getStationName() + " - " + flag);
                    // The row leaves the adapter only when the database reports a successful
                    // removal, keeping list and storage in step.
                    if (flag) {
                        if (mAdapter != null) {
                            mAdapter.removeItem(model, position);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // A dialog that was never created makes dismiss throw, which is swallowed.
            progDialogCustom.dismiss();
        } catch (Exception ignored) {
        }
    }

    private void initVerticalScrollBar() {
        try {
            upButton.setOnClickListener(this);
            downButton.setOnClickListener(this);

            // The maximum is the last row index, so with 10 rows the range is 0 to 9; an empty
            // list gives -1.
            verticalSeekBar.setMaximum(mDataList.size() - 1);
            verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    try {
                        Logger.show("resetScrollBar onProgressChanged: " + i);
                        // Clamps the progress into the list's index range. With 10 rows, 12 maps
                        // to 9 and 0 or below maps to 0.
                        if (i > 0 && i < mDataList.size()) {
                            setVerticalViewPosition(i);
                        } else if (i >= mDataList.size()) {
                            setVerticalViewPosition(mDataList.size() - 1);
                        } else if (i <= 0) {
                            setVerticalViewPosition(0);
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Callers wrap this in try because either view may be null. The scroll fires onScrolled, which
     * repositions the thumb again from the visible range.
     */
    public void setVerticalViewPosition(int index) throws Exception {
        verticalSeekBar.setProgressAndThumb(index);
        recyclerView.scrollToPosition(index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Steps the list one row up from the first fully visible row.
            case R.id.id_up_scroll_button:
                try {
                    if (layoutManager != null) {
                        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                        // Scrolls one row above the first fully visible row. Nothing happens at
                        // the top (first = 0) or when no row is fully visible (first = -1).
                        if (first >= 1) {
                            layoutManager.scrollToPosition(first - 1);
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            // Steps the list one row down from the last fully visible row, bounded by the list
            // size.
            case R.id.id_down_scroll_button:
                try {
                    if (layoutManager != null) {
                        int last = layoutManager.findLastCompletelyVisibleItemPosition();
                        // Scrolls one row past the last fully visible row, only while a further
                        // row exists. With 10 rows and last = 9, nothing moves, and neither does a
                        // last of -1.
                        if (last >= 0) {
                            if ((mDataList.size() - 1) > last) {
                                layoutManager.scrollToPosition(last + 1);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
