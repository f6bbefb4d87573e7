/*
 * Turns one feed item's JSON into a NewsItem that carries either a typed payload object or a set
 * of flat in-game fields. The constructor first calls parseIntoDataObject, which reads "type"
 * (plus "source" or the payload's "type" as a subtype) and hands the JSON to the matching Data
 * subclass's static parse. Most of these map the whole item with Gson, while the astro and YouTube
 * ones copy keys by hand. If that yields an object, construction stops there. Otherwise the
 * constructor fills the flat public fields for in-game and love-football items, or throws
 * UnsupportedTypeException. Callers use getType, getSubType and the is* checks to choose which
 * Data subclass to cast getUncastData() to.
 */
package com.galvezo.legacy.library.model;

import android.text.TextUtils;

import com.galvezo.shared.exceptions.BadJsonException;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.CricketWicket;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoUser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed item holds exactly one shape: either mUncastData is set and the flat fields keep their
 * defaults, or mUncastData is null and the constructor has filled the flat fields from the
 * payload.
 */
public class NewsItem implements Serializable {
    public String id;
    
    /**
     * Read with optLong from "datetime", so it is 0 when the key is missing.
     */
    public long date;
    public String author;
    public String source;
    public String excerpt;
    public String title;
    public String content;
    public String contentUrl;
    public String origUrl;
    public String image;
    public String thumbnail;
    public String eventId;
    /**
     * optInt leaves 0 when the payload has no "minute", which cannot be told apart from a real
     * minute 0.
     */
    public int minute;
    public String matchEventType;
    public String scoreType;
    public String side;
    public String player;
    /**
     * Always two entries, home then away, and only when the payload has "teams"; otherwise null.
     */
    public String[] teams;
    /**
     * Same layout as teams, home score first; null when the payload has no "score".
     */
    public String[] scores;
    /**
     * Set only when the in-game payload carries "huddle". Its presence also lets an unlisted event
     * type through the constructor.
     */
    public Huddle huddle;
    public int playerNo;
    public CricketScore cricketScore;
    /**
     * Set by parseIntoDataObject; a non-null value is what makes the constructor skip the flat
     * fields.
     */
    private  Data mUncastData;
    /**
     * The raw "type" value. optString makes it "" when the key is absent, and it stays null only
     * when the constructor received a null object.
     */
    private String mType;
    /**
     * "source" for social-activity items, or the payload "type" for in-game items; null for every
     * other type.
     */
    private String mSubType;
    private boolean espnImageType;
    public int contentHeight;
    public int imageWidth;
    public int imageHeight;
    public String galvezoType;

    public static class Huddle implements Serializable {
        public String _id;
        public Event event;
        public String title;
        public String eventid;

        public static class Event implements Serializable{
            public String image;
            public String title;
        }
    }

    public String getType() {
        return mType;
    }

    /**
     * Maps null to "" so callers can compare the result directly.
     */
    public String getSubType() {
        return mSubType == null ? "" : mSubType;
    }

    
    public static class CricketPerson implements Serializable {
        public CardName cardName;
        public  String name;
        
        /**
         * "long" and "short" are Java keywords, so SerializedName binds those JSON keys to longStr
         * and shortStr.
         */
        public static class CardName implements Serializable { 
            @SerializedName("long")
            public String longStr;
            @SerializedName("short")
            public String shortStr;
        }
        
    }

    /**
     * Runs and wickets per side and per innings, kept as strings. parse fills them from a score
     * object; a null second-innings pair means there was no second innings.
     */
    public static class CricketScore  implements Serializable{
        public String homeRunsInningOne;
        public String homeRunsInningTwo;
        public String homeWicket;
        public String homeWicketTwo;
        public String awayRunsInningOne;
        public String awayRunsInningTwo;
        public String awayWicket;
        public String awayWicketTwo;


        /**
         * Builds "runs-wickets" for the first innings and appends " & runs-wickets" only when both
         * second-innings values exist. For example, 245/7 then 120/3 gives "245-7 & 120-3".
         * Missing first-innings runs print as "0", and a null wicket count is appended as the text
         * null by StringBuilder.
         */
        public String getHomeDisplayString(){
            StringBuilder strB = new StringBuilder();
            strB.append(homeRunsInningOne == null ? "0" : homeRunsInningOne);
            strB.append("-");
            strB.append(homeWicket);
            if (homeRunsInningTwo != null && homeWicketTwo != null) {
                strB.append(" & ");
                strB.append(homeRunsInningTwo);
                strB.append("-");
                strB.append(homeWicketTwo);
            }
            return strB.toString();
        }

