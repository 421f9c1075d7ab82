/*
 * Splits a print job's CommandData into numbered packages whose basetext totals at most
 * MAX_DATA_SIZE characters, for sending to the local printer. init (or reset) must run first: it
 * clears the counters, assigns a table ID and estimates packageCount. Each makePrintData call then
 * fills the same shared CommandData with the next package and stamps it with count, number and
 * table ID. It consumes mPrintContent.textList as it goes by removing whole texts that were sent
 * and trimming the head off an oversized one. One instance is shared through getInstance, so this
 * state spans calls.
 */
package cn.quavero.cubinote.localprint;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.CommandData;
import cn.quavero.cubinote.data.PrintContent;
import cn.quavero.cubinote.data.SubContent;

import java.util.ArrayList;
import java.util.List;

public class LocalPrint {

    public static final String DEVICE_AP_PRENAME = "Cubinote-";
    /**
     * 25600 characters of basetext per package.
     */
    public static final int MAX_DATA_SIZE = 25*1024;
    public static final int MAX_SIZE = 28*1024;

    public static final String URL_PRINTER = "http://192.168.10.1/sys/printer";

    static LocalPrint mLocalPrint;
    CommandData  mCommandDataPrinting = null;
    /**
     * Casting currentTimeMillis to int keeps only its low 32 bits, so the ID can be negative.
     */
    public int printTableID = (int) System.currentTimeMillis();//local print table id
    public int packageCount = 1; //local print packages that the print task splitted.
    public int packageNo = 0;//local print package no., increased automatically.

    public PrintContent mPrintContent = null;
    public int printedPackageNo = 0; //printed package no.
    int printState = 0;

    public class State{
        public static final int NOT_PRINT = 0; //初始化。
        public static final int printing = 1; //正在打印过程中。
        public static final int Finish= 2; //打印完成
    }

    protected LocalPrint() {

    }


    public static LocalPrint getInstance() {
        if (mLocalPrint == null) {
            mLocalPrint = new LocalPrint();
        }
        return mLocalPrint;
    }

    /**
     * Behaves exactly like init, including a fresh table ID.
     */
    public void reset(CommandData mCommandData) {
        CommonAPI.PrintLog(" LocalPrint reset()");
        init(mCommandData);
    }

    /**
     * A null command or null print content leaves mPrintContent null and packageCount 1;
     * makePrintData dereferences both.
     */
    public void init(CommandData mCommandData) {
        CommonAPI.PrintLog(" LocalPrint init()");
        printTableID = (int) System.currentTimeMillis();// as local printer table id
        packageCount = 1;
        packageNo = 0;
        mPrintContent = null;
        printState = 0;
        printedPackageNo = 0;
        mCommandDataPrinting =mCommandData;
        if (mCommandDataPrinting != null && mCommandDataPrinting.getPrintContent()!= null) { //check not null.

            mPrintContent =  mCommandDataPrinting.getPrintContent();

            mPrintContent.countTotalDataSize();
            //check total count ,if more than max_size need to split into packages.
            if(mPrintContent.totalDataSize >MAX_DATA_SIZE){
                // Ceiling division: totalDataSize 60000 gives 60000/25600 = 2 with remainder 8800,
                // so 3 packages.
                packageCount = (int) (mPrintContent.totalDataSize / MAX_DATA_SIZE);
                if(mPrintContent.totalDataSize % MAX_DATA_SIZE >0){
                    packageCount = packageCount+1;
                    CommonAPI.PrintLog(" LocalPrint init() pkgCount="+packageCount);
                }
                // Texts are packed whole, so packing may need more packages than the division gives.
                packageCount = Math.max(packageCount, countPackages());
            }else {
                // Small jobs go out as one package, so the content and table ID are applied here.
                mCommandDataPrinting.setPrintContent(mPrintContent);
                mCommandDataPrinting.setPrintTableID(printTableID);
            }
        }

    }


    /**
     * Dry run of makePrintData's packing that counts packages without changing the list. Null
     * texts take no room. A text longer than MAX_DATA_SIZE is cut into chunks sized to the room
     * left, rounded down to a multiple of 4, and each chunk closes a package. For example, a
     * 60000-character text starting in an empty package leaves 34400 after one chunk, 8800 after
     * two, and then fits, giving 3.
     */
    private int countPackages() {
        int count = 1;
        int used = 0;
        if (mPrintContent.textList == null) {
            return count;
        }
        for (SubContent subContent : mPrintContent.textList) {
            if (subContent.getBasetext() == null) {
                continue;
            }
            int len = subContent.getBasetext().length();
            while (len > MAX_DATA_SIZE) {
                len -= ((MAX_DATA_SIZE - used) / 4) * 4;
                count++;
                used = 0;
            }
            // A text that fits joins the current package; otherwise it starts a new one.
            if (len + used <= MAX_DATA_SIZE) {
                used += len;
            } else {
                count++;
                used = len;
            }
        }
        return count;
    }

//returns the current print data again for reprinting.
    public CommandData makeRePrintData(){

        return mCommandDataPrinting;
    }

