/*
 * Shows a list of promo images in a RecyclerView, one image view per item, each loaded with Glide
 * from a base URL followed by the item's icon name. Every row is tagged with the item's app value
 * so that one shared click listener can tell the rows apart.
 */
package com.obtanix.coloringcarsgerman.promo;

import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.promo.model.ItemModel;
import com.obtanix.coloringcarsgerman.R;

import java.util.ArrayList;

public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.ViewHolder> {

    /**
     * The list is kept by reference, so item count and binding follow whatever the caller's list
     * holds.
     */
    ArrayList<ItemModel> dataList;

    /**
     * Base address joined directly to each icon name, so it needs its own trailing separator.
     */
    private String url;

    View.OnClickListener clickListener;

    public PromoAdapter(ArrayList<ItemModel> dataList, String url, View.OnClickListener clickListener){
        this.url=url;
        this.dataList=dataList;
        this.clickListener=clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Both branches return the position itself, so every row has its own view type and a
        // holder is only recycled for the same position.
        if (position==2) return 2;
        return position;
    }

    @NonNull
    @Override
    public PromoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_item_many, parent, false);

        return new PromoAdapter.ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewHolder;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewHolder=itemView.findViewById(R.id.promo_item);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Log.i("KLIM_LOG", "load promo "+url+dataList.get(position).getIcon());
        ImageView imageCit=holder.imageViewHolder;
        // The tag is what the shared listener can read through the clicked view's getTag() to know
        // which app was picked.
        imageCit.setTag(dataList.get(position).getApp());
        Glide.with(imageCit).asDrawable().load(Uri.parse(url+ dataList.get(position).getIcon())).into(imageCit);
        // With a null listener nothing is attached and the images are not clickable.
        if (clickListener!=null) imageCit.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