        /**
         * Same format as getHomeDisplayString, built from the away fields.
         */
        public String getAwayDisplayString(){
            StringBuilder strB = new StringBuilder();
            strB.append(awayRunsInningOne == null ? "0" : awayRunsInningOne);
            strB.append("-");
            strB.append(awayWicket);
            if (awayRunsInningTwo != null && awayWicketTwo != null) {
                strB.append(" & ");
                strB.append(awayRunsInningTwo);
                strB.append("-");
                strB.append(awayWicketTwo);
            }
            return strB.toString();
        }



        /**
         * Score parser
         * 
         * @param  obj Json from API
         * @return the parsed score
         * 
         * @throws JSONException
         * @throws BadJsonException If we are missing crucial information
         */
        public static CricketScore parse(JSONObject obj) throws JSONException {
            CricketScore result = new CricketScore();
            // getJSONObject throws JSONException if innings "1" is absent. If it exists but lacks
            // a side, the BadJsonException message includes the whole object pretty-printed with
            // an indent of 2.
            if (!obj.getJSONObject("1").has("home") || !obj.getJSONObject("1").has("away")) {
                throw new BadJsonException("Entry 1 should have both 'home' and 'away' entries \n"
                        + obj.toString(2));
            }
            // getString throws JSONException when "runs" or "wickets" is missing, so both sides of
            // the first innings are required.
            result.homeRunsInningOne = obj.getJSONObject("1").getJSONObject("home").getString("runs");
            result.homeWicket = obj.getJSONObject("1").getJSONObject("home").getString("wickets");
            result.awayRunsInningOne = obj.getJSONObject("1").getJSONObject("away")
                    .getString("runs");
            result.awayWicket = obj.getJSONObject("1").getJSONObject("away").getString("wickets");
            // The second innings is optional and each side is read independently. A side missing
            // here keeps its fields null, and the display string then shows the first innings
            // only.
            if (obj.has("2")) {
                if (obj.getJSONObject("2").has("home")) {
                    result.homeRunsInningTwo = obj.getJSONObject("2").getJSONObject("home")
                            .getString("runs");
                    result.homeWicketTwo = obj.getJSONObject("2").getJSONObject("home")
                            .getString("wickets");
                }
                if (obj.getJSONObject("2").has("away")) {
                    result.awayRunsInningTwo = obj.getJSONObject("2").getJSONObject("away")
                            .getString("runs");
                    result.awayWicketTwo = obj.getJSONObject("2").getJSONObject("away")
                            .getString("wickets");
                }
            }
            return result;
        }
    }
    
    /**
     * Reports only whether the key exists; the value may still be something other than an object.
     */
    public static boolean checkHasPayload(JSONObject obj){
        return obj.has("payload");
    
    }
    
    public Data getUncastData(){
        return mUncastData;
    }
    
