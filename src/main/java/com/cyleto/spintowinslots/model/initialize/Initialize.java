/*
 * Holds the server's initialization response for a player and drives start-up. create() builds a
 * request URL from stored and device ids, fetches the response synchronously, then queues image
 * preloads whose shared callback counts completions and reports progress. Static state links the
 * threads: sInitializedUser is published once create() has a response, get(false, ...) blocks on
 * sLock until it is set, and finishCreate() or create() wake the waiters with notifyAll. Progress
 * reaches a caller through the ResultReceiver that the blocking get() registers. Device ids are
 * built from hashes of the Android id and the telephony id, formatted as groups of hex digits.
 */
package com.cyleto.spintowinslots.model.initialize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyleto.spintowinslots.Constants;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.http.Client;
import com.cyleto.spintowinslots.model.Root;
import com.cyleto.spintowinslots.util.IOUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Unknown JSON keys do not fail mapping; they go to additionalProperties through the any-setter,
 * and null fields are left out when serializing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Initialize extends Root<Initialize> {

    public final static String PREF_KEY_SOUND_EFFECTS = "_sound_effects_";
    /**
     * Stored user id, read by create(); when present the request URL carries it, otherwise the
     * first-time URL without it is used.
     */
    private static final String PREF_KEY_USER_ID = "_user_id_";
    private static final String TAG = "Initialize";
    
    /**
     * The initialized user, set once create() has finished.
     * Threads waiting in get(false, ...) block on sLock until it is set.
     * This member should not be touched directly, but rather using its getter.
     */
    private static volatile Initialize sInitializedUser;
    
    /**
     * Monitor for the wait/notify handshake between get(false, ...) callers and the code that
     * publishes sInitializedUser; every wait and notifyAll here holds it.
     */
    private static final Object sLock = new Object();

    @JsonProperty("data")
    private InitializationData data;
    
    /**
     * Collects JSON keys with no mapped field, and the any-getter writes them back out on
     * serialization.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    
    /**
     * Instance used only as the receiver for the inherited get(url, true) call in create(); it is
     * never published as the user.
     */
    private static final Initialize sPrototype = new Initialize();
    
    private static final long PANIC_DELAY = 30*1000; // 30 seconds
    
    /**
     * Preload bookkeeping shared by every callback. itemsToFetch grows as fetches are queued, and
     * fetchedItems grows as they succeed or fail. Loading counts as done only once loadedAllItems
     * is set and fetchedItems has caught up. They are volatile: fetches are queued on the create
     * thread while their callbacks count on the main thread.
     */
    private static volatile int itemsToFetch;
    private static volatile int fetchedItems;
    private static volatile boolean loadedAllItems = false;
    /**
     * Added to currentProgress on each completed fetch, and the rounded total is sent; e.g. after
     * four completions the total is about 1.005 and 1 is sent.
     */
    private static final float progressStep = 0.2512563F;
    private static float currentProgress = 0f;

    /**
     * Lets finishCreate() notify waiters at most once per preload run. preloadAssets clears it
     * when a new run starts; create() sets it when there is nothing to preload.
     */
    private static volatile boolean preloadFinished = false;
    
    /**
     * This method will synchronously execute the FULL process to initialize a new player.
     * @param context
     * @throws Exception On error
     */
    public static void create(Context context) throws Exception {
        // Progress values go to whatever receiver a blocking get() registered; with none
        // registered they are dropped.
        updateProgressTo(1);
        String deviceId = getDeviceId(context);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(PREF_KEY_USER_ID, null);
        String initializeUrl = "";
        // A missing or empty stored id selects the first-time format with device id, Android id
        // and app version; otherwise the stored user id goes between the device id and the Android
        // id.
        if (TextUtils.isEmpty(userId)) {
            initializeUrl = context.getString(R.string.initialize_url, 
                    Root.getServerEndpoint(),
                    deviceId,
                    getAndroidID(context),
                    Constants.getVersion(context));
        } else {
            initializeUrl = context.getString(R.string.initialize_user_url, 
                    Root.getServerEndpoint(),
                    deviceId,
                    userId,
                    getAndroidID(context),
                    Constants.getVersion(context));
        }
        // A null result aborts with a plain Exception before any of the static preload flags or
        // the published user change.
        Initialize initializedUser = sPrototype.get(initializeUrl, true);
        if (initializedUser == null) {
            throw new Exception();
        }
        
        updateProgressTo(10);
        
        Log.e(TAG, "About to preload assets");
        // Preload everything
        if (!TextUtils.isEmpty(initializedUser.getUserId())) {
            // Preloading resets the counters and may call finishCreate() itself before returning,
            // if every fetch has already reported back.
            preloadAssets(initializedUser, context);
        } else {
            // Nothing to preload, so no preload callback will wake the waiters
            preloadFinished = true;
        }
        
        // Set the initialized user, so we never wait again
        sInitializedUser = initializedUser;
        if (preloadFinished) {
            // The preload finished first, and its wake-up found no user to hand on
            synchronized (sLock) {
                sLock.notifyAll();
            }
        }
    }
    
    /**
     * Runs once all queued fetches have reported back. Repeat calls do nothing until preloadAssets
     * clears the flag. Waiters leave their loop only when sInitializedUser is non-null, so a
     * notify that arrives earlier sends them back to wait until create() sets it and wakes them.
     */
    public static void finishCreate() {
        // Both the last callback and the recheck at the end of preloadAssets can reach here in one
        // run; only the first call passes this test.
        if (!preloadFinished) {
            preloadFinished = true;
            // and awake all that may be waiting
            synchronized (sLock) {
                sLock.notifyAll();
            }
        }
    }
    
    /**
     * Defaults to enabled when the preference has never been written.
     */
    public boolean isSoundEffectsEnabled() {
        SharedPreferences prefs = SpinToWinSlots.APP.getAppPreferences();
        return prefs.getBoolean(PREF_KEY_SOUND_EFFECTS, true);
    }

    public void setSoundEffectsEnabled(boolean enabled) {
        SharedPreferences prefs = SpinToWinSlots.APP.getAppPreferences();
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next isSoundEffectsEnabled() call already sees the new value.
        prefs.edit().putBoolean(PREF_KEY_SOUND_EFFECTS, enabled).apply();
    }

    /**
     * Obtain a game in our current caches. 
     * @param gameId id of the game
     * @return null if game was not found
     */
    public Game getGameForGameId(String gameId) {
        // Linear scan over the games in their current order, which preloadAssets sorts by level;
        // the first game whose id equals gameId is returned.
        for (Game game: data.getGames()) {
            if (game.getId().equals(gameId)) {
                return game;
            }
        }
        
        return null;
    }

    public static void preloadFetch(Context context, String baseUrl, String imageUrl, Callback preloadCallback) {
        // The count is raised before the fetch starts, so it already includes this item by the
        // time its callback increments fetchedItems.
        itemsToFetch++;
        Picasso.with(context).load(Client.getImageURL(baseUrl, imageUrl)).fetch(preloadCallback);
    }
    
    private static void preloadAssets(Initialize initializedUser,
            Context context) {
        // Panic Timer
        if (initializedUser.getData()!=null) {
            // Reset so that this run's completion can notify waiters again, and counts afresh.
            preloadFinished = false;
            itemsToFetch = 0;
            fetchedItems = 0;
            loadedAllItems = false;
            currentProgress = 0f;
            final Timer panicTimer = new Timer();
            // The server's maximum load-screen seconds become milliseconds, e.g. 20 gives 20000;
            // zero or a negative value falls back to PANIC_DELAY.
            long panicTimerDelayMills = initializedUser.getData().getClientSettings().getInitialLoadScreenMaxSeconds() * 1000L;
            if (panicTimerDelayMills <=0) {
                panicTimerDelayMills = PANIC_DELAY;
            }
            // Runs one PanicTask on the timer's own thread once the delay has passed.
            panicTimer.schedule(new PanicTask() {
                @Override
                public void run() {
                    super.run();
                    // the timer's thread ends with its single task
                    panicTimer.cancel();
                }
            }, panicTimerDelayMills);
            
            // One callback instance serves every fetch in this run, so all completions feed the
            // same static counters.
            Callback preloadCallback = new Callback() {
                @Override
                public void onSuccess() {
                    complete();
                }

                // Errors count the same as successes, so a failed image still lets fetchedItems
                // reach itemsToFetch.
                @Override
                public void onError() {
                    complete();
                }

                public void complete(){
                        currentProgress += progressStep;
                        updateProgressTo(Math.round(currentProgress));

                        fetchedItems++;

                        // Both conditions are needed: until loadedAllItems is set more fetches may
                        // still be queued, so with 3 queued and 3 fetched while queueing continues
                        // nothing finishes yet.
                        if (loadedAllItems && fetchedItems >= itemsToFetch) {
                            finishCreate();
                        }
                        Log.d(TAG, "Loading images: " + fetchedItems + "/" + itemsToFetch + " with " + loadedAllItems);
                    }
            };
            
            String endPoint = initializedUser.getData().getContentEndpoint(); 
            
            List<Game> games = initializedUser.getData().getGames();
            List<InAppPurchaseItem> inAppPurchaseItems = initializedUser.getData().getInAppPurchaseItems();
            List<LobbyHero> lobbyHeros = initializedUser.getData().getLobbyHeros();
            
            // WIN MESSAGES
            InitializationData.WinMessage [] winMessages = initializedUser.getData().getWinMessages();
            // The resolved URL is stored on each message for later use and also queued for
            // fetching.
            for (InitializationData.WinMessage winMessage : winMessages) {
                winMessage.setMessageImageURL(Client.getImageURL(endPoint, winMessage.getMessageImage()));
                preloadFetch(context, endPoint, winMessage.getMessageImageURL(), preloadCallback);
            }
            
            // 1st UX
            ArrayList<String> firstTimeImages = new ArrayList<String>();
            
            // Names run 1stUX_1 to 1stUX_N for the server's image count N; a count of zero or less
            // adds none, and the list is stored on the data further down.
            for (int i = 1; i <= initializedUser.getData().getMessages().getFirstUXImagesCount(); i++) {
                firstTimeImages.add("1stUX_"+i);
                preloadFetch(context, endPoint, "1stUX_"+i, preloadCallback);
            }
            
            // Bonus Wheel
            preloadFetch(context, endPoint, initializedUser.getData().getBonusWheelValuesImage(), preloadCallback);
            
            // Facebook friends required image
            preloadFetch(context, endPoint, initializedUser.getData().getFcFriendsUrl(), preloadCallback);
            
            // Facebook connect now
            preloadFetch(context, endPoint, initializedUser.getData().getFcUnlockText(), preloadCallback);
            
            // Welcome fb image
            String welcomeImg = initializedUser.getData().getMessages().getFbWelcomeImageAndroid(); 
            // The welcome image is queued only when its name is non-null and non-empty; the other
            // single images around it are queued unconditionally.
            if (welcomeImg != null && welcomeImg.length() > 0) {
                preloadFetch(context, endPoint, initializedUser.getData().getMessages().getFbWelcomeImageAndroid(), preloadCallback);
            }
            
            // IAP background
            preloadFetch(context, endPoint, initializedUser.getData().getMessages().getIapBackgroundImage(), preloadCallback);
            // IAP Overlay image
            preloadFetch(context, endPoint, initializedUser.getData().getMessages().getIapOverlayImage(), preloadCallback);
            // IAP layout grid image
            preloadFetch(context, endPoint, initializedUser.getData().getMessages().getIapGridImage(), preloadCallback);
            
            // Free background
            preloadFetch(context, endPoint, initializedUser.getData().getMessages().getFreeBackground(), preloadCallback);
            
            // Level up next level image
            initializedUser.getData().getMessages().setNextLevelUpImage ("levelups/level_up_"+(initializedUser.getUser().getLevel()+1));
            // The next level's image name comes from the user's current level plus one, e.g. level
            // 4 gives levelups/level_up_5, and is stored on messages before being queued.
            preloadFetch(context, endPoint, initializedUser.getData().getMessages().getNextLevelUpImage(), preloadCallback);
            
            // Both sweep info images sit under the user's monthly prize prefix, e.g. prefix p
            // yields p/sweepinfo_lock and p/sweepinfo.
            preloadFetch(context, endPoint, initializedUser.getUser().getMonthlyPrizePrefix()+"/sweepinfo_lock", preloadCallback);
            preloadFetch(context, endPoint, initializedUser.getUser().getMonthlyPrizePrefix()+"/sweepinfo", preloadCallback);
            preloadFetch(context, endPoint, initializedUser.getData().getMessages().getClassicsSeparator(), preloadCallback);
            preloadFetch(context, endPoint, initializedUser.getData().getMessages().getClaimHourlyBonusButton(), preloadCallback);
            
            if (initializedUser.getData().getLobbyPopup() != null) {
                preloadFetch(context, endPoint, initializedUser.getData().getLobbyPopup(), preloadCallback);
            }
            
            // Load animation images - ensure previous values are cleared.
            initializedUser.getData().getInstantWinAnimationImages().clear();
            // Sixteen frame names are built as base-1 through base-16 and appended in order, so
            // get(i-1) is the name just added.
            for (int i = 1; i <= 16; i++) {
                initializedUser.getData()
                    .getInstantWinAnimationImages()
                    .add(initializedUser.getData().getInstantWinAnimation() + "-" + i);
                preloadFetch(context, endPoint, initializedUser.getData().getInstantWinAnimationImages().get(i-1), preloadCallback);
            }
            
            // Classic IW animation
            initializedUser.getData().getInstantWinClassicAnimationImages().clear();
            // Same sixteen-frame pattern for the classic animation, kept in its own list.
            for (int i = 1; i <= 16; i++) {
                initializedUser.getData()
                    .getInstantWinClassicAnimationImages()
                    .add(initializedUser.getData().getInstantWinClassicAnimation() + "-" + i);
                preloadFetch(context, endPoint, initializedUser.getData().getInstantWinClassicAnimationImages().get(i-1), preloadCallback);
            }
            
            // Lobby background animation
            initializedUser.getData().getLobbyBackgroundAnimationImages().clear();
            // The lobby background frames follow the same pattern; the fetched name is rebuilt
            // rather than read back, but it equals the one just added.
            for (int i = 1; i <= 16; i++) {
                initializedUser.getData()
                    .getLobbyBackgroundAnimationImages()
                    .add(initializedUser.getData().getLobbyBackgroundAnimation() + "-" + i);
                preloadFetch(context, endPoint, initializedUser.getData().getLobbyBackgroundAnimation() + "-" + i, 
                        preloadCallback);
            }
            
            // Backgrounds
            BackgroundImages backgrounds = initializedUser.getData().getBackgroundImages();
            preloadFetch(context, endPoint, backgrounds.getBackground(), preloadCallback);
            preloadFetch(context, endPoint, backgrounds.getPop(), preloadCallback);
            preloadFetch(context, endPoint, backgrounds.getSplash4(), preloadCallback);
            preloadFetch(context, endPoint, backgrounds.getSplash5(), preloadCallback);
            preloadFetch(context, endPoint, backgrounds.getBar_background(), preloadCallback);
            // Only these two footer button names get .9 appended before fetching.
            preloadFetch(context, endPoint, backgrounds.getLobbyFooterButton() +".9", preloadCallback);
            preloadFetch(context, endPoint, backgrounds.getLobbyFooterButtonHit() +".9", preloadCallback);

            // Preload graphics
            for (Graphic graphic : 
                initializedUser.getData().getGraphics()) {
                // Blank or whitespace-only graphic values are skipped and add nothing to
                // itemsToFetch.
                if (! graphic.getGraphicValue().trim().equals("")) {
                    preloadFetch(context, endPoint, graphic.getGraphicValue(), preloadCallback);
                }
            }
            
            
            // Store the processed values back
            initializedUser.getData().setBackgroundImages(backgrounds);
            initializedUser.getData().setFirstTimeImages(firstTimeImages);
            
            // Each pair is copied into a fresh two-element array and only its first element is
            // queued; the copied list then replaces the original.
            List<String []> hiw = new ArrayList<String[]>();
            for (String[] hiwPair : initializedUser.getData().getHiwImages()) {
                hiw.add(new String[] {hiwPair[0], hiwPair[1]});
                preloadFetch(context, endPoint, hiwPair[0], preloadCallback);
            }
            initializedUser.getData().setHiwImages(hiw);
            
            /*
             * GAMES 
             */
            initializedUser.getData()
                .getMessages()
                .setTokensHolderBackgroundAnimations(Client.preloadTokensBackground(endPoint, 
                        initializedUser.getData().getGraphicById("tokens_holder_background"),
                        context,
                        preloadCallback));
            
            // Games are sorted in place by ascending level, so later readers of getGames() see
            // that order and images are queued lowest level first.
            if (games != null) {
                // Let us first sort the games by level
                Collections.sort(games, new Comparator<Game>() {
                    @Override
                    public int compare(Game g1, Game g2) {
                      return g1.getLevel() - g2.getLevel();
                    }
                  });
                for (Game game: games) {
                    
                    // Games without an id get neither image URLs nor a zip URL; the others get
                    // both, built from the content endpoint and the id.
                    if ( !TextUtils.isEmpty(game.getId()) ) {
                        Game.ImageUrls gameImages = Client.preloadGameImage(endPoint, 
                                game.getId(), 
                                initializedUser,
                                context,
                                preloadCallback);
                        
                        String gameUrl = Client.getGameLoadUrl(endPoint, 
                                game.getId());
                        
                        // Finally the game specific game urls
                        game.setImageUrls(gameImages);
                        game.setGameZipUrl(gameUrl);
                    }
                }
            }
            /*
             * IAP Items
             */
            if (inAppPurchaseItems != null) {
                for (InAppPurchaseItem item: inAppPurchaseItems) {
                    // Items with an empty image name are skipped; for the rest the image name
                    // itself is stored as imageUrl.
                    if ( !TextUtils.isEmpty(item.getImageName()) ) {
                        preloadFetch(context, endPoint, item.getImageName(), preloadCallback);
                        item.setImageUrl(item.getImageName());
                    }
                }
            }
            /*
             * Lobby Game Ads
             */
            Collections.sort(initializedUser.getData().getLobbyGameAds(), new Comparator<LobbyGameAd>() {
                // Orders ads by ascending index, returning -1, 0 or 1; equal indexes keep their
                // relative order because Collections.sort is stable.
                public int compare(LobbyGameAd g1, LobbyGameAd g2) {
                    int gt = 0;
                    if (g1.getIndex() > g2.getIndex()) {
                        gt = 1;
                    } else if (g1.getIndex() < g2.getIndex()) {
                        gt = -1;
                    }
                    return gt;
                }
            });
            // Preload it all now
            for (LobbyGameAd ad : initializedUser.getData().getLobbyGameAds()) {
                preloadFetch(context, endPoint, ad.getImageName(), preloadCallback);
            }
            
            /*
             * Lobby Heroes.
             */
            if (lobbyHeros != null) {
                // i counts heroes handled, so loadedAllItems turns true on the last hero, after
                // its fetch is queued; heroes are the last items this method queues.
                int i=0;
                for (LobbyHero hero : lobbyHeros) {
                if ( !TextUtils.isEmpty(hero.getImageName()) ) {
                    String imageUrl = hero.getImageName();
                    preloadFetch(context, endPoint, imageUrl, preloadCallback);
                    hero.setImageUrl(imageUrl);
                }
                    i++;
                    if (i >= lobbyHeros.size()) {
                        loadedAllItems = true;
                    }
                }
                // An empty list never sets the flag inside the loop, so it is set here, with a
                // logged exception.
                if (lobbyHeros.size() <= 0) {
                    loadedAllItems = true;
                    IOUtils.log(TAG, new Exception("No lobby heroes to load!"));
                }
            } else {
                // A null hero list is handled like an empty one.
                loadedAllItems = true;
                IOUtils.log(TAG, new Exception("No lobby heroes to load!"));
            }
            // Every fetch may have reported back before loadedAllItems was set
            if (fetchedItems >= itemsToFetch) {
                finishCreate();
            }
        
            /*
             * Flush the caches.
             */
            Client.flushCaches();
        }
        
    }

    /**
     * The receiver is read under the class lock, the same lock get() uses to swap it, and used
     * outside it; the value travels as the result code with no bundle.
     */
    private static void updateProgressTo(int newValue) {
        ResultReceiver receiver = null;
        synchronized (Initialize.class) {
            receiver = sCreateProgressReceiver;
        }
        if (receiver != null) {
            receiver.send(newValue, null);
        }
    }

    /**
     * Receiver of the most recent get(false, ...) caller, or null once that caller has returned;
     * guarded by the Initialize.class lock.
     */
    private static ResultReceiver sCreateProgressReceiver;
    
    public static Initialize get(boolean failFast) {
        // Passing no receiver means a blocking call here also replaces any receiver another caller
        // registered with null.
        return get(failFast, null);
    }
    
    /**
     * WARNING: failFast MUST be set to false ONLY in a background 
     * or non UI thread, as it blocks until the user is initialized.
     * @return: The initialized user; may be null if failFast is true.
     */
    public static Initialize get(boolean failFast, ResultReceiver progressReceiver) {
        Initialize result = null;
        // Fail-fast reads the current value without locking; it is null until create() publishes a
        // user.
        if (failFast) {
            result = sInitializedUser;
        } else {
            synchronized (Initialize.class) {
                sCreateProgressReceiver = progressReceiver;
            }
            // The unlocked check lets callers skip the lock once a user exists; the loop rechecks
            // under sLock because wait() can return spuriously or on a notify sent before the user
            // was set.
            if (sInitializedUser == null) {
                synchronized (sLock) {
                    while(sInitializedUser == null) {
                        try {
                            sLock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt is only logged and the loop waits again, so this call
                            // returns only after a user is set.
                            Log.d(TAG, "sInitializedUser wait lock had exception "+e.getMessage());
                        }
                    }    
                }
            }
            
            synchronized (Initialize.class) {
                sCreateProgressReceiver = null;
            }
            
            result = sInitializedUser;
        }
        return result;
    }

    public String getUserId() {
        // user comes from the Root superclass; null here means the response carried no user
        // object.
        return (user != null ? user.getUserid() : null);
    }

    /**
     * Getters and setters for standard json structure
     */
    
    /**
     * 
     * @return
     *     The data
     */
    @JsonProperty("data")
    public InitializationData getData() {
        return data;
    }

    /**
     * 
     * @param data
     *     The data
     */
    @JsonProperty("data")
    public void setData(InitializationData data) {
        this.data = data;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so changes made by a caller show up in what Jackson writes out.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
    
    public static String getAndroidID(Context context) {
        // Reads the platform's ANDROID_ID setting directly, with no default when it is null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    /**
     * Returns a device id derived from the Android id and the telephony device id,
     * in the form 0000-1111-2222-3333.
     * 
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        // getUniqueID yields lowercase hex in the form xxxx-xxxx-xxxx-xxxx: the Android id's hash
        // in the first two groups and the telephony id's hash in the last two.
        String deviceId = getUniqueID(context);
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }
    
    private static String getUniqueID(Context cntxt)
    {
        // Returned unchanged only if the formatting step below throws.
        String uniqueId = "0000-1111-2222-3333";
        String telephonyId = "NoTID";
        String androidId = "NoAID";
        
        try
        {
            // Any exception while reading the telephony id is swallowed and NoTID is kept.
            TelephonyManager tm = (TelephonyManager) cntxt.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyId = tm.getDeviceId();
            
            if (telephonyId == null) telephonyId = "NoTID";

        } catch (Exception ex) {}
        
        try
        {
            androidId = Settings.Secure.getString(cntxt.getContentResolver(), Settings.Secure.ANDROID_ID); 
            
            if (androidId == null) androidId = "NoAID";
        } 
        catch (Exception ex) {}
    
        try
        {
            // The hashes of the two strings, or of the defaults NoAID and NoTID, are formatted
            // separately and joined with a dash, giving four groups of four hex digits.
            uniqueId = asUUIDFormat(androidId.hashCode()) + "-" + asUUIDFormat(telephonyId.hashCode());  
        }
        catch (Exception ex) {}
        
        return uniqueId;
    } 
    
    
    private static String asUUIDFormat(int hashValue)
    {
        // Integer.toHexString gives up to 8 lowercase digits, using two's complement for
        // negatives, e.g. 255 gives ff and -1 gives ffffffff.
        String tempNmb = Integer.toHexString(hashValue);
        // Left-pads to exactly 8 digits, e.g. ff needs 6 zeros and becomes 000000ff; a negative
        // hash already has 8 digits, so the filler is empty.
        int digitsToAdd=8-tempNmb.length();
        char[] filler=new char[digitsToAdd];
        Arrays.fill(filler,'0');

        tempNmb = (new String(filler)) + tempNmb;
        
        String uuidFormatStr="";
        
        int tempInt = 0;
        // Walking from the rightmost digit, a dash is prepended after every fourth digit, so
        // 000000ff becomes -0000-00ff.
        for (int i= tempNmb.length()-1; i >= 0; i--) 
        {
            tempInt++;
            
           uuidFormatStr = tempNmb.substring(i, i+1) + uuidFormatStr;
           
            if (tempInt == 4) 
            {
               uuidFormatStr = "-" + uuidFormatStr;
                tempInt = 0;
            }
        }
        
        // With exactly 8 digits the last group ends on the leftmost digit and leaves a leading
        // dash, which is removed here to give 0000-00ff.
        if (uuidFormatStr.startsWith("-"))
        {
            uuidFormatStr = uuidFormatStr.substring(1,uuidFormatStr.length());
        }
        
        return uuidFormatStr;
    } 
}
