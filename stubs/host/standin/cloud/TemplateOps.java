// Stand-in for the product's cloud server, which is outside the app and commands the printers:
// its quick-print template operations.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * Quick-print templates: the pictures a user uploads (SOAP addTemplate), the list the app shows
 * (getUserTemplate, the server's default template first), deleting one (delUserTemplate), and the
 * template each printer's button prints (getUserDeviceListLinkTemplate, DES
 * oneClickDeviceTemplate). A printer without a template of its own prints the default one.
 */
public class TemplateOps implements CloudServer.Area {

    /** Templates a user may keep besides the default one. */
    public static final int MAX_TEMPLATES = 10;

    private Store store;
    /** The server's own template, listed first for everyone (userId 0). */
    private Store.Template defaultTemplate;

    @Override
    public void register(CloudServer server) {
        store = server.store();
        synchronized (store) {
            defaultTemplate = new Store.Template();
            defaultTemplate.id = store.nextId();
            defaultTemplate.name = "default";
            defaultTemplate.photo = Base64.getEncoder().encodeToString(raster(48, 16));
            defaultTemplate.createTime = now();
            store.templates.add(defaultTemplate);
        }
        server.soap("addTemplate", this::addTemplate);
        server.soap("getUserTemplate", this::getUserTemplate);
        server.soap("delUserTemplate", this::delUserTemplate);
        server.soap("getUserDeviceListLinkTemplate", this::getUserDeviceListLinkTemplate);
        server.des("oneClickDeviceTemplate", this::oneClickDeviceTemplate);
        server.file("/template", this::picture);
    }

    /**
     * userId, strphoto (Base64 of the printer's raster, "GS v 0", rows mirrored), templateName:
     * code 1 stored, 2 when the user already has MAX_TEMPLATES, 0 when something is missing.
     */
    private JsonObject addTemplate(CloudServer.Call call) {
        int userId = AccountOps.number(call.in, "userId");
        String photo = AccountOps.text(call.in, "strphoto");
        if (store.user(userId) == null || photo == null || photo.isEmpty()) {
            return AccountOps.code(0);
        }
        int count = 0;
        for (Store.Template t : store.templates) {
            if (t.userId == userId) {
                count++;
            }
        }
        if (count >= MAX_TEMPLATES) {
            return AccountOps.code(2);
        }
        Store.Template template = new Store.Template();
        template.id = store.nextId();
        template.userId = userId;
        template.name = AccountOps.text(call.in, "templateName");
        template.photo = photo;
        template.createTime = now();
        store.templates.add(template);
        return AccountOps.code(1);
    }

    /** userId (page, pageSize): code 1 with templateList, the default template first, then the newest. */
    private JsonObject getUserTemplate(CloudServer.Call call) {
        int userId = AccountOps.number(call.in, "userId");
        JsonArray list = new JsonArray();
        list.add(info(defaultTemplate, call));
        for (int i = store.templates.size() - 1; i >= 0; i--) {
            Store.Template t = store.templates.get(i);
            if (t.userId == userId && t != defaultTemplate) {
                list.add(info(t, call));
            }
        }
        JsonObject reply = AccountOps.code(1);
        reply.add("templateList", list);
        return reply;
    }

    /** templateId: code 1 when a template of a user was deleted (its printers go back to the default). */
    private JsonObject delUserTemplate(CloudServer.Call call) {
        int id = AccountOps.number(call.in, "templateId");
        Store.Template template = template(id);
        if (template == null || template == defaultTemplate) {
            return AccountOps.code(0);
        }
        store.templates.remove(template);
        for (Store.Device device : store.devices.values()) {
            if (device.templateId == id) {
                device.templateId = 0;
            }
        }
        return AccountOps.code(1);
    }

    /** userId: code 1 with DeviceList, each printer of the user with the template its button prints. */
    private JsonObject getUserDeviceListLinkTemplate(CloudServer.Call call) {
        int userId = AccountOps.number(call.in, "userId");
        JsonArray list = new JsonArray();
        for (Store.Device device : store.devices.values()) {
            if (device.userID == userId) {
                JsonObject entry = new JsonObject();
                entry.addProperty("smartGuid", device.guid);
                entry.addProperty("TemplateId", device.templateId == 0 ? defaultTemplate.id : device.templateId);
                list.add(entry);
            }
        }
        JsonObject reply = AccountOps.code(1);
        reply.add("DeviceList", list);
        return reply;
    }

    /** userId, templateID, smartguid: code 1 when the user's printer now prints that template. */
    private JsonObject oneClickDeviceTemplate(CloudServer.Call call) {
        int userId = AccountOps.number(call.in, "userId");
        int id = AccountOps.number(call.in, "templateID");
        Store.Device device = store.device(AccountOps.text(call.in, "smartguid"));
        Store.Template template = template(id);
        if (device == null || device.userID != userId || template == null
                || (template != defaultTemplate && template.userId != userId)) {
            return AccountOps.code(0);
        }
        device.templateId = template == defaultTemplate ? 0 : id;
        return AccountOps.code(1);
    }

    /** GET /template?id=N: the template as a PNG (black dots on white, as printed). */
    private byte[] picture(CloudServer.Call call) {
        Store.Template template = template(Integer.parseInt(call.query.get("id")));
        if (template == null) {
            return null;
        }
        byte[] raster = Base64.getDecoder().decode(template.photo);
        int bytesPerRow = (raster[4] & 0xFF) | (raster[5] & 0xFF) << 8;
        int rows = (raster[6] & 0xFF) | (raster[7] & 0xFF) << 8;
        int width = bytesPerRow * 8;
        BufferedImage image = new BufferedImage(width, rows, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < width; x++) {
                boolean black = (raster[8 + y * bytesPerRow + (x >> 3)] & (0x80 >> (x & 7))) != 0;
                // the rows come mirrored: dot x is the picture's column width - 1 - x
                image.setRGB(width - 1 - x, y, black ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private Store.Template template(int id) {
        for (Store.Template t : store.templates) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    /** A template as the app reads it (TemplateInfo). */
    private static JsonObject info(Store.Template t, CloudServer.Call call) {
        JsonObject info = new JsonObject();
        info.addProperty("TemplateId", t.id);
        info.addProperty("TemplateName", t.name);
        info.addProperty("createTime", t.createTime);
        info.addProperty("createUserId", t.userId);
        info.addProperty("imgUrl", call.base + "/template?id=" + t.id);
        info.addProperty("TemplateRemark", "");
        return info;
    }

    /** The server's default template: a raster of a frame, bytesPerRow * 8 dots wide. */
    private static byte[] raster(int bytesPerRow, int rows) {
        byte[] data = new byte[8 + bytesPerRow * rows];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[4] = (byte) bytesPerRow;
        data[6] = (byte) rows;
        for (int y = 0; y < rows; y++) {
            for (int b = 0; b < bytesPerRow; b++) {
                boolean edge = y < 2 || y >= rows - 2 || b == 0 || b == bytesPerRow - 1;
                data[8 + y * bytesPerRow + b] = edge ? (byte) 0xFF : 0;
            }
        }
        return data;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }
}
