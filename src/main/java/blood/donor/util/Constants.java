package blood.donor.util;

/**
 * This interface represents the all the constants required for webservices
 */
public interface Constants {

    /**
     * Base web service address; it already ends with a slash.
     */
    String aws_url = "https://webservice.example/app/apis/";


}
