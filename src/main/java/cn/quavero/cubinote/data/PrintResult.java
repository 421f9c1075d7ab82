/*
 * Holds public int fields describing a print outcome; the nested Result class names success as 1
 * and failure as 0.
 */
package cn.quavero.cubinote.data;

public class  PrintResult extends BaseData {
	public int command;
	public int printerState;
	public int printTableID;
	public int packageCount;
	public int packageNo;
	public int result;
	public int busy;
	public class Result {
		public final static int PRINT_SUCCESS = 1;
		public final static  int PRINT_FAIL = 0;
	}
}
