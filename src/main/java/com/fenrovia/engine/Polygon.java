package com.fenrovia.engine;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.ArrayList;
import java.util.List;

// Polygon (or polyline) with its style and display data;
// this class is not visible to the client code, it is for internal use

class Polygon implements Comparable
{
	private List<GeoPoint> points = new ArrayList<GeoPoint>();
	private PolygonStyle style = new PolygonStyle();
    private boolean closed = true;
	String label;
    private double latitude, longitude;
	byte level = 0;
	int order = 0;
	byte anchor = (byte)0;
    List<Integer> indexes = new ArrayList<Integer>();
    
	
    Drawable icon = null;
    boolean selected = false;
    boolean hovered = false;
    boolean enabled = true;
    boolean dirty = false;
    double scale = 0.0;
    boolean hidden = false;
     
    String title = null;
    String subtitle = null;
    
    String snippet = null;
    String category = null;
    String color = null;
    String url = null;
    String imageUrl = null;
    
    int minZoom = Integer.MAX_VALUE;
    
    static class PolygonStyle implements Comparable {
    	Paint fillPaint;
    	Paint outlinePaint;
    	Paint strokePaint;
        Paint textPaint;
    	String name;
    	byte fillLevel = (byte)0;
    	byte zIndex = (byte)0;
 
    	/**
    	 * A null name on either side throws NullPointerException.
    	 */
    	public int compareName(PolygonStyle other){
    		return name.compareTo(other.name);
    	}
		@Override
		public int compareTo(Object another) {
			return compareName((PolygonStyle)another);
		}
    	
    }

    /* Converts lng/lat to XY in the EPSG:900913 Spherical Mercator Projected
     * coordinate system. */

    static double[] toMercator(double longitudeValue, double latitudeValue) {
        // 20037508.34 m is half the projected world width, so longitude 180 maps to x =
        // 20037508.34 and longitude 90 maps to 10018754.17.
        double mercatorX = (longitudeValue * 20037508.34) / 180;
        // Latitude 0 gives log(tan 45°) = 0, so y = 0. At ±90 the tangent is unbounded or zero, so
        // y becomes infinite there.
        double mercatorY = Math.log(Math.tan((90 + latitudeValue) * Math.PI / 360)) / (Math.PI / 180);
        mercatorY = (mercatorY * 20037508.34) / 180;
        return new double[]{mercatorX, mercatorY};
    }
    
    /* Converts XY point from the EPSG:900913 Spherical Mercator Projected
     * coordinate system to lat/lng. */

    static double[] fromMercator(double easting, double northing) {
    	
        double longitudeValue = (easting / 20037508.34) * 180;
        double latitudeValue = (northing / 20037508.34) * 180;
        // This inverts the Mercator y. Northing 0 gives 2·atan(1) − π/2 = 0, so latitude 0.
        latitudeValue = 180 / Math.PI * (2 * Math.atan(Math.exp(latitudeValue * Math.PI / 180)) - Math.PI / 2);

        return new double[]{longitudeValue, latitudeValue};
    }
    
	/**
	 * Returns 1 or -1, and 0 for equal orders, including a comparison with itself.
	 */
	public int compareOrder(Polygon other){
		int res = 0;
		if(this.order > other.order)
			res = 1;
		else if(this.order < other.order)
			res = -1;
		return res;
	}
	
	// sorting by the order property
    @Override
	public int compareTo(Object another) {
		return compareOrder((Polygon)another);
	}

    
	// signed area of a closed ring (shoelace formula)
	public double computeArea(PixelPoint[] points)
	{		
		double area = 0d;
		int N = points.length;
		for (int j = 0; j < N-1; j++)
	  	{
			area += (points[j].pixelX * points[j + 1].pixelY - points[j].pixelY * points[j + 1].pixelX);			
	  	}
		return area / 2d;
	}
	
