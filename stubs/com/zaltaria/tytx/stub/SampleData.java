package com.zaltaria.tytx.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The sample travel data ContentServer serves, and the data-package files (F.2 layout) built from it. */
final class SampleData {

    /** One tour object: type 100 continent, 1 country, 0 city, 2 scene, 3 spot (ids within TourDataTool's bands). */
    static final class Obj {
        final int type, id, parentType, parentId, score;
        final String name, desc;
        final double lat, lng;
        int spotType = 1, place, collect = 12, visits = 30;
        boolean audio;
        int[] months = {};

        Obj(int type, int id, int parentType, int parentId, String name, double lat, double lng, int score, String desc) {
            this.type = type; this.id = id; this.parentType = parentType; this.parentId = parentId;
            this.name = name; this.lat = lat; this.lng = lng; this.score = score; this.desc = desc;
        }

        int tourId() { return id + (type == 0 ? 10000 : type == 1 ? 8000 : type == 2 ? 100000 : type == 3 ? 200000 : 10); }
        String thumb() { return md5("thumb/" + type + "/" + id); }
        String audioMd5() { return audio ? md5("audio/" + id) : ""; }
        String folder() { return (type == 0 ? "c" : type == 1 ? "a" : type == 2 ? "s" : type == 3 ? "p" : "z") + "/" + id + "/"; }
        /** The server's type words (as TourDataTool.getTypeName's): SearchActivity strips them from a hit's parent line. */
        String typeName() { return type == 0 ? "城市" : type == 1 ? "国家" : type == 2 ? "景区" : type == 3 ? "景点" : "大洲"; }
        double radius() { return type == 0 ? 20000 : type == 2 ? 1500 : type == 3 ? 60 : 500000; }
        float minz() { return type == 1 ? 3.332f : type == 0 ? 5 : type == 2 ? 10 : type == 3 ? 14 : 0; }
        float maxz() { return type == 1 ? 7 : type == 0 ? 11 : type == 2 ? 15 : type == 100 ? 3.331f : 20; }
        float level() { return type == 1 ? 5 : type == 0 ? 11 : type == 2 ? 15 : type == 3 ? 17 : 3; }
        boolean guide() { return type != 3 && type != 100; }
    }

    /** A recommended route line: days of stops (tour objects). */
    static final class Route {
        final int id, days;
        final boolean china;
        final String name, note, theme;
        final int[][] stops;

        Route(int id, String name, boolean china, String theme, String note, int[]... stops) {
            this.id = id; this.name = name; this.china = china; this.theme = theme; this.note = note;
            this.stops = stops; this.days = stops.length;
        }
    }

    static final int HOME_COUNTRY = 86;
    static final List<Obj> ALL = new ArrayList<>();
    static final List<Route> ROUTES = new ArrayList<>();
    static final String[][] THEMES = {{"1", "Imperial gardens", "101,102"}, {"2", "Lakes and causeways", "102"}};
    /** Web articles the home banners link to (banner type 10): id, title, text. */
    static final String[][] ARTICLES = {{"1", "Winter in Beijing", "Skating on Kunming Lake and hot pot after dark."}};
    static final String[][] USERS = {{"1", "13800138000", "tour123", "Lin Traveller", "lin@example.com"}};

    static {
        add(100, 2, -1, -1, "Asia", 34.0, 100.0, 99, "The largest continent.");
        add(1, 86, 100, 2, "China", 35.0, 105.0, 95, "Palaces, gardens and lakes from north to south.");
        add(1, 81, 100, 2, "Japan", 36.2, 138.25, 88, "An island country of temples and mountains.");
        add(0, 101, 1, 86, "Beijing", 39.9042, 116.4074, 92, "The capital, with imperial palaces and gardens.").months = new int[]{1, 4, 5, 9, 10};
        add(0, 102, 1, 86, "Hangzhou", 30.2741, 120.1551, 90, "A lake city known for tea and poetry.").months = new int[]{3, 4, 5, 10, 11, 12};
        add(2, 1001, 0, 101, "Summer Palace", 39.9999, 116.2755, 95, "An imperial garden around Kunming Lake and Longevity Hill.");
        add(2, 1002, 0, 102, "West Lake", 30.2425, 120.1500, 93, "A freshwater lake framed by hills, causeways and pagodas.");
        add(3, 20001, 2, 1001, "Tower of Buddhist Incense", 39.9997, 116.2710, 96, "An octagonal tower crowning Longevity Hill.").audio = true;
        add(3, 20002, 2, 1001, "Long Corridor", 39.9989, 116.2731, 92, "A painted covered walkway along the north shore.").audio = true;
        add(3, 20003, 2, 1001, "Seventeen-Arch Bridge", 39.9925, 116.2803, 90, "A stone bridge of seventeen arches to South Lake Island.");
        add(3, 20007, 2, 1001, "Marble Boat", 39.9994, 116.2663, 88, "A stone pavilion shaped like a paddle steamer on Kunming Lake.");
        add(3, 20004, 2, 1002, "Broken Bridge", 30.2590, 120.1520, 94, "The bridge of the Legend of the White Snake.").audio = true;
        add(3, 20005, 2, 1002, "Su Causeway", 30.2460, 120.1390, 91, "A willow-lined causeway built by the poet Su Shi.").audio = true;
        add(3, 20006, 2, 1002, "Leifeng Pagoda", 30.2315, 120.1487, 89, "A rebuilt pagoda on Sunset Hill.").audio = true;
        get(3, 20002).spotType = 2;
        get(3, 20005).spotType = 2;
        get(3, 20003).spotType = 3;
        ROUTES.add(new Route(1, "Beijing and Hangzhou gardens", true, "Culture", "Three days from the capital's gardens to West Lake.",
                new int[]{0, 101, 2, 1001}, new int[]{3, 20001, 3, 20002, 3, 20003}, new int[]{0, 102, 2, 1002, 3, 20004}));
        ROUTES.add(new Route(2, "From Beijing to Japan", false, "Journey", "A week from the Forbidden City to Japan's temples.",
                new int[]{0, 101, 2, 1001}, new int[]{1, 81}));
    }

