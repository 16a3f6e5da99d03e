// Stand-in replacement of the app's web service: loads its data files (catalogue, countries, cities).
package yoldas.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The read-only data of the server, from the class path folder /server-data/ or else from the
 * folder stubs/server/data: catalogue.json (VehicleTypes, Brands, Models, EngineTypes, Colors,
 * ExpenseTypes), countries.json and cities.json. Named entries carry a Turkish ("Tr") and an
 * English ("En") name.
 */
public class Data {

    public final JSONObject catalogue;
    public final JSONArray countries, cities;

    public Data() throws IOException {
        try {
            catalogue = new JSONObject(read("catalogue.json"));
            countries = new JSONArray(read("countries.json"));
            cities = new JSONArray(read("cities.json"));
        } catch (JSONException ex) {
            throw new IOException(ex);
        }
    }

    private static String read(String name) throws IOException {
        try (InputStream in = Data.class.getResourceAsStream("/server-data/" + name)) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return Files.readString(Path.of("stubs", "server", "data", name));
    }

    /** The Turkish name for language "tr", the English one otherwise. */
    public static String name(JSONObject entry, String language) {
        return entry.optString("tr".equals(language) ? "Tr" : "En");
    }

    public JSONArray list(String key) {
        return catalogue.optJSONArray(key);
    }

    public static List<JSONObject> items(JSONArray array) {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) items.add(array.optJSONObject(i));
        return items;
    }

    /** The entry of the array with the given Id, or null. */
    public static JSONObject byId(JSONArray array, int id) {
        for (JSONObject entry : items(array)) {
            if (entry.optInt("Id") == id) return entry;
        }
        return null;
    }

    public JSONObject countryByIso(String iso) {
        for (JSONObject country : items(countries)) {
            if (country.optString("Iso").equals(iso)) return country;
        }
        return null;
    }

    public JSONObject nearestCity(double latitude, double longitude) {
        JSONObject nearest = null;
        double nearestKm = Double.MAX_VALUE;
        for (JSONObject city : items(cities)) {
            double km = Store.distanceKm(latitude, longitude, city.optDouble("Latitude"), city.optDouble("Longitude"));
            if (km < nearestKm) {
                nearest = city;
                nearestKm = km;
            }
        }
        return nearest;
    }

    /** The city of that name, with case and Turkish letters ignored ("istanbul" finds "İstanbul"), or null. */
    public JSONObject cityByName(String name) {
        for (JSONObject city : items(cities)) {
            if (plain(city.optString("Name")).equals(plain(name))) return city;
        }
        return null;
    }

    /** Lower case, without accents, with the Turkish dotless and dotted i as plain i. */
    static String plain(String text) {
        String folded = text.trim().replace('ı', 'i').replace('İ', 'I');
        return Normalizer.normalize(folded, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
