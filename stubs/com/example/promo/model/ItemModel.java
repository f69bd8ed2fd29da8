package com.example.promo.model;

/**
 * Replacement for the promo client (see NetworkService): one promoted app, its package name and
 * its icon's path under the promo URL.
 */
public class ItemModel {

    private String app;
    private String icon;

    public String getApp() {
        return app;
    }

    public String getIcon() {
        return icon;
    }
}
