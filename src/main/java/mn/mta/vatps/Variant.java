/*
 * Keeps text values by trimmed key in a Hashtable and converts them on read into dates, numbers or
 * strings. Writers turn a null value into an empty string or 0.0, and readers give a default when
 * a key is absent. Number readers strip one leading type letter before parsing.
 */
package mn.mta.vatps;

import java.util.Hashtable;

public class Variant {

    /**
     * Hashtable rejects null keys and null values, so each writer returns on a null key and
     * replaces a null value.
     */
    Hashtable<String, String> items = new Hashtable<>();

    public Variant() {}

    public int size() {
        return this.items.size();
    }

    /**
     * Picks the key that put uses when the key already exists; returning it unchanged makes a
     * repeated put replace the old value.
     */
    public String nextKey(String key) {
        return key;
    }

    public void put(String key, String value) {
        if(key == null) {
            return;
        }
        String val = value;
        if(val == null) {
            val = "";
        }
        String nKey;
        // Presence is tested on the untrimmed key but storage uses the trimmed one, so put(" a",
        // x) finds nothing and still replaces the value under "a".
        if(this.items.containsKey(key)) {
            nKey=this.nextKey(key);
        }
        else {
            nKey = key;
        }
        this.items.put(nKey.trim(), val);
    }

    public void put_append(String key, String value) {
        if(key == null) {
            return;
        }
        String val = value;
        if(val == null) {
            val = "";
        }

        // Appends with no separator: appending "a" and then "b" to one key leaves "ab".
        if(this.items.containsKey(key.trim())) {
            String prevVal = this.items.get(key.trim());
            this.items.put(key.trim(), prevVal + val);
        }
        else {
            this.items.put(key.trim(), val);
        }
    }

    public void put(String key, Float value) {
        if(key == null) {
            return;
        }
        Float val = value;
        if(val == null) {
            val = 0F;
        }

        String nKey;
        if(this.items.containsKey(key)) {
            nKey=this.nextKey(key);
        }
        else {
            nKey = key;
        }
        // Stored as Float.toString text, so 1.5F becomes "1.5" and a null value becomes "0.0".
        this.items.put(nKey.trim(), val.toString());
    }

    public boolean found(String key)
    {
        if(this.items.containsKey(key) == true)
        {
            return true;
        }
        return false;
    }

    public String get(String key)
    {
        if(this.items.containsKey(key) == true)
        {
            return this.items.get(key);
        }

        return "";
    }

    public String getDate(String key)
    {
        if(this.items.containsKey(key) == true)
        {
            String date = this.items.get(key);

            // A 16-character value returns its first 10 characters; a 7-character value comes back
            // whole.
            if(date.length() < 10) {
                return date;
            }
            return date.substring(0, 10);
        }
        return "";
    }

    public long getLong(String key)
    {
        if(this.items.containsKey(key) == true)
        {
            String v = this.items.get(key);
            // An empty stored value gives 0. One leading 'i' is dropped, so "i42" parses to
            // 42, and non-numeric text throws NumberFormatException.
            if(v.length() == 0) {
                return 0;
            }
            char ch = v.charAt(0);
            if(ch == 'i')
            {
                v = v.substring(1, v.length());
            }
            return Long.parseLong(v);
        }
        return 0;
    }

    public int getInt(String key)
    {
        if(this.items.containsKey(key) == true)
        {
            String v = this.items.get(key);
            if(v.length() == 0) {
                return 0;
            }
            char ch = v.charAt(0);
            if(ch == 'i')
            {
                v = v.substring(1, v.length());
            }
            // Parses like getLong, but values outside int range throw NumberFormatException.
            return Integer.parseInt(v);
        }
        return 0;
    }

    public float getFloat(String key)
    {
        if(this.items.containsKey(key) == true)
        {
            String v = this.items.get(key);
            // An empty stored value gives 0. One leading 'f' is dropped, so "f1.5" gives 1.5.
            if(v.length() == 0) {
                return 0F;
            }
            char ch = v.charAt(0);
            if(ch == 'f')
            {
                v = v.substring(1, v.length());
            }
            return Float.parseFloat(v);
        }
        return 0F;
    }

    public String getString(String key)
    {
        if(this.items.containsKey(key) == true)
        {
            String v = this.items.get(key);
            if(v == null) {
                v = "";
            }
            // An empty value becomes one space so charAt(0) has a character to read, and the
            // caller gets " ".
            if(v.length() == 0) {
                v = " ";
            }
            char ch = v.charAt(0);
            // Drops one leading 's': "sabc" gives "abc", and "s" alone gives an empty string.
            if(ch == 's')
            {
                v = v.substring(1, v.length());
            }
            return v;
        }
        // A missing key returns the key itself, so getString("title") gives "title" when nothing
        // was stored.
        return key;
    }
}
