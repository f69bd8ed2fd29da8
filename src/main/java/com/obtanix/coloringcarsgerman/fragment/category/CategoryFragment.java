/*
 * First category screen with six tiles, category1 to category6, mapped to GERMANY, AMERICA, ITALY,
 * RUSSIA, JAPAN and BONUS. FragmentBase runs the tap animation and then passes the tapped view id
 * to onCategoryClickAction. That method forwards the matching Category to the host's listener.
 */
package com.obtanix.coloringcarsgerman.fragment.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtanix.coloringcarsgerman.R;

public class CategoryFragment extends FragmentBase {


    public CategoryFragment() {
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Loaded before inflation, so the animation exists before any tile is wired for touch.
        initAnimation();
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Wires tiles category1 to category6 to FragmentBase's touch handling.
        for (int i=1; i<=6; i++) initItems(view, i);

    }

    @Override
    void onCategoryClickAction(int clickId) {
        // Ids that match no tile do nothing.
        switch (clickId){
            case R.id.category6:
                getCategoryClickListener().onCategoryClick(Category.BONUS);
                break;
            case R.id.category5:
                getCategoryClickListener().onCategoryClick(Category.JAPAN);
                break;
            case R.id.category4:
                getCategoryClickListener().onCategoryClick(Category.RUSSIA);
                break;
            case R.id.category3:
                getCategoryClickListener().onCategoryClick(Category.ITALY);
                break;
            case R.id.category2:
                getCategoryClickListener().onCategoryClick(Category.AMERICA);
                break;
            case R.id.category1:
                getCategoryClickListener().onCategoryClick(Category.GERMANY);
                break;
        }
    }
}
