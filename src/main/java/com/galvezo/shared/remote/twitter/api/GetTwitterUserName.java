/*
 * Fetches the signed-in user's Twitter screen name as a RoboSpice request. loadDataFromNetwork
 * builds a twitter4j client, gives it the app's consumer credentials and the stored OAuth token
 * pair, asks Twitter for the screen name, logs it and wraps it in a Result.
 */
package com.galvezo.shared.remote.twitter.api;

import com.galvezo.shared.remote.twitter.TwitterConnectHelper;
import com.galvezo.shared.remote.webapi.galvezo.response.BaseResult;
import com.galvezo.shared.util.XLog;
import com.octo.android.robospice.request.SpiceRequest;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

// returns the Screen Name of the connected user. we use the access token to speak with twitter's api
public class GetTwitterUserName extends SpiceRequest<GetTwitterUserName.Result> {


    public GetTwitterUserName() {
        super(Result.class);
    }

    @Override
    public Result loadDataFromNetwork() throws Exception {
        TwitterFactory factory = new TwitterFactory();
        // The token pair is read from TwitterConnectHelper each time the request runs, so a
        // Twitter connect must have stored it beforehand.
        AccessToken accessToken = loadAccessToken();
        Twitter twitter = factory.getInstance();
        twitter.setOAuthConsumer(TwitterConnectHelper.TWITTER_CONSUMER_KEY, TwitterConnectHelper.TWITTER_CONSUMER_SECRET);
        twitter.setOAuthAccessToken(accessToken);
        //fetch the user's screen name
        String userTwitterHandle = twitter.getScreenName();
        XLog.d(userTwitterHandle);
        // Errors from twitter4j are not caught here; they leave loadDataFromNetwork and reach
        // RoboSpice as the request's failure.
        return new Result(userTwitterHandle);
    }


    /**
     * Builds a twitter4j AccessToken from the OAuth token and secret currently stored by
     * TwitterConnectHelper.
     */
    private static AccessToken loadAccessToken() {
        String token = TwitterConnectHelper.getTwitterOAuthToken();
        String secret = TwitterConnectHelper.getTwitterOAuthSecret();
        return new AccessToken(token, secret);
    }

    public static class Result extends BaseResult {
        // the Screen name
        public String userTwitterHandle;

        public Result(String userTwitterHandle) {
            this.userTwitterHandle = userTwitterHandle;
        }
    }
}
