// Stand-in for the product's cloud server, which is outside the app and commands the printers:
// the notes the app sends to printers and their print state.
package standin.cloud;

import cn.quavero.cubinote.webservice.MsgDES;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Printing through the cloud. A note goes to the printer named in it when that printer is bound
 * to the receiver; an online printer prints it at once (the job's state 1), an offline one keeps
 * it waiting (state 0) until it comes online.
 */
public class NoteOps implements CloudServer.Area {

    /** A job's state: waiting for the printer, and printed (the app's PrintFlag). */
    public static final int WAITING = 0;
    public static final int PRINTED = 1;

    private Store store;

    @Override
    public void register(CloudServer server) {
        store = server.store();
        server.des("sendpaper", this::sendPaper);
        server.des("getPaperStatus", this::getPaperStatus);
    }

    /**
     * The app's CommandData under "content", its userId, toUserId and smartGuid encrypted with the
     * envelope's sysDate: the job is kept with the content as sent; code 1 with PrintContentID, or
     * 0 when the printer is not the receiver's.
     */
    private JsonObject sendPaper(CloudServer.Call call) {
        JsonObject content = call.in.getAsJsonObject("content");
        String guid = plain(content, "smartGuid", call.sysDate);
        int toUserId = Integer.parseInt(plain(content, "toUserId", call.sysDate));
        Store.Device device = store.device(guid);
        if (device == null || device.userID != toUserId) {
            return AccountOps.code(0);
        }
        Store.PrintJob job = new Store.PrintJob();
        job.id = store.nextId();
        job.fromUserId = Integer.parseInt(plain(content, "userId", call.sysDate));
        job.toUserId = toUserId;
        job.guid = guid;
        job.content = content.toString();
        job.time = call.sysDate;
        job.state = device.isOnline == 1 ? PRINTED : WAITING;
        store.printJobs.add(job);
        JsonObject reply = AccountOps.code(1);
        reply.addProperty("PrintContentID", job.id);
        return reply;
    }

    /** printTableIDs ("12,40"): code 1 with printStatus, the state of each known job. */
    private JsonObject getPaperStatus(CloudServer.Call call) {
        String ids = AccountOps.text(call.in, "printTableIDs");
        JsonArray states = new JsonArray();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            for (Store.PrintJob job : store.printJobs) {
                if (String.valueOf(job.id).equals(id.trim())) {
                    JsonObject state = new JsonObject();
                    state.addProperty("printTableID", job.id);
                    state.addProperty("PrintFlag", job.state);
                    states.add(state);
                }
            }
        }
        JsonObject reply = AccountOps.code(1);
        reply.add("printStatus", states);
        return reply;
    }

    /** The printer GUID goes offline or comes online (Device.isOnline); online, it prints the notes waiting for it. */
    public static void online(Store store, String guid, boolean online) {
        synchronized (store) {
            Store.Device device = store.device(guid);
            if (device == null) {
                throw new IllegalArgumentException("no printer " + guid);
            }
            device.isOnline = online ? 1 : 0;
            for (Store.PrintJob job : store.printJobs) {
                if (online && job.guid.equals(guid) && job.state == WAITING) {
                    job.state = PRINTED;
                }
            }
        }
    }

    private static String plain(JsonObject content, String key, String sysDate) {
        return MsgDES.DecryptDoNet(AccountOps.text(content, key).replace('-', '+'), sysDate);
    }
}
