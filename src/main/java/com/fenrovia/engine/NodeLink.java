package com.fenrovia.engine;

/**
 * A walkable link between two fingerprint points of a floor (a floor-file way of type "link").
 * Natural order is by the two node ids; priority ranks links for the position engine.
 */
class NodeLink implements Comparable<NodeLink> {
    final long from, to;
    double priority;

    NodeLink(long from, long to, double priority) {
        this.from = from;
        this.to = to;
        this.priority = priority;
    }

    @Override
    public int compareTo(NodeLink o) {
        if (from != o.from)
            return from < o.from ? -1 : 1;
        return to < o.to ? -1 : (to == o.to ? 0 : 1);
    }
}
