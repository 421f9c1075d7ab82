// Stand-in for the product's email-printing server (the app's server 2), which is outside the app:
// it maps printers to mail addresses and keeps the senders allowed to print on each.
package standin.cloud;

import static standin.cloud.AccountOps.number;
import static standin.cloud.AccountOps.text;

import cn.quavero.cubinote.GlobalInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Email printing (the /home form calls): a printer bound to the user gets an address of the mail
 * domain (GlobalInfo.cubinoteEmail()), which the user may rename, and a white list of the senders
 * whose mail it prints. Replies are ResponseEmailPrint's JSON: showapi_res_code (1 success),
 * and the lists as JSON text {"ds":[...]}.
 */
public class EmailPrintOps implements CloudServer.Area {

    static final int OK = 1;
    static final int FAIL = 0;
    /** add2devicewhitelist: already listed, list full; deletefromdevicewhitelist: not listed. */
    static final int WHITE_EXISTS = 2;
    static final int WHITE_FULL = 3;
    static final int WHITE_MISSING = 2;
    /** updatemailmap: the address belongs to another printer. */
    static final int ADDRESS_TAKEN = 4;
    static final int WHITE_LIST_MAX = 20;

    private Store store;

    @Override
    public void register(CloudServer server) {
        store = server.store();
        server.home("/home/getusermappeddevicelist", this::mappedDevices);
        server.home("/home/mapdevice2mail", this::map);
        server.home("/home/updatemailmap", this::rename);
        server.home("/home/deletemailmap", this::unmap);
        server.home("/home/getdevicewhitelist", this::whiteList);
        server.home("/home/add2devicewhitelist", this::addWhite);
        server.home("/home/deletefromdevicewhitelist", this::removeWhite);
    }

    /** userId: the user's printers that have an address, as {"ds":[{quaveroID, email, whitelisttype}]}. */
    private JsonObject mappedDevices(CloudServer.Call call) {
        int userId = number(call.in, "userId");
        JsonArray ds = new JsonArray();
        for (Store.Device device : store.devices.values()) {
            if (device.userID == userId && userId != 0 && device.mailAddress != null) {
                JsonObject entry = new JsonObject();
                entry.addProperty("quaveroID", device.guid);
                entry.addProperty("email", device.mailAddress);
                entry.addProperty("whitelisttype", 2);
                ds.add(entry);
            }
        }
        JsonObject reply = reply(OK);
        reply.addProperty("showapi_user_devicelist", list(ds));
        return reply;
    }

    /**
     * userId, deviceID, email: gives the user's printer an address (its GUID in the mail domain,
     * numbered when taken; the one it has when it has one) in showapi_mappedemail; the user's email
     * becomes an allowed sender.
     */
    private JsonObject map(CloudServer.Call call) {
        Store.Device device = own(call);
        if (device == null) {
            return reply(FAIL);
        }
        if (device.mailAddress == null) {
            String local = device.guid.toLowerCase();
            String address = local + GlobalInfo.cubinoteEmail();
            for (int n = 2; holder(address) != null; n++) {
                address = local + n + GlobalInfo.cubinoteEmail();
            }
            device.mailAddress = address;
        }
        String owner = text(call.in, "email");
        if (owner != null && !owner.isEmpty() && !listed(device, owner)) {
            device.whiteList.add(owner);
        }
        JsonObject reply = reply(OK);
        reply.addProperty("showapi_mappedemail", device.mailAddress);
        return reply;
    }

    /** userId, deviceID, email: the printer's new address, in the mail domain; 4 when another printer has it. */
    private JsonObject rename(CloudServer.Call call) {
        Store.Device device = own(call);
        String address = text(call.in, "email");
        if (device == null || device.mailAddress == null || address == null) {
            return reply(FAIL);
        }
        address = address.toLowerCase();
        if (!address.endsWith(GlobalInfo.cubinoteEmail()) || address.equals(GlobalInfo.cubinoteEmail())) {
            return reply(FAIL);
        }
        Store.Device holder = holder(address);
        if (holder != null && holder != device) {
            return reply(ADDRESS_TAKEN);
        }
        device.mailAddress = address;
        JsonObject reply = reply(OK);
        reply.addProperty("showapi_mappedemail", address);
        return reply;
    }

    /** userId, deviceID: the printer loses its address and its allowed senders. */
    private JsonObject unmap(CloudServer.Call call) {
        Store.Device device = own(call);
        if (device == null || device.mailAddress == null) {
            return reply(FAIL);
        }
        device.mailAddress = null;
        device.whiteList.clear();
        return reply(OK);
    }

    /** userId, deviceID: the allowed senders as {"ds":[{email}]}. */
    private JsonObject whiteList(CloudServer.Call call) {
        Store.Device device = own(call);
        if (device == null || device.mailAddress == null) {
            return reply(FAIL);
        }
        JsonArray ds = new JsonArray();
        for (String email : device.whiteList) {
            JsonObject entry = new JsonObject();
            entry.addProperty("email", email);
            ds.add(entry);
        }
        JsonObject reply = reply(OK);
        reply.addProperty("showapi_user_whitelist", list(ds));
        return reply;
    }

    /** userId, deviceID, email: 1 added, 2 already listed, 3 the list is full. */
    private JsonObject addWhite(CloudServer.Call call) {
        Store.Device device = own(call);
        String email = text(call.in, "email");
        if (device == null || device.mailAddress == null || email == null || email.isEmpty()) {
            return reply(FAIL);
        }
        if (listed(device, email)) {
            return reply(WHITE_EXISTS);
        }
        if (device.whiteList.size() >= WHITE_LIST_MAX) {
            return reply(WHITE_FULL);
        }
        device.whiteList.add(email);
        return reply(OK);
    }

    /** userId, deviceID, email: 1 removed, 2 not listed. */
    private JsonObject removeWhite(CloudServer.Call call) {
        Store.Device device = own(call);
        String email = text(call.in, "email");
        if (device == null || device.mailAddress == null || email == null) {
            return reply(FAIL);
        }
        if (!device.whiteList.removeIf(e -> e.equalsIgnoreCase(email))) {
            return reply(WHITE_MISSING);
        }
        return reply(OK);
    }

    /** The printer deviceID when it is bound to userId, else null. */
    private Store.Device own(CloudServer.Call call) {
        Store.Device device = store.device(text(call.in, "deviceID"));
        int userId = number(call.in, "userId");
        return device != null && userId != 0 && device.userID == userId ? device : null;
    }

    private Store.Device holder(String address) {
        for (Store.Device device : store.devices.values()) {
            if (address.equalsIgnoreCase(device.mailAddress)) {
                return device;
            }
        }
        return null;
    }

    private static boolean listed(Store.Device device, String email) {
        for (String e : device.whiteList) {
            if (e.equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }

    private static String list(JsonArray ds) {
        JsonObject list = new JsonObject();
        list.add("ds", ds);
        return list.toString();
    }

    private static JsonObject reply(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("showapi_res_code", code);
        reply.addProperty("showapi_res_error", code == OK ? "" : "refused");
        return reply;
    }
}
