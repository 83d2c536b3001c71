/*
 * Mutable holder for one routing choice: its text, value and integration, where the integration is
 * "" when the config gave none, until getSelectedRoutingOptions fills it.
 */
package lorbelio.io.screenshare.androidsdk;

public class RequestRoutingOptions {
    private String integration, text, value;

    public RequestRoutingOptions(String integration, String text, String value) {
        this.integration = integration; this.text = text; this.value = value;
    }

    public String getIntegration() { return integration; }
    public String getText() { return text; }
    public String getValue() { return value; }
    public void setIntegration(String integration) { this.integration = integration; }
    public void setText(String text) { this.text = text; }
    public void setValue(String value) { this.value = value; }
}
