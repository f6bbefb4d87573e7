/*
 * Shows a bar holding either up to five friend avatars or a centered prompt, plus a hosted-huddles
 * button that fades in and out and displays a count. setFriends must run before any method that
 * touches the hosted button, because it chooses which of two button views is used and looks up
 * that button's icon and count views. When there are no friends, showing or hiding the button also
 * swaps the centered prompt with its wrapper.
 */
package com.galvezo.shared.ui.view.custom;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoUser;
import com.galvezo.shared.util.XLog;
import com.squareup.picasso.Picasso;

public class HuddleBarView extends FrameLayout {
    private TextView mCountView;
    private View mHostedHuddleBtn;
    private ImageView mHostedHuddleIconAndTxt;
    /**
     * Set by setFriends; decides whether showing or hiding the button also toggles the centered
     * prompt and its wrapper.
     */
    private boolean mHasFriends;
    private final View mRoot;
    private final View mHuddleUpWrapper;
    private final View mHuddleUpCenteredTxt;
    private final ViewGroup mImageHolder;
	private Context mContext;
    public static class PicassoListener implements Picasso.Listener {
        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
            XLog.w("Image load failed: " + uri + " : " + e.getMessage());
        }
    }
    /**
     * Built once when the class loads and shared by every bar.
     */
    private static Picasso sPicasso;
    static {
        sPicasso = PicassoFix.getSafeBuilder()
                .listener(new PicassoListener())
                .build();
    }

    public HuddleBarView(Context context) {
        // Delegates so that inflation and the final fields are handled in a single constructor.
        this(context, null);
    }

    public HuddleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
		mContext = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout directly to this view, so the findViewById calls below
        // search it.
        inflater.inflate(R.layout.view_huddle_bar, this, true);

        mRoot = findViewById(R.id.huddle_bar_root);
        mHuddleUpWrapper = findViewById(R.id.huddle_bar_huddle_up_wrapper);
        mImageHolder =  (ViewGroup)findViewById(R.id.huddle_bar_img_holder);
        mHuddleUpCenteredTxt = findViewById(R.id.huddle_bar_huddle_up);
    }

    public void showWhenHeaderView(boolean doShow) {
        mRoot.setVisibility(doShow ? View.VISIBLE : View.GONE);
    }

    /**
     * A null or empty array counts as no friends. Example: with seven friends, avatars load into
     * holder children 0 to 4 only, so the holder needs at least min(count, 5) ImageView children.
     */
    public void setFriends(final GalvezoUser[] friends) {
        if(friends == null || friends.length == 0) {
            mHasFriends = false;
            mHostedHuddleBtn = findViewById(R.id.huddle_bar_huddle_up_hosted_but);
            mImageHolder.setVisibility(View.GONE);
            mHuddleUpCenteredTxt.setVisibility(View.VISIBLE);
        } else {
            mHasFriends = true;
            mHostedHuddleBtn = findViewById(R.id.huddle_bar_images_hosted_but);
            mHuddleUpWrapper.setVisibility(View.GONE);
            mHuddleUpCenteredTxt.setVisibility(View.GONE);
            mImageHolder.setVisibility(View.VISIBLE);

            for(int i=0; i<friends.length && i<5; i++) {
				// The placeholder drawable is shown in each slot until its avatar arrives.
				sPicasso.load(friends[i].image)
					.placeholder(R.drawable.huddle_no_friends)
					.into((ImageView)mImageHolder.getChildAt(i));
            }
        }

        // Looked up inside the chosen button, so each button variant supplies its own icon and
        // count views.
        mHostedHuddleIconAndTxt = (ImageView) mHostedHuddleBtn.findViewById(R.id.huddle_bar_hosted_img);
        mCountView = (TextView) mHostedHuddleBtn.findViewById(R.id.huddle_bar_hosted_count);
    }

    public void setOnClickListenerForHostedBtn(OnClickListener onClickListener) {
        mHostedHuddleBtn.setOnClickListener(onClickListener);
    }

    /**
     * Fades the button from transparent to opaque over 300 ms and then sets the count.
     */
    public void showHostedHuddlesButton(int initialCount) {
        if(!mHasFriends) {
            mHuddleUpCenteredTxt.setVisibility(View.GONE);
            mHuddleUpWrapper.setVisibility(View.VISIBLE);
        }
        mHostedHuddleBtn.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(300);
        mHostedHuddleBtn.startAnimation(alphaAnimation);
        showCount(initialCount);
    }

    public void hideHostedHuddlesButton() {
        if(!mHasFriends) {
            mHuddleUpCenteredTxt.setVisibility(View.VISIBLE);
            mHuddleUpWrapper.setVisibility(View.GONE);
        }
        // Visibility becomes GONE only when the fade ends, so the button stays visible while
        // fading out.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHostedHuddleBtn.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mHostedHuddleBtn.startAnimation(alphaAnimation);
    }

    public void showCount(int count) {
        // Counts of 10 or more use the small icon variant; for example, 12 gives the small icon
        // and 9 the regular one.
        if(count >= 10) {
			if (mContext.getPackageName().equals("com.astro.stadium.activities") || mContext.getPackageName().equals("com.cricinfo.mobile")) {
				mHostedHuddleIconAndTxt.setImageResource(R.drawable.event_detail_game_huddle_sm);
			} else {
				mHostedHuddleIconAndTxt.setImageResource(R.drawable.event_detail_game_huddle_sm);
			}
        } else {
			if (mContext.getPackageName().equals("com.astro.stadium.activities") || mContext.getPackageName().equals("com.cricinfo.mobile")) {
				mHostedHuddleIconAndTxt.setImageResource(R.drawable.event_detail_game_huddle);
			} else {
				mHostedHuddleIconAndTxt.setImageResource(R.drawable.event_detail_game_huddle);
			}
        }
        mCountView.setText(Integer.toString(count));
    }
}
