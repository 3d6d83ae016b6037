/*
 * RecyclerView adapter for IdeaItem entries, each shown as a title and an icon that Glide loads.
 * bindItem picks the icon source: an empty icon URL loads the item's own icon, any other URL loads
 * from that URL. The list passed in is kept as the backing list without a copy. Holders forward
 * taps on the row, the title or the thumbnail, with the holder's adapter position, to the single
 * listener set through setListener.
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

public class IdeaAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<IdeaItem> items;
    private OnIdeaClickListener listener;

    public IdeaAdapter(Context context, List<IdeaItem> items) {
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
        bindItem((IdeaViewHolder) holder, position);
    }

    public void setListener(OnIdeaClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(IdeaViewHolder viewHolder, int position) {

        IdeaItem feedItem = items.get(position);
        viewHolder.title.setText(feedItem.getTitle());
        String url = feedItem.getIconUrl();
        try {
            // An empty string picks the item's own icon and a non-empty string picks the remote
            // URL; Glide decides how to load whatever getIcon returns.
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

    public IdeaViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fmoreapp, parent, false);
        return new IdeaViewHolder(v);
    }

    public interface OnIdeaClickListener {

        public void onItemClick(View view, int position);

    }

    public class IdeaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView thumbnail;

        public IdeaViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            // All three views forward to onClick, so the listener's view argument says whether the
            // row, the title or the icon was tapped.
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            title.setOnClickListener(this);
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (listener != null) {
                // The position is read at tap time, so it reflects inserts and removals since
                // binding and can be RecyclerView.NO_POSITION (-1) while the item is being
                // removed.
                listener.onItemClick(view, this.getAdapterPosition());
            }
        }
    }
}
