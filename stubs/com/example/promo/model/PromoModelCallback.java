package com.example.promo.model;

/**
 * Replacement for the promo client (see NetworkService): the answer to a promo load.
 */
public interface PromoModelCallback {
    void getPromoModels(PromoModel promoModel);

    void loadPromoFailed(String errorMessage);
}
