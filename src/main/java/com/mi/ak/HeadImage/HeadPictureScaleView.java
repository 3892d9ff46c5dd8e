/*
 * Draws a picture on a SurfaceView with a crop mark bitmap centered on top, lets the user pan and
 * pinch the picture under the mark, and cuts out the marked area for upload. setPreviewUri decodes
 * the Uri with a sample size from getZoomoutSize, enlarges small pictures to cover the view, and
 * centers previewRect. surfaceChanged supplies the view size, fits and centers the mark, and
 * redraws. Gestures move or resize previewRect, the bitmap region stretched onto displayRect, and
 * scaleFactor tracks bitmap pixels per view pixel. getUploadBmp maps the mark's view rectangle
 * back into bitmap pixels through the same two values.
 */
package com.mi.ak.HeadImage;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class HeadPictureScaleView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder = null;
    /**
     * Pixel cap for both sides of the upload bitmap; getUploadBmp only scales down to meet it.
     */
    private static final float MAX_PICTURE_WIDTH = 128;

    /**
     * Surface size from surfaceChanged; 0 until then.
     */
    int viewWidth, viewHeight;
    Bitmap previewBitmap;
    Uri PreviewUri;
    Context myContext;
    private Bitmap markBmp;
    /**
     * View position of the mark's top-left corner, centered in surfaceChanged.
     */
    float showMarkLeft = 0;
    float showMarkTop = 0;
    /**
     * Bitmap pixels per view pixel: 1 right after centering, then multiplied by each accepted
     * scale step.
     */
    float scaleFactor = 1f;
    /**
     * Region of previewBitmap, in bitmap pixels, drawn onto displayRect; nothing here clamps it to
     * the bitmap edges.
     */
    Rect previewRect = new Rect();
    Rect displayRect = new Rect();
    Paint rectPaint;
    private Canvas canvas;
    DragScaleGestureDetector gestureDetector;

    private static void closeInputStream(InputStream input) {
        if (input == null) {
            return;
        }
        try {
            input.close();
        } catch (IOException ex) {
            // ignore.
        }
    }

    /**
     * Scales the bitmap uniformly: fill mode takes the larger ratio so the view is covered, fit
     * mode the smaller so it fits. On failure the original is returned; on success the input is
     * recycled unless it is the result.
     */
    private Bitmap fitView(Bitmap bitmap, boolean isFillView) {

        int outWidth = bitmap.getWidth();
        int outHeight = bitmap.getHeight();
        // Unchanged when either bitmap side is 0 or the size already equals the view.
        if (!isResizeNecessity(viewWidth, viewHeight, outWidth, outHeight)) {
        } else {
            try {
                Matrix matrix = new Matrix();
                float scaleX = getScale(viewWidth, outWidth);
                float scaleY = getScale(viewHeight, outHeight);
                // Fill example: view 1080x1920 and bitmap 540x1280 give scaleX 2.0 and scaleY 1.5;
                // fill uses 2.0 on both sides (1080x2560), fit would use 1.5 (810x1920).
                if (isFillView) {
                    if (scaleX > scaleY) {
                        scaleY = scaleX;
                    } else {
                        scaleX = scaleY;
                    }
                } else {
                    if (scaleX > scaleY) {
                        scaleX = scaleY;
                    } else {
                        scaleY = scaleX;
                    }
                }
                matrix.postScale(scaleX, scaleY);
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, outWidth, outHeight, matrix, true);
                // At scale 1 createBitmap may hand back the input itself, which must stay usable.
                if (newBitmap != bitmap) {
                    bitmap.recycle();
                }
                bitmap = newBitmap;
            } catch (Exception e) {
            }
        }

        return bitmap;
    }

    /**
     * Decodes only the header (inJustDecodeBounds), so outWidth and outHeight are filled without
     * allocating pixels; null if the Uri cannot be opened.
     */
    private static BitmapFactory.Options getImageInfo(Uri resource, ContentResolver resolver) {
        InputStream input = null;
        try {
            input = resolver.openInputStream(resource);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            return options;
        } catch (FileNotFoundException ex) {
            return null;
        } finally {
            closeInputStream(input);
        }

    }

    /**
     * Float ratio of view to source, e.g. 1080 / 540 = 2.0; values below 1 shrink.
     */
    private float getScale(float viewValue, float srcValue) {
        return viewValue / srcValue; // 小数
    }

    /**
     * Smallest zoom for which the integer division srcValue / zoom is at or below viewValue. E.g.
     * view 1080 and source 4000 give 4000, 2000, 1333, then 1000, so zoom 4.
     */
    private static int getZoom(int viewValue, int srcValue) {
        int zoom = 1;
        while (viewValue < srcValue / zoom) {
            zoom++;
        }
        return zoom;
    }

    /**
     * Picks the sample size from the longer side: the width against the screen width when wider
     * than tall, else the height against the screen height. Any failure gives 1, a full-size
     * decode.
     */
    private static int getZoomoutSize(Uri resource, int width, int height, ContentResolver resolver) {
        try {
            if (resource != null) {
                BitmapFactory.Options options = getImageInfo(resource, resolver);

                if (options != null) {
                    if (options.outWidth > options.outHeight) {
                        return getZoom(width, options.outWidth);
                    } else {
                        return getZoom(height, options.outHeight);
                    }
                }
            }
        } catch (Exception ex) {
        }
        return 1;
    }

    /**
     * True when both bitmap sides are nonzero and at least one differs from the view.
     */
    private static boolean isResizeNecessity(int viewWidth, int viewHeight, int outWidth, int outHeight) {
        return outWidth != 0 && outHeight != 0 && (viewWidth != outWidth || viewHeight != outHeight);
    }

    public HeadPictureScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        myContext = context;

        // The mark is decoded at its raw size here; surfaceChanged later fits it to the view.
        int id = context.getResources().getIdentifier("head_picture_mark", "drawable", context.getPackageName());
        InputStream markInput = getResources().openRawResource(id);
        markBmp = BitmapFactory.decodeStream(markInput);
        closeInputStream(markInput);

        rectPaint = new Paint();
        // Black background painted behind the picture on every draw.
        rectPaint.setColor(Color.rgb(0, 0, 0));

        gestureDetector = new DragScaleGestureDetector(context, new DragScaleGestureDetector.OnGestureListener() {

            @Override
            public void onScale(float scaleFactor) {

                onScalePreview(scaleFactor);
            }

            @Override
            public void onDrag(float dx, float dy) {

                onDragPreview(dx, dy);
            }

            @Override
            public void onScaleEnd() {
                onScaleEndPreview();
            }
        });
    }

    void onScaleEndPreview() {
    }

    /**
     * Turns the detector's factor into a factor for previewRect: realFactor = 2 - scaleFactor.
     * Spreading fingers (1.1) gives 0.9, which shrinks the source region and magnifies the
     * picture; pinching does the opposite. A detector factor of 1 gives no change, and factors of
     * 2 or more are dropped.
     */
    void onScalePreview(float scaleFactor) {

        float realFactor = 2 - scaleFactor;
        if (realFactor == 1) {
            return;
        }

        if (realFactor <= 0) {
            return;
        }

        // Scales previewRect about its own center by shifting it to the origin, scaling and
        // shifting back. E.g. 0,0,1000,1000 at 0.9 becomes 50,50,950,950.
        Matrix transformMatrix = new Matrix();
        transformMatrix.postScale(realFactor, realFactor);
        Point focalPoint = new Point();
        focalPoint.set(previewRect.centerX(), previewRect.centerY());
        RectF transformRect = new RectF();
        transformRect.set(previewRect);
        transformRect.offset(-focalPoint.x, -focalPoint.y);
        transformMatrix.mapRect(transformRect);
        transformRect.offset(focalPoint.x, focalPoint.y);
        Rect newPreviewRect = new Rect();
        transformRect.round(newPreviewRect);
        if (previewBitmap != null) {

            // Zooming in is always accepted. Zooming out is accepted only while the mark, measured
            // with the state before this step, does not yet cover the whole bitmap in both
            // directions.
            if (realFactor < 1f || !isScaleOutside()) {
                previewRect = newPreviewRect;
                this.scaleFactor *= realFactor;
            }

        }

        // Redraws even when the step was rejected.
        drawCanvas();
    }

    /**
     * Moves previewRect opposite to the finger, in bitmap pixels: a 10 px drag right at
     * scaleFactor 2 moves the region 20 px left, so the picture follows the finger. The int cast
     * truncates toward zero, e.g. -0.8 becomes 0.
     */
    void onDragPreview(float dx, float dy) {

        if (dx != 0 || dy != 0) {
            previewRect.offset((int) (-dx * scaleFactor), (int) (-dy * scaleFactor));

            drawCanvas();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector; returning true keeps the rest of the gesture
        // coming to this view.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setPreviewUri(Uri resource, int width, int height) {

        InputStream input = null;
        // The previous picture is recycled before the new one is decoded.
        if (previewBitmap != null) {

            previewBitmap.recycle();
            previewBitmap = null;
        }
        int scale = getZoomoutSize(resource, width, height, myContext.getContentResolver());
        PreviewUri = resource;
        try {
            input = myContext.getContentResolver().openInputStream(resource);
            if (input != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = scale;
                previewBitmap = BitmapFactory.decodeStream(input, null, options);
            }

        } catch (IOException e) {
        } catch (OutOfMemoryError ex) {
            // On OutOfMemoryError the method returns with previewBitmap null and without
            // redrawing.
            System.gc();
            return;
        } finally {
            closeInputStream(input);
        }

        if (previewBitmap != null) {
            // Only pictures smaller than the view in some direction are enlarged to cover it.
            // Before surfaceChanged, the view size is 0 and nothing is enlarged.
            if (previewBitmap.getWidth() < viewWidth || previewBitmap.getHeight() < viewHeight) {
                previewBitmap = fitView(previewBitmap, true);
            }
            // A new picture starts unzoomed and centered; before the surface exists the draw does
            // nothing, and surfaceChanged re-centers and redraws.
            scaleFactor = 1f;
            updatePreviewRect();
            drawCanvas();
        }
    }

    /**
     * Maps the mark into bitmap pixels, as getUploadBmp does, and reports whether it is at least
     * as wide and as tall as the whole bitmap. It needs previewBitmap non-null, which
     * onScalePreview checks first.
     */
    boolean isScaleOutside()
    {
        Rect MarkRect = new Rect();
        // E.g. previewRect.left 200, mark at view x 140, displayRect.left 0 and scaleFactor 2 give
        // 200 + 280 = 480.
        MarkRect.left = previewRect.left + (int) ((showMarkLeft - displayRect.left) * scaleFactor);
        MarkRect.top = previewRect.top + (int) ((showMarkTop - displayRect.top) * scaleFactor);
        MarkRect.right = MarkRect.left + (int) (markBmp.getWidth() * scaleFactor);
        MarkRect.bottom = MarkRect.top + (int) (markBmp.getHeight() * scaleFactor);

        return (MarkRect.width() >= previewBitmap.getWidth()) && (MarkRect.height() >= previewBitmap.getHeight());
    }

    /**
     * Paints a full frame each time: the background, the previewRect part of the picture stretched
     * onto the view, then the mark on top. While surfaceHolder is still null, the
     * NullPointerException is caught, so the draw does nothing.
     */
    void drawCanvas() {
        try {
            canvas = surfaceHolder.lockCanvas();
            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawRect(0, 0, viewWidth, viewHeight, rectPaint);
            if (previewBitmap != null) {

                canvas.drawBitmap(previewBitmap, previewRect, displayRect, null);
            }

            canvas.drawBitmap(markBmp, showMarkLeft, showMarkTop, null);

        } catch (NullPointerException e) {
        } finally {
            // Posts only a canvas that was actually locked.
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
                canvas = null;
            }
        }

    }

    /**
     * Cuts the marked area out of previewBitmap and scales it down so that neither side exceeds
     * MAX_PICTURE_WIDTH. It returns null without a picture, when the clamped area is empty, or
     * when createBitmap throws.
     */
    public Bitmap getUploadBmp() {
        Bitmap mUploadBitmap = null;
        if (previewBitmap != null) {
            Rect uploadRect = new Rect();
            uploadRect.left = previewRect.left + (int) ((showMarkLeft - displayRect.left) * scaleFactor);
            uploadRect.top = previewRect.top + (int) ((showMarkTop - displayRect.top) * scaleFactor);
            uploadRect.right = uploadRect.left + (int) (markBmp.getWidth() * scaleFactor);
            uploadRect.bottom = uploadRect.top + (int) (markBmp.getHeight() * scaleFactor);

            // Clamps the region to the bitmap so that createBitmap reads only pixels that exist;
            // right and bottom stay below the width and height.
            if (uploadRect.left < 0)
                uploadRect.left = 0;
            if (uploadRect.top < 0)
                uploadRect.top = 0;
            if (uploadRect.right >= previewBitmap.getWidth())
                uploadRect.right = previewBitmap.getWidth() - 1;
            if (uploadRect.bottom >= previewBitmap.getHeight())
                uploadRect.bottom = previewBitmap.getHeight() - 1;

            if (uploadRect.width() > 0 && uploadRect.height() > 0) {
                Matrix mMatrix = new Matrix();
                
                // E.g. a 512x512 region gives 0.25 and a 128x128 result; a 100x80 region gives
                // 1.28, which is capped to 1, so small regions are not enlarged.
                float fScale = Math.min(MAX_PICTURE_WIDTH / uploadRect.width(), MAX_PICTURE_WIDTH / uploadRect.height());
                if (fScale > 1.0f)
                    fScale = 1.0f;
                
                mMatrix.postScale(fScale, fScale);
                try {
                    mUploadBitmap = Bitmap.createBitmap(previewBitmap, uploadRect.left, uploadRect.top, uploadRect.width(), uploadRect.height(),
                            mMatrix, true);
                } catch (Exception e) {
                    mUploadBitmap = null;
                }
            }
        }
        return mUploadBitmap;
    }

    /**
     * Centers a view-sized region on the bitmap, e.g. a 1500x2500 bitmap in a 1080x1920 view gives
     * left 210 and top 290. It leaves scaleFactor unchanged.
     */
    void updatePreviewRect() {
        if (previewBitmap != null) {

            previewRect.left = (previewBitmap.getWidth() - viewWidth) / 2;
            previewRect.top = (previewBitmap.getHeight() - viewHeight) / 2;
            previewRect.right = previewRect.left + viewWidth;
            previewRect.bottom = previewRect.top + viewHeight;

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        this.surfaceHolder = surfaceHolder;
        // The view size is first known here; the mark is fitted to it, keeping its aspect ratio,
        // and fitView recycles the previous mark bitmap.
        viewWidth = width;
        viewHeight = height;
        displayRect.set(0, 0, viewWidth, viewHeight);
        markBmp = fitView(markBmp,false);
        // E.g. a 1080x1920 view and a 1080x1080 mark give left 0 and top 420.
        showMarkLeft = (viewWidth - markBmp.getWidth()) / 2;
        showMarkTop = (viewHeight - markBmp.getHeight()) / 2;

        updatePreviewRect();
        drawCanvas();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Only stores the holder; the first draw comes from surfaceChanged, which follows
        // creation.
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

}
