package com.fenrovia.engine;

import android.net.wifi.ScanResult;
import android.os.Handler;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * One floor of a building. Its files sit in the building folder (IndoorMap.dataDir) under the
 * floor's name: "<name>.osm" (the floor data, see README "Floor files"), "<name>.jpg" (the floor
 * image) or "<name>.map" (a vector map, with render.xml beside it).
 * <p>
 * The floor data is OSM-like XML: a root {@code <osm scale="1.0" angle="0">}, nodes
 * {@code <node id lat lon>} with {@code <tag k v/>} children and ways {@code <way id>} with
 * {@code <nd ref/>} children and tags. The "type" tag says what an element is. Nodes: "route"
 * (route graph vertex), "beacon" (mac, rssi: the reference RSSI on this floor), "ap" (bssid,
 * rssi), "fingerprint" (samples), "reference"; untyped nodes are outline vertices. Ways: "route"
 * (a corridor: consecutive route nodes linked both ways), "region" (an outline with region,
 * subtype, label, name:en, name:zh-TW, name:zh-CN, name:ja, url, level, entry = route node ids,
 * self and goto = transfer ids), "link" (two fingerprint nodes, priority) and "fingerprint_path".
 * <p>
 * The map part (regions, route graph, beacons, fingerprints) is read when the floor is made; the
 * positioning part (access points, links, reference points) by load().
 */
class Floor implements Comparable<Floor> {

    final IndoorMap map;
    String id;
    String name, desc, description;
    int number, floorNumber;
    File mapFile, imageFile, indexDir, baseDir;
    double speedFactor = 1.0, distanceScale = 1.0;
    /** Angle of the map to north in degrees, the seed of the compass calibration. */
    float defaultScale = 0f;

    /** Sorted by Beacon.BeaconComparator; entries is the same list. */
    List<Beacon> beacons = new ArrayList<>();
    List<Beacon> entries = beacons;
    List<LocationRegion> regions = new ArrayList<>();
    List<String> regionTypes = new ArrayList<>();
    List<LocationRegion> stores = new ArrayList<>(), facilities = new ArrayList<>(), buildingRegions = new ArrayList<>(),
            gateways = new ArrayList<>(), transfers = new ArrayList<>();
    List<Fingerprint> nodes = new ArrayList<>();
    List<List<SamplePoint>> fingerprintPaths = new ArrayList<>();
    List<GraphRouter.RouteNode> routeNodes = new ArrayList<>();

    TreeSet<MagicNodeEntry> magicNodes = new TreeSet<>(new Comparator<MagicNodeEntry>() {
        @Override
        public int compare(MagicNodeEntry a, MagicNodeEntry b) {
            // Strongest first; equal strength falls back to the BSSID so no access point is lost.
            if (a.strength != b.strength)
                return a.strength > b.strength ? -1 : 1;
            if (a.bssid == null || b.bssid == null)
                return a.bssid == b.bssid ? 0 : a.bssid == null ? -1 : 1;
            return a.bssid.compareTo(b.bssid);
        }
    });
    List<MagicNodeEntry> nodeList = new ArrayList<>();
    List<NodeLink> nodeLinks = new ArrayList<>();
    TreeSet<AccessPoint> activeAps = new TreeSet<>(AP_ORDER), strongAps = new TreeSet<>(AP_ORDER);
    List<ReferenceMap.ReferencePoint> referencePoints = new ArrayList<>();
    BeaconFilter bleFilter = new BeaconFilter().addRule(0, null, BeaconFilter.MODE_ADD_IN);
    WifiFilter wifiFilter = new WifiFilter();
    private volatile boolean loaded = false;
    private boolean initialized = false;

    /** Strongest signal first, never equal, as the position engine fills these sets. */
    private static final Comparator<AccessPoint> AP_ORDER = new Comparator<AccessPoint>() {
        @Override
        public int compare(AccessPoint a, AccessPoint b) {
            return a.signal > b.signal ? -1 : 1;
        }
    };

    Floor(IndoorMap map, String id, String name, String desc, int number) {
        this.map = map;
        this.id = id;
        this.name = name;
        this.desc = this.description = desc;
        this.number = this.floorNumber = number;
        initialize();
    }

