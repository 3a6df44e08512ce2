package blood.donor.util;

/**
 * This interface represents the all the constants required for webservices
 */
public interface Constants {

    /**
     * Base web service address; it already ends with a slash. The system property
     * blood.donor.backend replaces it, e.g. to point the app at a local server.
     */
    String aws_url = System.getProperty("blood.donor.backend", "https://webservice.example/app/apis/");


}