    /**
     * Returns true when a typed Data object was built. A false result sends the constructor to its
     * flat-field path, which either fills fields for in-game and love-football items or throws.
     * For example, type "galvezo-ingame" with payload type "goal" matches no cricket subtype,
     * returns false and is parsed into flat fields.
     */
    private boolean parseIntoDataObject(JSONObject obj) throws JSONException{
        // optString yields "" for a missing key, so the equalsIgnoreCase calls below cannot hit
        // null. An empty type matches nothing and ends in the constructor's final throw.
        mType = obj.optString("type");
        if (mType.equalsIgnoreCase(NewsTypes.TYPE_NEWS_STR)) {
            mUncastData = DataNews.parse(obj);
        }
        
        if (mType.equalsIgnoreCase(NewsTypes.TYPE_SOCIAL_ACTIVITY)) {
            
            // For social activity the subtype comes from the top-level "source" key. An
            // unrecognised source leaves mUncastData null, and the constructor then throws with
            // "type:source".
            mSubType = obj.optString("source");
            if (mSubType.equalsIgnoreCase(SupportedSocialActivtyTypes.TYPE_GALVEZO_CHECKIN)) {
                mUncastData = DataSocialCheckIn.parse(obj);
            } else if (mSubType.equalsIgnoreCase(SupportedSocialActivtyTypes.TYPE_GALVEZO_LIKE)) {
                mUncastData = DataSocialLike.parse(obj);
            } else if (mSubType.equalsIgnoreCase(SupportedSocialActivtyTypes.TYPE_GALVEZO_JOIN)) {
                mUncastData = DataSocialJoin.parse(obj);
            } else if (mSubType.equalsIgnoreCase(SupportedSocialActivtyTypes.TYPE_GALVEZO_CHAT_GROUP)) {
                mUncastData = DataSocialChatGroup.parse(obj);
            } else if (mSubType.equalsIgnoreCase(SupportedSocialActivtyTypes.TYPE_GALVEZO_USER_THUMB)) {
                mUncastData = DataSocialThumb.parse(obj);
            }
        }
        
        else if (mType.equalsIgnoreCase(NewsTypes.TYPE_INSTAGRAM)) {
            mUncastData = DataInstagram.parse(obj);
        }
        
        else if (mType.equalsIgnoreCase(NewsTypes.TYPE_ESPN_IMAGE)) {
            mUncastData = DataEspnImage.parse(obj);
        }
        
        else if (mType.equalsIgnoreCase(NewsTypes.TYPE_ESPN_VIDEO)) {
            mUncastData = DataEspnVideo.parse(obj);
        }
        
        else if (mType.equalsIgnoreCase(NewsTypes.TYPE_TWEET_STR)) {
            mUncastData = DataTweet.parse(obj);
        }else if (mType.equalsIgnoreCase(NewsTypes.TYPE_INGAME_STR)) {
            // Only the three cricket subtypes get typed data. Football-style events such as "goal"
            // or "red-card" keep mSubType set but fall through to the flat fields.
            if (obj.has("payload")) {
                mSubType = obj.optJSONObject("payload").optString("type","");
                if (mSubType.equalsIgnoreCase(SupportedInGameSubTypes.TYPE_CRICKET_KICK_OFF) ||
                    mSubType.equalsIgnoreCase(SupportedInGameSubTypes.TYPE_CRICKET_END_OF_PLAY)) {
                    mUncastData = DataCricketStartAndEndOfPlay.parse(obj);
                } else if (mSubType.equalsIgnoreCase(SupportedInGameSubTypes.TYPE_CRICKET_WICKET)) {
                    mUncastData = DataCricketWicket.parse(obj);
                }
            }
        }else if (mType.equalsIgnoreCase(NewsTypes.TYPE_SYSTEM)){
            mUncastData = DataSystem.parse(obj);
        } else if (mType.equalsIgnoreCase(NewsTypes.TYPE_ASTRO_VIDEO)){
            mUncastData = DataAstroVideo.parse(obj);
        }else if (mType.equalsIgnoreCase(NewsTypes.TYPE_YOUTUBE_OFFICIAL_STR)){
            mUncastData = DataYoutubeOfficial.parse(obj);
        }
        
        
        
        // Every parse shown builds an object from the JSON text or with new, so a matched type
        // always gives true here.
        return mUncastData != null;
    }

    /**
     * All type matching ignores case. A null object returns at once, leaving every field at its
     * default and mType null.
     */
    public NewsItem(JSONObject obj) throws JSONException, UnsupportedTypeException {
        if (obj == null) {
            return;
        }
        // Typed data was built, so none of the flat fields below are filled.
        if (parseIntoDataObject(obj)){
            return;
        }

        this.id = obj.optString("itemid");
        JSONObject payload = obj.optJSONObject("payload");
        
        // This point is reached only when no typed object was built: in-game items without a
        // cricket subtype, love-football, or anything unrecognised.
        if (mType.equalsIgnoreCase(NewsTypes.TYPE_INGAME_STR)) {
            this.matchEventType = payload.optString("type");
            // A huddle payload is accepted even when its event type is not in
            // SupportedInGameSubTypes.ALL.
            boolean bypassCheck = payload.has("huddle");
            // For example, "goal" passes the list check, while "corner" passes only if the payload
            // also has "huddle"; otherwise it throws with "corner" as the message.
            if (isInGameSubTypeSupported(matchEventType) || bypassCheck) {
                this.title = payload.optString("title");
                this.author = "";
                this.date = obj.optLong("datetime");
                // The excerpt holds the event type string, not descriptive text.
                this.excerpt = payload.optString("type");
                this.thumbnail = payload.optString("thumb");
                this.eventId = payload.optString("eventid");
                this.minute = payload.optInt("minute");
                this.matchEventType = payload.optString("type");
                this.player = payload.optString("player");
                this.playerNo = payload.optInt("playerNo");
                this.scoreType = payload.optString("scoreType");
                this.side = payload.optString("side");
                if (payload.has("score")) {
                    this.scores = new String[] {
                            payload.optJSONObject("score").optString("home"),
                            payload.optJSONObject("score").optString("away")
                    };
                }
                if (payload.has("teams")) {
                    this.teams = new String[] {
                            payload.optJSONObject("teams").optString("home"),
                            payload.optJSONObject("teams").optString("away")
                    };
                }
                // The huddle value is read as a string with getString and mapped onto Huddle by
                // Gson through its field names.
                if (payload.has("huddle")) {
                    Gson gson = new Gson();
                    huddle = gson.fromJson(payload.getString("huddle"), Huddle.class);
                }

            } else {
                throw new UnsupportedTypeException(matchEventType);
            }
        } else if (mType.equalsIgnoreCase(NewsTypes.TYPE_LOVE_FOOTBALL_STR)) {
            // Love-football items carry no payload data; the title is the type constant itself and
            // the other text fields are empty.
            this.title = NewsTypes.TYPE_LOVE_FOOTBALL_STR;
            this.author = "";
            this.date = obj.optLong("datetime");
            this.excerpt = "";
            this.thumbnail = "";
        } else {
            // The message joins type and source. For example, type "poll" with no source gives
            // "poll:".
            throw new UnsupportedTypeException(mType + ":" + obj.optString("source"));
        }
    }
    
