/*
 * BaseAdapter of font samples, treating each LabelSetting's text as an asset path to a font file
 * and showing "Aa" in that typeface. A selection mark is shown when the entry's enabled flag is
 * set. setFonts replaces the contents and triggers a redraw. getView reuses convertView along with
 * its tagged FontViewHolder, so the views are looked up only when a row is first inflated.
 */
package mickey.mouse.photo.editor.camera.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import mickey.mouse.photo.editor.camera.app.R;
import mickey.mouse.photo.editor.camera.app.settings.LabelSetting;

public final class FontAdapter extends BaseAdapter {
    private Activity activity;

    private ArrayList<LabelSetting> fonts = new ArrayList<>();


    private String tag = getClass().getSimpleName();
    private LayoutInflater inflater;

    public FontAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public LabelSetting getItemAt(int position) {
        return this.fonts.get(position);
    }

    /**
     * Clears and then adds, so this replaces the list; if addAll throws, for example on null, the
     * error is logged and the adapter is notified while empty.
     */
    public void setFonts(ArrayList<LabelSetting> fonts) {
        try {
            this.fonts.clear();
            this.fonts.addAll(fonts);
        } catch (Exception e) {
            Logger.log(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids are not tied to a particular font across setFonts
        // calls.
        return position;
    }

    @SuppressLint({"InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        FontViewHolder holder;

        if (view == null) {

            // Inflated without a parent, which is why the InflateParams lint warning is
            // suppressed.
            view = inflater.inflate(R.layout.row_item_text, null);

            // well set up the ViewHolder
            holder = new FontViewHolder();
            holder.fontView = (TextView) view.findViewById(R.id.txt_font_style);

            holder.selectedView = (ImageView) view.findViewById(R.id.iv_selected);

            // store the holder with the view.
            view.setTag(holder);
        } else {

            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            holder = (FontViewHolder) view.getTag();
        }

        try {
            // The sample text is the same for every row; only the typeface tells the fonts apart.
            holder.fontView.setText("Aa");
            // createFromAsset reads the font file again on every bind; a path that cannot be
            // loaded throws, the error is logged, and a reused row keeps its previous typeface and
            // mark.
            holder.fontView.setTypeface(Typeface.createFromAsset(activity.getAssets(), fonts.get(position).text));
            // Both visibility branches are needed because a reused row may still show the other
            // state.
            if (fonts.get(position).enabled) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return view;
    }

    public class FontViewHolder {
        TextView fontView;
        ImageView selectedView;

    }
}
