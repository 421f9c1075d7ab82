/*
 * Reads the Chinese and English region lists from raw resources the same way CityManage does, and
 * checks they line up province by province. It also checks that CityList.jsonStrToObj gives null
 * for input that is not a JSON object.
 */
package cn.quavero.cubinote.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavero.cubinote.R;

/** The region lists (res/raw city and city_en) as CityManage reads them. */
@RunWith(RobolectricTestRunner.class)
public class RegionListTest {

    private static CityList read(int raw) {
        // Takes the same two steps as CityManage: the raw stream to a string, then the string to a
        // CityList.
        return CityList.jsonStrToObj(CityManage.getCityStr(RuntimeEnvironment.getApplication().getResources().openRawResource(raw)));
    }

    @Test
    public void bothListsGiveTheSameProvincesEachWithCities() {
        CityList chinese = read(R.raw.city);
        CityList english = read(R.raw.city_en);
        assertEquals(chinese.cityList.size(), english.cityList.size());
        for (int i = 0; i < english.cityList.size(); i++) {
            City province = english.cityList.get(i);
            assertFalse(province.getName(), province.getCities().isEmpty());
            // Provinces are matched by position, not by name, because the names differ between the
            // two languages.
            assertEquals(province.getName(), chinese.cityList.get(i).getCities().size(), province.getCities().size());
        }
        // Position 2 is Guangdong with Shenzhen second, the pair ProfileTest taps.
        assertEquals("Guangdong", english.cityList.get(2).getName());
        assertEquals("Shenzhen", english.cityList.get(2).getCities().get(1));
    }

    @Test
    public void textThatIsNoJsonObjectGivesNoList() {
        assertNull(CityList.jsonStrToObj(null));
        // A JSON array and a bare word both give null, as null input does.
        assertNull(CityList.jsonStrToObj("[{\"name\":\"Beijing\"}]"));
        assertNull(CityList.jsonStrToObj("cityList"));
    }
}
