/*
 * Four-stage callback for loading a country list: start, completion with the list, cancellation,
 * error.
 */
package in.ixlevik.interfaces;

import in.ixlevik.models.CountryModel;

import java.util.ArrayList;

public interface CountryListCallback {
    void onComplete(ArrayList<CountryModel> countryModels);
    void onCancel();
    void onError();
    void onStart();
}
