/*
 * Shows a home screen with country, favorite, recent, search and player buttons, picking one of
 * two layouts by whether the myspin SDK reports a connection when the view is built. Every click
 * goes through onClick, and each action first checks AppApplication.isConnected(), showing the
 * no-connectivity dialog otherwise. Favorites and recents open only when the DataSource counts
 * more than zero rows. The country list and a missing stream link are fetched through task objects
 * whose callbacks show a lazily created progress dialog and then start the next activity.
 * onDestroy dismisses both dialogs and cancels both tasks.
 */
package in.ixlevik.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bosch.myspin.serversdk.MySpinServerSDK;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.activities.MySpinCountryActivity;
import in.ixlevik.activities.MySpinFavoriteActivity;
import in.ixlevik.activities.MySpinPlayerActivity;
import in.ixlevik.activities.MySpinRecentActivity;
import in.ixlevik.activities.MySpinSearchActivity;
import in.ixlevik.asynctask.GetCountryListTask;
import in.ixlevik.asynctask.GetStationStreamLite;
import in.ixlevik.database.DataSource;
import in.ixlevik.interfaces.CountryListCallback;
import in.ixlevik.interfaces.OnDialogCancelListener;
import in.ixlevik.interfaces.OnStationDetailListener;
import in.ixlevik.models.CountryModel;
import in.ixlevik.models.StationModel;
import in.ixlevik.utils.Logger;
import in.ixlevik.utils.ProgressDialogCustom;

import java.util.ArrayList;

