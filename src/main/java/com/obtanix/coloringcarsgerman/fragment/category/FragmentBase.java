/*
 * Shared tap handling for the category tile screens. A subclass calls initAnimation in
 * onCreateView and initItems for each tile in onViewCreated. onTouch then starts the scale
 * animation on ACTION_DOWN, stores the tile id and blocks further taps. When the animation ends,
 * it calls the subclass's onCategoryClickAction with that id. The host activity must implement
 * CategoryClickListener, which subclasses reach through getCategoryClickListener.
 */
package com.obtanix.coloringcarsgerman.fragment.category;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.obtanix.coloringcarsgerman.R;
import com.obtanix.coloringcarsgerman.util.AnimationListenerAdapter;

public abstract class FragmentBase extends Fragment implements View.OnTouchListener {

    abstract void onCategoryClickAction(int clickId);

    private CategoryClickListener categoryClickListener;
    private Animation animScale;
    private boolean blockedClick = false;
    /**
     * Id of the tile whose animation is running; one field is enough because taps stay blocked
     * until the animation ends.
     */
    private int clickId;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            categoryClickListener = (CategoryClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + CategoryClickListener.class.getSimpleName());
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        categoryClickListener = null;
    }


    CategoryClickListener getCategoryClickListener(){
        return categoryClickListener;
    }

    void initAnimation(){
        animScale = AnimationUtils.loadAnimation(getContext(), R.anim.tap_category);
        animScale.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // Cleared before dispatch so taps work again after the action. A fragment
                // detached meanwhile has no listener left, so the tap is dropped.
                blockedClick = false;
                if (categoryClickListener != null) onCategoryClickAction(clickId);
            }
        });
    }


    void initItems(View view, int id){
        // Tiles are found by the resource name "category" plus the number, so 7 gives category7.
        View imageView = view.findViewById(getResources().getIdentifier("category" + id, "id", getActivity().getPackageName()));
        imageView.setOnTouchListener(this);
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Other actions return false, so they are not consumed.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) return false;
        // Before initAnimation, or while an animation runs, the press is consumed with no action,
        // so a tile cannot fire twice.
        if (animScale == null || blockedClick) return true;
        blockedClick = true;
        clickId = view.getId();
        view.startAnimation(animScale);
        return true;
    }
}
