// Stand-in for the obfuscated helper class a.a.a.a.g.h: a colour conversion used by the colour
// setting. Only the called member s0.
package a.a.a.a.g;

public class h {

    /**
     * Converts an sRGB colour (components 0..255) to CIE L*a*b* (D65 white), rounded to ints, so
     * that Euclidean distances between results follow perceived colour difference.
     */
    public static int[] s0(int r, int g, int b) {
        double lr = linear(r), lg = linear(g), lb = linear(b);
        double x = (lr * 0.4124 + lg * 0.3576 + lb * 0.1805) / 0.95047;
        double y = (lr * 0.2126 + lg * 0.7152 + lb * 0.0722);
        double z = (lr * 0.0193 + lg * 0.1192 + lb * 0.9505) / 1.08883;
        double fx = labF(x), fy = labF(y), fz = labF(z);
        return new int[] { (int) Math.round(116 * fy - 16), (int) Math.round(500 * (fx - fy)),
                (int) Math.round(200 * (fy - fz)) };
    }

    private static double linear(int c) {
        double v = c / 255.0;
        return v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
    }

    private static double labF(double t) {
        return t > 216.0 / 24389.0 ? Math.cbrt(t) : (24389.0 / 27.0 * t + 16) / 116;
    }
}
