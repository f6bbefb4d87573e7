package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import android.text.TextUtils;

public class Teams {
	public String home = null;
	public String away = null;
	
	/**
	 * Returns home only when teamNumber equals the home name; any other value, null included,
	 * gives away.
	 */
	public String getTeamname(String teamNumber){
        //return home or away name from teams based on teamNumber

        String result = null;
        if (TextUtils.equals(teamNumber, home)) {
              result = home;
        }
        else {
              result = away;
        }
          return result;
    }

}
