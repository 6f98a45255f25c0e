/*
 * Gives each Identifyable item that still has identifier -1 a generated identifier from one shared
 * atomic counter; the list and varargs forms do this for every item and return the same
 * collection.
 */
package com.mikepenz.materialdrawer.util;

import com.mikepenz.materialdrawer.model.interfaces.Identifyable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DrawerIdHelper {

    /**
     * Starts at 2000000000, so the first generated id is 2000000001; incrementAndGet hands out
     * distinct values even across threads.
     */
    private static AtomicInteger idCounter = new AtomicInteger(2000000000);

    public static <T extends Identifyable> T ensureIdentifier(T item) {
        if (item.getIdentifier() == -1) {
            item.withIdentifier(idCounter.incrementAndGet());
        }
        return item;
    }

    public static <T extends Identifyable> ArrayList<T> ensureIdentifiers(ArrayList<T> items) {
        for (T item : items) {
            ensureIdentifier(item);
        }
        return items;
    }

    public static <T extends Identifyable> T[] ensureIdentifiers(T... items) {
        for (T item : items) {
            ensureIdentifier(item);
        }
        return items;
    }
}
