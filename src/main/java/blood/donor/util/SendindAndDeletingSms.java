/*
 * Sends an SMS that names a blood group and deletes matching messages from the device inbox.
 * SendingSms gets a localized label from GetBlood, picks one of two texts by role and hands it to
 * the default SmsManager, reporting "true" or "false". deleteSMS walks the inbox content provider
 * and removes each message whose body and sender both match.
 */
package blood.donor.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

import blood.donor.R;

public class SendindAndDeletingSms {
    String flag = "false";

    //Sends an SMS mentioning the blood group to the given number
    public String SendingSms(Context con, String number, String group, String identify) {
        // The codes "1" to "128" map to a label; a label, which the search screens pass, is taken
        // as it is. Anything else leaves bdgroup empty, and the message is still sent without a group.
        String bdgroup = new GetBlood().getBloodGroup(group, con);
        // Repeats the code-to-label mapping for the eight codes; a label passed in as group
        // matches none of these branches, so the value from getBloodGroup is kept.
        if (group.equals("1")) {
            bdgroup = con.getResources().getString(R.string.ao);
        } else if (group.equals("2")) {
            bdgroup = con.getResources().getString(R.string.aoo);
        } else if (group.equals("4")) {
            bdgroup = con.getResources().getString(R.string.a);
        } else if (group.equals("8")) {
            bdgroup = con.getResources().getString(R.string.aa);
        } else if (group.equals("16")) {
            bdgroup = con.getResources().getString(R.string.ab);
        } else if (group.equals("32")) {
            bdgroup = con.getResources().getString(R.string.abb);
        } else if (group.equals("64")) {
            bdgroup = con.getResources().getString(R.string.aab);
        } else if (group.equals("128")) {
            bdgroup = con.getResources().getString(R.string.aabb);
        }
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // Only the exact string "RECIVER" selects the hi_i_have and bloodgroupif text; any
            // other identify value sends the hi_if_you and blood_please text. The label sits
            // between the two resource strings with no added spaces.
            if (identify.equals("RECIVER")) {
                smsManager.sendTextMessage(number, null, con.getResources().getString(R.string.hi_i_have) + bdgroup + con.getResources().getString(R.string.bloodgroupif), null, null);
            } else {
                smsManager.sendTextMessage(number, null, con.getResources().getString(R.string.hi_if_you) + bdgroup + con.getResources().getString(R.string.blood_please), null, null);
            }
        } catch (Exception ex) {
            System.out.println("Error:..." + ex.getMessage());
            // Any exception returns "false" before flag is set; "true" only means the text reached
            // SmsManager, as no sent or delivery intents are passed.
            return "false";
        }
        flag = "true";
        System.out.println("Sending sms:...");
        return flag;
    }

    //Deletes inbox messages from the given number whose body matches the given message
    public void deleteSMS(Context context, String message, String number) {
        Cursor c = null;
        try {
            Toast.makeText(context, context.getResources().getString(R.string.deleting_sms), 2000).show();

            Uri uriSms = Uri.parse("content://sms/inbox");
            c = context.getContentResolver().query(uriSms,
                    new String[]{"_id", "thread_id", "address", "person", "date",
                            "body"}, null, null, null);

            // moveToFirst is false for an empty inbox, so the loop body runs only when at least
            // one row exists.
            if (c != null && c.moveToFirst()) {
                do {
                    long id = c.getLong(0);
                    long threadId = c.getLong(1);
                    String address = c.getString(2);
                    String body = c.getString(5);

                    // Both are exact comparisons: number must equal the stored address string, and
                    // a null address throws into the catch below.
                    if (message.equals(body) && address.equals(number)) {
                        Toast.makeText(context, context.getResources().getString(R.string.deleting_sms_with) + threadId, 2000).show();
                        context.getContentResolver().delete(Uri.parse("content://sms/" + id), null, null);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.could_not) + e.getMessage(), 2000).show();
        } finally {
            if (c != null) c.close();
        }
    }
}
