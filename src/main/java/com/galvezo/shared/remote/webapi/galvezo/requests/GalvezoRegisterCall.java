/*
 * Registers a new account as a RoboSpice request. loadDataFromNetwork hands the stored form values
 * to doPost, which sends them as a multipart POST with an optional profile picture. The reply is
 * read into a string and unwrapped from its response object, and the new id and token are saved
 * before GCM registration starts. Any exception, or an empty reply, produces a Result flagged as
 * an error.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.graphics.Bitmap;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.gcm.GcmHelper;
import com.galvezo.shared.remote.webapi.galvezo.response.BaseResult;
import com.galvezo.shared.util.XLog;
import com.galvezo.shared.util.image.BitmapUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class GalvezoRegisterCall extends OkHttpSpiceRequest<GalvezoRegisterCall.Result>{

    /**
     * Used as the charset of every text part, so names and passwords keep their non-ASCII
     * characters.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Unlike the login result, token is read from a key of the same name.
     */
    public static class Result extends BaseResult {
        String id;
        String token;
        String name;
        String image;
    }

    private final String mFirstName;
    private final String mLastName;
    private final String mEmail;
    private final String mPassword;
    /**
     * Null or empty means no picture part is sent.
     */
    private final String mPhotoFilePath;

    public GalvezoRegisterCall(String firstName, String lastName, String email, String password, String photoFilePath){
        super(Result.class);
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
        mPassword = password;
        mPhotoFilePath = photoFilePath;
    }

    @Override
    public Result loadDataFromNetwork() throws Exception {
        return doPost(mFirstName, mLastName, mEmail, mPassword, mPhotoFilePath);
    }


    private static Result doPost(String firstName, String lastName, String email, String password, String photoFilePath){

        StringBuilder builder = new StringBuilder();
        builder.append(AppController.getInstance().getApiUrl());
        builder.append("/auth/galvezo-register");
        builder.append(WebApiClient.getURLSuffix());
        builder.append(WebApiClient.getAuthParams());


        final String url = builder.toString();
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(url);


            // BROWSER_COMPATIBLE writes the part headers the way a browser's form post does.
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // The form's fields go in the body as they are typed, and so stay out of the url.
            reqEntity.addPart("first-name", new StringBody(firstName, UTF_8));
            reqEntity.addPart("last-name", new StringBody(lastName, UTF_8));
            reqEntity.addPart("email", new StringBody(email, UTF_8));
            reqEntity.addPart("password", new StringBody(password, UTF_8));

            if(photoFilePath != null && !photoFilePath.isEmpty()){
                // The image is loaded, scaled and cropped through BitmapUtils, which is passed
                // 150. It is then sent as a PNG part named user-image.
                final Bitmap bitmap = BitmapUtils.loadScaleAndCropImg(photoFilePath, 150);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality value 0 here. The bytes are
                // buffered in memory and handed to the part as a stream.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                byte[] bitmapdata = bos.toByteArray();
                ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);

                reqEntity.addPart("user-image", new InputStreamBody(bs,"image/png","png"));
            }

            postRequest.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(postRequest);
            // The body is read before the status code, and the status is only logged, so a non-2xx
            // reply that has a body is still parsed.
            String responseStr = inputStreamToString(response.getEntity().getContent()).toString();
            int statusCode = response.getStatusLine().getStatusCode();
            XLog.d("statusCode:"+statusCode);

            if(responseStr != null && responseStr.length() > 0){
                final GsonBuilder gBuilder = new GsonBuilder();
                final Gson gson = gBuilder.create();
                final Type objType = new TypeToken<Response<Result>>(){}.getType();
                final Response<Result> responses = gson.fromJson(responseStr, objType);
                // A missing response object makes persist throw, and the catch turns that into the
                // generic error Result.
                persist(responses.response);
                GcmHelper.regForGcmIfNeeded();
                return responses.response;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Result result = new Result();
        result.setError(true, null);
        return result;
    }

    /**
     * Stores credentials only when both id and token are present. Unlike login, no like count is
     * saved.
     */
    private static void persist(Result response){
        if (response.id != null && response.token != null) {
            AccountHelper.saveNewAuthParams(response.id, response.token);
            AccountHelper.setConnectedWithRegisteredGalvezo(true);
        }
    }


    /**
     * readLine strips line breaks, so the lines are joined with nothing between them. JSON
     * tolerates this because breaks between tokens are only whitespace. The reader uses the
     * platform default charset.
     */
    private static StringBuilder inputStreamToString(InputStream is) throws IOException {
        String line = "";
        StringBuilder total = new StringBuilder();

        // Wrap a BufferedReader around the InputStream
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

        // Read response until the end
        while ((line = rd.readLine()) != null) {
            total.append(line);
        }

        // Return full string
        return total;
    }
}
