/*
 * Reads purchase state from a list of product ids and maps a category name to its standard product
 * id. All methods are static and keep no state.
 */
package com.obtanix.coloringcarsgerman.util;

import com.obtanix.coloringcarsgerman.fragment.category.Category;

import java.util.List;

public class PurchasedHelper {

    /**
     * Entries must be non-null, since each one is compared with equals. An empty list gives false.
     */
    public static boolean isPremiumPurchased(List<String> secondRestoredPurchases) {
        for (String sku : secondRestoredPurchases) {
            if (sku.equals("p_premium")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any one of the four category products is enough to return true.
     */
    public static boolean isStandardPurchased(List<String> secondRestoredPurchases) {
        for (String sku : secondRestoredPurchases) {
            switch (sku) {
                case "p_space_standart":
                case "p_train_standart":
                case "p_tractor_standart":
                case  "p_motorbike_standart": return true;
            }

        }
        return false;
    }

    /**
     * Compares the name against each Category constant's toString. Any other value, null included,
     * gives an empty string.
     */
    public static String getSkuByTheCategory(String category) {
        String sku;

        if (Category.MOTORBIKE.toString().equals(category)) {
            sku = "p_motorbike_standart";
        } else if (Category.SPACE.toString().equals(category)) {
            sku = "p_space_standart";
        } else if (Category.TRAIN.toString().equals(category)) {
            sku = "p_train_standart";
        } else if (Category.TRACTOR.toString().equals(category)) {
            sku = "p_tractor_standart";
        } else sku = "";

        return sku;
    }
}
