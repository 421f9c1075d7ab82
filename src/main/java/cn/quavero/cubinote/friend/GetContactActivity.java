/*
 * Opens the system contact picker as soon as the activity is created. When a contact comes back,
 * it reads the contact's display name and every phone number, strips formatting from each number,
 * and returns the collected Contact as JSON under KEY_CONTACT before finishing.
 */
package cn.quavero.cubinote.friend;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.Contact;

public class GetContactActivity extends Activity {

    public static final String KEY_CONTACT="KEY_CONTACT";

    private Contact mContact=new Contact();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // onActivityResult never checks this request code or the result code; it treats any
        // non-null data as the picked contact.
        startActivityForResult(intent, 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CommonAPI.PrintLog("GetContactActivity resultCode =" + resultCode + " requestCode=" + requestCode);
        ContentResolver cr = getContentResolver();

        // 组装结构化姓名
        if (data != null) {
            Uri contactData = data.getData();
            CommonAPI.PrintLog("GetContactActivity contactData =" + contactData);
            // The returned contact URI is queried, and only its first row is read.
            Cursor c = cr.query(contactData, null, null, null, null);

            if (c.moveToFirst()) {
                //id号
                String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                //在获取姓名
                String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                mContact.setName(name);
                CommonAPI.PrintLog("GetContactActivity name =" + c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));

                //用于获取姓名和电话号码
                int hasPhone = c.getInt(c.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // Phone rows are looked up in the CommonDataKinds.Phone table by contact id, and
                // each number is added to the Contact.
                if (hasPhone > 0) {
                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
                    for (phones.moveToFirst(); !phones.isAfterLast(); phones.moveToNext()) {
                        String phone = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // 去掉空格的手机号，把去掉+86和-的也要上传服务器
                        phone = phone.replace(" ", "");
                        phone = phone.replace("-", "");
                        // The replacements run in order and apply anywhere in the string. For
                        // example, "+86 123-4567" becomes "+86123-4567", then "+861234567", then
                        // "1234567". A number such as "+44 123" only loses its space and plus
                        // sign, giving "44123".
                        phone = phone.replace("+86", "");
                        phone = phone.replace("+", "");
                        mContact.addPhone(phone);

                    }
                    if (phones != null) {
                        phones.close();
                    }
                }
            }
            c.close();
        }

        Intent result=new Intent();
        result.putExtra(KEY_CONTACT, mContact.toJson());
        // The JSON is always attached; when no data came back, it holds an empty Contact and the
        // result is RESULT_CANCELED.
        setResult(data != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        finish();
    }
}
