/*
 * Holds one building's floors, a routing graph spanning them, its beacon lists, and the routes
 * computed over that graph. loadFloors reads floorlist.xml, creates the floors, sorts them,
 * appends their labels and then calls buildGraph. buildGraph wraps every floor's route nodes as
 * TransitNodes and links floors through transfer regions. nearestNode snaps a coordinate onto the
 * closest same-floor edge. buildPath and buildRegionPath run TransitRouter.findTransitRoute over
 * graphNodes and read the route back through previous links. Those links are shared state, so
 * lastPathStart and lastRegionNode track which search tree is currently in place.
 */
package com.fenrovia.engine;

import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class IndoorMap {


    String id, name;

    File dataDir = null;

    /**
     * Chooses addFloor's mode: when true a new floor is created, and when false an existing floor
     * is selected by number.
     */
    boolean addingFloor=false;

    /**
     * Placeholder numbered 0 with id "0", used until addFloor selects or adds a real floor.
     */
    Floor currentFloor=new Floor(this,"0", "initial","initail",0);
    /**
     * Re-sorted with Collections.sort after loading and after each added floor, so list order
     * follows Floor's natural ordering and floorLabels follows the same order.
     */
    List<Floor> floors = new ArrayList<Floor>();
    /**
     * Filled by buildGraph with every region whose type is "transfer"; findTransferRegion searches
     * it by the region's self id.
     */
    List<LocationRegion> transferRegions=new ArrayList<LocationRegion>();
    List<Fingerprint> regions = new ArrayList<Fingerprint>();
    List<Beacon> beacons = new ArrayList<Beacon>();
    /**
     * The constructor and addFloor put "+ FLOOR" at index 0, so the label of floors.get(k) sits at
     * index k + 1 after addFloor rebuilds the list.
     */
    List<String> floorLabels = new ArrayList<String>();
    /**
     * Filled by parseBeacon. A type 3 beacon goes into both btleBeacons and wifiBeacons.
     */
    List<Beacon> btleBeacons = new ArrayList<Beacon>();
    List<Beacon> wifiBeacons = new ArrayList<Beacon>();
    List<Beacon> fingerprintBeacons = new ArrayList<Beacon>();
    List<Beacon> pushBeacons = new ArrayList<Beacon>();
    /**
     * Set by buildPath and buildRegionPath to the last non-null list they returned.
     */
    private boolean hasLastPath;
    private List<SAILS.GeoNode> lastPath;
    LongSparseArray<SparseArray<Double>> floorDistances = null;
    SparseArray<Double> distanceCache=new SparseArray<>();

    long createdTime = System.currentTimeMillis();
    /**
     * One TransitNode per route node of every floor. After findTransitRoute runs, each node's
     * previous link points one step back toward the search start.
     */
    List<TransitRouter.TransitNode> graphNodes = new ArrayList<TransitRouter.TransitNode>();
    /**
     * getOverrideFloor returns this only after setOverrideFloor; clearOverride resets both fields.
     */
    private Floor overrideFloor=null;
    private boolean overrideSet=false;


    /**
     * Start node of the search buildRegionPath last ran, or null once that tree has been replaced;
     * a matching start lets the search be skipped.
     */
    TransitRouter.TransitNode lastRegionNode = null;
    /**
     * Start node of the search buildPath last ran. It is reset to null when buildRegionPath
     * searches, because both methods rewrite the same previous links.
     */
    TransitRouter.TransitNode lastPathStart = null;

    IndoorMap (String id, String name) {
        this.id=id;
        this.name=name;
        floorLabels.add(0, "+ FLOOR");

    }

    /**
     * Linear scan matching both node index and floor number, because an index alone can repeat
     * across floors. Returns the first match or null.
     */
    private TransitRouter.TransitNode findGraphNode(int i, int floornumber) {
        if (graphNodes!=null) {
            for (TransitRouter.TransitNode node : graphNodes) {
                if (node.index == i && node.level.number == floornumber)
                    return node;
            }
            return null;
        }
        else{
            return null;
        }
    }
    /**
     * Formats a floor number as a label, for example -3 gives "B03", -12 gives "B12", 0 gives
     * "Lobby", 5 gives "F05" and 12 gives "F12". Every int falls into one of the branches, so the
     * result is never null.
     */
    public static String floorLabel(int floorNumber){
        String label = null;

        if(floorNumber <=-10)
            label= "B"+Integer.toString(-floorNumber);
        else if (floorNumber >-10 && floorNumber<0)
            label= "B0"+Integer.toString(-floorNumber);
        else if (floorNumber==0)
            label= "Lobby";
        else if(floorNumber <10 && floorNumber>0)
            label= "F0"+Integer.toString(floorNumber);
        else if (floorNumber >=10)
            label= "F"+Integer.toString(floorNumber);
        return label;
    }

    /**
     * Must be called on a START_TAG and returns with the parser on its matching END_TAG. For
     * <a><b/></a> the depth goes 1, then 2 at b's start, 1 at b's end and 0 at a's end.
     */
    private void skipElement(XmlPullParser xpp) throws IOException, XmlPullParserException{
        if (xpp.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {

            switch (xpp.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Returns the first transfer region whose self id matches, or null when none does or
     * buildGraph has not filled the list yet.
     */
    private LocationRegion findTransferRegion(int id) {
        if(transferRegions!=null && !transferRegions.isEmpty()) {
            for (LocationRegion region : transferRegions)
                if (region.self == id)
                    return region;
        }
        return null;
    }

    /**
     * Runs three passes over the floors, and all floors must be in the list first because the
     * links cross floors. Pass one gathers transfer regions. Pass two creates a TransitNode for
     * each route node. Pass three copies same-floor neighbor links. It also adds transfer links:
     * each node of a target region named in a transfer region's goToList gets that region's node
     * as a neighbor. The link therefore points from the target back to the source, and the
     * opposite direction exists only if the target lists the source in its own goToList.
     */
    private void buildGraph() {
        HashMap<String, TransitRouter.TransitNode> hash = new HashMap<String, TransitRouter.TransitNode>();

        for (Floor level : floors) {
            for (LocationRegion region : level.regions) {
                if (region.type!=null&& region.type.equals("transfer")) {
                    transferRegions.add(region);
                }
            }
        }
        for (Floor level : floors) {
            for (GraphRouter.RouteNode node : level.routeNodes) {
                TransitRouter.TransitNode n = new TransitRouter.TransitNode(node, level);
                graphNodes.add(n);
                // The key is the floor name, a '#' separator, then the node number.
                hash.put(level.name + "#" + n.index, n);
            }
        }

        for (Floor level : floors) {
            for (GraphRouter.RouteNode node : level.routeNodes) {
                // Looks up the wrapper made in pass two, using the same floor-name key.
                TransitRouter.TransitNode transNode = hash.get(level.name + "#" + node.index);
                for (GraphRouter.RouteNode neighbor : node.neighbors) {
                    transNode.neighbors.add(hash.get(level.name + "#" + neighbor.index));
                }

                if (node.region != null && node.region.type!=null&& node.region.type.equals("transfer") && !node.region.goToList.isEmpty()) {
                    for (Integer toID : node.region.goToList) {
                        LocationRegion toRegion = findTransferRegion(toID);
                        if (toRegion != null && toRegion.pathSegments != null) {
                            for (GraphRouter.RouteNode transfernode : toRegion.pathSegments) {
                                // The target region may lie on another floor, so its own floor
                                // name builds the key.
                                TransitRouter.TransitNode mynode = hash.get(toRegion.getFloorName() + "#" + transfernode.index);
                                if (mynode != null) {
                                    mynode.neighbors.add(transNode);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Divides the Vincenty distance by the distanceScale of the first floor with this number. If
     * no floor matches, the factor stays 0 and the result is Infinity, or NaN for zero distance.
     */
    double scaledDistance(double longitude1, double latitude1, double longitude2, double latitude2, int floorNumber) {
        double dist = GeoMath.vincentyDistance(longitude1, latitude1, longitude2, latitude2);
        double factor = 0;
        for (Floor level : floors) {
            if (level.number == floorNumber) {
                factor = level.distanceScale;
                break;
            }
        }

        return dist/factor;
    }

    /**
     * Sums scaled distances between consecutive points, skipping pairs that change floor. For
     * A(f1), B(f1), C(f2): i=0 adds A to B, i=1 skips B to C, then ++i reaches 2 and the loop
     * stops, so the result is d(A,B).
     */
    double pathLength(List<SAILS.GeoNode> path) {
        if (path.size() < 2)
            return 0;

        int i = 0;
        double len = 0;

        for (SAILS.GeoNode p1 : path) {
            if(path.get(i+1).floornumber==p1.floornumber)
                len += scaledDistance(p1.longitude, p1.latitude, path.get(i+1).longitude, path.get(i+1).latitude, p1.floornumber);
            if (++i == path.size() - 1)
                break;
        }
        return len;
    }

    /**
     * In adding mode this creates, initializes and selects a new floor, re-sorts floors and
     * rebuilds the labels. It returns the new floor's label index, found by matching the name to
     * mapFile, or the last such match if names repeat. Otherwise it selects the last floor with
     * floorID and returns 1, or 0 when none has it.
     */
    int addFloor(int floorID,  String mapFile, String alias) {
        int retval=0;

        if(addingFloor){

            Floor newlevel=new Floor(this,"0", mapFile,alias,floorID);
            newlevel.initialize();
            floors.add(newlevel);
            this.currentFloor=newlevel;
            // Sorting before the labels are rebuilt keeps each label in the same position as its
            // floor.
            Collections.sort(floors);//sort the list after entering each floor
            floorLabels.clear();
            floorLabels.add(0, "+ FLOOR");//put add button
            int i=0;
            for (Floor l:floors) {
                if(l.desc==null||l.desc.isEmpty())
                    floorLabels.add(floorLabel(l.number));
                else
                    floorLabels.add(floorLabel(l.number)+"   "+l.desc);
                if(l.name.equals(mapFile)){
                    // Index 0 holds "+ FLOOR", so floor position i maps to label i + 1.
                    retval=i+1;
                }
                i++;
            }

        }else{
            for (Floor l:floors) {
                if(l.number==floorID){
                    this.currentFloor=l;
                    retval=1;
                }
            }
        }

        return retval;
    }

    /**
     * Expects the parser on a beacon start tag and reads its lat and lon attributes. Each child
     * "tag" element holds a key in attribute 0 and a value in attribute 1, and other children are
     * skipped. The result needs id_wifi for type 1, id_btle for type 2 and both for type 3,
     * otherwise it is null. A malformed number throws NumberFormatException.
     */
    Beacon parseBeacon(XmlPullParser xpp) throws IOException, XmlPullParserException{
        Beacon tablet = null;

        int beaconType = 0;
        String store_link = null, push_link = null, push_name = null, Prefix = null, UUID = null, Major = null, Minor = null;
        int power1m=0;

        double lat = 0, lon = 0;
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            if ((xpp.getAttributeName(i)).equals("lat")) {
                lat = Double.parseDouble(xpp.getAttributeValue(i));
            } else if ((xpp.getAttributeName(i)).equals("lon")) {
                lon = Double.parseDouble(xpp.getAttributeValue(i));
            }
        }
        Floor level = null;
        long id_wifi = 0, id_btle = 0;
        String mac_wifi = null, mac_btle = null,  ssid_wifi=null, name_btle=null;
        int pow_wifi=0, pow_btle=0;

        // Child tags are consumed up to their own end tags, so the first END_TAG reached here is
        // the beacon's own, where the parser is left.
        for (; xpp.next() != XmlPullParser.END_TAG;) {
            if (xpp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = xpp.getName();

            if (tag.equals("tag")) {
                // Keys are matched by attribute position and without regard to case, not by
                // attribute name.
                if(xpp.getAttributeValue(0).equalsIgnoreCase("BEACON_TYPE")){
                    beaconType=Integer.parseInt(xpp.getAttributeValue(1));
                }else if(xpp.getAttributeValue(0).equalsIgnoreCase("MAC_WIFI")) {
                    mac_wifi = (xpp.getAttributeValue(1));
                }else if(xpp.getAttributeValue(0).equalsIgnoreCase("ID_WIFI")){
                    id_wifi=Long.parseLong(xpp.getAttributeValue(1));
                }else if(xpp.getAttributeValue(0).equalsIgnoreCase("WIFI_SSID")){
                    ssid_wifi=xpp.getAttributeValue(1);
                }else if(xpp.getAttributeValue(0).equalsIgnoreCase("POW_WIFI")){
                    pow_wifi=Integer.parseInt(xpp.getAttributeValue(1));
                }else if(xpp.getAttributeValue(0).equalsIgnoreCase("MAC_BTLE")){
                    mac_btle=xpp.getAttributeValue(1);
                }else if(xpp.getAttributeValue(0).equalsIgnoreCase("ID_BTLE")){
                    id_btle=Long.parseLong(xpp.getAttributeValue(1));
                }else if(xpp.getAttributeValue(0).equalsIgnoreCase("NAME_BTLE")){
                    name_btle=xpp.getAttributeValue(1);
                }else if(xpp.getAttributeValue(0).equalsIgnoreCase("POW_BTLE")){
                    pow_btle=Integer.parseInt(xpp.getAttributeValue(1));
                }else if(xpp.getAttributeValue(0).equalsIgnoreCase("STORE_LINK")){
                    store_link=xpp.getAttributeValue(1);
                }else if(xpp.getAttributeValue(0).equalsIgnoreCase("PUSH_LINK")){
                    push_link=xpp.getAttributeValue(1);
                }else if(xpp.getAttributeValue(0).equalsIgnoreCase("PUSH_NAME")){
                    push_name=xpp.getAttributeValue(1);
                }
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("IBEACON_PREFIX")){
                    Prefix=xpp.getAttributeValue(1);
                }
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("IBEACON_UUID")){
                    UUID=xpp.getAttributeValue(1);
                }
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("IBEACON_MAJOR")){
                    Major=xpp.getAttributeValue(1);
                }
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("IBEACON_MINOR")){
                    Minor=xpp.getAttributeValue(1);
                }
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("IBEACON_1MTXPOWER")){
                    power1m=Integer.parseInt(xpp.getAttributeValue(1));
                }
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("FLOOR")){
                    // Resolved against the first loaded floor with this number; an unknown number
                    // leaves the beacon's floor null.
                    int tmpfloor=Integer.parseInt(xpp.getAttributeValue(1));
                    for (Floor l: floors){
                        if(l.number==tmpfloor) {
                            level=l;
                            break;
                        }
                    }
                }
                // Moves to the tag element's end tag. nextTag throws XmlPullParserException if the
                // element holds anything other than whitespace.
                xpp.nextTag();
            }else{
                skipElement(xpp);
            }
        }

        tablet = new Beacon();
        if(store_link!=null)
            tablet.store_link=store_link;
        if(push_link!=null)
            tablet.push_link=push_link;
        if(push_name!=null)
            tablet.push_name=push_name;

        // iBeacon data is attached whenever a prefix was given, before the type check decides
        // whether the beacon is kept.
        if(Prefix!=null){
            tablet.iBeacon=new Beacon.IBeacon(Prefix,UUID,Major,Minor,power1m);
        }
        // Coordinates and floor are copied only for a recognised type with the needed ids; any
        // other combination yields null.
        if( beaconType==1 && id_wifi!=0) {
            tablet.longitude=lon;
            tablet.latitude=lat;
            tablet.floor=level;
            tablet.wifiMac=mac_wifi;
            tablet.wifiId=id_wifi;
            tablet.wifiSsid=ssid_wifi;
            tablet.wifiPower=pow_wifi;
            tablet.beaconType=beaconType;
        }else if( beaconType==2 && id_btle!=0){
            tablet.longitude=lon;
            tablet.latitude=lat;
            tablet.floor=level;
            tablet.mac=mac_btle;
            tablet.btleId=id_btle;
            tablet.btleName=name_btle;
            tablet.btlePower=pow_btle;
            tablet.beaconType=beaconType;
        }
        else if( beaconType==3 && id_btle!=0&& id_wifi!=0){
            tablet.longitude=lon;
            tablet.latitude=lat;
            tablet.floor=level;
            tablet.wifiMac=mac_wifi;
            tablet.wifiId=id_wifi;
            tablet.wifiSsid=ssid_wifi;
            tablet.wifiPower=pow_wifi;

            tablet.mac=mac_btle;
            tablet.btleId=id_btle;
            tablet.btleName=name_btle;
            tablet.btlePower=pow_btle;
            tablet.beaconType=beaconType;
        }
        else
            tablet = null;

        // Parsed beacons are also listed by kind: BLE (types 2 and 3) and Wi-Fi (types 1 and 3).
        if (tablet != null && beaconType != 1)
            btleBeacons.add(tablet);
        if (tablet != null && beaconType != 2)
            wifiBeacons.add(tablet);
        return tablet;

    }

    /**
     * Treats x as longitude and y as latitude. For each same-floor edge it measures the distance
     * to the foot of the perpendicular when that foot lies within the edge's bounding box, and
     * otherwise to the nearer endpoint. It returns a new node on the best edge, with the nearer
     * endpoint as previous and both endpoints as neighbors. It returns null when the floor has no
     * edges, and the new node is not added to graphNodes.
     */
    TransitRouter.TransitNode nearestNode(double x, double y, int floorNum) { // global map (x,y)
        TransitRouter.TransitNode nearest = null;
        TransitRouter.TransitNode nearest1 = null,nearest2 = null;
        HashMap<TransitRouter.TransitNode, HashMap<TransitRouter.TransitNode, TransitRouter.TransitNode>> done =
                new HashMap<TransitRouter.TransitNode, HashMap<TransitRouter.TransitNode, TransitRouter.TransitNode>>();
        double bestDist = Double.MAX_VALUE;
        for (TransitRouter.TransitNode n : graphNodes) {
            if (n.level.number != floorNum) {
                continue;
            }
            for (TransitRouter.TransitNode neighbor: n.neighbors) {
                if (neighbor.level.number != floorNum) {
                    continue;
                }
                // The done map marks an edge as done once it has been seen as n to neighbor, so it
                // is skipped when met again as neighbor to n.
                HashMap<TransitRouter.TransitNode, TransitRouter.TransitNode> row = done.get(neighbor);
                if (row == null) {
                    row = new HashMap<TransitRouter.TransitNode, TransitRouter.TransitNode>();
                    done.put(neighbor, row);
                }

                if (row.get(n) == null) { // if done[n][neighbor] wasn't found

                    double lat1 = n.getLatitude();
                    double lat2 = neighbor.getLatitude();
                    double lon1 = n.getLongitude();
                    double lon2 = neighbor.getLongitude();
                    // Worked example: edge (0,0) to (2,2) with point (2,0) gives slope 1 and
                    // intercept 2, so projY = 0/2 + 2/2 = 1 and projX = -(1 - 2) * 1 = 1, a foot
                    // at (1,1).
                    double slope = (lat2 - lat1) / (lon2 - lon1);
                    // intercept of the perpendicular line through (x, y)
                    double perpIntercept = 1.0 / slope * x + y;
                    // foot of the perpendicular on the segment's line
                    double projY = (-slope * lon1 + lat1) / (slope * slope + 1.0)
                            + slope * slope * perpIntercept / (slope * slope + 1.0);
                    // A horizontal edge has slope 0 and a vertical one an infinite slope, which
                    // breaks the formulas. Their feet are set directly to (x, lat1) and (lon1, y).
                    if (lat2 == lat1)
                        projY = lat1;
                    else if (lon1 == lon2)
                        projY = y;
                    double projX = -(projY - perpIntercept) * slope;
                    if (lat2 == lat1)
                        projX = x;
                    else if (lon1 == lon2)
                        projX = lon1;

                    double dist1 = GeoMath.vincentyDistance(x, y, lon1, lat1);
                    double dist2 = GeoMath.vincentyDistance(x, y, lon2, lat2);
                    double neio = dist1 > dist2 ? dist2 : dist1;
                    // use the projection only when it lies within the segment's bounds
                    if (!(projX > lon1 && projX > lon2) && !(projX < lon1 && projX < lon2)
                            && !(projY < lat1 && projY < lat2) && !(projY > lat1 && projY > lat2)) {
                        neio = GeoMath.vincentyDistance(x, y, projX, projY);
                    }

                    if (neio < bestDist) {
                        // nearest1 always holds the endpoint closer to the point.
                        if (dist1 > dist2) {
                            nearest2=n;
                            nearest1=neighbor;
                        } else {
                            nearest2=neighbor;
                            nearest1=n;
                        }
                        GraphRouter.RouteNode insert = new GraphRouter.RouteNode(0, projX, projY);
                        nearest = new TransitRouter.TransitNode( insert, n.level);
                    } else {
                        // Keeps bestDist unchanged when this edge is not closer, because bestDist
                        // is assigned from neio below.
                        neio = bestDist;
                    }

                    row = done.get(n);
                    if (row == null) {
                        row = new HashMap<TransitRouter.TransitNode, TransitRouter.TransitNode>();
                        done.put(n, row);
                    }
                    row.put(neighbor, n);
                    bestDist = neio;
                }
            }
        }

        if(nearest==null){
            return null;
        }
        else {
            // Callers route through previous, the nearer endpoint, since the new node itself is
            // not part of the graph.
            nearest.previous = nearest1;
            nearest.neighbors.add(nearest1);
            nearest.neighbors.add(nearest2);
            return nearest;
        }
    }

    public String getName() {
        return this.name;
    }
    /**
     * Builds a route from the point to the region. The region's graph node is its cached
     * routeNode, or its first path segment node, or the node nearest its center, which is then
     * cached. The search starts at the nearer endpoint of the point's edge. The route is read from
     * the region back to that endpoint, the point's projection is appended, and null means no
     * connection was found. parentRegion must not be null.
     */
    List<SAILS.GeoNode> buildPath(double longitude, double latitude, Floor level, LocationRegion parentRegion) {
        if (level == null)
            return null;

        List<SAILS.GeoNode> retval;
        TransitRouter.TransitNode regionNode = null;

        if (parentRegion.pathResolved) {
            regionNode = parentRegion.routeNode;
        } else {
            if (parentRegion.pathSegments != null && parentRegion.pathSegments.size() != 0)
                regionNode = findGraphNode(parentRegion.pathSegments.get(0).index, parentRegion.getFloorNumber());
            else {
                parentRegion.routeNode = nearestNode(parentRegion.centerLongitude, parentRegion.centerLatitude, parentRegion.getFloorNumber());

                if ( parentRegion.routeNode==null ) {
                    return null;
                }
                parentRegion.routeNode=parentRegion.routeNode.previous;

                parentRegion.pathResolved = true;
                regionNode = parentRegion.routeNode;
            }
        }
        TransitRouter.TransitNode endNode = nearestNode(longitude, latitude, level.number);

        if (endNode == null) {
            return null;
        }

        TransitRouter.TransitNode fakeEnd = endNode.previous;

        if (regionNode != null) {
            // A search from the same start leaves previous links that are still valid, so it is
            // skipped.
            if (fakeEnd != lastPathStart) {
                TransitRouter.findTransitRoute(graphNodes, fakeEnd, regionNode, false);
                lastPathStart=fakeEnd;
                // The search replaced the tree that buildRegionPath caches.
                this.lastRegionNode = null;
            }
        }
        else
            return null;
        //build reverse
        retval = new ArrayList<SAILS.GeoNode>();
        // Follows previous links from the region node, so the list runs from the region toward the
        // search start.
        TransitRouter.TransitNode itr = regionNode;

        do {
            SAILS.GeoNode newItem = new SAILS.GeoNode(itr.getLongitude(), itr.getLatitude());
            newItem.floornumber = itr.level.number;
            newItem.floorname = itr.level.name;
            newItem.floorDesc = itr.level.desc;
            newItem.BelongsRegion = itr.region;
            retval.add(newItem);
            if (itr.previous == null)
                break;
            itr = itr.previous;
        } while (true);

        if (itr != fakeEnd) { // no path was found
            return null;
        }
        // Ends the route at the point's foot on its nearest edge rather than at the graph node.
        SAILS.GeoNode newItem = new SAILS.GeoNode(endNode.getLongitude(), endNode.getLatitude());

        newItem.floornumber = endNode.level.number;
        newItem.floorname = endNode.level.name;
        newItem.floorDesc = endNode.level.desc;
        newItem.BelongsRegion = endNode.region;
        retval.add(newItem);

        // Kept as an unchanged copy, so the indexes read in the loop do not shift as retval loses
        // elements.
        List<SAILS.GeoNode> tmpretval = new ArrayList<SAILS.GeoNode>(retval);

        // Drops leading points while both points of a pair lie in the region. With P0, P1, P2
        // inside and P3 outside, P0 and P1 are removed and the route starts at P2, the last point
        // before it leaves.
        if (tmpretval.size() >= 2) {
            int i = 0;
            while (true) {
                if (i > tmpretval.size() - 2)
                    break;
                if (!parentRegion.isInRegion(tmpretval.get(i).longitude, tmpretval.get(i).latitude) || !parentRegion.isInRegion(tmpretval.get(i + 1).longitude, tmpretval.get(i + 1).latitude))
                    break;
                retval.remove(tmpretval.get(i));
                i++;
            }
        }
        lastPath = retval;
        hasLastPath = true;
        return retval;
    }

    /**
     * Routes from the region to the point, the reverse of buildPath. The list starts at the exact
     * point, then its edge projection, and walks previous links back to the region node. Null
     * means the walk did not end at the region node.
     */
    List<SAILS.GeoNode> buildRegionPath(double longitude, double latitude, Floor level, LocationRegion parentRegion, boolean crossBuilding) {
        if (level == null)
            return null;

        List<SAILS.GeoNode> retval;
        TransitRouter.TransitNode regionNode = null;

        if (parentRegion.pathResolved) {
            regionNode = parentRegion.routeNode;
        } else {
            if (parentRegion.pathSegments != null && parentRegion.pathSegments.size() != 0)
                regionNode = findGraphNode(parentRegion.pathSegments.get(0).index, parentRegion.getFloorNumber());
            else {
                parentRegion.routeNode = nearestNode(parentRegion.centerLongitude, parentRegion.centerLatitude, parentRegion.getFloorNumber());

                if ( parentRegion.routeNode==null ) {
                    return null;
                }
                parentRegion.routeNode=parentRegion.routeNode.previous;

                parentRegion.pathResolved = true;
                regionNode = parentRegion.routeNode;
            }
        }

        TransitRouter.TransitNode endNode = nearestNode(longitude, latitude, level.number);

        if(endNode==null){
            return null;
        }

        // The route is searched from the region toward the nearer endpoint of the target's edge.
        // When the target is the region's own center, or the search was a crossBuilding one that
        // stops at the first start node reached (a partial tree), the cache is cleared so the next
        // call searches again. The search also replaces the tree that buildPath caches.
        if (regionNode != this.lastRegionNode) {
            TransitRouter.findTransitRoute(graphNodes, regionNode, endNode.previous, crossBuilding);
            this.lastPathStart = null;
            if(crossBuilding || parentRegion.getCenterLatitude()==latitude&&parentRegion.getCenterLongitude()==longitude)
                this.lastRegionNode =null;
            else
                this.lastRegionNode = regionNode;
        }
        //build reverse
        retval = new ArrayList<SAILS.GeoNode>();
        // The first entry is the requested location itself, without its region.
        SAILS.GeoNode newItem = new SAILS.GeoNode(longitude, latitude);

        newItem.floornumber = level.number;
        newItem.floorname = level.name;
        newItem.floorDesc = level.desc;
        retval.add(newItem);

        TransitRouter.TransitNode skipTo = null;
        // If the search reached the nearer endpoint by way of the edge's other endpoint, previous
        // jumps straight to that node, so the route does not run to the nearer endpoint and back.
        if(endNode.previous!=null) {
            skipTo = endNode.previous.previous;
        }
        if (endNode.neighbors.contains(skipTo))
            endNode.previous = skipTo;

        TransitRouter.TransitNode itr = endNode;
        do {
            SAILS.GeoNode newItem2 = new SAILS.GeoNode(itr.getLongitude(), itr.getLatitude());
            newItem2.floornumber = itr.level.number;
            newItem2.floorname = itr.level.name;
            newItem2.floorDesc = itr.level.desc;
            newItem2.BelongsRegion = itr.region;
            retval.add(newItem2);

            //reach end of node
            if (itr.previous == null)
                break;
            itr = itr.previous;
        } while (true);

        if (itr != regionNode) { // no path was found
            return null;
        }

        // Trims from the end while both points of a pair are inside the region, keeping the last
        // point before the route enters it.
        List<SAILS.GeoNode> tmpretval = new ArrayList<SAILS.GeoNode>(retval);

        if (tmpretval.size() >= 2) {
            int i = tmpretval.size()-1;
            while (true) {
                if (i < 1)
                    break;
                if (!parentRegion.isInRegion(tmpretval.get(i).longitude, tmpretval.get(i).latitude) || !parentRegion.isInRegion(tmpretval.get(i - 1).longitude, tmpretval.get(i - 1).latitude))
                    break;
                retval.remove(tmpretval.get(i));
                i--;
            }
        }

        lastPath = retval;
        hasLastPath = true;
        return retval;
    }

    /**
     * Sets the override even when level is null; getOverrideFloor then returns null while
     * overrideSet is true.
     */
    void setOverrideFloor(Floor level) {
        overrideFloor=level;
        overrideSet=true;
    }

    /**
     * Returns false if the directory can't be read or holds no floorlist.xml. Otherwise it reads
     * the FloorList root's floor elements, then sorts the floors, appends their labels to the
     * existing list and builds the graph. Parser and number errors propagate, and the reader is
     * closed in finally.
     */
    boolean loadFloors(File loadDir) throws IOException, XmlPullParserException {
        boolean retval = false;
        if (!loadDir.isDirectory() || !loadDir.canRead())
            return retval;

        File floorlist = new File(loadDir, "floorlist.xml");

        if (floorlist.exists()) {
            FileInputStream floorStream = new FileInputStream(floorlist);
            InputStreamReader floorReader = new InputStreamReader(floorStream);
            try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(floorReader);

            xpp.nextTag();
            // Throws XmlPullParserException unless the root is a FloorList element with no
            // namespace.
            xpp.require(XmlPullParser.START_TAG, "", "FloorList");
            for (; xpp.next() != XmlPullParser.END_TAG;) {
                if (xpp.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = xpp.getName();

                if (tag.equals("floor")) {
                    Floor newLevel = null;
                    String mapFile = null;
                    String alias = null;
                    String id = "0";// "not assigned yet"
                    int floorID=0;
                    for (int i = 0; i < xpp.getAttributeCount(); i++) {
                        if ((xpp.getAttributeName(i)).equals("id")) {
                            id = xpp.getAttributeValue(i);
                        } else if ((xpp.getAttributeName(i)).equals("number")) {
                            floorID = Integer.parseInt(xpp.getAttributeValue(i));
                        }else if ((xpp.getAttributeName(i)).equals("desc")) {
                            alias = xpp.getAttributeValue(i);
                        }else if ((xpp.getAttributeName(i)).equals("name")) {
                            mapFile = xpp.getAttributeValue(i);
                        }
                    }
                    // A floor is created only when it has an id other than "0" and a name.
                    if (!id.equals("0") && mapFile != null)
                        newLevel = new Floor(this, id,  mapFile,alias,floorID);

                    if(newLevel!=null) {
                        floors.add(newLevel);
                    }
                    // Moves to the floor element's end tag, so floor elements can hold only
                    // whitespace.
                    xpp.nextTag();
                } else {
                    skipElement(xpp);
                }
            }

            Collections.sort(floors);//sort the list after entering each floor

            for (Floor l:floors) {
                if(l.desc==null||l.desc.isEmpty())
                    floorLabels.add(floorLabel(l.number));
                else
                    floorLabels.add(floorLabel(l.number)+"   "+l.desc);
            }

            // Runs after every floor is added, because transfer links need the nodes of other
            // floors.
            buildGraph();//build graph

            retval = true;
            } finally {
                floorReader.close();
            }
        }

        return retval;
    }

    /**
     * Like pathLength but stops at the first floor change. For A(f1), B(f1), C(f2), D(f2) it adds
     * only d(A,B).
     */
    double pathLengthSameFloor(List<SAILS.GeoNode> path) {
        if (path.size() < 2)
            return 0;

        int i = 0;
        double len = 0;

        for (SAILS.GeoNode p1 : path) {
            if (path.get(i + 1).floornumber != p1.floornumber)
                break;
            len += scaledDistance(p1.longitude, p1.latitude, path.get(i+1).longitude, path.get(i+1).latitude, p1.floornumber);
            if (++i == path.size() - 1)
                break;
        }
        return len;
    }

    /**
     * Returns the graph node on the floor that lies closest to the point by Vincenty distance. A
     * tie keeps the earlier node, and a floor with no nodes gives null.
     */
    @Deprecated
    TransitRouter.TransitNode nearestNodeLegacy(double x, double y, int floorNum){

        TransitRouter.TransitNode nearest = null;
        double bestDist = Double.MAX_VALUE;

        for (TransitRouter.TransitNode n : graphNodes) {
            if (n.level.number != floorNum)
                continue;

            double dist = GeoMath.vincentyDistance(x, y, n.getLongitude(), n.getLatitude());

            if (dist < bestDist) {
                bestDist = dist;
                nearest = n;
            }
        }

        return nearest;
    }

    Floor getOverrideFloor() {
        if(!overrideSet)
            return null;
        else
            return overrideFloor;
    }

    /**
     * Removes every floor with this number but leaves floorLabels, graphNodes and currentFloor as
     * they are.
     */
    void removeFloor(int floorID){
        for (Iterator<Floor> it = floors.iterator(); it.hasNext();) {
            if(it.next().number==floorID){
                it.remove();
            }
        }
    }

    void clearOverride(){
        overrideFloor=null;
        overrideSet=false;
    }
    /**
     * Empties only the floor list; labels, graph and beacon lists are kept.
     */
    void clearFloors(){
        this.floors.clear();
    }
}
