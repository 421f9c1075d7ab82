/*
 * Tests MsgDES in both directions. It covers a round trip with the same sysDate, a different
 * result with another one, the '-' sent for '+', the key made from the date, and the request and
 * answer envelopes. Every decode gets the sent text with '-' turned back into '+', because the
 * sent form itself decodes to null.
 */
package cn.quavero.cubinote.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import cn.quavero.cubinote.data.WebserviceReturnData;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.HostBase;

import org.junit.Test;

/**
 * MsgDES, the protocol's message encoding: DES with a key made from the message's sysDate,
 * Base64 with '-' written for '+', and the envelopes the app sends and reads.
 */
public class MsgDESTest extends HostBase {

    private static final String DATE = "2026-12-14 09:45:30";

    @Test
    public void decodingUndoesEncodingWithTheSameDate() {
        // The text holds a non-ASCII letter and '+', '/' and '=', so the round trip covers more
        // than plain ASCII and Base64's own characters.
        String json = "{\"userCode\":\"zoë@example.com\",\"strUserPwd\":\"p+w/=\"}";
        String sent = MsgDES.EncryptAsDoNet(json, DATE);
        assertEquals(json, MsgDES.DecryptDoNet(sent.replace('-', '+'), DATE));
        // A date an hour later gives a different key, so decoding does not give the text back.
        assertNotEquals(json, MsgDES.DecryptDoNet(sent.replace('-', '+'), "2026-12-14 10:45:30"));
    }

    @Test
    public void plusIsSentAsMinus() {
        // Some text whose cipher text has a '+' in its Base64.
        String json = null;
        String sent = null;
        // Tries {"n":0}, {"n":1} and so on until the sent text holds a '-', which means its Base64
        // had a '+'.
        for (int i = 0; sent == null || !sent.contains("-"); i++) {
            json = "{\"n\":" + i + "}";
            sent = MsgDES.EncryptAsDoNet(json, DATE);
        }
        assertFalse(sent.contains("+"));
        // Left with '-', the text decodes to null rather than throwing.
        assertNull(MsgDES.DecryptDoNet(sent, DATE));
        assertEquals(json, MsgDES.DecryptDoNet(sent.replace('-', '+'), DATE));
    }

    @Test
    public void keyComesFromTheDateInEitherForm() {
        String key = MsgDES.getDESKey(DATE);
        assertEquals(8, key.length());
        // A date written with '/' gives the same key, and one a minute later gives a different
        // one. The key always has 8 characters, the length of a DES key in bytes.
        assertEquals(key, MsgDES.getDESKey("2026/12/14 09:45:30"));
        assertNotEquals(key, MsgDES.getDESKey("2026-12-14 09:46:30"));
    }

    @Test
    public void envelopes() {
        // The request carries sysDate in clear and the encoded text as parameter.
        JsonObject request = JsonParser.parseString(MsgDES.toEncryptAsDoNet("{\"userId\":7}", DATE)).getAsJsonObject();
        assertEquals(DATE, request.get("sysDate").getAsString());
        assertEquals("{\"userId\":7}",
                MsgDES.DecryptDoNet(request.get("parameter").getAsString().replace('-', '+'), DATE));

        JsonObject answer = new JsonObject();
        answer.addProperty("sysDate", DATE);
        // The answer is built as the server sends it, with '+' in place, and toDecryptDoNet reads
        // code and result out of it.
        answer.addProperty("data", MsgDES.EncryptAsDoNet("{\"code\":-2,\"result\":\"0\"}", DATE).replace('-', '+'));
        WebserviceReturnData.DecryptionData data = MsgDES.toDecryptDoNet(answer.toString());
        assertEquals(-2, data.code);
        assertEquals("0", data.result);
    }
}
