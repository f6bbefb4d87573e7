/*
 * Gson model of a single event, with its venue, images, attractions, match scores and its own
 * small event group references. Helper methods derive a cached calendar and the cricket and AOTG
 * flags from the parsed fields. MatchDetailTypeAdapter reads match detail and turns an empty JSON
 * array into null.
 */
package com.galvezo.legacy.library.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class EventItem implements Serializable {
    @SerializedName("title")
    public String title;

    @SerializedName("checked-in")
    public boolean checkedIn;

    @SerializedName("id")
    public String id;

    /**
     * A non-null value here is what makes isCricket true.
     */
    @SerializedName("espnid")
    public String espnCricketId;
    @SerializedName("espntitle")
    public String espnTitle;

    @SerializedName("checkins")
    public int checkins;

    @SerializedName("venue")
    public Venue venue;

    @SerializedName("datetime")
    public long dateTimeUtcSeconds;

    @SerializedName("images")
    public Map<String, String> images;

    @SerializedName("twitter")
    public Twitter twitter;

    @SerializedName("attractions")
    public Attraction[] attractions;

    @SerializedName("stadiumastro")
    public StadiumAstro stadiumAstro;

    @SerializedName("match-detail")
    public MatchDetail matchDetail;

    @SerializedName("ended")
    public Boolean ended;

    /**
     * Refers to the nested EventItem.EventGroup, which has only name and id, not the top-level
     * model class.
     */
    @SerializedName("eventgroups")
    public EventGroup[] eventGroups;

    /**
     * Built lazily by getCalender and never reset, so later changes to dateTimeUtcSeconds are not
     * reflected.
     */
    private Calendar mCalender;

    public Calendar getCalender() {
        if (mCalender == null) {
            // Seconds become milliseconds in long arithmetic, e.g. 1,000 seconds gives 1,000,000
            // ms; the calendar uses the default time zone.
            final Date date= new Date(dateTimeUtcSeconds*1000);
            mCalender = new GregorianCalendar();
            mCalender.setTime(date);
        }
        return mCalender;
    }

    public boolean isCricket() {
        // Any non-null espnid, even an empty one, marks the event as cricket.
        return espnCricketId != null;
    }

    public boolean isAstroWithAOTG() {
        // True only when astro data exists and carries a non-null aotgurl; channelid is not
        // checked.
        return stadiumAstro != null && stadiumAstro.aotgurl != null;
    }

    public static class Twitter implements Serializable {
        public List hashtags;
    }

    public static class EventGroup implements Serializable {
        public String name;
        public String id;
    }

    public static class Attraction implements Serializable {
        public String name;
        public String displayName;
        public String id;
        public String getName() {
            // Prefers displayName and falls back to name, which may itself be null.
            return displayName != null ? displayName : name;
        }
    }



    public static interface IMAGE_RES_KEYS {
        String RES_150x150 = "150x150";
        String RES_320x200 = "320x200";
        String RES_460x400 = "460x400";
    }

    public class Venue implements Serializable {
        public String city;
        public String country;
        public String name;
    }

    // Treats an empty JSON array as a missing match detail
    public static class MatchDetailTypeAdapter extends TypeAdapter<MatchDetail> {
        @Override
        public void write(JsonWriter out, MatchDetail value) throws IOException {
        }

        @Override
        public MatchDetail read(JsonReader in) throws IOException {
            MatchDetail matchDetail = null;
            // An array here is consumed and yields null; a non-empty array makes endArray throw.
            if (in.peek() == JsonToken.BEGIN_ARRAY) {
                in.beginArray();
                in.endArray();
            } else {
                // Objects, and JSON null, go to a plain Gson that parses MatchDetail with default
                // rules.
                Gson gson = new Gson();
                matchDetail = (MatchDetail) gson.fromJson(in, MatchDetail.class);
            }
            return matchDetail;
        }
    }

    public static class MatchDetail implements Serializable {
        public String status;
        public Scores scores;

        public static class Scores implements Serializable {
            public static interface Type {
                String CRICKET = "cricket";
                String FOOTBALL = "football";
            }

            public String type;
            protected String home;
            protected String away;
            protected ScoreData data;

            protected static class ScoreData implements Serializable {
                protected String away;
                protected String home;
            }

            public String getHomeScore() {
                // A top-level home value wins; otherwise the score comes from data, which must
                // then be non-null.
                return home != null ? home : data.home;
            }

            public String getAwayScore() {
                // Same fallback as getHomeScore, for the away side.
                return away != null ? away : data.away;
            }
        }
    }

    public static class StadiumAstro implements Serializable {
        public Integer channelid;
        public  String aotgurl;
    }
}
