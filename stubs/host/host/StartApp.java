package host;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.cloud.NoteOps;
import standin.cloud.Store;
import standin.printer.Printout;

/**
 * The start command: {@code mvn -B test -Dtest=StartApp [-Dsteps=FILE]}. Starts the stand-ins,
 * starts the app from its launcher on a fresh install and follows the steps file, one step a
 * line ({@code #} starts a comment; a VIEW with spaces may be put in double quotes; {@code {web}}
 * stands for the address of the web site stand-in, e.g. {@code type et_webprint_url {web}/recipe.html}):
 * <pre>
 *   tap VIEW          VIEW: a view's id name, or else a text on the screen
 *   type VIEW TEXT    replaces the field's text with TEXT (the rest of the line)
 *   back              the Back key
 *   screen            prints the screen's activity and texts and saves a PNG in target/screens
 *   scan TEXT         holds a QR code of TEXT (the rest of the line) before the camera
 *   push KEY=VALUE .. a push message with this data (VALUE may be quoted); with none: the
 *                     pushes the cloud stand-in sent the account logged in, not taken yet
 *   notification TEXT taps the notification showing TEXT (none given: the newest)
 *   swipe VIEW        swipes the list row showing VIEW to the left
 *   tapend VIEW       taps the right end of that row (the action a swipe uncovers)
 *   wifi SSID         the phone joins the Wi-Fi network SSID (e.g. the printer's hotspot)
 *   mail [QUERY]      opens the link of the newest mail the cloud sent, QUERY added (&password=NEW)
 *   network off|on    takes the phone off every network (airplane mode) or back on
 *   restart           closes the app and starts it again from its launcher, in a new process
 *   account CODE PASSWORD [NAME]  an account the cloud holds already (e.g. a phone number)
 *   version NAME      the newest app version the cloud offers
 *   pick FILE         answers the camera, album or crop screen the app opened with that picture
 *   press VIEW        a long press on VIEW (e.g. a friend's row: press Zoe)
 *   doubletap VIEW    two taps on VIEW within the double-tap time, where VIEW is drawn
 *   share image FILE  another app shares a picture into this one (ACTION_SEND, EXTRA_STREAM)
 *   share text TEXT   or a text (EXTRA_TEXT); with the app not running it starts with the share
 *   printer GUID OWNER [NAME]  one more printer the cloud knows, bound to OWNER (code or email)
 *   printer GUID offline|online  the printer's state; online, it prints the notes waiting for it
 * </pre>
 * The steps before the first step in the app (network, account, version, printer) set the phone
 * and the cloud up before the app starts. {@code {weblogin}} stands for the code of the web site's
 * log-in page, e.g. {@code scan {weblogin}}. What the printers print in a step is saved as
 * target/screens/NNN-print-GUID.png and named in the output with its size.
 * With no steps file it shows the first screen. (Not named like a test: `mvn -B test` skips it.)
 */
