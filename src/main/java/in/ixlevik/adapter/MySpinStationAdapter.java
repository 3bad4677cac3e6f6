/*
 * Shows stations with artwork, name and genre, highlights the station now playing, and narrows the
 * list by a search on name or genre. It reuses the search row layout and hides that layout's
 * country field. searchFor filters a snapshot taken at construction, and animateTo edits the
 * caller's list in place through removeItem, addItem and moveItem, each of which notifies
 * RecyclerView, then reports the new size to an optional listener set through
 * setOnListUpdateListener. The list, the snapshot and the click listener are static, so each new
 * adapter replaces them for all instances.
 */
package in.ixlevik.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.squareup.picasso.Picasso;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.interfaces.OnListItemClickListener;
import in.ixlevik.interfaces.OnListSizeUpdate;
import in.ixlevik.models.StationModel;

import java.util.ArrayList;
import java.util.List;

public class MySpinStationAdapter extends RecyclerView.Adapter<MySpinStationAdapter.MySpinSearchViewHolder> {

    private LayoutInflater inflater;
    /**
     * mList is the caller's list object and is what rows show; mTempList is a separate copy of
     * every entry that each search filters from, so a narrowed search can widen again.
     */
    private static List<StationModel> mList, mTempList;
    private ColorGenerator colorGenerator;

    private static OnListItemClickListener listener;
    /**
     * Null until setOnListUpdateListener is called; until then animateTo reports nothing.
     */
    private OnListSizeUpdate listSizeUpdate;

    public MySpinStationAdapter(List<StationModel> modelList, OnListItemClickListener listItemListener, LayoutInflater layoutInflater) {
        mList = modelList;

        // Copying keeps the full set after animateTo removes entries from mList.
        mTempList = new ArrayList<>();
        mTempList.addAll(mList);

        listener = listItemListener;
        inflater = layoutInflater;
        colorGenerator = ColorGenerator.MATERIAL;
    }

    public void setOnListUpdateListener(OnListSizeUpdate listSizeUpdatePara) {
        listSizeUpdate = listSizeUpdatePara;
    }

