/*
 * Turns a blood group, given either as a code from "1" to "128" or as the localized label itself,
 * into that label or into a donate or receive message, reading every string from the Context's
 * resources. Both methods test the groups in the same order and return an empty string when
 * nothing matches.
 */
package blood.donor.util;

import android.content.Context;

import blood.donor.R;

public class GetBlood {

    //To get the blood group and also dependendency on language
    public String getBloodGroup(String group, Context con) {
        // Stays empty when group matches neither a code nor a label, so callers get "" rather than
        // null.
        String value = "";
        // Accepting the label as well as the code lets a value already turned into a label pass
        // through unchanged; for example "4" and the R.string.a text both yield the R.string.a
        // text. A null group throws NullPointerException, since equals is called on it.
        if (group.equals("1") || group.equals(con.getResources().getString(R.string.ao))) {
            value = con.getResources().getString(R.string.ao);
        } else if (group.equals("2") || group.equals(con.getResources().getString(R.string.aoo))) {
            value = con.getResources().getString(R.string.aoo);
        } else if (group.equals("4") || group.equals(con.getResources().getString(R.string.a))) {
            value = con.getResources().getString(R.string.a);
        } else if (group.equals("8") || group.equals(con.getResources().getString(R.string.aa))) {
            value = con.getResources().getString(R.string.aa);
        } else if (group.equals("16") || group.equals(con.getResources().getString(R.string.ab))) {
            value = con.getResources().getString(R.string.ab);
        } else if (group.equals("32") || group.equals(con.getResources().getString(R.string.abb))) {
            value = con.getResources().getString(R.string.abb);
        } else if (group.equals("64") || group.equals(con.getResources().getString(R.string.aab))) {
            value = con.getResources().getString(R.string.aab);
        } else if (group.equals("128") || group.equals(con.getResources().getString(R.string.aabb))) {
            value = con.getResources().getString(R.string.aabb);
        }
        // Returns the label text, so passing this result back in as group returns the same text.
        return value;
    }



    //Based on the blood group this method will tell which groups the user can donate to or receive from
    public String getBloodGroupSlogan(String group, String userIdentification, Context con) {
        // Empty when the group is unrecognized; the role check below is never reached then.
        String value = "";
        if (group.equals("1") || group.equals(con.getResources().getString(R.string.ao))) {
            // Only the exact string "DONOR" picks the donate message; any other value, including
            // lowercase or a misspelled role, gets the receive message. For example group "2" with
            // "DONOR" gives R.string.candonatetoeveryone, and with "RECIVER" gives
            // R.string.canreceivefrom7.
            if (userIdentification.equals("DONOR")) {
                value = con.getResources().getString(R.string.candonatet7);
            } else {
                value = con.getResources().getString(R.string.canreceivefrom6);
            }
        } else if (group.equals("2") || group.equals(con.getResources().getString(R.string.aoo))) {
            if (userIdentification.equals("DONOR")) {
                value = con.getResources().getString(R.string.candonatetoeveryone);
            } else {
                value = con.getResources().getString(R.string.canreceivefrom7);
            }
        } else if (group.equals("4") || group.equals(con.getResources().getString(R.string.a))) {
            if (userIdentification.equals("DONOR")) {
                value = con.getResources().getString(R.string.candonateto1);
            } else {
                value = con.getResources().getString(R.string.canreceivefrom1);
            }
        } else if (group.equals("8") || group.equals(con.getResources().getString(R.string.aa))) {
            if (userIdentification.equals("DONOR")) {
                value = con.getResources().getString(R.string.candonateto2);
            } else {
                value = con.getResources().getString(R.string.canreceivefrom8);
            }
        } else if (group.equals("16") || group.equals(con.getResources().getString(R.string.ab))) {
            if (userIdentification.equals("DONOR")) {
                value = con.getResources().getString(R.string.candonateto3);
            } else {
                value = con.getResources().getString(R.string.canreceivefrom3);
            }
        } else if (group.equals("32") || group.equals(con.getResources().getString(R.string.abb))) {
            if (userIdentification.equals("DONOR")) {
                value = con.getResources().getString(R.string.candonateto4);
            } else {
                value = con.getResources().getString(R.string.canreceivefrom4);
            }
        } else if (group.equals("64") || group.equals(con.getResources().getString(R.string.aab))) {
            if (userIdentification.equals("DONOR")) {
                value = con.getResources().getString(R.string.candonateto5);
            } else {
                value = con.getResources().getString(R.string.can_receive_from);
            }
        } else if (group.equals("128") || group.equals(con.getResources().getString(R.string.aabb))) {
            if (userIdentification.equals("DONOR")) {
                value = con.getResources().getString(R.string.candonateto6);
            } else {
                value = con.getResources().getString(R.string.canreceivefrom5);
            }
        }
        // Returns the value chosen above; a group that matched no branch, or an empty group,
        // yields an empty string whatever userIdentification is.
        return value;
    }

}
