package com.fenrovia.engine;

import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.ArrayList;
import java.util.List;

class GraphRouter
{
    static class RouteNode
    {
        // default neighbor weight
        final static double defaultWeight = 1.0;

        // node id
        public final int index;

        // map type pixel x
        public final double pixelX;
        // map type pixel y
        public final double pixelY;

        // Geographic location
        public double getLongitude() { return MercatorProjection.pixelXToLongitude(pixelX, (byte) 22); }

        /**
         * Zoom 22 matches the projection used in the constructor.
         */
        public double getLatitude() { return MercatorProjection.pixelYToLatitude(pixelY, (byte) 22); }


        // for dijkstra
        int distance = -1;
        LocationRegion region = null;
        RouteNode previous = null;
        public List<RouteNode> neighbors = new ArrayList<>();
        boolean settled = false;    // shortest distance is final
        boolean queued = false;     // already added to the search queue

        public RouteNode(int id, double longitude, double latitude)
        {
            this.index = id;
            this.pixelY = MercatorProjection.latitudeToPixelY(latitude, (byte) 22);
            this.pixelX = MercatorProjection.longitudeToPixelX(longitude, (byte) 22);
        }
    }

    // Dijkstra Shortest Path Algorithm
    // manhattan distance: 1st norm
    static int manhattanDistance(RouteNode a1, RouteNode a2)
    {
        // Pixel units at zoom 22, truncated toward zero to int.
        return (int)(Math.abs(a1.pixelX - a2.pixelX) + Math.abs(a1.pixelY - a2.pixelY));
    }

    // @regionNodes -> all nodes of the graph
    // @destinationNode -> user destination output node
    // @currentLocation -> user current location node
    static boolean findRoute(List<RouteNode> regionNodes, RouteNode destinationNode, RouteNode currentLocation, boolean lookForSingleRoute)
    {
        // Null pointer check
        if (regionNodes == null || destinationNode == null || currentLocation == null) return false;

        // check if destination node and current node are on the path
        boolean foundCurrent = false;
        boolean foundEnd = false;

        // reset the search state
        for (RouteNode node : regionNodes)
        {
            // The search runs backward from destinationNode: distance is the cost to reach the
            // destination, and previous points one step toward it. Nodes are matched by identity,
            // and both ends must be in regionNodes. If they are the same node only the first
            // branch runs, so the search returns false.
            if (node == destinationNode)
            {
                node.distance = 0;
                foundCurrent = true;
            }
            else if (node == currentLocation)
            {
                // -1 marks a node not yet reached.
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

        // one of the nodes is not in the node list
        if (!foundCurrent || !foundEnd) return false;


        // Now start the Dijkstra search

        // next round of part of the shortest path
        List<RouteNode> unSettledNodes = new ArrayList<>();

        // start with origin
        unSettledNodes.add(destinationNode);

        // Calculate distance for all nodes from destination node
        for (int i = 0; i < regionNodes.size(); i++)
        {
            // Each round settles at most one node, so the node count bounds the rounds.
            int minimumDistance = Integer.MAX_VALUE;
            RouteNode minimumDistanceNode = null;

            // Find a node with unsettled node minimum distance to destination.
            for (RouteNode unSettledNode : unSettledNodes)
            {
                // Linear scan over every node ever queued; settled ones stay in the list and are
                // skipped here.
                if (unSettledNode.distance < minimumDistance && unSettledNode.distance != -1 && !unSettledNode.settled)
                {
                    minimumDistanceNode = unSettledNode;
                    minimumDistance = minimumDistanceNode.distance;
                }
            }

            // Already found all reachable nodes from destination end
            if (minimumDistance == -1 || minimumDistanceNode == null)
                break;

            // Reached start node
            if (minimumDistanceNode == currentLocation)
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

                int temperCost;

                // Edge cost is the Manhattan pixel distance. Neighbor lists are followed as
                // stored, so edges are directed.
                temperCost = minimumDistanceNode.distance + manhattanDistance(minimumDistanceNode, minimumDistanceNode.neighbors.get(j));

                // Change total cost and mark new path
                if ((minimumDistanceNode.neighbors.get(j).distance == -1) || (temperCost < minimumDistanceNode.neighbors.get(j).distance))
                {
                    minimumDistanceNode.neighbors.get(j).distance = temperCost;
                    minimumDistanceNode.neighbors.get(j).previous = minimumDistanceNode;
                    // queued keeps a node from being added to the list twice when its distance is
                    // lowered again.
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
        // Found all
        return currentLocation.distance != -1;
    }
}