    /**
     * Case-insensitive membership test against NewsTypes.ALL; null or empty input returns false.
     */
    public static boolean isNewsTypeSupported(String typeStr){
        if (typeStr == null || typeStr.isEmpty()){
            return false;
        }
        for (String supportedType: NewsTypes.ALL){
            if (typeStr.equalsIgnoreCase(supportedType)){
                return true;
            }
        }
        return false;
    }

    /**
     * Same test against SupportedInGameSubTypes.ALL. The constructor uses it to decide whether
     * in-game flat fields are accepted.
     */
    private static boolean isInGameSubTypeSupported(String typeStr){
        if (typeStr == null || typeStr.isEmpty()){
            return false;
        }
        for (String supportedType: SupportedInGameSubTypes.ALL){
            if (typeStr.equalsIgnoreCase(supportedType)){
                return true;
            }
        }
        return false;
    }

    /**
     * mSubType is null for types that never set it, hence the null check. mType must be non-null,
     * so these checks assume the constructor received an object.
     */
    public boolean isSubTypeCricketWicket(){
        return mType.equalsIgnoreCase(NewsTypes.TYPE_INGAME_STR) && mSubType != null && mSubType.equalsIgnoreCase(SupportedInGameSubTypes.TYPE_CRICKET_WICKET);
    }

    public boolean isSubTypeCricketEndOfPlay(){
        return mType.equalsIgnoreCase(NewsTypes.TYPE_INGAME_STR) && mSubType != null && mSubType.equalsIgnoreCase(SupportedInGameSubTypes.TYPE_CRICKET_END_OF_PLAY);
    }

    public boolean isSubTypeCricketStartOfPlay(){
        return mType.equalsIgnoreCase(NewsTypes.TYPE_INGAME_STR) && mSubType != null && mSubType.equalsIgnoreCase(SupportedInGameSubTypes.TYPE_CRICKET_KICK_OFF);
    }
    
    /**
     * Case-insensitive, like the dispatch in parseIntoDataObject.
     */
    public boolean isSystemType(){
        return mType.equalsIgnoreCase(NewsTypes.TYPE_SYSTEM);
    }
    
    public boolean isTweet() {
        return mType.equalsIgnoreCase(NewsTypes.TYPE_TWEET_STR);
    }


    /**
     * TextUtils.equals is null-safe but case-sensitive, so a type such as "ESPN-IMAGE" is parsed
     * as an ESPN image yet returns false here.
     */
    public boolean isEspnImageType() { return TextUtils.equals(mType, NewsTypes.TYPE_ESPN_IMAGE);}

    public boolean isEspnVideoType() { return TextUtils.equals(mType, NewsTypes.TYPE_ESPN_VIDEO); }

    public boolean isInstagram(){
	    return mType.equalsIgnoreCase(NewsTypes.TYPE_INSTAGRAM);
    }
    
