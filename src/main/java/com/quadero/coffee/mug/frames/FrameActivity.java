/*
 * Lets the user put a photo, whose path comes from MainActivity.selectedImagePath, into a
 * decorative frame picked from a thumbnail gallery, then save or share the result as a PNG.
 * onCreate reads the photo's EXIF rotation and pixel bounds, fits it within 500 pixels, and
 * decodes a downsampled, scaled and rotated bitmap into the static resizeimage, which a
 * SandboxView shows inside photo. Tapping a thumbnail sets the full frame at the same index as
 * frame1's background and hides the gallery. Save and share both call SaveBackground, which
 * snapshots the ownphoto container into a timestamped file in an app-named folder on external
 * storage. A banner ad and an interstitial load in onCreate, and the interstitial is offered when
 * the user presses back.
 */
package com.quadero.coffee.mug.frames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FrameActivity extends Activity {

    final Context context = this;

    private InterstitialAd mInterstitial;

    String ImagePath;
    /**
     * Gallery thumbnails; this array is parallel by index to pics_frame, so both must keep the
     * same order and length (20 each) for a tapped thumbnail to pick the right frame.
     */
    Integer[] pics = {R.drawable.tn_frm01,
            R.drawable.tn_frm02, R.drawable.tn_frm03,
            R.drawable.tn_frm04, R.drawable.tn_frm05,
            R.drawable.tn_frm06, R.drawable.tn_frm07,
            R.drawable.tn_frm08, R.drawable.tn_frm09,
            R.drawable.tn_frm10, R.drawable.tn_frm11,
            R.drawable.tn_frm12, R.drawable.tn_frm13,
            R.drawable.tn_frm14, R.drawable.tn_frm15,
            R.drawable.tn_frm16, R.drawable.tn_frm17,
            R.drawable.tn_frm18, R.drawable.tn_frm19,
            R.drawable.tn_frm20};

    /**
     * Full-size frame drawables, looked up by the gallery position the user taps.
     */
    Integer[] pics_frame = {R.drawable.frame01,
            R.drawable.frame02, R.drawable.frame03,
            R.drawable.frame04, R.drawable.frame05,
            R.drawable.frame06, R.drawable.frame07,
            R.drawable.frame08, R.drawable.frame09,
            R.drawable.frame10, R.drawable.frame11,
            R.drawable.frame12, R.drawable.frame13,
            R.drawable.frame14, R.drawable.frame15,
            R.drawable.frame16, R.drawable.frame17,
            R.drawable.frame18, R.drawable.frame19,
            R.drawable.frame20};
    /**
     * Target display size of the photo, filled by getAspectRatio and read by
     * getResizedOriginalBitmap.
     */
    int imagwidth, imageheight;
    Gallery frame;
    FrameLayout ownphoto, frame1, photo;
    int width, height;
    View v1, v2, v3;
    String fieName1;
    float maxResolution = 0;
    File isfile;
    int currenteffect=0;
    /**
     * Save folder path, built in onCreate as external storage root plus the app name and reused by
     * SaveBackground.
     */
    StringBuilder sb;
    float degree=45;
    float Orientation;
    RelativeLayout rel;
    View view;
    Button fxbut, frames, save, share;
    /**
     * Static, so the decoded bitmap outlives this activity instance until it is replaced on the
     * next onCreate.
     */
    public static Bitmap resizeimage=null;
    Drawable images1;
    private AdView mAdView;

    String shareImageFileName;
    Uri uri;

    /**
     * Reads only the file's bounds, with no pixels decoded, then scales the longer side to 500 and
     * the other side by the aspect ratio. For example, 4000x3000 gives a ratio of 1.333 and a size
     * of 500x375, and 3000x4000 gives 375x500. A square image has ratio 1, takes the else branch
     * and becomes 500x500.
     */
    private void getAspectRatio() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(MainActivity.selectedImagePath, options);
        imagwidth = options.outWidth;
        imageheight = options.outHeight;
        float drawableWidth = 0;
        float drawableHeight = 0;
        float maxResolution = 500;

        float bmpaspectRatio = imagwidth / (float) imageheight;
        if (bmpaspectRatio > 1)
        {
            drawableWidth = maxResolution;
            drawableHeight = drawableWidth / bmpaspectRatio;
        }
        else
        {
            drawableHeight = maxResolution;
            drawableWidth = drawableHeight * bmpaspectRatio;
        }

        imagwidth  = (int)drawableWidth;
        imageheight =(int) drawableHeight;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Any other tag value, or an IOException,
     * leaves 0. The path is taken from the ImagePath field, so onCreate sets that field before
     * calling.
     */
    private float getImageOrientation(String imagePath) {

        float Orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(ImagePath);
            int ort = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            if (ort == ExifInterface.ORIENTATION_ROTATE_90) {
                Orientation = 90;
            } else if (ort == ExifInterface.ORIENTATION_ROTATE_180) {
                Orientation = 180;
            } else if (ort == ExifInterface.ORIENTATION_ROTATE_270) {
                Orientation = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Orientation;
    }

    /**
     * Decodes ImagePath at the size in imagwidth and imageheight, rotated by Orientation. Both are
     * fields, so getAspectRatio and getImageOrientation must run first. Returns null if the file
     * can't be opened or read.
     */
    public Bitmap getResizedOriginalBitmap() {
        Bitmap bitmap = null;
        BitmapFactory.Options o;
        try {
            o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(ImagePath);
            BitmapFactory.decodeStream(boundsStream, null, o);
            boundsStream.close();

            int imageHeight = o.outHeight;
            int imageWidth = o.outWidth;
            int widthTmp = imagwidth;
            int heightTmp = imageheight;

            // double the sample size until half the width no longer exceeds the target width
            int scale = 1;
            // Worked example with a 4000-wide image and a 500 target: 2000 > 500 halves the width
            // to 2000 (scale 2), 1000 > 500 halves it to 1000 (scale 4), and 500 <= 500 stops. The
            // decoded width is then about 1000. A width of 0 exits at once with scale 1.
            while (true) {
                if (imageWidth / 2 <= widthTmp) {
                    break;
                }
                imageWidth /= 2;
                imageHeight /= 2;
                scale *= 2;
            }
            // These factors finish the size the power-of-two sampling left over. In the example
            // above, 500/1000 gives 0.5, so the 1000x750 decode ends at 500x375.
            float sx = (float)widthTmp / imageWidth ;
            float sy = (float)heightTmp / imageHeight;
            o.inJustDecodeBounds = false;
            o.inDither = false;
            o.inSampleSize =scale;
            o.inScaled = false;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try {
                FileInputStream pixelStream = new FileInputStream(ImagePath);
                Bitmap scaledBitmap = BitmapFactory.decodeStream(pixelStream, null, o);
                pixelStream.close();
                Matrix matrix = new Matrix();
                matrix.postScale(sx, sy);
                // The rotation comes after the scale, so a 90 or 270 degree photo comes out with
                // width and height swapped, for example 375x500.
                matrix.postRotate(Orientation);

                bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                        scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                        matrix, true);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            // image not readable: no bitmap
        }
        return bitmap;
    }

    /**
     * Drops ownphoto's leftover animating children and its drawing cache, then hints a collection
     * to free bitmap memory.
     */
    private void cleanUpPhotoContainer() {
        ownphoto.clearDisappearingChildren();

        ownphoto.destroyDrawingCache();

        System.gc();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 30 triggers the cleanup. Other results are passed on to the superclass
        // and nothing else happens.
        if(requestCode == 30){

            cleanUpPhotoContainer();
        }
    }


    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frames);

        sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().toString());

        sb.append(File.separator + getString(R.string.app_name));
        rel = (RelativeLayout) findViewById(R.id.home);
        ownphoto = (FrameLayout) findViewById(R.id.ownphoto);
        frame1 = (FrameLayout) findViewById(R.id.Frame1);

        photo = (FrameLayout) findViewById(R.id.Framelayout2);
        frame = (Gallery) findViewById(R.id.ga);

        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);

        // shift the gallery left by half the screen width
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
        // Only the left margin changes. It becomes negative half the screen width, and the other
        // margins stay as the layout set them.
        mlp.setMargins(-(display.widthPixels/2), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

        frames = (Button) findViewById(R.id.button_framgal);
        save = (Button) findViewById(R.id.button_save);
        share = (Button) findViewById(R.id.button_share);
        // The frame picker starts hidden and is shown only by the frames button.
        frame.setVisibility(View.GONE);


        Display s = getWindowManager().getDefaultDisplay();
        height = s.getHeight();
        width = s.getWidth();
        maxResolution = width - 20;

        frame.setAdapter(new ImageAdapter(this));

        // The order of these steps matters: ImagePath and Orientation feed
        // getResizedOriginalBitmap, and getAspectRatio must set the target size before the decode.
        ImagePath = MainActivity.selectedImagePath;

        Orientation =getImageOrientation(MainActivity.selectedImagePath);

        getAspectRatio();
        resizeimage=getResizedOriginalBitmap();

        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        mInterstitial = new InterstitialAd(FrameActivity.this);
        mInterstitial.setAdUnitId(getResources().getString(R.string.admob_publisher_interstitial_id));
        mInterstitial.loadAd(new AdRequest.Builder().build());

        // The application context is used here, not this activity's context.
        view = new SandboxView(getApplicationContext(),resizeimage);

        photo.addView(view);

        frames.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                frame.setVisibility(View.VISIBLE);

            }
        });

        frame.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // Drops the reference to the previous frame drawable before loading the new one.
                if (images1 != null) {


                    images1 = null;
                    System.gc();
                }
                frame1.refreshDrawableState();
                // Position indexes pics_frame, which is valid because the adapter's count is
                // pics.length and both arrays hold 20 entries.
                images1 = getResources().getDrawable(pics_frame[position]);
                frame1.setBackgroundDrawable(images1);

                frame.setVisibility(View.GONE);


            }

        });



        share.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Saves first, then shares the saved file. A null path means the file couldn't be
                // created, so no chooser opens.
                String imageToBeSharedWithFBOrAnyOtherApp = SaveBackground();
                if (imageToBeSharedWithFBOrAnyOtherApp == null) {
                    return;
                }

                File imageFileToShare = new File(imageToBeSharedWithFBOrAnyOtherApp);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/png");
                Uri uri = Uri.fromFile(imageFileToShare);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share Image"));

            }
        });

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The toast shows only when a path came back. A save that fails is silent.
                if (SaveBackground() != null) {
                 Toast.makeText(FrameActivity.this, "Image Save Sucessfull",
                 Toast.LENGTH_SHORT).show();
                }

            }
        });


    }



    /**
     * Captures ownphoto as drawn, scales it to the full display size, writes it as a PNG under the
     * app folder and returns the full file path, or null when the file can't be created.
     */
    public String SaveBackground() {

        // Forces a redraw so the cache built next shows the current frame and photo.
        ownphoto.invalidate();

        // Without it the view will have a dimension of 0,0 and the bitmap will
        // be null
        ownphoto.setDrawingCacheEnabled(true);
        ownphoto.buildDrawingCache();

        DisplayMetrics displaymetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // Copies the cached bitmap before disabling the cache, because disabling it releases the
        // view's cached bitmap.
        Bitmap bmp = Bitmap.createBitmap(ownphoto.getDrawingCache());
        // Stretches the snapshot to the full display width and height, so its aspect ratio changes
        // whenever the view's differs from the screen's.
        Bitmap scaled = Bitmap.createScaledBitmap(bmp,width,height, true);


        // Don't forget to disable the drawing cache
        ownphoto.setDrawingCacheEnabled(false);

        File file = new File(sb.toString());

        if (!file.isDirectory()) {
            // mkdir creates only the last folder, so this works only if the storage root already
            // exists.
            file.mkdir();
        }

        // The millisecond timestamp keeps file names apart between saves.
        String fileName = "valentine" + "_frame_" + System.currentTimeMillis()
                + ".png";
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(new File(file, fileName));
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }

        scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);

        StringBuilder sb1 = new StringBuilder();
        sb1.append(sb.toString());

        sb1.append(File.separator + fileName);
        try {
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();

        }

        String[] s = { sb1.toString() };

        // Asks the media scanner to index the new file so gallery apps can list it. The completion
        // callback does nothing.
        MediaScannerConnection.scanFile(this, s, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
        // Returns the folder path joined to the file name, the same path the scanner was given.
        return "" + sb1;

    }

    /**
     * Feeds the hidden Gallery one ImageView per thumbnail in pics. Item and id are simply the
     * position.
     */
    class ImageAdapter extends BaseAdapter {

        int imageBackground = 0;

        public ImageAdapter(Context c) {
            context = c;
        }

        private Context context;

        public int getCount() {
            return pics.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is built on every call, and convertView is never reused.
            ImageView iv = new ImageView(context);
            iv.setImageResource(pics[position]);
            iv.setLayoutParams(new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // imageBackground is 0, so no background resource is applied.
            iv.setBackgroundResource(imageBackground);
            return iv;
        }
    }

    public void onBackPressed()
    {
        // The interstitial shows only if it finished loading. The activity finishes either way.
        if (mInterstitial.isLoaded()) {
            mInterstitial.show();
        }
        finish();
    }
}
