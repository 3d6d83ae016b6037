/*
 * RecyclerView adapter listing IdeaItem entries as a title with a square icon loaded by Glide. The
 * icon source depends on the icon URL: when it is empty the item's own icon is loaded, otherwise
 * the URL. Each MoreAppViewHolder sizes its thumbnail so that four icons with four paddings fit
 * across the screen. The list passed in is kept as the backing list without a copy. Taps on the
 * row, the title or the icon reach the single listener with the holder's adapter position.
 */
package mickey.mouse.photo.editor.camera.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import mickey.mouse.photo.editor.camera.app.R;
import mickey.mouse.photo.editor.camera.app.Idea.IdeaItem;

public class MoreAppsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<IdeaItem> items;
    private OnMoreAppClickListener listener;

    public MoreAppsAdapter(Context context, List<IdeaItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MoreAppViewHolder) holder, position);
    }

    public void setListener(OnMoreAppClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(MoreAppViewHolder viewHolder, int position) {

        IdeaItem feedItem = items.get(position);
        viewHolder.title.setText(feedItem.getTitle());
        String url = feedItem.getIconUrl();
        try {
            // Empty means use the item's own icon; any non-empty string is handed to Glide as the
            // image source.
            if (url.equals("")) {
                Glide.with(context)
                        .load(feedItem.getIcon())
                        .into(viewHolder.thumbnail);
            } else {
                Glide.with(context)
                        .load(feedItem.getIconUrl())
                        .into(viewHolder.thumbnail);
            }
        } catch (Exception e) {
            System.out.println("" + e.toString());
            Glide.with(context)
                    .load(feedItem.getIconUrl())
                    .into(viewHolder.thumbnail);
        }
    }

    public MoreAppViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_moreapps, parent, false);
        return new MoreAppViewHolder(v);
    }

    public interface OnMoreAppClickListener {

        public void onItemClick(View view, int position);

    }

    public class MoreAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView thumbnail;
        private final int thumbSize;

        public MoreAppViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            // Screen width minus four paddings, divided by four: on a 1080 px wide screen with a
            // 16 px padding, (1080 - 64) / 4 = 254 px per side, which is recomputed for each
            // holder.
            thumbSize = (context.getResources().getDisplayMetrics().widthPixels - (context.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 4)) / 4;
            ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
            params.height = thumbSize;
            params.width = thumbSize;
            // Forcing equal width and height makes every icon square whatever sizes the layout
            // file declares.
            thumbnail.setLayoutParams(params);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            title.setOnClickListener(this);
            // The listener's view argument says which of the three tapped views it came from.
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position is read when the tap happens and may be RecyclerView.NO_POSITION
                // (-1) while the item is being removed.
                listener.onItemClick(view, this.getAdapterPosition());
            }
        }
    }
}
