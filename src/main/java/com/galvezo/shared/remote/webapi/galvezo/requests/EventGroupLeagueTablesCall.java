/*
 * Loads league tables for one event group as a RoboSpice OkHttp request; loadDataFromNetwork
 * simply calls doGet. doGet fetches /eventgroup/leaguetable with the request's own OkHttp client
 * and first looks at the "response" element as a raw tree. Only when its text contains "_id" is
 * the body mapped by a Gson that uses DataAdapter; otherwise an empty Result with an empty map and
 * an empty list is returned. DataAdapter fills either mapData or listData depending on the JSON
 * shape. A null body or any exception yields a Result flagged as an error, never null.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.remote.webapi.galvezo.response.BaseResult;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventGroupLeagueTablesCall extends OkHttpSpiceRequest<EventGroupLeagueTablesCall.Result> {

    /**
     * Fixed at construction and sent as the eventgroupid parameter.
     */
    private String mEventGroupId;

    public EventGroupLeagueTablesCall(String eventGroupId) {
        // Tells RoboSpice the result class this request produces.
        super(Result.class);
        this.mEventGroupId = eventGroupId;
    }

    @Override
    public Result loadDataFromNetwork() throws Exception {
        return doGet();
    }

    private Result doGet() {
        String apiUrl = AppController.getInstance().getApiUrl();
        String method = "/eventgroup/leaguetable";
        String authParams = WebApiClient.getAuthParams(ApplicationBase.getAppContext());
        // In this URL the auth parameters come before eventgroupid, which is appended last.
        String url = apiUrl + method + WebApiClient.getURLSuffix() + authParams + ("&eventgroupid=" + mEventGroupId);

        try {
            // getOkHttpClient is inherited from OkHttpSpiceRequest, so the GET goes through the
            // spice service's client.
            String response = WebApiClient.getRequest(getOkHttpClient(), url);
            XLog.d(response);
            // Only null is rejected here. An empty body parses to a JSON null, getAsJsonObject
            // then throws, and the request ends in the error result.
            if (response != null) {
                XLog.d("start");
                JsonParser parser = new JsonParser();
                JsonObject jsonObjectResult = parser.parse(response).getAsJsonObject();
                JsonElement responseElement = jsonObjectResult.get("response");
                // The text test treats any "response" whose JSON contains "_id" anywhere as table
                // data. For example, a response of [] or {} takes the empty branch. A missing
                // "response" makes responseElement null, and the NullPointerException lands in the
                // catch.
                if(responseElement.toString().contains("_id")) {
                    GsonBuilder gsonb = new GsonBuilder();
                    gsonb.registerTypeAdapter(Result.Response.Data.class, new DataAdapter());
                    Gson gson = gsonb.create();

                    // Gson parses the original string again instead of reusing the tree.
                    return gson.fromJson(response, Result.class);
                } else {
                    //creating empty result
                    Result result = new Result();
                    // Both mapData and listData are set non-null here, so callers can read either
                    // one without a null check in this case.
                    result.response = new Result.Response();
                    result.response.data = new Result.Response.Data();
                    result.response.data.mapData = new HashMap<>();
                    result.response.data.listData = new ArrayList<>();
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Result result = new Result();
        // setError comes from BaseResult; it marks the failure and passes null as the second
        // argument.
        result.setError(true, null);
        return result;
    }

    public static class Result extends BaseResult {
        public Response response;

        public static final class Response {
            public Data data;

            /**
             * DataAdapter sets exactly one of mapData or listData and leaves the other null. Only
             * the empty-result branch fills both.
             */
            public static class Data {
                public Map<String, List<TeamInfo>> mapData;
                public List<TeamInfo> listData;

                public Data() {
                }
            }
        }

        public static class TeamInfo implements Serializable {
            public String rank;
            public String asmid;
            public String name;
            public String played;
            public String won;
            public String lost;
            public String drawn;
            @SerializedName("for")
            public String forField;
            public String against;
            public String difference;
            public String zone;
            public String points;

            public TeamInfo() {
            }
        }
    }

    /**
     * Chooses how to read "data" by its JSON shape: an object becomes a map from string keys to
     * team lists, and an array becomes a flat team list.
     */
    private static class DataAdapter extends TypeAdapter<Result.Response.Data> {

        @Override
        public void write(JsonWriter jsonWriter, Result.Response.Data data) throws IOException {
        }

        @Override
        public Result.Response.Data read(JsonReader jsonReader) throws IOException {
            XLog.d("read type");
            // peek only looks at the next token without consuming it, so the delegate Gson below
            // still reads the whole value.
            if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                Result.Response.Data data = new Result.Response.Data();

                // A plain Gson without this adapter maps TeamInfo by field name. Because it reads
                // from the same reader, it consumes exactly this value and parsing of the outer
                // document then continues.
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, List<Result.TeamInfo>>>() {}.getType();
                Map<String, List<Result.TeamInfo>> map = gson.fromJson(jsonReader, type);

                data.mapData = map;

                return data;
            }
            else if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                Result.Response.Data data = new Result.Response.Data();

                Gson gson = new Gson();

                Type type = new TypeToken<List<Result.TeamInfo>>() {}.getType();

                List<Result.TeamInfo> listData = gson.fromJson(jsonReader, type);

                data.listData = listData;

                return data;
            }
            else {
                // Any other token, such as a JSON null or a string, throws. The exception leaves
                // fromJson and reaches doGet's catch, which returns the error result.
                throw new JsonParseException("unexpected json type " + jsonReader.peek());
            }
        }
    }
}
