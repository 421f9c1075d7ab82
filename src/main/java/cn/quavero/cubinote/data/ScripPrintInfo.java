/*
 * Pairs a print-table id with a flag value; WebserviceReturnData.DecryptionData holds a list of
 * these as printStatus.
 */
package cn.quavero.cubinote.data;

public class ScripPrintInfo {
    private int printTableID;
    private int PrintFlag;

    public ScripPrintInfo(int printTableID, int flag) {
        this.printTableID = printTableID;
        PrintFlag = flag;
    }

    public int getPrintTableID() {
        return printTableID;
    }

    public void setPrintTableID(int printTableID) {
        this.printTableID = printTableID;
    }

    public int getFlag() {
        return PrintFlag;
    }

    public void setFlag(int flag) {
        PrintFlag = flag;
    }
}
