// Stand-in for the badan web service: the places, wells and menus of badan-data.json, and the
// replies the service computes from them.
package badan.service;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class BadanData {

    static final double AROUND_KM = 2;
    static final double GEOLOCATE_KM = 20;
    static final double DRILL_NEAR_KM = 10;

    static class Office {
        String who;
        String telephone;
    }

    static class Province {
        int id;
        int code;
        String name;
        double lat, lon;
        String areaColor;
        double[][] areaPoint;
        double costPerMetreSelf, costPerMetrePrivate, metresPerDay;
        Office office;
        List<Amphoe> amphoes;
    }

    static class Amphoe {
        int id;
        int code;
        String name;
        List<Tambon> tambons;
        transient Province province;
    }

    static class Tambon {
        int id;
        int code;
        String name;
        double lat, lon;
        transient Amphoe amphoe;

        String place() {
            return "ต." + name + " อ." + amphoe.name + " จ." + amphoe.province.name;
        }
    }

    static class Well {
        int wellId;
        int typeId;
        String number, village;
        int tambonCode;
        double lat, lon, deep, yield;
        String quality, potential, status, dateFinish, projectName;
        List<Map<String, String>> observerImage;
        transient Tambon tambon;

        String location() {
            return village + " " + tambon.place();
        }
    }

    Map<String, String> wellTypes;
    Map<String, String> qualityImages;
    List<Province> provinces;
    List<Well> wells;
    JsonArray contact;
    JsonObject address;
    JsonArray provinceMapping;
    JsonArray knowledge;

    private transient Map<Integer, Tambon> tambons;

    static BadanData load() {
        Reader reader = new InputStreamReader(BadanData.class.getResourceAsStream("/badan-data.json"),
                StandardCharsets.UTF_8);
        BadanData data = new Gson().fromJson(reader, BadanData.class);
        data.tambons = new HashMap<>();
        for (Province province : data.provinces) {
            for (Amphoe amphoe : province.amphoes) {
                amphoe.province = province;
                for (Tambon tambon : amphoe.tambons) {
                    tambon.amphoe = amphoe;
                    data.tambons.put(tambon.code, tambon);
                }
            }
        }
        for (Well well : data.wells) {
            well.tambon = data.tambons.get(well.tambonCode);
        }
        return data;
    }

    // ---- badanProvince, badanAmpher, badantambol

    JsonObject provinceList() {
        JsonArray list = new JsonArray();
        for (Province province : provinces) {
            JsonObject item = new JsonObject();
            item.addProperty("province_name", province.name);
            item.addProperty("province_code", province.code);
            item.addProperty("province_id", province.id);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("province_list", list);
        return reply;
    }

    JsonObject ampherList(int provinceCode) {
        JsonArray list = new JsonArray();
        Province province = provinceByCode(provinceCode);
        if (province != null) {
            for (Amphoe amphoe : province.amphoes) {
                JsonObject item = new JsonObject();
                item.addProperty("ampher_name", amphoe.name);
                item.addProperty("ampher_code", amphoe.code);
                item.addProperty("ampher_id", amphoe.id);
                list.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("ampher_list", list);
        return reply;
    }

    JsonObject tambolList(int ampherCode) {
        JsonArray list = new JsonArray();
        for (Province province : provinces) {
            for (Amphoe amphoe : province.amphoes) {
                if (amphoe.code == ampherCode) {
                    for (Tambon tambon : amphoe.tambons) {
                        JsonObject item = new JsonObject();
                        item.addProperty("tambol_name", tambon.name);
                        item.addProperty("tambol_code", tambon.code);
                        item.addProperty("tambol_id", tambon.id);
                        list.add(item);
                    }
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("tambol_list", list);
        return reply;
    }

    // ---- SearchBadan

    /** The wells of a province, narrowed to an amphoe and a tambon when those codes are not 0. */
    JsonObject searchByCode(int provinceCode, int ampherCode, int tambolCode) {
        List<Well> found = new ArrayList<>();
        for (Well well : wells) {
            Tambon tambon = well.tambon;
            if (tambon.amphoe.province.code == provinceCode
                    && (ampherCode == 0 || tambon.amphoe.code == ampherCode)
                    && (tambolCode == 0 || tambon.code == tambolCode)) {
                found.add(well);
            }
        }
        return searchReply(found, provinceByCode(provinceCode));
    }

    /** The wells within 2 km; the area is the named province, else the one around the point. */
    JsonObject searchAround(double lat, double lon, String provinceName) {
        List<Well> found = new ArrayList<>();
        for (Well well : wells) {
            if (km(lat, lon, well.lat, well.lon) <= AROUND_KM) {
                found.add(well);
            }
        }
        Province province = provinceByName(provinceName);
        return searchReply(found, province != null ? province : provinceAt(lat, lon));
    }

    private JsonObject searchReply(List<Well> found, Province province) {
        JsonArray points = new JsonArray();
        for (Well well : found) {
            JsonObject point = new JsonObject();
            point.addProperty("wellId", well.wellId);
            point.addProperty("typeId", well.typeId);
            point.addProperty("typeName", wellTypes.get(Integer.toString(well.typeId)));
            point.addProperty("location", well.location());
            point.addProperty("lat", well.lat);
            point.addProperty("lon", well.lon);
            points.add(point);
        }
        JsonArray area = new JsonArray();
        if (province != null) {
            // The outline goes out closed, with points at most 5 km apart: the app starts a new
            // ring where two points are 6 km or more apart.
            double[][] corners = province.areaPoint;
            for (int i = 0; i <= corners.length; i++) {
                double[] from = corners[Math.max(i - 1, 0)], to = corners[i % corners.length];
                int steps = Math.max(1, (int) Math.ceil(km(from[0], from[1], to[0], to[1]) / 5));
                for (int step = i == 0 ? steps : 1; step <= steps; step++) {
                    JsonObject point = new JsonObject();
                    point.addProperty("lat", from[0] + (to[0] - from[0]) * step / steps);
                    point.addProperty("lon", from[1] + (to[1] - from[1]) * step / steps);
                    area.add(point);
                }
            }
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("wellCount", Integer.toString(found.size()));
        if (found.isEmpty() || province == null) {
            for (String key : new String[]{"deepAVG", "volumeWater", "costDrillingSelf",
                    "costDrillingPrivate", "durationDrilling", "potentialWater"}) {
                detail.addProperty(key, "-");
            }
        } else {
            double deep = average(found, true);
            detail.addProperty("deepAVG", number(deep) + " เมตร");
            detail.addProperty("volumeWater", number(average(found, false)) + " ลบ.ม./ชม.");
            detail.addProperty("costDrillingSelf", number(Math.round(deep * province.costPerMetreSelf)) + " บาท");
            detail.addProperty("costDrillingPrivate", number(Math.round(deep * province.costPerMetrePrivate)) + " บาท");
            detail.addProperty("durationDrilling", days(deep, province) + " วัน");
            List<String> potentials = new ArrayList<>();
            for (Well well : found) {
                potentials.add(well.potential);
            }
            detail.addProperty("potentialWater", mostCommon(potentials));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("areaColor", province != null ? province.areaColor : "");
        reply.add("areaPoint", area);
        reply.add("point", points);
        reply.add("detail", detail);
        return reply;
    }

    // ---- wellDetail

    /** The well's data, or an empty object (the app's "no data") for an unknown id. */
    JsonObject wellDetail(String wellId, String base) {
        JsonObject reply = new JsonObject();
        for (Well well : wells) {
            if (Integer.toString(well.wellId).equals(wellId.trim())) {
                reply.addProperty("location", well.location());
                reply.addProperty("number", well.number);
                reply.addProperty("deep", number(well.deep) + " เมตร");
                reply.addProperty("dateFinish", well.dateFinish);
                reply.addProperty("type", wellTypes.get(Integer.toString(well.typeId)));
                reply.addProperty("status", well.status);
                reply.addProperty("potential", well.potential);
                reply.addProperty("projectName", well.projectName);
                JsonArray images = new JsonArray();
                for (Map<String, String> image : well.observerImage) {
                    JsonObject item = new JsonObject();
                    item.addProperty("station_no", image.get("station_no"));
                    item.addProperty("image_path", base + image.get("image_path"));
                    images.add(item);
                }
                reply.add("observerImage", images);
            }
        }
        return reply;
    }

    // ---- geolocate, drillService

    JsonObject geolocate(double lat, double lng) {
        Tambon tambon = tambonNear(lat, lng);
        JsonObject reply = new JsonObject();
        reply.addProperty("tumbon_code", tambon != null ? Integer.toString(tambon.code) : "");
        reply.addProperty("ampher_code", tambon != null ? Integer.toString(tambon.amphoe.code) : "");
        reply.addProperty("province_code", tambon != null ? Integer.toString(tambon.amphoe.province.code) : "");
        reply.addProperty("province_name", tambon != null ? tambon.amphoe.province.name : "");
        reply.addProperty("location", tambon != null ? tambon.place() : "");
        return reply;
    }

    /** An estimate from the wells within 10 km, and the office of the province there. */
    JsonObject drillEstimate(double lat, double lng, String base) {
        Tambon tambon = tambonNear(lat, lng);
        Province province = tambon != null ? tambon.amphoe.province : provinceAt(lat, lng);
        List<Well> near = new ArrayList<>();
        List<String> qualities = new ArrayList<>();
        for (Well well : wells) {
            if (km(lat, lng, well.lat, well.lon) <= DRILL_NEAR_KM) {
                near.add(well);
                qualities.add(well.quality);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("location", tambon != null ? tambon.place() : "");
        if (near.isEmpty()) {
            for (String key : new String[]{"deep_drill", "deep_cost", "drill_time", "quantity", "quality"}) {
                reply.addProperty(key, "-");
            }
            reply.addProperty("quality_image", "");
        } else {
            double deep = average(near, true);
            String quality = mostCommon(qualities);
            reply.addProperty("deep_drill", number(deep) + " เมตร");
            reply.addProperty("deep_cost", number(Math.round(deep * province.costPerMetreSelf)) + " บาท");
            reply.addProperty("drill_time", days(deep, province) + " วัน");
            reply.addProperty("quantity", number(average(near, false)) + " ลบ.ม./ชม.");
            reply.addProperty("quality", quality);
            String image = qualityImages.get(quality);
            reply.addProperty("quality_image", image != null ? base + image : "");
        }
        JsonObject contact = new JsonObject();
        contact.addProperty("who", province.office.who);
        contact.addProperty("telephone", province.office.telephone);
        reply.add("contact", contact);
        return reply;
    }

    // ---- places and figures

    Province provinceByCode(int code) {
        for (Province province : provinces) {
            if (province.code == code) {
                return province;
            }
        }
        return null;
    }

    /** Matches "เชียงใหม่", "จังหวัดเชียงใหม่" or "จ.เชียงใหม่"; null for no or an unknown name. */
    private Province provinceByName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        String bare = name.trim().replaceFirst("^(จังหวัด|จ\\.)\\s*", "");
        for (Province province : provinces) {
            if (province.name.equals(bare)) {
                return province;
            }
        }
        return null;
    }

    /** The province whose outline holds the point, else the one with the nearest centre. */
    private Province provinceAt(double lat, double lon) {
        Province nearest = null;
        for (Province province : provinces) {
            if (inside(province.areaPoint, lat, lon)) {
                return province;
            }
            if (nearest == null || km(lat, lon, province.lat, province.lon) < km(lat, lon, nearest.lat, nearest.lon)) {
                nearest = province;
            }
        }
        return nearest;
    }

    /** The tambon with the nearest centre within 20 km, or null. */
    private Tambon tambonNear(double lat, double lon) {
        Tambon nearest = null;
        double best = GEOLOCATE_KM;
        for (Tambon tambon : tambons.values()) {
            double distance = km(lat, lon, tambon.lat, tambon.lon);
            if (distance <= best) {
                best = distance;
                nearest = tambon;
            }
        }
        return nearest;
    }

    private static boolean inside(double[][] outline, double lat, double lon) {
        boolean in = false;
        for (int i = 0, j = outline.length - 1; i < outline.length; j = i++) {
            if ((outline[i][0] > lat) != (outline[j][0] > lat)
                    && lon < (outline[j][1] - outline[i][1]) * (lat - outline[i][0]) / (outline[j][0] - outline[i][0]) + outline[i][1]) {
                in = !in;
            }
        }
        return in;
    }

    /** Great-circle distance in km (haversine). */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Average depth (deep true) or yield of the wells. */
    private static double average(List<Well> wells, boolean deep) {
        double sum = 0;
        for (Well well : wells) {
            sum += deep ? well.deep : well.yield;
        }
        return sum / wells.size();
    }

    private static long days(double deep, Province province) {
        return (long) Math.ceil(deep / province.metresPerDay);
    }

    private static String mostCommon(List<String> values) {
        Map<String, Integer> counts = new HashMap<>();
        String best = values.get(0);
        for (String value : values) {
            Integer count = counts.get(value);
            counts.put(value, count == null ? 1 : count + 1);
            if (counts.get(value) > counts.get(best)) {
                best = value;
            }
        }
        return best;
    }

    static String number(double value) {
        return new DecimalFormat("#,##0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** A copy of the menu with each path link made absolute and, when asked, a fileSize in MB. */
    static JsonElement withLinks(JsonElement element, String base, boolean sizes) {
        JsonElement copy = element.deepCopy();
        rewrite(copy, base, sizes);
        return copy;
    }

    private static void rewrite(JsonElement element, String base, boolean sizes) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                rewrite(item, base, sizes);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("link")) {
                String link = object.get("link").getAsString();
                if (sizes) {
                    byte[] file = link.startsWith("/") ? BadanService.resource(link) : null;
                    object.addProperty("fileSize", file != null
                            ? new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.US)).format(file.length / 1048576.0)
                            : "0");
                }
                if (link.startsWith("/")) {
                    object.addProperty("link", base + link);
                }
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                rewrite(entry.getValue(), base, sizes);
            }
        }
    }
}
