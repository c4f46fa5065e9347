// Stand-in for the merchant SDK's card-reader library: PIN+ command helpers.
package com.fenvevo.readerlib.pinplus.util;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the PIN+ commands.
 */
public final class Utils {

    private Utils() {
    }

    /** Each command with the timeout at the same place; the shorter list decides the length. */
    public static List<Pair<String, Integer>> merge(List<String> messages, List<Integer> timeouts) {
        List<Pair<String, Integer>> merged = new ArrayList<Pair<String, Integer>>();
        for (int i = 0; i < Math.min(messages.size(), timeouts.size()); i++) {
            merged.add(new Pair<String, Integer>(messages.get(i), timeouts.get(i)));
        }
        return merged;
    }
}
