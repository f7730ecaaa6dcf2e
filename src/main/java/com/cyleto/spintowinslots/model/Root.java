/*
 * Base class for server response models: a subclass names a URL format string resource,
 * getStandardWithParams fills it with the server endpoint, device id, stored user id, caller
 * params and app version, and get fetches that URL with OkHttp and parses the JSON into T with one
 * shared Jackson mapper. After each parsed response the user id is saved to preferences and the
 * user is copied into the cached Initialize. By default T is parsed as the subclass's own runtime
 * class, which get then casts to Root.
 */
package com.cyleto.spintowinslots.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.StringRes;
import android.util.Log;

import com.cyleto.spintowinslots.Constants;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.http.Client;
import com.cyleto.spintowinslots.model.common.DailyBonus;
import com.cyleto.spintowinslots.model.common.LobbyPopup;
import com.cyleto.spintowinslots.model.common.Status;
import com.cyleto.spintowinslots.model.common.User;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.model.initialize.LevelUp;
import com.cyleto.spintowinslots.model.initialize.gameIAP;
import com.cyleto.spintowinslots.util.IOUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;

@SuppressWarnings("unused")
public abstract class Root<T> {

    //--------------------------------------------------------------------------
    //  Constants
    //--------------------------------------------------------------------------

    protected static final ObjectMapper sObjectMapper = new ObjectMapper();
    private static final String TAG = "Root";
    /**
     * Written by get after each parsed response and read back by getStandardWithParams as the
     * third URL argument; absent until the first response stores it.
     */
    public static final String PREF_KEY_USER_ID = "_user_id_";

    //--------------------------------------------------------------------------
    //  Static Initialization
    //--------------------------------------------------------------------------

