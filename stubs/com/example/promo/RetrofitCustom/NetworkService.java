package com.example.promo.RetrofitCustom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.example.promo.model.PromoModel;
import com.example.promo.model.PromoModelCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Replacement for the promo client com.example.promo, which no registry serves: fetches the promo
 * list, promo.json under the base URL, with Retrofit and Gson, and answers on the main thread.
 */
public class NetworkService {

    interface PromoApi {
        @GET("promo.json")
        Call<PromoModel> getPromo();
    }

    public void initRetrofit(Context context, String baseUrl, PromoModelCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
        retrofit.create(PromoApi.class).getPromo().enqueue(new Callback<PromoModel>() {
            @Override
            public void onResponse(@NonNull Call<PromoModel> call, @NonNull Response<PromoModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.getPromoModels(response.body());
                } else {
                    callback.loadPromoFailed("HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<PromoModel> call, @NonNull Throwable t) {
                callback.loadPromoFailed(String.valueOf(t.getMessage()));
            }
        });
    }
}