    /**
     * Values of the top-level "type" key. ALL lists every constant and is what isNewsTypeSupported
     * scans.
     */
    public static interface NewsTypes {
        String TYPE_INGAME_STR = "galvezo-ingame";
        String TYPE_LOVE_FOOTBALL_STR = "lovefootball";
        String TYPE_NEWS_STR = "news";
        String TYPE_ESPN_IMAGE = "espn-image";
        String TYPE_ESPN_VIDEO = "espn-video";
        String TYPE_YOUTUBE_OFFICIAL_STR="youtube-official";
        String TYPE_TWEET_STR = "tweet";
        String TYPE_INSTAGRAM = "instagram";
        String TYPE_SYSTEM = "system";
        String TYPE_ASTRO_VIDEO="astro-video";
        String TYPE_SOCIAL_ACTIVITY = "social-activity";

        String[] ALL = {
                TYPE_NEWS_STR, TYPE_ESPN_IMAGE, TYPE_ESPN_VIDEO, TYPE_INGAME_STR, TYPE_YOUTUBE_OFFICIAL_STR,
                TYPE_LOVE_FOOTBALL_STR, TYPE_TWEET_STR, TYPE_INSTAGRAM, TYPE_SYSTEM, TYPE_ASTRO_VIDEO,
                TYPE_SOCIAL_ACTIVITY
        };
    }
    
    /**
     * Values of the in-game payload "type". The three cricket values produce typed data in
     * parseIntoDataObject, and the rest go through the constructor's flat fields.
     */
    public static interface SupportedInGameSubTypes {
        // These should match matchEventType parameters.
        String TYPE_KICK_OFF = "kick-off";
        String TYPE_GOAL = "goal";
        String TYPE_YELLOW_CARD = "yellow-card";
        String TYPE_RED_CARD = "red-card";
        String TYPE_SUBSTITUTION = "substitution";
        String TYPE_FULL_TIME = "full-time";
        String TYPE_CRICKET_WICKET = "cricket-wicket";
        String TYPE_CRICKET_KICK_OFF = "cricket-kick-off";
        String TYPE_CRICKET_END_OF_PLAY = "cricket-end-of-play";

        String[] ALL = {TYPE_KICK_OFF, TYPE_GOAL, TYPE_YELLOW_CARD, TYPE_RED_CARD, TYPE_SUBSTITUTION,
                TYPE_FULL_TIME, TYPE_CRICKET_WICKET, TYPE_CRICKET_KICK_OFF, TYPE_CRICKET_END_OF_PLAY};
    }

    /**
     * Values of the "source" key on social-activity items, each mapped to one DataSocial* parser.
     */
    public static interface SupportedSocialActivtyTypes {
        String TYPE_GALVEZO_CHECKIN = "galvezo-checkin";
        String TYPE_GALVEZO_LIKE = "galvezo-like";
        String TYPE_GALVEZO_JOIN = "galvezo-join";
        String TYPE_GALVEZO_CHAT_GROUP = "galvezo-chat-group";
        String TYPE_GALVEZO_USER_THUMB = "galvezo-user-thumb";


        String[] ALL = {TYPE_GALVEZO_CHECKIN,TYPE_GALVEZO_LIKE,TYPE_GALVEZO_JOIN,TYPE_GALVEZO_CHAT_GROUP,TYPE_GALVEZO_USER_THUMB};
    }
    
    /**
     * Gson's JsonParseException is a RuntimeException, so this is unchecked even though the
     * constructor declares it.
     */
    public static class UnsupportedTypeException extends JsonParseException {
        public UnsupportedTypeException(String msg) {
            super(msg);
        }

        public UnsupportedTypeException(String msg, Throwable cause) {
            super(msg, cause);
        }

        public UnsupportedTypeException(Throwable cause) {
            super(cause);
        }
    }
    public static class User implements Serializable{
        public String name;
        public String id;
        public String image;
    }

    /**
     * Empty base type; consumers cast to the concrete subclass after checking getType and
     * getSubType.
     */
    public static  abstract class Data implements Serializable{
        
    }
    
    /**
     * Gson maps the whole item: "payload" fills payload, "itemid" fills articleId, "datetime"
     * fills datetime and "userthumb" fills serverLikeStatus.
     */
    public static class DataNews extends Data{

        public enum ThumbStatus{UP,DOWN,NONE}

        private static final String THUMBS_UP_STR = "up";
        private static final String THUMBS_DOWN_STR = "down";
        private static final String THUMBS_NONE_STR = "none";
        
