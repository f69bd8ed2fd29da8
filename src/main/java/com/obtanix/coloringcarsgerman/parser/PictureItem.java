/*
 * Gson model for one picture entry; the keys id, pic_mini, pic_big and pic_reward fill its four
 * fields.
 */
package com.obtanix.coloringcarsgerman.parser;

import com.google.gson.annotations.SerializedName;

public class PictureItem {

    @SerializedName("id")
    private String pictureId;

    @SerializedName("pic_mini")
    private String picMPath;

    @SerializedName("pic_big")
    private String picBPath;

    /**
     * Stays false when the key is absent, since Gson builds the object with the no-argument
     * constructor.
     */
    @SerializedName("pic_reward")
    private boolean picReward = false;

    public PictureItem() {
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public String getPicBName() {
        return picBPath;
    }

    public void setPicBPath(String picBPath) {
        this.picBPath = picBPath;
    }

    /**
     * Returns the pic_mini value, which SelectionFragment uses both as the thumbnail to load and
     * as the saved bitmap's file name.
     */
    public String getPicMname() {
        return picMPath;
    }

    public void setPicMPath(String picMPath) {
        this.picMPath = picMPath;
    }

    public void setPicReward(boolean picReward) {
        this.picReward = picReward;
    }

    public boolean isPicReward() {
        return picReward;
    }
}
