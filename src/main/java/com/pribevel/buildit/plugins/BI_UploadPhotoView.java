package com.pribevel.buildit.plugins;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.PluginMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.controls.AUL_Background;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.utils.AUL_UploadDownloadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Screen that lets the user pick a gallery image or take a camera photo, previews it, then passes
 * it to BI_SendEmailButton to send by email. The upload button stays hidden until a preview has
 * been shown.
 */
public class BI_UploadPhotoView extends Plugin implements View.OnClickListener {

    // Constants.
    private static final String SCREEN_TYPE = "uplImg";
    /**
     * Config key for the instruction text shown above the preview.
     */
    private static final String KEY_UPLOAD_PHOTO_SCREEN_TEXT = "uplImgTxt";
    /**
     * Config key for the recipient address used outside debug builds.
     */
    private static final String KEY_UPLOAD_PHOTO_SCREEN_EMAIL_ADDRESS = "uplImgEmlAdd";
    
    /**
     * Returns the type that identifies this type of screen.
     * @return the screen type.
     */
    public static String getScreenType() {
        return SCREEN_TYPE;
    }
    
    public static void getContentFiles(Config onion, ConfigMgr configMgr) { }

    private FragmentActivity currentActivity;
    /**
     * Number in the camera file name "<app_name> <photoId>.jpg" under DCIM. It starts at 1, moves
     * past names already taken when a capture starts, and is advanced after a capture result is
     * handled.
     */
    private int photoId = 1;
    private ImageView picture;
    /**
     * Uri of the last previewed photo. It is null until a pick or capture succeeds, and it is
     * passed as is to the email helper on upload.
     */
    private Uri selectedImage;
    private TextView uploadButton;

