/*
 * Returns localized UI strings from a German or an English resource bundle, choosing the bundle on
 * every call from the application's language setting.
 */
package solrenia.gui.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import solrenia.app.SolreNia;

public class Messages {

    private static ResourceBundle RESOURCE_BUNDLE_DE = ResourceBundle.getBundle("solrenia.gui.languages.solrenia_"
            + "de");

    private static ResourceBundle RESOURCE_BUNDLE_EN = ResourceBundle.getBundle("solrenia.gui.languages.solrenia_"
            + "en");
    

    private Messages() {
    }

    public static String getString(String key) {
        try {
            // Only the exact value "en" selects English; any other value uses German.
            if (SolreNia.getConfiguration().getProperty("language").equals("en")) {
                return RESOURCE_BUNDLE_EN.getString(key);
            } else {
                return RESOURCE_BUNDLE_DE.getString(key);
            }
        } catch (MissingResourceException e) {
            // A missing key comes back marked instead of failing, e.g. "GUIText.Foo" gives
            // "!GUIText.Foo!".
            return '!' + key + '!';
        }
    }
}
