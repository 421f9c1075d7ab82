// Stand-in for the product's cloud server, which is outside the app and commands the printers:
// its printer operations.
package standin.cloud;

import static standin.cloud.AccountOps.code;
import static standin.cloud.AccountOps.number;
import static standin.cloud.AccountOps.text;

import cn.quavero.cubinote.data.GuGuUser;

import com.google.gson.JsonObject;

/**
 * Printers: binding one to an account by its GUID (at most one account each), renaming and
 * unbinding it, and the settings the server passes on to it (LED, buzzer and density, Bluetooth
 * state and PIN, standby, factory reset).
 */
public class DeviceOps implements CloudServer.Area {

    /** ActivationXG codes. */
    static final int BIND_OK = 1;
    static final int BIND_TAKEN = -2;
    static final int BIND_NO_SUCH_GUID = -3;
    /** Open types of the account holding a printer, as ActivationXG reports them. */
    static final int OPEN_FACEBOOK = 4;
    static final int OPEN_GOOGLE = 5;

    private Store store;

    @Override
    public void register(CloudServer server) {
        store = server.store();
        server.soap("ActivationXG", this::activate);
        server.soap("ModifyXGName", this::rename);
        server.soap("DeleteSmartCoreUserRelationShip", this::unbind);
        server.des("setbuzled", this::setBuzLed);
        server.des("setbtstate", this::setBtState);
        server.des("setbtpincode", this::setBtPinCode);
        server.des("stopDevice", this::stop);
        server.des("resetDevice", this::reset);
    }

    /**
     * intUserID, strGuid: binds the printer to the user (code 1, also when it is already theirs);
     * -3 for an unknown GUID; -2 when another account holds it, with that account's openType
     * (0 own account, 4 Facebook, 5 Google), userCode (a phone account) and remark (the email).
     */
    private JsonObject activate(CloudServer.Call call) {
        Store.Device device = store.device(text(call.in, "strGuid"));
        int userId = number(call.in, "intUserID");
        if (device == null) {
            return code(BIND_NO_SUCH_GUID);
        }
        if (device.userID != 0 && device.userID != userId) {
            Store.User owner = store.user(device.userID);
            JsonObject reply = code(BIND_TAKEN);
            if (owner.openType == GuGuUser.LOGIN_FACEBOOK) {
                reply.addProperty("openType", OPEN_FACEBOOK);
                reply.addProperty("remark", owner.faceBookName);
            } else if (owner.openType == GuGuUser.LOGIN_GOOGLE) {
                reply.addProperty("openType", OPEN_GOOGLE);
                reply.addProperty("remark", owner.googleName);
            } else {
                reply.addProperty("openType", 0);
                if (owner.userCode != null && owner.userCode.contains("@")) {
                    reply.addProperty("remark", owner.userCode);
                } else {
                    reply.addProperty("userCode", owner.userCode);
                }
            }
            return reply;
        }
        device.userID = userId;
        return code(BIND_OK);
    }

    /** strGuid, strNewSmartCoreName: 1 when renamed, 0 for an unknown GUID. */
    private JsonObject rename(CloudServer.Call call) {
        Store.Device device = store.device(text(call.in, "strGuid"));
        if (device == null) {
            return code(0);
        }
        device.name = text(call.in, "strNewSmartCoreName");
        return code(1);
    }

    /** intUserID, strsmartGuid: 1 when the user's printer is let go, 0 when it is not theirs. */
    private JsonObject unbind(CloudServer.Call call) {
        Store.Device device = store.device(text(call.in, "strsmartGuid"));
        if (device == null || device.userID == 0 || device.userID != number(call.in, "intUserID")) {
            return code(0);
        }
        device.userID = 0;
        return code(1);
    }

    /** smartguid, buz, led, speed: code 1 and the printer's settings as setResult; 0 for an unknown GUID. */
    private JsonObject setBuzLed(CloudServer.Call call) {
        Store.Device device = store.device(text(call.in, "smartguid"));
        if (device == null) {
            return code(0);
        }
        device.buz = number(call.in, "buz");
        device.led = number(call.in, "led");
        device.speed = number(call.in, "speed");
        return settings(device);
    }

    /** smartguid, btstate (0 on, 1 off). */
    private JsonObject setBtState(CloudServer.Call call) {
        Store.Device device = store.device(text(call.in, "smartguid"));
        if (device == null) {
            return code(0);
        }
        device.btstate = number(call.in, "btstate");
        return settings(device);
    }

    /** smartguid, btpincode. */
    private JsonObject setBtPinCode(CloudServer.Call call) {
        Store.Device device = store.device(text(call.in, "smartguid"));
        if (device == null) {
            return code(0);
        }
        device.btpincode = text(call.in, "btpincode");
        return settings(device);
    }

    /** smartguid, stopType (0 Wi-Fi, 1 Bluetooth, 2 both): the printer goes to standby. */
    private JsonObject stop(CloudServer.Call call) {
        Store.Device device = store.device(text(call.in, "smartguid"));
        if (device == null) {
            return code(0);
        }
        device.standby = number(call.in, "stopType");
        return code(1);
    }

    /** smartguid: the printer goes back to its factory settings (it keeps its account). */
    private JsonObject reset(CloudServer.Call call) {
        Store.Device device = store.device(text(call.in, "smartguid"));
        if (device == null) {
            return code(0);
        }
        Store.Device factory = new Store.Device();
        device.name = factory.name;
        device.led = factory.led;
        device.buz = factory.buz;
        device.speed = factory.speed;
        device.btstate = factory.btstate;
        device.btpincode = factory.btpincode;
        device.standby = factory.standby;
        device.resets++;
        return code(1);
    }

    private static JsonObject settings(Store.Device device) {
        JsonObject state = new JsonObject();
        state.addProperty("led", device.led);
        state.addProperty("buz", device.buz);
        state.addProperty("speed", device.speed);
        state.addProperty("btstate", device.btstate);
        state.addProperty("btpincode", device.btpincode);
        JsonObject reply = code(1);
        reply.add("setResult", state);
        return reply;
    }
}
