package com.quarovia.ipsmap.service;

import com.fenrovia.engine.SAILS;

import java.util.ArrayList;
import java.util.List;

/**
 * One navigation instruction at a node of the route. RouteNavigator writes it, the map screen's
 * routing listener speaks it and NavTopPopup shows it; the three read the same values under the
 * names they use (text = step note, speech = voice text, alert = needs voice, hints = items,
 * hint index = item index, node = floor node, type = direction, floor text = floor label).
 * Each step carries its own hint items, one per announcement, so an announcement fires once.
 */
public class GuideStep {

    // indices into the hint list
    public static final int ITEM_ALIGN = 0;          // heading against the route
    public static final int ITEM_DESTINATION = 1;    // countdown to the destination
    public static final int ITEM_FAR = 2;
    public static final int ITEM_FLOOR_ARRIVED = 3;  // "到达…楼后…", spoken on the new floor
    public static final int ITEM_FLOOR_CHANGE = 4;   // "请上/下…楼"
    public static final int ITEM_MID = 5;
    public static final int ITEM_MID_FAR = 6;
    public static final int ITEM_NEAR = 7;
    public static final int ITEM_NEAR_ALT = 8;
    public static final int ITEM_NEAR_TURN = 9;
    public static final int ITEM_STRAIGHT = 10;
    public static final int ITEM_TURN = 11;

    /** item index spoken as a guide (start of a floor change), one that vibrates, one delayed 5 s */
    public static final int INDEX_START = ITEM_FLOOR_CHANGE;
    public static final int INDEX_VIBRATE = ITEM_ALIGN;
    public static final int INDEX_DELAYED = ITEM_FLOOR_ARRIVED;

    // hint item states: idle, computed (not yet spoken), spoken, speaking failed
    public static final int STATE_IDLE = 0;
    public static final int STATE_DONE = 1;
    public static final int STATE_ARMED = 2;
    public static final int STATE_SKIPPED = 3;
    public static final int STATUS_PENDING = STATE_DONE;
    public static final int STATUS_SPOKEN = STATE_ARMED;
    public static final int STATUS_RETRY = STATE_SKIPPED;

    /**
     * Distance and margins (m) of each item, in ITEM_ order. The straight bands nest
     * NEAR > MID > MID_FAR > FAR > NEAR_ALT > TURN, NEAR_TURN lies inside the turn window.
     */
    private static final double[][] BANDS = {
            {5, 2, 0},      // ALIGN
            {21, 0, 0},     // DESTINATION
            {30, 5, 5},     // FAR
            {10, 0, 0},     // FLOOR_ARRIVED
            {15, 5, 0},     // FLOOR_CHANGE
            {80, 10, 10},   // MID
            {50, 5, 5},     // MID_FAR
            {120, 20, 20},  // NEAR
            {20, 5, 5},     // NEAR_ALT
            {5, 2, 2},      // NEAR_TURN
            {40, 0, 10},    // STRAIGHT
            {10, 3, 3},     // TURN
    };

    private SAILS.GeoNode node;
    private int type;
    private String floorText;
    private String nextFloorText;
    private int transport;
    private int regionId;
    private String subtype;
    private String text;
    private String speech;
    private boolean alert;
    private int hintIndex;
    private List<NavigationHintItem> hints = new ArrayList<>();

    public GuideStep() {
        for (double[] band : BANDS)
            hints.add(new NavigationHintItem(band[0], band[1], band[2]));
    }

    public SAILS.GeoNode getNode() { return node; }
    public void setNode(SAILS.GeoNode node) { this.node = node; }
    public SAILS.GeoNode getFloor() { return node; }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getDirection() { return type; }

    public String getFloorText() { return floorText; }
    public void setFloorText(String floorText) { this.floorText = floorText; }
    public String getFloorLabel() { return floorText; }
    public void setNextFloorText(String nextFloorText) { this.nextFloorText = nextFloorText; }

    public void setTransport(int transport) { this.transport = transport; }
    public int getRegionId() { return regionId; }
    public void setRegionId(int regionId) { this.regionId = regionId; }
    public String getSubtype() { return subtype; }
    public void setSubtype(String subtype) { this.subtype = subtype; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getStepNote() { return text; }

    public void setSpeech(String speech) { this.speech = speech; }
    public String getVoiceText() { return speech; }

    public void setAlert(boolean alert) { this.alert = alert; }
    public boolean needsVoice() { return alert; }

    public void setTargetIndex(int index) { this.hintIndex = index; }
    public int getHintIndex() { return hintIndex; }
    public int getItemIndex() { return hintIndex; }

    public List<NavigationHintItem> getHints() { return hints; }
    public void setHints(List<NavigationHintItem> hints) { this.hints = hints; }
    public List<NavigationHintItem> getItems() { return hints; }

    @Override
    public String toString() {
        return "GuideStep{type=" + type + ", floor=" + (node == null ? "-" : node.floornumber) + ", text=" + text
                + ", speech=" + speech + ", alert=" + alert + ", index=" + hintIndex + ", floorText=" + floorText
                + ", nextFloorText=" + nextFloorText + ", transport=" + transport + ", subtype=" + subtype + "}";
    }

    /** One announcement of a step: where it applies and whether it was given. */
    public static class NavigationHintItem {
        private final double distance;
        private final double upperMargin;
        private final double lowerMargin;
        private int state = STATE_IDLE;

        NavigationHintItem(double distance, double upperMargin, double lowerMargin) {
            this.distance = distance;
            this.upperMargin = upperMargin;
            this.lowerMargin = lowerMargin;
        }

        public double getDistance() { return distance; }
        public double getUpperMargin() { return upperMargin; }
        public double getLowerMargin() { return lowerMargin; }
        public int getState() { return state; }
        public void setState(int state) { this.state = state; }
        public int getStatus() { return state; }
        public void setStatus(int status) { this.state = status; }
    }
}
