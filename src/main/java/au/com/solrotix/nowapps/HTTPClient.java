/*
 * Fetches a sports league's JSON feeds, images, a social-media list timeline and a video listing,
 * and hands each result to a caller-supplied handler. Most fetch methods follow one path: build a
 * URL under the league API base, create a NetworkEngine operation, attach a listener, then enqueue
 * it. For JSON feeds the listener first writes each successful GET response to app storage. On a
 * network error it replays that stored copy. The bytes are then parsed on a background thread,
 * tagged with an MD5 entity tag, and delivered on the main thread. All of this shares one
 * process-wide NetworkEngine, which the lazily built singleton sets up.
 */
package au.com.solrotix.nowapps;

import au.com.solrotix.nowapps.models.Config;
import au.com.solrotix.nowapps.models.Properties;

import com.sogeti.droidnetworking.NetworkEngine;
import com.sogeti.droidnetworking.NetworkOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.OAuth2Token;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Singleton entry point for every request. Callers obtain it through getInstance(), which also
 * ensures the NetworkEngine has been initialised before any operation is created.
 */
public class HTTPClient {
    /**
     * Single callback for every fetch. On success, data is set and error is null. On failure, data
     * is null and error carries the status and body. Request and response describe the underlying
     * operation, except in the social-media feed, which passes null for both.
     */
    public static interface ResultHandler<Data> {
        void onResult(Request request, Response response, Data data, Exception error);
    }
    
    private static final String API_BASE_URL = "http://api.nowapps.com.au";
    /**
     * Evaluated once, when this class is first loaded, so App.brand must already be set by then. A
     * change of brand later in the process does not change the path.
     */
    private static final String API_BASE_PATH = String.format("/v1/%s", App.brand.getLeagueAPICode());
    /**
     * Compile-time switch checked by the caching listener; while false, GET responses are stored
     * and replayed on error.
     */
    private static final boolean DISABLE_OFFLINE_CACHING = false;

