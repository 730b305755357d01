/*
 * Renders a looping animation of a project's picture into a video file on a background thread, and
 * reports progress through an optional dialog and a listener. onPreExecute fixes the frame count
 * from the total video length at 30 frames per second. doInBackground then builds a triangle mesh
 * from the project's scaled bitmaps and points. For each frame it blends two renders offset by
 * half a cycle over the background, crops the result to the project bounds, scales it to an even
 * output size and hands it to the encoder. The run ends in onPostExecute with the output file, or
 * in onCancelled, which errors also trigger; the running flag and dialog let a recreated screen
 * reattach.
 */
package com.syneno.function.di.openglutil;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.kooky.R;
import com.syneno.function.di.model.Point;
import com.syneno.function.di.model.Project;
import com.syneno.function.di.util.TriangleMesh;

import java.io.File;

import unnamed.BitmapRenderer;
import unnamed.FileNameUtil;

/**
 * Execute arguments are the output path, an optional icon bitmap and an optional Integer mode;
 * each progress value published is a pair of frame index and frame count.
 */
public class VideoExporter extends AsyncTask<Object, Integer, Object>
{
    /**
     * Used for the dialog and error strings; setContext replaces it when the owning screen is
     * recreated.
     */
    private Context context;

    private ProgressDialog progressDialog;

    private boolean enabled = true;

    /**
     * True from onPreExecute until onPostExecute or onCancelled.
     */
    private boolean running = false;

    private Project project;

    private File outputFile;
    /**
     * Length of one animation cycle; frame times, renders and alpha levels all wrap at this value.
     */
    private int  durationMs = 2000;
    /**
     * Length of the whole video; at 30 fps 6000 ms gives 180 frames, so a 2000 ms cycle plays
     * three times.
     */
    private int  totalMs    = 6000;
    /**
     * Set by the third execute argument; with 1, the last 5% of progress is held back until the
     * encoder has finished and the file is renamed.
     */
    private int  mode       = 0;
    /**
     * Filled in onPreExecute, which AsyncTask runs before doInBackground.
     */
    private int  frameCount;
    /**
     * Longer side of the output in pixels, and the size above which the source bitmaps are shrunk.
     */
    private int  maxSize;
    private String outputPath;

    /**
     * Counts onProgressUpdate calls for the listener's percentage; it is reset only in
     * onPostExecute when a listener is set.
     */
    private int progressCount = 0;
    private boolean preview = false;

