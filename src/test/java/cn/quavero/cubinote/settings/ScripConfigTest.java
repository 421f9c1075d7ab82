/*
 * Turns the time and logo switches off and sets a signature on the note-settings page, then checks
 * that the seeded user's record in the cloud store took all three. It then prints a text note and
 * parses the print job's JSON to find the same settings as hasTimer, hasTail and hasSignature. The
 * signature text is Base64 of GBK bytes, inside the textList part whose isSignature is true.
 */
package cn.quavero.cubinote.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.List;

import cn.quavero.cubinote.user.ProfileHost;
import host.AppDriver;
import host.Standins;
import standin.cloud.Store;

/** J43: the note header and footer switches and the signature, kept on the stand-in and printed. */
public class ScripConfigTest extends ProfileHost {

    @Test
    public void headerFooterAndSignatureGoToTheServerAndIntoTheNextNote() {
        seed();
        // Links the printer in Standins to the seeded user before log-in, so the print at the end
        // has a device of this user's to send to.
        Standins.store().device(Standins.PRINTER_GUID).userID = ann.userId;
        AppDriver app = logIn();
        app.tap("rl_setting");
        app.tap("tv_settings_scrip");
        app.tap("iv_set_time_tag");
        app.tap("iv_set_logo_tag");
        app.tap("rl_set_sign");
        app.type("et_signatrue", "Love, Ann");
        app.tap("iv_right");
        // The time switch is stored as showPaperHead and the logo switch as showPaperFoot. In the
        // printed note they appear as hasTimer and hasTail.
        assertEquals(0, ann.showPaperHead);
        assertEquals(0, ann.showPaperFoot);
        assertEquals("Love, Ann", ann.signature);
        assertTrue(app.texts().contains("Love, Ann"));

        app.back();
        app.back();
        app.tap("iv_home");
        app.tap("Text");
        app.type("customEditor", "Hello");
        app.tap("iv_edit_print");
        List<Store.PrintJob> jobs = Standins.store().printJobs();
        assertEquals(1, jobs.size());
        JsonObject note = JsonParser.parseString(jobs.get(0).content).getAsJsonObject();
        assertEquals(0, note.get("hasTimer").getAsInt());
        assertEquals(0, note.get("hasTail").getAsInt());
        assertEquals(1, note.get("hasSignature").getAsInt());
        // Stays null when no textList part is marked isSignature. Then the trim in the last assert
        // throws instead of comparing.
        String signed = null;
        for (JsonElement part : note.getAsJsonObject("content").getAsJsonArray("textList")) {
            if (part.getAsJsonObject().get("isSignature").getAsBoolean()) {
                signed = new String(Base64.getDecoder().decode(part.getAsJsonObject().get("basetext").getAsString()),
                        Charset.forName("GBK"));
            }
        }
        assertEquals("Love, Ann", signed.trim());
    }
}
