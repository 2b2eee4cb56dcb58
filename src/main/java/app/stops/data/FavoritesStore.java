/*
 * Keeps the favourite stops in memory and writes the whole list, by Java serialization, to the
 * file "favorites" in the app's files folder. The constructor loads the file if it exists. add and
 * remove rewrite the file after each change. getInstance shares one copy, but the constructor is
 * public, and a new instance rereads the file.
 */
package app.stops.data;

import android.content.Context;

import app.stops.AppTags;
import app.stops.SingletonHolder;

import common.util.AppUtils;

import it.paologodino.busuniversal.model.Stop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The favourite stops, saved to a file in the app's files folder.
 */
public final class FavoritesStore {

    private static final SingletonHolder<FavoritesStore, Context> HOLDER =
            new SingletonHolder<>(FavoritesStore::new);

    /**
     * Changes made straight to this list reach the file only at the next save.
     */
    public final ArrayList<Stop> stops = new ArrayList<>();
    private final File file;

    public FavoritesStore(Context context) {
        file = new File(context.getFilesDir(), "favorites");
        // With no file the list starts empty. An unreadable file is logged and also leaves it
        // empty.
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                stops.addAll((Collection<Stop>) in.readObject());
            } catch (IOException | ClassNotFoundException e) {
                AppUtils.logError(AppTags.TAG, e, "FavoritesStore");
            }
        }
    }

    public static FavoritesStore getInstance(Context context) {
        return HOLDER.get(context);
    }

    /**
     * Linear scan by id; true as soon as one stop matches.
     */
    public boolean isFavorite(String stopId) {
        for (Stop s : stops) {
            if (s.getId().equals(stopId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds no duplicate check, so adding the same stop twice stores it twice.
     */
    public void add(Stop stop) {
        stops.add(stop);
        save();
    }

    public void remove(String stopId) {
        // Walks backwards so a removal does not shift indexes still to be visited. Every stop with
        // the id is removed, and the file is rewritten even when none matched.
        for (int i = stops.size() - 1; i >= 0; i--) {
            if (stops.get(i).getId().equals(stopId)) {
                stops.remove(i);
            }
        }
        save();
    }

    /**
     * Write errors are only logged; the list in memory keeps the change either way.
     */
    public synchronized void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(stops);
        } catch (IOException e) {
            AppUtils.logError(AppTags.TAG, e, "FavoritesStore");
        }
    }
}