	// centroid of a closed ring
	public PixelPoint computeCentroid(PixelPoint[] points)
	{
		double cx = 0, cy = 0;
		double temp = 0d;
		double area = 0d;
		int N = points.length;
		for (int j = 0; j < N-1; j++)
	  	{
			temp = points[j].pixelX * points[j + 1].pixelY - points[j].pixelY * points[j + 1].pixelX;
			cx += (points[j].pixelX + points[j + 1].pixelX)* temp;
			cy += (points[j].pixelY + points[j + 1].pixelY)* temp;
			area += temp;
	  	}
		// A ring with zero area (collinear or fewer than three distinct points) divides by zero
		// here and yields NaN or infinity.
		cx /= (3d * area);
		cy /= (3d * area);
		return new PixelPoint(cx, cy);
	}

    public String getLabel() {
        // A null label throws NullPointerException here.
        return new String(this.label);
    }
    
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
		return longitude;
    }
    
    public boolean isClosed() {
		return closed;
    }
    
	void setStyle(PolygonStyle style)
	{
		this.style = style;
	}
	
	void setPoints(List<GeoPoint> points) {
		this.points = points;
		// Lists of one point skip the closed test, keep the current closed value and go on
		// to the centroid path. An empty list keeps the current position.
		if (points!=null && points.size()>1){
			GeoPoint p0 = points.get(0);
			GeoPoint pe = points.get(points.size()-1);
			// 0 == equal
			closed = p0.compareTo(pe)==0;
			// in case not polygon but polyline, the last point is used
			if (!closed){
				this.longitude = pe.longitude;
				this.latitude = pe.latitude;
				return;
			}
		}
		// The array is one longer so that the first point can also close the ring, as computeArea
		// and computeCentroid require.
		if (points.isEmpty())
			return;
		PixelPoint[] points2 = new PixelPoint[points.size()+1];
 	    PixelPoint refPoint = null;
		
		int i = 0;
		for (GeoPoint p : points)
		{
			// Zoom 22 pixel values are large. Subtracting the first point keeps the cross products
			// small and limits rounding in the sums.
			double pixelX = MercatorProjection.longitudeToPixelX(p.longitude, (byte) 22);
			double pixelY = MercatorProjection.latitudeToPixelY(p.latitude, (byte) 22);
			PixelPoint px = new PixelPoint(pixelX, pixelY);
			if(i==0)
			{
				refPoint = px;
			}			
			// coordinates relative to the first point; the first point also closes the ring
			PixelPoint pt = new PixelPoint(px.pixelX - refPoint.pixelX, px.pixelY - refPoint.pixelY);
			if(i == 0) points2[points.size()] = pt;
			points2[i] = pt;
			i++;
		}
		
		// The centroid is relative to refPoint, so refPoint is added back before converting to
		// degrees.
		PixelPoint centroid = this.computeCentroid(points2);
		try
		{
			double centroidLongitude = MercatorProjection.pixelXToLongitude(centroid.pixelX + refPoint.pixelX, (byte) 22);
			this.latitude = MercatorProjection.pixelYToLatitude(refPoint.pixelY + centroid.pixelY, (byte) 22);
			this.longitude = centroidLongitude;
		} catch(IllegalArgumentException ex)
		{
			// If conversion throws, the last point is used. For a closed ring it equals the first.
			GeoPoint p = points.get(points.size()-1);
			this.longitude = p.longitude;
			this.latitude = p.latitude;
		}	
	}
	
	/**
	 * Returns the style's fillLevel, not this polygon's own level field.
	 */
	int getStyleLevel()
	{
		return this.style.fillLevel;
	}

	class PixelPoint
	{
		final double pixelX;
		final double pixelY;
		PixelPoint(double x, double y)
		{
			this.pixelX = x;
			this.pixelY = y;
		}
	}
	
	PolygonStyle getStyle() {
		return style;
	}

	List<GeoPoint> getPoints() {
		return points;
	}

	
}
