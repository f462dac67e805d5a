/*
 * Part of the stand-in server (see StubServer): draws a floor's plan from the data file as a PNG
 * (zones, the corridor, rooms and desks, in the floor's pixel size), and the facility icons.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

class FloorPlan {

    private static final Color[] ZONE_COLORS = {new Color(0xE3F2FD), new Color(0xE8F5E9), new Color(0xFFF8E1)};

    static byte[] draw(StubServer server, JSONObject floor) throws Exception {
        int width = floor.getInt("pixelWidth");
        int height = floor.getInt("pixelHeight");
        double scale = width / floor.getDouble("width");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);

        int zoneIndex = 0;
        for (JSONObject zone : server.onFloor("zones", floor)) {
            g.setColor(ZONE_COLORS[zoneIndex++ % ZONE_COLORS.length]);
            int x = (int) (zone.getDouble("x1") * scale);
            int y = (int) (zone.getDouble("y1") * scale);
            g.fillRect(x, y, (int) (zone.getDouble("x2") * scale) - x, (int) (zone.getDouble("y2") * scale) - y);
        }
        int corridor = floor.getInt("corridorY");
        g.setColor(new Color(0xCFD8DC));
        g.fillRect(0, corridor - 16, width, 32);

        for (JSONObject room : server.onFloor("rooms", floor)) {
            Polygon outline = new Polygon();
            for (String point : room.getString("coordinates").split(";")) {
                String[] xy = point.split(",");
                outline.addPoint(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            }
            g.setColor(new Color(0xBBDEFB));
            g.fillPolygon(outline);
            g.setColor(new Color(0x1E5F8C));
            g.drawPolygon(outline);
        }
        g.setColor(new Color(0x795548));
        for (JSONObject desk : server.onFloor("desks", floor)) {
            g.fillRect(desk.getInt("x") - 12, desk.getInt("y") - 8, 24, 16);
        }
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, width - 1, height - 1);
        g.dispose();
        return png(image);
    }

    /** A facility's icon: a disc in the facility's colour. */
    static byte[] icon(String color) throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(color, 16)));
        g.fillOval(2, 2, 28, 28);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
