/*
 * Computes an indoor route between a start and a target region, keeps it current with a
 * self-posted message loop, and draws it as map overlays. enableHandler checks the regions and
 * queues the first message. From then on, handleMessage calls refreshRoute and queues the next
 * message 100 ms later, until disableHandler clears routingEnabled. Each refresh asks the SAILS
 * engine for a route, measured against a saved baseline when starting from the live location. It
 * then derives floor-switch entries and reports distances through OnRoutingUpdateListener. At most
 * every 250 ms it also smooths the path with arcs, splits it into runs on the browsed floor, and
 * rebuilds routeOverlay. Route nodes, switch entries and drawn point lists live in fields shared
 * by these steps and read back by the getters.
 */
package com.fenrovia.engine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenrovia.engine.SAILS.GeoNode;
import com.fenrovia.engine.SAILS.RoutingInfo;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.util.MercatorProjection;
import com.fenrovia.engine.overlay.ListOverlay;
import com.fenrovia.engine.overlay.PolygonalChain;
import com.fenrovia.engine.overlay.Polyline;
import com.fenrovia.engine.overlay.PolylineWithSmallArrow;
import com.fenrovia.engine.overlay.ScreenDensity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Manage routing and its drawing
 */
public class PathRoutingManager extends Handler {



    // size of the arrow with in pixel
    private static final int              ARROW_SIZE	= 10;

    private static final int              SMALL_OFFSET	= 3;



    /**
     * Route mode values accepted by setRouteMode; NORMAL_ROUTING is the mode in effect until
     * another is set.
     */
    public static final int NORMAL_ROUTING             = 0;	// 默认
    public static final int STAIR_ONLY                 = 1;
    public static final int ESCALATOR_ONLY             = 2;
    public static final int ELEVATOR_ONLY              = 3;
    public static final int ELEVATOR_AND_ESCALATOR     = 4;
    public static final int WHEEL                      = 5;	// 无障碍路径
    public static final int ELEVATOR_FIRST			   = 6;	// 电梯优先
    public static final int ESCALATOR_FIRST			   = 7;	// 扶梯优先
    public static final int ESCALATOR_AND_STAIR_FIRST  = 8;


    // routing mode of the active routing
    static int routeMode = NORMAL_ROUTING;

    // use current location as start point of the routing
    public static LocationRegion MY_LOCATION = new LocationRegion();

    /**
     * Read only when drawing. When false, sails.routeLongitudeSnapped is false and the user is on
     * the browsed floor, a dashed line joins the live position to the first path node.
     * locationRegionCrossable sets a TransitRouter flag, not this field.
     */
    boolean               locationCrossable =true;


    /**
     * Both are compared with the offset from route3DwithSavedRoutedPath, and above the chosen one
     * the route is rebuilt with route3D. farThreshold is used when getInBuildingName finds no
     * building at the live position.
     */
    double nearThreshold = 5; //The offset threshold when user is inside a building
    double farThreshold = 15; //The offset threshold when user is outside any building

    SAILS sails;
    SAILSMapView mapView;
    /**
     * handleMessage refreshes only while this reference still yields a context; the strong context
     * field is used for the Toast messages in enableHandler.
     */
    WeakReference<Context>  contextRef=null;
    Context              context		= null;
    /**
     * Gate for the message loop: handleMessage refreshes and queues the next message only while
     * this is true.
     */
    boolean               routingEnabled  = false;
    /**
     * Holds every drawn route item; enableHandler adds it to the map's overlays if absent, and
     * disableHandler empties and removes it.
     */
    ListOverlay           routeOverlay    = new ListOverlay();
    /**
     * Replaced in initPathPaints by a grey copy of pathPaint; used for the runs built from
     * info.prefixNodes.
     */
    Paint               shadowPaint = new Paint();
    Paint               pathPaint  = new Paint();
    Paint               dashedPaint  = new Paint();
    Paint               extraPaint  = new Paint();
    /**
     * Wider translucent white line paired with each path run; see initPathStrokePaint.
     */
    Paint pathStrokePaint = new Paint();
    Drawable startMarker=null;
    Drawable targetMarker=null;
    /**
     * startRegion is compared by identity with MY_LOCATION to choose between live-location routing
     * and fixed-start routing.
     */
    LocationRegion        targetRegion    = null;
    LocationRegion        startRegion= null;
    /**
     * Total route length from the last successful RoutingInfo; reset to 0 by disableHandler.
     */
    int pathDistance=0;


    /**
     * Computed only while the location is fixed: map distances along allPathNodes are summed and
     * rounded. It is 0 for paths with fewer than two nodes, and -1 until the first such
     * computation.
     */
    int nearestTransferDistance=-1;//The distance to pre(cur) floor transfer region,note that the last transfer region is destination


    /**
     * The route published to the engine and returned by the getters; with routeOnlyOnce it is
     * replaced once per routingOnceRefresh or enableHandler.
     */
    List<GeoNode> allPathNodes=null;
    /**
     * Baseline passed to route3DwithSavedRoutedPath so the offset is measured against it. It is
     * captured from the first successful route after enableHandler, or after a reroute clears
     * rearranged.
     */
    List<GeoNode> savedPathNodes=null;
    /**
     * allPathNodes after smoothPath with a 50 px corner distance, rebuilt at each overlay rebuild.
     */
    List<GeoNode> allRoundNodes=null;


    /**
     * Latch so onRouteSuccess fires once per run of successful ticks; cleared on failure and by
     * enableHandler and disableHandler.
     */
    boolean routeSuccess=false;
    /**
     * Latch so onArrived fires once; it is set after disableHandler, which would otherwise reset
     * it.
     */
    boolean arrived=false;

    /**
     * Per-floor point runs last drawn. A rebuild whose runs match these coordinate for coordinate
     * returns before touching the overlay.
     */
    List<List<GeoPoint>> floorRoutingPaths=new ArrayList<>();
    /**
     * Stays null until the first route yields entries. After that it is replaced only by the rules
     * at the end of updateSwitchFloorInfos, and disableHandler does not clear it.
     */
    List<SwitchFloorInfo> switchFloorInfos=null;

