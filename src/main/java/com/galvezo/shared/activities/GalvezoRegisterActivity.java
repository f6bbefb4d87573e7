/*
 * Runs a registration form: first name, surname, email, password and an optional profile photo,
 * checked locally and then sent as a register call through a RoboSpice SpiceManager. Each request
 * gets a random operation id that is kept in saved state. On every start, listeners are
 * re-attached by that id to a still-running request or its cached result, so a recreated activity
 * still receives the outcome. Picking a photo goes through a chooser to onActivityResult and then
 * setProfileImgFromPath, which turns the pick into a file path sent with the registration and
 * shows a preview.
 */
package com.galvezo.shared.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.fragments.DialogAlertFragment;
import com.galvezo.shared.fragments.DialogProgressFragment;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.robospice.BasicOkHttpSpiceService;
import com.galvezo.shared.remote.webapi.galvezo.requests.GalvezoRegisterCall;
import com.galvezo.shared.util.XLog;
import com.galvezo.shared.util.image.BitmapUtils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class GalvezoRegisterActivity extends ActivityBase
{

	/**
	 * Request code for the image chooser, matched in onActivityResult.
	 */
	private static final int ACTION_GET_IMAGE = 120;

	private static final String FRAGMENT_TAG_REG_DIALOG = "FRAGMENT_TAG_REG_DIALOG";
	private static final String FRAGMENT_TAG_ERROR_DIALOG = "FRAGMENT_TAG_ERROR_DIALOG";

	private static String SAVED_STATE_REG_OP_ID = "SAVED_STATE_REG_OP_ID";
	private static String SAVED_STATE_IMG_PATH = "SAVED_STATE_IMG_PATH";
	private static String SAVED_STATE_IMG_GALLERY_URI = "SAVED_STATE_IMG_GALLERY_URI";

	/**
	 * Non-null from the moment a request is sent until a listener receives a failure or a non-null
	 * result; while set, onStart re-attaches listeners.
	 */
	private String mRegRequestOpId;
	/**
	 * File path handed to the register call; stays null when no photo was picked.
	 */
	private String mProfileFilePath;
	/**
	 * Kept so onCreate can rebuild the preview, and the path, after recreation.
	 */
	private Uri mProfileGalleryFileUri;

	/**
	 * Bound to its service only between onStart and onStop.
	 */
	private SpiceManager mSpiceManager = new SpiceManager(BasicOkHttpSpiceService.class);

	private ImageView mPhoto;
	private TextView mFirstName;
	private TextView mLastName;
	private TextView mEmail;
	private TextView mPassword;

	// ///LIFE CYCLE///

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupActionBar();
		setContentView(R.layout.activity_galvezo_register);

		mPhoto = (ImageView) findViewById(R.id.register_image_photo);

		mFirstName = (TextView) findViewById(R.id.reg_first_name);
		mLastName = (TextView) findViewById(R.id.reg_last_name);
		mEmail = (TextView) findViewById(R.id.reg_email);
		mPassword = (TextView) findViewById(R.id.reg_password);

		if (savedInstanceState != null)
		{
			mRegRequestOpId = savedInstanceState.getString(SAVED_STATE_REG_OP_ID);
			mProfileFilePath = savedInstanceState.getString(SAVED_STATE_IMG_PATH);
			mProfileGalleryFileUri = savedInstanceState.getParcelable(SAVED_STATE_IMG_GALLERY_URI);

			if (mProfileGalleryFileUri != null)
			{
				// Re-resolving the saved URI also resets mProfileFilePath from it, overriding the
				// path just read.
				setProfileImgFromPath(mProfileGalleryFileUri);
			}
		}

	}

	@Override
	protected void onStart()
	{
		// The manager must be started before listeners are attached in
		// hookUpPendingRequestListeners.
		mSpiceManager.start(this);
		super.onStart();
		hookUpPendingRequestListeners();
	}

	@Override
	protected void onStop()
	{
		mSpiceManager.shouldStop();
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(SAVED_STATE_IMG_PATH, mProfileFilePath);
		outState.putParcelable(SAVED_STATE_IMG_GALLERY_URI, mProfileGalleryFileUri);
		outState.putString(SAVED_STATE_REG_OP_ID, mRegRequestOpId);
	}

	// ///ACTION BAR///

	private void setupActionBar()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	// //BUTTON HANDLERS ///

	public void onClick(View v)
	{
		if (v.getId() == R.id.reg_photo_wrapper)
		{
			checkExternalStorageAndOpenImageIntent();
		}
		else if (v.getId() == R.id.reg_register_but)
		{
			if (validateForm())
			{
				doRegisterPost();
			}
		}

	}

	// ///VALIDATION///

	private boolean validateForm()
	{
		boolean ret = false;

		// Names need at least 2 characters after trimming; only the first failing check shows its
		// alert, and registration proceeds only when every check passes.
		if (mFirstName.getText().toString().trim().length() < 2)
		{
			showAlertDialog("Please enter a first name");
		}
		else if (mLastName.getText().toString().trim().length() < 2)
		{
			showAlertDialog("Please enter a surname");
		}
		else if (!mEmail.getText().toString().contains("@"))
		{
			showAlertDialog("Please enter a valid email");
		}
		else if (!isPasswordValid(mPassword.getText().toString()))
		{
			showAlertDialog("Please enter a valid password (at least 8 characters with a mix of letters and numbers)");
		}
		else
		{
			ret = true;
		}

		return ret;
	}

	static boolean isPasswordValid(String pass)
	{
		// Needs 8+ characters, one digit and one letter: "abcdefg1" passes, "abcdefgh" fails with
		// no digit, "abc123" fails on length.
		return pass.length() >= 8 && pass.matches(".*[0-9].*") && pass.matches(".*[a-zA-Z].*");
	}

	// ///ONLINE REQUEST///
	private void doRegisterPost()
	{
		showRegProgressDialog();

		GalvezoRegisterCall request = new GalvezoRegisterCall(mFirstName.getText().toString(), mLastName.getText().toString(), mEmail
				.getText().toString(), mPassword.getText().toString(), mProfileFilePath);
		// A fresh random id per submission lets the pending request or its result be found again
		// after recreation.
		mRegRequestOpId = UUID.randomUUID().toString();
		mSpiceManager.execute(request, mRegRequestOpId, 0, new RegRequestListener());
	}

	private void hookUpPendingRequestListeners()
	{
		if (mRegRequestOpId != null)
		{
			// Covers both cases after a restart: a request still running gets a listener, and one
			// that finished while stopped is looked up in the cache.
			mSpiceManager.addListenerIfPending(GalvezoRegisterCall.Result.class, mRegRequestOpId, new RegRequestListener());
			mSpiceManager.getFromCache(GalvezoRegisterCall.Result.class, mRegRequestOpId, 0, new RegRequestListener());
		}
	}

	private class RegRequestListener implements RequestListener<GalvezoRegisterCall.Result>
	{
		@Override
		public void onRequestFailure(SpiceException err)
		{
			// A delivered result is not looked up again on the next start.
			mRegRequestOpId = null;
			hideRegProgressDialog();
			showAlertDialog("Error registering, please try again (" + err.getMessage() + ")");
		}

		@Override
		public void onRequestSuccess(GalvezoRegisterCall.Result result)
		{
			// A null result is ignored, leaving the id and progress dialog as they are so a later
			// delivery can still close them.
			if (result != null)
			{
				mRegRequestOpId = null;
				hideRegProgressDialog();
				if (result.isError())
				{
					showAlertDialog("Error registering, please try again " + result.getFormattedErrorMsg());
				}
				else if (AccountHelper.hasAuthParams())
				{
					finish();
				}
				else
				{
					showAlertDialog("Error registering, please try again (No Auth)");
				}
			}
		}
	}

	// ///REG PROGRESS DIALOG///
	private void showRegProgressDialog()
	{
		// Dismisses any earlier dialog with the same tag first so two never stack.
		hideRegProgressDialog();
		FragmentManager fm = getSupportFragmentManager();
		DialogProgressFragment.newInstance(null, "Registering...").show(fm, FRAGMENT_TAG_REG_DIALOG);
	}

	private void hideRegProgressDialog()
	{
		DialogFragment progressDialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_REG_DIALOG);
		if (progressDialogFragment != null)
		{
			progressDialogFragment.dismiss();
		}
	}

	// ///ALERT DIALOG///

	private void showAlertDialog(String alert)
	{
		hideAlertDialog();
		FragmentManager fm = getSupportFragmentManager();
		DialogAlertFragment.newInstance("Error", alert, "OK").show(fm, FRAGMENT_TAG_ERROR_DIALOG);
	}

	private void hideAlertDialog()
	{
		DialogFragment alertDialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ERROR_DIALOG);
		if (alertDialogFragment != null)
		{
			alertDialogFragment.dismiss();
		}
	}

	// ///PROFILE IMAGE///

	private void checkExternalStorageAndOpenImageIntent()
	{
		String state = Environment.getExternalStorageState();

		// The picker opens only when external storage is mounted; otherwise the user is asked to
		// mount it.
		if (state.equals(Environment.MEDIA_MOUNTED))
		{
			openImageIntent();
		}
		else
		{
			showAlertDialog("Please mount storage!");
		}
	}

	private void openImageIntent()
	{
		// Filesystem.
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_PICK);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "");

		startActivityForResult(chooserIntent, ACTION_GET_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// A cancelled or failed pick is only logged, keeping any photo chosen earlier.
		if (resultCode != RESULT_OK)
		{
			XLog.w("result NOT ok");
		}
		else
		{
			if (requestCode == ACTION_GET_IMAGE)
			{
				if (data == null)
				{
					XLog.w("data is null");
				}
				else
				{
					Uri galleryFileUri = data.getData();
					setProfileImgFromPath(galleryFileUri);
				}
			}
		}
	}

	/**
	 * A URI whose path contains "external" is resolved through the MediaStore DATA column to a
	 * file path and scaled to 150; any other URI is decoded directly and written to a cache file,
	 * whose path is kept.
	 */
	private void setProfileImgFromPath(Uri galleryFileUri)
	{
		Bitmap photo = null;
		// The raw URI path is used only to choose the branch; in the first branch it is then
		// replaced by the MediaStore column value.
		String picturePath = galleryFileUri.getPath();
		if (picturePath.contains("external"))
		{
			String[] filePathColumn =
			{ MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(galleryFileUri, filePathColumn, null, null, null);
			// No cursor or no row leaves the path null, which is reported below.
			picturePath = null;
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
				}
				cursor.close();
			}

			try
			{
				if (picturePath != null)
				{
					// An IOException here leaves the bitmap null while the path is kept, so the
					// path is still sent but no preview is set.
					photo = BitmapUtils.loadScaleAndCropImg(picturePath, 150);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}
		else
		{
			try
			{
				// Decodes the whole image unscaled, which is why an OutOfMemoryError is caught
				// below.
				photo = MediaStore.Images.Media.getBitmap(getContentResolver(), galleryFileUri);
				if (photo == null)
				{
					picturePath = null;
					XLog.w("picture path is null");
				}
				else
				{
					XLog.d("bitmap not null!");
					// The upload reads a file, and this URI's path is none, so the picked image is
					// written to one.
					File file = new File(getCacheDir(), "profile_photo.png");
					FileOutputStream out = new FileOutputStream(file);
					// PNG is lossless, so the quality argument of 100 has no effect on the output.
					photo.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					picturePath = file.getPath();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
				Toast.makeText(GalvezoRegisterActivity.this, "Problem loading image", Toast.LENGTH_LONG).show();
			}
		}

		// The path and URI are updated only on success, so a failed pick leaves the earlier choice
		// in place.
		if (picturePath == null)
		{
			Toast.makeText(getApplicationContext(), "Not possible to access image", Toast.LENGTH_SHORT).show();
		}
		else
		{
			mProfileGalleryFileUri = galleryFileUri;
			mProfileFilePath = picturePath;
			if (photo != null)
			{
				mPhoto.setImageBitmap(photo);
			}

		}
	}

}