public class StartApp extends HostBase {

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps", "");
        if (steps.isEmpty()) {
            AppDriver.launch().screen();
            return;
        }
        AppDriver app = null;
        List<String> lines = Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            line = line.replace("{web}", Standins.web().base());
            if (line.contains("{weblogin}")) {
                line = line.replace("{weblogin}", Standins.web().loginCode());
            }
            System.out.println("> " + line);
            try {
                app = step(app, line);
                printouts();
            } catch (RuntimeException | AssertionError e) {
                if (app != null) {
                    app.screen();
                }
                throw new AssertionError(steps + ":" + (n + 1) + ": " + line + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * Runs one step: on the phone or the cloud, or else in the foreground activity or the dialog on
     * top (the app is started at the first such step); returns the app's driver.
     */
    static AppDriver step(AppDriver app, String line) {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "network":
                // Any word but off, or none at all, turns the network on.
                if (rest.equals("off")) {
                    PhoneNetwork.off();
                } else {
                    PhoneNetwork.on();
                }
                return app;
            case "mail":
                try {
                    System.out.println(Mailbox.openLink(rest));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return app;
            case "account": {
                String[] account = rest.split("\\s+", 3);
                Standins.store().addUser(account[0], account[1], account.length > 2 ? account[2] : account[0]);
                return app;
            }
            case "version":
                Standins.store().setLatestVersion(rest, false);
                return app;
            case "printer": {
                // printer GUID OWNER [NAME]: one more printer, bound to OWNER; printer GUID offline|online
                String[] printer = rest.split("\\s+", 3);
                // A second word of offline or online sets the printer's state. Any other word is
                // taken as the owner, so an account can't be named offline or online here.
                if (printer[1].equals("offline") || printer[1].equals("online")) {
                    NoteOps.online(Standins.store(), printer[0], printer[1].equals("online"));
                } else {
                    Store.User owner = Standins.store().findUser(printer[1]);
                    if (owner == null || Standins.store().device(printer[0]) != null) {
                        throw new IllegalArgumentException(owner == null ? "no account " + printer[1] : "the cloud knows " + printer[0] + " already");
                    }
                    Standins.store().addDevice(printer[0], printer.length > 2 ? printer[2] : null, Standins.PRINTER_TYPE).userID = owner.userId;
                }
                return app;
            }
            case "share": {
                // share image FILE | share text TEXT: another app shares into this one (ACTION_SEND)
                String[] shared = rest.split("\\s+", 2);
                Intent intent = new Intent(Intent.ACTION_SEND);
                if (shared[0].equals("image")) {
                    File picture = new File(unquote(shared[1])).getAbsoluteFile();
                    if (!picture.isFile()) {
                        throw new IllegalArgumentException("no picture " + picture);
                    }
                    String type = URLConnection.guessContentTypeFromName(picture.getName());
                    intent.setType(type != null ? type : "image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
                } else {
                    intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, shared[1]);
                }
                // the app not running (cold: no activity of it left) starts with the share
                return app == null || app.activity() == null && app.otherApp() == null ? AppDriver.launch(intent) : app.open(intent);
            }
            case "restart":
                if (app != null) {
                    app.close();
                }
                return AppDriver.launch();
            default:
                break;
        }
        // Every step below acts in the app, so the first of them launches it. The phone and cloud
        // steps above leave app null until then.
        if (app == null) {
            app = AppDriver.launch();
        }
        switch (words[0]) {
            case "tap":
                app.tap(unquote(rest));
                break;
            case "type": {
                // A quoted view ends at its closing quote: type "Name field" Ann gives the view
                // Name field and the text Ann. Otherwise the view ends at the first space, or at
                // the end of the line when there is no space.
                int end = rest.startsWith("\"") ? rest.indexOf('"', 1) + 1 : rest.indexOf(' ');
                if (end <= 0) {
                    end = rest.length();
                }
                app.type(unquote(rest.substring(0, end)), rest.substring(end).trim());
                break;
            }
            case "back":
                app.back();
                break;
            case "screen":
                app.screen();
                break;
            case "scan":
                app.scan(rest);
                break;
            case "push":
                if (rest.isEmpty()) {
                    for (Map<String, String> data : Standins.pushes()) {
                        app.push(data);
                    }
                } else {
                    Map<String, String> data = new LinkedHashMap<>();
                    Matcher m = Pattern.compile("([^\\s=]+)=(\"([^\"]*)\"|\\S*)").matcher(rest);
                    while (m.find()) {
                        // Group 3 is the text inside quotes: msg="hi there" id=7 gives msg the
                        // value hi there and id the value 7. A repeated key keeps its last value.
                        data.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
                    }
                    app.push(data);
                }
                break;
            case "notification":
                app.notification(unquote(rest));
                break;
            case "swipe":
                app.swipe(unquote(rest));
                break;
            case "tapend":
                app.tapEnd(unquote(rest));
                break;
            case "press":
                app.press(unquote(rest));
                break;
            case "doubletap":
                app.doubleTap(unquote(rest));
                break;
            case "signin": {
                // signin google|facebook ID NAME: the provider's answer to the sign-in on the screen
                String[] answer = rest.split("\\s+", 3);
                if (answer[0].equals("google")) {
                    app.answer(android.app.Activity.RESULT_OK, SignInAnswers.google(answer[1], answer[2], answer[1] + "@gmail.example"));
                } else {
                    SignInAnswers.facebook(answer[1], answer[2]);
                    app.idle();
                }
                break;
            }
            case "pick":
                app.pick(new java.io.File(unquote(rest)));
                break;
            case "wifi":
                PhoneWifi.join(rest);
                app.idle();
                break;
            case "drag": {
                String[] at = rest.trim().split("\\s+");
                // The last four words are the numbers, and all the words before them form the
                // view, so a view name may hold spaces.
                int k = at.length - 4;
                String view = unquote(String.join(" ", java.util.Arrays.copyOfRange(at, 0, k)));
                app.drag(view, Float.parseFloat(at[k]), Float.parseFloat(at[k + 1]),
                        Float.parseFloat(at[k + 2]), Float.parseFloat(at[k + 3]));
                break;
            }
            case "tapitem": {
                int space = rest.trim().lastIndexOf(' ');
                // The last word is the item's index, and the rest of the line is the view.
                app.tapItem(unquote(rest.trim().substring(0, space)), Integer.parseInt(rest.trim().substring(space + 1)));
                break;
            }
            default:
                // An unknown step fails, and run reports it with the steps file's line number.
                throw new IllegalArgumentException("unknown step '" + words[0] + "'");
        }
        return app;
    }

    /** Saves what the printers printed in the step as pictures, named in the output with their size. */
    private static void printouts() {
        for (Printout printout : Standins.printed()) {
            Bitmap paper = printout.draw();
            System.out.println("[printer " + printout.guid + "] printed " + AppDriver.savePicture(paper, "print-" + printout.guid)
                    + " (" + paper.getWidth() + "x" + paper.getHeight() + " dots)");
        }
    }

    private static String unquote(String s) {
        s = s.trim();
        return s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }
}
