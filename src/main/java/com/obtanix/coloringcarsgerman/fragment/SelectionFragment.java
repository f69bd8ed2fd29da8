/*
 * Shows one page of a category's picture thumbnails, four slots per page, and reports a tapped
 * picture to the host activity. onCreate reads the page, category and openItems flag from
 * arguments, then parses the category's picture list. onCreateView fills slots imageView0 to
 * imageView3 with the items at the page's offset and hides slots past the end of the list. A
 * reward badge marks a reward picture that has no saved bitmap, unless the page is opened;
 * openItems later hides those badges on an existing view and records the flag for views built
 * afterwards. The host must implement SelectionClickListener.
 */
package com.obtanix.coloringcarsgerman.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.braveren.coloringlib.ImageSaver;
import com.obtanix.coloringcarsgerman.R;
import com.obtanix.coloringcarsgerman.parser.JSONParser;
import com.obtanix.coloringcarsgerman.parser.PictureItem;
import com.obtanix.coloringcarsgerman.util.ImageLoader;

import java.util.ArrayList;

public class SelectionFragment extends Fragment {

    /**
     * Slot count; it must match the imageView0.. ids in the layout, since each slot is looked up
     * by name.
     */
    private static final int ITEMS_PER_PAGE = 4;
    private ArrayList<PictureItem> pictureItems;
    private String category;
    private SelectionClickListener selectionClickListener;
    private ImageLoader imageLoader;
    /**
     * Zero-based page number; page p covers list indices p*4 to p*4+3.
     */
    private int pageI;
    /**
     * Kept so openItems can reach the slots after the view exists; it is null before onCreateView.
     */
    private View fragmentView;
    private boolean openItems = false;

    public SelectionFragment() {

    }


    /**
     * The page index, category and openItems flag go into arguments, where onCreate reads them,
     * so a page that the system re-creates keeps them.
     */
    public static SelectionFragment newInstance(int pageI, String category, boolean openItems) {
        SelectionFragment fragment = new SelectionFragment(openItems);
        Bundle args = new Bundle();
        args.putInt("pageI", pageI);
        args.putString("category", category);
        args.putBoolean("openItems", openItems);
        fragment.setArguments(args);
        return fragment;
    }


    public SelectionFragment(boolean openItems) {
        this.openItems = openItems;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            pageI = getArguments().getInt("pageI");
            category = getArguments().getString("category");
            openItems = getArguments().getBoolean("openItems");
        }
        pictureItems = JSONParser.getInstance().parseJSON(getContext(), category);
        imageLoader = new ImageLoader(getContext());
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.selection_fragment, null);

        RelativeLayout imageView;
        int index;
        String picMname;



        // Example: pageI 2 with 10 items puts indices 8 and 9 in slots 0 and 1, while slots 2 and
        // 3 (indices 10 and 11) are hidden.
        for (int i = 0; i < ITEMS_PER_PAGE; i++) {

            imageView = view.findViewById(getResources().getIdentifier("imageView" + i, "id", getActivity().getPackageName()));

            index = pageI * ITEMS_PER_PAGE + i;
            if (index >= pictureItems.size()) {
                imageView.setVisibility(View.INVISIBLE);
                continue;
            }

            picMname = pictureItems.get(index).getPicMname();
            loadBitmap(picMname, imageView.findViewById(R.id.image));

            // The tag stores the absolute list index, so the click handler reads the item back
            // from the view rather than from the loop variable.
            imageView.setTag(pageI * ITEMS_PER_PAGE + i);
            imageView.setOnClickListener(view1 -> selectionClickListener.onImageClick( pictureItems.get((Integer) view1.getTag())));

            // The badge depends on whether a bitmap with this file name already exists in the
            // category's bitmaps_ directory.
            boolean exist = new ImageSaver(getContext()).
                    setFileName(picMname).
                    setDirectoryName("bitmaps_" + category).exist();

            // The badge shows only when all three hold: the item is a reward, no saved bitmap
            // exists, and the page is not opened.
            if (pictureItems.get(pageI * ITEMS_PER_PAGE + i).isPicReward() & !exist & !openItems)
                imageView.findViewById(R.id.rewarded_badge).setVisibility(View.VISIBLE);


        }

        fragmentView = view;
        return view;
    }


    private void loadBitmap(String picMname, ImageView imageView) {
        imageLoader.loadBitmapToImageSelection(category + "/pic_m/", "bitmaps_" + category, picMname, imageView);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // The host must implement the listener; otherwise attaching fails with a message
            // naming the context.
            selectionClickListener = (SelectionClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + SelectionClickListener.class.getSimpleName());
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        selectionClickListener = null;
    }


    public interface SelectionClickListener {
        void onImageClick(PictureItem pictureItem);
    }


    /**
     * Hides the reward badge on every filled slot, and keeps the page open for a view or a page
     * created later.
     */
    public void openItems() {
        openItems = true;
        if (getArguments() != null) getArguments().putBoolean("openItems", true);
        if (fragmentView == null) return;

        for (int i=0;i<ITEMS_PER_PAGE; i++){

            RelativeLayout imageView = fragmentView.findViewById(getResources().getIdentifier("imageView" + i, "id", getActivity().getPackageName()));

            // Empty slots were hidden in onCreateView, so only filled ones hold a badge to hide.
            if (pageI * ITEMS_PER_PAGE + i >= pictureItems.size()) continue;
            imageView.findViewById(R.id.rewarded_badge).setVisibility(View.INVISIBLE);

        }
    }
}
