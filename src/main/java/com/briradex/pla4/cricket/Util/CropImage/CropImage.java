/*
 * The activity decodes the picture at a reduced size and builds a CropView over it, with a button
 * row beneath. On Save it asks CropView for the frame in bitmap pixels and cuts that region out of
 * the same decoded bitmap. CropView keeps two rectangles in view coordinates: image, where the
 * fitted bitmap is drawn, and frame, which stays inside it. onSizeChanged sets both, touch events
 * change frame, and cropInBitmap maps frame back to bitmap pixels. Because the crop comes from the
 * decoded bitmap, the JPEG that is written has the decoded resolution.
 */
package com.briradex.pla4.cricket.Util.CropImage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at the "image-path" extra in place. The frame keeps the aspect ratio of the
 * "aspectX"/"aspectY" extras (free when they are missing); dragging inside it moves it, dragging
 * its lower-right corner resizes it. Save writes the framed part back to the same file as a JPEG
 * and returns RESULT_OK with "image-path"; Cancel (or an unreadable picture) returns
 * RESULT_CANCELED.
 */
public class CropImage extends Activity {

    public static final String IMAGE_PATH = "image-path";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";
    /**
     * Limit on the longer side of the decoded bitmap, reached by power-of-two subsampling in
     * decode.
     */
    private static final int MAX_SIDE = 2048;

    private String imagePath;
    private Bitmap bitmap;
    /**
     * Set only once the picture has decoded; save reads the frame from it.
     */
    CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePath = getIntent().getStringExtra(IMAGE_PATH);
        bitmap = imagePath == null ? null : decode(imagePath);
        // Leaves before any view is built, so neither CropView nor the buttons exist for an
        // unreadable picture.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int aspectX = getIntent().getIntExtra(ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(ASPECT_Y, 0);
        // The float cast keeps the fraction, so 4 and 3 give 1.333 rather than 1; a missing or
        // non-positive extra gives 0, which CropView treats as a free ratio.
        cropView = new CropView(this, bitmap, aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 0f);

        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 1 gives the two buttons equal halves of the row.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(cropView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The buttons sit over the bottom of the crop view, which fills the whole screen.
        root.addView(buttons, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    /** Reads the picture, halving its size until no side is over MAX_SIDE. */
    private static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // With inJustDecodeBounds only the size is read; a size of zero or less means the file
        // could not be decoded.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // For example, 5000x3000: 5000 > 2048 gives 2, 2500 > 2048 gives 4, and 1250 stops the
        // loop, so the picture is read at 1250x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    void save() {
        Rect crop = cropView.cropInBitmap();
        // cropInBitmap clamps the left and top to zero and the right and bottom to the bitmap's
        // size, and keeps at least one pixel each way.
        Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        // Overwrites the original file at JPEG quality 90; try-with-resources closes the stream
        // before the result is set.
        try (FileOutputStream out = new FileOutputStream(imagePath)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, imagePath));
        finish();
    }

    /** Shows the picture fitted to the view with the crop frame over it. */
    static class CropView extends View {
        /**
         * In view pixels: the half-size of the touch square around the lower-right corner, and
         * also the smallest side a resize allows.
         */
        private static final float HANDLE = 48f;
        private final Bitmap bitmap;
        private final float aspect;
        private final RectF image = new RectF();
        /** The frame in view coordinates, inside image. */
        final RectF frame = new RectF();
        private final Paint shade = new Paint();
        private final Paint border = new Paint();
        /**
         * Previous touch point, stored after every event, so each move uses the delta since the
         * last event.
         */
        private float lastX, lastY;
        private boolean resizing;

        CropView(Context context, Bitmap bitmap, float aspect) {
            super(context);
            this.bitmap = bitmap;
            this.aspect = aspect;
            shade.setColor(0x88000000);
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(3f);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fit-inside scale. For a 1080x1920 view and a 2048x1536 bitmap, the scale is
            // min(0.527, 1.25) = 0.527, giving 1080x810 centred with a top of 555.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
            image.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            // The frame starts at 80% of the picture and then narrows one side to the ratio:
            // 864x648 with aspect 1 becomes 648x648.
            float fw = image.width() * 0.8f, fh = image.height() * 0.8f;
            if (aspect > 0) {
                if (fw / fh > aspect) {
                    fw = fh * aspect;
                } else {
                    fh = fw / aspect;
                }
            }
            // Any size change re-centres the frame, so a drag in progress is lost.
            frame.set(image.centerX() - fw / 2, image.centerY() - fh / 2, image.centerX() + fw / 2, image.centerY() + fh / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A null source rectangle draws the whole bitmap scaled into image.
            canvas.drawBitmap(bitmap, null, image, null);
            canvas.drawRect(image.left, image.top, image.right, frame.top, shade);
            canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shade);
            // The side bands span only the frame's height, so they don't overlap the top and
            // bottom bands.
            canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shade);
            canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shade);
            canvas.drawRect(frame, border);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Whether a gesture resizes or moves is decided once, on the down event.
                    resizing = Math.abs(x - frame.right) < HANDLE && Math.abs(y - frame.bottom) < HANDLE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (resizing) {
                        // Left and top stay fixed while resizing; the width follows the finger's
                        // distance from the left edge.
                        resize(x - frame.left);
                        if (aspect <= 0) {
                            // With a free ratio, resize kept the old height, so here the height
                            // follows the finger, kept between HANDLE and the picture's bottom.
                            frame.bottom = frame.top + Math.max(HANDLE, Math.min(image.bottom - frame.top, y - frame.top));
                        }
                    } else {
                        move(x - lastX, y - lastY);
                    }
                    invalidate();
                    break;
                default:
                    break;
            }
            lastX = x;
            lastY = y;
            // Consuming the down event is what makes the later move events arrive.
            return true;
        }

        /** Moves the frame, keeping it on the picture. */
        void move(float dx, float dy) {
            // The delta is cut to the room left on each side: with the frame 10 px from the
            // picture's right edge, dx = 30 becomes 10.
            dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, dx));
            dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, dy));
            frame.offset(dx, dy);
        }

        /** Sets the frame's width (its height follows the aspect), between HANDLE and the picture's edge. */
        void resize(float width) {
            float maxWidth = image.right - frame.left;
            float maxHeight = image.bottom - frame.top;
            if (aspect > 0) {
                // With a ratio, the width is also bounded by the height that fits below: with
                // aspect 2 and 100 px left below the frame, the width is at most 200.
                maxWidth = Math.min(maxWidth, maxHeight * aspect);
            }
            width = Math.max(HANDLE, Math.min(maxWidth, width));
            float height = aspect > 0 ? width / aspect : Math.max(HANDLE, Math.min(maxHeight, frame.height()));
            frame.right = frame.left + width;
            frame.bottom = frame.top + height;
        }

        /** The frame in the bitmap's pixels. */
        Rect cropInBitmap() {
            // View-to-bitmap factor. A 2048-wide bitmap drawn 1080 wide gives 1.896, so a frame
            // 100 px right of image.left starts at bitmap column 190.
            float scale = bitmap.getWidth() / image.width();
            int left = Math.max(0, Math.round((frame.left - image.left) * scale));
            int top = Math.max(0, Math.round((frame.top - image.top) * scale));
            int right = Math.min(bitmap.getWidth(), Math.round((frame.right - image.left) * scale));
            int bottom = Math.min(bitmap.getHeight(), Math.round((frame.bottom - image.top) * scale));
            // The one-pixel minimum keeps the width and height positive for Bitmap.createBitmap.
            return new Rect(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
        }
    }
}