    private static Obj add(int type, int id, int pType, int pId, String name, double lat, double lng, int score, String desc) {
        Obj o = new Obj(type, id, pType, pId, name, lat, lng, score, desc);
        ALL.add(o);
        return o;
    }

    static Obj get(int type, int id) {
        for (Obj o : ALL) {
            if (o.type == type && o.id == id) return o;
        }
        return null;
    }

    static List<Obj> of(int type) {
        List<Obj> list = new ArrayList<>();
        for (Obj o : ALL) if (o.type == type) list.add(o);
        list.sort((a, b) -> b.score - a.score);
        return list;
    }

    static List<Obj> children(Obj p) {
        List<Obj> list = new ArrayList<>();
        for (Obj o : ALL) if (o.parentType == p.type && o.parentId == p.id) list.add(o);
        return list;
    }

    /** The object's own spots plus those of every object below it. */
    static int spotCount(Obj p) {
        int n = 0;
        for (Obj c : children(p)) n += c.type == 3 ? 1 : spotCount(c);
        return n;
    }

    /** Box around the object's descendants (or its own point), padded by a fraction of a degree. */
    static double[] bounds(Obj p) {
        double pad = p.type == 3 ? 0.0005 : p.type == 2 ? 0.005 : p.type == 0 ? 0.1 : 2;
        double[] b = {p.lat - pad, p.lng - pad, p.lat + pad, p.lng + pad};
        for (Obj c : children(p)) {
            double[] cb = bounds(c);
            b[0] = Math.min(b[0], cb[0]); b[1] = Math.min(b[1], cb[1]);
            b[2] = Math.max(b[2], cb[2]); b[3] = Math.max(b[3], cb[3]);
        }
        return b;
    }

    static String city(Obj o) {
        Obj p = o;
        while (p != null && p.type != 0) p = get(p.parentType, p.parentId);
        return p == null ? "" : p.name;
    }

    // ---- data-package files (plain XML/JSON: XMEnDecrypt passes them through) ----

