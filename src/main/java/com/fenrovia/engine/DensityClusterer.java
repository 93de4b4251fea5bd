package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
    Density based clustering (DBSCAN) of stop points
 */
class DensityClusterer
{
    // the maximum distance between two neighbors
    private float radius = 1;

    // Points are defined to be in the same cluster if there are at least a minPoints of points within a distance of r
    private int minPoints = 3;

    /**
     * Points in the order of the stops given to loadPoints; each point's index equals its position
     * here.
     */
    List<ClusterPoint> points = new ArrayList<>();

    private PositionEngine distanceCalculator;



    // Estimate the radius of the cluster from the density of the data points
    void estimateRadius(List<EngineState.Stop> found)
    {
        List<EngineState> largestPath = null;
        // Starts below any possible count, so the first stop is always taken and largestPath stays
        // null only when found is empty.
        int maxPathLength = -Integer.MAX_VALUE;

        // get the path shared by the most stops
        for (EngineState.Stop currentStop : found)
        {
            int pathLength = 0;
            for (EngineState.Stop nodeStop : found)
            {
                // Stops share a path only when they hold the very same list instance; separate
                // lists with equal contents count apart.
                if (currentStop.pathPoints == nodeStop.pathPoints) pathLength++;
            }
            if (pathLength > maxPathLength)
            {
                largestPath = currentStop.pathPoints;
                maxPathLength = pathLength;
            }
        }
        // With no stops the previous radius is kept.
        if (largestPath == null) return;

        // the radius spans (minPoints + 1) times the average distance between two points of that path
        double startLat = largestPath.get(0).latitude;
        double startLng = largestPath.get(0).longitude;

        double endLat = largestPath.get(largestPath.size() - 1).latitude;
        double endLng = largestPath.get(largestPath.size() - 1).longitude;

        float maxDistance = (float) distanceCalculator.correctedDistance(startLng, startLat, endLng, endLat);
        // Float division, then rounded. Example: 40 between the ends of a 10-point path with
        // minPoints 3 gives round(40 / 10 * 4) = 16. The path must hold at least one point, since
        // its first and last entries are read.
        this.radius = Math.round(maxDistance / largestPath.size() * (minPoints + 1));
    }

    void loadPoints(List<EngineState.Stop> found)
    {
        // create new points list
        points.clear();

        // Consecutive indexes give each point its position in found; compareTo and findNeighbors
        // rely on this order.
        int autoIndex = 0;

        // fit points into clusterPoints
        for (EngineState.Stop stop : found)
        {
            ClusterPoint point = new ClusterPoint(stop.coordX, stop.coordY, autoIndex++);
            point.pathPoints = stop.pathPoints;

            // add to list
            points.add(point);
        }
    }

    float getRadius()
    {
        return radius;
    }


    DensityClusterer(PositionEngine distanceCalculator)
    {
        this.distanceCalculator = distanceCalculator;
    }

    // assigns a cluster id to the points and returns the last cluster id
    int clusterAll()
    {
        // Visited flags are never cleared here, so the points must come fresh from loadPoints for
        // a pass to scan anything.
        boolean hasScanedAll = false;

        // every next cluster will increase currentClusterID
        int currentClusterID = 0;

        // Empty cluster list
        if (points.isEmpty())
        {
            // No cluster id is ever this large, so getLastCluster returns an empty list.
            return Integer.MAX_VALUE;
        }

        // Scan the points until a pass has scanned at least one of them
        while (!hasScanedAll)
        {
            for (ClusterPoint point : points)
            {
                // Skip scanned points
                if (point.visited) continue;

                // mark as scanned
                point.visited = true;

                // get neighbors of (point P, point clusterID)
                List<ClusterPoint> pointNeighbours = findNeighbors(point);
                // The neighbor list also holds the point itself when its distance to itself is
                // within the radius, so with minPoints 3 a core point may need only two other
                // points nearby.
                if (pointNeighbours.size() < minPoints)
                {
                    // (point P, point clusterID) is a noise point, mark it as noise if it is not clustered yet
                    if (point.clusterId <= 0) point.setClusterId(-1);
                }
                else
                {
                    // (P) established to be a core point
                    if (point.clusterId <= 0)
                    {
                        // Increment the cluster id
                        currentClusterID++;

                        // Start a new cluster from this core point
                        expandCluster(point, pointNeighbours, currentClusterID);
                    }
                    else
                    {
                        // The point already belongs to a cluster, expand that cluster
                        expandCluster(point, pointNeighbours, point.clusterId);
                    }
                }

                // a point was scanned in this pass
                hasScanedAll = true;
            }
        }

        // Highest id handed out; 0 when no core point was found, in which case every point is
        // marked -1.
        return currentClusterID;
    }

