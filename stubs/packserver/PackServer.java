/*
 * Stand-in for the pack server: a small HTTP server on this machine serving the pack catalogue
 * (catalogue.json), pack thumbnails (thumbs/<id>.png) and pack archives (<id>.io) from a folder. When the
 * folder holds no catalogue it builds one with placeholder art (solid shapes) and packs each archive in the
 * app's pack format: "PKIO", a 12-byte IV, then the zip of the pack's PNGs encrypted with AES-GCM under the
 * SHA-256 of the key setting (string resource shop_pack_key), which the caller passes in.
 */
package packserver;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class PackServer {
    /** id, name, shape, colours of its images (the first one is the thumbnail's). */
    private static final String[][] STICKERS = {
            {"hearts", "Hearts", "circle", "E91E63", "F44336", "FF9800", "9C27B0"},
            {"gems", "Gems", "diamond", "2196F3", "00BCD4", "4CAF50"},
            {"signs", "Signs", "triangle", "FFC107", "795548", "607D8B"}};
    private static final String[][] FRAMES = {
            {"classic", "Classic frames", "frame", "3F51B5", "009688", "212121"},
            {"bright", "Bright frames", "frame", "FF5722", "CDDC39"}};

    private final HttpServer server;

    private PackServer(HttpServer server) {
        this.server = server;
    }

    /** Serves {@code folder} at the host and port of {@code baseUrl}, building it first if needed. */
    public static PackServer start(String baseUrl, String key, final File folder) throws IOException {
        if (!new File(folder, "catalogue.json").isFile()) {
            build(baseUrl, key, folder);
        }
        URI uri = URI.create(baseUrl);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return new PackServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    private static void build(String baseUrl, String key, File folder) throws IOException {
        new File(folder, "thumbs").mkdirs();
        String json = "{\"stickers\":" + buildList(baseUrl, key, folder, STICKERS, "all_stickers", "All stickers")
                + ",\"frames\":" + buildList(baseUrl, key, folder, FRAMES, "all_frames", "All frames") + "}";
        Files.write(new File(folder, "catalogue.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes the packs' archives and thumbnails; returns their catalogue list, ending with the "browse all" entry. */
    private static String buildList(String baseUrl, String key, File folder, String[][] packs, String allId,
            String allName) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (String[] pack : packs) {
            boolean frame = pack[2].equals("frame");
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (int i = 3; i < pack.length; i++) {
                    out.putNextEntry(new ZipEntry(String.format("%s_%02d.png", pack[0], i - 2)));
                    out.write(png(frame ? 600 : 256, pack[2], pack[i]));
                    out.closeEntry();
                }
            }
            Files.write(new File(folder, pack[0] + ".io").toPath(), encrypt(key, zip.toByteArray()));
            Files.write(new File(folder, "thumbs/" + pack[0] + ".png").toPath(), png(120, pack[2], pack[3]));
            json.append(entry(baseUrl, pack[0], pack[1], 0)).append(',');
        }
        Files.write(new File(folder, "thumbs/" + allId + ".png").toPath(), png(120, "rect", "9E9E9E"));
        return json.append(entry(baseUrl, allId, allName, 1)).append(']').toString();
    }

    private static String entry(String baseUrl, String id, String name, int type) {
        return String.format("{\"id\":\"%s\",\"name\":\"%s\",\"thumb\":\"%sthumbs/%s.png\",\"type\":%d}",
                id, name, baseUrl, id, type);
    }

    private static byte[] encrypt(String key, byte[] data) throws IOException {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write("PKIO".getBytes(StandardCharsets.US_ASCII));
            out.write(iv);
            out.write(cipher.doFinal(data));
            return out.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** A square PNG with one solid shape; "frame" is a border around a transparent window. */
    private static byte[] png(int size, String shape, String colour) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(colour, 16)));
        int m = size / 10;
        if (shape.equals("circle")) {
            g.fillOval(m, m, size - 2 * m, size - 2 * m);
        } else if (shape.equals("diamond")) {
            g.fillPolygon(new int[]{size / 2, size - m, size / 2, m}, new int[]{m, size / 2, size - m, size / 2}, 4);
        } else if (shape.equals("triangle")) {
            g.fillPolygon(new int[]{size / 2, size - m, m}, new int[]{m, size - m, size - m}, 3);
        } else if (shape.equals("frame")) {
            g.fillRect(0, 0, size, m);
            g.fillRect(0, size - m, size, m);
            g.fillRect(0, 0, m, size);
            g.fillRect(size - m, 0, m, size);
        } else {
            g.fillRect(0, 0, size, size);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