    private static String tag(String t, Object v) {
        return "<" + t + ">" + esc(String.valueOf(v)) + "</" + t + ">\n";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String bounds(double[] b) {
        return tag("minLat", b[0]) + tag("minLng", b[1]) + tag("maxLat", b[2]) + tag("maxLng", b[3]);
    }

    /** A child as an &lt;id&gt; element of its parent's index.xml (or of allregion/allcountry.xml). */
    static String subElement(Obj c) {
        double[] b = bounds(c);
        return "<id lat=\"" + c.lat + "\" lng=\"" + c.lng + "\" minlat=\"" + b[0] + "\" maxlat=\"" + b[2] + "\" minlng=\"" + b[1]
                + "\" maxlng=\"" + b[3] + "\" maxz=\"" + c.maxz() + "\" minz=\"" + c.minz() + "\" level=\"" + c.level()
                + "\" radius=\"" + (int) c.radius() + "\" name=\"" + esc(c.name) + "\" name_en=\"" + esc(c.name) + "\" thumb=\"" + c.thumb()
                + "\" scroe=\"" + c.score + "\" spotNum=\"" + spotCount(c) + "\" p_id=\"" + c.parentId + "\" p_type=\"" + c.parentType
                + "\" audio=\"0\" audio_md5=\"\" scene_audio=\"0\" scene_audio_md5=\"\" desc=\"" + esc(c.desc) + "\">" + c.id + "</id>\n";
    }

    private static String common(Obj o) {
        StringBuilder sb = new StringBuilder();
        sb.append(tag("version", 1)).append(tag("folder", o.id)).append(tag("longitude", o.lng)).append(tag("latitude", o.lat))
                .append(tag("radius", (int) o.radius())).append(bounds(bounds(o))).append(tag("parent_id", o.parentId))
                .append(tag("parent_type", o.parentType)).append(tag("guide_num", o.guide() ? 1 : 0))
                .append(tag("maxz", o.maxz())).append(tag("minz", o.minz()));
        if (o.type != 2) sb.append(tag("level", o.level()));
        for (int i = 0; i < 3; i++) sb.append(tag("image", md5("image/" + o.type + "/" + o.id + "/" + i)));
        sb.append("<url name=\"").append(esc(o.name)).append(" on Wikipedia\" type=\"1\">").append("https://en.wikipedia.org/wiki/")
                .append(esc(o.name.replace(' ', '_'))).append("</url>\n");
        for (Obj c : children(o)) if (c.type != 3) sb.append(subElement(c));
        return sb.toString();
    }

    private static String spotTypes(Obj o) {
        StringBuilder sb = new StringBuilder();
        for (int t = 1; t <= 3; t++) {
            int n = 0;
            for (Obj c : children(o)) if (c.type == 3 && c.spotType == t) n++;
            if (n > 0) sb.append("<t id=\"").append(t).append("\">").append(n).append("</t>\n");
        }
        return sb.toString();
    }

    static String indexXml(Obj o) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n");
        if (o.type == 1) {
            sb.append(tag("province_name", o.name)).append(tag("province_name_en", o.name)).append(tag("province_desc", o.desc))
                    .append(tag("spotNum", spotCount(o))).append(tag("thumb", o.thumb()));
        } else if (o.type == 0) {
            Obj p = get(o.parentType, o.parentId);
            sb.append(tag("name", o.name)).append(tag("name_en", o.name)).append(tag("province_name", p.name))
                    .append(tag("province_name_en", p.name)).append(tag("scroe", o.score)).append(tag("city_sketch", o.desc))
                    .append(tag("spotNum", spotCount(o))).append(tag("audio", 0)).append(tag("thumb", o.thumb()))
                    .append(tag("city_density", 1)).append(spotTypes(o));
        } else if (o.type == 2) {
            sb.append(tag("name", o.name)).append(tag("name_en", o.name)).append(tag("key", o.name.toLowerCase()))
                    .append(tag("thumb", o.thumb())).append(tag("tts", "Welcome to " + city(o) + ". " + o.desc))
                    .append(tag("scene_tts", "You are entering " + o.name + ". " + o.desc)).append(tag("note", o.desc))
                    .append(tag("traffic", "Metro and bus stop at the main gate.")).append(tag("tips", "Arrive early to avoid crowds."))
                    .append(tag("new_ticket", "30 yuan")).append(tag("type", 1)).append(tag("level", 5)).append(tag("is_play", 1))
                    .append(tag("scroe", o.score)).append(tag("is_hot", 1)).append(tag("density", 1)).append(tag("spotNum", spotCount(o)))
                    .append(tag("audio", 0)).append(tag("scene_audio", 0)).append(spotTypes(o)).append(hotSpots(o));
        } else {
            sb.append(spotFields(o)).append(tag("index", o.thumb()));
        }
        sb.append(common(o));
        return sb.append("</root>\n").toString();
    }

    /** A scene's top spots, as &lt;Spot&gt; elements DataLoad.readHotSpot reads: its spots, best first. */
    private static String hotSpots(Obj o) {
        StringBuilder sb = new StringBuilder();
        for (Obj s : of(3)) {
            if (s.parentType == o.type && s.parentId == o.id) {
                sb.append("<Spot>").append(tag("name", s.name)).append(tag("complex_id", s.id)).append(tag("object_type_id", s.type))
                        .append(tag("score_value", s.score)).append(tag("thumb_image_file_md5", s.thumb())).append("</Spot>\n");
            }
        }
        return sb.toString();
    }

    private static String spotFields(Obj s) {
        return tag("name", s.name) + tag("name_en", s.name) + tag("type", s.spotType) + tag("scroe", s.score) + tag("is_play", 1)
                + tag("audio", s.audio ? 1 : 0) + (s.audio ? tag("audio_md5", s.audioMd5()) : "") + tag("text", 1) + tag("desc", s.desc);
    }

