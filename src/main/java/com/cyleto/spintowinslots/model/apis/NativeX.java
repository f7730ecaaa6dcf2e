/*
 * Talks to the NativeX offer service over plain GET requests and turns each JSON answer into one
 * of the small result classes. The expected order is createSession, which saves the session id in
 * the app preferences, then getNextNativeXOffer with that id, then saveOfferClick, which reads the
 * id back from the preferences. Every request goes through get, which builds the URL from the
 * server preference and runs the request on the shared OkHttp client. It then parses the answer
 * with the one static ObjectMapper.
 */
package com.cyleto.spintowinslots.model.apis;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.http.Client;
import com.cyleto.spintowinslots.model.JsonPropertyNamingStrategy;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.IOUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Blocking calls to the NativeX offer service for the "featured app" tile (the offer wall goes
 * through the SDK's MonetizationManager). Its JSON keys are PascalCase, hence the
 * FirstCharUpperCaseStrategy result classes. Every call returns null on failure.
 */
public class NativeX {

    private static final String TAG = "NativeX";
    public static final String PREF_KEY_NATIVE_X_SESSION_ID = "PREF_KEY_NATIVE_X_SESSION_ID";
    /** Where the offer service is; runs and tests point it at this machine. */
    public static final String PREF_KEY_NATIVE_X_SERVER = "PREF_KEY_NATIVE_X_SERVER";
    private static final String NATIVE_X_SERVER = "http://api.nativex.example";
    private static final String NATIVE_X_APP_ID = "YOUR_NATIVE_X_APP_ID";

    /**
     * One mapper serves all calls; the static block installs the naming strategy before any call
     * can use it.
     */
    private static final ObjectMapper sObjectMapper = new ObjectMapper();

    static {
        sObjectMapper.setPropertyNamingStrategy(new JsonPropertyNamingStrategy());
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SessionResult implements JsonPropertyNamingStrategy.FirstCharUpperCaseStrategy {
        public String SessionId;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NativeXFeaturedResult implements JsonPropertyNamingStrategy.FirstCharUpperCaseStrategy {
        public Offer OfferFull;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Offer implements JsonPropertyNamingStrategy.FirstCharUpperCaseStrategy {
        public String OfferId;
        public String LargeIconUrl;
        public String DisplayName;
        public String ShortConversionActionMessage;
        public Currency[] Currencies;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Currency implements JsonPropertyNamingStrategy.FirstCharUpperCaseStrategy {
        public String DisplayName;
        /**
         * A missing amount reads as zero, since the field is a primitive.
         */
        public long DevicePayoutAmount;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OfferClickResult implements JsonPropertyNamingStrategy.FirstCharUpperCaseStrategy {
        public String RedirectUrl;
    }

    /** Opens a session and stores its id under PREF_KEY_NATIVE_X_SESSION_ID. */
    public static String createSession(Context context) {
        SessionResult result = get(SessionResult.class, "CreateSession?appId=" + encode(NATIVE_X_APP_ID)
                + "&deviceId=" + encode(Initialize.getDeviceId(context)));
        if (result == null || result.SessionId == null) {
            return null;
        }
        // apply updates the in-memory preferences at once and writes to disk later, so
        // saveOfferClick sees the id right away.
        SpinToWinSlots.APP.getAppPreferences().edit().putString(PREF_KEY_NATIVE_X_SESSION_ID, result.SessionId).apply();
        return result.SessionId;
    }

    public static NativeXFeaturedResult getNextNativeXOffer(String sessionId) {
        return get(NativeXFeaturedResult.class, "GetFeaturedOffer?sessionId=" + encode(sessionId));
    }

    /** Records the click on the featured offer; returns the URL to open. */
    public static String saveOfferClick(NativeXFeaturedResult featuredResult) {
        // With no session saved, the id is null, and encode turns it into the text null in the
        // query.
        String sessionId = SpinToWinSlots.APP.getAppPreferences().getString(PREF_KEY_NATIVE_X_SESSION_ID, null);
        // featuredResult and its OfferFull must be non-null. A null here throws before get is
        // reached, outside its catch.
        OfferClickResult result = get(OfferClickResult.class, "SaveOfferClick?sessionId=" + encode(sessionId)
                + "&offerId=" + encode(featuredResult.OfferFull.OfferId));
        return result == null ? null : result.RedirectUrl;
    }

    private static <R> R get(Class<R> resultClass, String pathAndQuery) {
        SharedPreferences prefs = SpinToWinSlots.APP.getAppPreferences();
        // The server preference lets runs point the calls elsewhere. The path is joined with one
        // slash, so a stored server ending in a slash gives a double slash.
        String url = prefs.getString(PREF_KEY_NATIVE_X_SERVER, NATIVE_X_SERVER) + "/" + pathAndQuery;
        Log.d(TAG, "called url: " + url);
        OkHttpClient client = Client.get(true);
        Response response = null;
        try {
            // execute blocks the calling thread until the answer arrives, so on Android this must
            // not run on the UI thread.
            response = client.newCall(new Request.Builder().get().url(url).build()).execute();
            if (!response.isSuccessful()) {
                return null;
            }
            // The body is read fully before the finally block closes it, because the return value
            // is computed before finally runs.
            return sObjectMapper.readValue(response.body().byteStream(), resultClass);
        } catch (IOException | RuntimeException e) {
            IOUtils.log(TAG, "NativeX call failed: " + url, e);
            return null;
        } finally {
            if (response != null) {
                IOUtils.close(response.body());
            }
        }
    }

    private static String encode(String value) {
        try {
            // String.valueOf turns null into the four letters null instead of throwing. Spaces
            // become plus signs, and other reserved characters become percent escapes.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (IOException e) {
            return value;
        }
    }
}
