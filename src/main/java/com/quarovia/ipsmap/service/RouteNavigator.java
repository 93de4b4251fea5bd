/*
 * Turns an indoor route, a list of geo nodes from the SAILS engine, into ordered guidance steps,
 * and then into displayed and spoken prompts for the user's current position. The constructor and
 * getGuidance both start the same way. They thin the node list in place, split it into runs of
 * consecutive same-floor nodes (floorPaths), and derive turn, floor-change and destination steps
 * from bearings between node triples. The result is swapped into the shared steps list, and hint
 * state is carried over from old steps at the same coordinates. getGuidance then drops steps on
 * other floors and picks one prompt from the distances to the next steps, the remaining distance
 * on the floor and the user's heading. Chosen prompts move an item in the step's hint list from
 * idle to done, and mergeSteps keeps that state across rebuilds.
 */
package com.quarovia.ipsmap.service;

import android.content.Context;
import android.text.TextUtils;

import com.quarovia.location.ipsmap.utils.L;
import com.fenrovia.engine.LocationRegion;
import com.fenrovia.engine.SAILS;
import com.fenrovia.engine.SAILSMapView;
import com.fenrovia.engine.overlay.ListOverlay;
import com.fenrovia.engine.overlay.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class RouteNavigator {

    private static String logTag = RouteNavigator.class.getName();
    /**
     * Half-width in degrees of each turn window used when classifying turnAngle results: 90 ± 22.5
     * accepts right turns from 67.5 to 112.5 degrees, and the windows around 270, 45 and 315 work
     * the same way.
     */
    private static double angleThreshold = 22.5;
    /**
     * Guidance steps in route order; refilled in place by mergeSteps on every rebuild and trimmed
     * from the front by getGuidance to the user's floor.
     */
    private List<GuideStep> steps = new ArrayList<GuideStep>();
    /**
     * Each entry is a maximal run of consecutive path nodes on one floor, so neighbouring entries
     * always differ in floor, though a floor can reappear further on.
     */
    private List<List<SAILS.GeoNode>> floorPaths = new ArrayList<List<SAILS.GeoNode>>();// 划分不同楼层下的路径点集合

    /**
     * Carries over between getGuidance calls whether the previous call found the heading pointing
     * away from the route, so the strong wrong-way alert needs two such calls in a row.
     */
    private boolean turning = false;

    /**
     * Steps is still empty here, so mergeSteps just copies the freshly built list in; the caller's
     * path list is modified by removeRedundantNodes.
     */
    public RouteNavigator(SAILS engine, List<SAILS.GeoNode> path) {
        removeRedundantNodes(engine, path);
        buildGuideSteps(path);
    }

    /**
     * Empties both lists; the next getGuidance call rebuilds them from its path argument.
     */
    public void clearRoute(){
        if(steps!=null){
            steps.clear();
        }
        if(floorPaths!=null){
            floorPaths.clear();
        }
    }

    /**
     * NaN is the only double value that is not equal to itself, so this comparison detects it.
     */
    public boolean isNaN(double d) {
        return d != d;
    }

    /*
     * 根据路径重新构造每层的路径
     */
    public synchronized void buildFloorPaths(List<SAILS.GeoNode> path) {
        // A new run starts whenever a node's floor differs from the previous node's; -1000 is a
        // start sentinel that forces a run at index 0. Example: floors 1,1,2,2,1 give runs [1,1],
        // [2,2], [1]. An empty path leaves a single null entry, because the final add runs
        // unconditionally.
        if (path == null)
            return;
        floorPaths.clear();
        List<SAILS.GeoNode> temp = null;
        int floor = -1000;
        boolean bCreate = false;
        for (int i = 0; i < path.size(); i++) {
            if (floor != path.get(i).floornumber) {
                bCreate = true;
            }
            if (bCreate == true) {
                floor = path.get(i).floornumber;
                bCreate = false;
                if (temp != null) {
                    floorPaths.add(temp);
                }
                temp = new ArrayList<SAILS.GeoNode>();
            }
            if (temp != null) {
                temp.add(path.get(i));
            }
        }
        // Closes the last run; the loop itself only flushes a run when the next one begins.
        floorPaths.add(temp);
    }

    /**
     * First node of every run on the given floor; there is more than one when the route comes back
     * to that floor.
     */
    private List<SAILS.GeoNode> getFloorStartNodes(int floor) {
        List<SAILS.GeoNode> list = new ArrayList<>();
        for (int i = 0; i < floorPaths.size(); i++) {
            SAILS.GeoNode node = floorPaths.get(i).get(0);
            if (floor == node.floornumber) {
                list.add(node);
            }
        }
        return list;
    }

    /**
     * When the host node resolves to a building label, a run start must be on the floor and
     * resolve to the same label; without a label, the first start on the floor is returned. Null
     * when nothing matches.
     */
    private SAILS.GeoNode findNodeOnFloor(SAILS engine, SAILS.GeoNode hostNode, int floor) {
        String hostName = null;
        LocationRegion lrHost = engine.getInBuildingName(hostNode.longitude, hostNode.latitude);
        if (lrHost != null && lrHost.label != null) {
            hostName = lrHost.label;
        }
        for (int i = 0; i < floorPaths.size(); i++) {
            SAILS.GeoNode node = floorPaths.get(i).get(0);
            if (!TextUtils.isEmpty(hostName)) {
                LocationRegion lr = engine.getInBuildingName(node.longitude, node.latitude);
                if (lr != null && lr.label != null && lr.label.equals(hostName) && floor == node.floornumber) {
                    return node;
                }
            } else {
                if (floor == node.floornumber) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Finds the first index i where step i is on the floor and step i+1 is not, i.e. the step
     * where the route leaves that floor; null when it never does.
     */
    private GuideStep findFloorTransition(int floor) {
        for (int i = 0; i < steps.size() - 1; i++) {
            GuideStep hint = steps.get(i);
            GuideStep nextHint = steps.get(i + 1);
            if (floor == hint.getNode().floornumber && floor != nextHint.getNode().floornumber) {
                return hint;
            }
        }
        return null;
    }

    /**
     * Every run but the last yields turn steps for its interior nodes plus one floor-change step
     * at its end node; the last run gets turns and the destination step through addTurnSteps.
     * Since neighbouring runs always differ in floor, every run end becomes either an up (6) or a
     * down (7) step.
     */
    public synchronized void buildGuideSteps(List<SAILS.GeoNode> path) {
        buildFloorPaths(path);

        List<GuideStep> list = new ArrayList<>();
        for (int i = 0; i < floorPaths.size() - 1; i++) {
            List<SAILS.GeoNode> temp = floorPaths.get(i);
            if (temp == null)
                return;
            int size = temp.size();

            // A one-node run has no triple to measure a turn from, so it only yields the
            // floor-change step, with the transport code taken from the first node of the next
            // run.
            if (size == 1) {
                SAILS.GeoNode cur = temp.get(size - 1);
                SAILS.GeoNode next = floorPaths.get(i + 1).get(0);
                if (next.floornumber > cur.floornumber) {
                    GuideStep step = new GuideStep();
                    step.setNode(cur);
                    step.setType(6); // 上楼
                    step.setFloorText("" + next.floornumber);
                    step.setTransport(getTurnType(next));
                    list.add(step);
                } else {
                    GuideStep step = new GuideStep();
                    step.setNode(cur);
                    step.setType(7); // 下楼
                    step.setFloorText("" + next.floornumber);
                    step.setTransport(getTurnType(next));
                    list.add(step);
                }

            } else {
                // Node j+1 is judged by the bearing change from its neighbours. Angles outside the
                // four windows (below 22.5, above 337.5, or between 112.5 and 247.5) add no step.
                // Example: bearings 10 then 100 give 90, which is type 2.
                for (int j = 0; j < size - 2; j++) {
                    double ang = turnAngle(temp.get(j), temp.get(j + 1), temp.get(j + 2));
                    if (ang >= 90 - angleThreshold && ang <= 90 + angleThreshold) {
                        GuideStep step = new GuideStep();
                        step.setNode(temp.get(j + 1));
                        step.setType(2); // 右转
                        list.add(step);
                    } else if (ang >= 270 - angleThreshold && ang <= 270 + angleThreshold) {
                        GuideStep step = new GuideStep();
                        step.setNode(temp.get(j + 1));
                        step.setType(1); // 左转
                        list.add(step);
                    } else if (ang >= 45 - angleThreshold && ang <= 45 + angleThreshold) {
                        GuideStep step = new GuideStep();
                        step.setNode(temp.get(j + 1));
                        step.setType(4); // 右前方
                        list.add(step);
                    } else if (ang >= 315 - angleThreshold && ang <= 315 + angleThreshold) {
                        GuideStep step = new GuideStep();
                        step.setNode(temp.get(j + 1));
                        step.setType(3); // 左前方
                        list.add(step);
                    }
                }

                LocationRegion region = floorPaths.get(i).get(floorPaths.get(i).size() - 1).BelongsRegion;

                GuideStep step = new GuideStep();
                // The floor-change step sits on the run's last node and looks ahead to the first
                // node of the next run for the target floor and transport.
                SAILS.GeoNode cur = temp.get(size - 1);
                SAILS.GeoNode next = floorPaths.get(i + 1).get(0);

                if (next.floornumber > cur.floornumber) {
                    step.setType(6);
                    step.setFloorText("" + next.floornumber);
                    step.setTransport(getTurnType(next));

                    // Region id and subtype come from the last node's region and fall back to the
                    // second-to-last node; this branch has size of at least 2, so size - 2 is
                    // valid.
                    LocationRegion lastRegion = floorPaths.get(i).get(floorPaths.get(i).size() - 1).BelongsRegion;
                    if (lastRegion != null) {
                        step.setRegionId(lastRegion.self);
                        step.setSubtype(lastRegion.subtype);
                    } else {
                        lastRegion = floorPaths.get(i).get(size - 2).BelongsRegion;
                        if (lastRegion != null) {
                            step.setRegionId(lastRegion.self);
                            step.setSubtype(lastRegion.subtype);
                        } else {
                            L.e(logTag, "last has pointer");
                        }
                    }
                }
                // A separate if rather than else; because adjacent runs differ in floor, exactly
                // one of the two branches sets the type.
                if (cur.floornumber > next.floornumber) {
                    step.setType(7);
                    step.setFloorText("" + next.floornumber);
                    step.setTransport(getTurnType(next));

                    LocationRegion lastRegion = floorPaths.get(i).get(floorPaths.get(i).size() - 1).BelongsRegion;
                    if (lastRegion != null) {
                        step.setRegionId(lastRegion.self);
                        step.setSubtype(lastRegion.subtype);
                    } else {
                        lastRegion = floorPaths.get(i).get(size - 2).BelongsRegion;
                        if (lastRegion != null) {
                            step.setRegionId(lastRegion.self);
                            step.setSubtype(lastRegion.subtype);
                        } else {
                            L.e(logTag, "last has pointer");
                        }
                    }
                }
                step.setNode(cur);
                list.add(step);
            }
        }

        // With an empty path the only run is null, so addTurnSteps returns at once, the list stays
        // empty and mergeSteps leaves the old steps in place.
        if (floorPaths.size() > 0) {
            addTurnSteps(floorPaths.get(floorPaths.size() - 1), list);
        }

        // Walking backward, a step on a different floor from its predecessor records the
        // predecessor's floor as next-floor text. Example: steps on floors 1,1,3 set "1" on the
        // floor-3 step.
        for (int i = list.size() - 1; i > 0; i--) {
            GuideStep curGuideStep = list.get(i);
            GuideStep lastGuideStep = list.get(i - 1);
            if (curGuideStep.getNode().floornumber != lastGuideStep.getNode().floornumber) {
                curGuideStep.setNextFloorText("" + lastGuideStep.getNode().floornumber);
            }
        }
        // Replaces the contents of steps with the new list, keeping hint lists and hint indexes
        // from old steps at identical positions.
        mergeSteps(list);
    }

    // 1: 楼梯, 2: 电梯, 3: 扶梯
    private int getTurnType(SAILS.GeoNode cur) {
        // Reads the subtype of the node's region; a null node, region or subtype, or an
        // unrecognised subtype, all give 1.
        if (cur != null) {
            LocationRegion lastRegion = cur.BelongsRegion;
            if (lastRegion != null) {
                if (lastRegion.subtype != null) {
                    switch (lastRegion.subtype) {
                        case "stair":
                            return 1;
                        case "elevator":
                            return 2;
                        case "escalator":
                            return 3;
                        default:
                            return 1;
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Each new step takes the hint list and hint index of any old step with exactly equal
     * latitude, longitude and floor; if several match, the last one wins. Matching uses exact
     * double equality, so a step whose node moved after thinning starts with its own fresh hints.
     * A null or empty list leaves steps untouched.
     */
    public synchronized void mergeSteps(List<GuideStep> list) {
        if (list != null && list.size() > 0) {
            if (steps != null && steps.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    for (int j = 0; j < steps.size(); j++) {
                        SAILS.GeoNode nodeA = steps.get(j).getNode();
                        SAILS.GeoNode nodeB = list.get(i).getNode();
                        if (nodeA.latitude == nodeB.latitude && nodeA.longitude == nodeB.longitude && nodeA.floornumber == nodeB.floornumber) {
                            list.get(i).setHints(steps.get(j).getHints());
                            list.get(i).setTargetIndex(steps.get(j).getHintIndex());
                        }
                    }
                }
            }
            // Clears and refills the same list object instead of assigning a new one.
            steps.clear();
            steps.addAll(list);
        }
    }

    /**
     * Copies the given step's hint list onto the first step at the same exact coordinates and
     * floor; nothing changes when no step matches.
     */
    public void updateStep(GuideStep indicator) {
        if (steps != null && steps.size() > 0) {
            for (int j = 0; j < steps.size(); j++) {
                SAILS.GeoNode nodeA = steps.get(j).getNode();
                SAILS.GeoNode nodeB = indicator.getNode();
                if (nodeA.latitude == nodeB.latitude && nodeA.longitude == nodeB.longitude && nodeA.floornumber == nodeB.floornumber) {
                    steps.get(j).setHints(indicator.getHints());
                    break;
                }
            }
        }
    }

    /**
     * For each run start on the floor, pairs it with every step on that floor that has floor text
     * (the floor-change steps), giving a new step at the start node that carries that floor text
     * as next-floor text. A pair is kept when both positions share a building label.
     */
    public List<GuideStep> getNearbyStepsOnFloor(SAILS engine, int floor) {
        List<GuideStep> list = new ArrayList<>();
        List<SAILS.GeoNode> floorStartNodes = getFloorStartNodes(floor);
        for (int i = 0; i < floorStartNodes.size(); i++) {
            SAILS.GeoNode n = floorStartNodes.get(i);
            for (int j = 0; j < steps.size(); j++) {
                GuideStep indicator = steps.get(j);
                if (n != null && indicator.getNode().floornumber == floor && indicator.getFloorText() != null) {
                    LocationRegion lr1 = engine.getInBuildingName(n.longitude, n.latitude);
                    LocationRegion lr2 = engine.getInBuildingName(indicator.getNode().longitude, indicator.getNode().latitude);
                    if (lr1 != null && lr2 != null && lr1.label != null && lr2.label != null && lr1.label.equals(lr2.label)) {
                        GuideStep step = new GuideStep();
                        step.setNode(n);
                        step.setNextFloorText(indicator.getFloorText());
                        list.add(step);
                    }
                    // When either position resolves to no region, the label test cannot apply and
                    // the pair is kept anyway; two resolved regions with missing or different
                    // labels add nothing.
                    if (lr1 == null || lr2 == null) {
                        GuideStep step = new GuideStep();
                        step.setNode(n);
                        step.setNextFloorText(indicator.getFloorText());
                        list.add(step);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Steps on the given floor that have a floor label, in route order; returns the existing step
     * objects, not copies.
     */
    public List<GuideStep> getFloorSteps(int floor) {
        List<GuideStep> list = new ArrayList<>();
        for (int i = 0; i < steps.size(); i++) {
            GuideStep curStep = steps.get(i);
            if (curStep.getNode().floornumber == floor && curStep.getFloorLabel() != null) {
                list.add(curStep);
            }
        }
        return list;
    }

    /**
     * Same turn windows and types as the per-run loop in buildGuideSteps, applied to the final
     * run, then the destination step is appended after all turns.
     */
    public synchronized void addTurnSteps(List<SAILS.GeoNode> path, List<GuideStep> list) {
        if (path == null) {
            return;
        }
        int size = path.size();

        for (int j = 0; j < size - 2; j++) {
            double ang = turnAngle(path.get(j), path.get(j + 1), path.get(j + 2));
            if (ang >= 90 - angleThreshold && ang <= 90 + angleThreshold) {
                GuideStep step = new GuideStep();
                step.setNode(path.get(j + 1));
                step.setType(2);
                list.add(step);
            } else if (ang >= 270 - angleThreshold && ang <= 270 + angleThreshold) {
                GuideStep step = new GuideStep();
                step.setNode(path.get(j + 1));
                step.setType(1);
                list.add(step);
            } else if (ang >= 45 - angleThreshold && ang <= 45 + angleThreshold) {
                GuideStep step = new GuideStep();
                step.setNode(path.get(j + 1));
                step.setType(4);
                list.add(step);
            } else if (ang >= 315 - angleThreshold && ang <= 315 + angleThreshold) {
                GuideStep step = new GuideStep();
                step.setNode(path.get(j + 1));
                step.setType(3);
                list.add(step);
            }
        }

        // 终点
        GuideStep step = new GuideStep();
        step.setNode(path.get(size - 1));
        step.setType(5);
        list.add(step);

        // Logs each collected step's type and floor for the whole list, including steps added for
        // earlier runs.
        for (int i = 0; i < list.size(); i++) {
            L.d(logTag, list.get(i).getType() + "楼层 " + list.get(i).getNode().floornumber);
        }
    }

    /**
     * The path is thinned in place and the steps are rebuilt on every call, so prompt state
     * survives only through mergeSteps. node is the current position; bArrived set to 0 turns off
     * both heading checks.
     */
    public synchronized GuideStep getGuidance(SAILS.GeoNode node, SAILS engine, List<SAILS.GeoNode> path, List<OverlayItem> items, ListOverlay overLay, SAILSMapView mapView, Context context, int bArrived) {

        removeRedundantNodes(engine, path);

        buildGuideSteps(path);

        // Drops leading steps on other floors so steps.get(0) becomes the next step on the user's
        // floor; if none lies on it, steps ends up empty.
        while (node != null && steps.size() > 0 && steps.get(0).getNode().floornumber != node.floornumber) {
            steps.remove(0);
        }

        GuideStep hint = new GuideStep();

        // NaN coordinates mean positioning failed; a fresh hint with the failure text is returned
        // and no step's hints are touched.
        if (node == null || isNaN(node.longitude) || isNaN(node.latitude)) {
            hint.setText("当前室内定位失败，请到开阔地！");
            hint.setSpeech("当前室内定位失败，请到开阔地！");
            return hint;
        }

        // Nothing left to guide: the blank hint is returned.
        if (steps.isEmpty() || path.isEmpty()) {
            return hint;
        }

        hint = steps.get(0);
        SAILS.GeoNode nextGeoNode = hint.getNode();
        // distanceX is the distance to the next step; distanceY adds the step-to-step distances up
        // to the first floor change (remainingDistance).
        double distanceX = distanceBetween(engine, node, nextGeoNode);
        double distanceY = remainingDistance(engine, node);
        List<GuideStep.NavigationHintItem> nhis = hint.getHints();
        // 判断航向是否正确
        SAILS.GeoNode initialGeoNode = path.get(0);
        // diff compares how far the user is from the next step with how far the path start is from
        // it; a positive value means the user is farther away than the start.
        double distanceZ = distanceBetween(engine, node, initialGeoNode);
        double nearstDistanceX = distanceBetween(engine, node, nextGeoNode);
        double nearstDistanceY = distanceBetween(engine, initialGeoNode, nextGeoNode);
        double diff = nearstDistanceX - nearstDistanceY;
        // Relative heading is the user heading minus the bearing from the path start to the next
        // step, lifted once by 360 if negative. Example: heading 20 and route bearing 200 give
        // -180 + 360 = 180, which counts as facing away.
        double bearing0 = SAILS.GetBearDegree(initialGeoNode.longitude, initialGeoNode.latitude, nextGeoNode.longitude, nextGeoNode.latitude);
        double bearing = engine.getUserHeading() - bearing0;
        if (bearing < 0) {
            bearing += 360;
        }

        // 连续两次航向偏离路线方向才认为方向错误
        boolean turning_check = false;
        // Example: the first off-heading call only sets turning; a second consecutive one also
        // sets turning_check. Any on-heading call resets turning.
        if (bearing < 270 && bearing > 90) {
            if (turning == true) {
                turning_check = true;
            }
            turning = true;
        } else {
            turning = false;
        }

        // The full wrong-way alert needs two off-heading calls, diff above the align distance, and
        // more floor distance left than align distance plus upper margin; it also sets speech,
        // alert and the align target.
        if (diff > nhis.get(GuideStep.ITEM_ALIGN).getDistance() && turning_check && bArrived != 0) {
            if (distanceY > nhis.get(GuideStep.ITEM_ALIGN).getDistance() + nhis.get(GuideStep.ITEM_ALIGN).getUpperMargin()) {
                hint.setText("请调整方向与路线方向一致");
                hint.setSpeech("请调整方向与路线方向一致");
                hint.setAlert(true);
                hint.setTargetIndex(GuideStep.ITEM_ALIGN);
                if (nhis.get(hint.getHintIndex()).getState() == GuideStep.STATE_IDLE) {
                    nhis.get(GuideStep.ITEM_ALIGN).setState(GuideStep.STATE_DONE);
                }
                return hint;
            }
        }
        // A single off-heading call with enough distance left only replaces the text, with no
        // speech, alert or state change.
        if (turning == true && bArrived != 0) {
            if (distanceY > nhis.get(GuideStep.ITEM_ALIGN).getDistance() + nhis.get(GuideStep.ITEM_ALIGN).getUpperMargin()) {
                hint.setText("请调整方向与路线方向一致");
                return hint;
            }
        }

        // More than 3 distance units from the path start gives the generic follow-route prompt
        // with type 5; the chain ends there and the hint is returned at the bottom.
        if (distanceZ > 3) {
            hint.setText("请沿路线行走");
            hint.setSpeech("请沿路线行走");
            hint.setTargetIndex(GuideStep.ITEM_TURN);
            hint.setType(5);
            if (nhis.get(hint.getHintIndex()).getState() == GuideStep.STATE_IDLE) {
                nhis.get(GuideStep.ITEM_TURN).setState(GuideStep.STATE_DONE);
            }
        }
        // 确定合适的指引信息
        else if (steps.size() == 1
                && node.floornumber == steps.get(steps.size() - 1).getNode().floornumber
                && distanceY <= 21) {
            // Only the destination step remains on this floor, within 21 units: countdown text of
            // type 10. roundMeters floors the distance, so 12.8 shows as 12.
            String msg = "" + roundMeters(distanceY) + "米后到达目的地";
            hint.setText(msg);
            hint.setSpeech(msg);
            hint.setType(10);
            hint.setAlert(true);
            hint.setTargetIndex(GuideStep.ITEM_DESTINATION);
            List<GuideStep.NavigationHintItem> list = hint.getHints();
            if (list.get(GuideStep.ITEM_DESTINATION).getState() == GuideStep.STATE_IDLE) {
                list.get(GuideStep.ITEM_DESTINATION).setState(GuideStep.STATE_DONE);
            }
        } else if (steps.size() == 2
                && node.floornumber == steps.get(steps.size() - 1).getNode().floornumber
                && distanceY <= 21
                && distanceBetween(engine, nextGeoNode, steps.get(1).getNode()) < nhis.get(GuideStep.ITEM_TURN).getDistance()) {
            String msg = "" + roundMeters(distanceY) + "米后到达目的地";
            // Two steps left and they are closer together than the turn distance: the countdown is
            // attached to the second, final step instead of the first.
            hint = steps.get(1);
            hint.setText(msg);
            hint.setSpeech(msg);
            hint.setType(10);
            hint.setAlert(true);
            hint.setTargetIndex(GuideStep.ITEM_DESTINATION);
            List<GuideStep.NavigationHintItem> list = hint.getHints();
            if (list.get(GuideStep.ITEM_DESTINATION).getState() == GuideStep.STATE_IDLE) {
                list.get(GuideStep.ITEM_DESTINATION).setState(GuideStep.STATE_DONE);
            }
        } else {
            // 下一个节点
            if (steps.size() > 1) {
                // From here on, prompts depend on distanceX to the next step and distanceS between
                // the next two steps; a gap shorter than the turn distance is treated as
                // back-to-back turns.
                GuideStep nextNextGuideStep = steps.get(1);
                SAILS.GeoNode nextnextGeoNode = nextNextGuideStep.getNode();
                double distanceS = distanceBetween(engine, nextGeoNode, nextnextGeoNode);

                L.d("ddd", "currentGeoNode:" + node.latitude + "," + node.longitude + "," + node.floornumber);
                L.d("ddd", "nextGeoNode:" + nextGeoNode.latitude + "," + nextGeoNode.longitude + "," + nextGeoNode.floornumber);
                L.d("ddd", "secondGeoNode:" + nextnextGeoNode.latitude + "," + nextnextGeoNode.longitude + "," + nextnextGeoNode.floornumber);
                L.d("ddd", "distanceX:" + distanceX + ", distanceY:" + distanceS);
                L.d("ddd", "currentFloorDistance:" + distanceY);
                // 寻找楼层切换点
                GuideStep inSite = findFloorTransition(node.floornumber);

                // 当前楼层到指定楼层
                if (inSite != null && inSite.getFloorLabel() != null
                        && distanceY <= nhis.get(GuideStep.ITEM_FLOOR_CHANGE).getDistance() + nhis.get(GuideStep.ITEM_FLOOR_CHANGE).getUpperMargin()) {
                    // 寻找楼层切换目的楼层一样的楼层切换点
                    SAILS.GeoNode sa = findNodeOnFloor(engine, node, nextnextGeoNode.floornumber);
                    // This branch runs when the user's floor has a transition step with a floor
                    // label and the floor distance left is within the floor-change distance plus
                    // upper margin. nextFloor is measured on the arrival floor, from its run start
                    // in the user's building to step 1; it stays 0 without a start, which skips
                    // the arrival prompt.
                    double nextFloor = 0;
                    if (sa != null) {
                        nextFloor = distanceBetween(engine, sa, nextnextGeoNode);
                    }
                    List<GuideStep.NavigationHintItem> tnhis = inSite.getHints();

                    // The arrival prompt is only considered while the transition step's
                    // floor-change item is armed.
                    if (sa != null && nextFloor > 1
                            && tnhis.get(GuideStep.ITEM_FLOOR_CHANGE).getState() == GuideStep.STATE_ARMED) {
                        double distanceNextA = 0, distanceNextB = 0;

                        // Starts from step 1's direction. If steps 2 and 3 exist, steps 1 and 2
                        // share a direction less than the turn distance apart, and step 3 is at
                        // least that far on, directions 1 and 2 become back-left (8) or back-right
                        // (9).
                        int action = nextNextGuideStep.getDirection();
                        if (steps.size() > 3) {
                            GuideStep nextStep = steps.get(2);
                            GuideStep nextnextStep = steps.get(3);
                            SAILS.GeoNode nextGeoNodeA = nextStep.getNode();
                            SAILS.GeoNode nextnextGeoNodeA = nextnextStep.getNode();

                            distanceNextA = distanceBetween(engine, nextnextGeoNode, nextGeoNodeA);
                            distanceNextB = distanceBetween(engine, nextGeoNodeA, nextnextGeoNodeA);
                            if (distanceNextA < tnhis.get(GuideStep.ITEM_TURN).getDistance() && nextNextGuideStep.getDirection() == nextStep.getDirection() && distanceNextB >= tnhis.get(GuideStep.ITEM_TURN).getDistance()) {
                                if (nextNextGuideStep.getDirection() == 1) {
                                    action = 8; // 左后方
                                } else if (nextNextGuideStep.getDirection() == 2) {
                                    action = 9; // 右后方
                                }
                            }
                        }
                        // When the walk from the arrival point to step 1 exceeds the turn
                        // distance, the first action after arrival is straight (0).
                        if (nextFloor > tnhis.get(GuideStep.ITEM_TURN).getDistance()) {
                            action = 0;
                        }
                        L.d("ddd", "nextFloor:" + nextFloor + "," + distanceNextA + "," + distanceNextB + "..." + action);
                        // Applies only while the user is still on the next step's floor and step 1
                        // is on another floor; the message names the arrival floor and the action
                        // there.
                        if (node.floornumber == nextGeoNode.floornumber && nextGeoNode.floornumber != nextnextGeoNode.floornumber) {
                            if (tnhis.get(GuideStep.ITEM_FLOOR_CHANGE).getState() == GuideStep.STATE_ARMED) {
                                String msg = "到达" + nextnextGeoNode.floornumber + "楼后" + directionText(action);
                                inSite.setText(msg);
                                inSite.setSpeech(msg);
                                inSite.setTargetIndex(GuideStep.ITEM_FLOOR_ARRIVED);
                                inSite.setType(action);
                                if (tnhis.get(inSite.getHintIndex()).getState() == GuideStep.STATE_IDLE) {
                                    tnhis.get(GuideStep.ITEM_FLOOR_ARRIVED).setState(GuideStep.STATE_DONE);
                                }
                                return inSite;
                            }
                        }
                    }
                    // Generic floor-change prompt. The text uses the direction and the floor
                    // label; the speech adds a transport word chosen by subtype, and a null or
                    // unknown subtype keeps the plain text.
                    String msg = "请" + directionText(inSite.getDirection()) + inSite.getFloorLabel() + "楼";
                    inSite.setText(msg);
                    String subtype = inSite.getSubtype();
                    if (subtype != null) {
                        if (subtype.equals("escalator")) {
                            msg = "请乘扶梯" + directionText(inSite.getDirection()) + inSite.getFloorLabel() + "楼";
                        } else if (subtype.equals("elevator")) {
                            msg = "请乘电梯" + directionText(inSite.getDirection()) + inSite.getFloorLabel() + "楼";
                        } else if (subtype.equals("stair")) {
                            msg = "请走楼梯" + directionText(inSite.getDirection()) + inSite.getFloorLabel() + "楼";
                        }
                    }
                    inSite.setSpeech(msg);
                    inSite.setAlert(true);
                    inSite.setTargetIndex(GuideStep.ITEM_FLOOR_CHANGE);
                    if (tnhis.get(inSite.getHintIndex()).getState() == GuideStep.STATE_IDLE) {
                        tnhis.get(GuideStep.ITEM_FLOOR_CHANGE).setState(GuideStep.STATE_DONE);
                    }
                    return inSite;
                } // 转弯提示
                else if (distanceX > 0 && distanceX <= nhis.get(GuideStep.ITEM_TURN).getDistance() - nhis.get(GuideStep.ITEM_TURN).getLowerMargin()
                        && distanceS > nhis.get(GuideStep.ITEM_TURN).getDistance()) {
                    // Within the turn distance minus its lower margin, with a long enough gap to
                    // the step after: the text gives distance and direction, and direction 5 is
                    // replaced by the follow-route text.
                    int action = hint.getDirection();
                    String direction = directionText(action);
                    String msg = "" + roundMeters(distanceX) + "米后" + direction;
                    if (action == 5) {
                        msg = "请沿路线行走";
                    }
                    hint.setText(msg);
                    // Speech is set only inside the near-turn window while that item is idle and
                    // the turn item is not armed, and then the item is marked done; otherwise
                    // speech keeps whatever the step already held.
                    if (distanceX > nhis.get(GuideStep.ITEM_NEAR_TURN).getDistance() - nhis.get(GuideStep.ITEM_NEAR_TURN).getLowerMargin()
                            && distanceX <= nhis.get(GuideStep.ITEM_NEAR_TURN).getDistance() + nhis.get(GuideStep.ITEM_NEAR_TURN).getUpperMargin()
                            && nhis.get(GuideStep.ITEM_NEAR_TURN).getState() == GuideStep.STATE_IDLE
                            && nhis.get(GuideStep.ITEM_TURN).getState() != GuideStep.STATE_ARMED) {
                        hint.setSpeech(directionText(action));
                        hint.setTargetIndex(GuideStep.ITEM_NEAR_TURN);
                        nhis.get(GuideStep.ITEM_NEAR_TURN).setState(GuideStep.STATE_DONE);
                    }
                    return hint;
                } // 接近转弯提示
                else if (distanceX >= nhis.get(GuideStep.ITEM_TURN).getDistance() - nhis.get(GuideStep.ITEM_TURN).getLowerMargin()
                        && distanceX <= nhis.get(GuideStep.ITEM_TURN).getDistance() + nhis.get(GuideStep.ITEM_TURN).getUpperMargin()
                        && distanceS >= nhis.get(GuideStep.ITEM_TURN).getDistance()) {
                    // Within turn distance ± margins: the text gives the distance and the speech
                    // gives the direction, prefixed 前方 except for diagonal codes 3 and 4, whose
                    // text already carries a walking verb.
                    String msg = "" + roundMeters(distanceX) + "米后" + directionText(hint.getDirection());
                    String msg2 = "前方" + directionText(hint.getDirection());
                    if (hint.getDirection() == 3 || hint.getDirection() == 4) {
                        msg2 = directionText(hint.getDirection());
                    }
                    hint.setText(msg);
                    hint.setSpeech(msg2);
                    hint.setTargetIndex(GuideStep.ITEM_TURN);
                    if (nhis.get(hint.getHintIndex()).getState() == GuideStep.STATE_IDLE) {
                        nhis.get(GuideStep.ITEM_TURN).setState(GuideStep.STATE_DONE);
                    }
                    return hint;
                } // 连续转弯提示
                else if (distanceX <= nhis.get(GuideStep.ITEM_TURN).getDistance() - nhis.get(GuideStep.ITEM_TURN).getLowerMargin()
                        && distanceS < nhis.get(GuideStep.ITEM_TURN).getDistance() && distanceS > 0) {
                    // Close to a turn whose next turn follows within the turn distance. Two equal
                    // left (1) or right (2) turns with a long gap after the second become
                    // back-left (8) or back-right (9); otherwise the follow-route text with type 5
                    // is used.
                    String msg = "请沿路线行走";
                    int action = 5;
                    if (steps.size() > 2) {
                        GuideStep nextStep = steps.get(2);
                        SAILS.GeoNode nextnextGeoNodeA = nextStep.getNode();
                        double distanceS2 = distanceBetween(engine, nextnextGeoNode, nextnextGeoNodeA);
                        if ((hint.getDirection() == nextNextGuideStep.getDirection()) && hint.getDirection() == 1 && distanceS2 >= nhis.get(GuideStep.ITEM_TURN).getDistance()) {
                            msg = "" + roundMeters(distanceX) + "米后向左后方行走";
                            action = 8;
                        } else if ((hint.getDirection() == nextNextGuideStep.getDirection()) && hint.getDirection() == 2 && distanceS2 >= nhis.get(GuideStep.ITEM_TURN).getDistance()) {
                            msg = "" + roundMeters(distanceX) + "米后向右后方行走";
                            action = 9;
                        }
                    }
                    hint.setText(msg);
                    hint.setSpeech(msg);
                    hint.setTargetIndex(GuideStep.ITEM_TURN);
                    hint.setType(action);
                    if (nhis.get(hint.getHintIndex()).getState() == GuideStep.STATE_IDLE) {
                        nhis.get(GuideStep.ITEM_TURN).setState(GuideStep.STATE_DONE);
                    }
                    return hint;
                }
            }

            // 沿路线行走
            if (node.floornumber == nextGeoNode.floornumber) {
                // Reached when no turn or floor-change prompt returned, or with one step left and
                // no countdown. The one-shot straightAhead is used while the straight item is idle
                // or skipped and distanceX reaches its threshold; otherwise continueStraight picks
                // a distance band.
                if (nhis.get(GuideStep.ITEM_STRAIGHT).getState() != GuideStep.STATE_IDLE && nhis.get(GuideStep.ITEM_STRAIGHT).getState() != GuideStep.STATE_SKIPPED
                        || !(distanceX >= nhis.get(GuideStep.ITEM_STRAIGHT).getDistance() - nhis.get(GuideStep.ITEM_STRAIGHT).getLowerMargin())) {
                    // Each band runs from the next listed item's distance plus upper margin up to
                    // this item's distance plus upper margin; a distance in no band leaves the
                    // hint from steps as it was.
                    if (distanceX >= nhis.get(GuideStep.ITEM_MID).getDistance() + nhis.get(GuideStep.ITEM_MID).getUpperMargin()
                            && distanceX <= nhis.get(GuideStep.ITEM_NEAR).getDistance() + nhis.get(GuideStep.ITEM_NEAR).getUpperMargin()) {
                        hint = continueStraight(distanceX, hint, GuideStep.ITEM_NEAR);
                    } else if (distanceX >= nhis.get(GuideStep.ITEM_MID_FAR).getDistance() + nhis.get(GuideStep.ITEM_MID_FAR).getUpperMargin()
                            && distanceX <= nhis.get(GuideStep.ITEM_MID).getDistance() + nhis.get(GuideStep.ITEM_MID).getUpperMargin()) {
                        hint = continueStraight(distanceX, hint, GuideStep.ITEM_MID);
                    } else if (distanceX >= nhis.get(GuideStep.ITEM_FAR).getDistance() + nhis.get(GuideStep.ITEM_FAR).getUpperMargin()
                            && distanceX <= nhis.get(GuideStep.ITEM_MID_FAR).getDistance() + nhis.get(GuideStep.ITEM_MID_FAR).getUpperMargin()) {
                        hint = continueStraight(distanceX, hint, GuideStep.ITEM_MID_FAR);
                    } else if (distanceX >= nhis.get(GuideStep.ITEM_NEAR_ALT).getUpperMargin() + nhis.get(GuideStep.ITEM_NEAR_ALT).getDistance()
                            && distanceX <= nhis.get(GuideStep.ITEM_FAR).getUpperMargin() + nhis.get(GuideStep.ITEM_FAR).getDistance()) {
                        hint = continueStraight(distanceX, hint, GuideStep.ITEM_FAR);
                    } else if (distanceX >= nhis.get(GuideStep.ITEM_TURN).getDistance() + nhis.get(GuideStep.ITEM_TURN).getUpperMargin()
                            && distanceX <= nhis.get(GuideStep.ITEM_NEAR_ALT).getDistance() + nhis.get(GuideStep.ITEM_NEAR_ALT).getUpperMargin()) {
                        hint = continueStraight(distanceX, hint, GuideStep.ITEM_NEAR_ALT);
                    }
                } else {
                    hint = straightAhead(distanceX, hint);
                }
            }
        }
        return hint;
    }

    private GuideStep straightAhead(double distanceX, GuideStep info) {
        // Sets the straight text and type 0, and marks the straight item done only when it is idle
        // or skipped and the distance reaches its distance minus lower margin.
        List<GuideStep.NavigationHintItem> nhis = info.getHints();
        info.setText("请直行" + roundMeters(distanceX) + "米");
        info.setSpeech("请直行");
        info.setType(0);
        info.setTargetIndex(GuideStep.ITEM_STRAIGHT);
        if ((nhis.get(GuideStep.ITEM_STRAIGHT).getState() == GuideStep.STATE_IDLE || nhis.get(GuideStep.ITEM_STRAIGHT).getState() == GuideStep.STATE_SKIPPED) && distanceX >= nhis.get(GuideStep.ITEM_STRAIGHT).getDistance() - nhis.get(GuideStep.ITEM_STRAIGHT).getLowerMargin()) {
            nhis.get(GuideStep.ITEM_STRAIGHT).setState(GuideStep.STATE_DONE);
        }
        return info;
    }

    private GuideStep continueStraight(double distance, GuideStep hint, int i) {
        // The idle check reads the item selected through getHintIndex after setTargetIndex(i);
        // item i is marked done once distance reaches its distance minus lower margin.
        List<GuideStep.NavigationHintItem> nhis = hint.getHints();
        hint.setText("请直行" + roundMeters(distance) + "米");
        hint.setSpeech("请继续直行");
        hint.setType(0);
        hint.setTargetIndex(i);
        if (nhis.get(hint.getHintIndex()).getState() == GuideStep.STATE_IDLE) {
            if (distance >= nhis.get(i).getDistance() - nhis.get(i).getLowerMargin()) {
                nhis.get(i).setState(GuideStep.STATE_DONE);
            }
        }
        return hint;
    }

    /*
     * 路径插值处理
     */
    public List<SAILS.GeoNode> interpolatePoints(SAILS engine) {
        // Samples points along each run for display or matching, copying floor number and name
        // from the segment's start node; runs are joined in route order.
        List<SAILS.GeoNode> list = new ArrayList<SAILS.GeoNode>();
        for (int i = 0; i < floorPaths.size(); i++) {
            List<SAILS.GeoNode> temp = floorPaths.get(i);
            // A null run, which only comes from an empty path, makes the whole result null.
            if (temp == null) {
                list = null;
                break;
            }
            int size = temp.size();
            // A one-node run has no segment to sample, so a copy of that single node is emitted.
            if (size == 1) {
                SAILS.GeoNode node = new SAILS.GeoNode(temp.get(0).longitude, temp.get(0).latitude);
                node.floornumber = temp.get(0).floornumber;
                node.floorname = temp.get(0).floorname;
                list.add(node);
            } else {
                for (int j = 0; j < size - 1; j++) {
                    double lon1 = temp.get(j).longitude;
                    double lat1 = temp.get(j).latitude;
                    double lon2 = temp.get(j + 1).longitude;
                    double lat2 = temp.get(j + 1).latitude;
                    double tempDis = engine.getMapDistanceByLngLat(lon1, lat1, lon2, lat2);
                    int interpolation = (int) (tempDis * 10); // 每0.1米一个插值点
                    // Points include both segment ends, spaced (p2 - p1)/(n - 1). A 0.35-unit
                    // segment gives n = 3: p1, the midpoint and p2, so joint nodes appear twice. n
                    // = 1 keeps only p1, and segments under 0.1 add nothing.
                    for (int k = 0; k < interpolation; k++) {
                        if (interpolation != 1) {
                            SAILS.GeoNode node = new SAILS.GeoNode(lon1 + (lon2 - lon1) / (interpolation - 1) * k, lat1 + (lat2 - lat1) / (interpolation - 1) * k);
                            node.floornumber = temp.get(j).floornumber;
                            node.floorname = temp.get(j).floorname;
                            list.add(node);
                        } else {
                            SAILS.GeoNode node = new SAILS.GeoNode(lon1, lat1);
                            node.floornumber = temp.get(j).floornumber;
                            node.floorname = temp.get(j).floorname;
                            list.add(node);
                            break;
                        }
                    }
                }
            }
        }
        return list;
    }

    /*
     * 路径稀疏化处理
     */
    private synchronized void removeRedundantNodes(SAILS engine, List<SAILS.GeoNode> list) {
        // Removes the next node when it is within 0.5 units of the current one on the same floor
        // and has no region or a region whose self is 0; nodes tied to a region are kept.
        if (list != null) {
            for (int i = 0; i < list.size() - 1; i++) {
                SAILS.GeoNode cur = list.get(i);
                SAILS.GeoNode next = list.get(i + 1);
                double distance = distanceBetween(engine, cur, next);
                if (distance < 0.5 && cur.floornumber == next.floornumber) {
                    LocationRegion region = next.BelongsRegion;

                    if (region == null || region.self == 0) {
                        list.remove(i + 1);
                        // After a removal the scan restarts from index 0, since i++ turns -1 into
                        // 0. Example: for A, B, C with B 0.3 from A and no region, B is removed
                        // and the check starts again with A, C.
                        i = -1;
                    }
                }
            }
        }
    }

    /*
     * 夹角判断
     */
    private double turnAngle(SAILS.GeoNode node1, SAILS.GeoNode node2, SAILS.GeoNode node3) {
        // Difference of the two leg bearings, lifted by 360 if negative. Example: bearings 100
        // then 10 give -90 + 360 = 270, classified as type 1.
        double d1 = SAILS.GetBearDegree(node1.longitude, node1.latitude, node2.longitude, node2.latitude);
        double d2 = SAILS.GetBearDegree(node2.longitude, node2.latitude, node3.longitude, node3.latitude);
        double angle = d2 - d1;
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    /*
     * 导航模块，估算当前楼层的剩余距离
     */
    public double remainingDistance(SAILS engine, SAILS.GeoNode node) {
        // Sum of the user-to-first-step distance and the step-to-step distances, stopping at the
        // first floor change. Example: steps on floors 2,2,3 add only the first gap after the
        // user's leg.
        double d = 0;
        if (steps.size() > 0 && node != null) {
            SAILS.GeoNode next = steps.get(0).getNode();
            d += distanceBetween(engine, node, next);
        }
        for (int i = 0; i < steps.size() - 1; i++) {
            SAILS.GeoNode cur = steps.get(i).getNode();
            SAILS.GeoNode next = steps.get(i + 1).getNode();
            if (cur.floornumber == next.floornumber) {
                d += distanceBetween(engine, cur, next);
            } else if (cur.floornumber != next.floornumber) {
                break;
            }
        }
        return d;
    }

    /*
     * 导航模块，查找楼层切换点的索引（在步骤列表中的位置）
     */
    public int getNextFloorIndex() {
        // Index of the last step before the first floor change; returns 0 when there is no change,
        // which matches a change right after step 0.
        int l = 0;
        for (int i = 0; i < steps.size() - 1; i++) {
            SAILS.GeoNode cur = steps.get(i).getNode();
            SAILS.GeoNode next = steps.get(i + 1).getNode();
            if (cur.floornumber != next.floornumber) {
                l = i;
                break;
            }
        }
        return l;
    }

    private String directionText(int val) {
        // Codes 5, 10 and any other unlisted value fall back to the follow-route text.
        String direction = "请沿路线行走";
        switch (val) {
            case 0:
                direction = "请直行";
                break;
            case 1:
                direction = "左转";
                break;
            case 2:
                direction = "右转";
                break;
            case 6:
                direction = "上";
                break;
            case 7:
                direction = "下";
                break;
            case 3:
                direction = "向左前方行走";
                break;
            case 4:
                direction = "向右前方行走";
                break;
            case 8:
                direction = "向左后方行走";
                break;
            case 9:
                direction = "向右后方行走";
                break;
        }
        return direction;
    }

    private int roundMeters(double d) {
        // Whole distance units, rounded down, with a minimum of 1: 5.9 gives 5, and 0.7 or a
        // negative value gives 1.
        if ((int) Math.floor(d) > 0) {
            return (int) Math.floor(d);
        }
        return 1;
    }

    private double distanceBetween(SAILS engine, SAILS.GeoNode node1, SAILS.GeoNode node2) {
        // All distances in this class come from the engine's map distance between two lng/lat
        // points.
        return engine.getMapDistanceByLngLat(node1.longitude, node1.latitude, node2.longitude, node2.latitude);
    }
}
