/*
 * Holds the settings for one sharing session. The caller supplies the embed token, sharing scope
 * and options; endpoint URLs, auth token, session id and audio/video modes are filled in later
 * from parsed server data. getEmbedUrlVerifyRoute builds the verification URL from the embed host
 * and token. The embed host and each endpoint URL are normalised to end in a slash, so paths can
 * be appended directly.
 */
package lorbelio.io.screenshare.androidsdk;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/*
 * ****************
 * Begin Session Logistics
 * ****************
 */

@SuppressWarnings("WeakerAccess")
public class RcrsvConfiguration implements Serializable {
    /**
     * Fixed values sent as the domain and ui query parameters of the verify route.
     */
    private final String domain = "android.sdk";
    private final String ui = "android-sdk";
    private String authToken;
    private String sessionId = null;
    private String embed;
    private String embedHost = "https://embed.vendor.example/";
    private String environment;
    private String finalGuestEndMsg = "";
    private String sessionTimeOutMsg = "";

    public boolean getShouldBePublicSession() {
        return shouldBePublicSession;
    }

    public void setShouldBePublicSession(boolean shouldBePublicSession) {
        this.shouldBePublicSession = shouldBePublicSession;
    }

    public boolean getShouldGenerateJoinCode() {
        return shouldGenerateJoinCode;
    }

    public void setShouldGenerateJoinCode(boolean shouldGenerateJoinCode) {
        this.shouldGenerateJoinCode = shouldGenerateJoinCode;
    }

    private boolean shouldEndWhenGuestsLeave = true;
    private boolean shouldBePublicSession = false;

    private boolean shouldGenerateJoinCode = true;
    private RcrsvDeviceSharingScope shareEntireDevice;
    /**
     * Layout resource id of the pointer view; it defaults to pointer_image and setPointerId
     * replaces it.
     */
    private int pointerId = R.layout.pointer_image;
    private RcrsvWidgetOptions rcrsvWidgetOptions;
    private boolean shouldShowToastNotifications = true;

    public String getFinalGuestEndMsg() {
        return finalGuestEndMsg;
    }

    public void setFinalGuestEndMsg(String finalGuestEndMsg) {
        this.finalGuestEndMsg = finalGuestEndMsg;
    }

    public boolean isShouldShowToastNotifications() {
        return shouldShowToastNotifications;
    }

    /*
     * ****************
     * Begin endpoints
     * ****************
     */

    // base urls
    private String hostUrl;
    private String renderMasterUrl;
    private String assetsUrl;
    private String replayerUrl;

    /**
     * Defaults that stay in place until setAudioVideoMode and setVideoMode map received strings.
     */
    RcrsvAudioVideoModeOptions audioVideoMode = RcrsvAudioVideoModeOptions.none;
    RcrsvVideoModeOptions videoMode = RcrsvVideoModeOptions.agentOnly;

    public String getSessionTimeOutMsg() {
        return sessionTimeOutMsg;
    }

    public void setSessionTimeOutMsg(String sessionTimeOutMsg) {
        this.sessionTimeOutMsg = sessionTimeOutMsg;
    }

    public RcrsvConfiguration(String token, RcrsvDeviceSharingScope sharingScope) {
        this.embed = token;
        this.environment = null;
        this.shareEntireDevice = sharingScope;
    }
    /**
     * Same as the two-argument constructor, but also sets the toast flag. A null Boolean throws
     * when it is unboxed into the primitive field.
     */
    public RcrsvConfiguration(String token, RcrsvDeviceSharingScope sharingScope, Boolean showNotifications){
        this.embed = token;
        this.environment = null;
        this.shareEntireDevice = sharingScope;
        this.shouldShowToastNotifications = showNotifications;
    }

    public void setShareEntireDevice(RcrsvDeviceSharingScope shareEntireDevice) {
        this.shareEntireDevice = shareEntireDevice;
    }