    /*
        @point: the core point
        @neighbors: Neighbors of the point
        @currentClusterID: the id given to the point and its reachable neighbors
     */
    private void expandCluster(ClusterPoint point, List<ClusterPoint> neighbors, int currentClusterID)
    {
        // P is representative of the core point, pointNeighbours are directly reachable.
        point.setClusterId(currentClusterID);

        // The neighbor list grows as points are labeled through a core neighbor, so every
        // density-reachable point is scanned within this expansion.
        for (int i = 0; i < neighbors.size(); i++)
        {
            ClusterPoint neighbor = neighbors.get(i);
            // This neighbor is not visited, mark it as visited
            if (!neighbor.visited)
            {
                // mark it as visited
                neighbor.visited = true;

                // Scan it, find its all the neighbors
                List<ClusterPoint> neighborPointNeighbours = findNeighbors(neighbor);

                // if this neighbor is also a core point, add all its neighbors as directly reachable
                if (neighborPointNeighbours.size() >= minPoints)
                {
                    // this neighbor is a core point
                    for (ClusterPoint neighborsOfNeighbor : neighborPointNeighbours)
                    {
                        // Noise points (-1) are relabeled as border points; a point keeps the
                        // first positive id it receives.
                        if (neighborsOfNeighbor.clusterId <= 0)
                        {
                            // Label the unassigned neighbor with the current cluster
                            neighborsOfNeighbor.setClusterId(currentClusterID);
                            neighbors.add(neighborsOfNeighbor);
                        }
                    }
                }
            }

            if (neighbor.clusterId <= 0)
            {
                // (P) established to be a border point
                neighbor.setClusterId(currentClusterID);
            }
        }
    }

    List<ClusterPoint> getLastCluster()
    {
        List<ClusterPoint> lastcluster = new ArrayList<>();
        // Runs the whole clustering on each call, so the points must be reloaded before calling
        // again.
        int lastClusterIndex = clusterAll();

        // Always get the last cluster
        for (ClusterPoint point : getPoints())
        {
            if (point.clusterId == lastClusterIndex)
            {
                lastcluster.add(point);
            }
        }

        return lastcluster;
    }

    /**
     * Returns the live list, not a copy.
     */
    List<ClusterPoint> getPoints() {return points;}

/*
 ========================================================================== INTERNAL ===========================================================================   */

    // If the distance is not more than the radius, two points are said to be neighbors
    private List<ClusterPoint> findNeighbors(ClusterPoint k)
    {
        List<ClusterPoint> neighbours = new ArrayList<>();

        for (ClusterPoint p : points)
        {
            // check if the distance is within the radius
            float distance = (float) distanceCalculator.correctedDistance(k.coordX, k.coordY, p.coordX, p.coordY);
            if (distance <= radius)
            {
                // compareByIndex never returns 0, so the search never reports a match and index is
                // always negative; inserting at -index - 1 keeps the list in ascending index
                // order.
                int index = Collections.binarySearch(neighbours, p);
                if ( index < 0)
                {
                    // If not existed, add the new neighbor to it
                    neighbours.add(-index - 1, p);
                }
            }
        }

        return neighbours;
    }

    class ClusterPoint implements Comparable<ClusterPoint>
    {
        boolean visited = false; // mark as scanned

        int clusterId = 0; // 0 as unassigned, -1 as noise

        List<EngineState> pathPoints;

        // the x location
        double coordX;

        // the y location
        double coordY;

        // the index of corresponding stop point in the stop point array
        int index;

        ClusterPoint(double x, double y, int index)
        {
            coordX = x;
            coordY = y;
            this.index = index;
        }

        // orders points by their index
        public int compareByIndex(DensityClusterer.ClusterPoint point)
        {
            // Never returns 0, even for equal indexes.
            return this.index > point.index ? 1 : -1;
        }

        // assign point to current cluster
        void setClusterId(int clusterId)
        {
            this.clusterId = clusterId;
        }

        // Compare the two points by index
        @Override
        public int compareTo(ClusterPoint o)
        {
            return compareByIndex((ClusterPoint) o);
        }
    }
}
