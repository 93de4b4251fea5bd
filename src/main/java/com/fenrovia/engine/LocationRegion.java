/*
 * Models a map region on one floor: a boundary polygon of longitude/latitude vertices, localized
 * names, a center point and a link to a routing node. setVertexList stores the boundary and
 * derives the center as the polygon centroid, computed in Mercator pixels at zoom 22 and projected
 * back. getArea uses the same projection, while isInRegion tests containment directly in degrees.
 * RegionLevelComparator and LocationData.getInRegions order regions by level and by area.
 */
package com.fenrovia.engine;

import android.support.annotation.NonNull;

import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LocationRegion {
	public final static int NORMAL = 0;
	public final static int ENGLISH = 1;
	public final static int CHINESE_BIG5 = 2;
	public final static int CHINESE_SM = 3;
	public final static int JAPANESE = 4;
	/**
	 * Shared by every region; it selects which name field getName returns.
	 */
	public static int FONT_LANGUAGE = CHINESE_BIG5;

	Floor floor;
	public long id;
	public int level;
	public List<SAILS.GeoNode> mBoundaryVertexList=new ArrayList<SAILS.GeoNode>();

	public Beacon beacon=null;
	public String chinese_t=null;
	public String chinese_s = null;
	public String english = null;
	public String japanese=null;
	public String type = null;
	public String subtype = null;
	double centerLatitude;
	double centerLongitude;
	public String label;
	public String url = null;
	public int self=Integer.MAX_VALUE;
	public List<Integer> goToList=new ArrayList<Integer>();

	public LocationRegion(){
		
	}
	
	/**
	 * assignFloor must run before resolvePathNode, which returns without effect while floor is
	 * null.
	 */
	public LocationRegion(String label, double lon, double lat,String floorName, @NonNull SAILS sails) {
		this.assignFloor(sails, floorName);
		this.centerLatitude = lat;
		this.centerLongitude = lon;
		this.label = label;
		
		this.resolvePathNode(sails);
	}

	/**
	 * Shoelace sum over consecutive pairs. It expects a closed ring whose last entry repeats the
	 * first, as getArea builds it. For example, (0,0),(1,0),(1,1),(0,1),(0,0) gives terms 0,1,1,0,
	 * so the result is 2*0.5 = 1, and the sign follows vertex order.
	 */
	private double signedArea(PixelPoint[] vertices) {
		double area = 0;
		for (int i = 0; i < vertices.length - 1; ++i)
			area += (vertices[i].x * vertices[i + 1].y - vertices[i].y
					* vertices[i + 1].x);

		area *= 0.5;

		return area;
	}

	/**
	 * Takes the same closed ring as signedArea. Here area accumulates twice the signed area, so
	 * dividing by 3*area is the usual division by 6A. A ring with zero area divides by zero and
	 * gives NaN or infinite coordinates.
	 */
	private PixelPoint centroid(PixelPoint[] vertices) {
		// area of the polygon
		double area = 0;
		double cx = 0;
		double cy = 0;

		// calculate the area of the polygon
		for (int i = 0; i < vertices.length - 1; ++i) {
			double tmp = -(vertices[i].y * vertices[i + 1].x - vertices[i].x
					* vertices[i + 1].y);
			cx += (vertices[i].x + vertices[i + 1].x) * tmp;
			cy += (vertices[i].y + vertices[i + 1].y) * tmp;

			area += tmp;
		}

		cx /= (3 * area);
		cy /= (3 * area);

		return new PixelPoint(cx, cy);
	}

	boolean pathResolved = false;
	TransitRouter.TransitNode routeNode = null;
	List<GraphRouter.RouteNode> pathSegments=null;
	
	/**
	 * pathResolved turns true only when a previous node exists, so a call that returns earlier can
	 * retry later.
	 */
	void resolvePathNode(SAILS sails) {
		if (hasPathNode())
			return;
		
		if (pathResolved)
			return;
		
		if (this.floor == null)
			return;
				
		if (sails == null || sails.engine.buildingData == null || sails.engine.buildingData.graphNodes == null)
			return;
				
		
		this.routeNode = sails.engine.buildingData.nearestNode(centerLongitude, centerLatitude, floor.number);
		if (this.routeNode == null)
			return;
		
		if (this.routeNode.previous == null)
			return;
		
		// The region keeps the previous node of the one nearestNode returned, not that node
		// itself.
		this.routeNode = this.routeNode.previous;
		
		pathResolved = true;
	}
	
	void assignFloor(SAILS sails, String floorName) {
		// Every floor is checked and the last match wins; with no match, floor stays as it was.
		for (Floor floor : sails.engine.buildingData.floors) {
			if (floor.name.equals(floorName))
				this.floor = floor;
		}
	}

	public boolean hasPathNode() {
		return pathSegments != null && pathSegments.size() != 0;
	}
	
	/**
	 * Area in square pixels at Mercator zoom 22. Vertices are shifted so the first sits at the
	 * origin, which keeps the products small, and that first vertex is also written to the last
	 * slot to close the ring. An empty boundary leaves one null slot and yields 0.
	 */
	public double getArea() {
		// convert the coordinate to pixels
		PixelPoint[] pixels = new PixelPoint[this.mBoundaryVertexList.size() + 1];

		int cnt = 0;
		PixelPoint base = null;
		for (SAILS.GeoNode v : mBoundaryVertexList) {
			double[] coord = { MercatorProjection.longitudeToPixelX(
					v.longitude, (byte) 22),
					MercatorProjection.latitudeToPixelY(
	    					v.latitude, (byte) 22) };
			
			if (cnt == 0) {
				base = new PixelPoint(coord[0], coord[1]);
			}
			
			// move to the base point
			PixelPoint v1 = new PixelPoint(coord[0] - base.x, coord[1] - base.y);
			
			if (cnt == 0 ) {
				pixels[this.mBoundaryVertexList.size()] = v1;
			}
			pixels[cnt++] = v1;
		}

		double area = Math.abs(this.signedArea(pixels));

		return area;
	}


	public double getCenterLatitude() {
		return centerLatitude;
	}

	public double getCenterLongitude() {
		return centerLongitude;
	}

	public String getFloorDescription() {
		return this.floor != null ? this.floor.description : null;
	}

	public String getFloorName() {
		return this.floor != null ? this.floor.name: null;
	}
	
	public int getFloorNumber() {
		return this.floor != null ? this.floor.number: 0;
	}

	public String getName() {
		String woKey=null;
		// NORMAL removes every " - " from label; the other languages return null if their field
		// was never set.
		switch(FONT_LANGUAGE) {
		case NORMAL:
			woKey = this.label.replace(" - ", "");
			break;
		case ENGLISH:
			woKey = this.english;
			break;
		case CHINESE_BIG5:
			woKey=this.chinese_t;
			break;
		case CHINESE_SM:
			woKey=this.chinese_s;
			break;
		case JAPANESE:
			woKey = this.japanese;
			break;
		default:
			woKey = this.label;
			break;
		}
		return woKey;
	}

	/**
	 * 射线法求点是否在多边形内部
	 * 
	 * 由目标点引一条射线，统计与多边形各边相交的次数：若交点个数为奇数，则认为点落在多边形内部；
	 * 若交点个数为偶数（包括0），则认为点落在多边形外部。
	 * 少于3个顶点时返回false。
	 */
	public boolean isInRegion(double lon, double lat) {
		// Ray casting in raw longitude/latitude. j trails i, so the closing edge from the last
		// vertex back to the first is tested too.
		if (this.mBoundaryVertexList.size() < 3)
			return false;
		
		boolean flag = false;
		double x = lon;
		double y = lat;

		for (int i = 0, j = this.mBoundaryVertexList.size() - 1; i < this.mBoundaryVertexList.size(); j = i++) {
			// The straddle test requires the edge to cross the point's latitude. This also skips
			// horizontal edges and so avoids a zero denominator, and the crossing must lie east of
			// the point to flip the flag.
			if (((this.mBoundaryVertexList.get(i).latitude > y) != (this.mBoundaryVertexList
					.get(j).latitude > y))
					&& (x < (this.mBoundaryVertexList
							.get(j).longitude- this.mBoundaryVertexList
							.get(i).longitude)
							* (y - this.mBoundaryVertexList.get(i).latitude)
							/ (this.mBoundaryVertexList
									.get(j).latitude - this.mBoundaryVertexList
									.get(i).latitude)
							+ this.mBoundaryVertexList.get(i).longitude)) {

				flag = !flag;
			}
		}

		return flag;
	}

	public void setVertexList(List<SAILS.GeoNode> vertexList) {
		// calculate the center point
		if (vertexList.size() == 1) {
			this.centerLatitude = vertexList.get(0).latitude;
			this.centerLongitude = vertexList.get(0).longitude;
			
			return;
		}
		
		// Stores the given list itself, so later changes made by the caller show up in the region.
		this.mBoundaryVertexList = vertexList;

		// convert the coordinate to pixels
		PixelPoint[] pixels = new PixelPoint[this.mBoundaryVertexList.size() + 1];

		int cnt = 0;
		PixelPoint base = null;
		for (SAILS.GeoNode v : this.mBoundaryVertexList) {
			double[] coord = { MercatorProjection.longitudeToPixelX(
					v.longitude, (byte) 22),
					MercatorProjection.latitudeToPixelY(
	    					v.latitude, (byte) 22) };
			
			if (cnt == 0) {
				base = new PixelPoint(coord[0], coord[1]);
			}
			
			// move to the base point
			PixelPoint v1 = new PixelPoint(coord[0] - base.x, coord[1] - base.y);
			
			if (cnt == 0 ) {
				pixels[this.mBoundaryVertexList.size()] = v1;
			}
			pixels[cnt++] = v1;
		}

		// calculate the center
		PixelPoint centroid = this.centroid(pixels);

		// The centroid is relative to the first vertex, so the base is added back before
		// converting to degrees.
		double longitude = MercatorProjection.pixelXToLongitude(
				base.x + centroid.x,
				(byte) 22);
		
		double latitude = MercatorProjection.pixelYToLatitude(base.y + centroid.y, (byte) 22);
		
		this.centerLatitude = latitude;
		this.centerLongitude = longitude;

		
	}
	
	static class PlanarPoint {
		final double x;
		final double y;
		
		PlanarPoint(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

	public double updatedLength = -1;
	public int changeFloorCount = 0;

	boolean visible = false;
	boolean selected = false;
	
	public double fusionCoefficient = 0;
	
	/**
	 * Assume that the points are in raster mode and have the same base point
	 */
	class PixelPoint {
		final double x;
		final double y;

		PixelPoint(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Orders regions by level, highest first; levels 1, 3, 2 sort to 3, 2, 1.
	 */
	static class RegionLevelComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			
			return compareLevel(lhs, rhs);
		}

		private int compareLevel(Object lhs, Object rhs) {
			int left = ((LocationRegion)lhs).level;
			int right = ((LocationRegion)rhs).level;
			
			if (left == right)
				return 0;
			else if (left > right) 
				return -1;
			else
				return 1;
		}
	}
	
}
