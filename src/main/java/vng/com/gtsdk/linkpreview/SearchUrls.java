package vng.com.gtsdk.linkpreview;

import java.net.URL;
import java.util.ArrayList;

/**
 * Finds URLs by splitting text on single spaces and keeping each token that java.net.URL accepts.
 */
public class SearchUrls {
    /**
     * Options for matcher behaviour
     */
    public static final int ALL = 0x0000; //!< Looking for all urls and return an array
    public static final int FIRST = 0x0001; //!< Break up matching process on the first occurrence


    /**
     * Returns all urls that matched on the given text</p>
     *
     * @param text    - Text to search for matches on.
     *
     * @return Array of urls.
     */
    public static ArrayList<String> matches(String text){
        return matches(text, ALL);
    }

    /**
     * Returns the urls that matched on the given text</p>
     *
     * @param text    - Text to search for matches on.
     * @param options - Specify what type of matching you want (ALL or FIRST).
     *                By default the ALL (0) option is set.
     *
     * @return Array of urls.
     */
    public static ArrayList<String> matches(String text, int options){
        ArrayList<String> urls = new ArrayList<String>();

        // Tabs and newlines are not separators, so they stay inside tokens. Punctuation touching a
        // URL is kept, and repeated spaces give empty tokens that fail to parse.
        String[] tokens = text.split(" ");
        for(String token : tokens){
            try {
                URL url = new URL(token);
                // A token that fails to parse, for example one with no known protocol, is skipped.
                urls.add(url.toString());
            } catch(Exception ignored) {}

            // FIRST stops after the first URL found. Any other value behaves as ALL.
            if(options == FIRST){
                if(urls.size() > 0)
                    break;
            }
        }
        return urls;
    }
}
