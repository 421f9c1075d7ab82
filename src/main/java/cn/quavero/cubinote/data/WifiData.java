/*
 * Holds one scanned Wi-Fi network's SSID, password, MAC, frequency and capabilities text. From
 * that text it derives a numeric security level, a cipher code and a WifiAdmin cipher type, and
 * from the frequency it derives a 2.4 GHz channel number. Each of these methods matches the
 * capabilities string by substring, so capabilities must be set before any of them is asked for a
 * value.
 */
package cn.quavero.cubinote.data;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WifiData extends BaseData
{
    public String capabilities;
    public int frequency;
    public String ssid;
    public String passwd;
    public String mac;
    public int wifiCipherType = 1;
    boolean isChecked = false;
    /**
     * Channel lookup table: index i holds the centre frequency in MHz of channel i. Index 0 holds
     * a 0 placeholder, so channel 1 (2412) sits at index 1 and channel 14 (2484) at index 14.
     */
    private ArrayList<Integer> channelsFrequency;
    public WifiData(String ssid)
    {
        Integer c[] = { 0, 2412, 2417, 2422, 2427, 2432, 2437, 2442, 2447, 2452, 2457, 2462, 2467, 2472, 2484 };
        channelsFrequency = new ArrayList<Integer>(Arrays.asList(c));
        this.ssid = ssid;
    }
    public WifiData(String ssid, String mac)
    {
        Integer c[] = { 0, 2412, 2417, 2422, 2427, 2432, 2437, 2442, 2447, 2452, 2457, 2462, 2467, 2472, 2484 };
        channelsFrequency = new ArrayList<Integer>(Arrays.asList(c));
        this.ssid = ssid;
        this.mac = mac;
    }
    public int getSecurityByCapabilities(){
        CommonAPI.PrintLog("getSecurityByCapabilities="+capabilities);

        if(this.capabilities == null){
            return 0;
        }

        // WPA2 is tested before WPA because any string containing WPA2 also contains WPA;
        // "[WPA2-PSK-CCMP][ESS]" gives 4, not 3.
        if(this.capabilities.contains("WPA2")){
            return 4;
        }else if(this.capabilities.contains("WPA")){
            return 3;
        }else    if(this.capabilities.contains("WEP")){
            return 1;
        }else{
            return 0;
        }
    }
    public int getChannelFromFrequency(){
        // indexOf boxes the int and compares by equals, so 2437 gives 6; a frequency absent from
        // the table, such as any 5 GHz one, gives -1.
        return channelsFrequency.indexOf(frequency);

    }
    /**
     * Null or WPA gives 1, WEP gives 0, and ESS without either gives 2; a string matching none
     * leaves the current value as it was. "[WEP][ESS]" yields 0 because WEP is tested before ESS.
     */
    public void setWifiCipherType(){

        if(this.capabilities == null){
            wifiCipherType = 1;

        }else   if(this.capabilities.contains("WPA")){
            wifiCipherType = 1;
        }else if(this.capabilities.contains("WEP")){
            wifiCipherType = 0;
        }else if(this.capabilities.contains("ESS")) {
            wifiCipherType = 2;
        }


    }

    @Override
    public String toString() {
        return "WifiData [frequency=" + frequency + ", ssid=" + ssid
                + ", passwd=" + passwd + ", mac=" + mac + ", capabilities="
                + capabilities + ", wifiCipherType=" + wifiCipherType
                + ", isChecked=" + isChecked + ", channelsFrequency="
                + channelsFrequency + "]";
    }

    /**
     * Same test order as setWifiCipherType, but null maps to WPA and any string with neither WPA
     * nor WEP falls to WIFICIPHER_NOPASS, whether or not it contains ESS.
     */
    public WifiAdmin.WifiCipherType getWifiCipherType(){
        CommonAPI.PrintLog("capabilities="+capabilities);
        if(this.capabilities == null){
            return WifiAdmin.WifiCipherType.WIFICIPHER_WPA;

        }else   if(this.capabilities.contains("WPA")){
            return WifiAdmin.WifiCipherType.WIFICIPHER_WPA;
        }else if(this.capabilities.contains("WEP")) {
            return   WifiAdmin.WifiCipherType.WIFICIPHER_WEP;
        }else
        {
            return WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS;
        }

    }

    public String getSsid()
    {
        return ssid;
    }
    public void setSsid(String ssid)
    {
        this.ssid = ssid;
    }
    public String getPasswd()
    {
        return passwd;
    }
    public void setPasswd(String passwd)
    {
        this.passwd = passwd;
    }
    public boolean isChecked()
    {
        return isChecked;
    }
    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }

}
