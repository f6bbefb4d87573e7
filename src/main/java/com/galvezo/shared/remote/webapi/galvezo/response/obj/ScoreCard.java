/*
 * Groups the home and away scoring breakdowns, both serializable.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import java.io.Serializable;

public class ScoreCard implements Serializable {
    public ScoreCardGroup home;
    public ScoreCardGroup away;
}
