/*
 * Second category screen with four tiles, category7 to category10, mapped to TRAIN, TRACTOR,
 * MOTORBIKE and SPACE. FragmentBase animates each tap and then calls onCategoryClickAction with
 * the tapped view id.
 */
package com.obtanix.coloringcarsgerman.fragment.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtanix.coloringcarsgerman.R;

public class BonusFragment extends FragmentBase {

    public BonusFragment() {
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The tap animation is loaded before the view exists, so touches never find it unset.
        initAnimation();
        return inflater.inflate(R.layout.fragment_category_bonus, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // i+6 turns 1..4 into the tile ids category7 to category10.
        for (int i=1; i<=4; i++) initItems(view, i+6);
    }


    @Override
    void onCategoryClickAction(int clickId) {
        // Ids outside the four tiles fall through and do nothing.
        switch (clickId){
            case R.id.category10:
                getCategoryClickListener().onCategoryClick(Category.SPACE);
                break;
            case R.id.category9:
                getCategoryClickListener().onCategoryClick(Category.MOTORBIKE);
                break;
            case R.id.category8:
                getCategoryClickListener().onCategoryClick(Category.TRACTOR);
                break;
            case R.id.category7:
                getCategoryClickListener().onCategoryClick(Category.TRAIN);
                break;
        }
    }
}