    @Override
    public View createView(FragmentActivity activity) {
        this.currentActivity = activity;

        // Create a relative layout as the parent and give it the background control.
        RelativeLayout rl = new RelativeLayout(activity);
        int color = ConfigMgr.getInstance().getColourBackground();
        // A configured colour of 0 is treated as unset and falls back to black.
        rl.setBackgroundColor((color != 0) ? color : Color.BLACK);
        // Consume clicks so they don't reach views underneath.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Add the background image.
        AUL_Background background = new AUL_Background(activity);
        background.setImageBitmap(activity.getFilesDir() + "/" + getConfig().stringForKey("bgFile"), activity);
        rl.addView(background);
        
        // Create a vertical linear layout for the rest of the UI.
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams vLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(vLayoutParams);

        // Create a linear layout to hold the buttons at the top of the screen.
        LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout buttonsLayout = new LinearLayout(activity);
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonsLayout.setLayoutParams(buttonsLayoutParams);
        buttonsLayout.setWeightSum(1);
        buttonsLayout.setPadding(20, 20, 20, 10);

        // Create shape drawable for button background and border.
        float[] outerR = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
        ShapeDrawable sdb = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        sdb.getPaint().setStyle(Paint.Style.FILL);
        sdb.getPaint().setColor(ConfigMgr.getInstance().getColourTableRowText());
        ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        sd.getPaint().setStyle(Paint.Style.FILL);
        sd.getPaint().setColor(ConfigMgr.getInstance().getColourTableRow());
        LayerDrawable drawable = new LayerDrawable(new Drawable[] { sdb, sd });
        // Inset the inner layer by 3 px on each side, so the outer layer shows as a 3 px border in
        // the row text colour around the row-coloured fill.
        drawable.setLayerInset(1, 3, 3, 3, 3);
        
        // -1 means no fixed height, so the buttons wrap their content. Otherwise the height is 9%
        // of the configured screen height; for example, 1280 gives 115, since the cast truncates
        // 115.2.
        int buttonHeight = -1;
        int height = ConfigMgr.getInstance().getHeight(activity);
        if (height > 0) {
            buttonHeight = (int)(height * 0.09);
        }

        // Add "Choose" button.
        TextView choose = new TextView(activity);
        choose.setTag("choose");
        // Button layout parameters to make it flexible for width.
        LinearLayout.LayoutParams buttonLayoutParams = buttonHeight == -1 ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT) : new LinearLayout.LayoutParams(0, buttonHeight);
        buttonLayoutParams.weight = 0.5f;
        choose.setLayoutParams(buttonLayoutParams);
        choose.setText("Choose From Library");
        choose.setGravity(Gravity.CENTER);
        choose.setTextColor(ConfigMgr.getInstance().getColourTableRowText());
        // setBackground exists only from API 16; older versions need setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            choose.setBackground(drawable);
        } else {
            choose.setBackgroundDrawable(drawable);
        }
        choose.setOnClickListener(this);
        buttonsLayout.addView(choose);
        
        // Add "Take Photo" button.
        TextView takePhoto = new TextView(activity);
        takePhoto.setTag("take");
        // Button layout parameters to make it flexible for width.
        buttonLayoutParams = buttonHeight == -1 ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT) : new LinearLayout.LayoutParams(0, buttonHeight);
        buttonLayoutParams.weight = 0.5f;
        takePhoto.setLayoutParams(buttonLayoutParams);
        takePhoto.setText("Take Photo");
        takePhoto.setGravity(Gravity.CENTER);
        takePhoto.setTextColor(ConfigMgr.getInstance().getColourTableRowText());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            takePhoto.setBackground(drawable);
        } else {
            takePhoto.setBackgroundDrawable(drawable);
        }
        takePhoto.setOnClickListener(this);
        buttonsLayout.addView(takePhoto);

        linearLayout.addView(buttonsLayout);

        // Add the top label.
        TextView topLabel = new TextView(activity);
        topLabel.setText(getConfig().stringForKey(KEY_UPLOAD_PHOTO_SCREEN_TEXT));
        topLabel.setGravity(Gravity.CENTER);
        topLabel.setTextColor(ConfigMgr.getInstance().getColourTableRowText());
        linearLayout.addView(topLabel);
        
        // Now add the photo:
        picture = new ImageView(activity);
        // Hidden until updateView shows a decoded image.
        picture.setVisibility(View.INVISIBLE);
        picture.setBackgroundColor(ConfigMgr.getInstance().getColourBackground());
        picture.setScaleType(ScaleType.FIT_CENTER);
        linearLayout.addView(picture, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Add the outer linear layout to the parent layout.
        rl.addView(linearLayout);

        // Create the upload button layout to be at the bottom of the screen.
        LinearLayout uploadLayout = new LinearLayout(activity);
        uploadLayout.setOrientation(LinearLayout.HORIZONTAL);
        uploadLayout.setWeightSum(1);
        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom of the RelativeLayout, on top of the photo area rather than below
        // it.
        rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        uploadLayout.setLayoutParams(rlLayoutParams);

        LinearLayout emptyView1 = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        // Spacers of 0.25 on each side centre the 0.5-wide button: 0.25 + 0.5 + 0.25 = 1.
        layoutParams.weight = 0.25f;
        emptyView1.setLayoutParams(layoutParams);
        uploadLayout.addView(emptyView1);
        
        // The upload button
        uploadButton = new TextView(activity);
        uploadButton.setTag("upload");
        // The button is made visible only by updateView, after selectedImage has been set and
        // decoded.
        uploadButton.setVisibility(View.INVISIBLE);
        // Button layout parameters to make it flexible for width.
        buttonLayoutParams = buttonHeight == -1 ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT) : new LinearLayout.LayoutParams(0, buttonHeight);
        buttonLayoutParams.weight = 0.5f;
        uploadButton.setLayoutParams(buttonLayoutParams);
        uploadButton.setText("Upload Photo");
        uploadButton.setGravity(Gravity.CENTER);
        uploadButton.setTextColor(ConfigMgr.getInstance().getColourTableRowText());

        // Create shape drawable for upload button background and border.
        outerR = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
        ShapeDrawable sdbU = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        sdbU.getPaint().setStyle(Paint.Style.FILL);
        sdbU.getPaint().setColor(ConfigMgr.getInstance().getColourTableRowText());
        ShapeDrawable sdU = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        sdU.getPaint().setStyle(Paint.Style.FILL);
        sdU.getPaint().setColor(ConfigMgr.getInstance().getColourTableRow());
        LayerDrawable drawableU = new LayerDrawable(new Drawable[] { sdbU, sdU });
        drawableU.setLayerInset(1, 3, 3, 3, 3);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            uploadButton.setBackground(drawableU);
        } else {
            uploadButton.setBackgroundDrawable(drawableU);
        }
        uploadButton.setOnClickListener(this);
        uploadLayout.addView(uploadButton);

        LinearLayout emptyView2 = new LinearLayout(activity);
        // This reuses the left spacer's params, so both spacers keep weight 0.25.
        emptyView2.setLayoutParams(layoutParams);
        uploadLayout.addView(emptyView2);
        
        // Add the upload button layout to the parent layout.
        rl.addView(uploadLayout);
        return rl;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView builds the view from this field, so it must be set first.
        currentActivity = getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Build the UI for this plugin.
        View view = createView(currentActivity);
        super.setupFrameUi();
        return view;
    }

    /**
     * Handles results from the Android system after the user has selected a photo from the gallery (request 100),
     * or has selected to take a photo (request 101).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // These request codes must match those passed to startActivityForResult in onClick: 100
        // for the gallery, 101 for the camera.
        switch (requestCode) {
            case 100:
                if (resultCode == currentActivity.RESULT_OK) {
                    // The picker returns the chosen image as the intent's data Uri.
                    selectedImage = imageReturnedIntent.getData();
                    updateView();
                }
                break;
            case 101:
                if (resultCode == currentActivity.RESULT_OK) {
                    if (AUL_UploadDownloadManager.isExternalStorageReadable() && AUL_UploadDownloadManager.isExternalStorageWritable()) {
                        // The result intent is not read here. The path is rebuilt from app_name
                        // and photoId exactly as in onClick, and the photo is shown only if that
                        // file now exists.
                        File f = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), currentActivity.getResources().getString(R.string.app_name) + " " + photoId + ".jpg");
                        // Advance the number so the next capture gets a new file name and does not
                        // overwrite this one.
                        photoId++;
                        if (f != null && f.exists()) {
                            selectedImage = Uri.fromFile(f);
                            updateView();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Handles an onClick event on one of the buttons (take photo, choose photo, upload) on this screen.
     * @param v the view that was clicked.
     */
    @Override
    public void onClick(View v) {
        PluginMgr.getInstance().setCurrentPlugin(this);
        String type = (String)v.getTag();
        if ("choose".equals(type)) {
            // Choose photo (from gallery (either internal or on SD card)).
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            currentActivity.startActivityForResult(photoPickerIntent, 100);
        } else if ("take".equals(type)) {
            // Take a photo:
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            if (AUL_UploadDownloadManager.isExternalStorageReadable() && AUL_UploadDownloadManager.isExternalStorageWritable()) {
                // This path must match the one rebuilt for request 101 in onActivityResult.
                // Without storage access no output file is requested, and that handler skips the
                // lookup as well. A name already taken, by a photo of an earlier visit, is skipped.
                while (new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), currentActivity.getResources().getString(R.string.app_name) + " " + photoId + ".jpg").exists()) {
                    photoId++;
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), currentActivity.getResources().getString(R.string.app_name) + " " + photoId + ".jpg")));
            }
            currentActivity.startActivityForResult(intent, 101);
        } else if ("upload".equals(type)) {
            String emailAddress;
            // Debug builds send to the address from resources instead of the configured one.
            if (AUL_Log.isDebug() == true) {
                emailAddress = currentActivity.getString(R.string.debug_email_address);
            } else {
                emailAddress = getConfig().stringForKey(KEY_UPLOAD_PHOTO_SCREEN_EMAIL_ADDRESS);                
            }
            // Send the picture to be uploaded via a predetermined email:
            BI_SendEmailButton.onPictureEmailButtonClick(currentActivity, selectedImage, emailAddress);
        }
    }
    
    /**
     * After a photo has been chosen (photoPickerIntent) or taken (intent), update the photo on the UI for verification.
     */
    private void updateView() {
        // If the image cannot be opened, the error is logged and the preview and upload button
        // stay as they were.
        try {
            // Open the selected image.
            InputStream imageStream = currentActivity.getContentResolver().openInputStream(selectedImage);

            // Decode with a smaller pixel format, subsampled towards the screen width.
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel instead of 4 and keeps no alpha.
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            int width = ConfigMgr.getInstance().getWidth(currentActivity);
            if (width > 0) {
                // Halve while the photo stays at least as wide as the screen: a 4000 px photo on
                // a 1080 px screen is decoded at 2000 px.
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                InputStream boundsStream = currentActivity.getContentResolver().openInputStream(selectedImage);
                BitmapFactory.decodeStream(boundsStream, null, bounds);
                boundsStream.close();
                decodeOptions.inSampleSize = 1;
                while (bounds.outWidth / (decodeOptions.inSampleSize * 2) >= width) {
                    decodeOptions.inSampleSize *= 2;
                }
            }
            Bitmap selectedImageBitmap = BitmapFactory.decodeStream(imageStream, null, decodeOptions);
            imageStream.close();

            picture.setImageBitmap(selectedImageBitmap);
            picture.setVisibility(View.VISIBLE);
            uploadButton.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            AUL_Log.e(this.getClass().getName(), "Selected image not found...", e);
        }
    }

    /**
     * Decode and calculate the correct scaling for the selected image Uri.
     * @param selectedImage the Uri of the image taken from the gallery or the camera.
     * @return the bitmap for the image, scaled down by a power of two.
     * @throws FileNotFoundException if the image cannot be opened.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
        // Decode image size.
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(currentActivity.getContentResolver().openInputStream(selectedImage), null, o);
        // The new size we want to scale to.
        final int REQUIRED_SIZE = 100;
        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth;
        int height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            // Halve both sides while each half stays at least 100. For example, 1600x1200 becomes
            // 800x600, 400x300, then 200x150. The next halving would give 75 < 100, so scale is 8.
            // Anything under 200 on either side keeps scale 1.
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        // Decode with inSampleSize.
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // The stream is opened again because the bounds pass has already read the first one.
        return BitmapFactory.decodeStream(currentActivity.getContentResolver().openInputStream(selectedImage), null, o2);
    }

}