    @Override
    public MySpinSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the search row layout, so the holder looks up that layout's view ids.
        View itemView = inflater.inflate(R.layout.custom_myspin_search_item, parent, false);
        return new MySpinSearchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MySpinSearchViewHolder holder, int position) {
        if (position != RecyclerView.NO_POSITION) {
            StationModel stationModel = mList.get(position);
            if (stationModel != null) {
                if (TextUtils.isEmpty(stationModel.getImageUrl())) {
                    // The tile letter is the first character of the trimmed name, uppercased, e.g.
                    // " news 24" gives "N"; an empty or null name gives "#".
                    String key = "#";
                    if (!TextUtils.isEmpty(stationModel.getStationName())) {
                        key = String.valueOf(stationModel.getStationName().trim().charAt(0)).toUpperCase();
                    }
                    // The color key joins station id and name.
                    holder.imageView.setImageDrawable(getImageDrawable(key, getColorCode(stationModel.getStationId() + stationModel.getStationName())));
                } else {
                    // Any "/300/300_" segment in the URL becomes "/100/100_" before loading; the
                    // default station icon covers loading and failure.
                    Picasso.with(AppApplication.getInstance()).load(stationModel.getImageUrl().replace("/300/300_", "/100/100_"))
                            .placeholder(R.drawable.ic_station_default)
                            .error(R.drawable.ic_station_default)
                            .into(holder.imageView);
                }
                holder.stationName.setText(stationModel.getStationName());
                holder.stationGenre.setText(stationModel.getStationGenre());
                // Cleared first because holders are recycled and may still carry an earlier
                // highlight.
                holder.container.setSelected(false);

                // The row is highlighted only while playback is active and the last played
                // station's id equals this station's id.
                if (AppApplication.getInstance().isPlaying()) {
                    StationModel playingStation = AppApplication.getInstance().getLastPlayedModel();
                    if (playingStation != null) {
                        if (playingStation.getStationId().equals(stationModel.getStationId())) {
                            holder.container.setSelected(true);
                        }
                    }
                }
            }
        }
    }

    private int getColorCode(String key) {
        // An empty key falls back to the colorPrimary resource id.
        if (!TextUtils.isEmpty(key)) {
            return colorGenerator.getColor(key);
        }
        return R.color.colorPrimary;
    }

    private TextDrawable getImageDrawable(String key, int color) {
        // Rounded rectangle with corner radius 4 that shows the key letter.
        return TextDrawable.builder().buildRoundRect(key, color, 4);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MySpinSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        private TextView stationName;
        private TextView stationGenre;
        private TextView stationCountry;
        private RelativeLayout container;

        public MySpinSearchViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.id_myspin_search_adapter_imageview);
            stationName = (TextView) itemView.findViewById(R.id.id_myspin_search_adapter_station_name);
            stationGenre = (TextView) itemView.findViewById(R.id.id_myspin_search_adapter_station_genre);
            stationCountry = (TextView) itemView.findViewById(R.id.id_myspin_search_adapter_station_country);
            container = (RelativeLayout) itemView.findViewById(R.id.id_custom_myspin_search_container);

            // Hidden once per holder, so rows in this list never show a country line.
            stationCountry.setVisibility(View.GONE);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                // NO_POSITION means the row is pending removal or not yet laid out, so the click
                // is ignored.
                if (position != RecyclerView.NO_POSITION) {
                    StationModel stationModel = mList.get(position);
                    listener.onListClick(stationModel, position);
                }
            }
        }
    }

    /**
     * Exceptions from filtering or animating are not caught here.
     */
    public void searchFor(String name) {
        animateTo(getFilteredList(name));
    }

    /**
     * Null or empty text returns every snapshot entry. Otherwise the trimmed, lowercased query is
     * matched as a substring of the lowercased name or genre, e.g. "rock" keeps a station with
     * genre "Classic Rock". If a station's name is null, reading it throws and the catch leaves
     * that station out, even when its genre would match.
     */
    private List<StationModel> getFilteredList(String name) {
        List<StationModel> filteredList = new ArrayList<>();
        if (name != null) {
            if (name.length() == 0) {
                filteredList.addAll(mTempList);
            } else {
                for (StationModel stationModel : mTempList) {
                    try {
                        if (stationModel.getStationName().toLowerCase().contains(name.toString().trim().toLowerCase())
                                || stationModel.getStationGenre().toLowerCase().contains(name.toString().trim().toLowerCase())) {
                            filteredList.add(stationModel);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            filteredList.addAll(mTempList);
        }
        return filteredList;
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
     * Removals run first so additions and moves index into a list that holds only kept entries;
     * additions come next and moves last. Example: shown [A,B,C], target [B,D]: removals give [B],
     * D is added at index 1 giving [B,D], and no move is needed. Membership uses the model's
     * equals.
     */
    public void animateTo(List<StationModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);

        if (listSizeUpdate != null) {
            // Reports size minus one: 3 matches report 2, and no matches report -1.
            listSizeUpdate.onListUpdate(models.size() - 1);
        }
    }

    private void applyAndAnimateRemovals(List<StationModel> newModels) {
        // Walks backwards so that removing index i does not shift entries not yet visited.
        for (int i = mList.size() - 1; i >= 0; i--) {
            final StationModel model = mList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<StationModel> newModels) {
        // Inserts each target entry absent from the shown list at its index in the target list.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final StationModel model = newModels.get(i);
            if (!mList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<StationModel> newModels) {
        // Walks the target from last to first and moves each entry to its target index when it
        // sits elsewhere; an absent entry has indexOf -1 and is skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final StationModel model = newModels.get(toPosition);
            final int fromPosition = mList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Each edit changes mList and then calls the matching notify, keeping RecyclerView's item
     * count in step with the list.
     */
    public StationModel removeItem(int position) {
        final StationModel model = mList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, StationModel model) {
        mList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing and then inserting at toPosition keeps the list size unchanged.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final StationModel model = mList.remove(fromPosition);
        mList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

}