    /**
     * One entry per floor change that updateSwitchFloorInfos finds on the route, plus a final
     * DESTINATION entry for the last node.
     */
    public class SwitchFloorInfo {
        private static final int TRANSFER=4;
        /**
         * direction takes UP, DOWN or GO_TARGET, and nodeType takes STAIR, ESCALATOR, ELEVATOR or
         * DESTINATION; the two sets use distinct values.
         */
        public static final int UP = 1;
        public static final int DOWN = 2;
        public static final int GO_TARGET = 3;
        public static final int ESCALATOR = 6;
        public static final int STAIR = 5;
        public static final int ELEVATOR = 7;
        public static final int DESTINATION = 8;

        public int nodeType;
        public double lon;
        public double lat;
        public int direction;
        //direction: UP, DOWN or GO_TARGET
        public String fromFloorname;
        /**
         * Floor name of the node after the change; for the DESTINATION entry it holds the target
         * region's name instead, or an empty string.
         */
        public String toFloorname;

        /**
         * Compared by identity, both when deciding whether to replace switchFloorInfos and when
         * ending the transfer-distance sum in refreshRoute.
         */
        public LocationRegion fromBelongsRegion;

        SwitchFloorInfo(GeoNode geoNode, int nodeType, int direction, String toFloorname){
            this.nodeType=nodeType;
            this.lon=geoNode.longitude;
            this.lat=geoNode.latitude;
            this.direction=direction;
            this.fromFloorname = geoNode.BelongsRegion==null? "":geoNode.BelongsRegion.getFloorName();
            this.toFloorname = toFloorname;
            this.fromBelongsRegion=geoNode.BelongsRegion;
        }
    }

    /**
     * May be null; each direct callback call checks it first.
     */
    OnRoutingUpdateListener               listener	= null;

    /**
     * With routeOnlyOnce set, refreshPending blocks replacing allPathNodes until
     * routingOnceRefresh or enableHandler clears it.
     */
    private boolean routeOnlyOnce=false;
    private boolean refreshPending =false;
    /**
     * False means the next successful route becomes savedPathNodes; a reroute and enableHandler
     * reset it to false.
     */
    private boolean rearranged =false;


    /**
     * Runs of smoothed points on the browsed floor, rebuilt at each overlay rebuild and compared
     * with floorRoutingPaths.
     */
    private ArrayList<List<GeoPoint>> floorPathPoints=new ArrayList<>();

    /**
     * Set only on live-location ticks, from RoutingInfo.sameFloorLength; Integer.MAX_VALUE until
     * then.
     */
    private int floorRemainingDistance=Integer.MAX_VALUE;

    private int backgroundColor; //Background color of path.
    /**
     * Arrow outline colour passed to the shadow polylines.
     */
    private int outlineColor; //Outline color of path.

    /**
     * PathRoutingManager 类构造方法。handleMessage 负责处理路径规划，并在地图中绘制路径。
     */
    PathRoutingManager(SAILSMapView mapView){
        // Both context fields come from the engine's app context, and the paints are configured
        // here so the first draw can use them.
        this.sails=mapView.sailsEngine;
        this.mapView=mapView;
        this.contextRef=new WeakReference<>(sails.getAppContext());
        this.context=sails.getAppContext();

        this.initPathPaints();
        this.initPathStrokePaint();
    }

    /**
     * Plain Euclidean distance; smoothPath passes pixel coordinates from the zoom-22 Mercator
     * projection.
     */
    private double distanceBetween(double x1,double y1,double x2,double y2){
     return Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
    }

    /**
     * Keeps nodes where the heading changes. For each node after the first, the previous node is
     * kept when the floor changes (then the current node is added too) or when no heading has been
     * kept yet. It is also kept when the next node is on another floor or is the last, or when the
     * heading turns more than about 6.8° (cos below 0.993). The last node is always appended.
     * Headings use raw longitude/latitude. Example: collinear A,B,C,D on one floor give A,C,D. At
     * least one node is required.
     */
    private List<GeoNode> removeCollinearNodes(List<GeoNode> geoNodes) {
        List<GeoNode> nodeList = new ArrayList<>();
        int index=-1;
        GeoNode preGeoNode=geoNodes.get(0);
        double preK=Double.MAX_VALUE;
        for(GeoNode geoNode:geoNodes){
            index++;
            if(index==0) continue;
            if(preGeoNode.floornumber!=geoNode.floornumber){
                nodeList.add(preGeoNode);
                nodeList.add(geoNode);
                preK=Double.MAX_VALUE;

            }else{
                double k=Math.atan2(geoNode.latitude-preGeoNode.latitude,geoNode.longitude-preGeoNode.longitude);
                int nextIndex=index+1;
                if(nextIndex==geoNodes.size()) nextIndex=index;
                if(index+1==geoNodes.size()||geoNode.floornumber!=geoNodes.get(nextIndex).floornumber||preK==Double.MAX_VALUE||Math.cos(preK-k)<0.993){ //cos(5)=0.9962
                    nodeList.add(preGeoNode);preK=k;

                }
            }
            preGeoNode=geoNode;
        }
        nodeList.add(geoNodes.get(geoNodes.size()-1));
        return nodeList;
    }

