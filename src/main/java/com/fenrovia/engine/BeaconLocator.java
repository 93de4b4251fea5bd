/*
 * Chooses the floor a device is on by matching smoothed beacon readings against each floor's
 * recorded beacon signal strengths, keeping its state in static fields that persist across calls.
 * locate hands off to locateByStrength, which ranks floors by weighted signal sums and steadies
 * the choice with a decaying per-floor history stored on the map, or to locateSequential, which
 * compares floors pairwise through scoreFloors and compareFloors and keeps the previous choice
 * while its confidence lasts. Both first call updateBuildingStatus, which checks that enough
 * mapped beacons are heard and updates the inBuilding vote. locate then lets map regions change
 * the trace filter, pin a floor or switch the GPS floor layer. setSails must be called before
 * locate.
 */
package com.fenrovia.engine;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Determines the current floor from observed beacon signals and location regions.
 */
class BeaconLocator {
  /**
   * Any observed beacon stronger than this makes updateBuildingStatus clear inBuilding and its
   * vote count.
   */
  private static final int strongRssi = -75;
  /**
   * Floor chosen by locateSequential on an earlier call, together with its decaying confidence.
   */
  private static LocateResult lastResult;
  private static final double halfWeight = 0.5 ;
  static int minStrongCount = 1;

  static TextView logView = null;
  static Activity activity = null;
  private static final int stableCount = 5;
  private static final int minStableCount = 4;
  private static LocateResult currentResult = null;

  /**
   * Confidence drops by 1.0 for every 3500 ms that pass between locateSequential calls.
   */
  private static int decayMs = 3500;
  private static SAILS sails = null;
  private static long lastLocateTime = 0;
  private static int pendingCount = 0;

  private static Floor lastFloor = null;
  /**
   * Minimum gap between two GPS floor layer switches in locate. It is counted from class load, so
   * no switch can happen in the first two seconds.
   */
  private static final long switchDelayMs = 2000;
  private static boolean inBuilding = false;
  private static long lastModeCheckTime = 0;
  private static int modeVotes = 0;
  /**
   * Added to each observed value in compareFloors, so a reading counts at thresholds up to 15 dB
   * above its real value.
   */
  private static double rssiMargin = 15;
  private static long lastFloorSwitchTime = System.currentTimeMillis();
  /**
   * Trace filter factor saved when entering a pinned region, so it can be restored on leaving.
   */
  private static double savedFloorWeight = 0.0d;


  static int lowBeaconCount = 2;
  static int highBeaconCount = 3;
  static int baseWeight = 1;
  static int maxWeight = 5;

  static int minSignal = -100;
  static int weakSignal = -100;
  static int lowSignal = -98;
  static Floor defaultFloor;
  static String debugLog;

  static boolean useSimpleMode = true;;

  static class FloorCandidate {
    final int index;
    final Floor floor;
    int beaconCount = 0;
    double score = 0;

    FloorCandidate(int index, Floor floor) {
      this.index = index;
      this.floor = floor;
    }
  }

  private static class ScoreComparator implements Comparator {
    /**
     * Orders higher scores first. Equal scores put the candidate with more beacons first.
     */
    public int compareByScore(final FloorCandidate l, final FloorCandidate r) {
      if (l.score > r.score) {
        return -1;
      }
      return l.score == r.score ? r.beaconCount - l.beaconCount : 1;
    }

    @Override
    public int compare(Object o, Object t1) {
      return compareByScore((FloorCandidate)o, (FloorCandidate)t1);
    }
  }

  private static class CountComparator implements Comparator {
    /**
     * Orders higher beacon counts first. Ties are broken by score cut to hundredths, so 0.456 and
     * 0.451 both become 45 and count as equal.
     */
    public int compareByCount(final FloorCandidate l, final FloorCandidate r) {
      if (l.beaconCount > r.beaconCount) {
        return -1;
      } else if (l.beaconCount < r.beaconCount) {
        return 1;
      }
      return (int)(r.score * 100) - (int)(l.score * 100);
    }

