/*
 * Response from the web service: the date and the data payload kept as strings, plus the
 * DecryptionData shape for decoded results. DecryptionData gathers fields for many kinds of reply,
 * from users, devices and messages to subscriptions, templates and print status. A given reply
 * fills only the fields that apply to it.
 */
package cn.quavero.cubinote.data;

import cn.quavero.cubinote.gugucircle.view.GGQGoodResult;
import cn.quavero.cubinote.gugucircle.view.SharePictureData;
import cn.quavero.cubinote.notebook.Font;
import cn.quavero.cubinote.quickprint.databean.DeviceTemplateInfo;
import cn.quavero.cubinote.quickprint.databean.TemplateInfo;
import cn.quavero.cubinote.subscribe.Config;
import cn.quavero.cubinote.user.Hobby;
import cn.quavero.cubinote.user.Occupation;

import java.util.ArrayList;
import java.util.List;

public class WebserviceReturnData extends BaseData {
    public String sysDate;
    public String data;


    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public DecryptionData getDecryptionData() {
        return null;
    }

    public class DecryptionData extends BaseData {
        /**
         * Starts at 0, so a decoded reply that carries no code keeps 0.
         */
        public int code = 0;                      //后台返回码
        public String result;
        public String url;
        public GuGuUser user;
        public AppVersion version;
        public Device device;
        /**
         * Typed as Device, the same as the device field, but held under the state key.
         */
        public Device state;
        public SharePictureData ggqShare;
        public ArrayList<Occupation> occupations;
        public ArrayList<Font> fonts;
        public ArrayList<SharePictureData> ggqShares;
        public ArrayList<Hobby> hobby;
        public String date;
        public String smartGuid;
        public ArrayList<Message> msgList;
        public ArrayList<Friend> users;
        public ArrayList<Device> devices;
        public int PrintContentID;
        /**
         * Holds one ScripPrintInfo per print-table entry, pairing its id with a flag.
         */
        public List<ScripPrintInfo> printStatus;
        public ArrayList<Subscribe> subscribeList;         //素材列表
        public ArrayList<SubscribeImage> imgs;           //加载素材图片列表
        public ArrayList<Config.SubscribeConfig> config;                //订阅信息
        public ServerIp server;

        public ArrayList<Advertisement> advertisements;


        public String sysDate;
        public int userId;
        public int openType;
        public List<DeviceTemplateInfo> DeviceList;
        //用于开关灯/蜂鸣器的返回信息
        public LedBuzState setResult;
        public ArrayList<KeyPrintData> resultJson;
        public int command;
        public String remark;
        public String userCode;
        public String userName;
        public int slipId;
        public GGQGoodResult ggqGood;//故故圈点赞信息
        public List<TemplateInfo> templateList;

        @Override
        public String toString() {
            // Covers only some of the fields; fields such as devices' state, printStatus,
            // templateList and ggqShares are left out of the text.
            return "DecryptionData [code=" + code + ", result=" + result
                    + ", url=" + url + ", user=" + user + ", version="
                    + version + ", occupations=" + occupations + ", hobbys="
                    + hobby + ", date=" + date + ", msgList=" + msgList
                    + ", users=" + users + ", devices=" + devices
                    + ", subscribeList=" + subscribeList + ", imgs=" + imgs
                    + ", config=" + config + ", server=" + server
                    + ", setResult=" + setResult + "]";
        }


    }
}
