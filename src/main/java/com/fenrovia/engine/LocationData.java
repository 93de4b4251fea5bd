/*
 * Holds one located point (position, floor and time) and finds which regions of its floor contain
 * it. It asks SAILS for that floor's regions and tests each one with LocationRegion.isInRegion.
 */
package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocationData {
	/**
	 * 经度
	 */
	public double longitude;
	/**
	 * 纬度
	 */
	public double latitude;
	/**
	 * 楼层名字
	 */
	public String floorName; 
	/**
	 * 楼层编号
	 */
	public int floorNumber;
	/**
	 * 定位时间
	 */
	public long timestamp;
	
	/**
	 * 得到定位点所在的区域（支持嵌套区域），按面积从小到大排序
	 */
	public List<LocationRegion> getInRegions(SAILS sails){

		List<LocationRegion> locationRegions = sails.getLocationRegionList(floorName);
		
		if (locationRegions == null||locationRegions.size()==0) {
			// Null means the floor has no regions; otherwise the result is a list, which may be
			// empty when no region contains the point.
			return null;
		}
		
		List<LocationRegion> tempRegions = new ArrayList<LocationRegion>();
		for (LocationRegion locationRegion : locationRegions) {
			if (locationRegion.isInRegion(longitude, latitude )) {
				tempRegions.add(locationRegion);
			}
		}
		
		
		// Sorts by getArea ascending, so with nested regions the innermost, smallest one comes
		// first. getArea reprojects the boundary on every comparison.
		Collections.sort(tempRegions, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				
				return compareArea(lhs, rhs);
			}

			private int compareArea(Object lhs, Object rhs) {
				double left = ((LocationRegion)lhs).getArea();
				double right = ((LocationRegion)rhs).getArea();
				
				if (left == right)
					return 0;
				else if (left > right)
					return 1;
				else
					return -1;
			}
		});
		
		return tempRegions;
	}

}
