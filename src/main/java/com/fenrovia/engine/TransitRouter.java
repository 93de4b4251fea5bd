package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.List;

class TransitRouter
{
    /**
     * Copies position, coordinates and region from a RouteNode and adds the floor it lies on;
     * search fields start unreached.
     */
    static class TransitNode
    {
        // default neighbor weight
        final static double defaultWeight = 1.0;

        // node id
        final int index;

        // map type pixel x
        private final double pixelX;
        // map type pixel y
        private final double pixelY;
        // corresponding coordinate in latLang
        private final double longitude;
        private final double latitude;

        // which level this node is on
        final Floor level;

        public double getLongitude() { return longitude; }

        public double getLatitude() { return latitude; }


        // For Dijkstra search
        int distance = -1;
        LocationRegion region = null;
        TransitNode previous = null;
        public List<TransitNode> neighbors = new ArrayList<>();
        boolean settled = false;    // shortest distance is final
        boolean queued = false;     // already added to the search queue

        /**
         * region is the same object as the source node's.
         */
        public TransitNode(GraphRouter.RouteNode node, Floor level)
        {
            this.index = node.index;
            this.pixelX = node.pixelX;
            this.pixelY = node.pixelY;
            this.longitude = node.getLongitude();
            this.latitude = node.getLatitude();
            this.level = level;
            this.region = node.region;
        }
    }

    // Local cost (region type cost)
    // only penalize regions of type "not_cross" instead of all non-crossing regions
    static boolean strictCrossing = false;
    // selects the higher cost for changing floors in the default route modes
    static boolean levelChangeAllowed = true;
    // turn penalty
    static int turnPenalty = 50;



    /**
     * Cost of stepping from a1 to a2. Floors are compared by number, and any floor change returns
     * a fixed cost regardless of distance. On one floor, non-strict mode charges 100000 when
     * either node has a region whose type is not "cross"; strict mode charges it only for
     * "not_cross". Nodes without a region count for neither, so the pixel Manhattan distance
     * applies only when no penalty matched.
     */
    static int edgeCost(TransitNode a1, TransitNode a2)
    {
        // to other level will add penalty: It is expensive to walk up one floor / step up one floor
        if (a1.level.number != a2.level.number)
        {
            // distance add up for changing floor
            int levelChangeCost;
            // Modes 6, 7 and 8 charge 500 only when a1's region has a matching subtype and
            // 10000000 otherwise, so another way between floors stays usable as a last resort.
            if (PathRoutingManager.routeMode == 6)
            {
                // elevator
                if (a1.region != null && a1.region.subtype != null && "elevator".equals(a1.region.subtype))
                {
                    levelChangeCost = 500;
                }
                else
                {
                    levelChangeCost = 10000000;
                }
            }
            else if (PathRoutingManager.routeMode == 7)
            {
                // escalator
                if (a1.region != null && a1.region.subtype != null && "escalator".equals(a1.region.subtype))
                {
                    levelChangeCost = 500;
                }
                else
                {
                    levelChangeCost = 10000000;
                }
            }
            else if (PathRoutingManager.routeMode == 8)
            {
                // stair
                if (a1.region != null && a1.region.subtype != null && ("escalator".equals(a1.region.subtype) || "stair".equals(a1.region.subtype) || "stairs".equals(a1.region.subtype)))
                {
                    levelChangeCost = 500;
                }
                else
                {
                    levelChangeCost = 10000000;
                }
            }
            else
            {
                // With levelChangeAllowed true a floor change costs 100000, otherwise 500.
                levelChangeCost = levelChangeAllowed ? 100000 : 500;
            }

            return levelChangeCost;
        }

        // Penalty for going through crossing, we will allow the penalty to go through if it is the only way to reach the destination
        // Default
        if (!strictCrossing && ((a1.region != null && !"cross".equals(a1.region.type)) || (a2.region != null && !"cross".equals(a2.region.type))))
        {
            // not strict: if either region is not a crossing, apply a high penalty
            return 100000;
        }
        // strictCrossing
        else if (strictCrossing && ( (a1.region != null && "not_cross".equals(a1.region.type) ) || ( a2.region != null && "not_cross".equals(a2.region.type) ) ) )
        {
            // strict here: if the region type is "not_cross", apply a high penalty
            return 100000;
        }

        else {
            // else type of cell, the default distance
            return (int) (Math.abs(a1.pixelX - a2.pixelX) + Math.abs(a1.pixelY - a2.pixelY));
        }

    }