    static {
        // Stops the parser from closing its input; get closes the response body itself in its
        // finally block.
        sObjectMapper.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false);
        // Field names such as mScore are exposed as score, and model classes that implement a
        // registered OverrideNamingStrategy sub-interface get that converter applied.
        sObjectMapper.setPropertyNamingStrategy(new JsonPropertyNamingStrategy());
    }

    //--------------------------------------------------------------------------
    //  Members
    //--------------------------------------------------------------------------

    @SuppressWarnings("CanBeFinal")
    @JsonProperty("user") protected User user;

    @SuppressWarnings("CanBeFinal")

    @JsonProperty("status") protected Status status;
    @JsonProperty("dailyBonus")
    private DailyBonus dailyBonus;

    @JsonProperty("levelUp")
    private LevelUp levelUp;

    @JsonProperty("lobbyPopup")
    private LobbyPopup lobbyPopup;

    @JsonProperty("instantWinnerGame")
    private String instantWinnerGame;

    /**
     * Primitive, so it stays 0 when the JSON has no such key.
     */
    @JsonProperty("instantGameEndTimeMillis")
    private long instantGameEndTimeMillis;

    @JsonProperty("instantWinnerClassicGame")
    private String instantWinnerClassicGame;

    @JsonProperty("gameIAP")
    private gameIAP gameIAP;

    @JsonProperty("iapNoPurchasePopup")
    private LobbyPopup iapNoPurchasePopup;

    //--------------------------------------------------------------------------
    //  Getters & Setters
    //--------------------------------------------------------------------------

    @JsonProperty("iapNoPurchasePopup")
    public LobbyPopup getIapNoPurchasePopup() {
        return iapNoPurchasePopup;
    }

    /**
     * Field, getter and setter all carry the same JSON name so Jackson binds them as a single
     * property instead of two conflicting ones.
     */
    @JsonProperty("iapNoPurchasePopup")
    public void setIapNoPurchasePopup(LobbyPopup iapNoPurchasePopup) {
        this.iapNoPurchasePopup = iapNoPurchasePopup;
    }

    @JsonProperty("user")
    public User getUser() {
        return user;
    }

    @JsonProperty("user")
    public void setUser(User user) {
        this.user = user;
    }

    @JsonProperty("status")
    public Status getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(Status status) {
        this.status = status;
    }

    @JsonProperty("dailyBonus")
    public DailyBonus getDailyBonus() {
        return dailyBonus;
    }

    @JsonProperty("dailyBonus")
    public void setDailyBonus(DailyBonus dailyBonus) {
        this.dailyBonus = dailyBonus;
    }

    @JsonProperty("levelUp")
    public LevelUp getLevelUp() {
        return levelUp;
    }

    @JsonProperty("levelUp")
    public void setLevelUp(LevelUp levelUp) {
        this.levelUp = levelUp;
    }

    @JsonProperty("lobbyPopup")
    public LobbyPopup getLobbyPopup() {
        return lobbyPopup;
    }

    @JsonProperty("lobbyPopup")
    public void setLobbyPopup(LobbyPopup lobbyPopup) {
        this.lobbyPopup = lobbyPopup;
    }

    @JsonProperty("instantWinnerGame")
    public String getInstantWinnerGame() {
        return instantWinnerGame;
    }

    @JsonProperty("instantWinnerGame")
    public void setInstantWinnerGame(String instantWinnerGame) {
        this.instantWinnerGame = instantWinnerGame;
    }

    @JsonProperty("instantGameEndTimeMillis")
    public long getInstantGameEndTimeMillis() {
        return instantGameEndTimeMillis;
    }

    @JsonProperty("instantGameEndTimeMillis")
    public void setInstantGameEndTimeMillis(long instantGameEndTimeMillis) {
        this.instantGameEndTimeMillis = instantGameEndTimeMillis;
    }

    @JsonProperty("instantWinnerClassicGame")
    public String getInstantWinnerClassicGame() {
        return instantWinnerClassicGame;
    }

    @JsonProperty("instantWinnerClassicGame")
    public void setInstantWinnerClassicGame(String instantWinnerClassicGame) {
        this.instantWinnerClassicGame = instantWinnerClassicGame;
    }

    @JsonProperty("gameIAP")
    public gameIAP getGameIAP() {
        return gameIAP;
    }

    @JsonProperty("gameIAP")
    public void setGameIAP(gameIAP gameIAP) {
        this.gameIAP = gameIAP;
    }

    //--------------------------------------------------------------------------
    //  URL Resource
    //--------------------------------------------------------------------------

    // subclasses that use getStandardWithParams must return their URL format string resource
    @StringRes
    protected int getUrlResourceId() {
        // The default 0 makes getStandardWithParams throw IllegalStateException, so any subclass
        // calling it must override this.
        return 0;
    }

    //--------------------------------------------------------------------------
    //  Public Methods
    //--------------------------------------------------------------------------

    public T getStandardWithParams(final Context context, final boolean flushCache, final String... params) {
        // A timeout of 0 leaves the client's current read timeout untouched, because get only sets
        // it for positive values.
        return getStandardWithParams(context, flushCache, 0l, params);
    }

    public T getStandardWithParams(final Context context, final boolean flushCache, final long readTimeoutMillis, final String... params) {
        @StringRes final int resourceId = getUrlResourceId();
        if (resourceId == 0) {
            // implementation error
            throw new IllegalStateException("getUrlResourceId should not return 0.");
        }
        final SharedPreferences preferences = SpinToWinSlots.APP.getAppPreferences();
        // Four fixed slots plus the params: with two params the array is endpoint, device id, user
        // id, param1, param2, version, indexes 0 to 5.
        final Object[] args = new Object[params.length + 4];
        int index = 0;

        args[index++] = getServerEndpoint();
        args[index++] = Initialize.getDeviceId(context);
        // Null before any response has stored an id; a %s placeholder then formats it as the text
        // null.
        args[index++] = preferences.getString(PREF_KEY_USER_ID, null);
        for (final String param : params) {
            args[index++] = param;
        }
        // index now points at the last slot, so the version always ends up after all params.
        args[index] = Constants.getVersion(context);
        // Arguments are positional, so the resource's placeholders must follow the endpoint,
        // device, user, params, version order.
        final String calledUrl = context.getString(resourceId, args);
        Log.d(TAG, "called url: " + calledUrl);
        return get(calledUrl, flushCache, readTimeoutMillis);
    }

    public T get(final String url, final boolean flushCache) {
        return get(url, flushCache, 0l);
    }

    public T get(final String url, final boolean flushCache, final long readTimeoutMillis) {
        final SharedPreferences prefs = SpinToWinSlots.APP.getAppPreferences();
        // The URL is logged only when the staging preference is on.
        if (prefs.getBoolean("PREF_KEY_WANTS_STAGING", false)) {
            Log.d("URL:", url);
        }

        final OkHttpClient client = Client.get(flushCache);
        // With no client nothing is requested and the method returns null.
        if (client != null) {
            final Request request = new Request.Builder().get().url(url).build();

            if (readTimeoutMillis > 0l) {
                // This sets the timeout on the client object, not on the single request, so it
                // stays set for later calls that use the same client.
                client.setReadTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS);
            }
            final Call call = client.newCall(request);
            Response execution = null;
            try {
                execution = call.execute();
                if (execution.body() != null) {
                    final String content = IOUtils.toString(execution.body().byteStream());
                    try {
                        // Logs only the last 2000 characters; for shorter content, e.g. 500
                        // characters, substring(-1500, 500) throws and the catch logs the whole
                        // text instead.
                        Log.d("JSON", "DEBUG:SPINDATA: " + content.substring(content.length() - 2000, content.length()));
                    } catch (final Exception e) {
                        Log.d("JSON", "DEBUG:SPINDATA: " + content);
                    }

                    // parse the response, remember the user id and keep the cached user in sync
                    final T t = sObjectMapper.readValue(content, getResponseClass());
                    // Needs T to be a Root subclass, which holds with the default
                    // getResponseClass.
                    Root root = (Root) t;
                    // Requires the response to contain a user; only IOException is caught below,
                    // so any other failure here propagates to the caller.
                    prefs.edit().putString(PREF_KEY_USER_ID, root.getUser().getUserid()).apply();
                    final Initialize initialize = Initialize.get(true);
                    if (initialize != null) {
                        // The incoming user object replaces the cached one, so the cached image is
                        // copied onto it first to keep it.
                        root.getUser().setUserImage(initialize.getUser().getUserImage());
                        initialize.setUser(root.getUser());
                    }
                    return t;
                }
            } catch (final IOException e) {
                // Network failures and Jackson parse errors both arrive here as IOException, are
                // logged and lead to the null return.
                IOUtils.log("ROOT", "Got parsing exception", e);
            } finally {
                // Runs on success and failure so the response body is released either way.
                if (execution != null) {
                    IOUtils.close(execution.body());
                }
            }
        }
        // Reached when there is no client, no body, or an IOException occurred.
        return null;
    }

    //--------------------------------------------------------------------------
    //  Other Methods
    //--------------------------------------------------------------------------

    public static String getServerEndpoint() {
        final SharedPreferences preferences = SpinToWinSlots.APP.getAppPreferences();
        // Staging off gives the production host; staging on with local on gives
        // PREF_KEY_LOCAL_SERVER or its localhost default; staging on with local off gives the
        // staging host.
        return preferences.getBoolean("PREF_KEY_WANTS_STAGING", false)
                ? (preferences.getBoolean("PREF_KEY_WANTS_LOCAL", false) ? preferences.getString("PREF_KEY_LOCAL_SERVER", "http://127.0.0.1:8080") : "http://staging.game-server.example:8080")
                : "https://api.game-server.example";
    }

    @SuppressWarnings("unchecked")
    protected Class<T> getResponseClass() {
        // Unchecked cast of the runtime class; a subclass whose T is not its own class must
        // override this, or Jackson will build the wrong type.
        return (Class<T>) this.getClass();
    }

}
