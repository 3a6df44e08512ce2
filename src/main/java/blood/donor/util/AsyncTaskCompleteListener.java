package blood.donor.util;

import java.util.HashMap;
import java.util.List;

//The interface AsyncTaskCompleteListener  onTaskComplete which gets the result from another class
public interface AsyncTaskCompleteListener {
    void onTaskComplete(String result);

    /**
     * Overload that also passes a type string, so one listener can tell result kinds apart.
     */
    void onTaskComplete(String result, String type);

    void onTaskComplete(List<HashMap<String, String>> hashmap_List, String type);

}
