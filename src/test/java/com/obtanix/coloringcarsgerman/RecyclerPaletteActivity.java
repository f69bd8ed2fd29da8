package com.obtanix.coloringcarsgerman;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.braveren.coloringlib.Sound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * A subclass that uses the library's calls that the app does not make: the RecyclerView palette
 * (with the glitter adapter when glitter is set) and the library's own sound list.
 */
public class RecyclerPaletteActivity extends ColoringActivity {

    static boolean glitter;
    RecyclerView palette;

    @Override
    protected TypeAdapterRV getRvAdapter() {
        return glitter ? TypeAdapterRV.GLITTER : TypeAdapterRV.DEFAULT;
    }

    @Override
    protected void pictureLoading() {
        setSound(new ArrayList<>(Collections.singletonList(Sound.SoundType.CLICK)));
        palette = new RecyclerView(this);
        ((ViewGroup) findViewById(R.id.pagerPalette).getParent()).addView(palette, 0, new ViewGroup.LayoutParams(240, 600));
        setResourcesRecyclerView(palette, R.layout.palette_rv_item);
        rvOrientation(RV.VERTICAL);
        initRV(coloring, Arrays.asList(0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF000000), 4);
    }
}
