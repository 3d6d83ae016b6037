/*
 * Feeds a RecyclerView with one image cell per path string, each drawn through the ImageLoader
 * passed to the constructor, and reports taps to one registered listener. The constructor keeps
 * the caller's list as its backing list without copying it, so the count and bindings follow that
 * list, and the caller must notify the adapter after changing it. onCreateViewHolder inflates
 * row_item_brush into a BrushViewHolder. onBindViewHolder clears that holder's image, then starts
 * the load for its position.
 */
package mickey.mouse.photo.editor.camera.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import mickey.mouse.photo.editor.camera.app.Activity.MagicActivity;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.R;

public class BrushAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The initial empty list is replaced by the constructor's argument, so it is never used.
     */
    private List<String> paths = new ArrayList<>();
    private OnBrushClickListener listener;
    private ImageLoader imageLoader;

    public BrushAdapter(MagicActivity context, ArrayList<String> paths, ImageLoader loader) {
        this.context = context;
        this.paths = paths;
        this.imageLoader = loader;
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
        bindItem((BrushViewHolder) holder, position);
    }

    public void setListener(OnBrushClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(BrushViewHolder viewHolder, int position) {

        String thumbItem = paths.get(position);
        System.out.println("emoji_path......................" + thumbItem.toString());
        try {
            // Clearing both the resource and the bitmap first keeps a recycled holder from showing
            // the previous row's image while the new load runs.
            viewHolder.image.setImageResource(0);
            viewHolder.image.setImageBitmap(null);

            imageLoader.displayImage(paths.get(position), viewHolder.image);

        } catch (Exception e) {
            // Any failure is logged and the cell stays blank instead of breaking the list.
            Logger.log(e);
        }
    }

    public BrushViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_brush, parent, false);
        return new BrushViewHolder(v);
    }

    public interface OnBrushClickListener {

        public void onItemClick(View view, int position);

    }

    public class BrushViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;

        public BrushViewHolder(View itemView) {
            super(itemView);

            this.image = (ImageView) itemView.findViewById(R.id.iv_main_gallery);

            // The row and the image both forward to onClick, so the listener's view argument tells
            // which of the two was tapped.
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (listener != null) {
                // getAdapterPosition is the holder's current position, or RecyclerView.NO_POSITION
                // (-1) while its item is being removed, so listeners should check for -1.
                listener.onItemClick(view, this.getAdapterPosition());
            }
        }
    }
}
