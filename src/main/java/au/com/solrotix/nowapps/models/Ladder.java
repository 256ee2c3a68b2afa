/*
 * Holds the competition ladder as a single shared model that loads its JSON from the HTTP client
 * for the configured season. If that season's table has no rows, it requests the previous season
 * once and keeps that result instead. Each bind replaces the stored data and drops the cached
 * table, so the next getTableData call rebuilds it from the new JSON.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;

public class Ladder extends Model {
    public static final String LADDER_UPDATED_BROADCAST = "LadderUpdatedBroadcast";

    /**
     * The holder class is initialised by the JVM on the first call, so the one instance is created
     * lazily and only once.
     */
    public static Ladder getInstance() {
        return Ladder.SingletonHolder.INSTANCE;
    }
    private Ladder() {}

    private static class SingletonHolder {
        public static final Ladder INSTANCE = new Ladder();
    }

    /**
     * The completion handler, which may be null, is called once with null on both paths, after the
     * data used for the table has been bound.
     */
    public void refresh(final CompletionHandler completionHandler) {
        HTTPClient.getInstance().getLadderForSeason(Config.getInstance().getSeason(), new HTTPClient.ResultHandler<JsonObject>() {
            @Override
            public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonObject data, Exception error) {
                bindData(data);

                // if there is no data in the table, try the previous season
                if(getTableData().getRows().size() == 0) {
                    HTTPClient.getInstance().getLadderForSeason(Config.getInstance().getSeason() - 1, new HTTPClient.ResultHandler<JsonObject>() {
                        @Override
                        public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonObject data, Exception error) {
                            bindData(data);
                            if(completionHandler != null) {
                                completionHandler.onComplete(null);
                            }
                        }
                    });
                }
                else {
                    if(completionHandler != null) {
                        completionHandler.onComplete(null);
                    }
                }
            }
        });
    }

    /**
     * A null response becomes an empty object, so getTableData later finds no "data" array and
     * builds an empty table rather than failing.
     */
    void bindData(JsonObject data) {
        if(data == null) data = new JsonObject();
        setData(data);
        getData().setEntityTag(data.getEntityTag());
        _tableData = null;
    }

    public int getFinalists() {
        return getData().getInt("finalists");
    }

    /**
     * Returns a fixed index set per sport brand, checked in order, and null when no brand matches,
     * so callers must handle null.
     */
    public int[] getRequiredColumnIndexes() {
        if (App.brand.isFootball()) return new int[] { 0, 1, 3, 4, 5, 8, 9, 10 };
        if (App.brand.isAussieRules()) return new int[] { 0, 1, 3, 4, 5, 9, 10, 11 };
        if (App.brand.isRugbyLeague()) return new int[] { 0, 1, 3, 4, 5, 8, 9, 10 };
        if (App.brand.isRugbyUnion()) return new int[] { 0, 1, 3, 4, 5, 9, 11, 12 };

        return null;
    }

    TabularData _tableData;
    /**
     * Builds the table lazily from the "data" array and caches it until the next bindData; a
     * missing array becomes an empty one, giving zero rows.
     */
    public TabularData getTableData() {
        if(_tableData == null) {
            JsonArray array = getData().getArray("data");
            JsonObject tableJson = new JsonObject();
            tableJson.put("data", array != null ? array : new JsonArray());
            _tableData = new TabularData(tableJson);
        }
        return _tableData;
    }

}
