// Stand-in backend routes for the start-up (SplashscreenActivity): base key, device check, reverse geocoding.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class CoreRoutes {

    /** A city the geocode route knows: within RANGE_KM of it, addresses are answered from it. */
    private static final class City {
        final String area, city, state, pincode, country, countryCode;
        final double lat, lng;

        City(String area, String city, String state, String pincode, String country, String countryCode, double lat, double lng) {
            this.area = area;
            this.city = city;
            this.state = state;
            this.pincode = pincode;
            this.country = country;
            this.countryCode = countryCode;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private static final double RANGE_KM = 50;

    private static final City[] CITIES = {
            new City("MG Road", "Bengaluru", "Karnataka", "560001", "India", "IN", 12.9716, 77.5946),
            new City("Fort", "Mumbai", "Maharashtra", "400001", "India", "IN", 18.9387, 72.8353),
            new City("Connaught Place", "New Delhi", "Delhi", "110001", "India", "IN", 28.6315, 77.2167),
            new City("Shivajinagar", "Pune", "Maharashtra", "411005", "India", "IN", 18.5308, 73.8475),
            new City("Egmore", "Chennai", "Tamil Nadu", "600008", "India", "IN", 13.0732, 80.2609),
            new City("Westminster", "London", "England", "SW1A 1AA", "United Kingdom", "GB", 51.5014, -0.1419),
            new City("Shoreline", "Mountain View", "California", "94043", "United States", "US", 37.4220, -122.0841),
    };

    public static void register(StubServer server) {
        final String key = newPublicKey();

        // Version code: System property "pla4.version_code" (default 64, the app's own version).
        server.on("get_basekey", request -> StubServer.answer("success", "basekey",
                new JSONObject()
                        .put("version_code", System.getProperty("pla4.version_code", "64"))
                        .put("key", key)));

        server.on("logged_in", request -> {
            JSONObject body = request.json();
            String userId = body.optString("user_id");
            JSONObject user = server.store().users.get(userId);
            if (user == null) {
                return StubServer.answer("error", "unknown_user", "no user " + userId);
            }
            JSONObject device = server.store().devices.get(userId);
            String token = body.optString("device_token_cricket");
            if (device != null && !device.optString("device_token_cricket").equals(token)) {
                return StubServer.answer("success", "expired_device", new JSONObject());
            }
            server.store().devices.put(userId, body);
            return StubServer.answer("success", "normal_device", new JSONObject().put("profile", user));
        });

        server.on("maps/api/geocode/json", request -> {
            String[] latlng = request.param("latlng").split(",");
            return geocode(Double.parseDouble(latlng[0].trim()), Double.parseDouble(latlng[1].trim()));
        });
    }

    /** A base64 X.509 RSA public key, like the licence key the real backend hands out. */
    private static String newPublicKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Google reverse-geocoding answer for the nearest known city, or ZERO_RESULTS. */
    private static JSONObject geocode(double lat, double lng) throws JSONException {
        City nearest = null;
        // Unlike Google's reverse geocoding, which resolves most coordinates to a nearby address,
        // this stub answers only within 50 km of one of its seven fixed cities and otherwise
        // returns ZERO_RESULTS; the nearest city wins, and on a tie the later one in CITIES wins.
        double best = RANGE_KM;
        for (City c : CITIES) {
            double d = distanceKm(lat, lng, c.lat, c.lng);
            if (d <= best) {
                best = d;
                nearest = c;
            }
        }
        JSONArray results = new JSONArray();
        if (nearest != null) {
            JSONObject area = component(nearest.area, nearest.area, "political", "sublocality", "sublocality_level_1");
            JSONObject city = component(nearest.city, nearest.city, "locality", "political");
            JSONObject state = component(nearest.state, nearest.state, "administrative_area_level_1", "political");
            JSONObject country = component(nearest.country, nearest.countryCode, "country", "political");
            JSONObject pincode = component(nearest.pincode, nearest.pincode, "postal_code");
            // The address is always the city's fixed area and postcode, not the street at the
            // queried point. At most two results come back, where Google usually returns several
            // levels of address.
            results.put(result(nearest.area + ", " + nearest.city + ", " + nearest.state + " " + nearest.pincode + ", " + nearest.country,
                    lat, lng, new JSONArray().put(area).put(city).put(state).put(country).put(pincode),
                    "political", "sublocality", "sublocality_level_1"));
            results.put(result(nearest.city + ", " + nearest.state + ", " + nearest.country,
                    nearest.lat, nearest.lng, new JSONArray().put(city).put(state).put(country),
                    "locality", "political"));
        }
        return new JSONObject().put("results", results).put("status", nearest != null ? "OK" : "ZERO_RESULTS");
    }

    private static JSONObject component(String longName, String shortName, String... types) throws JSONException {
        JSONArray typeArray = new JSONArray();
        for (String t : types) {
            typeArray.put(t);
        }
        return new JSONObject().put("long_name", longName).put("short_name", shortName).put("types", typeArray);
    }

    private static JSONObject result(String formatted, double lat, double lng, JSONArray components, String... types) throws JSONException {
        JSONArray typeArray = new JSONArray();
        for (String t : types) {
            typeArray.put(t);
        }
        JSONObject location = new JSONObject().put("lat", lat).put("lng", lng);
        // location_type is always APPROXIMATE here, whereas Google also reports finer precisions
        // such as ROOFTOP.
        return new JSONObject()
                .put("address_components", components)
                .put("formatted_address", formatted)
                .put("geometry", new JSONObject().put("location", location).put("location_type", "APPROXIMATE"))
                .put("types", typeArray);
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