    /**
     * Penalty for the turn at a2 on the path a1, a2, a3; 0 when there is no previous node, as at
     * destinationNode.
     */
    private static int turnCost(TransitNode a1, TransitNode a2, TransitNode a3)
    {
        int turningCost;

        if (a1 == null || a2 == null || a3 == null)
        {
            return 0;
        }

        // Add penalty to turning directly at nodes
        // squared distances between the three nodes
        double dist13 = (a1.pixelX - a3.pixelX) * (a1.pixelX - a3.pixelX) + (a1.pixelY - a3.pixelY) * (a1.pixelY - a3.pixelY);
        double dist12 = (a1.pixelX - a2.pixelX) * (a1.pixelX - a2.pixelX) + (a1.pixelY - a2.pixelY) * (a1.pixelY - a2.pixelY);
        double dist23 = (a2.pixelX - a3.pixelX) * (a2.pixelX - a3.pixelX) + (a2.pixelY - a3.pixelY) * (a2.pixelY - a3.pixelY);

        // cosine of the angle at the middle node, -1 for a straight road
        double cosT212 = (dist12 + dist23 - dist13) / (2 * Math.sqrt(dist12 * dist23));


        // By the law of cosines cosT212 is the cosine of the angle at a2. The penalty applies when
        // that angle is below about 134 degrees, so the path bends more than about 46 degrees; a
        // right angle (cosine 0) costs turnPenalty. If a2 coincides with a1 or a3 the cosine is
        // NaN and the comparison is false, so there is no penalty.
        turningCost = (-cosT212 < 0.7) ? turnPenalty : 0;

        return turningCost;
    }

