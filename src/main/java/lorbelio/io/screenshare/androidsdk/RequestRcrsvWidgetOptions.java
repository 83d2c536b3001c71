/*
 * Reads ticket widget settings from the "replay-ticket" object of a JSON config into contact
 * methods, routing choices and a default integration. Parsing errors are swallowed, so the object
 * is always built, holding whatever was read before the failure. getSelectedRoutingOptions later
 * fills a blank routing integration from the default.
 */
package lorbelio.io.screenshare.androidsdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestRcrsvWidgetOptions extends RcrsvWidgetOptions {
    private List<String> contactMethods = new ArrayList<String>();
    private List<RequestRoutingOptions> routingOptions = new ArrayList<RequestRoutingOptions>();
    private String defaultIntegration;

    public RequestRcrsvWidgetOptions(JSONObject options) {
        super();
        try {
            final JSONObject replayTicketJson = options.getJSONObject("replay-ticket");
            // This local shadows the field, hence the this. prefix below. A missing key here
            // throws and ends parsing.
            final JSONArray contactMethods = replayTicketJson.getJSONArray("contactMethods");
            JSONArray routingOptions = new JSONArray();

            // routingOptions and defaultIntegration are optional. contactMethods is required.
            if (replayTicketJson.has("routingOptions")) { routingOptions = replayTicketJson.getJSONArray("routingOptions"); }
            if (replayTicketJson.has("defaultIntegration")) { this.defaultIntegration = replayTicketJson.getString("defaultIntegration"); }


            for (int i = 0; i < contactMethods.length(); i++) {
                this.contactMethods.add(contactMethods.getString(i));
            }

            for (int i = 0; i < routingOptions.length(); i++) {
                JSONObject routingOption = routingOptions.getJSONObject(i);
                // Entries lacking text or value are skipped; a missing integration stays "" so
                // getSelectedRoutingOptions can replace it later.
                String integration = "", text, value;
                if (!routingOption.has("text") || !routingOption.has("value")) { continue; }
                if (routingOption.has("integration")) { integration = routingOption.getString("integration"); }
                text = routingOption.getString("text"); value = routingOption.getString("value");
                (this.routingOptions).add(new RequestRoutingOptions(integration, text, value));
            }

        } catch (Exception ignore) {}
        // An empty list falls back to "email", also when reading stopped early.
        if (this.contactMethods.size() == 0) { this.contactMethods.add("email"); }
    }

    public List<String> getContactMethods() { return contactMethods; }
    public String getDefaultIntegration() { return defaultIntegration; }
    public List<RequestRoutingOptions> getRoutingOptions() { return routingOptions; }

    public String getContactMethod(int index) { return contactMethods.get(index); }
    /**
     * Writes the default into the stored option itself, so the change persists for later callers;
     * an out-of-range index throws IndexOutOfBoundsException.
     */
    public RequestRoutingOptions getSelectedRoutingOptions(int index) {
        RequestRoutingOptions option = routingOptions.get(index);
        if (option.getIntegration().isEmpty()) option.setIntegration(defaultIntegration);
        return option;
    }
}
