/*
 * Shared fixtures and readers for the print tests. The two user builders write into
 * Standins.store(): one binds the device that already has the GUID Standins.PRINTER_GUID, the
 * other adds two devices and a friendship. Both use PASSWORD, so logIn can sign in with userCode.
 * pictures and picture read a note's CommandData JSON, and Raster decodes one Base64 image item
 * into rows of bits for dot checks, bounding boxes and QR reading.
 */
package cn.quavero.cubinote.scrip;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import host.AppDriver;
import host.Standins;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.cloud.Store;

/**
 * Helpers of the print tests: a user with a bound printer logged in on the app, and the pictures
 * of the notes that reached a printer (the 1-bit rasters of their image items).
 */
public final class PrintTests {

    /** The password of the users made here. */
    public static final String PASSWORD = "rightpw";

    private PrintTests() {
    }

    /** Bob, whose printer (the run's printer stand-in, GUID Standins.PRINTER_GUID) is "Desk". */
    public static Store.User bobWithPrinter() {
        Store store = Standins.store();
        Store.User bob = store.addUser("bob@example.com", PASSWORD, "Bob");
        bob.emailActive = true;
        // The device already exists in the store; only its owner and name are set, so jobs for it
        // keep the GUID Standins.PRINTER_GUID.
        Store.Device desk = store.device(Standins.PRINTER_GUID);
        desk.userID = bob.userId;
        desk.name = "Desk";
        return bob;
    }

    /** Carol, Bob's friend, with the printers "Kitchen" (CAROL0001) and "Office" (CAROL0002). */
    public static Store.User carolWithPrinters(Store.User bob) {
        Store store = Standins.store();
        Store.User carol = store.addUser("carol@example.com", PASSWORD, "Carol");
        carol.emailActive = true;
        // The friendship lets the first user send notes to these two printers.
        store.makeFriends(bob.userId, carol.userId);
        store.addDevice("CAROL0001", "Kitchen", 301).userID = carol.userId;
        store.addDevice("CAROL0002", "Office", 301).userID = carol.userId;
        return carol;
    }

    /** Starts the app and logs in with the user's account, as the user does: on the main screen. */
    public static AppDriver logIn(Store.User user) {
        // Signs in with the account's userCode and PASSWORD, which every user made here shares.
        return AppDriver.logIn(user.userCode, PASSWORD);
    }

    /** The Base64 rasters of the pictures (image items: type 5, no icon) of a note's CommandData JSON. */
    public static List<String> pictures(String commandData) {
        List<String> pictures = new ArrayList<>();
        JsonObject content = JsonParser.parseString(commandData).getAsJsonObject().getAsJsonObject("content");
        for (JsonElement item : content.getAsJsonArray("textList")) {
            JsonObject sub = item.getAsJsonObject();
            // An item is kept only with printType 5, iconID 0 and a basetext field. Icons and
            // other item types are skipped, and an image item without basetext is left out rather
            // than failing.
            if (sub.get("printType").getAsInt() == 5 && sub.get("iconID").getAsInt() == 0 && sub.has("basetext")) {
                pictures.add(sub.get("basetext").getAsString());
            }
        }
        return pictures;
    }

    /** The one picture of a note's CommandData JSON, read as a raster. */
    public static Raster picture(String commandData) {
        List<String> pictures = pictures(commandData);
        // Exactly one picture is required; zero or several fail with the count in the message.
        if (pictures.size() != 1) {
            throw new AssertionError(pictures.size() + " pictures in the note");
        }
        return new Raster(pictures.get(0));
    }

    /** A "GS v 0" raster: 8 header bytes (bytes a row, rows), then the rows, high bit leftmost, 1 black. */
    public static final class Raster {
        public final int width;
        public final int height;
        private final byte[] data;
        private final int bytesPerRow;

        public Raster(String base64) {
            data = Base64.getDecoder().decode(base64);
            // The first three bytes must be the raster command, and anything else fails before the
            // size bytes are read.
            if ((data[0] & 0xFF) != 0x1D || data[1] != 0x76 || data[2] != 0x30) {
                throw new AssertionError("no GS v 0 raster");
            }
            // The sizes are 16-bit little-endian: bytes 4-5 give bytes per row and bytes 6-7 give
            // rows, so the values 72 and 0 mean 72 bytes, or 576 dots wide.
            bytesPerRow = (data[4] & 0xFF) | (data[5] & 0xFF) << 8;
            width = bytesPerRow * 8;
            height = (data[6] & 0xFF) | (data[7] & 0xFF) << 8;
        }

        public boolean black(int x, int y) {
            // Row y starts at 8 + y * bytesPerRow, and dot x is bit 7 - x % 8 of byte x / 8. For x
            // = 10 on row 0, that is byte 9 with mask 0x20.
            return (data[8 + y * bytesPerRow + x / 8] & (0x80 >> (x % 8))) != 0;
        }

        /** { left, top, right, bottom } of the black dots, or null when there are none. */
        public int[] box() {
            int[] box = null;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rows are scanned top to bottom, so the top is fixed by the first hit and the
                    // bottom is the last row with a hit; left and right take the min and max x.
                    if (black(x, y)) {
                        box = box == null ? new int[] {x, y, x, y}
                                : new int[] {Math.min(box[0], x), box[1], Math.max(box[2], x), y};
                    }
                }
            }
            return box;
        }

        /** The text of the QR code the picture shows (zxing reads it). */
        public String qrText() throws Exception {
            // Rebuilds an ARGB pixel array, opaque black or white for each dot, for zxing's
            // RGBLuminanceSource.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = black(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            // QRCodeReader throws when it finds no code, so a picture without one fails the
            // caller.
            return new QRCodeReader().decode(bitmap).getText();
        }
    }
}
