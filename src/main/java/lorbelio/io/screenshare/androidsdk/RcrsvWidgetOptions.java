/*
 * Classifies widget option JSON as "replay-ticket" when that key is present, otherwise "none".
 */
package lorbelio.io.screenshare.androidsdk;

import org.json.JSONObject;

public class RcrsvWidgetOptions {
    static String getWidgetOptionsType(JSONObject optionData) throws Exception {
        if (optionData.has("replay-ticket")) {
            return "replay-ticket";
        } else {
            return "none";
        }
    }
}
