/*
 * Shows station search results with artwork, name, genre and country, highlights the station now
 * playing, and sends row clicks to a listener. Rows with no image URL get a rounded letter tile
 * colored from the station id and name; other rows load the image with Picasso. The list and
 * listener are static, so the inner view holder reads them and each new adapter replaces them for
 * all instances. The list is shown as given and is not filtered or edited here.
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
import in.ixlevik.models.StationModel;

import java.util.List;

public class MySpinSearchAdapter extends RecyclerView.Adapter<MySpinSearchAdapter.MySpinSearchViewHolder> {

    private LayoutInflater inflater;
    private static List<StationModel> mList;
    /**
     * Returns the same color for the same key, so a station's tile color is stable across binds.
     */
    private ColorGenerator colorGenerator;

    private static OnListItemClickListener listener;

    public MySpinSearchAdapter(List<StationModel> modelList, OnListItemClickListener listItemListener, LayoutInflater layoutInflater) {
        mList = modelList;
        listener = listItemListener;
        inflater = layoutInflater;
        colorGenerator = ColorGenerator.MATERIAL;
    }

    @Override
    public MySpinSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
                    // " jazz" gives "J"; an empty or null name gives "#".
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
                holder.stationCountry.setText(stationModel.getStationCountry());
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

    /**
     * Inner class bound to an adapter instance; it still reads the static list and listener.
     */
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
}
