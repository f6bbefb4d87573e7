/*
 * Builds a square chat icon for a huddle out of the profile pictures of up to three participants
 * who are not the current user, caches it as a PNG file in the app's external cache directory, and
 * reports the file path to a callback on the main thread. A request goes from asyncGetIconFileName
 * onto a fixed thread pool. getHuddleIconFilename then either reuses a cached file or picks the
 * users, loads their images through Picasso, composes them, saves the result and posts the
 * outcome. Pending callbacks are kept per huddle id in a concurrent map that removeObserver can
 * clear.
 */
package com.galvezo.shared.util.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.exceptions.GalvezoException;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoUser;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.PrivateHuddleUser;
import com.galvezo.shared.util.XLog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.hockeyapp.android.ExceptionHandler;

public class HuddleChatIconHelper {
    /**
     * Every cached icon is named by its huddle id plus this extension, even though the content
     * written is PNG.
     */
    private static final String CUSTOM_EXTENTION = ".hud";

    public static final String FB_USER_IMG_URL = "http://graph.facebook.com/%s/picture?type=square";

    /**
     * One Picasso instance is shared by all requests, and its listener only logs failed loads.
     */
    private static Picasso sPicasso = PicassoFix.getSafeBuilder().listener(new PicassoListener()).build();

    private final ThreadPool mThreadPool;
    /**
     * Built eagerly, and since the constructor is private, getsInstance is the only way to reach
     * it.
     */
    private static final HuddleChatIconHelper sInstance = new HuddleChatIconHelper();

    private Handler mMainThreadHandler;
    /**
     * Written by pool threads and cleared by removeObserver from callers, hence a
     * ConcurrentHashMap, which also rejects null huddle ids and callbacks.
     */
    private Map<String, Callback> mCallbacks;

    public static HuddleChatIconHelper getsInstance() {
        return sInstance;
    }

    private HuddleChatIconHelper() {
        mThreadPool = new ThreadPool();
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mCallbacks = new ConcurrentHashMap<>();
    }

