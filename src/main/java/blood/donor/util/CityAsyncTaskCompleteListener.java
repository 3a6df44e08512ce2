package blood.donor.util;

import java.util.HashMap;
import java.util.List;

//The interface CityAsyncTaskCompleteListener  onCityTaskComplete which gets the result from another class
public interface CityAsyncTaskCompleteListener {
    void onCityTaskComplete(String result);

    /**
     * Receives parsed rows as a list of string maps, tagged by type.
     */
    void onCityTaskComplete(List<HashMap<String, String>> hashmap_List, String type);

}
