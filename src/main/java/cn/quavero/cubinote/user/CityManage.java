/*
 * Builds one shared instance that loads a bundled city JSON chosen by locale, parses it through
 * CityList and preselects the first city in citys; getCityStr reads the stream as UTF-8.
 */
package cn.quavero.cubinote.user;

import android.content.Context;

import cn.quavero.cubinote.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class CityManage {
     static final String URL = "http://pv.sohu.com/cityjson?ie=utf-8";
    Context mContext;
    public CityList cityListObj;
    public City citys;
    private static CityManage mCity;
    protected CityManage(Context context) {
        mContext = context;
        initData();

    }

    /**
     * Only the first call's Context is kept; later calls return the same instance and ignore
     * theirs.
     */
    public static CityManage getInstance(Context context) {
        if (mCity == null) {
            mCity = new CityManage(context);
        }
        return mCity;
    }

    public void initData() {
        InputStream is = null;
        // Only country code US selects the English file; every other country, including other
        // English-speaking ones, gets the default list.
        if (mContext.getResources().getConfiguration().locale.getCountry().equals("US")) {
            is = mContext.getResources().openRawResource(R.raw.city_en);
        } else {
            is = mContext.getResources().openRawResource(R.raw.city);
        }
        cityListObj = CityList.jsonStrToObj(getCityStr(is));
        //默认选择第一个
        if (cityListObj != null) {
            // Runs only when parsing succeeded; cityList must then hold at least one entry or
            // get(0) throws.
            citys = cityListObj.cityList.get(0);
        }
    }

    public static String getCityStr(InputStream is) {
        InputStreamReader inputReader = new InputStreamReader(is, StandardCharsets.UTF_8);
        BufferedReader bufReader = new BufferedReader(inputReader);
        String line = "";
        StringBuffer result = new StringBuffer();
        try {
            while ((line = bufReader.readLine()) != null) {
                // Lines are joined without their breaks; an IOException is printed and the text
                // read so far is returned.
                result.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