    /**
     * Rounds each same-floor corner with an arc, working in pixel space at zoom 22. Vertex b of
     * each triple a,b,c is replaced by the tangent points and arc points from arcPoints; these
     * take a's floor fields but no region. Corners spanning floors, nearly straight or hairpin
     * corners, and corners without a finite centre keep b. Lists under two nodes are returned
     * unchanged. Otherwise collinear nodes are dropped first, and the first and last nodes are
     * kept.
     */
    private List<GeoNode> smoothPath(List<GeoNode> geoNodes,double arcRadius){
        if(geoNodes.size()<2) return geoNodes;

        geoNodes=removeCollinearNodes(geoNodes);
        List<GeoNode> nodeList=new ArrayList<>();
        nodeList.add(geoNodes.get(0));
        for(int i=0;i<geoNodes.size()-2;i++){
            GeoNode aNode=geoNodes.get(i);
            GeoNode bNode=geoNodes.get(i+1);
            GeoNode cNode=geoNodes.get(i+2);
            if(aNode.floornumber==bNode.floornumber&&bNode.floornumber==cNode.floornumber){
                double aLon=MercatorProjection.longitudeToPixelX(aNode.longitude,(byte) 22),
                        aLat=MercatorProjection.latitudeToPixelY(aNode.latitude,(byte) 22);
                double bLon=MercatorProjection.longitudeToPixelX(bNode.longitude,(byte) 22),
                        bLat=MercatorProjection.latitudeToPixelY(bNode.latitude,(byte) 22);
                double cLon=MercatorProjection.longitudeToPixelX(cNode.longitude,(byte) 22),
                        cLat=MercatorProjection.latitudeToPixelY(cNode.latitude,(byte) 22);

                double a=distanceBetween(aLon,aLat,bLon,bLat),
                        b=distanceBetween(bLon,bLat,cLon,cLat),
                        c=distanceBetween(aLon,aLat,cLon,cLat);

                // The law of cosines gives cos of the angle at b; a magnitude above 0.9 means an
                // angle under about 25.8° or over about 154.2°.
                if(Math.abs((a*a+b*b-c*c)/(2*a*b))>0.90) { //cos(5)=0.9962   cos(20°)=0.9397
                    nodeList.add(bNode);
                    continue;//too small to arrange a arc
                }

                // radius is the distance from b to each tangent point along the legs, capped below
                // half of each leg so that neighbouring arcs cannot overlap. Example: arcRadius 50
                // with legs of 60 and 200 px gives min(50, 28.6, 95.2) = 28.6.
                double radius=arcRadius;
                double tmp=a/2.1;
                if(radius>tmp) radius=tmp;
                tmp=b/2.1;
                if(radius>tmp) radius=tmp;

                // Below 5 px the arc collapses to its two tangent points.
                boolean shortIa=radius<5;
                // Each call gives the tangent point on its leg and the perpendicular through it;
                // the arc centre is where the two perpendiculars cross.
                double a_line[]=perpendicularLine(new double[]{aLon,aLat},new double[]{bLon,bLat},radius);
                double c_line[]=perpendicularLine(new double[]{cLon,cLat},new double[]{bLon,bLat},radius);

                double x,y;
                // Intersection of y=K1·x+c1 and y=K2·x+c2, namely x=(c2−c1)/(K1−K2).
                x=(c_line[3]-a_line[3])/(a_line[2]-c_line[2]);
                y=a_line[2]*x+a_line[3];
                // A leg parallel to a pixel axis has no finite slope, so the centre has no value;
                // such a corner stays a plain vertex.
                if(!Double.isFinite(x)||!Double.isFinite(y)){
                    nodeList.add(bNode);
                    continue;
                }
                List<double[]> arc=arcPoints(a_line,c_line,new double[]{x,y},5,shortIa);

                for(double[] p:arc){
                    double lon=MercatorProjection.pixelXToLongitude(p[0],(byte) 22),
                            lat=MercatorProjection.pixelYToLatitude(p[1],(byte) 22);
                    GeoNode node=new GeoNode(lon,lat);
                    node.floorname=aNode.floorname;
                    node.floorDesc=aNode.floorDesc;
                    node.floornumber=aNode.floornumber;
                    nodeList.add(node);
                }

            }else nodeList.add(bNode);
        }
        nodeList.add(geoNodes.get(geoNodes.size()-1));
        return nodeList;
    }

    /**
     * Returns points from tangent a to tangent b around centre ir. When shortIa is set or
     * precision is at most 2, it returns the two input arrays, which still carry slope and
     * intercept as elements 2 and 3. Otherwise it returns a, precision−1 evenly spaced points and
     * b, so precision 5 yields six points. The radius is the distance from ir to a.
     */
    private List<double[]> arcPoints(double[] a,double[] b,double[] ir,int precision,boolean shortIa){
        List<double[]> result=new ArrayList<>();
        if(shortIa||precision<=2){
            result.add(a);
            result.add(b);
        }else{
            double r=distanceBetween(ir[0], ir[1], a[0], a[1]);
            double ira,irb;
            ira=Math.atan2(a[1]-ir[1],a[0]-ir[0]);
            irb=Math.atan2(b[1]-ir[1],b[0]-ir[0]);
            // theta is folded into [−π, π] and negated, giving the short signed sweep from a to b.
            // Example: ira 0 and irb π/2 give π/2, so the interior points sit at 18°, 36°, 54° and
            // 72°.
            double theta=ira-irb;
            if(theta<-Math.PI){
                theta+=2*Math.PI;
            }
            if(theta>Math.PI){
                theta=theta-2*Math.PI;
            }
            theta=-theta;
            result.add(new double[]{a[0],a[1]});
            for(int i=1;i<precision;i++){
                double x=ir[0]+r*Math.cos(i*theta/precision+ira);
                double y=ir[1]+r*Math.sin(i*theta/precision+ira);
                result.add(new double[]{x,y});
            }
            result.add(new double[]{b[0],b[1]});
        }
        return result;
    }

