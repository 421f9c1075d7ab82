// Stand-in for the printer, a device: the paper it prints a note on (black dots on white, a line
// of 576 dots on a Pro, 384 on a Home).
package standin.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import cn.quavero.cubinote.data.Icon;
import cn.quavero.cubinote.data.IconManage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * One note as a printer prints it from its CommandData JSON (the items of content.textList, one
 * under the other): a text (printType 1, Base64 of GBK; bold) in the printer's font of 12 by 24
 * dots a character, one of the printer's own icons (4, iconID; the app's picture of it in dots, a
 * line of 288 pixels being the paper's width) and a picture (5, Base64 of a "GS v 0" raster or of
 * a BMP file). The bytes of one picture may come in several items (a LAN print cuts a big one
 * between packages): its header says how many bytes it takes.
 */
public final class Printout {

    private static final Charset GBK = Charset.forName("GBK");

    public final String guid;
    private final int type;
    private final JsonObject note;

    public Printout(String guid, int type, JsonObject note) {
        this.guid = guid;
        this.type = type;
        this.note = note;
    }

    /** The paper's width in dots: 384 on a Home (types 601 to 603), else 576. */
    private int width() {
        return type >= 601 && type <= 603 ? 384 : 576;
    }

    /** The printed paper: black dots (a grey darker than half) on white. */
    public Bitmap draw() {
        int width = width();
        List<Bitmap> parts = new ArrayList<>();
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        for (JsonElement element : note.getAsJsonObject("content").getAsJsonArray("textList")) {
            JsonObject item = element.getAsJsonObject();
            JsonElement base = item.get("basetext");
            byte[] bytes = base == null || base.isJsonNull() ? new byte[0] : Base64.getMimeDecoder().decode(base.getAsString());
            int printType = number(item, "printType");
            if (printType == 1) {
                parts.add(text(new String(bytes, GBK), number(item, "bold") != 0, width));
            } else if (printType == 4) {
                parts.add(icon(number(item, "iconID"), width));
            } else if (printType == 5) {
                picture.write(bytes, 0, bytes.length);
                byte[] data = picture.toByteArray();
                if (data.length >= size(data)) {
                    parts.add(picture(data));
                    picture.reset();
                }
            }
        }
        int height = 0;
        for (Bitmap part : parts) {
            height += part == null ? 0 : part.getHeight();
        }
        Bitmap paper = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(paper);
        canvas.drawColor(Color.WHITE);
        int y = 0;
        for (Bitmap part : parts) {
            if (part != null) {
                canvas.drawBitmap(part, part.getWidth() < width ? (width - part.getWidth()) / 2f : 0, y, null);
                y += part.getHeight();
            }
        }
        int[] dots = new int[paper.getWidth() * paper.getHeight()];
        paper.getPixels(dots, 0, paper.getWidth(), 0, 0, paper.getWidth(), paper.getHeight());
        for (int i = 0; i < dots.length; i++) {
            int c = dots[i];
            dots[i] = Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 < 128_000 ? Color.BLACK : Color.WHITE;
        }
        paper.setPixels(dots, 0, paper.getWidth(), 0, 0, paper.getWidth(), paper.getHeight());
        return paper;
    }

    /** Lines of text the paper's width (wrapped), without the one line break the app ends a text with. */
    private static Bitmap text(String text, boolean bold, int width) {
        if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        TextPaint paint = new TextPaint();
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(22);
        paint.setTextScaleX(12 / paint.measureText("0"));
        paint.setFakeBoldText(bold);
        paint.setColor(Color.BLACK);
        StaticLayout lines = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        Bitmap part = Bitmap.createBitmap(width, Math.max(lines.getHeight(), 1), Bitmap.Config.ARGB_8888);
        lines.draw(new Canvas(part));
        return part;
    }

    /** The printer's icon ID, or null for an icon it does not have. */
    private static Bitmap icon(int id, int width) {
        int drawable = IconManage.getInstance().getLineDrawableIdById(id);
        Icon icon = drawable > 0 ? null : IconManage.getInstance().getIconById(id);
        if (icon != null) {
            drawable = icon.getDrawableId();
        }
        Bitmap picture = drawable <= 0 ? null : BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        if (picture == null) {
            return null;
        }
        float scale = width / 288f;
        Bitmap part = Bitmap.createScaledBitmap(picture, Math.round(picture.getWidth() * scale), Math.round(picture.getHeight() * scale), false);
        // the printer's icons are dots: each pixel of the picture that is neither clear nor white
        int[] dots = new int[part.getWidth() * part.getHeight()];
        part.getPixels(dots, 0, part.getWidth(), 0, 0, part.getWidth(), part.getHeight());
        for (int i = 0; i < dots.length; i++) {
            boolean dot = Color.alpha(dots[i]) >= 128 && Color.red(dots[i]) + Color.green(dots[i]) + Color.blue(dots[i]) < 3 * 240;
            dots[i] = dot ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(dots, part.getWidth(), part.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** The bytes a picture takes: a raster's header and rows, a BMP's file size; else what there is. */
    private static int size(byte[] data) {
        if (data.length >= 8 && data[0] == 0x1D && data[1] == 0x76 && data[2] == 0x30) {
            return 8 + ((data[4] & 0xFF) | (data[5] & 0xFF) << 8) * ((data[6] & 0xFF) | (data[7] & 0xFF) << 8);
        }
        if (data.length >= 6 && data[0] == 'B' && data[1] == 'M') {
            return (data[2] & 0xFF) | (data[3] & 0xFF) << 8 | (data[4] & 0xFF) << 16 | (data[5] & 0xFF) << 24;
        }
        return data.length;
    }

    /** A raster (high bit the leftmost dot, 1 black), or a picture file BitmapFactory reads; else null. */
    private static Bitmap picture(byte[] data) {
        if (data.length == 0) {
            return null;
        }
        if (data[0] != 0x1D) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        int bytesPerRow = (data[4] & 0xFF) | (data[5] & 0xFF) << 8;
        int rows = (data[6] & 0xFF) | (data[7] & 0xFF) << 8;
        int[] dots = new int[bytesPerRow * 8 * rows];
        for (int i = 0; i < dots.length; i++) {
            int y = i / (bytesPerRow * 8);
            int x = i % (bytesPerRow * 8);
            dots[i] = (data[8 + y * bytesPerRow + (x >> 3)] & (0x80 >> (x & 7))) != 0 ? Color.BLACK : Color.WHITE;
        }
        return dots.length == 0 ? null : Bitmap.createBitmap(dots, bytesPerRow * 8, rows, Bitmap.Config.ARGB_8888);
    }

    private static int number(JsonObject item, String key) {
        JsonElement e = item.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
