// Stand-in for the product's cloud server, which is outside the app and commands the printers:
// a note sent to a printer (DES sendpaper), until NoteOps (the print issue's) answers it.
package standin.cloud;

import cn.quavero.cubinote.webservice.MsgDES;

import com.google.gson.JsonObject;

/**
 * DES sendpaper: the app's CommandData under "content", its userId, toUserId and smartGuid
 * encrypted with the envelope's sysDate. The job is kept in the store with the content as sent;
 * code 1 with PrintContentID, or 0 when the printer is not the receiver's. Registered before
 * NoteOps, which replaces it once it answers sendpaper.
 */
public class SendPaperOps implements CloudServer.Area {

    private Store store;

    @Override
    public void register(CloudServer server) {
        store = server.store();
        server.des("sendpaper", this::sendPaper);
    }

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
        store.printJobs.add(job);
        JsonObject reply = AccountOps.code(1);
        reply.addProperty("PrintContentID", job.id);
        return reply;
    }

    private static String plain(JsonObject content, String key, String sysDate) {
        return MsgDES.DecryptDoNet(AccountOps.text(content, key).replace('-', '+'), sysDate);
    }
}