    /**
     * packageNo is capped at packageCount, so calls after the last package repeat the final
     * number.
     */
    public CommandData makePrintData() {
        List<SubContent> removeSubContents = new ArrayList<>();
        if (packageNo < packageCount) {
            packageNo = packageNo + 1;
        }
        //set package total count and current package no.
        mCommandDataPrinting.setPackageCount(packageCount);
        mCommandDataPrinting.setPackageNo(packageNo);
        mCommandDataPrinting.setPrintTableID(printTableID);

        PrintContent tmpPrintContent = new PrintContent();
        if (mPrintContent.textList != null &&  mPrintContent.textList.size()>0){
            int lengthCount = 0 ;

            for(SubContent subContent : mPrintContent.textList){
                    if(subContent.getBasetext()!=null) {
                        // Only texts longer than a whole package are split. A shorter text that
                        // merely overflows the current package falls to the else branch and is
                        // sent whole next time.
                        if (subContent.getBasetext().length() > MAX_DATA_SIZE) {

                            int remainingNumber = (MAX_DATA_SIZE - lengthCount);
                            //ensure the package size is an integer multiple of 4, because base64 always generates a 4-character block.
                            //4 base64 chars <==> 3 bytes.
                            remainingNumber = (remainingNumber / 4) * 4;
                            // The chunk copies the formatting fields so it prints with the same
                            // style as the text it was cut from.
                            SubContent subContent1 = new SubContent();
                            subContent1.setIconID(subContent.getIconID());
                            subContent1.setBold(subContent.getBold());
                            subContent1.setFontSize(subContent.getFontSize());
                            subContent1.setImageID(subContent.getImageID());
                            subContent1.setPrintType(subContent.getPrintType());
                            subContent1.setUnderline(subContent.getUnderline());
                            String tmpstr = subContent.getBasetext();
                            CommonAPI.PrintLog("image each package remainingNumber =" + remainingNumber);
                            subContent1.setBasetext(tmpstr.substring(0, remainingNumber));
                            // The original keeps the tail and stays in the list, so the next call
                            // continues from it.
                            subContent.setBasetext(tmpstr.substring(remainingNumber));

                            tmpPrintContent.addSubContent(subContent1);

                            mCommandDataPrinting.setPrintContent(tmpPrintContent);

                            // Only texts placed before the split are removed; removal waits until
                            // now because changing the list during the for-each loop is not
                            // allowed for the standard collections.
                            mPrintContent.textList.removeAll(removeSubContents);
                            return mCommandDataPrinting;

                        } else if ((subContent.getBasetext().length() + lengthCount) <= MAX_DATA_SIZE) {
                            lengthCount += subContent.getBasetext().length();
                            tmpPrintContent.addSubContent(subContent);
                            removeSubContents.add(subContent);
                        } else {

                            // The package ends here; this text stays in the list and leads the
                            // next package.
                            mCommandDataPrinting.setPrintContent(tmpPrintContent);
                            mPrintContent.textList.removeAll(removeSubContents);
                            return mCommandDataPrinting;
                        }
                    }else{
                        // Entries without basetext travel with the current package and take no
                        // room.
                        tmpPrintContent.addSubContent(subContent);
                        removeSubContents.add(subContent);
                    }
            }
            mPrintContent.textList.removeAll(removeSubContents);
        }

        // With an empty or null list this sends a package with no content.
        mCommandDataPrinting.setPrintContent(tmpPrintContent);
        return mCommandDataPrinting;

    }

    public CommandData getmCommandDataPrinting() {
        return mCommandDataPrinting;
    }

    public void setmCommandDataPrinting(CommandData mCommandDataPrinting) {
        this.mCommandDataPrinting = mCommandDataPrinting;
    }

    public int getPrintTableID() {
        return printTableID;
    }

    public void setPrintTableID(int printTableID) {
        this.printTableID = printTableID;
    }

    public int getPackageCount() {
        return packageCount;
    }

    public void setPackageCount(int packageCount) {
        this.packageCount = packageCount;
    }

    public int getPackageNo() {
        return packageNo;
    }

    public void setPackageNo(int packageNo) {
        this.packageNo = packageNo;
    }

    public PrintContent getmPrintContent() {
        return mPrintContent;
    }

    public void setmPrintContent(PrintContent mPrintContent) {
        this.mPrintContent = mPrintContent;
    }

    public int getPrintState() {
        return printState;
    }

    public void setPrintState(int printState) {
        this.printState = printState;
    }

    public int getPrintedPackageNo() {
        return printedPackageNo;
    }

    public void setPrintedPackageNo(int printedPackageNo) {
        this.printedPackageNo = printedPackageNo;
    }
}
