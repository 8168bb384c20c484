/*
 * Keeps the favorite channels in one process-wide singleton backed by favorite.json in internal
 * app storage. InitDataBase must run first, because every other static method reaches the file
 * through the stored Context. LoadFavoriteDataBase parses the file into FavoriteItem objects once,
 * after seeding it through FileHelper when it is absent. addToFavorite appends an item and
 * rewrites the whole file with Gson. Duplicate checks and lookups go through FavoriteItem.equals,
 * so items sharing a ChannelId count as one entry.
 */
package com.fenrivan.movies32.v1.favorite;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrivan.movies32.v1.helpers.FileHelper;
import com.fenrivan.movies32.v1.helpers.ToastHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteDataBase {
    // Singleton instance
    private static final FavoriteDataBase ourInstance = new FavoriteDataBase();
    /**
     * Set only by InitDataBase; readJSON and saveJson use it to locate favorite.json.
     */
    private Context context;
    private List<FavoriteItem> favoriteItems = new ArrayList<>();
    /**
     * Becomes true only after the whole array parses, so a failed read or parse leaves it false
     * and the next load call tries again.
     */
    private boolean isLoaded = false;

    static FavoriteDataBase getInstance() {
        return ourInstance;
    }

    private FavoriteDataBase() {
    }

    public static void InitDataBase(Context context) {
        ourInstance.context = context;
    }

    private static String readJSON() {
        // copy the default file into internal app storage if it doesn't exist yet
        if (!FileHelper.checkIfFileExist(ourInstance.context, "favorite.json")) {
            FileHelper.copyFile(ourInstance.context, "favorite.json", "favorite.json", false);
        }
        String json = null;
        try {
            File file = ourInstance.context.getFileStreamPath("favorite.json");
            InputStream is = new FileInputStream(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // On an IOException json stays null, which LoadFavoriteDataBase treats as a failed
            // read.
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return json;
    }

    public static void saveJson() {
        // Save back to json file
        try {
            Gson gson = new Gson();
            // Gson writes the public Name and ChannelId fields under those names, the same keys
            // LoadFavoriteDataBase reads back.
            String jsonStr = gson.toJson(ourInstance.favoriteItems);
            File file = ourInstance.context.getFileStreamPath("favorite.json");
            // FileWriter without the append flag truncates, so each save replaces the file with
            // the full current list.
            FileWriter fw = new FileWriter(file);
            fw.write(jsonStr);
            fw.flush();
            fw.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public static void LoadFavoriteDataBase() {
        if (!ourInstance.isLoaded) {
            // Read json and parse data
            String json = readJSON();
            // Reading failed and was printed; a later call reads again
            if (json == null) return;
            // Drop entries kept from an earlier parse that failed part way
            ourInstance.favoriteItems.clear();
            try {
                JSONArray jsonArr = new JSONArray(json);
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject favoriteObj = jsonArr.getJSONObject(i);
                    // getString throws JSONException when either key is missing, which stops the
                    // loop with the items read so far still in the list and isLoaded false.
                    ourInstance.favoriteItems.add(new FavoriteItem(favoriteObj.getString("Name"),
                            favoriteObj.getString("ChannelId")));
                }
                ourInstance.isLoaded = true;
            } catch (JSONException e) {
                ToastHelper.ShowToastNotification(ourInstance.context, "Error parsing data...", Toast.LENGTH_LONG);
            }
        }
    }

    public static boolean isLoaded() {
        return ourInstance.isLoaded;
    }

    public static List<FavoriteItem> getFavoriteList() {
        // Returns the live list itself, so a caller's edits change what the next saveJson writes.
        return ourInstance.favoriteItems;
    }

    public static boolean addToFavorite(FavoriteItem item) {
        // Matching uses ChannelId only: ("B","42") is refused when ("A","42") is stored, returning
        // false without saving.
        if (ourInstance.favoriteItems.contains(item)) {
            return false;
        } else {
            ourInstance.favoriteItems.add(item);
            saveJson();
            return true;
        }
    }

    /**
     * Returns the stored instance equal to the probe, so a probe holding only a ChannelId yields
     * the stored item with its Name; null when nothing matches.
     */
    public static FavoriteItem getFavoriteItem(FavoriteItem itemForFind) {
        if (ourInstance.favoriteItems.contains(itemForFind)) {
            int index = ourInstance.favoriteItems.indexOf(itemForFind);
            return ourInstance.favoriteItems.get(index);
        } else return null;
    }
}
