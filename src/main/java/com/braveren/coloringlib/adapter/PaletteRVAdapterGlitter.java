/*
 * Feeds a RecyclerView with three kinds of items from a single item layout. Each position shows
 * either a palette colour, the tool row or a history slot, and the unused parts are hidden. The
 * tool row's buttons are handed to PaletteRVCallback whenever that row is bound. History views are
 * stored into colorHistImageButtons as they are bound. On the first bind of position 0, the first
 * colour is selected on the SelectionPalette activity.
 */
package com.braveren.coloringlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braveren.coloringlib.SelectionPalette;
import com.braveren.coloringlib.model.ColorHistButtons;

import java.util.List;

/**
 * The RecyclerView palette with glitter: the colours, then one row with the picker, the dropper and
 * the glitter button, handed to the callback, then the history slots. The item layout holds
 * colorPaletteImage, colorPickerLayoutRV (with colorPickerButton, colorDropperButton and
 * colorGlitterButton) and colorHist.
 */
public class PaletteRVAdapterGlitter extends RecyclerView.Adapter<PaletteRVAdapterGlitter.ViewHolder> {

    /**
     * The view types of SelectionPalette's span lookup: the tool row fills a whole row.
     */
    private static final int TOOLS = 5;
    private static final int COLOR = 6;

    private final Context context;
    private final List<Integer> colors;
    private final int itemLayout;
    private final ColorHistButtons[] colorHistButtons;
    private final ImageView[] colorHistImageButtons;
    private final PaletteRVCallback callback;
    /**
     * Set once and never cleared, so only the first bind of position 0 selects a colour.
     */
    private boolean firstColorChosen;

    public PaletteRVAdapterGlitter(Context context, List<Integer> colors, int itemLayout, ColorHistButtons[] colorHistButtons,
                                   ImageView[] colorHistImageButtons, PaletteRVCallback callback) {
        this.context = context;
        this.colors = colors;
        this.itemLayout = itemLayout;
        this.colorHistButtons = colorHistButtons;
        this.colorHistImageButtons = colorHistImageButtons;
        this.callback = callback;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView colorView;
        final View toolsRow;
        final ImageView histView;

        ViewHolder(View view) {
            super(view);
            colorView = view.findViewById(id("colorPaletteImage"));
            toolsRow = view.findViewById(id("colorPickerLayoutRV"));
            histView = view.findViewById(id("colorHist"));
        }
    }

    /**
     * Ids are looked up by name at run time. getIdentifier returns 0 when no id has that name.
     */
    private int id(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just after the colours is the tool row. History slots share the colour
        // type.
        return position == colors.size() ? TOOLS : COLOR;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type inflates the same layout, and onBindViewHolder picks what shows.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // With 10 colours, position 3 gives slot -8 (a colour), position 10 gives slot -1 (the
        // tool row), and position 11 gives slot 0 (the first history slot).
        int slot = position - colors.size() - 1;
        holder.toolsRow.setVisibility(slot == -1 ? View.VISIBLE : View.GONE);
        holder.colorView.setVisibility(slot < -1 ? View.VISIBLE : View.GONE);
        holder.histView.setVisibility(slot >= 0 ? View.VISIBLE : View.GONE);
        if (slot == -1) {
            View glitter = holder.toolsRow.findViewById(id("colorGlitterButton"));
            // The glitter button and its frame are shown here, in case the layout hides them.
            glitter.setVisibility(View.VISIBLE);
            ((View) glitter.getParent()).setVisibility(View.VISIBLE);
            // A rebinding of the tool row hands the callback the newly bound views again.
            callback.setGlitterButton(glitter);
            callback.setColorDropperButton(holder.toolsRow.findViewById(id("colorDropperButton")));
            callback.setColorPickerButton(holder.toolsRow.findViewById(id("colorPickerButton")));
        } else if (slot >= 0) {
            int color = colorHistButtons[slot].getColor();
            holder.histView.setTag(color);
            holder.histView.setBackgroundColor(color);
            // The holder's view is recorded as the slot's button, so later history updates reach
            // the view now on screen.
            colorHistImageButtons[slot] = holder.histView;
        } else {
            holder.colorView.setTag(colors.get(position));
            holder.colorView.setBackgroundColor(colors.get(position));
            // Only the first binding of position 0 chooses the first colour; a rebinding keeps
            // the user's choice.
            if (position == 0 && !firstColorChosen) {
                firstColorChosen = true;
                ((SelectionPalette) context).setColorButtonFromRV(holder.colorView);
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 colours and 5 history slots give 16 items: the colours, one tool row and
        // the slots.
        return colors.size() + colorHistButtons.length + 1;
    }
}
