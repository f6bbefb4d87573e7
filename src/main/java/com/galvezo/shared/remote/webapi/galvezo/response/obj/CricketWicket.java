/*
 * One wicket from a cricket scorecard. formatDismissalLine turns the dismissal type into an
 * HTML-tagged line naming the bowler and, where present, the fielder.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import com.galvezo.legacy.library.model.NewsItem;

import java.io.Serializable;

public class CricketWicket implements Serializable {
    public NewsItem.CricketPerson bowler;
    public String type;
    public NewsItem.CricketPerson player;
    public String overs;
    public String wickets;
    public String balls;
    public String runs;
    public NewsItem.CricketPerson fielder;

    public String formatDismissalLine() {
        String dismissalLine;
        // type must be non-null. It is matched against fixed lowercase strings.
        if (type.equals("bowled")) {
            dismissalLine = "<b>Dismissal: B</b> " + this.bowler.cardName.longStr;
        } else if (type.equals("caught")) {
            // A catch with no fielder falls back to naming only the bowler.
            if (this.fielder != null) {
                dismissalLine = "<b>Dismissal: C</b> " + this.fielder.cardName.longStr + "<b> B </b>" + this.bowler.cardName.longStr;
            } else {
                dismissalLine = "<b>Dismissal: B </b>" + this.bowler.cardName.longStr;
            }
        } else if (type.equals("leg before wicket")) {
            dismissalLine = "<b>Dismissal: LBW </b>" + this.bowler.cardName.longStr;
        } else if (type.equals("run out")) {
            // A run out names the fielder when one is set, otherwise no player at all.
            if (this.fielder != null) {
                dismissalLine = "<b>Dismissal: Run Out </b>" + this.fielder.cardName.longStr;
            } else {
                dismissalLine = "<b>Dismissal: Run Out</b>";
            }
        } else if (type.equals("stumped")) {
            // A stumping reads both fielder and bowler, so both must be set.
            dismissalLine = "<b>Dismissal: Stumped </b>" + this.fielder.cardName.longStr + "<b> B </b>" + this.bowler.cardName.longStr;
        } else {
            // Any other type is shown as it is, so "hit wicket" gives "<b>Dismissal: hit
            // wicket</b>".
            dismissalLine = "<b>Dismissal: " + type + "</b>";
        }
        return dismissalLine;
    }

}
