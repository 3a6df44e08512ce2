/*
 * Holds one shared email, name and phone number reached through getInstance; setData replaces all
 * three together, and each getter returns null until the first setData call.
 */
package blood.donor.util;

public class DataHolder {
    private static final DataHolder holder = new DataHolder();
    private String email;
    private String name;
    private String phonenumber;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setData(String email, String name, String phonenumber) {
        this.phonenumber = phonenumber;
        this.name = name;
        this.email = email;
    }

    public static DataHolder getInstance() {
        return holder;
    }

}
