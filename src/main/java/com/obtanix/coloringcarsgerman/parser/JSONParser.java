/*
 * Loads a category's picture list from a JSON asset with Gson and returns its items. getInstance
 * builds a new parser on each call, so the parsed Pictures is cached only within that instance.
 */
package com.obtanix.coloringcarsgerman.parser;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class JSONParser {
    private Pictures pictures;
    private static JSONParser jsonParser;

    private JSONParser() {
    }

    public static JSONParser getInstance() {
        return new JSONParser();
    }


    public ArrayList<PictureItem> parseJSON(Context context, String category) {

        if (pictures == null)
            // For example, category "train" reads pictures/train/config/pictures_data.json. The
            // stream is closed when parsing ends, whether or not it succeeds.
            try (InputStream inputStream = context.getAssets().open("pictures/" + category + "/config/pictures_data.json")) {
                Gson gson = new Gson();

                // Gson fills Pictures from the top-level "pictures" array and maps each entry
                // through PictureItem's serialized names.
                pictures = gson.fromJson(new InputStreamReader(inputStream), Pictures.class);

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        else
            return pictures.getPictures();

        return pictures.getPictures();
    }
}