    public VideoExporter(Context context, Project proj)
    {
        this.context = context;
        this.project = proj;
        // Defaults to the project's longer side, so nothing is downscaled unless setMaxSize gives
        // a smaller value.
        maxSize = project.getWidth() > project.getHeight() ? project.getWidth() : project.getHeight();
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void setDurationMs(int durationMs)
    {
        this.durationMs = durationMs;
    }

    public void setMaxSize(int maxSize)
    {
        this.maxSize = maxSize;
    }

    /** A higher speed plays one animation cycle faster (500 ms at the least). */
    public void setSpeed(int speed)
    {
        this.durationMs = Math.max(500, 10000 - speed);
    }

    /** A preview export shows its own progress dialog; the animate screen shows its saving view instead. */
    public void setPreview(boolean preview)
    {
        this.preview = preview;
    }

    public void dismissDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    @Override
    public Object doInBackground(Object... objects)
    {
        outputPath = (String) objects[0];
        Bitmap  ageIcon = null;

        // With fewer than three arguments, mode keeps its current value, 0 unless set by an
        // earlier run.
        if (objects.length >= 3)
        {
            mode = (Integer) objects[2];
        }

        if (objects.length > 1)
            ageIcon = (Bitmap) objects[1];

        outputFile = new File(outputPath);
        // An old file at the path is removed so the encoder starts from an empty output.
        if(outputFile.exists())
            outputFile.delete();
        try
        {
            Rect boundingBox = project.getBounds();
            // The longer bound side becomes maxSize and the other follows the aspect ratio; bounds
            // 1000x500 with maxSize 720 give 720x360. Square bounds fall to maxSize on both sides.
            int  outWidth    = boundingBox.width() > boundingBox.height()
                    ? maxSize : Math.round(maxSize * ((float)boundingBox.width() / boundingBox.height()));
            // Odd sizes are rounded up by one, so both output dimensions are always even.
            outWidth = outWidth % 2 != 0? outWidth + 1 : outWidth;
            int outHeight = boundingBox.width() < boundingBox.height()
                    ? maxSize : Math.round(maxSize * ((float)boundingBox.height() / boundingBox.width()));
            outHeight = outHeight % 2 != 0? outHeight + 1 : outHeight;

            VideoEncoder encoder = new VideoEncoder(outputFile, outWidth,
                    outHeight, 30, totalMs);

            // The icon width is 15% of the output's longer side with a floor of 80 px, for example
            // 108 px for 720x360, and its height keeps the icon's ratio.
            float ratio     = ageIcon != null ? (float) ageIcon.getHeight() / ageIcon.getWidth() : 0;
            float ageWidth  = 0.15f * (outWidth > outHeight? (float)outWidth
                    : (float)outHeight);
            if(!(ageWidth >= 80.0f)) ageWidth = 80.0f;
            Bitmap rescaledIcon = ageIcon == null ? null : Bitmap.createScaledBitmap(ageIcon,
                                        Math.round(ageWidth),
                                        Math.round(ageWidth * ratio), true);
            int iconHeight = rescaledIcon != null ? rescaledIcon.getHeight() : 0;
            Paint btPaint        = new Paint(Paint.FILTER_BITMAP_FLAG);
            btPaint.setFilterBitmap(true);

            Paint gradPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            gradPaint.setFilterBitmap(true);
            gradPaint.setStyle(Paint.Style.FILL);
            gradPaint.setColor(Color.WHITE);
            gradPaint.setShader(new LinearGradient(0.0F, iconHeight,
                    (outWidth) / 2, iconHeight,
                    0xffffffff, Color.argb(0, 255, 255, 255),
                    Shader.TileMode.CLAMP));

            // Scale only ever shrinks: it stays 1 when the longer bound side is within maxSize or
            // when the bounds are square.
            float scale = 1;
            if (boundingBox.width() > boundingBox.height() && maxSize < boundingBox.width())
            {
                scale = (float) maxSize / boundingBox.width();
            } else if (boundingBox.height() > boundingBox.width() && maxSize < boundingBox.height())
            {
                scale = (float) maxSize / boundingBox.height();
            }

            Bitmap backBtm = Bitmap.createScaledBitmap(project.getSourceBitmap(),
                                        (int) ((float)project.getWidth() * scale),
                                        (int) ((float)project.getHeight() * scale), true);

            Bitmap foreBtm = project.getLastBitmap() != null?
                    Bitmap.createScaledBitmap(project.getLastBitmap(),
                                        Math.round(project.getLastBitmap().getWidth() * scale),
                                        Math.round(project.getLastBitmap().getHeight() * scale), true)
                    : null;

            // Points are scaled by the same factor as the bitmaps so they land on the scaled
            // picture.
            TriangleMesh mesh = new TriangleMesh(
                    BitmapUtils.composeBase(backBtm, foreBtm, Bitmap.Config.ARGB_8888));

            for (Point p : project.getPointList())
            {
                mesh.insertPoint(p.scaled(scale));
            }

            Paint meshPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // A copy of the mesh image with the overlay composite drawn on top; it is laid over
            // every frame.
            Bitmap meshBtm = Bitmap.createBitmap(mesh.toBitmap(Bitmap.Config.ARGB_8888));
            Canvas meshCanvas = new Canvas(meshBtm);
            meshCanvas.drawBitmap(BitmapUtils.composeOverlay(backBtm, foreBtm, Bitmap.Config.ARGB_8888), 0, 0, meshPaint);

            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);

            // Same size as the scaled background and starts as a copy of it; the canvas is never
            // cleared, so each frame draws over the last.
            Bitmap destEffectBitmap = Bitmap.createBitmap(
                                        (int)((float)project.getWidth() * scale),
                                        (int)((float)project.getHeight() * scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(destEffectBitmap);
            canvas.drawBitmap(backBtm, 0, 0, paint);

            int originalMs      = 0;
            int lastProgress    = 0;


            for (int i = 0; i < frameCount && !isCancelled(); i++)
            {
                // originalMs counts frames within a cycle, not milliseconds; frame 15 becomes 500
                // ms.
                float msTime    = (originalMs * 1000.0f) / 30.0f;

                Bitmap f0Mesh = BitmapRenderer.getInstance().renderBitmap(mesh,
                        durationMs, 30.0f,
                        msTime,Bitmap.Config.ARGB_8888);

                // second render is offset by half a cycle and blended over the first
                float deltaMs = durationMs / 2.0f;
                // With durationMs 2000 and msTime 1500, the second render is taken at 500 ms.
                float f1Time = (deltaMs + msTime) % durationMs;

                Bitmap f1Mesh = BitmapRenderer.getInstance().renderBitmap(mesh,
                        durationMs, 30.0f,
                        f1Time, Bitmap.Config.ARGB_8888);

                paint.setAlpha(BitmapRenderer.getInstance().computeLevel(durationMs, msTime));
                canvas.drawBitmap(f0Mesh, 0, 0, paint);

                paint.setAlpha(BitmapRenderer.getInstance().computeLevel(durationMs, f1Time));
                canvas.drawBitmap(f1Mesh, 0, 0, paint);

                // No alpha is reset here, so the mesh layer is drawn at the level last set for
                // f1Mesh.
                canvas.drawBitmap(meshBtm, 0, 0, paint);

                Bitmap writebp
                        = destEffectBitmap.copy(Bitmap.Config.ARGB_8888, true);
                // The bounds are scaled by the same factor as the canvas; a left edge of 100 at
                // scale 0.5 starts the crop at x 50.
                writebp  = Bitmap.createBitmap(writebp,
                        (int)(boundingBox.left * scale),
                        (int)(boundingBox.top * scale),
                        (int)(boundingBox.width() * scale),
                        (int)(boundingBox.height() * scale));

                // Scaled to the exact size the encoder was opened with.
                writebp = Bitmap.createScaledBitmap(writebp,
                        outWidth, outHeight,true);


                encoder.addFrame(writebp);

                float progress  = (i / (float) frameCount) * 100;
                // In mode 1 with 180 frames, only frames below 95%, indices 0 to 170, are
                // published here.
                if (progress < 95 || mode == 0)
                {
                    publishProgress(i, frameCount);
                    lastProgress = i;
                }
                // With durationMs 2000 the limit is 60, so the counter runs 0 to 59 and then
                // restarts at 0.
                if (originalMs + 1 >= Math.round(durationMs * 30.0f / 1000.0f))
                {
                    originalMs = 0;
                }
                else
                {
                    originalMs++;
                }
            }

            encoder.finish();

            if(mode == 1)
            {
                // The renamed file replaces outputFile, so onPostExecute reports the new one.
                outputFile = FileNameUtil.renameFile(outputFile);

                // Steps the remaining progress one frame every 200 ms from the last published
                // index, for example 170 through 179, then returns.
                while (true)
                {
                    Thread.sleep(200);
                    publishProgress(lastProgress, frameCount);
                    int next = lastProgress + 1;
                    if (next >= frameCount)
                    {
                        return null;
                    }
                    lastProgress = next;
                }
            }
        }
        catch(OutOfMemoryError ee)
        {
            // onError is called here on the worker thread; cancel(true) makes AsyncTask run
            // onCancelled instead of onPostExecute.
            ee.printStackTrace();
            if (listener != null)
            {
                listener.onError(context.getString(R.string.error_outOfMemory));
            }
            cancel(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (listener != null)
            {
                listener.onError(e.getMessage());
            }
            cancel(true);
        }
        return null;
    }

    /**
     * Builds the dialog only once and reuses it; it cannot be cancelled, keeps the screen on, and
     * lets touches outside reach the windows behind.
     */
    public void showDialog()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setTitle(context.getResources().getString(R.string.save_msg_gerante));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
        progressDialog.show();
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);
        if (progressDialog != null)
        {
            // The dialog follows the published frame index, while the listener's percentage counts
            // calls.
            progressDialog.setProgress(Math.round(values[0] / (float) values[1] * 100));
        }
        if (listener != null)
        {
            int progress = ++progressCount;
            int prc = Math.round(progress / (float) frameCount * 100);
            listener.onProgress(prc);
        }
    }

    @Override
    public void onCancelled()
    {
        super.onCancelled();
        running = false;
        dismissDialog();
    }

    @Override
    public void onPostExecute(Object o)
    {
        super.onPostExecute(o);
        if(progressDialog!=null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        // Dropping the dialog makes the next showDialog build a fresh one.
        progressDialog = null;

        running = false;

        if(listener!=null)
        {
            progressCount = 0;
            listener.onComplete(outputFile);
        }
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
        // For 6000 ms this gives 180, which the listener receives before any frame is rendered.
        int fc = Math.round(totalMs * 30.0f / 1000.0f);
        frameCount = fc;
        if(listener!=null)
        {
            listener.onTotalFrames(fc);
        }
        running = true;
        if (preview)
        {
            showDialog();
        }
    }

    private ExportListener listener;

    /**
     * onTotalFrames, onProgress and onComplete are called on the UI thread; onError is called from
     * doInBackground on the worker thread.
     */
    public interface ExportListener
    {
        public void onTotalFrames(int totalFrames);
        public void onProgress(int progress);
        public void onComplete(File file);
        public void onError(String errorMessage);
    }

    public void setListener(ExportListener listener)
    {
        this.listener = listener;
    }

    public boolean isRunning()
    {
        return this.running;
    }
}
