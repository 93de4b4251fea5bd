package com.fenrovia.engine.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Xml;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.overlay.Frame;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the vector floor renderer behind MapView.setMapAndRenderFile / loadBaseMap (a
 * mapsforge-style map file drawn with a render theme), which is not rebuilt. This plain renderer
 * reads the floor's regions from an OSM-like XML map file (&lt;node id lat lon/&gt;, &lt;way&gt; with
 * &lt;nd ref/&gt; and &lt;tag k v/&gt;, optional &lt;bounds minlat minlon maxlat maxlon/&gt;) and draws every
 * way: closed ways as filled areas, open ways as lines. render.xml holds &lt;area k v fill stroke
 * stroke-width/&gt; rules; the first rule whose tag matches (v="*" for any value, no k for all)
 * styles a way.
 */
public class FloorRenderer {
    private static class Rule {
        String key, value;
        Paint fill, stroke;
    }

    private static class Way {
        double[] lats, lons;
        boolean closed;
        Rule rule;
    }

    private final List<Way> ways = new ArrayList<Way>();
    private BoundingBox bounds;

    private FloorRenderer() {
    }

    public static FloorRenderer load(File map, File theme) throws IOException {
        FloorRenderer r = new FloorRenderer();
        try {
            List<Rule> rules = readTheme(theme);
            r.readMap(map, rules);
        } catch (XmlPullParserException e) {
            throw new IOException("bad floor map or theme: " + e.getMessage(), e);
        }
        if (r.bounds == null) {
            throw new IOException("floor map has no points: " + map);
        }
        return r;
    }

    public BoundingBox getBounds() {
        return bounds;
    }

    public void draw(Canvas canvas, Frame frame) {
        for (Way w : ways) {
            if (w.rule == null) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < w.lats.length; i++) {
                float x = frame.x(w.lons[i]), y = frame.y(w.lats[i]);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            if (w.closed) {
                path.close();
                if (w.rule.fill != null) {
                    canvas.drawPath(path, w.rule.fill);
                }
            }
            if (w.rule.stroke != null) {
                canvas.drawPath(path, w.rule.stroke);
            }
        }
    }

    private static XmlPullParser open(InputStream in) throws XmlPullParserException {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(in, "UTF-8");
        return p;
    }

    private static List<Rule> readTheme(File theme) throws IOException, XmlPullParserException {
        List<Rule> rules = new ArrayList<Rule>();
        InputStream in = new FileInputStream(theme);
        try {
            XmlPullParser p = open(in);
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG || !"area".equals(p.getName())) {
                    continue;
                }
                Rule rule = new Rule();
                rule.key = p.getAttributeValue(null, "k");
                rule.value = p.getAttributeValue(null, "v");
                rule.fill = paint(p.getAttributeValue(null, "fill"), Paint.Style.FILL, 0);
                String width = p.getAttributeValue(null, "stroke-width");
                rule.stroke = paint(p.getAttributeValue(null, "stroke"), Paint.Style.STROKE,
                        width == null ? 1 : Float.parseFloat(width));
                rules.add(rule);
            }
        } finally {
            in.close();
        }
        return rules;
    }

    private static Paint paint(String color, Paint.Style style, float width) {
        if (color == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setColor(Color.parseColor(color));
        paint.setStrokeWidth(width);
        return paint;
    }

    private void readMap(File map, List<Rule> rules) throws IOException, XmlPullParserException {
        Map<String, double[]> nodes = new HashMap<String, double[]>();
        double minLat = Double.MAX_VALUE, minLon = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
        BoundingBox declared = null;
        List<String> refs = null;
        Map<String, String> tags = new HashMap<String, String>();
        InputStream in = new FileInputStream(map);
        try {
            XmlPullParser p = open(in);
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                String name = p.getName();
                if (e == XmlPullParser.START_TAG) {
                    if ("bounds".equals(name)) {
                        declared = new BoundingBox(num(p, "minlat"), num(p, "minlon"), num(p, "maxlat"), num(p, "maxlon"));
                    } else if ("node".equals(name)) {
                        double lat = num(p, "lat"), lon = num(p, "lon");
                        nodes.put(p.getAttributeValue(null, "id"), new double[]{lat, lon});
                        minLat = Math.min(minLat, lat);
                        maxLat = Math.max(maxLat, lat);
                        minLon = Math.min(minLon, lon);
                        maxLon = Math.max(maxLon, lon);
                    } else if ("way".equals(name)) {
                        refs = new ArrayList<String>();
                        tags.clear();
                    } else if ("nd".equals(name) && refs != null) {
                        refs.add(p.getAttributeValue(null, "ref"));
                    } else if ("tag".equals(name) && refs != null) {
                        tags.put(p.getAttributeValue(null, "k"), p.getAttributeValue(null, "v"));
                    }
                } else if (e == XmlPullParser.END_TAG && "way".equals(name) && refs != null) {
                    addWay(nodes, refs, tags, rules);
                    refs = null;
                }
            }
        } finally {
            in.close();
        }
        if (declared != null) {
            bounds = declared;
        } else if (minLat <= maxLat) {
            bounds = new BoundingBox(minLat, minLon, maxLat, maxLon);
        }
    }

    private void addWay(Map<String, double[]> nodes, List<String> refs, Map<String, String> tags, List<Rule> rules) {
        List<double[]> pts = new ArrayList<double[]>();
        for (String ref : refs) {
            double[] n = nodes.get(ref);
            if (n != null) {
                pts.add(n);
            }
        }
        if (pts.size() < 2) {
            return;
        }
        Way w = new Way();
        w.closed = refs.size() > 2 && refs.get(0).equals(refs.get(refs.size() - 1));
        w.lats = new double[pts.size()];
        w.lons = new double[pts.size()];
        for (int i = 0; i < pts.size(); i++) {
            w.lats[i] = pts.get(i)[0];
            w.lons[i] = pts.get(i)[1];
        }
        for (Rule r : rules) {
            if (r.key == null || (tags.containsKey(r.key) && ("*".equals(r.value) || String.valueOf(r.value).equals(tags.get(r.key))))) {
                w.rule = r;
                break;
            }
        }
        ways.add(w);
    }

    private static double num(XmlPullParser p, String attr) {
        return Double.parseDouble(p.getAttributeValue(null, attr));
    }
}