public class MySpinHomeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Assigned in onCreateView from whichever layout was inflated, so both layouts must contain
	 * these ids; otherwise findViewById returns null and onActivityCreated fails on
	 * setOnClickListener.
	 */
	private Button countryButton, favoriteButton, recentButton, searchButton;
	private ImageButton playerButton;

	/**
	 * Both tasks are kept in fields so that the dialog cancel listeners and onDestroy can cancel
	 * the current request.
	 */
	private GetStationStreamLite streamLite;
	private GetCountryListTask getCountryListTask;
	private DataSource dataSource;
	/**
	 * One dialog per flow: progressDialogCustom serves the country load and progDialogCustom
	 * serves the stream lookup. Each is built on the first onStart and reused on later taps.
	 */
	private ProgressDialogCustom progressDialogCustom;
	private ProgressDialogCustom progDialogCustom;

	/**
	 * Recolored by onNightModeToggle; any failure there, such as the view not existing yet, is
	 * caught and printed.
	 */
	private RelativeLayout toolbar_bg;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment and reused. onClick opens and closes it around each single
		// count query instead of holding it open.
		dataSource = new DataSource(getActivity());
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view;

		// The layout is chosen only when the view is created. A later change in connection state
		// does not swap layouts until the view is rebuilt.
		if (MySpinServerSDK.sharedInstance().isConnected()) {
			view = inflater.inflate(R.layout.fragment_myspin_home, container, false);
		} else {
			view = inflater.inflate(R.layout.fragment_myspin_phone_home, container, false);
		}

		countryButton = (Button) view.findViewById(R.id.id_myspin_home_country_button);
		favoriteButton = (Button) view.findViewById(R.id.id_myspin_home_favorite_button);
		recentButton = (Button) view.findViewById(R.id.id_myspin_home_recent_button);
		searchButton = (Button) view.findViewById(R.id.id_myspin_home_search_button);

		playerButton = (ImageButton) view.findViewById(R.id.id_myspin_player_button);

		toolbar_bg = (RelativeLayout) view.findViewById(R.id.id_myspin_toolbar);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached only while the fragment is attached to its activity.
		if (isAdded()) {
			countryButton.setOnClickListener(this);
			favoriteButton.setOnClickListener(this);
			recentButton.setOnClickListener(this);
			searchButton.setOnClickListener(this);
			playerButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive after the fragment is detached are ignored, so getActivity() is not
		// used without an activity.
		if (isAdded()) {
			switch (v.getId()) {
				case R.id.id_myspin_home_country_button:
					if (AppApplication.isConnected()) {
						startCountryFragment();
					} else {
						AppApplication.getInstance().showMyspinNoInternetConnectivityDialogForButton(getActivity());
					}
					break;
				case R.id.id_myspin_home_favorite_button:
					if (AppApplication.isConnected()) {
						// The count decides the path. For example, with 0 saved favorites the
						// empty dialog appears and no activity starts; with 3 the favorites screen
						// opens.
						if (dataSource != null) {
							dataSource.open();
							int size = dataSource.getFavoriteListSize();
							dataSource.close();
							if (size > 0) {
								Intent myIntent = new Intent(getActivity(), MySpinFavoriteActivity.class);
								startActivity(myIntent);
							} else {
								AppApplication.getInstance().showMyspinFavoriteEmptyDialog(getActivity());
							}
						} else {
							Intent myIntent = new Intent(getActivity(), MySpinFavoriteActivity.class);
							startActivity(myIntent);
						}
					} else {
						AppApplication.getInstance().showMyspinNoInternetConnectivityDialogForButton(getActivity());
					}
					break;
				case R.id.id_myspin_home_recent_button:
					if (AppApplication.isConnected()) {
						if (dataSource != null) {
							dataSource.open();
							int size = dataSource.getRecentListSize();
							dataSource.close();
							if (size > 0) {
								Intent myIntent = new Intent(getActivity(), MySpinRecentActivity.class);
								startActivity(myIntent);
							} else {
								AppApplication.getInstance().showMyspinRecentEmptyDialog(getActivity());
							}
						} else {
							Intent myIntent = new Intent(getActivity(), MySpinRecentActivity.class);
							startActivity(myIntent);
						}
					} else {
						AppApplication.getInstance().showMyspinNoInternetConnectivityDialogForButton(getActivity());
					}
					break;
				case R.id.id_myspin_home_search_button:
					if (AppApplication.isConnected()) {
						Intent myIntent = new Intent(getActivity(), MySpinSearchActivity.class);
						startActivity(myIntent);
					} else {
						AppApplication.getInstance().showMyspinNoInternetConnectivityDialogForButton(getActivity());
					}
					break;
				case R.id.id_myspin_player_button:
					if (AppApplication.isConnected()) {
						// TextUtils.isEmpty is true for both null and an empty link. In that case
						// the stream is looked up first, and the player opens from that lookup's
						// onComplete rather than here.
						if (TextUtils.isEmpty(AppApplication.getInstance().getLastPlayedModel().getStreamLink())) {
							// Get the stream to play
							getStreamToPlay(AppApplication.getInstance().getLastPlayedModel());
						} else {
							Intent myIntent = new Intent(getActivity(), MySpinPlayerActivity.class);
							startActivity(myIntent);
						}
					} else {
						AppApplication.getInstance().showMyspinNoInternetConnectivityDialogForButton(getActivity());
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Loads the country list and opens the country screen with it.
	 */
	private void startCountryFragment() {
		try {
			if (isAdded()) {
				// Callback contract: onStart shows progress, onComplete passes the list to the
				// country screen, and onCancel and onError dismiss the dialog, with onError also
				// reporting the failure.
				getCountryListTask = new GetCountryListTask(new CountryListCallback() {
					@Override
					public void onStart() {
						if (isAdded()) {
							// Built once and then reused, so repeated loads do not stack new
							// dialogs.
							if (progressDialogCustom == null) {
								progressDialogCustom = new ProgressDialogCustom(getActivity(), new OnDialogCancelListener() {
									@Override
									public void onCancel() {
										try {
											// Cancelling the dialog cancels the pending country
											// request through the stored field.
											if (getCountryListTask != null) getCountryListTask.cancel();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}

							progressDialogCustom.show();
						} else {
							// If the fragment was detached before the load began, the request is
							// cancelled instead of showing a dialog.
							try {
								if (getCountryListTask != null) getCountryListTask.cancel();
							} catch (Exception ignored) {
							}
						}
					}

					@Override
					public void onComplete(ArrayList<CountryModel> countryListData) {

						try {
							// Dismissal is isolated in its own try so that a dismiss failure
							// cannot block the log line and the launch that follow.
							progressDialogCustom.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Logger.show("ListSizeCountry: " + countryListData.size());
						if (isAdded()) {
							Intent myIntent = new Intent(getActivity(), MySpinCountryActivity.class);
							// The whole list travels to the country screen as an extra under that
							// activity's own key.
							myIntent.putExtra(MySpinCountryActivity.EXTRA_COUNTRY_LIST, countryListData);
							startActivity(myIntent);
						}
					}

					@Override
					public void onCancel() {
						try {
							if (isAdded()) {
								progressDialogCustom.dismiss();
							}
						} catch (Exception ignored) {}
					}

					@Override
					public void onError() {
						try {
							if (isAdded()) {
								// The dialog is dismissed before the error dialog so the two do
								// not overlap.
								progressDialogCustom.dismiss();
								AppApplication.getInstance().showMyspinApiConnectionErrorDialog(getActivity());
							}
						} catch (Exception e) {}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method is to get the stream link to play the station.
	 */
	private void getStreamToPlay(StationModel model) {
		try {
			// The task is assigned to streamLite before any callback can fire, which lets the
			// dialog's cancel listener and onDestroy reach it.
			streamLite = new GetStationStreamLite(model, new OnStationDetailListener() {
				@Override
				public void onStart() {
					try {
						if (isAdded()) {
							if (progDialogCustom == null) {
								progDialogCustom = new ProgressDialogCustom(getActivity(), new OnDialogCancelListener() {
									@Override
									public void onCancel() {
										try {
											if (isAdded()) {
												if (streamLite != null) streamLite.cancel();
											}
										} catch (Exception ignored) {
										}
									}
								});
							}
							progDialogCustom.show();
						}
					} catch (Exception ignored) {
					}
				}

				@Override
				public void onComplete(StationModel stationModel, boolean shouldShowAd) {
					try {
						// Neither stationModel nor shouldShowAd is read here; this callback only
						// dismisses the dialog and opens the player.
						progDialogCustom.dismiss();
					} catch (Exception ignored) {
					}
					try {
						if (isAdded()) {
							Intent intent = new Intent(getActivity(), MySpinPlayerActivity.class);
							startActivity(intent);
						}
					} catch (Exception ignored) {
					}
				}

				@Override
				public void onError() {
					try {
						progDialogCustom.dismiss();
						// Unlike the country flow, this runs without an isAdded check; any
						// exception from a detached fragment is swallowed by the catch.
						AppApplication.getInstance().showMyspinApiConnectionErrorDialog(getActivity());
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
		// Both dialogs are dismissed and both tasks cancelled, so no callback tries to show UI
		// after destruction. The null checks skip flows that never started.
		super.onDestroy();
		try {
			if (progDialogCustom != null) progDialogCustom.dismiss();
			if (progressDialogCustom != null) progressDialogCustom.dismiss();
			if (streamLite != null) streamLite.cancel();
			if (getCountryListTask != null) getCountryListTask.cancel();
		} catch (Exception ignored) {
		}
	}

	@Override
	protected void onNightModeToggle(boolean nightMode) {
		try {
			// Night mode uses the theme's toolbar color resource, and day mode uses plain white.
			if (nightMode) {
				toolbar_bg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.night_toolbar_color));
			} else {
				toolbar_bg.setBackgroundColor(Color.WHITE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
