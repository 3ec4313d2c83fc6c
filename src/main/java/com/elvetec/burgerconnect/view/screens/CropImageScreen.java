package com.elvetec.burgerconnect.view.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.utilities.ApplicationConstants;

/**
 * Allows to select a part of an image and copy it to a new {@link android.graphics.Bitmap} instance.
 */
public class CropImageScreen extends Activity implements View.OnClickListener
{
    //PRIVATE ATTRIBUTES
    /**
     * A vertical scroll view that contains an image view.
     */
    private ScrollView imageScrollView;

    /**
     * A view that contains an image.
     */
    private ImageView imageView;

    /**
     * A bitmap object corresponding to the original input image.
     */
    private Bitmap originalImageBitmap;

    /**
     * A button interface object that allows the user to select again an image.
     */
    private Button againButton;

    /**
     * A button interface object that allows the user to confirm a part of an image.
     */
    private Button useButton;

    //PUBLIC OVERRIDDEN/IMPLEMENTED METHODS
    /**
     * Called when the activity is starting. This is where most initialization should go: calling <br />
     * {@link android.app.Activity#setContentView()} to inflate the activity's UI, etc.
     *
     * @param state If the activity is being re-initialized after previously being shut down then this Bundle <br />
     *              contains the data it most recently supplied in {@link android.app.Activity#onSaveInstanceState()}. <br />
     *              Note: Otherwise it is null.
     */
    @Override protected void onCreate(Bundle state)
    {
        super.onCreate(state);

        //Blur the content behind the window
        Window window = getWindow();

        // The flag is passed as both value and mask, so only the blur bit changes and the other
        // window flags stay as they are.
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        //Obtain the original input image
        Intent receivedIntent = getIntent();

        try
        {
            // The caller passes the image as a Parcelable under the "bitmap" key. If that extra
            // holds another type, the ClassCastException is swallowed and originalImageBitmap
            // stays null.
            originalImageBitmap = receivedIntent.getParcelableExtra(ApplicationConstants.EXTRA_INTENT_BITMAP_KEY);

            if (originalImageBitmap == null)
            {
                // When no image arrives, the caller receives RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        catch (ClassCastException ignored)
        {
        }

        //Set the screen view and the event listeners
        setContentView(R.layout.crop_image_screen);

        imageScrollView = (ScrollView) findViewById(R.id.crop_image_screen_image_scroll);
        imageView = (ImageView) findViewById(R.id.crop_image_screen_image);

        againButton = (Button) findViewById(R.id.crop_image_screen_again_button);

        useButton = (Button) findViewById(R.id.crop_image_screen_use_button);

        imageView.setImageBitmap(originalImageBitmap);
        // The view starts at the top, so a scroll offset of 0 maps to row 0 of the source bitmap
        // in cropImage.
        imageScrollView.scrollTo(0, 0);

        againButton.setOnClickListener(this);

        useButton.setOnClickListener(this);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v)
    {
        // Only the two button ids set a result. Any other view id reaches finish() with no result
        // set.
        switch (v.getId())
        {
            case R.id.crop_image_screen_again_button:
                //Result code asking to select an image again
                setResult(ApplicationConstants.CROP_IMAGE_ACTIVITY_RESULT_AGAIN);
                // This is a custom result code. It differs from RESULT_OK (-1) and RESULT_CANCELED
                // (0), so the caller can tell "pick again" apart from both.
                break;
            case R.id.crop_image_screen_use_button:

                Bitmap croppedImageBitmap = cropImage();

                Intent intent = new Intent();

                // The cropped Bitmap goes back under the same "bitmap" key that was used for the
                // input.
                intent.putExtra(ApplicationConstants.EXTRA_INTENT_BITMAP_KEY, croppedImageBitmap);
                setResult(RESULT_OK, intent);
                break;
        }

        // Either button closes this screen once its result is set.
        finish();
    }

    //PRIVATE HELPERS
    /**
     * Reduces an original image to a fixed square, with the size specified in pixels.
     *
     * @return an {@link android.graphics.Bitmap} instance which represents the part of the original image that has been previous selected.
     */
    private Bitmap cropImage()
    {
        //Obtain the image view rendered width
        int imageViewWidth = imageView.getWidth();

        //Get the factor, that multiplied by a pixel in image view, gives the closest pixel in the original image
        double adjustFactor = (double) originalImageBitmap.getWidth() / imageViewWidth;

        //Obtain the start y position for the current image visualization
        int scrollStartYPosition = imageScrollView.getScrollY();

        //The visible square is as wide as the image view, in source pixels as wide as the image
        int cropSize = (int) (imageViewWidth * adjustFactor);

        // The view width scales scroll pixels to source pixels. For example, a 640 px wide bitmap
        // shown 320 px wide gives a factor of 2.0, so scrollY 100 starts the crop at source row
        // 200 and the visible square is 640x640 source pixels, scaled to 320x320. The start row
        // is kept low enough for the square to fit in the image.
        //Creates a new 320x320 bitmap object corresponding to the part of the input image that has been selected
        return Bitmap.createScaledBitmap(Bitmap.createBitmap(originalImageBitmap, 0,
                                                        Math.min((int) (scrollStartYPosition * adjustFactor), originalImageBitmap.getHeight() - cropSize),
                                                        cropSize,
                                                        cropSize), ApplicationConstants.REPORT_IMAGE_WIDTH, ApplicationConstants.REPORT_IMAGE_HEIGHT, true);
    }
}
