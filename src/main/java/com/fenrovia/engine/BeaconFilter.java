/*
 * Filters a list of smoothed beacon samples through rules that each pair a beacon id and a MAC
 * prefix with an include or exclude mode. Rules are appended in order by the chainable addRule.
 * filter and filterTop both run applyRules, which makes an include pass and then an exclude pass
 * over the same rule list.
 */
package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.List;

class BeaconFilter {
	static final int MODE_FILTER_OUT = 0;
	static final int MODE_ADD_IN = 1;

	class FilterRule {
		final private long beaconId;
		final private String macPrefix;
		final private int mode;

		FilterRule(long id, String macPrefix, int mode) {
			this.beaconId = id;
			this.macPrefix = macPrefix;
			this.mode = mode;
		}
	}

	List<FilterRule> rules = new ArrayList<>();

	BeaconFilter addRule(long beaconId, String macPrefix, int mode) {
		rules.add(new FilterRule(beaconId, macPrefix, mode));
		return this;
	}

	/**
	 * Gives a printable name for a mode; any value other than the two constants yields "NULL".
	 */
	static String modeName(int mode) {
		switch (mode) {
			case MODE_FILTER_OUT: return "FILTER_OUT";
			case MODE_ADD_IN: return "ADD_IN";
		}
		return "NULL";
	}

	List<SmoothedBeacon> filter(List<SmoothedBeacon> pol) {
		return applyRules(pol);
	}

	List<SmoothedBeacon> filterTop(List<SmoothedBeacon> pol, int top) {
		List<SmoothedBeacon> filtered = applyRules(pol);

		// When at least top samples pass, only the first top are returned, as a subList view
		// backed by the new result list; fewer passing samples are returned whole.
		if (filtered.size() >= top)
			return filtered.subList(0, top);

		return filtered;
	}

	// keeps samples matched by an ADD_IN rule, then drops those matched by a FILTER_OUT rule
	List<SmoothedBeacon> applyRules(List<SmoothedBeacon> pol) {
		List<SmoothedBeacon> result = new ArrayList<>();

		for (SmoothedBeacon s : pol) {

			for (FilterRule rule : rules) {
				if (rule.mode == MODE_ADD_IN) {

					boolean hasRuleBeacon = false;
					boolean matchedRuleMac = false;
					// A beaconId of 0 matches any beacon and a null macPrefix matches any MAC;
					// otherwise the MAC's first 8 characters must equal the prefix, so the MAC
					// needs at least 8 characters. With no ADD_IN rule nothing is kept.
					if (rule.beaconId == 0)
						hasRuleBeacon = true;
					else if (rule.beaconId == s.beacon.btleId)
						hasRuleBeacon = true;
					if (hasRuleBeacon) {
						if (rule.macPrefix == null)
							matchedRuleMac = true;
						else if (s.beacon.mac.substring(0, 8).equals(rule.macPrefix))
							matchedRuleMac = true;
						if (matchedRuleMac) {
							result.add(s);
							break;
						}
					}
				}
			}
		}

		// Iterates over a copy because result is changed inside the loop, and removing from the
		// list being iterated would throw ConcurrentModificationException.
		for (SmoothedBeacon s : new ArrayList<>(result)) {

			for (FilterRule rule : rules) {
				if (rule.mode == MODE_FILTER_OUT) {

					boolean hasRuleBeacon = false;
					boolean matchedRuleMac = false;
					if (rule.beaconId == 0)
						hasRuleBeacon = true;
					else if (rule.beaconId == s.beacon.btleId)
						hasRuleBeacon = true;
					if (hasRuleBeacon) {
						if (rule.macPrefix == null)
							matchedRuleMac = true;
						else if (s.beacon.mac.substring(0, 8).equals(rule.macPrefix))
							matchedRuleMac = true;
						if (matchedRuleMac) {
							result.remove(s);
							break;
						}
					}
				}
			}
		}

		return result;
	}

}