    public String getEmbed() {
        return embed;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String env) {
        this.environment = env;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setEmbedHost(String embedHost) {
        this.embedHost = embedHost;
        // A host without a trailing slash gets one, so getEmbedUrlVerifyRoute's "verify?..."
        // follows a slash. A null argument is stored first and then throws a NullPointerException.
        if (!embedHost.endsWith("/")) this.embedHost += "/";
    }

    public void setShouldEndWhenGuestsLeave(boolean shouldEndWhenGuestsLeave) {
        this.shouldEndWhenGuestsLeave = shouldEndWhenGuestsLeave;
    }


    public boolean shouldShareEntireDevice() {
        // Only the ShareEntireDevice scope counts; a null scope returns false.
        return (this.shareEntireDevice == RcrsvDeviceSharingScope.ShareEntireDevice);
    }

    public void setPointerId(int pointerId) {
        this.pointerId = pointerId;
    }

    public int getPointerId() {
        return pointerId;
    }

    // This method should be used only after accepting input to widget options. Input validation is done here.
    public void setRcrsvWidgetOptions(JSONObject widgetOptions) {
        // Options are kept only for the "replay-ticket" type, wrapped in
        // RequestRcrsvWidgetOptions. Any other type, or any exception while reading or building
        // them, leaves the field null.
        try {
            String type = RcrsvWidgetOptions.getWidgetOptionsType(widgetOptions);
            if (type.equals("replay-ticket")) {
                this.rcrsvWidgetOptions = new RequestRcrsvWidgetOptions(widgetOptions);
            } else {
                this.rcrsvWidgetOptions = null;
            }
        } catch (Exception e) {
            this.rcrsvWidgetOptions = null;
        }
    }

    public RcrsvWidgetOptions getRcrsvWidgetOptions() {
        return this.rcrsvWidgetOptions;
    }

    /*
     * ****************
     * End Session Logistics
     * ****************
     */


    /*
     * ****************
     * Begin Parsing Output
     * ****************
     */

    String getHostUrl() {
        return this.hostUrl;
    }
    boolean getShouldEndWhenGuestsLeave() { return this.shouldEndWhenGuestsLeave; }
    String getRenderMasterUrl() {
        return this.renderMasterUrl;
    }
    String getReplayerUrl() {
        return this.replayerUrl;
    }

    String getDomain() {
        return domain;
    }

    String getUi() {
        return ui;
    }
    String getAssetsUrl() {
        return this.assetsUrl;
    }

    String getEmbedUrlVerifyRoute() {
        // Example: token t with environment prod gives embedHost +
        // "verify?token=t&domain=android.sdk&ui=android-sdk&env=prod". With no environment, the
        // string ends in a bare "&".
        return String.format(embedHost + "verify?token=%s&domain=%s&ui=%s&%s",
                embed,
                this.getDomain(),
                this.getUi(),
                environment == null ? "" : "env=" + this.environment
        );
    }

    String getAuthToken() {
        return authToken;
    }

    void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * A missing key makes getString throw; the error is logged and rethrown. Fields assigned
     * before the failing key keep their new values and miss the slash normalisation.
     */
    void setEndpointUrls(JSONObject endpoints) throws Exception {
        try {
            this.hostUrl = endpoints.getString("host");
            this.renderMasterUrl = endpoints.getString("renderMaster");
            this.assetsUrl = endpoints.getString("assets");
            this.replayerUrl = endpoints.getString("replayer");
            verifyUrlsEndWithSlash();
        } catch (Exception e) {
            Log.d("Rcrsv_Debug", "Error parsing endpoints object");
            e.printStackTrace();
            throw e;
        }
    }

    private void verifyUrlsEndWithSlash() {
        if( !this.hostUrl.endsWith("/")) this.hostUrl += "/";
        if( !this.renderMasterUrl.endsWith("/")) this.renderMasterUrl += "/";
        if( !this.assetsUrl.endsWith("/")) this.assetsUrl += "/";
        if( !this.replayerUrl.endsWith("/")) this.replayerUrl += "/";
    }

    void setAudioVideoMode(String recieved_value){
        // Matches "video" and "audio" exactly, and any other string gives none. A null argument
        // throws from the string switch.
        switch(recieved_value){
            case "video": audioVideoMode = RcrsvAudioVideoModeOptions.video; break;
            case "audio": audioVideoMode = RcrsvAudioVideoModeOptions.audio; break;
            default: audioVideoMode = RcrsvAudioVideoModeOptions.none;
        }
    }

    public RcrsvVideoModeOptions getVideoMode(){ return this.videoMode;
    }

    void setVideoMode(String recieved_value){
        // Matches "customer_only", "id_verification" and "two_way", and any other string falls
        // back to agentOnly. Null throws.
        switch(recieved_value){
            case "customer_only": videoMode = RcrsvVideoModeOptions.customerOnly; break;
            case "id_verification": videoMode = RcrsvVideoModeOptions.idVerification; break;
            case "two_way": videoMode = RcrsvVideoModeOptions.twoWay; break;
            default: videoMode = RcrsvVideoModeOptions.agentOnly;
        }
    }
}
