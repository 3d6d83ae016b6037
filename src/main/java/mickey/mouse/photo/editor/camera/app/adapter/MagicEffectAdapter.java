/*
 * RecyclerView adapter of effect thumbnails for MagicActivity, treating each LabelPair's text as
 * the name of a drawable resource. The name is resolved to an id at bind time, and the entry's
 * enabled flag shows a selection overlay. The constructor's list becomes the backing list without
 * a copy, so changes to selection must be made in that list and followed by a notify call before
 * they show. Taps on the row or the image go to the one listener with the holder's adapter
 * position.
 */
package mickey.mouse.photo.editor.camera.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mickey.mouse.photo.editor.camera.app.Activity.MagicActivity;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.R;
import mickey.mouse.photo.editor.camera.app.settings.LabelPair;

public class MagicEffectAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<LabelPair> effects = new ArrayList<>();
    private OnEffectClickListener listener;

    /**
     * Only a MagicActivity can be passed, although it is stored just as a Context.
     */
    public MagicEffectAdapter(MagicActivity context, ArrayList<LabelPair> effects) {
        this.context = context;
        this.effects = effects;
    }


    @Override
    public int getItemCount() {
        return effects.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EffectViewHolder) holder, position);
    }

    public void setListener(OnEffectClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(EffectViewHolder viewHolder, int position) {

        LabelPair thumbItem = effects.get(position);
        System.out.println("emoji_path......................" + thumbItem.toString());
        try {
            // Both resets clear what a recycled holder showed for its previous row before the new
            // image is set.
            viewHolder.image.setImageResource(0);
            viewHolder.image.setImageBitmap(null);
            // getIdentifier looks the name up among this package's drawables by name at run time;
            // an unknown name returns 0, and setImageResource(0) leaves the image empty rather
            // than throwing.
            viewHolder.image.setImageResource(context.getResources().getIdentifier(effects.get(position).text, "drawable", context.getPackageName()));

            // Set both ways because holders are reused and may still show the other state.
            if (effects.get(position).enabled) {
                viewHolder.selectedImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedImage.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Errors are logged so one bad entry does not stop the list from binding.
            Logger.log(e);
        }
    }

    public EffectViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_effect, parent, false);
        return new EffectViewHolder(v);
    }

    public interface OnEffectClickListener {

        public void onItemClick(View view, int position);

    }

    public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public ImageView selectedImage;

        public EffectViewHolder(View itemView) {
            super(itemView);

            this.image = (ImageView) itemView.findViewById(R.id.iv_main_gallery);

            this.selectedImage = (ImageView) itemView.findViewById(R.id.iv_selected);
            // Only the row and the main image forward taps; the selection overlay has no listener
            // here.
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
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