    /**
     * Finds the floor's files and reads the map part of its data, once. A floor without files (or
     * of a map without a folder) stays empty.
     */
    void initialize() {
        File dir = map == null ? null : map.dataDir;
        if (dir == null || initialized)
            return;
        initialized = true;
        baseDir = indexDir = dir;
        File f = new File(dir, name + ".map");
        mapFile = f.exists() ? f : null;
        f = new File(dir, name + ".jpg");
        imageFile = f.exists() ? f : null;
        File data = new File(dir, name + ".osm");
        if (!data.exists())
            return;
        try {
            OsmData osm = new OsmData(data);
            distanceScale = parse(osm.attributes.get("scale"), 1.0);
            defaultScale = (float) parse(osm.attributes.get("angle"), 0);
            readMapPart(osm);
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    boolean isLoaded() {
        return loaded;
    }

    boolean hasPositioningData() {
        return !beacons.isEmpty() || !magicNodes.isEmpty();
    }

    /**
     * Reads the positioning part; with a handler, a message tells that the floor is ready.
     */
    void load(Handler handler) throws IOException, XmlPullParserException {
        File data = map == null || map.dataDir == null ? null : new File(map.dataDir, name + ".osm");
        if (data != null && data.exists()) {
            OsmData osm = new OsmData(data);
            magicNodes.clear();
            nodeLinks.clear();
            referencePoints.clear();
            for (OsmNode n : osm.nodes.values()) {
                if ("ap".equals(n.type())) {
                    MagicNodeEntry m = new MagicNodeEntry();
                    m.bssid = n.tags.get("bssid");
                    m.strength = n.number("rssi", -100);
                    m.longitude = n.lon;
                    m.latitude = n.lat;
                    m.longitude = n.lon;
                    m.latitude = n.lat;
                    magicNodes.add(m);
                } else if ("reference".equals(n.type())) {
                    referencePoints.add(new ReferenceMap.ReferencePoint(n.lon, n.lat));
                }
            }
            for (OsmWay w : osm.ways) {
                if ("link".equals(w.tags.get("type")) && w.refs.size() == 2) {
                    NodeLink link = new NodeLink(w.refs.get(0), w.refs.get(1), parse(w.tags.get("priority"), 0));
                    int i = Collections.binarySearch(nodeLinks, link);
                    if (i < 0)
                        nodeLinks.add(-i - 1, link);
                }
            }
            nodeList.clear();
            nodeList.addAll(magicNodes);
        }
        loaded = true;
        if (handler != null)
            handler.sendEmptyMessage(0);
    }

    /**
     * Loads on a worker thread; the handler gets one message when done, also after a failure.
     */
    void loadAsync(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    load(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (handler != null)
                    handler.sendEmptyMessage(0);
            }
        }).start();
    }

    List<LocationRegion> findRegionsByLabel(String label) {
        List<LocationRegion> list = new ArrayList<>();
        for (LocationRegion r : regions)
            if (r.label != null && r.label.equals(label))
                list.add(r);
        return list;
    }

    /**
     * Regions containing the point, innermost (smallest area) first.
     */
    List<LocationRegion> regionsAt(double lon, double lat) {
        List<LocationRegion> list = new ArrayList<>();
        for (LocationRegion r : regions)
            if (r.isInRegion(lon, lat))
                list.add(r);
        Collections.sort(list, new Comparator<LocationRegion>() {
            @Override
            public int compare(LocationRegion a, LocationRegion b) {
                return Double.compare(a.getArea(), b.getArea());
            }
        });
        return list;
    }

    /**
     * Route on this floor's graph from the point to the region: the point, the route node nearest
     * to it, ..., the region's entry node (or the node nearest to its centre). Null when the
     * region has no node here or cannot be reached.
     */
    List<SAILS.GeoNode> routeFrom(double lon, double lat, LocationRegion end) {
        GraphRouter.RouteNode target = end.floor == this && end.hasPathNode() ? end.pathSegments.get(0)
                : nearestRouteNode(end.getCenterLongitude(), end.getCenterLatitude());
        GraphRouter.RouteNode start = nearestRouteNode(lon, lat);
        if (target == null || start == null)
            return null;
        List<SAILS.GeoNode> path = new ArrayList<>();
        path.add(geoNode(lon, lat, null));
        if (start != target) {
            GraphRouter.findRoute(routeNodes, target, start, false);
            if (start.distance == -1)
                return null;
        }
        for (GraphRouter.RouteNode n = start; n != null; n = n == target ? null : n.previous)
            path.add(geoNode(n.getLongitude(), n.getLatitude(), n.region));
        return path;
    }

