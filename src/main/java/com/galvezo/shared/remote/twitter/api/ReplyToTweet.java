/*
 * Posts a tweet as a reply to a given tweet id, run as a RoboSpice request with the stored Twitter
 * OAuth credentials. Unlike GetTwitterUserName, a Twitter API failure during the post becomes a
 * Result flagged with an error instead of an exception.
 */
package com.galvezo.shared.remote.twitter.api;

import com.galvezo.shared.remote.twitter.TwitterConnectHelper;
import com.galvezo.shared.remote.webapi.galvezo.response.BaseResult;
import com.octo.android.robospice.request.SpiceRequest;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class ReplyToTweet extends SpiceRequest<ReplyToTweet.Result> {

    private final String mTweetText;
    private final long mReplyToTweetId;

    /**
     * tweetText becomes the status body, and replyToTweetId is sent as the in-reply-to status id
     * so the post is attached to that tweet.
     */
    public ReplyToTweet(String tweetText, long replyToTweetId) {
        super(Result.class);
        mTweetText = tweetText;
        mReplyToTweetId = replyToTweetId;
    }

    /**
     * Carries no data; the outcome is read only from the error state inherited from BaseResult.
     */
    public static class Result extends BaseResult {

    }


    @Override
    public Result loadDataFromNetwork() throws Exception {
        TwitterFactory factory = new TwitterFactory();
        AccessToken accessToken = loadAccessToken();
        Twitter twitter = factory.getInstance();
        twitter.setOAuthConsumer(TwitterConnectHelper.TWITTER_CONSUMER_KEY, TwitterConnectHelper.TWITTER_CONSUMER_SECRET);
        twitter.setOAuthAccessToken(accessToken);

        Result result;
        // Only TwitterException from the post is caught; exceptions from the client setup above
        // still propagate to RoboSpice.
        try {
            twitter.updateStatus(new StatusUpdate(mTweetText).inReplyToStatusId(mReplyToTweetId));
            result = new Result();
        } catch (TwitterException te) {
            te.printStackTrace();
            result = new Result();
            // The caller sees this fixed message; the Twitter error detail only goes to the stack
            // trace output.
            result.setError(true, "Error sending tweet");
        }
        return result;
    }


    private static AccessToken loadAccessToken() {
        String token = TwitterConnectHelper.getTwitterOAuthToken();
        String secret = TwitterConnectHelper.getTwitterOAuthSecret();
        return new AccessToken(token, secret);
    }

}
