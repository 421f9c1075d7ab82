/*
 * Checks how LocalPrint splits a note into LAN print packages. init takes a note, getPackageCount
 * gives the number of packages needed, and each makePrintData call returns the next package in
 * order. The tests rebuild the text and picture data from every package to show that nothing is
 * lost or reordered. They also check that pieces are cut only on 4-character boundaries and that
 * each package stays within MAX_DATA_SIZE.
 */
package cn.quavero.cubinote.localprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quavero.cubinote.data.CommandData;
import cn.quavero.cubinote.data.SubContent;

import host.HostBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * LocalPrint's packages of a LAN print: at most 25 KiB of text data each, a picture cut where
 * the package fills up (on a whole Base64 block) and carried on in the next, numbered 1..count,
 * all under one print table id.
 */
public class LocalPrintRulesTest extends HostBase {

    /**
     * A null basetext makes an icon item (icon 41) with no text data. The packaging test counts
     * such items instead of measuring them.
     */
    private static SubContent item(int printType, String basetext) {
        SubContent sub = new SubContent();
        sub.setPrintType(printType);
        if (basetext == null) {
            sub.setIconID(41);
        } else {
            sub.setBasetext(basetext);
        }
        return sub;
    }

    private static String repeat(char c, int n) {
        // Returns n copies of c, built from a string of n NUL characters. n = 0 gives an empty
        // string.
        return new String(new char[n]).replace('\0', c);
    }

    /** A note as a draft or the history holds it (its JSON read back). */
    private static CommandData note(SubContent... items) {
        CommandData data = new CommandData();
        for (SubContent item : items) {
            data.getPrintContent().addSubContent(item);
        }
        // Round-trips the note through JSON, so LocalPrint gets it in the form a stored draft or
        // history entry reads back.
        return CommandData.jsonStrToCommandData(data.toJson());
    }

    @Test
    public void bigNoteIsCutIntoPackages() {
        String pictureA = repeat('A', 38500);
        String pictureB = repeat('B', 30000);
        LocalPrint print = LocalPrint.getInstance();
        print.init(note(item(4, null), item(1, repeat('t', 100)), item(5, pictureA), item(5, pictureB), item(1, repeat('w', 52))));
        // The text data total 100 + 38500 + 30000 + 52 = 68652 characters, which must span exactly
        // three packages.
        assertEquals(3, print.getPackageCount());

        List<CommandData> packages = new ArrayList<>();
        for (int i = 0; i < print.getPackageCount(); i++) {
            // Each makePrintData call yields the next package, so the number of calls must equal
            // the count. Each package is read back through JSON before it is checked.
            packages.add(CommandData.jsonStrToCommandData(print.makePrintData().toJson()));
        }
        StringBuilder pictures = new StringBuilder();
        StringBuilder texts = new StringBuilder();
        int icons = 0;
        for (int i = 0; i < packages.size(); i++) {
            CommandData pkg = packages.get(i);
            assertEquals(i + 1, pkg.getPackageNo());
            assertEquals(3, pkg.getPackageCount());
            assertEquals(print.getPrintTableID(), pkg.getPrintTableID());
            int size = 0;
            for (SubContent sub : pkg.getPrintContent().getTextList()) {
                // The icon item carries no basetext. It is counted once overall and adds nothing
                // to a package's size.
                if (sub.getBasetext() == null) {
                    icons++;
                    continue;
                }
                size += sub.getBasetext().length();
                // Every piece is a whole number of 4-character Base64 blocks, so a picture is only
                // ever cut between blocks.
                assertEquals(0, sub.getBasetext().length() % 4);
                (sub.getPrintType() == 5 ? pictures : texts).append(sub.getBasetext());
            }
            assertTrue(size <= LocalPrint.MAX_DATA_SIZE);
        }
        assertEquals(1, icons);
        // Joined in package order, the pieces must give back both pictures and both texts
        // unchanged.
        assertEquals(pictureA + pictureB, pictures.toString());
        assertEquals(repeat('t', 100) + repeat('w', 52), texts.toString());
    }

    /** The text data of one package, its items joined. */
    private static String sent(CommandData pkg) {
        StringBuilder text = new StringBuilder();
        for (SubContent sub : pkg.getPrintContent().getTextList()) {
            text.append(sub.getBasetext());
        }
        return text.toString();
    }

    @Test
    public void itemsThatCannotShareAPackageGoInPackagesOfTheirOwn() {
        int max = LocalPrint.MAX_DATA_SIZE;
        LocalPrint print = LocalPrint.getInstance();
        print.init(note(item(5, repeat('A', max)), item(1, repeat('t', 100))));
        assertEquals(2, print.getPackageCount());
        // A picture of exactly MAX_DATA_SIZE fills the first package, so the 100 text characters
        // go into a second one.
        assertEquals(repeat('A', max), sent(print.makePrintData()));
        assertEquals(repeat('t', 100), sent(print.makePrintData()));

        // Three items a little over half a package each: 1.5 packages of data, but three packages.
        print.init(note(item(5, repeat('a', max / 2 + 100)), item(5, repeat('b', max / 2 + 100)), item(5, repeat('c', max / 2 + 100))));
        assertEquals(3, print.getPackageCount());
        for (char c = 'a'; c <= 'c'; c++) {
            CommandData pkg = print.makePrintData();
            assertEquals(c - 'a' + 1, pkg.getPackageNo());
            assertEquals(repeat(c, max / 2 + 100), sent(pkg));
        }
    }

    @Test
    public void smallNoteGoesWhole() {
        LocalPrint print = LocalPrint.getInstance();
        print.init(note(item(1, repeat('t', 100)), item(5, repeat('A', 20000))));
        // 100 + 20000 = 20100 characters fit in one package, so the note goes whole, with both
        // items, under the print table id.
        assertEquals(1, print.getPackageCount());
        CommandData sent = print.getmCommandDataPrinting();
        assertEquals(2, sent.getPrintContent().getTextList().size());
        assertEquals(print.getPrintTableID(), sent.getPrintTableID());
    }
}
