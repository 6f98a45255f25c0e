/*
 * Keeps one shared map from a string key to a stack of view holders; obtain takes the most
 * recently pushed holder for a key, and clear empties every stack.
 */
package com.mikepenz.materialdrawer.util;

import android.support.v7.widget.RecyclerView;

import java.util.HashMap;
import java.util.Stack;

public class RecycledViewPool {

    private static RecycledViewPool instance = null;
    private HashMap<String, Stack<RecyclerView.ViewHolder>> pool;

    private int maxPoolSize = 3;

    private RecycledViewPool() {
        pool = new HashMap<>();
    }

    public static RecycledViewPool getInstance() {
        if (instance == null) {
            instance = new RecycledViewPool();
        }
        return instance;
    }

    public RecyclerView.ViewHolder obtain(String k) {
        // A missing key or an empty stack gives null, so callers must create a holder themselves.
        if (!pool.containsKey(k) || pool.get(k).size() <= 0)
            return null;

        return pool.get(k).pop();
    }

    public void clear() {
        pool.clear();
    }
}