    /**
     * Length in map metres (Vincenty metres divided by the distance scale) of a path on this floor.
     */
    double pathLength(List<SAILS.GeoNode> path) {
        double len = 0;
        for (int i = 0; i + 1 < path.size(); i++)
            len += GeoMath.vincentyDistance(path.get(i).longitude, path.get(i).latitude,
                    path.get(i + 1).longitude, path.get(i + 1).latitude);
        return len / distanceScale;
    }

    @Override
    public int compareTo(Floor o) {
        return number < o.number ? -1 : (number == o.number ? 0 : 1);
    }

    private GraphRouter.RouteNode nearestRouteNode(double lon, double lat) {
        GraphRouter.RouteNode best = null;
        double bestDist = Double.MAX_VALUE;
        for (GraphRouter.RouteNode n : routeNodes) {
            double d = GeoMath.vincentyDistance(lon, lat, n.getLongitude(), n.getLatitude());
            if (d < bestDist) {
                bestDist = d;
                best = n;
            }
        }
        return best;
    }

    private SAILS.GeoNode geoNode(double lon, double lat, LocationRegion region) {
        SAILS.GeoNode g = new SAILS.GeoNode(lon, lat);
        g.floornumber = number;
        g.floorname = name;
        g.floorDesc = desc;
        g.BelongsRegion = region;
        return g;
    }

    private void readMapPart(OsmData osm) {
        Map<Long, GraphRouter.RouteNode> route = new HashMap<>();
        for (OsmNode n : osm.nodes.values()) {
            String type = n.type();
            if ("route".equals(type)) {
                GraphRouter.RouteNode rn = new GraphRouter.RouteNode((int) n.id, n.lon, n.lat);
                route.put(n.id, rn);
                routeNodes.add(rn);
            } else if ("beacon".equals(type) && n.tags.get("mac") != null) {
                Beacon b = new Beacon();
                b.mac = n.tags.get("mac");
                b.btleId = SmoothedBeacon.parseBeaconId(b.mac);
                b.rssi = n.number("rssi", -100);
                b.longitude = n.lon;
                b.latitude = n.lat;
                b.floor = this;
                beacons.add(b);
            } else if ("fingerprint".equals(type)) {
                Fingerprint fp = new Fingerprint(n.lon, n.lat, n.number("samples", 1));
                fp.floor = this;
                nodes.add(fp);
            }
        }
        Collections.sort(beacons, new Beacon.BeaconComparator());
        Collections.sort(nodes);
        for (OsmWay w : osm.ways) {
            String type = w.tags.get("type");
            if ("route".equals(type)) {
                for (int i = 0; i + 1 < w.refs.size(); i++) {
                    GraphRouter.RouteNode a = route.get(w.refs.get(i)), b = route.get(w.refs.get(i + 1));
                    if (a == null || b == null)
                        continue;
                    if (!a.neighbors.contains(b))
                        a.neighbors.add(b);
                    if (!b.neighbors.contains(a))
                        b.neighbors.add(a);
                }
            } else if ("region".equals(type)) {
                regions.add(region(osm, w, route));
            } else if ("fingerprint_path".equals(type)) {
                List<SamplePoint> path = new ArrayList<>();
                for (Long ref : w.refs) {
                    OsmNode n = osm.nodes.get(ref);
                    if (n != null)
                        path.add(new SamplePoint(n.lon, n.lat));
                }
                if (!path.isEmpty())
                    fingerprintPaths.add(path);
            }
        }
        for (LocationRegion r : regions) {
            if (r.type == null)
                continue;
            if (!regionTypes.contains(r.type))
                regionTypes.add(r.type);
            if (r.type.equals("store"))
                stores.add(r);
            else if (r.type.equals("facility"))
                facilities.add(r);
            else if (r.type.equals("building"))
                buildingRegions.add(r);
            else if (r.type.equals("gateway"))
                gateways.add(r);
            else if (r.type.equals("transfer"))
                transfers.add(r);
        }
    }

