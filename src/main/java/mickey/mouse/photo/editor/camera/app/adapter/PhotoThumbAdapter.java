/*
 * Thumbnail list in a RecyclerView, with one photo_item cell per path string, loaded by Glide. A
 * default image shows while each load runs. setPaths copies the paths into the adapter's own list
 * and then triggers a full rebind. No click handling is attached.
 */
package mickey.mouse.photo.editor.camera.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import mickey.mouse.photo.editor.camera.app.R;

public class PhotoThumbAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> paths = new ArrayList<>();

    public PhotoThumbAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ThumbViewHolder) holder, position);
    }

    /**
     * Clearing first makes each call a replacement, and the copied list is not affected by later
     * changes to the caller's list.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
        notifyDataSetChanged();
    }

    public void bindItem(ThumbViewHolder viewHolder, int position) {
        // The placeholder fills the cell until the load completes; Glide cancels any earlier load
        // aimed at the same reused view.
        Glide.with(context)
                .load(paths.get(position))
                .placeholder(R.drawable.app_image_default)
                .into(viewHolder.image);
    }

    public ThumbViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_item, parent, false);
        return new ThumbViewHolder(v);
    }


    public class ThumbViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ThumbViewHolder(View itemView) {
            super(itemView);

            this.image = (ImageView) itemView.findViewById(R.id.img);
        }

    }
}
