/*
 * Shows images from the app's assets folder in a RecyclerView, treating each LabelDefault's text
 * as a path relative to the assets root. The constructor's list becomes the backing list without a
 * copy. Each EmojiViewHolder makes its image a square sized so that two cells plus three paddings
 * fill the screen width. Glide fills each holder on bind. Taps are forwarded, with the holder's
 * adapter position, to the one listener set through setListener.
 */
package mickey.mouse.photo.editor.camera.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import mickey.mouse.photo.editor.camera.app.R;
import mickey.mouse.photo.editor.camera.app.settings.LabelDefault;

public class EmojiAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<LabelDefault> emojis = new ArrayList<>();
    private OnEmojiClickListener listener;

    public EmojiAdapter(Activity context, ArrayList<LabelDefault> emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EmojiViewHolder) holder, position);
    }

    public void setListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(EmojiViewHolder viewHolder, int position) {

        LabelDefault thumbItem = emojis.get(position);
        System.out.println("emoji_path......................" + thumbItem.text);
        Glide.with(context)
                .load(Uri.parse("file:///android_asset/" + thumbItem.text))
                .into(viewHolder.image);
    }

    public EmojiViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_emojie, parent, false);
        return new EmojiViewHolder(v);
    }

    public interface OnEmojiClickListener {

        public void onItemClick(View view, int position);

    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        private final int imageSize;

        public EmojiViewHolder(View itemView) {
            super(itemView);

            this.image = (ImageView) itemView.findViewById(R.id.imageview);

            // Screen width minus three paddings, halved: on a 1080 px wide screen with a 16 px
            // padding, (1080 - 48) / 2 = 516 px per side; this is recomputed for every holder
            // created.
            imageSize = (context.getResources().getDisplayMetrics().widthPixels - (context.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 3)) / 2;
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.height = imageSize;
            params.width = imageSize;
            // Width and height are set to the same value, so cells are square whatever sizes the
            // layout file declares.
            image.setLayoutParams(params);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            // Both the row and the image forward taps, so the view passed to the listener can be
            // either one.
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (listener != null) {
                listener.onItemClick(view, this.getAdapterPosition());
            }
        }
    }
}