    /**
     * Private so that the holder below builds the only instance. Runs init on the shared
     * NetworkEngine with App.context, so App.context must be set before the first getInstance()
     * call.
     */
    private HTTPClient() {
        NetworkEngine.getInstance().init(App.context);

        NetworkEngine.getInstance().setUseCache(true);
        // 2MB cache.
        NetworkEngine.getInstance().setMemoryCacheSize(1024 * 1024 * 2);
        // 20MB cache.
        NetworkEngine.getInstance().setDiskCacheSize(1024 * 1024 * 20);
    }
    /**
     * The holder class is initialised only on the first getInstance() call, and the JVM's class
     * initialisation makes that creation happen exactly once even under concurrent calls.
     */
    private static class SingletonHolder {
        public static final HTTPClient INSTANCE = new HTTPClient();
    }
    public static HTTPClient getInstance() {
        return SingletonHolder.INSTANCE;
    }
    /**
     * Sets the MD5 hash of responseData as the object's entity tag, if the object has a setEntityTag(String) method.
     * @param responseData bytes to hash
     * @param object the object to update the entity tag on.
     */
    private void bindEntityTagFromResponse(byte[] responseData, Object object) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Signum 1 makes the digest a positive number, and its base-16 form drops leading
            // zeros, so a digest starting with byte 0x0a yields a tag starting with "a" and the
            // tag can be shorter than 32 characters.
            String entityTag = new BigInteger(1, digest.digest(responseData)).toString(16);
            if (entityTag != null) {
                // getMethod finds only public methods. A parsed object without setEntityTag, or a
                // null object, throws here and the catch below discards it, leaving the object
                // untagged.
                Method m = object.getClass().getMethod("setEntityTag", String.class);
                m.invoke(object, entityTag);
            }
        }
        catch (Exception e) {
            // Ignore exceptions.
        }
    }


    /**
     * The ".json" suffix is appended straight onto the base path with no slash, so the request
     * goes to the league-code resource itself, for example /v1/<code>.json.
     */
    public void getConfig(final ResultHandler<JsonObject> resultHandler) {
        final NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(".json"));
        operation.setListener(new JsonCachingNetworkOperationListener() {
            @Override
            public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData) {
                // Parsing and hashing run off the main thread so large feeds do not block the UI;
                // only the final callback hops back.
                Async.doOnBackgroundThread(new Async.Task() {
                    JsonObject json;

                    public void execute() {
                        // responseData may be fresh network bytes or, after an error, the stored
                        // copy replayed by the caching listener; both paths parse identically.
                        this.json = Utils.jsonToMap(responseData);
                        bindEntityTagFromResponse(responseData, this.json);
                        // The handler is always invoked on the main thread for successful loads,
                        // so callers may update views directly.
                        Async.doOnMainThread(new Async.Task() {
                            public void execute() {
                                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), json, null); }
                            }
                        });
                    }
                });
            }
            @Override
            public void onOperationError(NetworkOperation operation) {
                // The error callback is invoked directly on the listener's thread without a
                // main-thread hop. It is reached only when no stored copy of this URL could be
                // replayed.
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation)); }
            }
        });
        // Nothing is sent until the operation is enqueued; the listener must be attached first so
        // completion is not missed.
        NetworkEngine.getInstance().enqueueOperation(operation);
    }

    public void getProperties(final ResultHandler<JsonObject> resultHandler) {
        // Resolves to the base path plus /properties.json, stored under the same relative path in
        // app files.
        final NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL("/properties.json"));
        operation.setListener(new JsonCachingNetworkOperationListener() {
            @Override
            public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData) {
                Async.doOnBackgroundThread(new Async.Task() {
                    JsonObject json;

                    public void execute() {
                        this.json = Utils.jsonToMap(responseData);
                        bindEntityTagFromResponse(responseData, this.json);
                        Async.doOnMainThread(new Async.Task() {
                            public void execute() {
                                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), json, null); }
                            }
                        });
                    }
                });
            }
            @Override
            public void onOperationError(NetworkOperation operation) {
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation)); }
            }
        });
        NetworkEngine.getInstance().enqueueOperation(operation);
    }

    public void getTeams(final ResultHandler<JsonArray> resultHandler) {
        // The season is read from Config at call time, so a season change affects only requests
        // made afterwards. For season 2014 the path is /2014/team.json.
        final NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format("/%d/team.json", Config.getInstance().getSeason())));
        operation.setListener(new JsonCachingNetworkOperationListener() {
            @Override
            public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData) {
                Async.doOnBackgroundThread(new Async.Task() {
                    JsonArray json;

                    public void execute() {
                        this.json = Utils.jsonToArray(responseData);
                        bindEntityTagFromResponse(responseData, this.json);
                        Async.doOnMainThread(new Async.Task() {
                            public void execute() {
                                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), json, null); }
                            }
                        });
                    }
                });
            }
            @Override
            public void onOperationError(NetworkOperation operation) {
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation)); }
            }
        });
        NetworkEngine.getInstance().enqueueOperation(operation);
    }

    public void getFixture(final ResultHandler<JsonArray> resultHandler) {
        // Same season-scoped layout as teams. For season 2014 the stored copy lands at
        // files/2014/match.json.
        final NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format("/%d/match.json", Config.getInstance().getSeason())));
        operation.setListener(new JsonCachingNetworkOperationListener() {
            @Override
            public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData) {
                Async.doOnBackgroundThread(new Async.Task() {
                    JsonArray json;

                    public void execute() {
                        this.json = Utils.jsonToArray(responseData);
                        bindEntityTagFromResponse(responseData, this.json);
                        Async.doOnMainThread(new Async.Task() {
                            public void execute() {
                                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), json, null); }
                            }
                        });
                    }
                });
            }
            @Override
            public void onOperationError(NetworkOperation operation) {
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation)); }
            }
        });
        NetworkEngine.getInstance().enqueueOperation(operation);
    }

    public void getMatchStatsForRound(int roundNumber, final ResultHandler<JsonArray<JsonObject>> resultHandler) {
        // Both numbers are formatted with %d. For season 2014 and round 3 the path is
        // /2014/match/round-3.json, cached at files/2014/match/round-3.json.
        final NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format("/%d/match/round-%d.json", Config.getInstance().getSeason(), roundNumber)));
        operation.setListener(new JsonCachingNetworkOperationListener() {
            @Override
            public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData) {
                Async.doOnBackgroundThread(new Async.Task() {
                    JsonArray<JsonObject> json;

                    public void execute() {
                        this.json = Utils.jsonToArray(responseData);
                        // Unlike the sibling methods this passes the field through its bare name,
                        // which refers to the same task field as this.json.
                        bindEntityTagFromResponse(responseData, json);
                        Async.doOnMainThread(new Async.Task() {
                            public void execute() {
                                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), json, null); }
                            }
                        });
                    }
                });
            }
            @Override
            public void onOperationError(NetworkOperation operation) {
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation)); }
            }
        });
        NetworkEngine.getInstance().enqueueOperation(operation);
    }

    /**
     * The handler is taken as a raw type, so the array is delivered without a compile-time element
     * type. For match 17 in season 2014 the path is /2014/match/match-17.json.
     */
    public void getMatchStatsForMatch(int matchID, final ResultHandler resultHandler) {
        final NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format("/%d/match/match-%d.json", Config.getInstance().getSeason(), matchID)));
        operation.setListener(new JsonCachingNetworkOperationListener() {
            @Override
            public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData) {
                Async.doOnBackgroundThread(new Async.Task() {
                    JsonArray json;

                    public void execute() {
                        this.json = Utils.jsonToArray(responseData);
                        bindEntityTagFromResponse(responseData, this.json);
                        Async.doOnMainThread(new Async.Task() {
                            public void execute() {
                                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), json, null); }
                            }
                        });
                    }
                });
            }
            @Override
            public void onOperationError(NetworkOperation operation) {
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation)); }
            }
        });
        NetworkEngine.getInstance().enqueueOperation(operation);
    }

    public void getPlayersForRound(int roundNumber, final ResultHandler<JsonObject> resultHandler) {
        // Team lists for a round are fetched as a JSON object keyed at the top level, not as an
        // array.
        final NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format("/%d/team/list/round-%d.json", Config.getInstance().getSeason(), roundNumber)));
        operation.setListener(new JsonCachingNetworkOperationListener() {
            @Override
            public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData) {
                Async.doOnBackgroundThread(new Async.Task() {
                    JsonObject json;

                    public void execute() {
                        this.json = Utils.jsonToMap(responseData);
                        bindEntityTagFromResponse(responseData, this.json);
                        Async.doOnMainThread(new Async.Task() {
                            public void execute() {
                                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), json, null); }
                            }
                        });
                    }
                });
            }
            @Override
            public void onOperationError(NetworkOperation operation) {
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation)); }
            }
        });
        NetworkEngine.getInstance().enqueueOperation(operation);
    }

    public void getPlayerStatsForRound(int roundNumber, final ResultHandler<JsonObject> resultHandler) {
        // Player statistics for a round, parsed into a map; for round 5 the path is
        // /<season>/stats/player/round-5.json.
        final NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format("/%d/stats/player/round-%d.json", Config.getInstance().getSeason(), roundNumber)));
        operation.setListener(new JsonCachingNetworkOperationListener() {
            @Override
            public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData) {
                Async.doOnBackgroundThread(new Async.Task() {
                    JsonObject json;

                    public void execute() {
                        this.json = Utils.jsonToMap(responseData);
                        bindEntityTagFromResponse(responseData, this.json);
                        Async.doOnMainThread(new Async.Task() {
                            public void execute() {
                                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), json, null); }
                            }
                        });
                    }
                });
            }
            @Override
            public void onOperationError(NetworkOperation operation) {
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation)); }
            }
        });
        NetworkEngine.getInstance().enqueueOperation(operation);
    }

    public void getTeamStatsForRound(int roundNumber, final ResultHandler<JsonObject> resultHandler) {
        // Team statistics use the same round numbering as player statistics, under /stats/team/
        // instead of /stats/player/.
        final NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format("/%d/stats/team/round-%d.json", Config.getInstance().getSeason(), roundNumber)));
        operation.setListener(new JsonCachingNetworkOperationListener() {
            @Override
            public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData) {
                Async.doOnBackgroundThread(new Async.Task() {
                    JsonObject json;

                    public void execute() {
                        this.json = Utils.jsonToMap(responseData);
                        bindEntityTagFromResponse(responseData, this.json);
                        Async.doOnMainThread(new Async.Task() {
                            public void execute() {
                                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), json, null); }
                            }
                        });
                    }
                });
            }
            @Override
            public void onOperationError(NetworkOperation operation) {
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation)); }
            }
        });
        NetworkEngine.getInstance().enqueueOperation(operation);
    }

    public void getPlayerInjuriesForRound(int roundNumber, final ResultHandler<JsonObject> resultHandler) {
        // Injury lists sit under the team path; a failure with no stored copy yields the
        // status-and-body exception from getException.
        final NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format("/%d/team/injury/round-%d.json", Config.getInstance().getSeason(), roundNumber)));
        operation.setListener(new JsonCachingNetworkOperationListener() {
            @Override
            public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData) {
                Async.doOnBackgroundThread(new Async.Task() {
                    JsonObject json;

                    public void execute() {
                        this.json = Utils.jsonToMap(responseData);
                        bindEntityTagFromResponse(responseData, this.json);
                        Async.doOnMainThread(new Async.Task() {
                            public void execute() {
                                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), json, null); }
                            }
                        });
                    }
                });
            }
            @Override
            public void onOperationError(NetworkOperation operation) {
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation)); }
            }
        });
        NetworkEngine.getInstance().enqueueOperation(operation);
    }

    /**
     * Unlike the other season-scoped calls, the season is passed in explicitly rather than read
     * from Config, so past ladders can be requested.
     */
    public void getLadderForSeason(int season, final ResultHandler<JsonObject> resultHandler) {
        final NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format("/%d/ladder.json", season)));
        operation.setListener(new JsonCachingNetworkOperationListener() {
            @Override
            public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData) {
                // Logged on the listener's thread before parsing, for both live and replayed
                // responses.
                App.log("getLadderReturned");
                Async.doOnBackgroundThread(new Async.Task() {
                    JsonObject json;

                    public void execute() {
                        this.json = Utils.jsonToMap(responseData);
                        bindEntityTagFromResponse(responseData, this.json);
                        Async.doOnMainThread(new Async.Task() {
                            public void execute() {
                                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), json, null); }
                            }
                        });
                    }
                });
            }
            @Override
            public void onOperationError(NetworkOperation operation) {
                App.log("getLadderReturned - error");
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation)); }
            }
        });
        NetworkEngine.getInstance().enqueueOperation(operation);
    }

    public void getTwitterFeed(final ResultHandler<List<Status>> resultHandler) {
        // The whole exchange runs on a background thread because the social-media client calls
        // below block on the network.
        Async.doOnBackgroundThread(new Async.Task() {
            List<Status> resultStatuses;
            Exception resultError;

            public void execute() {
                // Reset so that a failure before the timeline call delivers null statuses
                // alongside the error.
                this.resultStatuses = null;
                try {
                    // Obtain an application-only OAuth2 token.
                    ConfigurationBuilder builder = new ConfigurationBuilder();
                    builder.setUseSSL(true);
                    builder.setApplicationOnlyAuthEnabled(true);
                    // This first client exists only to exchange the consumer key and secret for an
                    // application-only OAuth2 bearer token.
                    Twitter twitterTemporary = new TwitterFactory(builder.build()).getInstance();
                    twitterTemporary.setOAuthConsumer(App.brand.getTwitterConsumerKey(), App.brand.getTwitterConsumerSecret());
                    // Blocking call; any failure here jumps to the catch, and the timeline is
                    // never requested.
                    OAuth2Token token = twitterTemporary.getOAuth2Token();
                    // Fetch the list timeline with the token.
                    ConfigurationBuilder timelineBuilder = new ConfigurationBuilder();
                    timelineBuilder.setUseSSL(true);
                    timelineBuilder.setApplicationOnlyAuthEnabled(true);
                    timelineBuilder.setOAuthConsumerKey(App.brand.getTwitterConsumerKey());
                    timelineBuilder.setOAuthConsumerSecret(App.brand.getTwitterConsumerSecret());
                    // The token type and access token obtained above are copied into a second
                    // configuration, so the timeline client authenticates with the bearer token
                    // rather than requesting a new one.
                    timelineBuilder.setOAuth2TokenType(token.getTokenType());
                    timelineBuilder.setOAuth2AccessToken(token.getAccessToken());
                    timelineBuilder.setGZIPEnabled(true);
                    // Retweets are excluded from the returned statuses.
                    timelineBuilder.setIncludeRTsEnabled(false);
                    Twitter twitter = new TwitterFactory(timelineBuilder.build()).getInstance();
                    // Reads a list owned by the brand's account, whose slug comes from Properties.
                    // A default Paging returns the service's default page of statuses.
                    this.resultStatuses = twitter.getUserListStatuses(App.brand.getTwitterID(), Properties.getInstance().getTwitterListSlug(), new Paging());
                }
                catch (Exception e) {
                    App.log(e);
                    // Any exception, including a failed token request, is logged and kept so it
                    // can be delivered with whatever statuses were set.
                    resultError = e;
                }
                // Delivery happens on the main thread in both the success and failure cases.
                Async.doOnMainThread(new Async.Task() {
                    public void execute() {
                        // Passes null request and response because no NetworkEngine operation
                        // exists for this call.
                        if (resultHandler != null) { resultHandler.onResult(null, null, resultStatuses, resultError); }
                    }
                });
            }
        });
    }

    public void getNews(final ResultHandler<JsonArray> resultHandler) {
        final NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL("/news.json"));
        operation.setListener(new JsonCachingNetworkOperationListener() {
            @Override
            public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData) {
                Async.doOnBackgroundThread(new Async.Task() {
                    JsonArray json;

                    public void execute() {
                        this.json = Utils.jsonToArray(responseData);
                        bindEntityTagFromResponse(responseData, this.json);
                        Async.doOnMainThread(new Async.Task() {
                            public void execute() {
                                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), json, null); }
                            }
                        });
                    }
                });
            }
            @Override
            public void onOperationError(NetworkOperation operation) {
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation)); }
            }
        });
        NetworkEngine.getInstance().enqueueOperation(operation);
    }

    public void getUsersOnline(final ResultHandler<JsonArray<JsonObject>> resultHandler) {
        // Goes through the caching listener like the other feeds, so an offline error replays the
        // last stored list of online users.
        final NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL("/usersonline.json"));
        operation.setListener(new JsonCachingNetworkOperationListener() {
            @Override
            public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData) {
                // Parses and tags on the listener's thread with no background or main-thread hop,
                // unlike most other JSON feeds here.
                JsonArray<JsonObject> json = Utils.jsonToArray(responseData);
                bindEntityTagFromResponse(responseData, json);
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), json, null); }
            }
            @Override
            public void onOperationError(NetworkOperation operation) {
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation)); }
            }
        });
        NetworkEngine.getInstance().enqueueOperation(operation);
    }

    public void postUserOnline(final ResultHandler<JsonObject> resultHandler) {
        // Zero is the sentinel for "no match", which drops the match segment from the URL.
        postUserOnline(0, resultHandler);
    }
    public void postUserOnline(int matchID, final ResultHandler<JsonObject> resultHandler) {
        // For match 42 the path ends /submission/useractivity/useronline/match-42; for 0 it ends
        // /useronline with no trailing segment.
        final NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format("/submission/useractivity/useronline%s", (matchID != 0 ? String.format("/match-%d", matchID) : ""))));
        // A plain listener is used, so this response is never written to storage and an error is
        // never replaced by a stored copy.
        operation.setListener(new NetworkOperation.OperationListener() {
            public void onError(NetworkOperation operation) {
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation)); }
            }
            public void onCompletion(NetworkOperation operation) {
                // Parses the response string on the listener's thread; no entity tag is bound to
                // this result.
                JsonObject json = Utils.jsonToMap(operation.getResponseString());
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), json, null); }
            }
        });
        NetworkEngine.getInstance().enqueueOperation(operation);
    }

    public void getBitmapImage(final String imageURL, final ResultHandler<byte[]> resultHandler) {
        // Any absolute URL is accepted here, not only API paths. The bytes reach the handler
        // unparsed, so decoding is the caller's job.
        final NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(imageURL);
        // The caching listener still applies, so image responses with a non-null body can be
        // stored and replayed on error like the JSON feeds.
        operation.setListener(new JsonCachingNetworkOperationListener() {
            @Override
            public void onOperationCompletion(NetworkOperation operation, byte[] responseData) {
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), responseData, null); }
            }
            @Override
            public void onOperationError(NetworkOperation operation) {
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation)); }
            }
        });
        NetworkEngine.getInstance().enqueueOperation(operation);
    }

    public void getVideos(String tag, final ResultHandler<JsonObject> resultHandler) {
        Random rnd = new SecureRandom();
        // Each draw is in 1000–9999, so the nonce is two four-digit numbers joined, for example
        // 4821 and 1093 giving "48211093", always eight digits.
        String nonce = String.valueOf(rnd.nextInt(9000) + 1000) + String.valueOf(rnd.nextInt(9000) + 1000);
        // Whole seconds since the Unix epoch, as sent in api_timestamp.
        long secondsSince1970 = System.currentTimeMillis() / 1000;
        String timestamp = String.valueOf(secondsSince1970);
        String hourtimestamp = String.valueOf(secondsSince1970 - 1 * 3600 * 1000);
        String encodedTag = "";
        // On the impossible failure the tag stays an empty string; UTF-8 is always supported by
        // the platform.
        try { encodedTag = URLEncoder.encode(tag, "UTF-8"); } catch (UnsupportedEncodingException ignore) { }
        // The signature is computed over the unencoded query; the request itself uses the encoded query.
        String callString = String.format("api_format=json&api_key=%s&api_nonce=%s&api_timestamp=%s&order_by=date:desc&result_limit=21&search:custom.performVideoId=&start_date=%s&tags=%s&tags_mode=any", App.brand.getBotrClientKey(), nonce, timestamp, hourtimestamp, tag);
        String callStringEncoded = String.format("api_format=json&api_key=%s&api_nonce=%s&api_timestamp=%s&order_by=date:desc&result_limit=21&search:custom.performVideoId=&start_date=%s&tags=%s&tags_mode=any", App.brand.getBotrClientKey(), nonce, timestamp, hourtimestamp, encodedTag);
        // SHA-1 of the unencoded query followed directly by the client secret, with no separator.
        // The server is expected to recompute it from the same parameter order, so that order must
        // not change.
        String signature = Utils.getSha1Hash(callString + App.brand.getBotrClientSecret());
        final String starter = "http://api.jwplatform.com/v1/videos/list?";
        // Only the tags value differs between the signed and sent strings. For tag "A B" the sent
        // query carries tags=A+B while the signature covers tags=A B.
        String botrUrlString = starter + callStringEncoded + "&api_signature=" + signature;
        App.log("HTTPClient.getVideos... - preparing URL string : " + botrUrlString);
        final NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(botrUrlString);
        operation.setListener(new JsonCachingNetworkOperationListener() {
            public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData) {
                App.log("HTTPClient.getVideos... - operation completed");
                Async.doOnBackgroundThread(new Async.Task() {
                    JsonObject json;
                    public void execute() {
                        this.json = Utils.jsonToMap(responseData);
                        bindEntityTagFromResponse(responseData, this.json);
                        Async.doOnMainThread(new Async.Task() {
                            public void execute() {
                                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), json, null); }
                            }
                        });
                    }
                });
            }
            @Override
            public void onOperationError(NetworkOperation operation) {
                App.log("HTTPClient.getVideos... - operation error");
                if (resultHandler != null) { resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation)); }
            }
        });
        NetworkEngine.getInstance().enqueueOperation(operation);
    }

    private Exception getException(NetworkOperation operation) {
        // Builds a message such as "404: <body>", or "0: (no response)" style text when no
        // response object exists, so callers see the status code and server body in one string.
        return new RuntimeException(String.format("%d: %s", operation.getHttpStatusCode(), operation.getResponse() != null ? operation.getResponseString() : "(no response)"));
    }

    private String getAPIURL(String subPath) {
        // Plain concatenation: "/2014/ladder.json" becomes API_BASE_URL + "/v1/<code>" +
        // "/2014/ladder.json".
        return API_BASE_URL + API_BASE_PATH + subPath;
    }

    /**
     * Wraps every cached fetch. onCompletion stores the response then forwards the bytes, and
     * onError replays a stored copy if one exists. Subclasses therefore receive stored data
     * through onOperationCompletion, indistinguishable from a live response.
     */
    abstract class JsonCachingNetworkOperationListener implements NetworkOperation.OperationListener {
        public void onCompletion(NetworkOperation operation) {
            // Only GET responses with a non-null body are stored; other methods pass straight
            // through to onOperationCompletion.
            if (!DISABLE_OFFLINE_CACHING && (operation.getResponseString() != null) && (operation.getHttpMethod() == NetworkEngine.HttpMethod.GET)) {
                // Store cached response.
                String urlSuffix = operation.getUrlString().replace(HTTPClient.API_BASE_URL, "").replace(API_BASE_PATH, "");
                // Everything before the last slash is the folder to create.
                // /2014/match/round-3.json gives /2014/match, while .json or /news.json give null
                // because the last slash is missing or at index 0.
                String subFolders = urlSuffix.lastIndexOf("/") <= 0 ? null : urlSuffix.substring(0, urlSuffix.lastIndexOf("/"));
                try {
                    if (subFolders != null) {
                        File path = new File(App.context.getFilesDir(), subFolders);
                        // mkdirs creates any missing parent folders so the file can be opened
                        // beneath them.
                        if (!path.exists()) { path.mkdirs(); }
                    }
                    // Overwrites any earlier copy of the same URL, so only the newest successful
                    // response is kept.
                    FileOutputStream fos = new FileOutputStream(new File(App.context.getFilesDir(), urlSuffix));
                    try {
                        fos.write(operation.getResponseData());
                    } finally {
                        // Closed in finally so a failed write does not leak the file handle.
                        fos.close();
                    }
                } catch (IOException e) {
                    // A storage failure is only logged; the live response is still delivered
                    // below.
                    App.log(e);
                }
            }
            // Always reached after the storage attempt, whether or not writing succeeded, so
            // callers never lose a live response because of a disk error.
            onOperationCompletion(operation, operation.getResponseData());
        }
        /**
         * Derives the same relative path as onCompletion, so a URL that was stored once can be
         * found again here. Unlike onCompletion, no HTTP method check is made.
         */
        public void onError(NetworkOperation operation) {
            String urlSuffix = operation.getUrlString().replace(HTTPClient.API_BASE_URL, "").replace(API_BASE_PATH, "");
            File file = new File(App.context.getFilesDir(), urlSuffix);
            // Fall back to the cached response, if there is one.
            if (!DISABLE_OFFLINE_CACHING && file.exists()) {
                try {
                    RandomAccessFile f = new RandomAccessFile(file, "r");
                    // The whole stored file is read into memory; the length is cast to int to size
                    // the buffer.
                    byte[] b = new byte[(int) f.length()];
                    try {
                        f.read(b);
                    } finally {
                        f.close();
                    }
                    // Hands stored bytes to the subclass as if they had come from the network,
                    // then returns so the error callback is skipped.
                    onOperationCompletion(operation, b);
                    return;
                } catch (Exception e) {
                }
            }
            // Reached when there is no stored copy or reading it threw, so the subclass reports
            // the network failure.
            onOperationError(operation);
        }

        /**
         * Receives either live or replayed bytes; implementations decide which thread delivers the
         * result.
         */
        abstract void onOperationCompletion(NetworkOperation operation, byte[] responseData);
        abstract void onOperationError(NetworkOperation operation);
    }

    /**
     * Snapshot of the outgoing request: its URL and its headers, copied into a new map at
     * construction.
     */
    public class Request {
        public final String url;
        public final Map<String, String> headers;
        private Request(NetworkOperation operation) {
            this.url = operation.getUrlString();
            this.headers = new HashMap<String, String>();
            // Headers are keyed by name, so when a name repeats the later value replaces the
            // earlier one.
            for (Header header : operation.getRequest().getAllHeaders()) {
                this.headers.put(header.getName(), header.getValue());
            }
        }
    }
    /**
     * Snapshot of the outcome: URL, HTTP status code and response headers as reported by the
     * operation.
     */
    public class Response {
        public final String url;
        public final int statusCode;
        public final Map<String, String> headers;
        private Response(NetworkOperation operation) {
            this.url = operation.getUrlString();
            this.statusCode = operation.getHttpStatusCode();
            this.headers = new HashMap<String, String>();
            HttpResponse response = operation.getResponse();
            // With no response object, as after a connection failure, the header map is left empty
            // rather than null.
            if (response != null) {
                for (Header header : operation.getResponse().getAllHeaders()) {
                    this.headers.put(header.getName(), header.getValue());
                }
            }
        }
    }
}