    // Dijkstra Shortest Path Algorithm
    // manhattan distance: 1st norm
    // @transitNodes -> transit nodes
    // @destinationNode -> user destination output node
    // @currentUserLocationNode -> user current location node (near transition node)
    static boolean findTransitRoute(List<TransitNode> transitNodes, TransitNode destinationNode, TransitNode currentUserLocationNode, boolean lookForSingleRoute)
    {
        // Null pointer check
        if (transitNodes == null || destinationNode == null || currentUserLocationNode == null)
        {
            return false;
        }

        // check if destination node and current node are on the path
        boolean foundCurrent = false;

        boolean foundEnd = false;

        // clear cache
        for (TransitNode node : transitNodes)
        {
            // Search runs backward from destinationNode, so previous points toward the destination
            // and turns are measured along the route from that side. Both ends must be in
            // transitNodes, matched by identity; if they are the same node the search returns
            // false.
            if (node == destinationNode)
            {
                node.distance = 0;
                foundCurrent = true;
            }
            else if (node == currentUserLocationNode)
            {
                node.distance = -1;
                foundEnd = true;
            }
            else
            {
                node.distance = -1;
            }

            // initialize settle queue
            node.settled = false;

            node.queued = false;

            node.previous = null;
        }

        // unreachable
        if (!foundCurrent || !foundEnd) return false;

        // now start the Dijkstra search

        // next round of part of the shortest path
        List<TransitNode> unSettledNodes = new ArrayList<>();

        // start with origin
        unSettledNodes.add(destinationNode);

        // Calculate distance for all nodes from destination node
        for (int i = 0; i < transitNodes.size(); i++)
        {
            // Each round settles at most one node; the list keeps settled nodes, which the scan
            // skips.
            int minimumDistance = Integer.MAX_VALUE;
            TransitNode minimumDistanceNode = null;

            // Find a node with unsettled node minimum distance to destination.
            for (TransitNode unSettledNode : unSettledNodes)
            {

                if (unSettledNode.distance < minimumDistance && unSettledNode.distance != -1 && !unSettledNode.settled)
                {
                    minimumDistanceNode = unSettledNode;
                    minimumDistance = minimumDistanceNode.distance;
                }
            }

            // Already find all reachable nodes from destination end
            if (minimumDistance == -1 || minimumDistanceNode == null)
            {
                break;
            }

            // Reached start node
            if (minimumDistanceNode == currentUserLocationNode)
            {
                // Found single route, finishing action
                if (lookForSingleRoute)
                {
                    // Can reach current node
                    return true;
                }
            }

            for (int j = 0; j < minimumDistanceNode.neighbors.size(); j++)
            {

                // skip neighbors that are already settled
                if (minimumDistanceNode.neighbors.get(j).settled) continue;

                // tentative distance to destination
                int temperCost;

                // whether the neighbor has to be skipped
                boolean usingElevatorNow = false;
                // Only neighbors in a "transfer" region with a subtype are filtered. "through"
                // passes in every mode, and a mode outside 0 to 8 accepts nothing else.
                if (minimumDistanceNode.neighbors.get(j).region != null
                        && minimumDistanceNode.neighbors.get(j).region.type != null
                        && minimumDistanceNode.neighbors.get(j).region.type.equals("transfer")
                        && minimumDistanceNode.neighbors.get(j).region.subtype != null)
                {
                    boolean typeValid = false;
                    if (minimumDistanceNode.neighbors.get(j).region.subtype.equals("through"))
                    {
                        // The through type topological edge is applicable for all type of access
                        typeValid = true;
                    }
                    else if (PathRoutingManager.routeMode == 0 && !minimumDistanceNode.neighbors.get(j).region.subtype.equals("wheel-elevator"))
                    {
                        // any transfer except the wheel-elevator is allowed
                        typeValid = true;
                    }
                    else if (PathRoutingManager.routeMode == 1)
                    {
                        // contains matches any subtype holding "stair" or "non-wheel", such as
                        // "stairs".
                        if (minimumDistanceNode.neighbors.get(j).region.subtype.contains("stair") || minimumDistanceNode.neighbors.get(j).region.subtype.contains("non-wheel"))
                        {
                            // stairs and non-wheel transfers are acceptable
                            typeValid = true;
                        }
                    }
                    else if (PathRoutingManager.routeMode == 2)
                    {
                        if (minimumDistanceNode.neighbors.get(j).region.subtype.equals("escalator") || minimumDistanceNode.neighbors.get(j).region.subtype.equals("non-wheel"))
                        {
                            // escalators and non-wheel transfers are acceptable
                            typeValid = true;
                        }
                    }
                    else if (PathRoutingManager.routeMode == 3)
                    {
                        if (minimumDistanceNode.neighbors.get(j).region.subtype.equals("elevator") || minimumDistanceNode.neighbors.get(j).region.subtype.equals("non-wheel"))
                        {
                            // elevators and non-wheel transfers are acceptable
                            typeValid = true;
                        }
                    }
                    else if (PathRoutingManager.routeMode == 4)
                    {
                        // Mode 4 accepts every subtype except those containing "stair" and
                        // "wheel-elevator".
                        if (
                                // can not use stairs for wheelchair
                            (minimumDistanceNode.neighbors.get(j).region.subtype.contains("stair") && !minimumDistanceNode.neighbors.get(j).region.subtype.equals("non-wheel"))
                            // wheel-elevators are excluded
                            || minimumDistanceNode.neighbors.get(j).region.subtype.equals("wheel-elevator"))
                        {
                            typeValid = false;
                        }
                        else {
                            typeValid = true;
                        }
                    }
                    else if (PathRoutingManager.routeMode == 5)
                    {
                        if (minimumDistanceNode.neighbors.get(j).region.subtype.equals("elevator") || minimumDistanceNode.neighbors.get(j).region.subtype.equals("wheel-elevator"))
                        {
                            // elevators and wheel-elevators are acceptable
                            typeValid = true;
                        }
                    }
                    else if (PathRoutingManager.routeMode == 7 ||PathRoutingManager.routeMode == 6 || PathRoutingManager.routeMode == 8)
                    {
                        // stair escalator elevator: any others except for wheel-elevator
                        if (!minimumDistanceNode.neighbors.get(j).region.subtype.equals("wheel-elevator"))
                        {
                            typeValid = true;
                        }
                    }

                    // The filter depends only on the neighbor, so a rejected transfer node other
                    // than destinationNode never gets a distance from any node, and no route
                    // passes through it.
                    if (typeValid)
                    {
                        // an acceptable transfer may be entered from any region
                        usingElevatorNow = false;
                    }
                    else
                    {
                        // Not type acceptable elevator, skip the neighbor
                        continue;
                    }
                }

                // skip the neighbor if it was flagged
                if (usingElevatorNow) continue;

                // edge length plus turn penalty
                temperCost = minimumDistanceNode.distance + edgeCost(minimumDistanceNode, minimumDistanceNode.neighbors.get(j)) + turnCost(minimumDistanceNode.previous, minimumDistanceNode, minimumDistanceNode.neighbors.get(j));

                // Change total cost and mark new path
                if ((minimumDistanceNode.neighbors.get(j).distance == -1) || (temperCost < minimumDistanceNode.neighbors.get(j).distance))
                {
                    // Stored cost includes the turn at the settling node, judged from that node's
                    // previous; a lower total replaces both distance and previous.
                    minimumDistanceNode.neighbors.get(j).distance = temperCost;
                    minimumDistanceNode.neighbors.get(j).previous = minimumDistanceNode;
                    // queued keeps a node from entering unSettledNodes twice.
                    if (!minimumDistanceNode.neighbors.get(j).queued)
                    {
                        minimumDistanceNode.neighbors.get(j).queued = true;
                        unSettledNodes.add(minimumDistanceNode.neighbors.get(j));
                    }
                }
            }

            // The minimum distance node is marked as settled
            minimumDistanceNode.settled = true;
        }

        // Found all nodes distance
        if (lookForSingleRoute)
        {
            return false;
        }

        // Reached only with lookForSingleRoute false, after the search has run out of nodes or
        // rounds; the node distance and previous fields hold the costs toward destinationNode.
        return false;
    }

}
