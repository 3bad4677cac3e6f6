/*
 * Loads the stations of one country in the background and passes them to a StationListCallback and
 * to the application-wide station list. The task starts from the constructor only when both a
 * callback and a country are given. doInBackground posts the country's ISO code to the primary
 * domain; if no stations come back and the task is not cancelled, it reports the failure to
 * analytics and tries the backup domain once. Each parse replaces mStationList as a whole, and
 * onPostExecute publishes it only when it is non-empty.
 */
package in.ixlevik.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.interfaces.StationListCallback;
import in.ixlevik.models.CountryModel;
import in.ixlevik.models.StationModel;
import in.ixlevik.utils.AnalyticsHelper;
import in.ixlevik.utils.DomainHelper;
import in.ixlevik.utils.Logger;
import in.ixlevik.utils.NetworkAPIHandler;
import in.ixlevik.utils.PreferenceHelper;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import okhttp3.FormBody;

public class GetStationListTask extends AsyncTask<Void, Void, Void> {
	private StationListCallback callback;
	private CountryModel countryModel;
	private ArrayList<StationModel> mStationList;
	private NetworkAPIHandler handler;
	private String apiResponse;

	public GetStationListTask(CountryModel country, StationListCallback callback) {
		this.callback = callback;
		this.countryModel = country;
		// The country is needed later for the post data, for analytics and for each station's
		// country name.
		if(this.callback != null && this.countryModel != null) {
			handler = NetworkAPIHandler.getInstance();
			execute();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(callback != null) {
			handler = NetworkAPIHandler.getInstance();
			callback.onStart();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Failures of the primary attempt are swallowed; the emptiness check below drives the
		// fallback.
		try {
			apiResponse = handler.postFormRequest(getStationAPI(false), getPostData());
			if(!TextUtils.isEmpty(apiResponse)) {
				Logger.show(apiResponse);
				mStationList = parse(apiResponse);
			} else {
				Logger.show("No Response");
			}
		} catch (Exception e) {
		}
			try {
				// A null list means either nothing was parsed or parse saw cancellation, and both
				// count as empty. Analytics receives the default domain and the country ISO code.
				if((mStationList == null || mStationList.size() == 0) && !isCancelled()) {
					AnalyticsHelper.getInstance().sendStationFailWithServer(PreferenceHelper.getDefaultDomain(AppApplication.getInstance()), countryModel.getCountryIsoCode());
					throw new Exception("Error 1");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				try {
					// The backup result replaces, rather than merges with, whatever the primary
					// attempt produced.
					apiResponse = handler.postFormRequest(getStationAPI(true), getPostData());
					if(!TextUtils.isEmpty(apiResponse)) {
						Logger.show(apiResponse);
						mStationList = parse(apiResponse);
					} else {
						Logger.show("No Response");
					}
				} catch (Exception e) {
				}
				try {
					// A second empty result is also sent to analytics, and onPostExecute then
					// reports onError.
					if((mStationList == null || mStationList.size() == 0) && !isCancelled()) {
						AnalyticsHelper.getInstance().sendStationFailWithServer(PreferenceHelper.getDefaultDomain(AppApplication.getInstance()), countryModel.getCountryIsoCode());
						throw new Exception("Error 2");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		try {
			callback.onCancel();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		if(isCancelled()) {
			callback.onCancel();
			return;
		}
		if(mStationList != null && mStationList.size() > 0) {
			// The list is stored on the application instance before onComplete, so it is already
			// available while the callback runs.
			AppApplication.getInstance().setStationList(mStationList);
			callback.onComplete(mStationList);
		} else {
			callback.onError();
		}
	}

	private String getStationAPI(boolean isBackup) {
		return DomainHelper.getDomain(AppApplication.getInstance(), isBackup)
				+ AppApplication.getInstance().getString(R.string.api_station);
	}

	private FormBody getPostData() {
		return new FormBody.Builder().add("cc", this.countryModel.getCountryIsoCode()).build();
	}

	/**
	 * Each line containing '#' becomes a station, with tokens in the order id, image, name, genre,
	 * city, state, play count, favorite count. No country token is read; every station gets the
	 * selected country's name. An image token of "~" leaves the image unset, and any other value
	 * is prefixed with the default image path.
	 */
	private ArrayList<StationModel> parse(final String result) throws Exception {
		ArrayList<StationModel> stationModels = new ArrayList<>();
		StationModel info;
		BufferedReader reader = new BufferedReader(new StringReader(result));
		String line; StringTokenizer token;
		while ((line = reader.readLine()) != null) {
			// Checked on every line. On cancellation this nulls the shared list and returns null,
			// and the caller assigns that to mStationList, so onPostExecute sees no data.
			if(isCancelled()) {
				mStationList = null;
				return null;
			}
			if(line.contains("#")) {
				info = new StationModel();
				token = new StringTokenizer(line.trim(), "#");
				if(token.hasMoreTokens())
					info.setStationId(token.nextToken());
				if(token.hasMoreTokens()) {
					String image = token.nextToken();
					if(!TextUtils.isEmpty(image) && !image.equals("~"))
						info.setImageUrl(AppApplication.getInstance().getString(R.string.default_image_path) + image);
				}
				if(token.hasMoreTokens())
					info.setStationName(token.nextToken());
				if(token.hasMoreTokens())
					info.setStationGenre(token.nextToken());
				if(token.hasMoreTokens())
					info.setStationCity(token.nextToken());
				if(token.hasMoreTokens())
					info.setStationState(token.nextToken());
				if(token.hasMoreTokens())
					info.setPlayCount(token.nextToken());
				if(token.hasMoreTokens())
					info.setFavoriteCount(token.nextToken());
				info.setStationCountry(countryModel.getCountryName());
				stationModels.add(info);
			}
		}
		reader.close();
		return stationModels;
	}

	/**
	 * Ignored when the task was never started or is already cancelled. The task flag is set before
	 * the handler is cancelled, so the parse loop stops. Errors from the handler are printed.
	 */
	public void cancel() {
		if(handler != null && !isCancelled()) {
			this.cancel(true); Logger.show("cancel");
			try {
				handler.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