    /** spot.xml of a city or scene: its direct spots. */
    static String spotXml(Obj o) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n");
        for (Obj s : children(o)) {
            if (s.type != 3) continue;
            sb.append("<Spot>\n").append(spotFields(s)).append(tag("folder", s.id)).append(tag("longitude", s.lng))
                    .append(tag("latitude", s.lat)).append(tag("radius", (int) s.radius())).append(tag("thumb", s.thumb()))
                    .append(tag("parent_id", s.parentId)).append(tag("parent_type", s.parentType)).append(tag("guide_num", 0))
                    .append(tag("maxz", s.maxz())).append(tag("minz", s.minz())).append(tag("level", s.level())).append("</Spot>\n");
        }
        return sb.append("</root>\n").toString();
    }

    /** route.txt of a scene: one walk through its spots. */
    static String routeXml(Obj scene) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<routes>\n<route title=\"Highlights of "
                + esc(scene.name) + "\" seq=\"1\" time=\"120\">\n");
        for (Obj s : children(scene)) if (s.type == 3) sb.append("<spot type=\"").append(s.type).append("\">").append(s.id).append("</spot>\n");
        return sb.append("</route>\n</routes>\n").toString();
    }

    /** guide.xml: one group that both guide readers of DataLoad accept (loadGuide and getGuideInfoObject). */
    static String guideJson(Obj o) {
        String sub = "[{\"title\":\"Overview\",\"desc\":" + ContentServer.q(o.desc) + "},{\"title\":\"Getting there\",\"desc\":"
                + ContentServer.q("Public transport reaches " + o.name + " from the centre of " + (o.type == 0 ? o.name : city(o)) + ".") + "}]";
        return "[{\"name\":\"Travel guide\",\"title\":\"Travel guide\",\"type_id\":1,\"url\":\"\",\"sub\":" + sub
                + ",\"guide\":[{\"name\":\"Essentials\",\"sort_id\":1,\"url\":\"\",\"sub\":" + sub + "}]}]";
    }

    static String brief(Obj s) {
        return s.name + ". " + s.desc + " It lies in " + city(s) + ".";
    }

    static String ttsBrief(Obj s) {
        return "You are now at " + s.name + ". " + s.desc;
    }

    /** The single data file of one datatype (0 index, 1 spot list / spot brief, 2 guide, 3 route / tts brief); null if none. */
    static String dataFile(Obj o, int datatype) {
        switch (datatype) {
            case 0: return indexXml(o);
            case 1: return o.type == 3 ? brief(o) : o.type == 0 || o.type == 2 ? spotXml(o) : null;
            case 2: return o.guide() ? guideJson(o) : null;
            case 3: return o.type == 3 ? ttsBrief(o) : o.type == 2 ? routeXml(o) : null;
            default: return null;
        }
    }

    /** The files of one object's folder, name → content. */
    static List<String[]> folderFiles(Obj o) {
        List<String[]> files = new ArrayList<>();
        files.add(new String[]{"index.xml", indexXml(o)});
        if (o.type == 0 || o.type == 2) files.add(new String[]{"spot.xml", spotXml(o)});
        if (o.type == 2) files.add(new String[]{"route.txt", routeXml(o)});
        if (o.guide()) files.add(new String[]{"guide.xml", guideJson(o)});
        if (o.type == 3) {
            files.add(new String[]{"1.txt", brief(o)});
            files.add(new String[]{"2.txt", ttsBrief(o)});
        }
        return files;
    }

    /**
     * datatype 99 (all.zip): DataDownloadRunnable unzips it into the parent of the object's folder, so entries are
     * "&lt;id&gt;/…" after a directory entry. datatype 1 from DownloadService (offline package): UnZipUtil unzips it into
     * AudioTour/, so entries are "c/&lt;id&gt;/…" plus the folders of the object's own spots.
     */
    static byte[] zip(Obj o, boolean rootLayout) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ZipOutputStream zos = new ZipOutputStream(bos)) {
                List<Obj> objs = new ArrayList<>();
                objs.add(o);
                if (rootLayout) for (Obj c : children(o)) if (c.type == 3) objs.add(c);
                for (Obj x : objs) {
                    String dir = rootLayout ? x.folder() : x.id + "/";
                    zos.putNextEntry(entry(dir));
                    zos.closeEntry();
                    for (String[] f : folderFiles(x)) {
                        zos.putNextEntry(entry(dir + f[0]));
                        zos.write(f[1].getBytes(StandardCharsets.UTF_8));
                        zos.closeEntry();
                    }
                }
            }
            return bos.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An entry with a fixed time, so a package has the same bytes on every request (a resumed download appends to them). */
    private static ZipEntry entry(String name) {
        ZipEntry e = new ZipEntry(name);
        e.setTime(946684800000L);
        return e;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private SampleData() {
    }
}
