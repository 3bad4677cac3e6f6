/*
 * Lists the saved favorite stations in a RecyclerView, with a vertical seek bar and up/down
 * buttons acting as a scroller beside it. onCreate reads the favorites from DataSource once and
 * builds the adapter, onCreateView finds the views, and onActivityCreated attaches the layout
 * manager, adapter, scroll listener and scroller, so these must run in that order. mDataList is
 * the one list shared by the adapter, seek bar and buttons, and onResume refills it in place when
 * the stored count changes. Tapping an item fetches its stream with a progress dialog, stores the
 * result, opens MySpinPlayerActivity and starts play; the delete button removes the favorite from
 * storage and the adapter.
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

public class MySpinFavoriteFragment extends Fragment
    implements OnListItemClickListener, OnListItemButtonListener,View.OnClickListener {

  /**
   * Opened and closed around each use rather than held open.
   */
  private DataSource dataSource;
  /**
   * The adapter receives this same list object, which is why onResume clears and refills it
   * instead of assigning a new one.
   */
  private List<StationModel> mDataList;
  private RecyclerView recyclerView;
  private MySpinFavRecAdapter mAdapter;
  private LinearLayoutManager layoutManager;
  /**
   * Created on the first item tap and reused for later taps.
   */
  private ProgressDialogCustom progDialogCustom;
  /**
   * Kept in a field so the progress dialog's cancel can cancel the request that is running.
   */
  private GetStationStream getStationStream;

  public MySpinFavoriteFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (isAdded()) {
      dataSource = new DataSource(getActivity());
      dataSource.open();
      mDataList = dataSource.getFavoriteList();
      dataSource.close();
      mAdapter = new MySpinFavRecAdapter(mDataList, this, getActivity().getLayoutInflater(), this);
    }
  }
  private VerticalSeekBar verticalSeekBar;
  private ImageButton upButton,downButton;
  private RelativeLayout scroller_layout;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_myspin_favorite, container, false);
    recyclerView = (RecyclerView) view.findViewById(R.id.id_myspin_fav_recycler_view);
    verticalSeekBar = (VerticalSeekBar) view.findViewById(R.id.verticalSeekbar);
    upButton = (ImageButton) view.findViewById(R.id.id_up_scroll_button);
    downButton = (ImageButton) view.findViewById(R.id.id_down_scroll_button);
    scroller_layout = (RelativeLayout) view.findViewById(R.id.id_scroller_layout);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (isAdded()) {
      // An existing layout manager is reused instead of building a new one.
      if (layoutManager == null)
        layoutManager = new LinearLayoutManager(getActivity());
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(mAdapter);

      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          try {
            Logger.show("resetScrollBar onScrolled: "+((layoutManager!=null)&&(verticalSeekBar!=null)));
            if ((layoutManager!=null)&&(verticalSeekBar!=null)) {
              // Both positions are -1 when no item is fully visible.
              int first = layoutManager.findFirstCompletelyVisibleItemPosition();
              int last = layoutManager.findLastCompletelyVisibleItemPosition();
              resetScrollBar(first, last);
              // Near the top the thumb follows the first visible item, otherwise the last: with
              // first 5 and last 8 the thumb goes to 8, so it reaches the end once the last item
              // shows.
              if (first < 2) {
                verticalSeekBar.setProgressAndThumb(first);
              } else {
                verticalSeekBar.setProgressAndThumb(last);
              }
            }


          }catch (Exception e){
              e.printStackTrace();
          }
        }
      });

      initVerticalScrollBar();
    }
  }


  /**
   * When the server SDK is connected, the scroller is hidden if nothing is fully visible or the
   * whole list fits on screen, and shown otherwise; when not connected it is set to GONE. For
   * example, with 6 items, first 0 and last 5, everything fits and the scroller is hidden. Each
   * change is posted to a Handler on the calling thread's looper, so it runs after the current
   * message.
   */
  private void resetScrollBar(int first, int last) {
    try {
      if (MySpinServerSDK.sharedInstance().isConnected()) {
        if(layoutManager==null)
          return;
        Logger.show("resetScrollBar First: " + first + " Last: " + last+" List: "+((mDataList.size()-1)<=last));
        if (first == -1 && last == -1) {
          new Handler().post(new Runnable() {
            @Override
            public void run() {
              scroller_layout.setVisibility(View.INVISIBLE);
            }
          });
        } else if (((mDataList.size()-1)<=last)&&(first==0)){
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
      } else {
        // Only this branch checks for a missing scroller layout.
        if(scroller_layout!=null)
        new Handler().post(new Runnable() {
          @Override
          public void run() {
            scroller_layout.setVisibility(View.GONE);
          }
        });
      }
    }catch (Exception e){
      e.printStackTrace();
    }
    }

  @Override
  public void onResume() {
    super.onResume();
    try {
      // Reloads only when the stored count differs from the list size; a change that keeps the
      // count leaves the list as it is.
      if (dataSource != null && (mDataList != null) && mAdapter != null) {
        dataSource.open();
        if(dataSource.getFavoriteListSize()!=mDataList.size()){
          mDataList.clear();
          mDataList.addAll(dataSource.getFavoriteList());
          mAdapter.notifyDataSetChanged();
        }
        dataSource.close();
      }
      try {
        // Recomputes scroller visibility, because the list may have changed size while paused.
        resetScrollBar(layoutManager.findFirstCompletelyVisibleItemPosition(),layoutManager.findLastCompletelyVisibleItemPosition());
      }catch (Exception e){
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      if (mAdapter != null) {
        // Redraws rows on every resume, even when the count check did not reload the list.
        mAdapter.notifyDataSetChanged();
      }
    }catch (Exception e){
      e.printStackTrace();
    }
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
    } catch (Exception e) {

    }
  }


  @Override
  public void onListClick(final StationModel model, int pos) {
    // Taps on a null model or while detached are ignored.
    if ((model != null) && isAdded()) {
      if (AppApplication.isConnected()) {
        getStationStream = new GetStationStream(model.getStationId(),
            new GetStationStream.OnStationStreamListener() {


              @Override
              public void onStart() {

                try {
                  // The dialog is built once; its cancel acts on whatever request getStationStream
                  // currently holds, which is the latest one.
                  if (progDialogCustom == null) {
                    progDialogCustom = new ProgressDialogCustom(getActivity(), new OnDialogCancelListener() {
                      @Override
                      public void onCancel() {

                        try {
                          if (isAdded() && (getStationStream != null)) {
                            getStationStream.cancel();
                          }
                        } catch (Exception e) {

                        }

                      }
                    });
                  }
                  progDialogCustom.show();
                } catch (Exception e) {

                }
              }

              @Override
              public void onError() {
                try {
                  // progDialogCustom can still be null if creating it failed in onStart; the catch
                  // absorbs that.
                  progDialogCustom.dismiss();
                } catch (Exception e) {

                }
                AppApplication.getInstance().showMyspinApiConnectionErrorDialog(getActivity());
              }

              @Override
              public void onCancel() {

                try {
                  progDialogCustom.dismiss();
                } catch (Exception e) {

                }
              }

              @Override
              public void onStreamResponse(StationModel stationModel, String stationId) {

                try {
                  progDialogCustom.dismiss();
                } catch (Exception e) {

                }

                // If the fetch returned no station, the tapped model is played with its stored
                // data, so play still starts.
                if (stationModel != null) {
                  try {
                    if (dataSource != null) {
                      dataSource.open();
                      // The fetched station is stored under the requested station id before
                      // playing.
                      dataSource.updateFavorite(stationModel, stationId);
                      dataSource.close();
                    }
                    // The player screen is opened before play is called.
                    Intent intent = new Intent(getActivity(), MySpinPlayerActivity.class);
                    startActivity(intent);
                    AppApplication.getInstance().play(stationModel);

                  } catch (Exception ex) {

                  }
                } else {
                  Intent intent = new Intent(getActivity(), MySpinPlayerActivity.class);
                  startActivity(intent);
                  AppApplication.getInstance().play(model);
                }
              }
            });
      } else {
        AppApplication.getInstance().showMyspinNoInternetConnectivityDialogForButton(getActivity());
      }
    }
  }

  @Override
  public void onClickListButton(View view, StationModel model, int position) {

    try {

      switch (view.getId()) {
        // The delete button is the only list-item button handled.
        case R.id.id_myspin_favrec_item_delete_image_button:
          if (isAdded()) {
            if (dataSource == null)
              dataSource = new DataSource(getActivity());
            Logger.show(model.getStationId());
            dataSource.open();
            boolean result = dataSource.removeFavorite(model.getStationId());
            dataSource.close();
            // The adapter drops the row only when storage reports that the removal succeeded.
            if (result) {
              if (mAdapter != null)
                mAdapter.removeItem(model, position);

            }
          }
          break;
      }
    } catch (Exception e) {

    }


  }

  @Override public void onDestroy() {
    super.onDestroy();
    try {
      // Dismissing here keeps the dialog from outliving its activity; a null dialog is absorbed by
      // the catch.
      progDialogCustom.dismiss();
    } catch (Exception e) {

    }

  }
  private void initVerticalScrollBar() {
    try {
      upButton.setOnClickListener(this);
      downButton.setOnClickListener(this);
      // The seek bar's maximum is the last index: 10 items give 0 to 9, and an empty list gives
      // -1.
      verticalSeekBar.setMaximum(mDataList.size() - 1);
      verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
          try {

            // Progress is clamped to 0 through size-1: with 10 items a progress of 12 scrolls to
            // 9, and 0 takes the last branch and scrolls to 0.
            if ((progress > 0) && (progress < mDataList.size())) {
              setVerticalViewPosition(progress);
            } else if (progress >= mDataList.size()) {
              setVerticalViewPosition(mDataList.size() - 1);
            } else if (progress <= 0) {
              setVerticalViewPosition(0);
            }
          }catch (Exception e){

          }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
      });
    }catch (Exception e){

    }
  }

  /**
   * Moves the thumb and jumps the list together, keeping the two in step.
   */
  public void setVerticalViewPosition(int position) throws Exception{
    verticalSeekBar.setProgressAndThumb(position);
    recyclerView.scrollToPosition(position);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.id_up_scroll_button:

        try {
          if (layoutManager != null) {
            int first = layoutManager.findFirstCompletelyVisibleItemPosition();
            // Scrolls to the item above the first fully visible one; at the top (first 0) or when
            // nothing is fully visible (-1) it does nothing.
            if (first >= 1) {
              layoutManager.scrollToPosition(first - 1);
            }

          }
        } catch (Exception e) {

        }
        break;
      case R.id.id_down_scroll_button:
        try {
          if (layoutManager != null) {
            int last = layoutManager.findLastCompletelyVisibleItemPosition();
            // Scrolls one item past the last fully visible one, only when such an item exists:
            // with 10 items and last 9, nothing happens.
            if (last >= 0) {
              if (mDataList.size() - 1 > last)
                layoutManager.scrollToPosition(last + 1);
            }
          }
        } catch (Exception e) {

        }
        break;
    }

  }
}
