package com.example.promo.model;

import java.util.ArrayList;

/**
 * Replacement for the promo client (see NetworkService): the promo list.
 */
public class PromoModel {

    private ArrayList<ItemModel> items = new ArrayList<>();

    public ArrayList<ItemModel> getItems() {
        return items;
    }
}