    private LocationRegion region(OsmData osm, OsmWay w, Map<Long, GraphRouter.RouteNode> route) {
        LocationRegion r = new LocationRegion();
        Map<String, String> t = w.tags;
        r.floor = this;
        r.id = w.id;
        r.type = t.get("region");
        r.subtype = t.get("subtype");
        r.label = t.get("label");
        r.english = t.get("name:en");
        r.chinese_t = t.get("name:zh-TW");
        r.chinese_s = t.get("name:zh-CN");
        r.japanese = t.get("name:ja");
        r.url = t.get("url");
        r.level = (int) parse(t.get("level"), 0);
        if (t.get("self") != null)
            r.self = Integer.parseInt(t.get("self").trim());
        for (String s : split(t.get("goto")))
            r.goToList.add(Integer.parseInt(s));
        List<SAILS.GeoNode> outline = new ArrayList<>();
        for (Long ref : w.refs) {
            OsmNode n = osm.nodes.get(ref);
            if (n != null)
                outline.add(new SAILS.GeoNode(n.lon, n.lat));
        }
        if (!outline.isEmpty())
            r.setVertexList(outline);
        for (String s : split(t.get("entry"))) {
            GraphRouter.RouteNode n = route.get(Long.parseLong(s));
            if (n == null)
                continue;
            if (r.pathSegments == null)
                r.pathSegments = new ArrayList<>();
            r.pathSegments.add(n);
            n.region = r;
        }
        return r;
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        if (list != null)
            for (String s : list.split(","))
                if (!s.trim().isEmpty())
                    out.add(s.trim());
        return out;
    }

    private static double parse(String s, double dflt) {
        return s == null ? dflt : Double.parseDouble(s.trim());
    }

    /**
     * Keeps the Wi-Fi scan results of access points known on this floor, strongest first.
     */
    class WifiFilter {
        List<ScanResult> filterTop(List<ScanResult> scan, int top) {
            List<ScanResult> known = new ArrayList<>();
            for (ScanResult r : scan)
                for (MagicNodeEntry m : magicNodes)
                    if (m.bssid != null && m.bssid.equalsIgnoreCase(r.BSSID)) {
                        known.add(r);
                        break;
                    }
            Collections.sort(known, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult a, ScanResult b) {
                    return b.level - a.level;
                }
            });
            return known.size() > top ? known.subList(0, top) : known;
        }
    }

    private static class OsmNode {
        long id;
        double lat, lon;
        Map<String, String> tags = new HashMap<>();

        String type() {
            return tags.get("type");
        }

        double number(String key, double dflt) {
            return parse(tags.get(key), dflt);
        }
    }

    private static class OsmWay {
        long id;
        List<Long> refs = new ArrayList<>();
        Map<String, String> tags = new HashMap<>();
    }

    /** The nodes (by id, in file order) and ways of one floor file. */
    private static class OsmData {
        final Map<Long, OsmNode> nodes = new java.util.LinkedHashMap<>();
        final List<OsmWay> ways = new ArrayList<>();
        final Map<String, String> attributes = new HashMap<>();

        OsmData(File file) throws IOException, XmlPullParserException {
            InputStream in = new FileInputStream(file);
            try {
                XmlPullParser xpp = Xml.newPullParser();
                xpp.setInput(in, "UTF-8");
                xpp.nextTag();
                xpp.require(XmlPullParser.START_TAG, null, "osm");
                for (int i = 0; i < xpp.getAttributeCount(); i++)
                    attributes.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
                OsmNode node = null;
                OsmWay way = null;
                for (int ev = xpp.next(); ev != XmlPullParser.END_DOCUMENT; ev = xpp.next()) {
                    if (ev == XmlPullParser.END_TAG) {
                        if (xpp.getName().equals("node"))
                            node = null;
                        else if (xpp.getName().equals("way"))
                            way = null;
                        continue;
                    }
                    if (ev != XmlPullParser.START_TAG)
                        continue;
                    String tag = xpp.getName();
                    if (tag.equals("node")) {
                        node = new OsmNode();
                        node.id = Long.parseLong(xpp.getAttributeValue(null, "id"));
                        node.lat = Double.parseDouble(xpp.getAttributeValue(null, "lat"));
                        node.lon = Double.parseDouble(xpp.getAttributeValue(null, "lon"));
                        nodes.put(node.id, node);
                    } else if (tag.equals("way")) {
                        way = new OsmWay();
                        way.id = Long.parseLong(xpp.getAttributeValue(null, "id"));
                        ways.add(way);
                    } else if (tag.equals("nd") && way != null) {
                        way.refs.add(Long.parseLong(xpp.getAttributeValue(null, "ref")));
                    } else if (tag.equals("tag")) {
                        Map<String, String> tags = node != null ? node.tags : way != null ? way.tags : null;
                        if (tags != null)
                            tags.put(xpp.getAttributeValue(null, "k"), xpp.getAttributeValue(null, "v"));
                    }
                }
            } finally {
                in.close();
            }
        }
    }
}