        public Payload payload;
        @SerializedName("itemid")
        public String articleId;
        @SerializedName("userthumb")
        String serverLikeStatus;
        /**
         * The user's choice not yet confirmed by the server; when non-null it overrides
         * serverLikeStatus in getLikeStatus.
         */
        String localLikeStatus;
        public long datetime;

        public static class Payload implements Serializable{
            public String  content, image, url, thumb,author,source,synopsis,title;
        }
        public static Data parse(JSONObject obj) {
            Gson gson = new Gson();
            return gson.fromJson(obj.toString(), NewsItem.DataNews.class);
        }

        /**
         * The local value wins whenever it is set, even as "none". For example, local "none" with
         * server "up" gives NONE, while local null with server "up" gives UP. Unrecognised strings
         * give NONE.
         */
        public ThumbStatus getLikeStatus() {
            if (localLikeStatus == null && serverLikeStatus == null) {
                return ThumbStatus.NONE;
            }

            if (localLikeStatus != null) {
                if (localLikeStatus.equals(THUMBS_UP_STR)) {
                    return ThumbStatus.UP;
                } else if (localLikeStatus.equals(THUMBS_DOWN_STR)) {
                    return ThumbStatus.DOWN;
                } else if (localLikeStatus.equals(THUMBS_NONE_STR)) {
                    return ThumbStatus.NONE;
                }
            } else if (serverLikeStatus != null) {
                if (serverLikeStatus.equals(THUMBS_UP_STR)) {
                    return ThumbStatus.UP;
                } else if (serverLikeStatus.equals(THUMBS_DOWN_STR)) {
                    return ThumbStatus.DOWN;
                }
            }

            return ThumbStatus.NONE;
        }

        /**
         * NONE is stored as the string "none", not null, so that a local "no thumb" still
         * overrides an "up" or "down" from the server.
         */
        public void setLocalLikeStatus(ThumbStatus status) {
            switch (status) {
                case UP:
                    localLikeStatus = THUMBS_UP_STR;
                    break;
                case DOWN:
                    localLikeStatus = THUMBS_DOWN_STR;
                    break;
                case NONE:
                    localLikeStatus = THUMBS_NONE_STR;
                    break;
            }
        }
        
        /**
         * After clearing, getLikeStatus falls back to the server value.
         */
        public void clearLocalLikeStatus() {
            localLikeStatus = null;
        }

        /**
         * Unlike the local setter, NONE is stored as null; getLikeStatus treats null and "none"
         * the same on the server side.
         */
        public void setServerLikeStatus(ThumbStatus status) {
            switch (status) {
                case UP:
                    serverLikeStatus = THUMBS_UP_STR;
                    break;
                case DOWN:
                    serverLikeStatus = THUMBS_DOWN_STR;
                    break;
                case NONE:
                    serverLikeStatus = null;
                    break;
            }
        }
    }
    
    /**
     * Filled entirely by Gson from the item JSON, including the package-private type field from
     * "type". Nested classes mirror the payload's user and event objects.
     */
    public static  class DataSocialCheckIn extends Data{
        
        public Payload payload; 
        public long datetime;
        String type;
        public static class Payload implements Serializable{
            public User user; 
            public Event event; 
            public static class Event implements  Serializable{
                public String title,city,venue,id;     
                public long datetime;     
            }
            
            public static class User implements Serializable {
                public String name;
                public String id;
                public String image;
            }
        }

        public static Data parse(JSONObject obj) {
            Gson gson = new Gson();
            return  gson.fromJson(obj.toString(), DataSocialCheckIn.class);
        }
        
    }

    /**
     * Gson-mapped like-activity item: the user and the list of attractions they liked.
     */
    public static  class DataSocialLike extends Data{

        public Payload payload;
        public long datetime;
        String type;

        public static class Payload implements Serializable {
            public User user;
            public Attraction[] attractions;

            public static class Attraction implements Serializable{
                public String name;
                public String id;
            }

            public static class User implements Serializable{
                public String id;
                public String name;
                public String image;
            }
        }
        public static Data parse(JSONObject obj) {
            Gson gson = new Gson();
            return  gson.fromJson(obj.toString(), DataSocialLike.class);
        }
    }

    /**
     * Gson-mapped join activity carrying only the joining user.
     */
    public static  class DataSocialJoin extends Data{
        String type;
        public Payload payload;
        public long datetime;

        public static class Payload implements Serializable {
            public User user;

