/*
 * One cricket commentary entry. The two constants are the values type can hold, and batsmen,
 * bowlers and scoreData carry per-entry statistics.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

public class EspnCommentaryItem {
    public static final String TYPE_OVER = "over";
    public static final String TYPE_BALL = "ball";

    public String id;
    public String type;
    public String datestamp;
    public String label;
    public String text;
    public BatsMan[] batsmen;
    public Bowler[] bowlers;
    public ScoreData scoreData;

    /**
     * The per-delivery fields are all kept as strings, and nothing here parses them into numbers.
     */
    public String over;
    public String delivery;
    public String score;
    public String minute;
    public String runs;
    public String extra;

    public static class BatsMan {
        public String name;
        public String fours;
        public String balls;
        public String sixes;
        public String runs;
    }

    public static class Bowler {
        public String wickets;
        public String name;
        public String runs;
        public String overs;
        public String maidens;
    }

    public static class ScoreData {
        public String wicket;
        public String team;
        public String runs;
    }
}
