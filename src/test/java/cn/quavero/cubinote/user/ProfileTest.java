/*
 * Walks from Me into the profile editor as Ann and changes each field, then checks both the ann
 * record and the texts the profile shows. Each sub-page is opened by its row and filled, then
 * confirmed with iv_right or tv_right; the city page takes no confirm tap. A second test answers
 * GetHobby with null and checks that the hobby page still opens empty. A third feeds a picked
 * picture and a cropped cut back through app.answer, then checks the upload and the red avatar on
 * Me.
 */
package cn.quavero.cubinote.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import cn.quavero.cubinote.R;
import host.AppDriver;
import host.Standins;
import standin.cloud.ProfileOps;

/** J41: Me → profile, each field changed on the server and shown; the avatar picked and uploaded. */
public class ProfileTest extends ProfileHost {

    @Test
    public void fieldsChangeOnTheServerAndShowOnTheProfile() {
        AppDriver app = logIn();
        app.tap("iv_user_pic");

        app.tap("rl_nickname");
        // Clearing the nickname first checks the empty case, where confirming must show the
        // nick_name_not_null error on the field.
        app.type("et_nick_name", "");
        app.tap("iv_right");
        assertEquals(text(R.string.nick_name_not_null), error(app, "et_nick_name"));
        app.type("et_nick_name", "Annie");
        app.tap("iv_right");

        app.tap("rl_sex");
        app.tap("Female");
        app.tap("iv_right");

        app.tap("rl_userage");
        ((DatePicker) app.view("datePicker")).updateDate(1990, 4, 1);
        app.tap("iv_right");

        app.tap("rl_cityname");
        // Province then city; no confirm tap follows, and the stored value joins the two with a
        // space.
        app.tap("Guangdong");
        app.tap("Shenzhen");

        app.tap("rl_occupation");
        app.tap("Engineer");
        app.tap("tv_right");

        app.tap("rl_hobby");
        ViewGroup shown = (ViewGroup) app.view("keywordsflow");
        // The two hobby labels are read from the first two shown tags rather than fixed, so the
        // test follows whatever list the page received.
        String first = ((TextView) shown.getChildAt(0)).getText().toString();
        String second = ((TextView) shown.getChildAt(1)).getText().toString();
        app.tap(first);
        app.tap(second);
        app.tap("tv_right");
        // Confirming the hobbies must land back on the profile editor.
        assertTrue(app.activity() instanceof UserEditActivity);

        assertEquals("Annie", ann.userName);
        // Female is stored as "0".
        assertEquals("0", ann.sex);
        assertEquals("1990-05-01", ann.userAge);
        assertEquals("Guangdong Shenzhen", ann.cityName);
        // Occupation and hobby IDs are 1-based indexes into the ProfileOps arrays, hence the - 1.
        assertEquals("Engineer", ProfileOps.OCCUPATIONS[ann.occupationID - 1]);
        assertEquals(Arrays.asList(first, second),
                Arrays.asList(ProfileOps.HOBBIES[ann.hobbyIDs.get(0) - 1], ProfileOps.HOBBIES[ann.hobbyIDs.get(1) - 1]));
        List<String> profile = app.texts();
        // The hobbies are shown joined by one space, in the order they were tapped.
        for (String shownValue : new String[] {"Annie", "Female", "1990-05-01", "Guangdong Shenzhen", "Engineer",
                first + " " + second}) {
            assertTrue(shownValue + " in " + profile, profile.contains(shownValue));
        }
    }

    @Test
    public void hobbyPageOpensWhenTheHobbyListDidNotCome() {
        // Answers GetHobby with null, so the hobby page receives no list.
        Standins.cloud().soap("GetHobby", call -> null);
        AppDriver app = logIn();
        app.tap("iv_user_pic");
        app.tap("rl_hobby");
        // With no list there are no tags, yet back must still return to the editor.
        assertEquals(0, ((ViewGroup) app.view("keywordsflow")).getChildCount());
        app.tap("iv_back");
        assertTrue(app.activity() instanceof UserEditActivity);
    }

    @Test
    public void pickedAvatarIsUploadedAndShown() throws Exception {
        AppDriver app = logIn();
        app.tap("iv_user_pic");
        app.tap("rl_pic");
        // dialog_two chooses the album, which must hand an ACTION_PICK intent to another app.
        app.tap("dialog_two");
        assertEquals(Intent.ACTION_PICK, app.otherApp().getAction());
        // The album hands back a red picture; the cropper writes its cut where the app asks.
        Bitmap red = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // -1 is Activity.RESULT_OK; the pick result carries a file Uri to the saved PNG.
        app.answer(-1, new Intent().setData(Uri.fromFile(picked)));
        // The crop request names where its output must go; writing a JPEG there supplies the cut.
        Uri cut = app.otherApp().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(cut)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A second OK result with an empty intent ends the crop, after which the upload's success
        // toast must appear.
        app.answer(-1, new Intent());
        assertEquals(text(R.string.user_pic_update_success), app.toast());
        assertNotNull(ann.picture);

        app.back();
        // Me shows the picture the stand-in now serves for Ann.
        Drawable head = ((ImageView) app.view("iv_user_pic")).getDrawable();
        Bitmap shown = ((BitmapDrawable) head).getBitmap();
        int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // The bounds allow for JPEG loss and scaling: red above 200 and green below 60 still mean
        // red, and the hex value is the failure message.
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.green(middle) < 60);
    }
}