    public void asyncGetIconFileName(final String huddleId, final Callback callback, final PrivateHuddleUser[] users) {

        // A null or empty array returns without ever invoking the callback. The GalvezoUser
        // overload has no such guard and dereferences users.length first.
        if (users == null || users.length == 0) {
            return;
        }

        // Runs off the caller's thread because loadImage calls Picasso's blocking get().
        mThreadPool.mDecodeThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getHuddleIconFilename(huddleId, callback, users);
            }
        });
    }

    /**
     * Copies each user's image URL, name and id into a PrivateHuddleUser, then delegates, so both
     * overloads share one pipeline.
     */
    public void asyncGetIconFileName(final String huddleId, final Callback callback, final GalvezoUser[] users) {

        PrivateHuddleUser[] huddleUsers = new PrivateHuddleUser[users.length];

        for (int i = 0; i < users.length; i++) {
            PrivateHuddleUser huddleUser = new PrivateHuddleUser();
            huddleUser.galvezoImageUrl = users[i].image;
            huddleUser.name = users[i].name;
            huddleUser._id = users[i].id;
            huddleUsers[i] = huddleUser;
        }

        asyncGetIconFileName(huddleId, callback, huddleUsers);
    }

    private void getHuddleIconFilename(final String huddleId, final Callback callback, final PrivateHuddleUser[] users) {
        // A cached file is reused as is and returned before the callback is registered, so
        // removeObserver cannot suppress this result.
        if (checkIfImageExists(huddleId)) {
            callBackIconReadyOnMainThread(callback, getFullFilePath(huddleId));
            return;
        }

        // A later request for the same huddle replaces the stored entry, and the entry is not
        // removed once the icon is delivered.
        mCallbacks.put(huddleId, callback);

        try {
            List<PrivateHuddleUser> last3Users = getLast3UsersMax(users);
            List<Bitmap> userImages = grabUserImages(last3Users);

            // A null list means at least one user's image failed to load.
            if(userImages == null)
            {
                Callback callbackToUse = mCallbacks.get(huddleId);
                // The callback is reported only if removeObserver has not dropped this huddle's
                // entry in the meantime.
                if(callbackToUse != null)
                    callbackFailureOnMainThread(callbackToUse);
            }
            else {

                Bitmap compound = createCompoundImage(userImages);
                getPathRoot();
                String savedfile = saveBitmapToFile(huddleId, compound);
                Callback callbackToUse = mCallbacks.get(huddleId);

                if(callbackToUse != null)
                {
                    // A null path means writing the PNG failed inside saveBitmapToFile.
                    if(savedfile != null)
                    callBackIconReadyOnMainThread(callback, savedfile);
                    else
                        callbackFailureOnMainThread(callback);
                }
            }
        } catch (Exception e) {
            // This also catches the case where every user is the current user: the empty list
            // makes createCompoundImage call get(0) and throw, and the failure is then reported
            // without checking mCallbacks.
            e.printStackTrace();
            ExceptionHandler.saveException(e, null);
            callbackFailureOnMainThread(callback);
        }
    }

    public void removeObserver(String huddleId) {
        mCallbacks.remove(huddleId);
    }


    public interface Callback {
        public void iconReady(String fileName);
        public void failureToPrepareIcon();

    }


    private void callBackIconReadyOnMainThread(final Callback callback,
                                               final String fileName) {
        // Posting to the main looper lets the callback touch UI directly.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.iconReady(fileName);
            }
        });
    }

    private void callbackFailureOnMainThread(final Callback callback)
    {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.failureToPrepareIcon();
            }
        });
    }

    /**
     * Core and maximum size both equal the CPU count and the queue is unbounded, so extra work
     * waits in the queue. Keep-alive applies only to threads above the core size, and there are
     * none.
     */
    private static class ThreadPool {
        private static final int KEEP_ALIVE_TIME = 1;
        private static int NUMBER_OF_CORES =
                Runtime.getRuntime().availableProcessors();
        private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

        // A queue of Runnables
        private final BlockingQueue<Runnable> mDecodeWorkQueue = new LinkedBlockingQueue<>();

        private ThreadPoolExecutor mDecodeThreadPool = new ThreadPoolExecutor(
                NUMBER_OF_CORES, NUMBER_OF_CORES, KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT, mDecodeWorkQueue);
    }

    /**
     * The canvas side is the first bitmap's width. With one image, that bitmap is returned
     * unchanged and is not recycled.
     */
    private Bitmap createCompoundImage(List<Bitmap> bitmaps) {
        Bitmap finalBmp;
        if (bitmaps.size() == 1) {
            finalBmp = bitmaps.get(0);
        } else {
            int dim = bitmaps.get(0).getWidth();
            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
            finalBmp = Bitmap.createBitmap(dim, dim, conf);
            Canvas canvas = new Canvas(finalBmp);

            int internalPadding = ApplicationBase.getAppContext().getResources().getDimensionPixelSize(R.dimen.huddle_icon_internal_padding);

            switch (bitmaps.size()) {
                //MUST MAKE SURE bitmaps.size() & switch number match.
                case 2: {
                    // For dim = 120, this cuts the centre strip from x = 30 to 90, full height, so
                    // each face fills a 60-pixel half. The padding then pushes the halves apart by
                    // internalPadding on each side.
                    Bitmap leftBitmap = Bitmap.createBitmap(bitmaps.get(0), dim / 4, 0, dim / 2, dim);
                    Bitmap rightBitmap = Bitmap.createBitmap(bitmaps.get(1), dim / 4, 0, dim / 2, dim);

                    canvas.drawBitmap(leftBitmap, -internalPadding, 0, null);
                    canvas.drawBitmap(rightBitmap, dim / 2 + internalPadding, 0, null);

                    leftBitmap.recycle();
                    rightBitmap.recycle();
                    bitmaps.get(0).recycle();
                    bitmaps.get(1).recycle();

                    break;
                }
                case 3: {
                    Bitmap leftBitmap = Bitmap.createBitmap(bitmaps.get(0), dim / 4, 0, dim / 2, dim);

                    // The second and third images are shrunk to quarter tiles, 60 by 60 for dim =
                    // 120, and stacked in the right half.
                    Bitmap topRightBitmap = Bitmap.createScaledBitmap(bitmaps.get(1), dim / 2, dim / 2, false);
                    Bitmap bottomRightBitmap = Bitmap.createScaledBitmap(bitmaps.get(2), dim / 2, dim / 2, false);

                    canvas.drawBitmap(leftBitmap, -internalPadding, 0, null);
                    canvas.drawBitmap(topRightBitmap, dim / 2 + internalPadding, -internalPadding, null);
                    canvas.drawBitmap(bottomRightBitmap, dim / 2 + internalPadding, dim / 2 + internalPadding, null);

                    leftBitmap.recycle();
                    topRightBitmap.recycle();
                    bottomRightBitmap.recycle();

                    // The source bitmaps are recycled after drawing, so callers must not use them
                    // after this call.
                    bitmaps.get(0).recycle();
                    bitmaps.get(1).recycle();
                    bitmaps.get(2).recycle();


                    break;
                }
                default:
                    throw new RuntimeException("size has to be between 1 & 3");
            }

        }

        return finalBmp;
    }

    /**
     * Loading stops at the first missing image and returns null instead of a partial list.
     */
    private List<Bitmap> grabUserImages(List<PrivateHuddleUser> users) {
        List<Bitmap> bitmaps = new ArrayList<>();

        for (PrivateHuddleUser user : users) {
            Bitmap bitmap = loadImage(user);

            if(bitmap == null)
            {
                bitmaps = null;
                break;
            }

            bitmaps.add(bitmap);
        }
        return bitmaps;
    }

    /**
     * Prefers the app's own image URL, then the Facebook picture URL. A user with neither throws
     * inside the try, so the method returns null.
     */
    private Bitmap loadImage(PrivateHuddleUser huddleUser) {
        Bitmap bitmap = null;
        try {
            String url;
            if (huddleUser.galvezoImageUrl != null) {
                url = huddleUser.galvezoImageUrl;
            } else if (huddleUser.getFacebookId() != null) {
                url = getFbImgUrl(huddleUser.getFacebookId());
            } else {
                throw new GalvezoException("needs a FB id OR an fantix ID");
            }

            XLog.d(url);

            bitmap = sPicasso.load(url).get();
            // A null result from get() makes this line throw, which is caught, so null is
            // returned.
            XLog.d("im loaded: h:" + bitmap.getHeight() + " w:" + bitmap.getWidth());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static String getFbImgUrl(String fbId) {
        return String.format(FB_USER_IMG_URL, fbId);
    }

    /**
     * Skips the current user and keeps at most three others in input order. For example, [me, A,
     * B, C, D] gives [A, B, C].
     */
    private List<PrivateHuddleUser> getLast3UsersMax(PrivateHuddleUser[] users) {
        List<PrivateHuddleUser> otherUsers = new ArrayList<>();
        for (PrivateHuddleUser user : users) {
            if (!user.isCurrentUser()) {
                otherUsers.add(user);
            }
            if (otherUsers.size() == 3) {
                break;
            }
        }
        return otherUsers;
    }


    private boolean checkIfImageExists(String huddleId) {
        File file = new File(getFullFilePath(huddleId));
        return file.exists();
    }


    private String getFullFilePath(String huddleId) {
        return getPathRoot() + huddleId + CUSTOM_EXTENTION;
    }

    private String getPathRoot() {
        // Every huddle icon sits in a "huddles" subfolder of the external cache directory.
        return ApplicationBase.getAppContext().getExternalCacheDir() + "/huddles/";
    }

    private String saveBitmapToFile(String huddleId, Bitmap bmp) {
        String fileName = null;
        try {
            File file = new File(getPathRoot(), huddleId + CUSTOM_EXTENTION);
            // mkdir creates only the last directory level, which is enough here because the cache
            // directory itself already exists.
            file.getParentFile().mkdir();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Any existing file for the huddle is overwritten, and try-with-resources closes
                // the stream even if compress fails.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            fileName = file.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Attached to sPicasso so that every failed load is logged with its URI.
     */
    public static class PicassoListener implements Picasso.Listener {
        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
            XLog.w("Image load failed: " + uri + " : " + e.getMessage());
        }
    }
}
