/*
 * BaseAdapter of colour swatches, one per LabelFlag, whose text is parsed as a colour and whose
 * enabled flag shows a selection mark. setItems copies the given entries into the adapter's own
 * list and triggers a redraw, so later edits to the caller's list are not seen until setItems runs
 * again. getView reuses convertView along with the ColorViewHolder tagged on it, so each row's two
 * ImageViews are looked up only when the row is first inflated.
 */
package mickey.mouse.photo.editor.camera.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.R;
import mickey.mouse.photo.editor.camera.app.settings.LabelFlag;

public final class ColorAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<LabelFlag> items = new ArrayList<>();
    private String tag = getClass().getSimpleName();
    private LayoutInflater inflater;
    public ColorAdapter(Activity activity) {
        this.activity = activity;
        // The inflater is fetched once here and reused for every new row.
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public LabelFlag getItemAt(int position) {
        return this.items.get(position);
    }

    public void setItems(ArrayList<LabelFlag> items) {
        try {
            // Clearing before adding makes this a replace, not an append; if addAll throws, for
            // example on a null list, the error is logged and the adapter is notified while empty.
            this.items.clear();
            this.items.addAll(items);
        } catch (Exception e) {
            Logger.log(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item across setItems calls.
        return position;
    }

    @SuppressLint({"InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ColorViewHolder holder;

        if (view == null) {
            // Inflated with no parent, so the root's layout attributes are not resolved against
            // the list; the lint warning for this is suppressed above.
            view = inflater.inflate(R.layout.row_item_color, null);

            // well set up the ViewHolder
            holder = new ColorViewHolder();
            holder.colorView = (ImageView) view.findViewById(R.id.iv_color);

            holder.selectedView = (ImageView) view.findViewById(R.id.iv_selected);

            // store the holder with the view.
            view.setTag(holder);
        } else {

            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            holder = (ColorViewHolder) view.getTag();
        }

        try {
            // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB", so "#FF0000" paints
            // red; unparsable text throws, which is logged, and a reused row keeps its old
            // background and mark.
            holder.colorView.setBackgroundColor(Color.parseColor(items.get(position).text));
            // Visibility is set in both branches because a reused row may carry the other state.
            if (items.get(position).enabled) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return view;
    }


    /**
     * Holds the two lookups for one row and is stored as that row view's tag.
     */
    public class ColorViewHolder {
        ImageView colorView;
        ImageView selectedView;

    }
}