    /**
     * Builds the floor-switch list from consecutive node pairs. A pair counts only when its floors
     * differ and both nodes belong to regions of type transfer with subtype escalator, stair or
     * elevator. direction comes from the floor numbers, and nodeType from the first node's
     * subtype. Any pair that does not count ends an elevator merge run. A DESTINATION entry for
     * the last node is appended whenever geoNodes is non-null.
     */
    private void updateSwitchFloorInfos(List<GeoNode> geoNodes,boolean reset){

        int index=-1;
        SwitchFloorInfo cur=null;
        LocationRegion p=null;
        List<SwitchFloorInfo> tmpSwitchFloorInfos = new ArrayList<>();
        if(geoNodes!=null){
            for(GeoNode geoNode:geoNodes){
                index++;
                if(index==geoNodes.size()-1) break;
                if(geoNode.floornumber==geoNodes.get(index+1).floornumber) {
                    cur=null;p=null;continue;
                }
                if(geoNode.BelongsRegion==null||geoNodes.get(index+1).BelongsRegion==null) {
                    cur=null;p=null;continue;
                }
                if(geoNode.BelongsRegion.type==null||geoNodes.get(index+1).BelongsRegion.type==null) {
                    cur=null;p=null;continue;
                }
                if(!(geoNode.BelongsRegion.type.equals("transfer")&&geoNodes.get(index+1).BelongsRegion.type.equals("transfer"))) {
                    cur=null;p=null;continue;
                }
                if(geoNode.BelongsRegion.subtype==null||geoNodes.get(index+1).BelongsRegion.subtype==null) {
                    cur=null;p=null;continue;
                }
                if(!geoNode.BelongsRegion.subtype.equals("escalator")
                        &&!geoNode.BelongsRegion.subtype.equals("stair")
                        &&!geoNode.BelongsRegion.subtype.equals("elevator"))
                {cur=null;p=null;continue;}
                if(!geoNodes.get(index+1).BelongsRegion.subtype.equals("escalator")
                        &&!geoNodes.get(index+1).BelongsRegion.subtype.equals("stair")
                        &&!geoNodes.get(index+1).BelongsRegion.subtype.equals("elevator"))
                {cur=null;p=null;continue;}

                int direction=0;
                int nodeType=0;
                String toFloorname=geoNodes.get(index+1).BelongsRegion.getFloorName();
                if(geoNodes.get(index+1).floornumber>geoNode.floornumber) direction=SwitchFloorInfo.UP;
                else if(geoNodes.get(index+1).floornumber<geoNode.floornumber) direction=SwitchFloorInfo.DOWN;

                if(geoNode.BelongsRegion.subtype.equals("escalator")) nodeType=SwitchFloorInfo.ESCALATOR;
                else if(geoNode.BelongsRegion.subtype.equals("stair")) nodeType=SwitchFloorInfo.STAIR;
                else if(geoNode.BelongsRegion.subtype.equals("elevator")) nodeType=SwitchFloorInfo.ELEVATOR;

                SwitchFloorInfo temp=new SwitchFloorInfo(geoNode,nodeType,direction,toFloorname);

                // p is the elevator region of the previous counted pair, and cur is the first
                // entry of the run. If the current region's self id is in p.goToList, cur takes
                // the new toFloorname and moves to the list end instead of a new entry being
                // added. Example: linked rides F1→F2 then F2→F3 give one entry F1→F3.
                boolean del=false;
                if(p!=null&&p.subtype.equals(geoNode.BelongsRegion.subtype)){
                    // merge consecutive rides of the same elevator into one entry
                    for(int i:p.goToList){
                        if(i==geoNode.BelongsRegion.self){
                            del=true;
                            cur.toFloorname=temp.toFloorname;
                            tmpSwitchFloorInfos.remove(cur);
                            tmpSwitchFloorInfos.add(cur);
                            break;
                        }
                    }
                    if(!del) tmpSwitchFloorInfos.add(temp);
                }else tmpSwitchFloorInfos.add(temp);

                // Only elevator pairs start or extend a run; cur stays on the run's first entry
                // while p follows the latest region.
                if(geoNode.BelongsRegion.subtype.equals("elevator")) {if(cur==null&&p==null) cur=temp;p=geoNode.BelongsRegion; }
                else {cur=null;p=null;}
            }
            GeoNode geoNode=geoNodes.get(geoNodes.size()-1);
            tmpSwitchFloorInfos.add(new SwitchFloorInfo(geoNode,SwitchFloorInfo.DESTINATION,SwitchFloorInfo.GO_TARGET,geoNode.BelongsRegion==null?"":geoNode.BelongsRegion.getName()));
            // The first non-empty list is taken as is; with reset the new list always wins.
            // Otherwise the new list replaces the old one only when the region of its first or
            // last entry differs by identity. While the route's ends stay put, listeners keep
            // receiving the same list object.
            if(switchFloorInfos==null) {
                if(!tmpSwitchFloorInfos.isEmpty()) switchFloorInfos = tmpSwitchFloorInfos;
            }else if(reset) switchFloorInfos=tmpSwitchFloorInfos;
            else if(!(tmpSwitchFloorInfos.get(0).fromBelongsRegion==switchFloorInfos.get(0).fromBelongsRegion&&tmpSwitchFloorInfos.get(tmpSwitchFloorInfos.size()-1).fromBelongsRegion==switchFloorInfos.get(switchFloorInfos.size()-1).fromBelongsRegion)){
                switchFloorInfos=tmpSwitchFloorInfos;
            }
        }
    }

