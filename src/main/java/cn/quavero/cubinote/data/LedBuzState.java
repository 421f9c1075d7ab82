/*
 * Holds led, buz, speed and btstate integers plus a btpincode string as plain mutable fields with
 * getters and setters; btpincode starts as an empty string, so getBtPinCode returns non-null until
 * a caller sets null.
 */
package cn.quavero.cubinote.data;

public class LedBuzState extends BaseData{
	int led;
	int buz;
	int speed;
	int btstate;
	String btpincode = "";

	public int getLed() {
		return led;
	}

	public void setLed(int led) {
		this.led = led;
	}

	public int getBuz() {
		return buz;
	}

	public void setBuz(int buz) {
		this.buz = buz;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getBtstate() {
		return btstate;
	}

	public void setBtstate(int btstate) {
		this.btstate = btstate;
	}

	public String getBtPinCode() {
		return btpincode;
	}

	public void setBtPinCode(String btpincode) {
		this.btpincode = btpincode;
	}
}