            public static class User implements Serializable{
                public String name;
                public String id;
                public String image;
            }

        }
        public static Data parse(JSONObject obj) {
            Gson gson = new Gson();
            return  gson.fromJson(obj.toString(), DataSocialJoin.class);
        }
    }

    /**
     * The thumbed item's payload reuses DataNews.Payload, so it has the same keys as a news
     * article.
     */
    public static  class DataSocialThumb extends Data{
        public Payload payload;
        public long datetime;

        public static class Payload implements Serializable{
            public GalvezoUser user;
            public Item item;

            public static class Item implements Serializable{
                public String type;
                public NewsItem.DataNews.Payload payload;
                public String id;
            }
        }

        public static Data parse(JSONObject obj) {
            Gson gson = new Gson();
            return  gson.fromJson(obj.toString(), DataSocialThumb.class);
        }
    }

    /**
     * Gson-mapped chat-group activity; itemid and externalid are read from the top level, the
     * group details from "payload".
     */
    public static  class DataSocialChatGroup extends Data{
        public String itemid, externalid;
        public Payload payload;
        public long datetime;

        public static class Payload implements Serializable{
            public String type;
            public String title;
            public String groupid, subjectid;
            public GalvezoUser creator;
            public GalvezoUser[] members;
        }

        public static Data parse(JSONObject obj) {
            Gson gson = new Gson();
            return  gson.fromJson(obj.toString(), DataSocialChatGroup.class);
        }
    }

    /**
     * Gson-mapped Instagram post; image width and height default to 0 when absent.
     */
    public static  class DataInstagram extends Data{
        public long datetime;
        public Payload payload;
        String type;

        public static class Payload implements Serializable{

            public String caption;
            public String thumb;
            public Image image;
            public String author;

            public static class Image implements Serializable{
                public int width;
                public String url;
                public int height;
            }
        }

        public static Data parse(JSONObject obj) {
            Gson gson = new Gson();
            return  gson.fromJson(obj.toString(), DataInstagram.class);
        }
    }

    /**
     * Gson-mapped ESPN image; imageMeta supplies the pixel size when present.
     */
    public static  class DataEspnImage extends Data{
        public long datetime;
        public Payload payload;
        String type;

        public static class Payload implements Serializable{
            public String source;
            public String image;
            public String thumb;
            public String thumbProfile;
            public ImageMeta imageMeta;
            public String description;
            public String author;

            public static class ImageMeta implements Serializable{
                public int height;
                public int width;
            }
        }

        public static Data parse(JSONObject obj) {
            Gson gson = new Gson();
            return  gson.fromJson(obj.toString(), DataEspnImage.class);
        }
    }

    /**
     * Gson-mapped ESPN video with the video reference and thumbnail in the payload.
     */
    public static  class DataEspnVideo extends Data{
        public long datetime;
        public Payload payload;
        String type; 
        public static class Payload implements Serializable{
            public String source;
            public String title;
            public String description;
            public String video;
            public String thumb;
        }

        public static Data parse(JSONObject obj) {
            Gson gson = new Gson();
            return  gson.fromJson(obj.toString(), DataEspnVideo.class);
        }
    }
    
    public static  class DataTweet extends Data{
        public long datetime;
        public Payload payload;
        String type;

        /**
         * Returns the first attached media URL, or null when there are no entities or the media
         * list is missing or empty. payload itself must be non-null.
         */
        public String getLargeImageUrl() {
            return (payload.entities != null && payload.entities.media != null && payload.entities.media.length > 0) ? payload.entities.media[0].mediaUrl : null;
        }

        /**
         * SerializedName binds the snake_case keys such as "from_user" and "id_str" to these field
         * names.
         */
        public static final class Payload implements Serializable{

            @SerializedName("text")
            public String text ;
            @SerializedName("from_user")
            public String from_user_twitter_handle;
            @SerializedName("from_user_name")
            public String from_user_full_name;
            @SerializedName("profile_image_url")
            public String thumb ;
            @SerializedName("id_str")
            public String tweetId;
            @SerializedName("entities")
            public Entities entities;

            public static class Entities implements Serializable {
                @SerializedName("media")
                public Media[] media;

                public static class Media implements  Serializable{
                    @SerializedName("media_url")
                    public String mediaUrl;
                }

            }
            
        }
        
        public static Data parse(JSONObject obj) {
            Gson gson = new Gson();
            return  gson.fromJson(obj.toString(), DataTweet.class);
	}
    }
    
