// Stand-in cloud server: the pictures the cloud makes itself (captcha image, alarm snapshots,
// thumbnails of uploaded pictures). Digits are drawn from a small pixel font, so no system font
// is needed in a headless JVM.
package standin.cloud;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

final class Pictures {
    /** 3x5 pixel glyphs of 0-9 and ':' (rows top to bottom). */
    private static final String[] FONT = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111", "000010000010000"};

    private Pictures() {
    }

    /** The captcha picture (PNG) of a code of digits. */
    static byte[] captcha(String code) throws IOException {
        Random rnd = new Random(code.hashCode());
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(rnd.nextInt(160) + 60, rnd.nextInt(160) + 60, rnd.nextInt(160) + 60));
            g.drawLine(rnd.nextInt(120), rnd.nextInt(44), rnd.nextInt(120), rnd.nextInt(44));
        }
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(rnd.nextInt(120), rnd.nextInt(120), rnd.nextInt(120)));
            draw(g, code.substring(i, i + 1), 10 + i * 27, 6 + rnd.nextInt(6), 6);
        }
        g.dispose();
        return encode(img, "png");
    }

    /** A camera snapshot (JPEG) for an alarm: a dim scene with the alarm time written on it. */
    static byte[] alarm(String time, int seed) throws IOException {
        Random rnd = new Random(seed);
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(40, 60, 70));
        g.fillRect(0, 0, 320, 180);
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(rnd.nextInt(100) + 60, rnd.nextInt(100) + 60, rnd.nextInt(100) + 60));
            g.fillRect(rnd.nextInt(260), 40 + rnd.nextInt(100), 20 + rnd.nextInt(60), 20 + rnd.nextInt(40));
        }
        g.setColor(Color.WHITE);
        draw(g, time, 8, 8, 3);
        g.dispose();
        return encode(img, "jpg");
    }

    /** A JPEG at most 200 px wide or high of a picture, or null when the bytes are no picture. */
    static byte[] thumbnail(byte[] picture) throws IOException {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(picture));
        if (src == null) {
            return null;
        }
        double f = Math.min(1.0, 200.0 / Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(1, (int) (src.getWidth() * f)), h = Math.max(1, (int) (src.getHeight() * f));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, Color.WHITE, null);
        g.dispose();
        return encode(img, "jpg");
    }

    private static void draw(Graphics2D g, String text, int x, int y, int scale) {
        for (char c : text.toCharArray()) {
            int idx = c == ':' ? 10 : c >= '0' && c <= '9' ? c - '0' : -1;
            if (idx >= 0) {
                String glyph = FONT[idx];
                for (int p = 0; p < 15; p++) {
                    if (glyph.charAt(p) == '1') {
                        g.fillRect(x + (p % 3) * scale, y + (p / 3) * scale, scale, scale);
                    }
                }
            }
            x += 4 * scale;
        }
    }

    private static byte[] encode(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }
}
