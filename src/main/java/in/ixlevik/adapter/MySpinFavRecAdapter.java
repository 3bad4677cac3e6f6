/*
 * Shows a list of stations with artwork, name and genre, plus a delete button on each row and a
 * highlight on the station now playing. Rows with no image URL get a rounded letter tile whose
 * color comes from the station id and name; other rows load the image with Picasso. Clicks on the
 * row and on the delete button go through one handler in the view holder, which sends them to two
 * separate listeners. The list and both listeners are static, shared by every instance and
 * replaced by each new adapter; removeItem deletes an entry from that list and notifies the view.
 */
package in.ixlevik.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.squareup.picasso.Picasso;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.interfaces.OnListItemButtonListener;
import in.ixlevik.interfaces.OnListItemClickListener;
import in.ixlevik.models.StationModel;
import in.ixlevik.utils.Logger;

import java.util.List;

public class MySpinFavRecAdapter extends RecyclerView.Adapter<MySpinFavRecAdapter.MySpinFavRecVH> {

    /**
     * Supplied by the caller and used to inflate every row.
     */
    private LayoutInflater layoutInflater;
    private static List<StationModel> mList;
    /**
     * Returns the same color for the same key, so a station's tile keeps its color across binds.
     */
    private ColorGenerator colorGenerator;

    private static OnListItemClickListener clickListener;
    private static OnListItemButtonListener buttonListener;

    public MySpinFavRecAdapter(List<StationModel> modelList, OnListItemClickListener listItemListener,
                               LayoutInflater layoutInflater, OnListItemButtonListener listItemButtonListener) {
        mList = modelList;
        clickListener = listItemListener;
        this.layoutInflater = layoutInflater;
        colorGenerator = ColorGenerator.MATERIAL;
        buttonListener = listItemButtonListener;
    }

    @Override
    public MySpinFavRecVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.custom_myspin_fav_rec_item, parent, false);
        return new MySpinFavRecVH(itemView);
    }

    @Override
    public void onBindViewHolder(MySpinFavRecVH holder, int position) {
        if (position != RecyclerView.NO_POSITION) {
            StationModel stationModel = mList.get(position);
            if (stationModel != null) {
                if (TextUtils.isEmpty(stationModel.getImageUrl())) {
                    // The tile letter is the first character of the trimmed name, uppercased, e.g.
                    // " radio one" gives "R"; an empty or null name gives "#".
                    String key = "#";
                    if (!TextUtils.isEmpty(stationModel.getStationName())) {
                        key = String.valueOf(stationModel.getStationName().trim().charAt(0)).toUpperCase();
                    }
                    // The color key joins id and name, so two stations that share a letter still
                    // get colors from different keys.
                    holder.imageView.setImageDrawable(getImageDrawable(key, getColorCode(stationModel.getStationId() + stationModel.getStationName())));
                } else {
                    // Any "/300/300_" segment in the URL is replaced with "/100/100_" before
                    // loading; the default station icon shows while the image loads and when
                    // loading fails.
                    Picasso.with(AppApplication.getInstance()).load(stationModel.getImageUrl().replace("/300/300_", "/100/100_"))
                            .placeholder(R.drawable.ic_station_default)
                            .error(R.drawable.ic_station_default)
                            .into(holder.imageView);
                }

                Logger.show(stationModel.getStationId() + "  " + stationModel.getStationName());

                holder.stationName.setText(stationModel.getStationName());
                holder.stationGenre.setText(stationModel.getStationGenre());



                // Reset first because holders are recycled; otherwise a row could keep the
                // highlight of a station bound to it earlier.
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

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Static nested class; it reads the adapter's static list and listeners.
     */
    public static class MySpinFavRecVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        private TextView stationName;
        private TextView stationGenre;
        private ImageButton deleteButton;
        private RelativeLayout container;

        public MySpinFavRecVH(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.id_myspin_favrec_adapter_imageview);
            stationName = (TextView) itemView.findViewById(R.id.id_myspin_favrec_adapter_station_name);
            stationGenre = (TextView) itemView.findViewById(R.id.id_myspin_favrec_adapter_station_genre);
            deleteButton = (ImageButton) itemView.findViewById(R.id.id_myspin_favrec_item_delete_image_button);
            container = (RelativeLayout) itemView.findViewById(R.id.id_custom_myspin_fav_rec_container);

            // The holder listens to both the row and the delete button, and onClick tells them
            // apart by view id.
            itemView.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_myspin_favrec_item_delete_image_button) {
                int position;
                StationModel stationModel;
                // getAdapterPosition returns NO_POSITION (-1) for a row being removed;
                // mList.get(-1) then throws, and the catch drops the click.
                try {
                    position = getAdapterPosition();
                    stationModel = mList.get(position);
                } catch (Exception e) {
                    return;
                }
                if (stationModel != null) {
                    if (buttonListener != null) {
                        // Passes the pressed view along with the station and position, which is
                        // what removeItem takes.
                        buttonListener.onClickListButton(v, stationModel, position);
                    }
                }
            } else {
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    Logger.show(position);
                    // Row clicks check NO_POSITION directly before reading the list.
                    if (position != RecyclerView.NO_POSITION) {
                        StationModel stationModel = mList.get(position);
                        clickListener.onListClick(stationModel, position);
                    }
                }
            }
        }
    }

    private TextDrawable getImageDrawable(String key, int color) {
        // Rounded rectangle with corner radius 4 that shows the key letter.
        return TextDrawable.builder().buildRoundRect(key, color, 4);
    }

    private int getColorCode(String key) {
        // An empty key falls back to the colorPrimary resource id.
        if (!TextUtils.isEmpty(key)) {
            return colorGenerator.getColor(key);
        }
        return R.color.colorPrimary;
    }

    /**
     * Removes by equals, not by index; position is used only for the animation and must be where
     * the station was shown. Nothing is notified when the station is not in the list.
     */
    public void removeItem(StationModel stationModel, int position) {
        if (mList.remove(stationModel)) {
            notifyItemRemoved(position);
        }
    }
}
