// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The small place table that ships with the server: the regions (provinces, cities, districts)
 * that districts and consignee addresses are chosen from, and the places that reverse geocoding
 * answers with (the nearest one, when it lies within a few kilometres of the point).
 */
final class Places {
    /** A region: level "1" province (or country), "2" city, "3" district. */
    static final class Region {
        final String code;
        final String name;
        final String level;
        final List<Region> children;
        Region parent;

        Region(String code, String name, String level, Region... children) {
            this.code = code;
            this.name = name;
            this.level = level;
            this.children = Collections.unmodifiableList(Arrays.asList(children));
            for (Region c : children) {
                c.parent = this;
            }
        }

        /** Whether this is a region of the Chinese mainland (numeric codes), where goods are mailed. */
        boolean mainland() {
            return code.matches("\\d+");
        }
    }

    /** A named place with its coordinates and the province and city it lies in. */
    static final class Place {
        final String address;
        final double lat;
        final double lng;
        final String cityCode;

        Place(String address, double lat, double lng, String cityCode) {
            this.address = address;
            this.lat = lat;
            this.lng = lng;
            this.cityCode = cityCode;
        }

        Region city() {
            return region(cityCode);
        }

        Region province() {
            return city().parent;
        }
    }

    static final List<Region> PROVINCES = Collections.unmodifiableList(Arrays.asList(
            new Region("110000", "Beijing", "1",
                    new Region("110100", "Beijing", "2",
                            new Region("110101", "Dongcheng", "3"),
                            new Region("110102", "Xicheng", "3"),
                            new Region("110105", "Chaoyang", "3"),
                            new Region("110108", "Haidian", "3"))),
            new Region("310000", "Shanghai", "1",
                    new Region("310100", "Shanghai", "2",
                            new Region("310101", "Huangpu", "3"),
                            new Region("310104", "Xuhui", "3"),
                            new Region("310115", "Pudong", "3"))),
            new Region("330000", "Zhejiang", "1",
                    new Region("330100", "Hangzhou", "2",
                            new Region("330102", "Shangcheng", "3"),
                            new Region("330106", "Xihu", "3"),
                            new Region("330108", "Binjiang", "3")),
                    new Region("330200", "Ningbo", "2")),
            new Region("610000", "Shaanxi", "1",
                    new Region("610100", "Xi'an", "2",
                            new Region("610103", "Beilin", "3"),
                            new Region("610113", "Yanta", "3"))),
            new Region("510000", "Sichuan", "1",
                    new Region("510100", "Chengdu", "2",
                            new Region("510104", "Jinjiang", "3"),
                            new Region("510107", "Wuhou", "3"))),
            new Region("440000", "Guangdong", "1",
                    new Region("440100", "Guangzhou", "2",
                            new Region("440104", "Yuexiu", "3"),
                            new Region("440106", "Tianhe", "3")),
                    new Region("440300", "Shenzhen", "2",
                            new Region("440304", "Futian", "3"),
                            new Region("440305", "Nanshan", "3"))),
            new Region("JP", "Japan", "1",
                    new Region("JP-13", "Tokyo", "2"),
                    new Region("JP-26", "Kyoto", "2")),
            new Region("FR", "France", "1",
                    new Region("FR-75", "Paris", "2")),
            new Region("GB", "United Kingdom", "1",
                    new Region("GB-LND", "London", "2")),
            new Region("US", "United States", "1",
                    new Region("US-NY", "New York", "2")),
            new Region("TH", "Thailand", "1",
                    new Region("TH-10", "Bangkok", "2"))));

    static final List<Place> PLACES = Collections.unmodifiableList(Arrays.asList(
            new Place("Tiananmen Square, Dongcheng, Beijing", 39.9055, 116.3976, "110100"),
            new Place("Olympic Park, Chaoyang, Beijing", 40.0000, 116.3900, "110100"),
            new Place("The Bund, Huangpu, Shanghai", 31.2400, 121.4900, "310100"),
            new Place("West Lake, Xihu, Hangzhou, Zhejiang", 30.2460, 120.1500, "330100"),
            new Place("Qianjiang New Town, Hangzhou, Zhejiang", 30.2450, 120.2100, "330100"),
            new Place("Big Wild Goose Pagoda, Yanta, Xi'an, Shaanxi", 34.2200, 108.9600, "610100"),
            new Place("Kuanzhai Alley, Chengdu, Sichuan", 30.6700, 104.0530, "510100"),
            new Place("Canton Tower, Guangzhou, Guangdong", 23.1066, 113.3245, "440100"),
            new Place("Shenzhen Bay Park, Nanshan, Shenzhen, Guangdong", 22.5120, 113.9500, "440300"),
            new Place("Shibuya Crossing, Tokyo, Japan", 35.6595, 139.7005, "JP-13"),
            new Place("Kiyomizu-dera, Kyoto, Japan", 34.9949, 135.7850, "JP-26"),
            new Place("Eiffel Tower, Paris, France", 48.8584, 2.2945, "FR-75"),
            new Place("Big Ben, London, United Kingdom", 51.5007, -0.1246, "GB-LND"),
            new Place("Times Square, New York, United States", 40.7580, -73.9855, "US-NY"),
            new Place("Grand Palace, Bangkok, Thailand", 13.7500, 100.4913, "TH-10")));

    private Places() {
    }

    /** The region with this code at any level, or null. */
    static Region region(String code) {
        List<Region> all = new ArrayList<>();
        collect(PROVINCES, all);
        for (Region r : all) {
            if (r.code.equals(code)) {
                return r;
            }
        }
        return null;
    }

    private static void collect(List<Region> regions, List<Region> out) {
        for (Region r : regions) {
            out.add(r);
            collect(r.children, out);
        }
    }

    /** The place nearest to a point (great-circle distance). */
    static Place nearest(double lat, double lng) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : PLACES) {
            double d = distance(lat, lng, p.lat, p.lng);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }

    /** The nearest place to a point given as text, or null when the text is not a coordinate pair. */
    static Place nearest(String lat, String lng) {
        try {
            double a = Double.parseDouble(lat.trim());
            double b = Double.parseDouble(lng.trim());
            if (Math.abs(a) > 90 || Math.abs(b) > 180 || (a == 0 && b == 0)) {
                return null;
            }
            return nearest(a, b);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Distance in kilometres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = Math.toRadians(lat2 - lat1);
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