    @Override
    public int compare(Object o, Object t1) {
      return compareByCount((FloorCandidate)o, (FloorCandidate)t1);
    }
  }

  /**
   * Locates the floor, then applies fixed floor mode, region based filter settings
   * and GPS floor layer switching.
   */
  static LocateResult locate(final IndoorMap map, List<SmoothedBeacon> smoothed, List<LocationRegion> regions) {
    LocateResult result;
    // The strength path keeps its history on the map. The sequential path keeps it in lastResult.
    if (useSimpleMode) {
      result = locateByStrength(map, smoothed);
    } else {
      result = locateSequential(map, smoothed);
    }

    // Mode flag 8192 forces the default floor and skips all region handling.
    if (sails.checkMode(8192)) {
      result.floor = defaultFloor;
      return result;
    }

    // Inside a precision region of the current floor the filter tolerance is tightened
    if (sails != null && sails.engine.regionsB.size() != 0
        && !Double.isNaN(sails.getLongitude()) && !Double.isNaN(sails.getLatitude())) {
      // The tolerance ends at 0.5 if the position lies in any region of the current floor, and at
      // 45 otherwise.
      for (LocationRegion region : sails.engine.regionsB) {
        if (sails.getFloorNumber() == region.floor.floorNumber
            && region.isInRegion(sails.getLongitude(), sails.getLatitude())) {
          sails.engine.traceEngine.tolerance = 0.5f;
          break;
        }
        sails.engine.traceEngine.tolerance = 45.0f;
      }
    }

    // Regions that pin the floor; the first label value replaces the filter factor
    if (sails != null && sails.engine.regionsC.size() != 0
        && !Double.isNaN(sails.getLongitude()) && !Double.isNaN(sails.getLatitude())) {
      LocationRegion pinned = null;
      // Only the first region on the current floor that contains the position is used.
      for (LocationRegion region : sails.engine.regionsC) {
        if (sails.getFloorNumber() == region.floor.floorNumber
            && region.isInRegion(sails.getLongitude(), sails.getLatitude())) {
          pinned = region;
          break;
        }
      }

      if (pinned != null) {
        if (pinned.label.length() != 0) {
          try {
            // Spaces are dropped first, so a label like "1. 5" still gives the factor 1.5.
            String[] parts = pinned.label.replaceAll("\\s", "").split(",");
            int pos = 0;
            for (String part : parts) {
              if (pos == 0) {
                // The factor is saved only when entering the region, so repeated calls inside it
                // do not overwrite the saved value with the region's own factor.
                if (!sails.engine.inFixedRegion && !sails.engine.factorLocked) {
                  savedFloorWeight = sails.engine.traceEngine.factor;
                }
                sails.engine.traceEngine.factor = Float.parseFloat(part);
              }
              pos++;
            }
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
        }
        sails.engine.inFixedRegion = true;
        // A valid beacon result wins. The pinned floor is used only when the beacon result is
        // invalid or null.
        if (result != null && result.valid) {
          return result;
        }
        return new LocateResult(0, pinned.floor, 1.0f, true);
      }

      // Leaving a pinned region restores the saved factor. A saved value of 0.0 is treated as
      // nothing saved.
      if ((sails.engine.inFixedRegion || sails.engine.factorLocked) && savedFloorWeight != 0.0) {
        sails.engine.traceEngine.factor = savedFloorWeight;
      }
      sails.engine.inFixedRegion = false;
    }

    if (sails != null && regions != null && regions.size() != 0) {
      boolean matched = false;
      String floorName = sails.getFloor();
      if (!Double.isNaN(sails.getLongitude()) && !Double.isNaN(sails.getLatitude())
          && sails.engine.currentFloor != null) {
        for (LocationRegion region : regions) {
          // With mode 2048 set, a selected region that contains the position and belongs to
          // another floor switches the GPS layer to that floor, at most once per switchDelayMs.
          if (region.selected && sails.checkMode(2048)
              && region.isInRegion(sails.getLongitude(), sails.getLatitude())
              && !sails.engine.currentFloor.name.equals(region.floor.name)
              && System.currentTimeMillis() - lastFloorSwitchTime > switchDelayMs) {
            sails.setGPSFloorLayerInternal(region.floor.name);
            lastFloorSwitchTime = System.currentTimeMillis();
            matched = true;
            break;
          }
        }

        if (!matched) {
          // Otherwise, a region of the current floor that contains the position replaces the floor
          // object of a non-null result.
          for (LocationRegion region : regions) {
            if (region.floor.name.equals(floorName)
                && region.isInRegion(sails.getLongitude(), sails.getLatitude())) {
              if (result.floor != null) {
                result.floor = region.floor;
              }
              matched = true;
              break;
            }
          }
        }
      }

      // If no region matched, the layer goes back to the stored GPS floor layer, with the same
      // throttle.
      if (!matched && sails.gpsFloorLayer.length() != 0 && sails.engine.currentFloor != null
          && sails.checkMode(2048) && !sails.engine.currentFloor.name.equals(sails.gpsFloorLayer)
          && System.currentTimeMillis() - lastFloorSwitchTime > switchDelayMs) {
        sails.setGPSFloorLayerInternal(sails.gpsFloorLayer);
        lastFloorSwitchTime = System.currentTimeMillis();
      }
    }

    return result;
  }

  /*
   * Compares two floors by how many observed beacons each of them matches at stepped
   * signal thresholds, stores both scores and returns the better floor.
   */
  private static FloorCandidate compareFloors(final FloorCandidate lhs, final FloorCandidate rhs,
                                       final List<SmoothedBeacon> smoothed) {
    int col = 0, col2 = 0;
    int l1, l2, r1, r2;
    // Floors are compared at eleven thresholds from weakSignal+50 down to weakSignal. A threshold
    // counts only when the observed value plus the margin reaches it. Each floor whose recorded
    // signal reaches the threshold gets a point, and a floor that matches alone gets a second
    // point. Example: observed -60 gives -45, which passes all eleven thresholds. A recorded -70
    // on lhs only passes the seven thresholds from -70 to -100, so lhs gains 14 points.
    for (SmoothedBeacon sb: smoothed) {
      if (sb.getSmoothedValue() + rssiMargin < weakSignal) {
        continue;
      }

      if ("orbitgrid".equals("lumenpath")) {
        if (sb.beacon.mac == null || sb.beacon.mac.length() != 17) {
          continue;
        }

        if (sb.beacon.mac.toUpperCase().contains("B4:AB:2C:F") &&
            !sb.beacon.mac.substring(16, 17).equals("0") &&
            !sb.beacon.mac.substring(16, 17).equals("1") &&
            !sb.beacon.mac.substring(16, 17).equals("2")) {
          continue;
        }
      }

      // binarySearch needs each floor's beacon list sorted by BeaconComparator.
      l1 = Collections.binarySearch(lhs.floor.beacons, sb.beacon, new Beacon.BeaconComparator());
      r1 = Collections.binarySearch(rhs.floor.beacons, sb.beacon, new Beacon.BeaconComparator());

      for (int i = 50; i >= 0; i-=5) {
        if (sb.getSmoothedValue() + rssiMargin < weakSignal + i) {
          continue;
        }

        l2 = r2 = -1;
        if (l1 >= 0 && lhs.floor.beacons.get(l1).rssi >= (weakSignal +i)) {
          l2 = l1;
          col++;
        }

        if (r1 >= 0 && rhs.floor.beacons.get(r1).rssi >= (weakSignal +i)) {
          r2 = r1;
          col2++;
        }

        if (l2 >= 0 && r2 >= 0) {
          continue;
        }
        else if (l2 < 0 && r2 < 0) {
          continue;
        }

        if (l2 > r2) {
          col++;
        } else {
          col2++;
        }
      }
    }

    // A floor without matched beacons scores nothing
    if (lhs.beaconCount == 0) {
      col = 0;
    }

    if (rhs.beaconCount == 0) {
      col2 = 0;
    }
    // Scores depend on the opponent, so a floor's score comes from its last comparison. Ties go to
    // lhs.
    lhs.score = (double)col/smoothed.size();
    rhs.score = (double)col2/smoothed.size();

    return col >= col2 ? lhs : rhs;
  }


  /**
   * Examples: -12 gives "B12", -3 gives "B03", 0 gives "Lobby", 5 gives "F05", 12 gives "F12".
   */
  private static String floorLabel(int floorNumber){
         String label = null;
         if (floorNumber <= -10){
             label = "B"+Integer.toString(-floorNumber);
         } else if (floorNumber > -10 && floorNumber < 0){
             label = "B0"+Integer.toString(-floorNumber);
         } else if (floorNumber == 0) {
             label = "Lobby";
         } else if (floorNumber < 10  && floorNumber > 0){
             label = "F0" + Integer.toString(floorNumber);
         } else if (floorNumber >= 10){
             label = "F"+Integer.toString(floorNumber);
         }
         return label;
     }

  /**
   * lowCount sets the exit vote level, highCount sets the entry vote and early-stop level, and
   * lowSignal is the cutoff for counting a beacon as heard.
   */
  static void setThresholds(int lowCount, int highCount, int lowSignal) {
    lowBeaconCount = lowCount;
    highBeaconCount = highCount;
    BeaconLocator.lowSignal = lowSignal;
  }

  /**
   * Clears the beacon index and the floor history of the current map.
   */
  static void resetFloorHistory(SAILS sails) {
    // Clearing the index makes sumFloorScores rebuild it. Clearing the cache restarts the floor
    // history.
    sails.engine.buildingData.floorDistances = null;
    sails.engine.buildingData.distanceCache = new SparseArray<>();
    sails.engine.buildingData.createdTime = System.currentTimeMillis();
  }

  /**
   * Build beacon table for faster indexing, result format:
   * Beacon id, Floor level, RSSI
   */
  private static void buildBeaconIndex(IndoorMap map) {
    // Maps each beacon id to its recorded signal on every floor that lists it. A second entry on
    // the same floor replaces the first.
    if (map.floorDistances == null) {
      map.floorDistances = new LongSparseArray<>();
      for (Floor f: map.floors) {
        for (Beacon b: f.beacons) {
          SparseArray<Double> bsi = map.floorDistances.get(b.btleId);
          if (bsi == null) {
            bsi = new SparseArray<>();
            bsi.put(f.floorNumber, b.rssi);
            map.floorDistances.put(b.btleId, bsi);
          } else {
            bsi.put(f.floorNumber, b.rssi);
          }
        }
      }
    }
  }

  /**
   * Picks the floor with the best summed signal score, smoothed by a decaying per floor history.
   */
  static LocateResult locateByStrength(final IndoorMap map, List<SmoothedBeacon> smoothed) {
    boolean strong = false;
    LocateResult result = new LocateResult(0, null, 0, false);

    if (!updateBuildingStatus(map, smoothed)) {
      Log.i("Not in this building", Boolean.toString(strong));
      return result;
    }

    SparseArray<Double> floorsScore = sumFloorScores(map, smoothed);
    if (floorsScore.size() == 0) {
      return result;
    }

    // Picks the floor with the largest weighted sum. On equal sums the lower floor key wins, since
    // the SparseArray is in key order.
    int floor = floorsScore.keyAt(0);
    double maxValue = Double.MIN_VALUE;
    boolean updateSucceed = false;

    for (int i = 0; i < floorsScore.size(); i++) {
      double value = floorsScore.valueAt(i);
      if (value > maxValue) {
        maxValue = value;
        floor = floorsScore.keyAt(i);
      }
    }

    double now = System.currentTimeMillis()/1000.0;
    // Gradually score fall down to 0 and floor weight collection
    for (int i = 0; i < map.distanceCache.size(); i++) {
      double score = map.distanceCache.valueAt(i);

      if (map.distanceCache.keyAt(i) == floor) {
        score += 1.5;
        updateSucceed = true;

        if (score > 9) {
          score = 9;
        }
      } else {
        score -= (now - (double)map.createdTime/1000.0);
      }

      score = score < 0 ? 0 : score;
      map.distanceCache.setValueAt(i, score);
    }

    // A winner not yet in the history starts at 2.0, and its floor data is loaded.
    if (!updateSucceed) {
      map.distanceCache.put(floor, 2.0);
      for (Floor candid: map.floors) {
        if (candid.floorNumber != floor) {
          continue;
        }

        if (!candid.isLoaded()) {
          try {
            candid.load((Handler) null);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }

    int elect = map.distanceCache.keyAt(0);
    double distance = map.distanceCache.valueAt(0);
    for (int i = 0; i < map.distanceCache.size(); i++) {
      if (distance < map.distanceCache.valueAt(i)) {
        elect = map.distanceCache.keyAt(i);
        distance = map.distanceCache.valueAt(i);
      }
    }

    // If the elected key matches no floor, elected stays null and index equals the number of
    // floors.
    int index = 0;
    Floor elected = null;
    for (Floor f: map.floors) {
      if (f.floorNumber == elect) {
        elected = f;
        break;
      }
      index++;
    }

    // Marks when this update happened. The next call subtracts the seconds since then from every
    // floor that did not win.
    map.createdTime = System.currentTimeMillis();
    result = new LocateResult(index, elected, 1.0f, true);
    return result;
  }

  static void setSails(SAILS sails) {
    BeaconLocator.sails = sails;
  }

  // Picks the floor by pairwise beacon matching and keeps the previous floor while its confidence lasts
  static LocateResult locateSequential(final IndoorMap map, List<SmoothedBeacon> smoothed) {
    // The elapsed time sets how much confidence decays and recovers on this call.
    long elapse = System.currentTimeMillis() - lastLocateTime;
    lastLocateTime = System.currentTimeMillis();
    debugLog = "NOT IN THIS BUILDING";

    if (!updateBuildingStatus(map, smoothed)) {
      LocateResult result = new LocateResult(0, null, 0, false);
      Log.i("Not in this building", Boolean.toString(false));
      return result;
    }

    // An override floor skips all scoring and is returned with scale 0.
    if (map.getOverrideFloor() != null) {
      int listIndex = 0;
      for (Floor cFloor: map.floors) {
        if (cFloor == map.getOverrideFloor()) {
          break;
        }
        listIndex++;
      }

      return new LocateResult(listIndex, map.getOverrideFloor(), 0.0f, true);
    }

    // Candidate floors ordered by score, then by beacon count
    List<FloorCandidate> candidateFloors = scoreFloors(map, smoothed);
    Collections.sort(candidateFloors, new ScoreComparator());

    if(lastResult != null) {
      debugLog +=  "Choose:" + floorLabel(lastResult.floor.floorNumber) + '\r' + '\n';
      debugLog += "possiblity:" + Float.toString((float) Math.round((lastResult.confidence * 100)) / 100);
      // Widgets may only be changed on the UI thread, so the log text is posted to it.
      if (activity != null && logView != null) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            logView.setText(debugLog);
          }
        });
      }
    }

    if (candidateFloors.size() == 0) {
      return new LocateResult(0, null, 0.0f, false);
    }

    if (candidateFloors.size() == 1) {
      // A single candidate with at most baseWeight beacons, on a floor that has entries, gives no
      // result.
      if (candidateFloors.get(0).beaconCount <= baseWeight &&
              candidateFloors.get(0).floor.entries.size() >= baseWeight){
        return new LocateResult(0, null, 0.0f, false);
      } else {
        if (!candidateFloors.get(0).floor.isLoaded()) {
          try {
            candidateFloors.get(0).floor.load((Handler) null);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        lastResult = new LocateResult(candidateFloors.get(0).index, candidateFloors.get(0).floor, 1.0f, true);
        lastResult.confidence = 1.0f;
        return lastResult;
      }
    }

    // The runner-up floor is loaded ahead of time, so it is ready if it takes over.
    if (!candidateFloors.get(1).floor.isLoaded()) {
      try {
        candidateFloors.get(1).floor.load((Handler) null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // On the first call the top candidate is accepted at full confidence, and its scale holds its
    // beacon count.
    if (lastResult == null) {
      lastResult = new LocateResult(candidateFloors.get(0).index, candidateFloors.get(0).floor,
              candidateFloors.get(0).beaconCount, true);
      lastResult.confidence = 1.0f;
      return lastResult;
    }

    // Example with 350 ms elapsed: decay takes off 0.1. If the previous floor still ranks first,
    // 0.2 is added back, a net gain of 0.1. If a different floor leads with more beacons,
    // confidence falls by 0.1 per call and is replaced after about eight calls.
    lastResult.confidence -=  ((float)elapse / decayMs) ;
    for (FloorCandidate f: candidateFloors) {
      if (f.floor == lastResult.floor) {
        int beaconCount = f.beaconCount;
        double score = f.score;
      }

    }

    if (candidateFloors.get(0).beaconCount - candidateFloors.get(1).beaconCount <= 0) {
      lastResult.confidence += (0.6 * (float)elapse / decayMs) ;
    }

    if (candidateFloors.get(0).floor == lastResult.floor) {
      lastResult.confidence += ((float)2 * elapse / decayMs);
    }

    if (lastResult.confidence > 1) {
      lastResult.confidence = 1;
    }

    if (lastResult.confidence > 0.2) {
      return lastResult;
    }

    Collections.sort(candidateFloors, new ScoreComparator());
    lastResult = new LocateResult(candidateFloors.get(0).index, candidateFloors.get(0).floor,
            candidateFloors.get(0).beaconCount, true);
    lastResult.confidence = 1;
    return lastResult;
  }


  /**
   * Returns false only when no beacon is stronger than strongRssi and fewer than minStrongCount
   * mapped beacons are above minSignal. map.beacons must be sorted for binarySearch.
   */
  static boolean updateBuildingStatus(final IndoorMap map, List<SmoothedBeacon> smoothed) {
    boolean inside = true;
    boolean strong = false;
    int col = 0, col2 = 0;
    for (SmoothedBeacon sb: smoothed) {
      int index = Collections.binarySearch(map.beacons, sb.beacon, new Beacon.BeaconComparator());
      if (index < 0) {
        continue;
      }

      if (map.beacons.get(index).rssi > minSignal && sb.getSmoothedValue() > minSignal) {
        col ++;
      }

      if (sb.getSmoothedValue() > strongRssi) {
        strong = true;
      }

      if (sb.getSmoothedValue() > lowSignal) {
        col2++;
      }

      // Stops scanning once both counts are high enough, so col2 can be smaller than the full
      // number of heard beacons.
      if (col > minStrongCount && col2 >= highBeaconCount) {
        break;
      }
    }

    // The vote runs at most once per second. inBuilding flips after five votes in a row. While it
    // is set, a vote needs col2 of at least highBeaconCount. While it is clear, a vote needs col2
    // of at most lowBeaconCount. Any other result resets the count.
    if (System.currentTimeMillis() - lastModeCheckTime > 1000) {
      lastModeCheckTime = System.currentTimeMillis();
      if (inBuilding) {
        if (col2 >= highBeaconCount) {
          modeVotes += 1;
        } else {
          modeVotes = 0;
        }
      } else {
        if (col2 <= lowBeaconCount) {
          modeVotes += 1;
        } else {
          modeVotes = 0;
        }
      }

      if (modeVotes >= stableCount) {
        inBuilding = !inBuilding;
        modeVotes = 0;
      }
    }

    if (strong) {
      modeVotes = 0;
      inBuilding = false;
    } else if (col < minStrongCount) {
      inside = false;
    }

    return inside;
  }

  static List<FloorCandidate> scoreFloors(final IndoorMap map, final List<SmoothedBeacon> smoothed) {
    List<FloorCandidate> fList = new ArrayList<>();
    int i = 0;
    // beaconCount counts observed beacons at or above minSignal that the floor records above
    // minSignal.
    for (Floor f: map.floors) {
      int beaconCount = 0;
      for (SmoothedBeacon sb: smoothed) {
        if (sb.getSmoothedValue() < minSignal) {
          continue;
        }

        int index = Collections.binarySearch(f.beacons, sb.beacon, new Beacon.BeaconComparator());
        if (index < 0) {
          continue;
        }

        if (f.beacons.get(index).rssi > minSignal) {
          beaconCount++;
        }
      }

      FloorCandidate fe = new FloorCandidate(i, f);
      fe.beaconCount = beaconCount;
      fList.add(fe);
      i++;
    }

    // Runs a single pass where the running winner meets each next floor. map.floors must not be
    // empty.
    FloorCandidate lhs = fList.get(0), rhs;
    i = 0;
    for (FloorCandidate fe: fList) {
      if (i == fList.size() -1) {
        break;
      }

      i++;
      rhs = fList.get(i);
      lhs = compareFloors(lhs, rhs, smoothed);
    }

    double minimum =  lhs.score;
    double cmp = 0;
    debugLog = "LEVEL2 MATCHED" + '\r' + '\n';
    // Difference is the final winner's score minus the best score among the other floors.
    for (i = 0; i < fList.size(); i++) {
      if (fList.get(i).score > cmp && lhs.floor != fList.get(i).floor ) {
        cmp = fList.get(i).score;
      }

      debugLog += floorLabel(fList.get(i).floor.floorNumber) + " mc:" + Integer.toString(fList.get(i).beaconCount) +
              " score:" + Double.toString((double) Math.round(fList.get(i).score * 100) / 100) + '\r' + '\n';

    }
    debugLog += "Difference:" + Double.toString((double) Math.round((minimum - cmp) * 100) / 100) + '\r' + '\n';
    return fList;
  }

  static class LocateResult {
    /**
     * Position of floor in map.floors.
     */
    final int floorIndex;
    Floor floor;
    Floor zone = null;
    /**
     * Only locateSequential uses this. Values above 0.2 keep the previous floor.
     */
    private float confidence = 0.0f;
    final boolean valid;
    /**
     * 1.0 for elected floors, 0 for invalid or overridden results, and the beacon count on some
     * locateSequential paths.
     */
    final float scale;

    LocateResult(int floorIndex, Floor floor, float scale, boolean valid) {
      this.floorIndex = floorIndex;
      this.floor = floor;
      this.valid = valid;
      this.scale = scale;
    }
  }

  static boolean isInBuilding() {
    return inBuilding;
  }

  /**
   * Sums weighted signal values per floor over the first observed beacons.
   */
  static SparseArray<Double> sumFloorScores(final IndoorMap map, List<SmoothedBeacon> smoothed) {
    if (map.floorDistances == null) {
      buildBeaconIndex(map);
    }

    int pos = 0;
    SparseArray<Double> ret = new SparseArray<>();
    // Only the first nine beacons are used, with weights from 8 down to 0. Each adds (100 +
    // recorded rssi) times its weight to every floor that lists it, and negative values are
    // clamped to 0. Example: a recorded -70 in first place adds 30 × 8 = 240.
    for (SmoothedBeacon ss: smoothed) {
      //retrieve level index
      SparseArray<Double> result = map.floorDistances.get(ss.beacon.btleId);
      if (result != null) {
        for (int j = 0; j < result.size(); j++) {
          int floor = result.keyAt(j);
          double value = ((double)(100 + result.valueAt(j))) * (8 - pos);
          Double current = ret.get(floor);
          value = value < 0 ? 0 : value;
          if (current == null) {
            ret.put(floor, value);
          } else {
            ret.put(floor, current + value);
          }
        }
      }

      pos++;
      // The ninth beacon has weight 0, so it adds nothing.
      if (pos > 8) {
        break;
      }
    }

    return ret;
  }
}
