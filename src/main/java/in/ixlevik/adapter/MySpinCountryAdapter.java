/*
 * Shows a list of countries, each with a flag drawable found by its lowercase ISO code and a
 * formatted line of name and station count, and narrows the list by a name search. The list passed
 * in is the one the adapter edits. searchFor builds a filtered list from a snapshot taken at
 * construction, and animateTo turns the shown list into that result through removeItem, addItem
 * and moveItem, each of which notifies RecyclerView so rows animate. The list, the snapshot and
 * the click listener are static, so the static view holder can reach them, and each new adapter
 * replaces them for every instance.
 */
package in.ixlevik.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.interfaces.OnListSizeUpdate;
import in.ixlevik.models.CountryModel;
import in.ixlevik.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class MySpinCountryAdapter extends RecyclerView.Adapter<MySpinCountryAdapter.MySpinCountryViewHolder> {

    /**
     * Optional; when null, animateTo reports no size.
     */
    private OnListSizeUpdate listSizeUpdate;
    /**
     * mList is the caller's list object and is what rows show; mTempList is a separate copy of
     * every entry and is what each search filters from, so a narrowed search can widen again.
     */
    private static List<CountryModel> mList, mTempList;

    private static OnCountryListItemClickListener listener;

    public MySpinCountryAdapter(List<CountryModel> mList, OnCountryListItemClickListener listener, OnListSizeUpdate listSizeUpdate) {
        MySpinCountryAdapter.mList = mList;
        MySpinCountryAdapter.listener = listener;
        // Copying here keeps the full set even after animateTo removes entries from mList.
        mTempList = new ArrayList<>();
        mTempList.addAll(mList);
        this.listSizeUpdate = listSizeUpdate;
    }

    @Override
    public MySpinCountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_myspin_country_row, parent, false);
        return new MySpinCountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MySpinCountryViewHolder holder, int position) {
        try {
            int imageRes;
            // Models come from the shown list, not the snapshot, so positions match what the last
            // animateTo left.
            CountryModel countryModel = mList.get(position);
            if (countryModel != null) {
                // The drawable is looked up by name, e.g. ISO code "FR" looks up drawable "fr";
                // getIdentifier returns 0 when no such drawable exists.
                imageRes = AppApplication.getInstance().getResources().getIdentifier(
                        countryModel.getCountryIsoCode().toLowerCase(), "drawable",
                        AppApplication.getInstance().getPackageName());
                holder.flagImage.setImageResource(imageRes);
                // The string resource is filled with the name and station count, then parsed as
                // HTML so any markup in it renders. Any exception while binding, such as a null
                // ISO code, is printed and the row keeps what it showed before.
                holder.countryName.setText(Html.fromHtml(
                        AppApplication.getInstance().getString(R.string.country_name_text,
                                countryModel.getCountryName(), countryModel.getStationCount())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Exceptions from filtering or animating are printed and swallowed, so a failure can leave the
     * shown list partly updated.
     */
    public void searchFor(String text) {
        try {
            Logger.show("Search" + text);
            animateTo(getFilteredList(text));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Also returns true when reading the list throws.
     */
    public boolean isListEmpty() {
        try {
            return mList.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Null or empty text returns every snapshot entry. Otherwise the query is trimmed and
     * lowercased and matched as a substring of each lowercased country name, e.g. " ind" matches
     * "India"; a query of only spaces trims to empty and so matches every name.
     */
    private List<CountryModel> getFilteredList(String text) {
        List<CountryModel> filteredList = new ArrayList<>();
        if (text != null) {
            if (text.length() == 0) {
                filteredList.addAll(mTempList);
            } else {
                for (CountryModel countryModel : mTempList) {
                    if (countryModel.getCountryName().toLowerCase().contains(text.toString().trim().toLowerCase())) {
                        filteredList.add(countryModel);
                    }
                }
            }
        } else {
            filteredList.addAll(mTempList);
        }
        return filteredList;
    }

    /**
     * Removals run first so additions and moves index into a list that holds only kept entries;
     * additions come next and moves last. Example: shown [A,B,C], target [C,A]: the removal step
     * drops B giving [A,C], nothing is added, then A moves from 0 to 1 giving [C,A]. Membership
     * uses the model's equals.
     */
    public void animateTo(List<CountryModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);

        if (listSizeUpdate != null) {
            // Reports size minus one: 5 matches report 4, and no matches report -1.
            listSizeUpdate.onListUpdate(models.size() - 1);
        }
    }

    private void applyAndAnimateRemovals(List<CountryModel> newModels) {
        // Walks backwards so that removing index i does not shift entries not yet visited.
        for (int i = mList.size() - 1; i >= 0; i--) {
            final CountryModel model = mList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<CountryModel> newModels) {
        // Inserts each target entry that is absent from the shown list at its index in the target
        // list.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final CountryModel model = newModels.get(i);
            if (!mList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<CountryModel> newModels) {
        // Walks the target from last to first and moves each entry to its target index when it
        // sits elsewhere; indexOf gives -1 for an absent entry, which is skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final CountryModel model = newModels.get(toPosition);
            final int fromPosition = mList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Each edit changes mList and then calls the matching notify, so RecyclerView's item count
     * stays in step with the list.
     */
    public CountryModel removeItem(int position) {
        final CountryModel model = mList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, CountryModel model) {
        mList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing and then inserting at toPosition keeps the list size unchanged.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final CountryModel model = mList.remove(fromPosition);
        mList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Static nested class; it reads the adapter's static list and listener.
     */
    static class MySpinCountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView flagImage;
        private TextView countryName;

        public MySpinCountryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            flagImage = (ImageView) itemView.findViewById(R.id.cust_country_image);
            countryName = (TextView) itemView.findViewById(R.id.cust_country_name);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition gives NO_POSITION for a row pending removal or not yet laid
                // out, so such clicks are ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.OnListClick(mList.get(position), position);
                }
            }
        }
    }

    /**
     * Receives the clicked country and its position in the shown list, which may be filtered.
     */
    public interface OnCountryListItemClickListener {
        void OnListClick(CountryModel countryModel, int position);
    }
}
