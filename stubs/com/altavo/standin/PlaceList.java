/*
 * Part of the place-search stand-ins (the Places autocomplete stand-in,
 * stubs/com/google/android/libraries/places, and the HERE search stand-in, stubs/com/here/sdk/search):
 * the places that those services find are on their makers' servers, which can't be had here. Both
 * search one small place list of this machine instead, places.csv beside this class (on the class
 * path): a place is found when each word of the text typed is in its name or address, whatever
 * the case and accents, and the places found come nearest the given centre first.
 */
package com.altavo.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class PlaceList {

    /** A place of the list: its name, position and address parts (an empty part is ""). */
    public static final class Place {
        /** Its line in the list, as an id. */
        public final String id;
        public final String name;
        public final double latitude;
        public final double longitude;
        public final String houseNumOrName;
        public final String street;
        public final String postalCode;
        public final String city;

        Place(String id, String[] f) {
            this.id = id;
            name = f[0];
            latitude = Double.parseDouble(f[1]);
            longitude = Double.parseDouble(f[2]);
            houseNumOrName = f[3];
            street = f[4];
            postalCode = f[5];
            city = f[6];
        }

        private String words() {
            return plain(name + " " + houseNumOrName + " " + street + " " + postalCode + " " + city);
        }
    }

    private PlaceList() {
    }

    /**
     * The places for the text typed, nearest the centre (degrees) first, at most max of them.
     * Throws IOException when the list can't be read.
     */
    public static List<Place> find(String text, double centreLat, double centreLon, int max) throws IOException {
        List<Place> found = new ArrayList<>();
        if (text.trim().isEmpty()) return found;
        String[] words = plain(text).trim().split("\\s+");
        for (Place p : read()) {
            boolean all = true;
            for (String w : words) all &= p.words().contains(w);
            if (all) found.add(p);
        }
        // Places are ordered by distance alone, while the real search services also weigh how well
        // each place matches the text.
        found.sort(Comparator.comparingDouble(p -> GreatCircle.metres(centreLat, centreLon, p.latitude, p.longitude)));
        return found.size() > max ? found.subList(0, max) : found;
    }

    private static List<Place> read() throws IOException {
        InputStream in = PlaceList.class.getResourceAsStream("places.csv");
        if (in == null) throw new IOException("no place list places.csv");
        List<Place> places = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            int n = 0;
            for (String line; (line = r.readLine()) != null; ) {
                n++;
                // The id is the line's number in places.csv, so it changes when lines above it are
                // added or removed; it looks nothing like the ids the real services give.
                if (!line.isEmpty() && !line.startsWith("#")) places.add(new Place("standin:" + n, line.split(";", -1)));
            }
        }
        return places;
    }

    /** Lower case without accents, so that "geneve" finds "Genève". */
    private static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
