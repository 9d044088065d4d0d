/*
 * Shows a list of EffectItem objects as rows inflated from item_effect, each with an optional
 * icon, a title, a play/stop toggle and an options button. getView reuses recycled rows through a
 * ViewHolder stored in the view's tag, then draws every field from the item at that position.
 * Clicks on the toggle flip the playing flag on the item itself and report to the
 * EffectClickInterface set with setListener. The ints passed to the listener and to rename are
 * list positions, not ids stored in the items.
 */
package com.almefen.changer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almefen.changer.Effects.models.EffectItem;
import com.almefen.changer.R;
import com.almefen.changer.helpers.FontsHelper;

import java.util.ArrayList;

public class EffectsArrayAdapter extends ArrayAdapter<EffectItem> {
    Context context;
    EffectClickInterface mListener;
    FontsHelper fonts;

    /**
     * Callbacks for row buttons. The int given to clickPlayButton and clickOptionButton is the
     * adapter position of the clicked row, and clickStopButton gets none.
     */
    public interface EffectClickInterface {
        void clickPlayButton(int id);

        void clickStopButton();

        void clickOptionButton(int id);
    }

    //<editor-fold desc="View Holder">
    // View lookup cache
    private static class ViewHolder {
        TextView titleT;
        ImageView effectI;
        RelativeLayout playR, optionR;
    }
    //</editor-fold>


    public EffectsArrayAdapter(Context context, ArrayList<EffectItem> data) {
        super(context, R.layout.item_effect, data);
        this.context = context;
        // One FontsHelper per adapter, so every inflated row's title gets the same fonts.font
        // typeface.
        fonts = new FontsHelper(this.context);
    }

    public void setListener(EffectClickInterface mListener) {
        this.mListener = mListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        EffectItem effect = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        // Only fresh rows pay for findViewById and setTypeface. A recycled row keeps the typeface
        // it got when it was inflated.
        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_effect, parent, false);
            viewHolder.titleT = convertView.findViewById(R.id.titleT);
            viewHolder.titleT.setTypeface(fonts.font);
            viewHolder.effectI = convertView.findViewById(R.id.effectI);
            viewHolder.playR = convertView.findViewById(R.id.playR);
            viewHolder.optionR = convertView.findViewById(R.id.optionR);
            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);

        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A resource id of 0 or less means no icon, so the image is hidden with GONE. Setting
        // VISIBLE in the other branch is needed because a recycled row may arrive hidden.
        if (effect.getResourceId() > 0) {
            viewHolder.effectI.setImageResource(effect.getResourceId());
            viewHolder.effectI.setVisibility(View.VISIBLE);
        } else {
            viewHolder.effectI.setVisibility(View.GONE);
        }

        viewHolder.titleT.setText(effect.getTitle());
        // A TextView only runs a marquee while it is selected.
        viewHolder.titleT.setSelected(true);

        // The background comes from the item, not the recycled view, so a reused row does not keep
        // another item's play state.
        if (effect.isPlaying()) {
            viewHolder.playR.setBackgroundResource(R.drawable.btn_stop);
        } else {
            viewHolder.playR.setBackgroundResource(R.drawable.btn_play);
        }

        // The listener is replaced on each bind so that it captures this row's position and
        // holder. Only this row's item flag and background change here, and the listener is told
        // after the flag is set.
        viewHolder.playR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getItem(position).isPlaying()) {
                    getItem(position).setPlaying(true);
                    viewHolder.playR.setBackgroundResource(R.drawable.btn_stop);
                    if (mListener != null)
                        mListener.clickPlayButton(position);
                } else {
                    getItem(position).setPlaying(false);
                    viewHolder.playR.setBackgroundResource(R.drawable.btn_play);
                    if (mListener != null)
                        mListener.clickStopButton();
                }

            }
        });
        viewHolder.optionR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.clickOptionButton(position);
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public void remove(EffectItem object) {
        super.remove(object);
    }

    /**
     * effectId is used as a list position and must be in 0..getCount()-1. Only the item's title
     * changes, and the row shows it on its next getView.
     */
    public void rename(String title, int effectId) {
        getItem(effectId).setTitle(title);
    }
}