    /**
     * Returns {x, y, K, c}: the point on line ab at distance r from b, and the perpendicular
     * y=K·x+c through it, with K=−1/k. The point is found by stepping r/√(1+k²) in x: leftward
     * from b, unless that would pass a's x, in which case rightward. Example: a=(0,0), b=(10,10),
     * r=√2 gives (9,9), K=−1, c=18.
     */
    private double[] perpendicularLine(double[] a,double[] b,double r){//垂直于ab，经过ab上距b为r的点
        double k=(b[1]-a[1])/(b[0]-a[0]);
        double flat=b[1]-k*b[0];
        double x0=Math.sqrt(r*r/(1+k*k));
        double x=Math.sqrt(r*r/(1+k*k));
        if(b[0]-x0<a[0]) x=-x0;

        flat=b[1]-(b[0]-x)*k-flat;
        x=b[0]-x;
        double y=b[1]-flat;
        double K=-1/k;
        return new double[]{x,y,K,y-K*x};
    }
    /**
     * The timing update method of the route
     */
    private void refreshRoute(){
        // Produces at most one RoutingInfo per tick. From the live location it first checks for
        // arrival, then routes against savedPathNodes and reroutes when the user has drifted. From
        // a fixed start it routes only when isRouteUnchanged reports a change. A success feeds the
        // listener, the switch entries and the engine; a failure calls onRouteFail.
        RoutingInfo info = null;
        if ( startRegion==MY_LOCATION ) {
            // Arrival means the live position lies inside the target region and on its floor;
            // disableHandler runs before arrived is set because it resets that flag.
            if(targetRegion.isInRegion(sails.getLongitude(),sails.getLatitude())&&targetRegion.getFloorNumber()==sails.getFloorNumber()){
                if (!arrived){
                    if ( listener!=null )
                        listener.onArrived(targetRegion);
                    this.disableHandler();
                    arrived = true;
                }
                return;
            }
            mapView.getMarkerManager().clear();
            // Without a position in this building or GPS, or without a location fix, the tick ends
            // with no route.
            if (!(sails.isInThisBuilding() || sails.isUseGPS())) return;

            if(sails.isLocationFix()){
                info = sails.route3DwithSavedRoutedPath(savedPathNodes, targetRegion);
            }else{
                return;
            }

            double nearThreshold = this.nearThreshold;
            if (sails.getInBuildingName(sails.getLongitude(),sails.getLatitude())==null)
                nearThreshold = this.farThreshold;

            // A reroute clears rearranged, so the fresh route becomes the new saved baseline.
            if(info.offset>nearThreshold){
                info = sails.route3D(targetRegion);
                rearranged=false;
                if ( listener!=null ) listener.onPathRearranged();
            }else if(info.offset>3){
                // Between 3 and the threshold, the route is rebuilt only when getInBuildingName
                // places the second path node in a different building from the live position.
                GeoNode g=info.getPathNodes().get(1);
                if(g!=null&&sails.getInBuildingName(sails.getLongitude(),sails.getLatitude())!=sails.getInBuildingName(g.longitude,g.latitude)) {
                    info = sails.route3D(targetRegion);
                    rearranged = false;
                    if (listener != null) listener.onPathRearranged();
                }
            }

            floorRemainingDistance=info.sameFloorLength;

        } else {
            // Fixed-start routes are recomputed only when the mode, either region or the browsed
            // floor has changed; otherwise the tick does nothing.
            if(isRouteUnchanged()) return;

            mapView.getMarkerManager().clear();
            info = sails.route3D(startRegion, targetRegion);

        }

        if(info.success){
            pathDistance=info.getDistance();
            List<GeoNode> pathNodes = info.getPathNodes();

            if(pathNodes!=null){
                // The engine's smooth target follows the first path node.
                if(pathNodes.size()>0)
                    sails.setSmoothTarget(pathNodes.get(0).longitude,pathNodes.get(0).latitude);
                if ( listener!=null ) listener.onTotalDistanceRefresh(pathDistance);//返回起点到终点的总路径距离

                updateSwitchFloorInfos(pathNodes,false);

                if(!routeOnlyOnce||!refreshPending){ //routingOnlyOnce 时只取一次路线，直到 routingOnceRefresh
                    allPathNodes=pathNodes;
                    refreshPending =true;
                }
                if(!rearranged){
                    savedPathNodes=pathNodes; //未重新规划过路线时，保存当前路线节点。
                    rearranged=true;
                }
                if(!routeSuccess){
                    if ( listener!=null ) listener.onRouteSuccess();
                    routeSuccess=true;
                }
                if(allPathNodes!=null) {
                    sails.setPathRoutingNodeList(allPathNodes);

                    // nearestIndex stays 0 when no entry is on the current floor, so the first
                    // entry is then reported.
                    int nearestIndex=0;
                    if(sails.isLocationFix()){  //定位已确定时，找出当前楼层最近的转换点
                        int i=0;
                        double minDis=Double.MAX_VALUE;
                        for(SwitchFloorInfo switchFloorInfo:switchFloorInfos){
                            if(sails.getFloor().equals(switchFloorInfo.fromFloorname)){
                                double d=sails.getMapDistanceByLngLat(sails.getLongitude(),sails.getLatitude(),switchFloorInfo.lon,switchFloorInfo.lat);
                                if(d<minDis) {
                                    minDis = d;
                                    nearestIndex=i;
                                }
                            }
                            i++;
                        }

                        if(listener!=null) listener.onSwitchFloorInfoRefresh(switchFloorInfos,nearestIndex);

                        if(allPathNodes.size()>=2){
                            double dis=0;
                            int cnt=0;
                            nearestTransferDistance=0;
                            // Sums segments from the first path node until a node lies in the
                            // chosen entry's region, up to and including the segment that ends at
                            // the final node.
                            for(GeoNode geoNode:allPathNodes) {
                                LocationRegion belongsRegion=geoNode.BelongsRegion;
                                if(belongsRegion==switchFloorInfos.get(nearestIndex).fromBelongsRegion) break;
                                if(cnt+1>=allPathNodes.size()) break;
                                dis+=sails.getMapDistanceByLngLat(geoNode.longitude,geoNode.latitude,allPathNodes.get(cnt+1).longitude,allPathNodes.get(cnt+1).latitude);
                                cnt++;
                            }
                            // Rounded to the nearest whole unit of getMapDistanceByLngLat; for
                            // example, 12.6 becomes 13.
                            nearestTransferDistance=Math.round((float)dis);
                        }else nearestTransferDistance=0;

                        if(listener!=null){
                            listener.onReachNearestTransferDistanceRefresh(nearestTransferDistance,switchFloorInfos.get(nearestIndex).nodeType);
                        }

                    }else {
                        // Without a location fix the entries are still reported, with position −1.
                        if(listener!=null) listener.onSwitchFloorInfoRefresh(switchFloorInfos,-1);
                    }

                    // The handler ticks every 100 ms, but markers and overlays are rebuilt at most
                    // every 250 ms. A skipped rebuild makes the next tick route again.
                    if(System.currentTimeMillis()-lastRefreshTime>=250){
                        lastRefreshTime=System.currentTimeMillis();
                        //设置始末marker
                        if ( startRegion==MY_LOCATION ) {
                            // From the live location only the target gets a marker.
                            mapView.getMarkerManager().setLocationRegionMarker(targetRegion, targetMarker);
                        } else {
                            mapView.getMarkerManager().setLocationRegionMarker(startRegion,startMarker);
                            mapView.getMarkerManager().setLocationRegionMarker(targetRegion, targetMarker);
                        }

                        //初始化路径绘制数据
                        List<GeoNode> mapNodes=new ArrayList<>();
                        // prefixNodes, when it has at least two nodes, is smoothed and drawn with
                        // shadowPaint as separate runs.
                        if ( info.prefixNodes!=null && info.prefixNodes.size()>1 ) {
                            mapNodes=smoothPath(info.prefixNodes,50);
                        }

                        int i=0;
                        boolean newPath=true;
                        ArrayList<List<GeoPoint>> geoPointList=new ArrayList<>();
                        geoPointList.add(new ArrayList<GeoPoint>());

                        //得到当前楼层的路径图形串，并区分不同的path，用于绘制路线
                        for ( GeoNode g1: mapNodes ) {
                            // Nodes with out-of-range coordinates or no floor name are skipped.
                            // On-floor nodes extend the current run, and the first off-floor node
                            // after a run opens a new list. So floors F1,F1,F2,F1 browsed on F1
                            // give [[n1,n2],[n4]], and F1,F2 leave a trailing empty list.
                            if(!(Math.abs(g1.latitude)<=90&&Math.abs(g1.longitude)<=180)) continue;
                            if(mapView.getCurrentBrowseFloorName()!=null&&g1.floorname!=null){
                                if(g1.floorname.equals(mapView.getCurrentBrowseFloorName())) {
                                    geoPointList.get(i).add(new GeoPoint(g1.latitude, g1.longitude));
                                    newPath=false;
                                }else if(!newPath){
                                    i++;
                                    geoPointList.add(new ArrayList<GeoPoint>());
                                    newPath=true;
                                }
                            }
                        }
                        List<PolylineWithSmallArrow> nodeList =new ArrayList<>();
                        for(List<GeoPoint> geoPoints:geoPointList){
                            PolygonalChain pc1 = new PolygonalChain(geoPoints);
                            PolylineWithSmallArrow even1 = new PolylineWithSmallArrow(new PolygonalChain(null), shadowPaint, ARROW_SIZE, outlineColor);
                            even1.setPolygonalChain(pc1);
                            nodeList.add(even1);
                        }

                        // The copy is used only for its first node, which starts the dashed
                        // connector; myGeoNode is the live position on the live floor.
                        List<GeoNode> geoNodeList=new ArrayList<>(allPathNodes);
                        GeoNode myGeoNode=new GeoNode(sails.getLongitude(),sails.getLatitude());
                        myGeoNode.floornumber=sails.getFloorNumber();
                        myGeoNode.floorname=sails.getFloor();
                        myGeoNode.floorDesc=sails.getFloor();
                        GeoNode startGeoNode=geoNodeList.get(0);

                        floorPathPoints=new ArrayList<>();
                        floorPathPoints.add(new ArrayList<GeoPoint>());
                        newPath=true;
                        i=0;

                        // The same run split as above, applied to the smoothed full route.
                        allRoundNodes=smoothPath(allPathNodes,50);
                        for(GeoNode g1:allRoundNodes) {
                            if(!(Math.abs(g1.latitude)<=90&&Math.abs(g1.longitude)<=180)) continue;
                            if(mapView.getCurrentBrowseFloorName()!=null&&g1.floorname!=null){
                                if(g1.floorname.equals(mapView.getCurrentBrowseFloorName())) {
                                    floorPathPoints.get(i).add(new GeoPoint(g1.latitude, g1.longitude));
                                    newPath=false;
                                }else if(!newPath){
                                    i++;
                                    floorPathPoints.add(new ArrayList<GeoPoint>());
                                    newPath=true;
                                }
                            }
                        }

                        // Exact comparison with the runs last drawn. When nothing changed, the
                        // tick returns here: the overlay stays as it is, and the redraw and
                        // onPathDrawFinish are skipped.
                        boolean equal=(floorPathPoints.size()==floorRoutingPaths.size());
                        if(equal) {
                            int fi = 0;
                            for(List<GeoPoint> points : floorPathPoints){
                                if(points.size()==floorRoutingPaths.get(fi).size()){
                                    int pi=0;
                                    for(GeoPoint p:points){
                                        if (p.latitude!=floorRoutingPaths.get(fi).get(pi).latitude||p.longitude!=floorRoutingPaths.get(fi).get(pi).longitude){
                                            equal=false;
                                            break;
                                        }
                                        pi++;
                                    }
                                }else equal=false;
                                if(!equal) break;
                                fi++;
                            }
                            if(equal) return;
                        }

                        // Overlay order: shadow runs first, then, for each run, the wider stroke
                        // followed by the path line.
                        routeOverlay.getOverlayItems().clear();
                        routeOverlay.getOverlayItems().addAll(nodeList);
                        floorRoutingPaths.clear();

                        for(List<GeoPoint> geoPoints:floorPathPoints){
                            PolygonalChain pc1 = new PolygonalChain(geoPoints);
                            // floorRoutingPaths keeps the same list objects as floorPathPoints for
                            // the next comparison.
                            floorRoutingPaths.add(geoPoints);

                            PolylineWithSmallArrow even = new PolylineWithSmallArrow(new PolygonalChain(null), this.pathPaint, ARROW_SIZE);
                            PolylineWithSmallArrow stroke = new PolylineWithSmallArrow(new PolygonalChain(null), pathStrokePaint, ARROW_SIZE);
                            even.setPolygonalChain(pc1);
                            stroke.setPolygonalChain(pc1);
                            routeOverlay.getOverlayItems().add(stroke);
                            routeOverlay.getOverlayItems().add(even);

                        }

                        if(startRegion==MY_LOCATION) {
                            if (!sails.routeLongitudeSnapped&&!locationCrossable&&myGeoNode.floorname.equals(mapView.getCurrentBrowseFloorName())) { //dashed line from the actual location to the start of the path
                                List<GeoPoint> pauseLine = new ArrayList<>();
                                pauseLine.add(new GeoPoint(myGeoNode.latitude, myGeoNode.longitude));
                                pauseLine.add(new GeoPoint(startGeoNode.latitude, startGeoNode.longitude));
                                PolygonalChain pc = new PolygonalChain(pauseLine);
                                Polyline pl = new Polyline(pc, dashedPaint);
                                routeOverlay.getOverlayItems().add(pl);
                            }
                        }

                        //刷新地图
                        mapView.redraw();
                        if(listener!=null){
                            (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onPathDrawFinish();
                                }
                            },200);
                        }
                    } else {
                        lastRouteMode=Integer.MAX_VALUE;
                    }
                }
            }
        }else{
            // Failure clears routeSuccess, so a later success fires onRouteSuccess again;
            // onRouteFail fires on every failing tick.
            routeSuccess =false;
            if ( listener!=null )
                listener.onRouteFail();
        }


    }


    /**
     * Snapshot for isRouteUnchanged; Integer.MAX_VALUE matches no mode, which forces the next
     * fixed-start tick to route.
     */
    private int lastRouteMode=Integer.MAX_VALUE;
    LocationRegion lastStartRegion=null, lastTargetRegion=null; String lastFloorName=null;


    //判断当前路线是否有更新，无则不更新
    private boolean isRouteUnchanged(){
        // Regions are compared by identity and the floor by name; on any difference the snapshot
        // is updated and false is returned.
        if(routeMode==lastRouteMode&&startRegion==lastStartRegion&&lastTargetRegion==targetRegion&&mapView.getCurrentBrowseFloorName().equals(lastFloorName))
            return true;
        else{
            lastRouteMode=routeMode;
            lastStartRegion=startRegion;
            lastTargetRegion=targetRegion;
            lastFloorName=mapView.getCurrentBrowseFloorName();
            return false;
        }
    }

    /**
     * Time of the last overlay rebuild; the initial 0 lets the first successful tick rebuild at
     * once.
     */
    private long lastRefreshTime =0;
    /**
     * Create basic painters for drawaing path
     */
    void initPathPaints () {
        // main path
        pathPaint.setColor(android.graphics.Color.rgb(73, 144, 226));
        // The main line is 8 dp wide with round joins and caps. shadowPaint is then built as a
        // copy, so it shares that width and style and differs only in its grey colour. The dashed
        // paint draws 20 px dashes with 20 px gaps at 3 dp.
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setAlpha(255);
        pathPaint.setStrokeWidth(8 * ScreenDensity.density);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setFilterBitmap(true);
        pathPaint.setAntiAlias(true);
        backgroundColor = android.graphics.Color.rgb(255, 255, 255);

        // underlying path of the whole route
        shadowPaint = new Paint(pathPaint);
        shadowPaint.setColor(0xFFC6C6C6 );

        // outline color of the underlying path arrows
        outlineColor = android.graphics.Color.rgb(229, 229, 229);

        //dashed line of path
        dashedPaint.setColor(Color.GRAY);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{20,20},0));
        dashedPaint.setStrokeJoin(Paint.Join.ROUND);
        dashedPaint.setStrokeCap(Paint.Cap.ROUND);
        dashedPaint.setFilterBitmap( true );
        dashedPaint.setAntiAlias( true );
        dashedPaint.setStrokeWidth(3 * ScreenDensity.density);

    }

    /**
     * Stores enable in the static TransitRouter.levelChangeAllowed, so the setting is not per
     * instance; returns this for chaining.
     */
    public PathRoutingManager avoidUpDownFloor(boolean enable){
        TransitRouter.levelChangeAllowed=enable;
        return this;
    }


    void initPathStrokePaint() {
        // 0x00FFFFFF followed by setAlpha(200) gives white at alpha 200 (0xC8FFFFFF); at 13 dp it
        // is wider than the 8 dp path line.
        pathStrokePaint.setColor(0x00FFFFFF);
        pathStrokePaint.setStyle(Paint.Style.STROKE);
        pathStrokePaint.setAlpha(200);
        pathStrokePaint.setStrokeWidth(13 * ScreenDensity.density);
        pathStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        pathStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        pathStrokePaint.setFilterBitmap(true);
        pathStrokePaint.setAntiAlias(true);

    }

    /**
     * disable routing handler
     */
    public void disableHandler() {
        // Stops the loop, because the next handleMessage will not queue another message. It also
        // clears route state, overlay, markers and the engine's node list, and sets the smooth
        // target to 0,0. switchFloorInfos, savedPathNodes and allRoundNodes keep their values.
        routingEnabled = false;
        routeSuccess =false;
        arrived=false;
        pathDistance=0;
        startRegion = null;
        sails.setSmoothTarget(0,0);
        targetRegion = null;
        allPathNodes=null;
        routeOverlay.getOverlayItems().clear();
        floorRoutingPaths.clear();
        mapView.getOverlays().remove(routeOverlay);
        mapView.getMarkerManager().clear();
        mapView.redraw();
        sails.setPathRoutingNodeList(null);
    }

    /**
     * enable routing handler
     */
    public boolean enableHandler () {
        // Clearing the snapshot forces the first fixed-start tick to route. The overlay and flags
        // are set before the region checks, so a false return still leaves the overlay attached.
        lastRouteMode=Integer.MAX_VALUE;lastStartRegion=null; lastTargetRegion=null;

        if(! mapView.getOverlays().contains(routeOverlay) )
            mapView.getOverlays().add(routeOverlay);

        this.refreshPending =false;
        this.rearranged=false;

        if(targetRegion==null){ Toast.makeText(context,"Unset Target Point",Toast.LENGTH_SHORT).show(); return false; }
        if(startRegion==null){ Toast.makeText(context,"Unset Start Point",Toast.LENGTH_SHORT).show(); return false; }

        // The first tick is queued 200 ms ahead; handleMessage queues the later ones.
        this.sleep(200);// schedule the first refresh
        this.routingEnabled = true;
        routeSuccess =false;
        arrived=false;

        // Live-location routing turns on centre lock and heading follow and loads the location
        // floor; a fixed start on another floor loads that floor at zoom 20.
        if ( startRegion==MY_LOCATION ) {
            if(!mapView.isCenterLock()) {
                mapView.setMode(mapView.getMode() | SAILSMapView.LOCATION_CENTER_LOCK);
                mapView.setMode(mapView.getMode() | SAILSMapView.FOLLOW_PHONE_HEADING);
            }else{
                mapView.setMode(mapView.getMode() | SAILSMapView.FOLLOW_PHONE_HEADING);
            }
            if (!mapView.isInLocationFloor()){
                mapView.loadCurrentLocationFloorMap();
            }

        } else if(!startRegion.getFloorName().equals(mapView.getCurrentBrowseFloorName())){
            mapView.loadFloorMap(startRegion.getFloorName());
            mapView.setAnimationToZoom((byte) 20);

        }

        return true;
    }

    /**
     * Returns the field itself; null before the first route and after disableHandler.
     */
    public List<GeoNode> getCurrentAllPathNodes() {
        return this.allPathNodes;
    }

    /**
     * Null until the first overlay rebuild; disableHandler does not clear it.
     */
    public List<GeoNode> getCurrentAllPathRoundNodes() {
        return allRoundNodes;
    }

    /**
     * Integer.MAX_VALUE until a live-location tick sets it.
     */
    public int getCurrentFloorRemainingDistance(){
        return floorRemainingDistance;
    }

    /**
     * Flattens the drawn runs into one new list, so the breaks between runs are lost.
     */
    public List<GeoPoint> getCurrentFloorRoutingPathNodes() {
        List<GeoPoint> geoPoints=new ArrayList<>();
            for(List<GeoPoint> geoPointList:floorRoutingPaths){
                for(GeoPoint geoPoint:geoPointList){
                    geoPoints.add(geoPoint);
                }}

        return geoPoints;
    }

    /**
     * Get the length of the path. Note that valid only when the routing is successful.
     * @return the length of the path in unit of meter
     */
    public int getPathDistance() {
        return pathDistance;
    }

    /**
     * Get the paint of the path
     * @return path paint
     */
    public Paint getPathPaint () {
        return pathPaint;
    }

    /**
     * Get the paint of the path stroke
     * @return path paint
     */
    public Paint getPathStrokePaint () {
        return pathStrokePaint;
    }


    /**
     * Get the mode of the routing
     */
    public int getRouteMode() {
        return routeMode;
    }


    /**
     * Get start location region (point) of routing
     */
    public LocationRegion getStartRegion () {
        return startRegion;
    }

    /**
     * Get target location region (point) of routing
     */
    public LocationRegion getTargetRegion () {
        return targetRegion;
    }


    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage (Message msg) {
        // Each message refreshes once, if the context is still alive, and queues the next one 100
        // ms later. Once routingEnabled is false, nothing more is queued and the loop ends.
        if ( this.routingEnabled ) {
            if ( this.contextRef.get()!=null )
                refreshRoute();

            sleep( 100 );
        }
    }

    /**
     * whether or not user has arrived
     * @return has arrived 到点结束返回true
     */
    public boolean isArriveTarget (){
        return arrived;
    }
    /**
     * Whether or not the routing function is enabledn
     * @return true, enabled. otherwise, not enabled
     */
    public boolean isRoutingEnable () {
        return routingEnabled;
    }


    /**
     * Whether or not the routing is success. Note, when routing is disable, the status is false.
     * Normally, use together with isRoutingEnable to check whether routing is processing
     * @return routing success
     */
    public boolean isRoutingSuccess() {
        return this.routeSuccess;
    }

    /**
     * if lon&lat of destination or start location region can be crossed
     */
    public PathRoutingManager locationRegionCrossable (boolean crossable){
        // Stores crossable in the static TransitRouter.strictCrossing and returns this for
        // chaining.
        TransitRouter.strictCrossing=crossable;
        return this;
    }

    /**
     * reset routingOnce to refresh once
     */
    public void routingOnceRefresh() {
        // Lets the next successful route replace allPathNodes while routeOnlyOnce is set.
        this.refreshPending =false;
    }

    /**
     * if only do the routing once, e.g wait for arriving to destination or until changing a starting point or a desitination point
     */
    public PathRoutingManager routingOnlyOnce (boolean b){
        this.routeOnlyOnce =b;
        return this;
    }

    /**
     * Set the listener to listen the event from the routing
     */
    public void setOnRoutingUpdateListener (OnRoutingUpdateListener listener) {
        this.listener = listener;
    }


    /**
     * Set routing mode
     */
    public void setRouteMode (int mode) {
        // Only a change of value clears the engine's route cache; routeMode is static, so every
        // instance shares it.
        if (PathRoutingManager.routeMode!=mode)
            this.sails.clearRouteCache();
        PathRoutingManager.routeMode = mode;
    }


    /**
     * Set drawable used for showing starting point
     */
    public void setStartMakerDrawable (Drawable  makersDrawable) {
        this.startMarker = makersDrawable ;
    }

    /**
     * Set start location regino(point)
     */
    public void setStartRegion (LocationRegion region) {
        // Pass MY_LOCATION to route from the live position; refreshRoute tests for it by identity.
        this.startRegion = region;
    }

    /**
     * Set drawable used for showing destination
     */
    public void setTargetMakerDrawable (Drawable arrow) {
        this.targetMarker = arrow;
    }

    /**
     * Set target location regino(point)
     */
    public void setTargetRegion (LocationRegion region) {
        this.targetRegion = region;
    }

    /**
     * Drops any queued message with what 0 before queuing a new one, so at most one tick is
     * pending.
     */
    public void sleep (long millisecond) {
        this.removeMessages( 0 );
        this.sendMessageDelayed( this.obtainMessage(0), millisecond);
    }

    /**
     * Listen to the routing update event
     */
    public interface OnRoutingUpdateListener{
        /**
         * When the user arrives at the target region
         */
        public void onArrived(LocationRegion lr);

        /**
         * When the route is rearranged
         */
        public void onPathRearranged();


        /**
         * Posted 200 ms after each overlay rebuild that changed the drawn runs.
         */
        public void onPathDrawFinish();
        /**
         * When the start or destination location for the route is invalid.
         * Typically, indoor location update hasn't received yet or the destination is set when the location in not inside a building.
         */
        public void onRouteFail();

        /**
         * This is called when a route is valid and the start and destination (target) points are known and non-null
         */
        public void onRouteSuccess();

        /**
         * When the total distance of the path is refreshed or set for the first time.
         * This callback normally be triggered by the change of user's current location,
         * route refresh during navigation, change of start or destination) .
         * @param distance
         */
        public void onTotalDistanceRefresh(int distance);//整体路径距离

        /**
         * The distance of transfer will be triggered on user's location refresh.
         * @param distance
         */
        public void onReachNearestTransferDistanceRefresh(int distance,int nodeType);

        /**
         * pos is the index of the nearest entry on the current floor, 0 when none is on that
         * floor, or −1 without a location fix.
         */
        public void onSwitchFloorInfoRefresh(List<SwitchFloorInfo> switchFloorInfos,int pos);

    }
}