    public static class DataCricketStartAndEndOfPlay extends Data implements Serializable {
        public Payload payload;
        public String eventid;
        public String title;
        public long datetime;
        
        public static class Payload implements Serializable {
            public CricketScore cricketScore;
            public String thumb;
            public Teams teams;

            public static class Teams implements Serializable {
                public String away;
                public String home;
            }
        }
        
        /**
         * Gson fills eventid, title, thumb and teams, but the score sits under "score" rather than
         * "cricketScore", so CricketScore.parse fills it separately. getJSONObject throws
         * JSONException when "payload" is missing.
         */
        public static Data parse(JSONObject obj) throws JSONException{
            Gson gson = new Gson();
            DataCricketStartAndEndOfPlay data = gson.fromJson(obj.toString(), DataCricketStartAndEndOfPlay.class);
            if (obj.getJSONObject("payload").has("score")) {
                data.payload.cricketScore = CricketScore.parse(obj.getJSONObject("payload").getJSONObject("score"));
            }
            return data;
        }
    }

    /**
     * Gson-mapped wicket event; payload.wicket binds to the shared CricketWicket type.
     */
    public static class DataCricketWicket extends Data implements Serializable {
        public Payload payload;
        public long datetime;
        
        public static class Payload implements Serializable {
            public String title;
            public String eventid;
            public CricketWicket wicket;
        }
        
        public static Data parse(JSONObject obj){
            Gson gson = new Gson();
            return  gson.fromJson(obj.toString(), DataCricketWicket.class);
        }
    }

    /**
     * Only top-level "content" and "height" are mapped; any other keys are ignored.
     */
    public static class DataSystem extends Data implements Serializable {
        public String content;
        public int height;

        public static Data parse(JSONObject obj) {
            Gson gson = new Gson();
            return  gson.fromJson(obj.toString(), DataSystem.class);
        }
    }
    
    public static class DataAstroVideo extends Data implements Serializable {
        public String id;
        public String title;
        public String thumbnail;
        public String excerpt;
        public Long date;
        public String content;
        public String movideoApiKey;
        public String movideoAlias;
        public String movideoMediaId;
        
        /**
         * Copied by hand rather than with Gson because the keys are hyphenated and nested. A
         * missing image URL or alias map becomes "" instead of failing the whole item.
         */
        public static Data parse(JSONObject obj) {
            DataAstroVideo data = new DataAstroVideo();
            data.id = obj.optString("itemid");
            JSONObject payload = obj.optJSONObject("payload");
            data.title = payload.optString("title");
            try {
                // getJSONObject and getString throw when "image" or its "url" is missing, and the
                // catch turns that into an empty thumbnail.
                data.thumbnail = payload.getJSONObject("image").getString("url");
            } catch (JSONException e) {
                data.thumbnail = "";
            }
            data.excerpt = payload.optString("description");
            // optLong gives 0 for a missing "datetime", so the boxed date is never null here.
            data.date = obj.optLong("datetime");
            data.content = payload.optString("content");
            data.movideoApiKey = payload.optString("api-key");
            try {
                // Keeps only the Android entry of the alias map, or "" when the map is missing.
                data.movideoAlias = payload.getJSONObject("application-aliases").optString("android");
            } catch (JSONException e){
                data.movideoAlias = "";
            }
            data.movideoMediaId = payload.optString("id");
            return  data;
        }

    }

    public static class DataYoutubeOfficial extends Data implements Serializable {
        public String id;
        public String title;
        public String thumbnail;
        public String excerpt;
        public Long date;
        public String content;
        public String author;

        /**
         * Copied by hand with shifted meanings: excerpt comes from payload "content" and content
         * from payload "player".
         */
        public static Data parse(JSONObject obj) {
            DataYoutubeOfficial dataTypeYoutubeOfficial = new DataYoutubeOfficial();
            dataTypeYoutubeOfficial.id = obj.optString("itemid");
            JSONObject payload = obj.optJSONObject("payload");
            dataTypeYoutubeOfficial.title = payload.optString("title");
            dataTypeYoutubeOfficial.thumbnail = payload.optString("thumb");
            dataTypeYoutubeOfficial.excerpt = payload.optString("content");
            dataTypeYoutubeOfficial.date = obj.optLong("datetime");
            dataTypeYoutubeOfficial.content = payload.optString("player");
            dataTypeYoutubeOfficial.author=payload.optString("author");
            return dataTypeYoutubeOfficial;
        }
    }
}
