/*
 * Callback the host activity implements to receive the tapped Category.
 */
package com.obtanix.coloringcarsgerman.fragment.category;

public interface CategoryClickListener {
    void onCategoryClick(Category category);
}
