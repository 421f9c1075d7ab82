/*
 * Stores a contact's name and phone numbers, and renders the numbers either as a comma-joined
 * string or as a small JSON object.
 */
package cn.quavero.cubinote.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class Contact extends BaseData {
    String name;
    /**
     * Starts empty, never null; getPhones returns this same list, so changes made through it
     * change the contact.
     */
    ArrayList<String> phones = new ArrayList<String>();

    public void addPhone(String pn) {
        phones.add(pn);
    }

    public ArrayList<String> getPhones() {
        return this.phones;
    }

    /**
     * Wraps Gson's array in a phones object, e.g. ["123","456"] becomes {"phones":["123","456"]}.
     */
    public String getPhonesByJsonString() {

        String str = "{\"phones\":";
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return str + gson.toJson(phones) + "}";
    }

    public String getName() {
        return this.name;
    }

    /**
     * Joins with commas and no spaces: 123 and 456 give "123,456", and an empty list gives "".
     */
    public String getPhonesByString() {

        String str = "";

        if (!phones.isEmpty()) {

            str += phones.get(0);

            for (int i = 1; i < phones.size(); i++) {
                str += "," + phones.get(i);
            }
        }

        return str;
    }

    public void setName(String s) {
        this.name = s;
    }

}
