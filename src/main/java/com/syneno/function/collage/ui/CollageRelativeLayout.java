/*
 * Lays out one cell per contour of a ContourSet template inside contentRect, which is fitted to
 * the crop ratio or, in stitch mode, stacked at full width, with a DragPointView overlay added
 * after the cells outside stitch mode. The first layout builds cells through rebuildChildren;
 * later changes reposition them through relayout, relayoutTemplate and the refresh methods.
 * onTouch and the GestureHelper callbacks share touchState and operationView to select, drag,
 * pinch, swap or reshape cells. sourceBitmaps and bitmapBeans stay index-aligned with the cells,
 * and renderBitmap and buildExportBeans turn the arrangement into an output bitmap or export
 * descriptors.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.absbase.utils.DebugUtils;
import com.android.absbase.utils.ResourceUtils;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.ImageItem;
import com.syneno.function.PicEditType;
import com.syneno.function.edit.ui.MediaContainerView;
import com.syneno.function.effect.ColorItemGroup;
import com.syneno.function.store.StoreManager;
import com.syneno.glide.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuvideo.GPUVideoView;

import pl.droidsonroids.gif.B;

import unnamed.AnimatedImage;
import unnamed.BitmapUtils;
import unnamed.CollageLayout;
import unnamed.CollagePathUtils;
import unnamed.ContourSet;
import unnamed.CropFormat;
import unnamed.DragOffset;
import unnamed.DragPoint;
import unnamed.ExportBean;
import unnamed.ExportSize;
import unnamed.FilterAdjustCache;
import unnamed.FilterAdjustItem;
import unnamed.GestureHelper;
import unnamed.ImageAttributes;
import unnamed.Result;
import unnamed.StorageDirs;

/**
 * Hosts the cells and listens to its own touches: onTouch handles raw events and then feeds
 * GestureHelper, which calls back the GestureListener methods below; u is the overridden callback
 * of the B.B_2 interface.
 */
public class CollageRelativeLayout extends RelativeLayout implements View.OnTouchListener, GestureHelper.GestureListener, B.B_2 {
   /**
    * Template being shown; setTemplet stores a clone. Each contour's getRect is read as fractions
    * of contentRect, so a left edge of 0.5 in a 1080-wide content area puts a cell's left at
    * contentRect.left + 540.
    */
   private ContourSet template;
   /**
    * The view's own bounds, starting at 0,0; updateLayoutIfNeeded compares it with the current
    * size to decide whether anything must be laid out again.
    */
   private RectF viewRect;
   /**
    * Area inside the view that holds the collage. Cell paths and regions are in coordinates
    * relative to its top-left corner, so every hit test first subtracts contentRect.left and top
    * from the touch point.
    */
   private RectF contentRect;
   /**
    * Pixel-rounded cell rectangles in view coordinates, rebuilt in contour order by relayout,
    * rebuildChildren and relayoutTemplate; onDraw reads consecutive pairs to place the stitch
    * dividers.
    */
   private ArrayList<RectF> childRects;
   /**
    * Draws the background bitmap; its shader is set by setBackgroundBitmap, by u and by
    * renderBitmap.
    */
   private Paint fillPaint;
   /**
    * Dashed divider drawn between stitched cells.
    */
   private Paint strokePaint;
   /**
    * Solid fill for the background colour in onDraw.
    */
   private Paint bgPaint;
   /**
    * False until the first rebuildChildren; setters that change bitmaps, ratio, template or
    * spacing only touch the cells once it is true, and the bean and bitmap getters return empty
    * lists before it.
    */
   private boolean laidOut = false;
   /**
    * Bitmaps for the cells, indexed like the template's contours; in single-bitmap mode only index
    * 0 is read, otherwise index i feeds cell i.
    */
   private ArrayList<Bitmap> sourceBitmaps;
   /**
    * Media descriptions aligned index by index with sourceBitmaps; exchangeBitmaps and
    * replaceCurrentBitmap keep the two lists in step.
    */
   private ArrayList<BitmapBean> bitmapBeans = new ArrayList<>();
   private PicEditType picEditType = PicEditType.EDIT;
   /**
    * Latest background bitmap; a null or recycled one sends setBackgroundBitmap back to the
    * default colour.
    */
   private Bitmap backgroundBitmap;
   private OnOperationListener onOperationListener;
   private GestureHelper touchHelper;
   /**
    * Cell currently acted on. Touch selection sets it and resetSelection clears it; several
    * commands that need a cell fall back to the first cell when it is null and leave it selected
    * afterwards.
    */
   private CollageItem operationView;
   /**
    * Other cell under the finger during a change drag, or the cell tapped in swap state 5;
    * onSlideEnd exchanges content with it.
    */
   private CollageItem swapView;
   private Context context;
   /**
    * Taken from the Context in init, so the hosting Context must implement CollageEditListener or
    * the cast throws ClassCastException during construction.
    */
   private CollageEditListener editListener;
   private int bgColor;
   /**
    * Crop format driving contentRect and the output size; square until setRatio changes it.
    */
   private CropFormat ratio;
   /**
    * Extra vertical distance per cell index that renderBitmap subtracts when drawing stitched
    * cells: cell i moves up by i times the gap.
    */
   private float stitchGap = 0.0F;
   /**
    * When true, every cell shows sourceBitmaps.get(0) and bitmapBeans.get(0).
    */
   private boolean singleBitmapMode = false;

   /**
    * Passes null to pS on bgGif, where restartAnimations passes this layout, stops it, then calls
    * stopGif on each CollagePathView; video cells are not touched.
    */
   public void stopAnimations() {
      if (this.bgGif != null) {
         this.bgGif.pS(null);
         this.bgGif.stop();
      }

      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         View view = this.getChildAt(i);
         if (view != null && view instanceof CollagePathView) {
            ((CollagePathView)view).stopGif();
         }
      }

   }

   /**
    * Both constructors end here; init relies on field initialisers such as defaultBgColor, which
    * Java runs after the super call and before the rest of this body.
    */
   public CollageRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.init(attrs);
   }

   /**
    * Prepares paints, the default ratio and touch routing. It must run before any layout, because
    * onDraw and relayout use viewRect, contentRect and childRects without null checks.
    */
   private void init(AttributeSet attrs) {
      // A ViewGroup skips onDraw by default; without this the background and stitch dividers would
      // not be painted.
      this.setWillNotDraw(false);
      this.context = this.getContext();
      this.editListener = (CollageEditListener)this.getContext();
      this.ratio = CropFormat.SQUARE_1_1;
      this.viewRect = new RectF();
      this.contentRect = new RectF();
      this.childRects = new ArrayList<>();
      this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.fillPaint.setStyle(Style.FILL);
      this.strokePaint = new Paint();
      this.strokePaint.setStyle(Style.STROKE);
      this.strokePaint.setAntiAlias(true);
      // Width 4 with 8-pixel dashes and 8-pixel gaps, in a translucent black.
      this.strokePaint.setStrokeWidth(4.0F);
      this.strokePaint.setColor(Color.parseColor("#4D000000"));
      this.strokePaint.setPathEffect(new DashPathEffect(new float[]{8.0F, 8.0F}, 0.0F));
      this.bgColor = this.defaultBgColor;
      this.bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.bgPaint.setColor(this.bgColor);
      this.bgPaint.setStyle(Style.FILL);
      // Raw events go to onTouch, which updates selection state first and then hands the event to
      // touchHelper.
      this.setOnTouchListener(this);
      // GestureHelper calls back into this object through the GestureListener methods such as
      // onScrollMove, onScale and onSlideEnd.
      this.touchHelper = new GestureHelper(this.getContext(), this);
   }

   /**
    * Paints only after the first layout. In EDIT nothing is drawn behind the cells; elsewhere
    * contentRect is filled with the solid colour, or with white and then the tiled bitmap when
    * useBgColor is false.
    */
   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (this.laidOut) {
         if (this.picEditType != PicEditType.EDIT) {
            if (this.useBgColor) {
               canvas.drawRect(this.contentRect, this.bgPaint);
            } else {
               // bgPaint stays white after this until setBgColor or setBackgroundBitmap sets its
               // colour again.
               this.bgPaint.setColor(Color.WHITE);
               canvas.drawRect(this.contentRect, this.bgPaint);
               canvas.drawRect(this.contentRect, this.fillPaint);
            }
         }

         // Stitch dividers: for each pair of neighbouring rects a dashed line crosses the view
         // halfway through the gap, so bottom 100 and next top 110 give a line at y 105.
         if (this.picEditType == PicEditType.STITCH) {
            for(int i = 0; i < this.childRects.size(); ++i) {
               if (i < this.childRects.size() - 1) {
                  float childBottom = this.childRects.get(i).bottom;
                  float nextChildTop = this.childRects.get(i + 1).top;
                  float gap = nextChildTop - childBottom;
                  // A pair with no gap ends onDraw at once, so no divider is drawn for that pair
                  // or any later one.
                  if (gap == 0.0F) {
                     return;
                  }

                  canvas.drawLine(0.0F, childBottom + gap / 2.0F, this.viewRect.width(), childBottom + gap / 2.0F, this.strokePaint);
               }
            }
         }
      }

   }

   /**
    * Runs from onLayout. Does nothing while filter is set; otherwise builds the cells on the first
    * pass and repositions them later only when the view size changed. In list mode only viewRect
    * is updated.
    */
   private void updateLayoutIfNeeded() {
      if (!this.filter) {
         RectF viewRect = new RectF(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight());
         // viewRect is replaced before the list-mode check, so the comparison always uses the
         // latest size.
         if (!this.laidOut || !this.viewRect.equals(viewRect)) {
            this.viewRect = viewRect;
            if (!this.isListMode()) {
               if (this.laidOut) {
                  this.relayout();
               } else {
                  this.rebuildChildren();
                  this.laidOut = true;
               }

            }
         }
      }
   }

   /**
    * Layout work is tied to changed bounds, so a layout pass with the same bounds leaves the cells
    * alone.
    */
   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      super.onLayout(changed, l, t, r, b);
      if (changed) {
         this.updateLayoutIfNeeded();
      }

   }

   /**
    * Expands r in place to whole pixels: left and top are truncated, width and height rounded up,
    * and one more pixel added when that still ends short. For 10.6 to 50.2, l is 10 and w is
    * ceil(39.6) = 40, but 10 + 40 is below 50.2, so r becomes 10 to 51.
    */
   private void roundRectOut(RectF r) {
      int w = (int)Math.ceil((double)r.width());
      int h = (int)Math.ceil((double)r.height());
      int l = (int)r.left;
      int t = (int)r.top;
      if ((float)(l + w) < r.right) {
         ++w;
      }

      if ((float)(t + h) < r.bottom) {
         ++h;
      }

      r.set((float)l, (float)t, (float)(l + w), (float)(t + h));
   }

   /**
    * Builds an export entry for an ImageItem from its main AnimatedImage. Size, duration, path and
    * looping flag are always copied; loop count, crop rect and url only when it loops. Position
    * and scale come from the item's crop rect mapped from contentRect to output pixels.
    */
   public ExportBean toExportBean(ImageItem imageItem) {
      AnimatedImage changeListener = imageItem.getMainSource();
      ExportBean exportBean = new ExportBean();
      exportBean.animated = true;
      exportBean.height = changeListener.getHeight();
      exportBean.width = changeListener.getWidth();
      exportBean.duration = changeListener.getDuration();
      exportBean.path = changeListener.getPath();
      exportBean.looping = changeListener.isLooping();
      if (changeListener.isLooping()) {
         exportBean.loopCount = changeListener.getLoopCount();
         exportBean.cropRect = imageItem.getCropRect();
         exportBean.url = changeListener.getUrl();
      }

      exportBean.locked = false;
      // scaleRate converts view pixels to output pixels: output width 1080 over content width 540
      // gives 2.
      Rect outSize = this.getOutputSize();
      float allRectWidth = this.getAllChildRect().width();
      exportBean.offset = 0;
      RectF cropRect = imageItem.getCropRect();
      float scaleRate = (float)outSize.width() / allRectWidth;
      // Output scale of the image is crop width over image width times scaleRate, so a 270-wide
      // crop of a 1080-wide image at rate 2 gives 0.5.
      exportBean.scale = cropRect.width() / (float)exportBean.width * scaleRate;
      exportBean.rotation = imageItem.getRotation();
      // The centre's y is measured from templateTopOffset, which buildExportBeans sets to the drag
      // overlay's screen top; before that call it is 0.
      exportBean.center = new Point((int)(cropRect.centerX() * scaleRate), (int)((cropRect.centerY() - this.templateTopOffset) * scaleRate));
      // All four sides are -1 here, while the per-cell entries from buildExportBeans carry
      // computed clip rects.
      exportBean.clipRect = new Rect(-1, -1, -1, -1);
      return exportBean;
   }

   /**
    * Walks the children in order and makes one entry per video cell and per path cell whose bean
    * has media type 1; other path cells are skipped. Each entry maps the cell's region and drawn
    * bitmap from view to output pixels. Filters from filterCache are attached to video entries
    * only.
    */
   public ArrayList<ExportBean> buildExportBeans(boolean forGif, FilterAdjustCache filterCache) {
      ArrayList<ExportBean> exportBeans = new ArrayList<>();
      // Start time of the next entry. While playing is false each entry adds its duration, so
      // entries run one after another (durations 2000 and 3000 give offsets 0 and 2000); while
      // playing, every offset stays 0.
      int offset = 0;

      for(int i = 0; i < this.getChildCount(); ++i) {
         View child = this.getChildAt(i);
         if (child instanceof CollageVideoView) {
            CollageVideoView videoView = (CollageVideoView)child;
            BitmapBean bitmapBean = videoView.getBitmapBean();
            ExportBean exportBean = new ExportBean();
            exportBean.animated = videoView.isVideoPlaying();
            exportBean.height = bitmapBean.height;
            exportBean.width = bitmapBean.width;
            // bean.fileSize is what this class uses as a duration, here and in getVideoDuration.
            exportBean.duration = (int)bitmapBean.fileSize;
            exportBean.path = bitmapBean.displayName;
            exportBean.locked = bitmapBean.locked;
            exportBean.offset = offset;
            if (filterCache != null) {
               exportBean.filters = filterCache.getItems(videoView.getOriginalBitmapHashCode(), null);
            }

            if (!this.playing) {
               offset += exportBean.duration;
            }

            Matrix matrix = videoView.composeMatrix();
            float[] matrixValue = new float[9];
            matrix.getValues(matrixValue);
            Rect outputSize = this.getOutputSize();
            matrix.mapRect(new RectF(0.0F, 0.0F, (float)bitmapBean.width, (float)bitmapBean.height));
            float contentWidth = this.contentRect.width();
            this.contentRect.height();
            Region region = videoView.getRegion();
            float width = (float)bitmapBean.width;
            float height = (float)bitmapBean.height;
            Matrix oppMatrix = videoView.getOppMatrix();
            float[] oppMatrixValue = new float[9];
            oppMatrix.getValues(oppMatrixValue);
            // Factor from view pixels to output pixels, taken from widths only, e.g. 1080 / 540 =
            // 2.
            float outputScale = (float)outputSize.width() / contentWidth;
            Rect regionBounds = region.getBounds();
            // Cell region bounds in output pixels.
            RectF regionRect = new RectF((float)regionBounds.left * outputScale, (float)regionBounds.top * outputScale, (float)regionBounds.right * outputScale, (float)regionBounds.bottom * outputScale);
            // Rectangle the bitmap is drawn into, from mapToBounds with the draw matrix, scaled to
            // output pixels on the next line.
            RectF drawRect = videoView.mapToBounds(videoView.getDrawMatrix());
            RectF drawRectScaled = new RectF(drawRect.left * outputScale, drawRect.top * outputScale, (drawRect.width() + drawRect.left) * outputScale, (drawRect.height() + drawRect.top) * outputScale);
            // Output scale is the region width times the matrix's x scale (value 0), divided by
            // the bitmap width.
            exportBean.scale = regionRect.width() * matrixValue[0] / width;
            // The reference point starts at the region's top-left; the extra 0.5 makes the later
            // int cast round to nearest instead of truncating.
            float refPointX = regionRect.left + 0.5F;
            float refPointY = regionRect.top + 0.5F;
            int l;
            int t;
            int r;
            int b;
            float bitmapLeft = drawRectScaled.left;
            // A positive left edge moves the reference point right by that much and the clip
            // starts at 0; otherwise the clip's left inset is how far the bitmap reaches to the
            // left, so -30 gives l = 30.
            if (bitmapLeft > 0.0F) {
               refPointX += bitmapLeft;
               l = 0;
            } else {
               l = (int)(0.0F - bitmapLeft);
            }

            float bitmapTop = drawRectScaled.top;
            if (bitmapTop > 0.0F) {
               refPointY += bitmapTop;
               t = 0;
            } else {
               t = (int)(0.0F - bitmapTop);
            }

            // With the opp matrix's x scale at 1 or more the clip spans the whole region from (l,
            // t). Below 1 the clip is cut to the smallest of the drawn extent, the region size and
            // the scaled bitmap size: left 50, right 350, region 400 and scaled width 350 give
            // 300, so r = 300.
            if (oppMatrixValue[0] >= 1.0F) {
               r = (int)((float)l + regionRect.width());
               b = (int)((float)t + regionRect.height());
            } else {
               float clipRight = drawRectScaled.right;
               float clipBottom = drawRectScaled.bottom;
               float finalWidth = bitmapLeft > 0.0F ? clipRight - bitmapLeft : regionRect.width();
               float finalHeight = bitmapTop > 0.0F ? clipBottom - bitmapTop : regionRect.height();
               float visibleWidth = Math.min(finalWidth, regionRect.width());
               float visibleHeight = Math.min(finalHeight, regionRect.height());
               float newBitmapWidth = Math.min(visibleWidth, width * exportBean.scale);
               float newBitmapHeight = Math.min(visibleHeight, height * exportBean.scale);
               r = (int)(newBitmapWidth + (float)l);
               b = (int)(newBitmapHeight + (float)t);
            }

            exportBean.center = new Point((int)refPointX, (int)refPointY);
            exportBean.clipRect = new Rect(l, t, r, b);
            exportBeans.add(exportBean);
         } else if (child instanceof CollagePathView) {
            CollagePathView collagePathView = (CollagePathView)child;
            BitmapBean bitmapBean = collagePathView.getBitmapBean();
            // Only media type 1 path cells produce an entry; a null bean or any other type adds
            // nothing.
            if (bitmapBean != null && bitmapBean.mediaType == 1) {
               ExportBean exportBean = new ExportBean();
               exportBean.animated = false;
               exportBean.height = collagePathView.getBitmapHeight();
               exportBean.width = collagePathView.getBitmapWidth();
               exportBean.duration = (int)bitmapBean.fileSize;
               exportBean.path = bitmapBean.displayName;
               exportBean.locked = bitmapBean.locked;
               exportBean.offset = offset;
               if (!this.playing) {
                  offset += exportBean.duration;
               }

               Matrix matrix;
               // A still export with at most two children uses the opp matrix; a GIF export or
               // more children use the composed matrix.
               if (!forGif && this.getChildCount() <= 2) {
                  matrix = collagePathView.getOppMatrix();
               } else {
                  matrix = collagePathView.getComposedMatrix();
               }

               float[] matrixValue = new float[9];
               matrix.getValues(matrixValue);
               Rect outputSize = this.getOutputSize();
               matrix.mapRect(new RectF(0.0F, 0.0F, (float)collagePathView.getBitmapWidth(), (float)collagePathView.getBitmapHeight()));
               float contentWidth = this.contentRect.width();
               this.contentRect.height();
               Region region = collagePathView.getRegion();
               float width = (float)collagePathView.getBitmapWidth();
               float height = (float)collagePathView.getBitmapHeight();
               Matrix oppMatrix = collagePathView.getOppMatrix();
               float[] oppMatrixValue = new float[9];
               oppMatrix.getValues(oppMatrixValue);
               float outputScale = (float)outputSize.width() / contentWidth;
               Rect regionBounds = region.getBounds();
               RectF regionRect = new RectF((float)regionBounds.left * outputScale, (float)regionBounds.top * outputScale, (float)regionBounds.right * outputScale, (float)regionBounds.bottom * outputScale);
               RectF drawRect = collagePathView.mapBitmapRect(collagePathView.getDrawMatrix());
               RectF drawRectScaled = new RectF(drawRect.left * outputScale, drawRect.top * outputScale, (drawRect.width() + drawRect.left) * outputScale, (drawRect.height() + drawRect.top) * outputScale);
               exportBean.scale = regionRect.width() * matrixValue[0] / width;
               // Same rounding and clipping steps as the video branch above, applied to the path
               // cell's bitmap size.
               float viewLeft = regionRect.left + 0.5F;
               float viewTop = regionRect.top + 0.5F;
               int l;
               int t;
               int r;
               int b;
               float bitmapLeft = drawRectScaled.left;
               if (bitmapLeft > 0.0F) {
                  viewLeft += bitmapLeft;
                  l = 0;
               } else {
                  l = (int)(0.0F - bitmapLeft);
               }

               float bitmapTop = drawRectScaled.top;
               if (bitmapTop > 0.0F) {
                  viewTop += bitmapTop;
                  t = 0;
               } else {
                  t = (int)(0.0F - bitmapTop);
               }

               if (oppMatrixValue[0] >= 1.0F) {
                  r = (int)((float)l + regionRect.width());
                  b = (int)((float)t + regionRect.height());
               } else {
                  float clipRight = drawRectScaled.right;
                  float clipBottom = drawRectScaled.bottom;
                  float finalWidth = bitmapLeft > 0.0F ? clipRight - bitmapLeft : regionRect.width();
                  float finalHeight = bitmapTop > 0.0F ? clipBottom - bitmapTop : regionRect.height();
                  float visibleWidth = Math.min(finalWidth, regionRect.width());
                  float visibleHeight = Math.min(finalHeight, regionRect.height());
                  float newBitmapWidth = Math.min(visibleWidth, width * exportBean.scale);
                  float newBitmapHeight = Math.min(visibleHeight, height * exportBean.scale);
                  r = (int)(newBitmapWidth + (float)l);
                  b = (int)(newBitmapHeight + (float)t);
               }

               exportBean.center = new Point((int)viewLeft, (int)viewTop);
               exportBean.clipRect = new Rect(l, t, r, b);
               exportBeans.add(exportBean);
            }
         } else if (child instanceof DragPointView) {
            int[] locate = new int[2];
            child.getLocationOnScreen(locate);
            this.templateTopOffset = (float)locate[1];
         }
      }

      return exportBeans;
   }

   /**
    * True when the background bean or any CollagePathView's bean has media type 1; video cells are
    * not counted.
    */
   public boolean hasGifContent() {
      boolean hasGif = this.backgroundBean != null && this.backgroundBean.mediaType == 1;
      if (hasGif) {
         return true;
      } else {
         int childCount = this.getChildCount();

         for(int i = 0; i < childCount; ++i) {
            View view = this.getChildAt(i);
            if (view != null && view instanceof CollagePathView) {
               CollagePathView childView = (CollagePathView)view;
               if (childView.getBitmapBean() != null && childView.getBitmapBean().mediaType == 1) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * Forgets the background snapshot; the next setBackgroundBean call takes a new one.
    */
   public void clearBackgroundState() {
      this.lastBackground = null;
      this.backgroundNotSet = true;
   }

   /**
    * Returns false in EDIT so the gesture is not consumed; elsewhere consumes it and forwards the
    * zoom delta to the selected cell only in mode 0 with touchState 2.
    */
   @Override
   public boolean onScroll(float deltaZoom) {
      if (this.picEditType == PicEditType.EDIT) {
         return false;
      } else {
         if (this.getMode() == 0 && this.touchState == 2 && this.operationView != null) {
            this.operationView.onScroll(deltaZoom);
         }

         return true;
      }
   }

   /**
    * Frame at time 0; renderBitmap returns a copy for time 0, so the result is not overwritten by
    * later renders.
    */
   public Bitmap getCollageBitmap() {
      return this.getFrameAt(0L);
   }

   /**
    * Recomputes contentRect and moves the existing cells without recreating them; does nothing
    * without a template. Child i must be the cell for contour i, which rebuildChildren arranges by
    * adding the drag overlay last.
    */
   public void relayout() {
      if (this.template != null) {
         this.childRects.clear();
         int contourCount = this.template.size();
         // Dropping the render cache makes the next render allocate a bitmap at the new output
         // size.
         this.cacheBitmap = null;
         float ratioValue = this.ratio.getRatio();
         float stitchHeight = 0.0F;

         // Stitch mode spans the full width. A fixed ratio gives each contour a height of width /
         // ratio: width 1080, ratio 1 and 3 contours give 3240. CUSTOM sums the bitmaps' heights
         // scaled to the width and centres the result when it is shorter than the visible part of
         // the view.
         if (this.picEditType == PicEditType.STITCH) {
            float w = this.viewRect.width();
            this.contentRect.left = 0.0F;
            this.contentRect.right = w;
            this.contentRect.top = 0.0F;
            if (!CropFormat.CUSTOM.equals(this.ratio)) {
               this.contentRect.bottom = w / ratioValue * (float)contourCount;
            } else {
               // CUSTOM stitch needs sourceBitmaps to be set; the loop stops at whichever of
               // contours and bitmaps runs out first.
               for(int j = 0; j < contourCount && j < this.sourceBitmaps.size(); ++j) {
                  Bitmap currentBitmap = this.sourceBitmaps.get(j);
                  stitchHeight += (float)currentBitmap.getHeight() * w / (float)currentBitmap.getWidth();
               }

               Rect visibleRect = new Rect();
               this.getLocalVisibleRect(visibleRect);
               if (stitchHeight < (float)visibleRect.height()) {
                  this.contentRect.top = ((float)visibleRect.height() - stitchHeight) / 2.0F;
                  this.contentRect.bottom = this.contentRect.top + stitchHeight;
               } else {
                  this.contentRect.bottom = stitchHeight;
               }
            }
         } else if (this.viewRect.width() / ratioValue <= this.viewRect.height()) {
            this.contentRect.left = 0.0F;
            this.contentRect.top = (this.viewRect.height() - this.viewRect.width() / ratioValue) / 2.0F;
            this.contentRect.right = this.viewRect.width();
            this.contentRect.bottom = this.contentRect.top + this.viewRect.width() / ratioValue;
         } else {
            this.contentRect.left = (this.viewRect.width() - this.viewRect.height() * ratioValue) / 2.0F;
            this.contentRect.top = 0.0F;
            this.contentRect.right = this.contentRect.left + this.viewRect.height() * ratioValue;
            this.contentRect.bottom = this.viewRect.height();
         }

         for(int i = 0; i < contourCount; ++i) {
            // Children that are not cells, such as the drag overlay, are skipped, but the index
            // still counts them.
            if (this.getChildAt(i) instanceof CollageItem) {
               CollageLayout layout = this.template.getContour(i);
               ImageAttributes attrs = this.template.getAttribute(i);
               RectF fractionRect = layout.getRect();
               // Contour fractions mapped into contentRect and rounded out to whole pixels.
               RectF r = new RectF(this.contentRect.left + fractionRect.left * this.contentRect.width(), this.contentRect.top + fractionRect.top * this.contentRect.height(), this.contentRect.left + fractionRect.right * this.contentRect.width(), this.contentRect.top + fractionRect.bottom * this.contentRect.height());
               this.roundRectOut(r);
               this.childRects.add(r);
               CollageItem view = (CollageItem)this.getChildAt(i);
               LayoutParams lp = (LayoutParams)((View)view).getLayoutParams();
               // With distanceProgress -1 the cell's bounds are the contour rect; otherwise they
               // are the bounds of the updated path, offset into view coordinates and rounded out
               // the same way as roundRectOut.
               if (this.distanceProgress == -1) {
                  // The path is rebuilt in contentRect-relative coordinates from the contour, the
                  // content size, rounding and spacing.
                  CollagePathUtils.updatePath(view.getPath(), layout, this.contentRect.width(), this.contentRect.height(), this.roundProgress, this.distanceProgress);
                  RectF mRegionRect = new RectF(r);
                  lp.width = (int)mRegionRect.width();
                  lp.height = (int)mRegionRect.height();
                  lp.topMargin = (int)mRegionRect.top;
                  lp.leftMargin = (int)mRegionRect.left;
                  view.applyLayout(r, view.getPath(), mRegionRect, this.contentRect, layout, attrs);
                  ((View)view).setLayoutParams(lp);
               } else {
                  CollagePathUtils.updatePath(view.getPath(), layout, this.contentRect.width(), this.contentRect.height(), this.roundProgress, this.distanceProgress);
                  RectF pathLocalRect = new RectF();
                  view.getPath().computeBounds(pathLocalRect, false);
                  RectF pathContentRect = new RectF(pathLocalRect);
                  pathContentRect.offset(this.contentRect.left, this.contentRect.top);
                  int w = (int)Math.ceil((double)pathContentRect.width());
                  int h = (int)Math.ceil((double)pathContentRect.height());
                  int pathLeft = (int)pathContentRect.left;
                  int pathTop = (int)pathContentRect.top;
                  if ((float)(w + pathLeft) < pathContentRect.right) {
                     ++w;
                  }

                  if ((float)(h + pathTop) < pathContentRect.bottom) {
                     ++h;
                  }

                  lp.width = w;
                  lp.height = h;
                  lp.topMargin = pathTop;
                  lp.leftMargin = pathLeft;
                  pathContentRect.set((float)pathLeft, (float)pathTop, (float)(w + pathLeft), (float)(h + pathTop));
                  view.applyLayout(r, view.getPath(), pathContentRect, this.contentRect, layout, attrs);
                  ((View)view).setLayoutParams(lp);
               }
            }
         }

         // The overlay always covers exactly contentRect.
         if (this.dragPointView != null) {
            LayoutParams dplp = new LayoutParams((int)this.contentRect.width(), (int)this.contentRect.height());
            dplp.topMargin = (int)this.contentRect.top;
            dplp.leftMargin = (int)this.contentRect.left;
            this.dragPointView.setLayoutParams(dplp);
         }

         this.invalidate();
      }
   }

   /**
    * Removes every child and creates fresh cells, one per contour, then adds the drag overlay.
    * When bitmapBeans or sourceBitmaps is non-empty outside single-bitmap mode it needs one entry
    * per contour; mediaPlayerCallback should already be set, because each cell receives it with
    * its index.
    */
   public void rebuildChildren() {
      if (this.template != null) {
         this.childRects.clear();
         this.cacheBitmap = null;
         // Clears the old cells and the old overlay; dragPointView is reassigned below outside
         // stitch mode.
         this.removeAllViews();
         int contourCount = this.template.size();
         float ratioValue = this.ratio.getRatio();
         float stitchHeight = 0.0F;

         if (this.picEditType == PicEditType.STITCH) {
            float w = this.viewRect.width();
            this.contentRect.left = 0.0F;
            this.contentRect.right = w;
            this.contentRect.top = 0.0F;
            if (!CropFormat.CUSTOM.equals(this.ratio)) {
               this.contentRect.bottom = w / ratioValue * (float)contourCount;
            } else {
               for(int j = 0; j < contourCount && j < this.sourceBitmaps.size(); ++j) {
                  Bitmap currentBitmap = this.sourceBitmaps.get(j);
                  stitchHeight += (float)currentBitmap.getHeight() * w / (float)currentBitmap.getWidth();
               }

               this.viewRect.height();
               Rect visibleRect = new Rect();
               this.getLocalVisibleRect(visibleRect);
               if (stitchHeight < (float)visibleRect.height()) {
                  this.contentRect.top = ((float)visibleRect.height() - stitchHeight) / 2.0F;
                  this.contentRect.bottom = this.contentRect.top + stitchHeight;
               } else {
                  this.contentRect.bottom = stitchHeight;
               }
            }
         } else if (this.viewRect.width() / ratioValue <= this.viewRect.height()) {
            this.contentRect.left = 0.0F;
            this.contentRect.top = (this.viewRect.height() - this.viewRect.width() / ratioValue) / 2.0F;
            this.contentRect.right = this.viewRect.width();
            this.contentRect.bottom = this.contentRect.top + this.viewRect.width() / ratioValue;
         } else {
            this.contentRect.left = (this.viewRect.width() - this.viewRect.height() * ratioValue) / 2.0F;
            this.contentRect.top = 0.0F;
            this.contentRect.right = this.contentRect.left + this.viewRect.height() * ratioValue;
            this.contentRect.bottom = this.viewRect.height();
         }

         for(int i = 0; i < contourCount; ++i) {
            CollageLayout layout = this.template.getContour(i);
            ImageAttributes attrs = this.template.getAttribute(i);
            RectF fractionRect = layout.getRect();
            RectF r = new RectF(this.contentRect.left + fractionRect.left * this.contentRect.width(), this.contentRect.top + fractionRect.top * this.contentRect.height(), this.contentRect.left + fractionRect.right * this.contentRect.width(), this.contentRect.top + fractionRect.bottom * this.contentRect.height());
            this.roundRectOut(r);
            this.childRects.add(r);
            // Path in contentRect-relative coordinates; its bounds decide the cell's layout when
            // distanceProgress is not -1.
            Path path = CollagePathUtils.createPath(layout, this.contentRect.width(), this.contentRect.height(), this.roundProgress, this.distanceProgress);
            RectF pathContentRect;
            LayoutParams lp;
            if (this.distanceProgress == -1) {
               pathContentRect = new RectF(r);
               lp = new LayoutParams((int)pathContentRect.width(), (int)pathContentRect.height());
               lp.topMargin = (int)pathContentRect.top;
               lp.leftMargin = (int)pathContentRect.left;
            } else {
               RectF pathLocalRect = new RectF();
               path.computeBounds(pathLocalRect, false);
               pathContentRect = new RectF(pathLocalRect);
               pathContentRect.offset(this.contentRect.left, this.contentRect.top);
               int w = (int)Math.ceil((double)pathContentRect.width());
               int h = (int)Math.ceil((double)pathContentRect.height());
               int pathLeft = (int)pathContentRect.left;
               int pathTop = (int)pathContentRect.top;
               if ((float)(w + pathLeft) < pathContentRect.right) {
                  ++w;
               }

               if ((float)(h + pathTop) < pathContentRect.bottom) {
                  ++h;
               }

               lp = new LayoutParams(w, h);
               lp.topMargin = pathTop;
               lp.leftMargin = pathLeft;
               pathContentRect.set((float)pathLeft, (float)pathTop, (float)(w + pathLeft), (float)(h + pathTop));
            }

            BitmapBean bean;
            if (this.bitmapBeans != null && this.bitmapBeans.size() > 0) {
               if (this.singleBitmapMode) {
                  bean = this.bitmapBeans.get(0);
               } else {
                  bean = this.bitmapBeans.get(i);
               }
            } else {
               bean = null;
            }

            CollageItem item;
            ViewGroup group;
            // Outside stitch mode a bean of media type 4 gets a CollageVideoView playing
            // bean.displayName; every other cell, and every stitch cell, is a CollagePathView.
            if (this.picEditType != PicEditType.STITCH && bean != null && bean.mediaType == 4) {
               CollageVideoView videoView = new CollageVideoView(this.getContext(), r, path, pathContentRect, this.contentRect, layout, attrs, bean, this.picEditType);
               item = videoView;
               group = videoView;
               videoView.setVideoPath(bean.displayName);
               videoView.attachPlayer(this.mediaPlayerCallback, i);
            } else {
               CollagePathView pathView = new CollagePathView(this.getContext(), r, path, pathContentRect, this.contentRect, layout, attrs, this.picEditType);
               item = pathView;
               group = pathView;
               pathView.setMediaPlayerCallback(this.mediaPlayerCallback, i);
            }

            // A new cell receives the same source bitmap for both bitmap arguments.
            if (this.sourceBitmaps != null && this.sourceBitmaps.size() > 0) {
               if (this.singleBitmapMode) {
                  item.swapBitmaps(this.sourceBitmaps.get(0), this.sourceBitmaps.get(0), false);
               } else {
                  item.swapBitmaps(this.sourceBitmaps.get(i), this.sourceBitmaps.get(i), false);
               }
            }

            // Cells are added in contour order, so child i pairs with contour i and with index i
            // of the source lists.
            this.addView(group, lp);
         }

         // Beans are assigned in a second pass after every cell is attached. In stitch mode every
         // cell is a CollagePathView, since the video branch excludes stitch, so the cast holds
         // and resetBitmapBean is used.
         for(int i = 0; i < contourCount; ++i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               CollageItem item = (CollageItem)this.getChildAt(i);
               BitmapBean bean;
               if (this.bitmapBeans != null && this.bitmapBeans.size() > 0) {
                  if (this.singleBitmapMode) {
                     bean = this.bitmapBeans.get(0);
                  } else {
                     bean = this.bitmapBeans.get(i);
                  }
               } else {
                  bean = null;
               }

               if (this.picEditType == PicEditType.STITCH) {
                  ((CollagePathView)item).resetBitmapBean(bean);
               } else {
                  item.setBitmapBean(bean);
               }
            }
         }

         // Re-applies the current playing flag so the new cells are paused or resumed; the work
         // runs 100 ms later inside setPlaying.
         this.setPlaying(this.playing);
         // The overlay is added last, after all cells, and sized to contentRect; stitch mode gets
         // none.
         if (this.picEditType != PicEditType.STITCH) {
            this.dragPointView = new DragPointView(this.getContext());
            LayoutParams dplp = new LayoutParams((int)this.contentRect.width(), (int)this.contentRect.height());
            dplp.topMargin = (int)this.contentRect.top;
            dplp.leftMargin = (int)this.contentRect.left;
            this.addView(this.dragPointView, dplp);
         }
      }
   }

   /**
    * Drags may always start.
    */
   @Override
   public boolean beginDrag() {
      return true;
   }

   @Override
   public boolean onJoin(float firstX, float firstY) {
      return true;
   }

   /**
    * Applies filter adjustments to the selected cell. With nothing selected the loop runs from the
    * last child to the first and each cell overwrites the previous pick, so the first cell ends up
    * selected and stays selected.
    */
   public void applyFilterList(List<FilterAdjustItem> filters, FilterAdjustItem primaryItem) {
      if (this.operationView == null) {
         for(int i = this.getChildCount() - 1; i >= 0; --i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               this.operationView = (CollageItem)this.getChildAt(i);
            }
         }
      }

      if (this.operationView != null) {
         this.operationView.setSubItems(filters, primaryItem);
      }

   }

   /**
    * Run by setDistanceProgress. With distanceProgress -1 each cell returns to its default rect
    * and its path is rebuilt after the layout; otherwise the path is rebuilt first, because its
    * bounds give the new layout. Every cell is reset at the end, and child index i is used as the
    * contour index for attributes.
    */
   public void refreshChildLayouts() {
      CollageItem item;
      LayoutParams lp;
      if (this.distanceProgress == -1) {
         int contourCount = this.getChildCount();

         for(int i = 0; i < contourCount; ++i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               item = (CollageItem)this.getChildAt(i);
               RectF bounds = new RectF(item.getDefaultRect());
               View v = (View)item;
               lp = (LayoutParams)v.getLayoutParams();
               lp.width = (int)bounds.width();
               lp.height = (int)bounds.height();
               lp.topMargin = (int)bounds.top;
               lp.leftMargin = (int)bounds.left;
               item.updateRects(bounds, this.contentRect);
               CollageLayout layout = item.getCollage();
               ImageAttributes attrs = this.template.getAttribute(i);
               item.updateLayout(bounds, item.getPath(), new RectF(bounds), this.contentRect, layout, attrs);
               v.setLayoutParams(lp);
               CollagePathUtils.updatePath(item.getPath(), layout, this.contentRect.width(), this.contentRect.height(), this.roundProgress, this.distanceProgress);
               item.setPath(item.getPath());
               item.reset();
            }
         }
      } else {
         int contourCount = this.getChildCount();

         for(int i = 0; i < contourCount; ++i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               item = (CollageItem)this.getChildAt(i);
               CollageLayout layout = item.getCollage();
               CollagePathUtils.updatePath(item.getPath(), layout, this.contentRect.width(), this.contentRect.height(), this.roundProgress, this.distanceProgress);
               item.setPath(item.getPath());
               RectF pathLocalRect = new RectF();
               Path path = item.getPath();
               path.computeBounds(pathLocalRect, false);
               RectF pathContentRect = new RectF(pathLocalRect);
               pathContentRect.offset(this.contentRect.left, this.contentRect.top);
               int w = (int)Math.ceil((double)pathContentRect.width());
               int h = (int)Math.ceil((double)pathContentRect.height());
               int l = (int)pathContentRect.left;
               int t = (int)pathContentRect.top;
               if ((float)(w + l) < pathContentRect.right) {
                  ++w;
               }

               if ((float)(h + t) < pathContentRect.bottom) {
                  ++h;
               }

               View v = (View)item;
               lp = (LayoutParams)v.getLayoutParams();
               lp.width = w;
               lp.height = h;
               lp.topMargin = t;
               lp.leftMargin = l;
               pathContentRect.set((float)l, (float)t, (float)(w + l), (float)(h + t));
               item.updateRects(pathContentRect, this.contentRect);
               ImageAttributes attrs = this.template.getAttribute(i);
               item.updateLayout(pathContentRect, item.getPath(), new RectF(pathContentRect), this.contentRect, layout, attrs);
               v.setLayoutParams(lp);
               item.reset();
            }
         }
      }

   }

   /**
    * Renders the collage at the given time, not for export, so video cells are drawn too.
    */
   public Bitmap getFrameAt(long frame) {
      return this.renderBitmap(frame, false);
   }

   /**
    * In mode 0 outside zoom and swap states, a tap selects the cell under it through
    * selectChildAt. Outside EDIT a hit reports onItemSelected; a miss, or any tap in EDIT, reports
    * onFinish. Always returns true.
    */
   @Override
   public boolean shouldInterceptFling(float firstX, float firstY) {
      if (this.getMode() == 0) {
         if (this.touchState != 2 && this.touchState != 5) {
            this.selectChildAt(firstX, firstY);
            if (this.picEditType != PicEditType.EDIT && this.touchState == 4 && this.operationView != null) {
               this.editListener.onItemSelected(this.operationView);
               return true;
            }

            this.editListener.onFinish();
         }
      } else {
         this.getMode();
      }

      return true;
   }

   /**
    * When true, onTouch consumes every event without acting on it.
    */
   boolean filterMode = false;
   private OnBitmapExchangeListener onBitmapExchangeListener;

   /**
    * Needs a selected cell; puts touchState into swap state 5 and hides the drag points, so the
    * next down event picks the cell to swap with.
    */
   public void enterSwapMode() {
      if (this.operationView != null) {
         this.operationView.setIsTouch(true);
         this.touchState = 5;
         this.hideDragPoints();
      }

   }

   @Override
   public void endDrag() {
   }

   /**
    * Hands the point to the child's own onSlideEnd relative to the child's current top-left; null
    * is ignored.
    */
   private void offsetChild(CollageItem child, float x, float y) {
      if (child != null) {
         RectF childRect = child.getCurrentRect();
         child.onSlideEnd(x - childRect.left, y - childRect.top);
      }

   }

   /**
    * Ends a gesture. In mode 0 a tap selection (state 4) is kept and reported as a mode change.
    * Any other state reports onFinish, exchanges content when the condition below holds, clears
    * every highlight and returns to idle with no selection. Mode 1 only resets touchState.
    */
   @Override
   public void onSlideEnd(float x, float y) {
      if (this.getMode() == 0) {
         int state = this.touchState;
         if (state == 4) {
            if (this.onOperationListener != null) {
               this.onOperationListener.onModeChanged(state);
            }
         } else {
            this.editListener.onFinish();
            // a change drag dropped on another item, or a tap in swap mode, exchanges the two items
            boolean exchange = this.touchState == 3 && this.operationView != null && this.swapView != null && this.operationView != this.swapView && this.swapView.getOriginalBitmap() != null
                  || this.touchState == 5 && this.swapView != null;
            if (exchange) {
               BitmapBean swapBean = this.swapView.getBitmapBean();
               BitmapBean operationBean = this.operationView.getBitmapBean();
               // When either side is a video the view types must change, so the lists are swapped
               // and all cells rebuilt. The listener hears onRebuildLayout and onSwapFinished at
               // the next layout change through a one-shot listener that removes itself; this path
               // returns before the highlight reset below.
               if (swapBean.mediaType == 4 || operationBean.mediaType == 4) {
                  this.operationView = null;
                  this.swapView = null;
                  this.exchangeBitmaps(swapBean, operationBean);
                  this.rebuildChildren();
                  this.editListener.onRebuildStart();
                  this.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                     @Override
                     public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        CollageRelativeLayout.this.editListener.onRebuildLayout();
                        CollageRelativeLayout.this.editListener.onSwapFinished();
                        CollageRelativeLayout.this.removeOnLayoutChangeListener(this);
                     }
                  });
                  return;
               }

               // Otherwise the two cells trade content in place. The swap cell's displayed bitmap
               // and original are read before swapBitmaps replaces them; then each cell gets the
               // other's displayed bitmap, original bitmap when present, and bean.
               this.exchangeBitmaps(swapBean, operationBean);
               Bitmap swapBitmap = this.swapView.loadBitmap(0L);
               Bitmap swapOriginal = this.swapView.getOriginalBitmap();
               this.swapView.swapBitmaps(this.operationView.loadBitmap(0L), null, false);
               Bitmap operationOriginal = this.operationView.getOriginalBitmap();
               if (operationOriginal != null) {
                  this.swapView.setBitmap(operationOriginal);
               }

               this.swapView.setBitmapBean(this.operationView.getBitmapBean());
               this.swapView = null;
               this.operationView.swapBitmaps(swapBitmap, null, false);
               if (swapOriginal != null) {
                  this.operationView.setBitmap(swapOriginal);
               }

               this.operationView.setBitmapBean(swapBean);
               this.editListener.onSwapFinished();
               this.operationView.setIsInChange(false);
            } else if (this.touchState == 3) {
               this.editListener.onChangeEnd();
            }

            int childCount = this.getChildCount();

            for(int i = 0; i < childCount; ++i) {
               if (this.getChildAt(i) instanceof CollageItem) {
                  ((CollageItem)this.getChildAt(i)).setIsTouch(false);
               }
            }

            // Runs before operationView is cleared; offsetChild ignores null.
            this.offsetChild(this.operationView, x, y);
            this.operationView = null;
            this.touchState = 0;
         }
      } else if (this.getMode() == 1) {
         this.touchState = 0;
      }

   }

   /**
    * Swaps two beans, and the bitmaps at the same indices, found by reference identity, then
    * reports both indices. For [A, B, C] with A and C the beans become [C, B, A]; each remove is
    * followed by an add at the same index, so the size and the second index stay valid. A bean
    * that is not found leaves its index at 0.
    */
   public void exchangeBitmaps(BitmapBean first, BitmapBean second) {
      int firstIndex = 0;
      int secondIndex = 0;

      for(int i = 0; i < this.bitmapBeans.size(); ++i) {
         BitmapBean bean = this.bitmapBeans.get(i);
         if (bean == first) {
            firstIndex = i;
         } else if (bean == second) {
            secondIndex = i;
         }
      }

      this.bitmapBeans.remove(firstIndex);
      this.bitmapBeans.add(firstIndex, second);
      this.bitmapBeans.remove(secondIndex);
      this.bitmapBeans.add(secondIndex, first);
      // The second bitmap is read before any change, and the first is taken out by the remove
      // itself.
      Bitmap secondBitmap = this.sourceBitmaps.get(secondIndex);
      Bitmap firstBitmap = this.sourceBitmaps.remove(firstIndex);
      this.sourceBitmaps.add(firstIndex, secondBitmap);
      this.sourceBitmaps.remove(secondIndex);
      this.sourceBitmaps.add(secondIndex, firstBitmap);
      if (this.onBitmapExchangeListener != null) {
         this.onBitmapExchangeListener.onBitmapsExchanged(firstIndex, secondIndex);
      }

   }

   /**
    * Returns the selected cell's bean index in bitmapBeans, or -1 when nothing is selected or the
    * bean is absent, then reports onFinish and clears the selection.
    */
   public int finishOperation() {
      int index;
      if (this.operationView != null) {
         BitmapBean bitmapBean = this.operationView.getBitmapBean();
         index = this.bitmapBeans.indexOf(bitmapBean);
      } else {
         index = -1;
      }

      this.editListener.onFinish();
      this.resetSelection();
      return index;
   }

   /**
    * Unhighlights every cell, hides the drag points and returns to idle with no selected cell.
    */
   public void resetSelection() {
      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         if (this.getChildAt(i) instanceof CollageItem) {
            ((CollageItem)this.getChildAt(i)).setIsTouch(false);
         }
      }

      this.hideDragPoints();
      this.touchState = 0;
      this.operationView = null;
   }

   public boolean isShareOperation() {
      return this.shareOperation;
   }

   public boolean isListMode() {
      return this.listMode;
   }

   /**
    * Run by setRoundProgress: rebuilds the path of every non-video cell with the current rounding
    * and spacing and resets it, leaving layout params as they are.
    */
   public void refreshPaths() {
      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         if (this.getChildAt(i) instanceof CollageItem) {
            CollageItem collageItem = (CollageItem)this.getChildAt(i);
            if (!(collageItem instanceof CollageVideoView)) {
               CollagePathUtils.updatePath(collageItem.getPath(), collageItem.getCollage(), this.contentRect.width(), this.contentRect.height(), this.roundProgress, this.distanceProgress);
               collageItem.setPath(collageItem.getPath());
               collageItem.reset();
            }
         }
      }

   }

   @Override
   public boolean canHandleTouch(float x, float y) {
      return true;
   }

   /**
    * In mode 0, a touch starting outside zoom state begins a change on the cell under it.
    */
   @Override
   public void onTouchStart(float x, float y) {
      if (this.getMode() == 0) {
         if (this.touchState != 2) {
            this.startChangeAt(x, y);
         }
      } else {
         this.getMode();
      }

   }

   /**
    * Scans from the last child down, so the topmost cell whose region holds the point wins. It
    * becomes operationView in change state 3, is highlighted and reported through onItemMoved;
    * with no hit touchState goes to idle.
    */
   private void startChangeAt(float x, float y) {
      float localX = x - this.contentRect.left;
      float localY = y - this.contentRect.top;
      int childCount = this.getChildCount();
      boolean found = false;

      for(int i = childCount - 1; i >= 0; --i) {
         if (this.getChildAt(i) instanceof CollageItem) {
            CollageItem v = (CollageItem)this.getChildAt(i);
            if (v.getRegion().contains((int)localX, (int)localY)) {
               this.operationView = v;
               v.setIsInChange(true);
               this.operationView.setIsTouch(true);
               this.editListener.onItemMoved(v, x, y);
               v.onTouchStart(x, y);
               this.touchState = 3;
               found = true;
               break;
            }
         }
      }

      if (!found) {
         this.touchState = 0;
      }

   }

   /**
    * Handles a move. Without a selection it consumes the event and does nothing. In EDIT, COLLAGE
    * and FORMAT a point on or outside contentRect's edge is not consumed. Drag and change states
    * move the selected cell and look for another cell under the finger to swap with; mode 1 in
    * drag state moves the other cells along when share operation is on.
    */
   @Override
   public boolean onScrollMove(float firstX, float firstY, float curX, float curY, float delatX, float deltaY) {
      if (this.operationView == null) {
         return true;
      } else {
         boolean outTouchArea = false;
         if (this.picEditType == PicEditType.EDIT || this.picEditType == PicEditType.COLLAGE || this.picEditType == PicEditType.FORMAT) {
            outTouchArea = firstX <= this.contentRect.left || firstX >= this.contentRect.right || firstY <= this.contentRect.top || firstY >= this.contentRect.bottom;
         }

         if (outTouchArea) {
            return false;
         } else {
            if (this.getMode() == 0) {
               boolean shouldCancel;
               if (this.touchState == 1) {
                  // Swap targets are tested at the point the finger has reached (firstX, firstY).
                  int x = (int)(firstX - this.contentRect.left);
                  int y = (int)(firstY - this.contentRect.top);
                  RectF currentRect = this.operationView.getCurrentRect();
                  float interceptTouchX = firstX - currentRect.left;
                  float interceptTouchY = firstY - currentRect.top;
                  // The cell receives the point relative to its own current top-left, plus the raw
                  // movement.
                  this.operationView.onScrollMove(interceptTouchX, interceptTouchY, curX, curY, delatX, deltaY);
                  float[] move = new float[2];
                  boolean isInSwapRect = false;
                  shouldCancel = false;
                  this.swapView = null;
                  // Only when applyMatrix returns true, filling move, is a swap target looked for.
                  if (this.operationView.applyMatrix(move)) {
                     // Cells are tested from the top down. The first other cell under the point
                     // becomes swapView; if the dragged cell itself is reached first, shouldCancel
                     // blocks any target below it.
                     for(int i = this.getChildCount() - 1; i >= 0; --i) {
                        if (this.getChildAt(i) instanceof CollageItem) {
                           CollageItem v = (CollageItem)this.getChildAt(i);
                           Region currentRegion = v.getRegion();
                           if (this.operationView != v) {
                              if (currentRegion.contains(x, y) && !isInSwapRect && !shouldCancel) {
                                 v.setIsTouch(true);
                                 this.swapView = v;
                                 isInSwapRect = true;
                              } else {
                                 v.setIsTouch(false);
                              }
                           } else if (!isInSwapRect && this.operationView.getRegion().contains(x, y)) {
                              this.operationView.setIsTouch(true);
                              shouldCancel = true;
                           }
                        }
                     }

                     // No target and no cancel, or a target, turn the drag into a change (state 3)
                     // and report the movement; a cancel keeps the dragged cell highlighted while
                     // staying in drag state.
                     if (!isInSwapRect && !shouldCancel) {
                        this.operationView.setIsTouch(false);
                        this.touchState = 3;
                        this.editListener.onItemTransformed(this.operationView, firstX, firstY, move[0], move[1]);
                        this.operationView.setIsInChange(true);
                     } else if (isInSwapRect) {
                        this.operationView.setIsTouch(false);
                        this.touchState = 3;
                        this.editListener.onItemTransformed(this.operationView, firstX, firstY, move[0], move[1]);
                        this.operationView.setIsInChange(true);
                     } else if (shouldCancel) {
                        this.operationView.setIsTouch(true);
                     } else {
                        this.operationView.setIsTouch(false);
                     }
                  } else if (this.operationView.getRegion().contains(x, y)) {
                     this.operationView.setIsTouch(true);
                     int childCount = this.getChildCount();

                     for(int i = 0; i < childCount; ++i) {
                        if (this.getChildAt(i) instanceof CollageItem) {
                           CollageItem v = (CollageItem)this.getChildAt(i);
                           if (v != this.operationView) {
                              v.setIsTouch(false);
                           }
                        }
                     }
                  } else {
                     this.operationView.setIsTouch(false);
                  }
               } else if (this.touchState == 3) {
                  this.editListener.onScroll(firstX, firstY);
                  int x = (int)(firstX - this.contentRect.left);
                  int y = (int)(firstY - this.contentRect.top);
                  RectF currentRect = this.operationView.getCurrentRect();
                  float interceptTouchX = firstX - currentRect.left;
                  float interceptTouchY = firstY - currentRect.top;
                  this.operationView.onScrollMove(interceptTouchX, interceptTouchY, curX, curY, delatX, deltaY);
                  boolean isInSwapRect = false;
                  shouldCancel = false;
                  this.swapView = null;

                  for(int i = this.getChildCount() - 1; i >= 0; --i) {
                     if (this.getChildAt(i) instanceof CollageItem) {
                        CollageItem v = (CollageItem)this.getChildAt(i);
                        Region currentRegion = v.getRegion();
                        if (this.operationView != v) {
                           if (currentRegion.contains(x, y) && !isInSwapRect && !shouldCancel) {
                              v.setIsTouch(true);
                              this.swapView = v;
                              isInSwapRect = true;
                           } else {
                              v.setIsTouch(false);
                           }
                        } else if (isInSwapRect) {
                           this.operationView.setIsTouch(false);
                        } else if (this.operationView.getRegion().contains(x, y)) {
                           this.operationView.setIsTouch(true);
                           shouldCancel = true;
                        } else {
                           this.operationView.setIsTouch(false);
                        }
                     }
                  }
               }
            } else if (this.getMode() == 1 && this.touchState == 1) {
               float[] localPoint = this.operationView.toLocalPoint(-curX, -curY);
               if (this.isShareOperation()) {
                  for(int i = this.getChildCount() - 1; i >= 0; --i) {
                     if (this.getChildAt(i) instanceof CollageItem) {
                        CollageItem v = (CollageItem)this.getChildAt(i);
                        if (this.operationView != v) {
                           v.dragBy(localPoint[0], localPoint[1]);
                        }
                     }
                  }
               }
            }

            return true;
         }
      }
   }

   /**
    * Only EDIT animates the scale back; this path expects a selected cell, as operationView is not
    * checked for null.
    */
   @Override
   public void onAnimateBack() {
      if (this.picEditType == PicEditType.EDIT) {
         this.operationView.animateScaleBack();
      }

   }

   /**
    * True when any bean has media type 4 or 1; computeOutputSize then uses the fixed export base
    * size.
    */
   private boolean hasAnimatedBitmap() {
      Iterator<BitmapBean> iterator = this.bitmapBeans.iterator();

      int type;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         BitmapBean bean = iterator.next();
         type = bean.mediaType;
      } while(type != 4 && type != 1);

      return true;
   }

   /**
    * Picks the cell under the midpoint of the first two pointers as the zoom target (state 2),
    * topmost first; no hit sets idle. Pointers at (100, 200) and (300, 400) with content top 240
    * give the local point (200, 60). Stitch mode ignores pinches.
    */
   private void selectChildOnPinch(MotionEvent event) {
      if (this.picEditType != PicEditType.STITCH) {
         float x = event.getX(0);
         float y = event.getY(0);
         float px = event.getX(1);
         float py = event.getY(1);
         float cx = (x + px) / 2.0F;
         float cy = (y + py) / 2.0F;
         cx -= this.contentRect.left;
         cy -= this.contentRect.top;
         int childCount = this.getChildCount();

         for(int i = childCount - 1; i >= 0; --i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               CollageItem v = (CollageItem)this.getChildAt(i);
               Region region = v.getRegion();
               if (region.contains((int)cx, (int)cy)) {
                  if (this.onOperationListener != null) {
                     this.onOperationListener.onSelectionChanged(true);
                  }

                  if (this.operationView == v) {
                     this.operationView.setIsTouch(true);
                     this.touchState = 2;
                  } else {
                     // When switching cells, the old one is unhighlighted and gets offsetChild
                     // with the position of the pointer that did not just go down.
                     if (this.operationView != null) {
                        this.operationView.setIsTouch(false);
                     }

                     int pointerIndex = event.getActionIndex();
                     // With two pointers, 1 minus the index of the pointer that went down is the
                     // index of the other one.
                     int currentPointerIndex = 1 - pointerIndex;
                     float rx = event.getX(currentPointerIndex);
                     float ry = event.getY(currentPointerIndex);
                     this.offsetChild(this.operationView, rx, ry);
                     this.operationView = v;
                     v.setIsTouch(true);
                     this.touchState = 2;
                  }

                  return;
               }
            }
         }

         this.touchState = 0;
      }

   }

   /**
    * Starts a one-finger drag: the topmost cell under the point becomes operationView in drag
    * state 1, highlighted only in mode 0; no hit sets idle.
    */
   private void selectChildForDrag(float x, float y) {
      x -= this.contentRect.left;
      y -= this.contentRect.top;
      int childCount = this.getChildCount();
      boolean found = false;

      for(int i = childCount - 1; i >= 0; --i) {
         if (this.getChildAt(i) instanceof CollageItem) {
            CollageItem v = (CollageItem)this.getChildAt(i);
            if (v.getRegion().contains((int)x, (int)y)) {
               this.operationView = v;
               if (this.getMode() == 0 && this.operationView != null) {
                  this.operationView.setIsTouch(true);
               }

               this.touchState = 1;
               found = true;
               break;
            }
         }
      }

      if (!found) {
         this.touchState = 0;
      }

   }

   /**
    * Tap selection, ignored in swap state. touchState is set to 0 first so that only the topmost
    * hit becomes the selection in state 4 with drag points shown; every other cell is
    * unhighlighted.
    */
   private void selectChildAt(float x, float y) {
      if (this.touchState != 5) {
         x -= this.contentRect.left;
         y -= this.contentRect.top;
         int childCount = this.getChildCount();
         this.touchState = 0;

         for(int i = childCount - 1; i >= 0; --i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               CollageItem v = (CollageItem)this.getChildAt(i);
               if (v.getRegion().contains((int)x, (int)y) && this.touchState == 0) {
                  this.operationView = v;
                  v.setIsTouch(true);
                  this.touchState = 4;
                  this.showDragPoints();
               } else {
                  v.setIsTouch(false);
               }
            }
         }

      }
   }

   /**
    * Passes the progress value to the selected cell's setPosition; with nothing selected it does
    * nothing.
    */
   public void applyCurrentValue(int currentProress) {
      if (this.operationView != null) {
         this.operationView.setPosition(currentProress);
      }

   }

   /**
    * Passes the flag to the selected cell's setDrawable; with nothing selected it does nothing.
    */
   public void flip(boolean value) {
      if (this.operationView != null) {
         this.operationView.setDrawable(value);
      }

   }

   public Integer rotate(boolean value) {
      // true turns the picture a quarter clockwise, false a quarter back; the angle is returned.
      int angle = value ? 90 : -90;
      if (this.operationView != null) {
         this.operationView.setPosition(angle);
         return angle;
      }

      // With no selection the first cell is picked, as the loop overwrites from the last child
      // down, and stays selected; 0 is returned only when there are no cells.
      for(int i = this.getChildCount() - 1; i >= 0; --i) {
         if (this.getChildAt(i) instanceof CollageItem) {
            this.operationView = (CollageItem)this.getChildAt(i);
         }
      }

      if (this.operationView != null) {
         this.operationView.setPosition(angle);
         return angle;
      }

      return 0;
   }

   /**
    * In mode 0 with zoom state 2, scales the selected cell about the focus point expressed
    * relative to the cell's current top-left. Always consumes the event.
    */
   @Override
   public boolean onScale(float focusX, float focusY, float scale) {
      if (this.getMode() == 0) {
         if (this.touchState == 2 && this.operationView != null) {
            RectF currentRect = this.operationView.getCurrentRect();
            float interceptTouchX = focusX - currentRect.left;
            float interceptTouchY = focusY - currentRect.top;
            this.operationView.onScale(interceptTouchX, interceptTouchY, scale);
         }
      } else {
         this.getMode();
      }

      return true;
   }

   /**
    * Tiles the received bitmap as fillPaint's shader, replacing the background shader, and
    * requests a redraw with postInvalidate, which may be called from any thread.
    */
   @Override
   public void u(Bitmap bitmap) {
      BitmapShader shader = new BitmapShader(bitmap, TileMode.REPEAT, TileMode.REPEAT);
      this.fillPaint.setShader(shader);
      this.postInvalidate();
   }

   /**
    * Stored by setHideTemplate, which also applies the visibility change to the children.
    */
   private boolean templateHidden = false;
   private boolean listMode = false;
   /**
    * Written only inside setPlaying's delayed task; while false, export entries get sequential
    * offsets.
    */
   private boolean playing = true;
   /**
    * setBgColor sets it false only for white (-1); setBackgroundBitmap sets it true in every case.
    */
   private boolean hasBackground = false;
   private boolean backgroundNotSet = true;
   /**
    * bgGif and shaderGif are built from the same background bean by restartAnimations;
    * renderBitmap builds its shader from what shaderGif's nL returns.
    */
   private B bgGif;
   private B shaderGif;
   private MediaContainerView mediaContainerView;
   private List<MediaContainerView> mediaContainerViews = new ArrayList<>();
   private BitmapBean backgroundBean;
   /**
    * Background last applied through setBackgroundBean; lastBackground holds the one before the
    * first change, for restoreBackground.
    */
   private ColorItemGroup currentBackground;
   private ColorItemGroup lastBackground;
   /**
    * Resolved from the resource when the object is created; init and a null background both fall
    * back to it.
    */
   private int defaultBgColor = ResourceUtils.getColor(com.kooky.R.color.edit_collage_bg_color);
   /**
    * True paints bgColor; false paints fillPaint's bitmap shader over white.
    */
   private boolean useBgColor = true;
   /**
    * 0 or 1 as read by the touch handlers; set from outside through setMode.
    */
   private int mode = 0;
   private int roundProgress = 0;
   /**
    * Rounding and spacing passed to CollagePathUtils. A distanceProgress of -1 makes cell bounds
    * follow the contour rects instead of the path bounds.
    */
   private int distanceProgress = 1;
   /**
    * Values before the first change since resetPrevProgress; -1 means nothing to restore, and
    * prevProgressPending tells the setters to take the snapshot.
    */
   private int prevRoundProgress;
   private int prevDistanceProgress = 1;
   private boolean prevProgressPending = true;
   /**
    * Crossings of the selected contour at the current spacing and at spacing 0, index-aligned;
    * their difference gives the offset when a drag point is grabbed.
    */
   private List<DragPoint> dragPoints;
   private List<DragPoint> baseDragPoints;
   private DragPointView dragPointView;
   /**
    * True while a drag point is being moved, from a hit on down until up or cancel.
    */
   private boolean dragging;
   /**
    * When present and not recycled, dispatchDraw draws this snapshot instead of the children.
    */
   private Bitmap drawingCacheBitmap;
   /**
    * Output-size render target reused across renders; cleared whenever the layout is rebuilt so
    * its size follows the new output size.
    */
   private Bitmap cacheBitmap;
   /**
    * Template in place before the first setTemplet since the last clearBackupTemplate;
    * retryTemplate goes back to it.
    */
   private ContourSet backupTemplate;
   private boolean shareOperation = false;
   /**
    * Named touchState values. State 4, set by tap selection in selectChildAt, has no constant; it
    * shows the drag points and keeps events away from touchHelper.
    */
   private final int stateIdle = 0;
   private final int stateDrag = 1;
   private final int stateZoom = 2;
   private final int stateChange = 3;
   private final int stateSwap = 5;
   private int touchState = 0;
   /**
    * Given to each new cell together with its index in rebuildChildren.
    */
   private GPUVideoView.CellListener mediaPlayerCallback;
   /**
    * While true, updateLayoutIfNeeded does nothing.
    */
   boolean filter = false;
   /**
    * False makes onTouch return false for every event.
    */
   private boolean touchEnabled = true;

   public CollageRelativeLayout(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   /**
    * Draws the cached snapshot when one exists, so children are not drawn again until
    * recycleDrawingCache clears it.
    */
   @Override
   protected void dispatchDraw(Canvas canvas) {
      if (this.drawingCacheBitmap != null && !this.drawingCacheBitmap.isRecycled()) {
         canvas.drawBitmap(this.drawingCacheBitmap, 0.0F, 0.0F, null);
      } else {
         super.dispatchDraw(canvas);
      }

   }

   /**
    * Screen y of the drag overlay recorded by buildExportBeans and subtracted in toExportBean.
    */
   float templateTopOffset = 0.0F;

   /**
    * EDIT only; child 0 is a cell after rebuildChildren, because cells are added before the
    * overlay.
    */
   public void selectFirstChild() {
      if (this.picEditType == PicEditType.EDIT && this.getChildCount() >= 1) {
         this.operationView = (CollageItem)this.getChildAt(0);
      }

   }

   /**
    * A copy, so callers cannot move contentRect.
    */
   public RectF getAllChildRect() {
      return new RectF(this.contentRect);
   }

   public ArrayList<CollageItem> getAllCollageView() {
      ArrayList<CollageItem> collageViews = new ArrayList<>();
      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         if (this.getChildAt(i) instanceof CollageItem) {
            collageViews.add((CollageItem)this.getChildAt(i));
         }
      }

      return collageViews;
   }

   /**
    * Beans of all cells in child order, skipping null and keeping one of equal beans, so
    * single-bitmap mode yields one bean. Empty before the first layout.
    */
   public ArrayList<BitmapBean> getBitmapBeans() {
      ArrayList<BitmapBean> beans = new ArrayList<>();
      if (this.laidOut) {
         int childCount = this.getChildCount();

         for(int i = 0; i < childCount; ++i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               CollageItem child = (CollageItem)this.getChildAt(i);
               BitmapBean bean = child.getBitmapBean();
               if (bean != null && !beans.contains(bean)) {
                  beans.add(bean);
               }
            }
         }
      }

      return beans;
   }

   /**
    * One entry per cell, nulls and repeats included, so indices match cell order.
    */
   public ArrayList<BitmapBean> getBitmapBeansWithoutCompare() {
      ArrayList<BitmapBean> beans = new ArrayList<>();
      if (this.laidOut) {
         int childCount = this.getChildCount();

         for(int i = 0; i < childCount; ++i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               CollageItem child = (CollageItem)this.getChildAt(i);
               beans.add(child.getBitmapBean());
            }
         }
      }

      return beans;
   }

   /**
    * Original bitmaps of all cells, skipping null, recycled and repeated ones; empty before the
    * first layout.
    */
   public ArrayList<Bitmap> getBitmaps() {
      ArrayList<Bitmap> bitmaps = new ArrayList<>();
      if (this.laidOut) {
         int childCount = this.getChildCount();

         for(int i = 0; i < childCount; ++i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               CollageItem child = (CollageItem)this.getChildAt(i);
               Bitmap bm = child.getOriginalBitmap();
               if (bm != null && !bitmaps.contains(bm) && !bm.isRecycled()) {
                  bitmaps.add(bm);
               }
            }
         }
      }

      return bitmaps;
   }

   /**
    * Same filtering as getBitmaps; a bean is added only with a newly added bitmap, so the two
    * lists stay aligned, and the bean may be null.
    */
   public Result<ArrayList<Bitmap>, ArrayList<BitmapBean>> getBitmapsAndBeans() {
      ArrayList<Bitmap> bitmaps = new ArrayList<>();
      ArrayList<BitmapBean> beans = new ArrayList<>();
      if (this.laidOut) {
         int childCount = this.getChildCount();

         for(int i = 0; i < childCount; ++i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               CollageItem child = (CollageItem)this.getChildAt(i);
               Bitmap bm = child.getOriginalBitmap();
               BitmapBean mediaProfile = child.getBitmapBean();
               if (bm != null && !bitmaps.contains(bm) && !bm.isRecycled()) {
                  bitmaps.add(bm);
                  beans.add(mediaProfile);
               }
            }
         }
      }

      return new Result<>(bitmaps, beans);
   }

   /**
    * Pairs each distinct, unrecycled original bitmap with the cell's original-bitmap hash code, in
    * child order.
    */
   public ArrayList<Result<Integer, Bitmap>> getBitmapsWidthHashCode() {
      ArrayList<Result<Integer, Bitmap>> bitmaps = new ArrayList<>();
      ArrayList<Bitmap> seen = new ArrayList<>();
      if (this.laidOut) {
         int childCount = this.getChildCount();

         for(int i = 0; i < childCount; ++i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               CollageItem child = (CollageItem)this.getChildAt(i);
               Bitmap bm = child.getOriginalBitmap();
               if (bm != null && !seen.contains(bm) && !bm.isRecycled()) {
                  seen.add(bm);
                  bitmaps.add(new Result<>(child.getOriginalBitmapHashCode(), bm));
               }
            }
         }
      }

      return bitmaps;
   }

   /**
    * Returns the shared render cache at output size, filled with bgColor when useBgColor is true;
    * otherwise its earlier contents are left. Later renders draw into the same bitmap.
    */
   public Bitmap getCollageColorBg() {
      Rect outSize = this.getOutputSize();
      int newWidth = outSize.width();
      int newHeight = outSize.height();
      if (this.cacheBitmap == null) {
         this.cacheBitmap = Bitmap.createBitmap(newWidth, newHeight, Config.ARGB_8888);
      }

      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Style.FILL);
      paint.setColor(this.bgColor);
      Canvas canvas = new Canvas(this.cacheBitmap);
      if (this.useBgColor) {
         canvas.drawColor(this.bgColor);
      }

      return this.cacheBitmap;
   }

   /**
    * Places a rect of contentRect's size centred in viewRect. A 1080 by 1920 view with 1080 by
    * 1440 content gives top 240; it equals contentRect only when the content is centred.
    */
   public RectF getContentRectOfScreen() {
      float left = this.viewRect.left + (this.viewRect.width() - this.contentRect.width()) / 2.0F;
      float top = this.viewRect.top + (this.viewRect.height() - this.contentRect.height()) / 2.0F;
      float right = this.contentRect.width() + left;
      float bottom = this.contentRect.height() + top;
      return new RectF(left, top, right, bottom);
   }

   public ColorItemGroup getCurrentBackground() {
      return this.currentBackground;
   }

   /**
    * Calls getBitmapAt with 255 on each cell and keeps the results, null ones included.
    */
   public ArrayList<Bitmap> getCurrentBitmaps() {
      ArrayList<Bitmap> bitmaps = new ArrayList<>();
      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         if (this.getChildAt(i) instanceof CollageItem) {
            CollageItem cv = (CollageItem)this.getChildAt(i);
            bitmaps.add(cv.getBitmapAt(255));
         }
      }

      return bitmaps;
   }

   /**
    * Frame 0 of each cell, skipping null and recycled results.
    */
   public ArrayList<Bitmap> getCurrentBitmapsNotCup() {
      ArrayList<Bitmap> bitmaps = new ArrayList<>();
      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         if (this.getChildAt(i) instanceof CollageItem) {
            CollageItem cv = (CollageItem)this.getChildAt(i);
            Bitmap cb = cv.loadBitmap(0L);
            if (cb != null && !cb.isRecycled()) {
               bitmaps.add(cb);
            }
         }
      }

      return bitmaps;
   }

   public CollageItem getCurrentOperationView() {
      return this.operationView;
   }

   /**
    * Expects a selected cell; operationView is not checked for null.
    */
   public Bitmap getCurrentOriginBitmap() {
      return this.operationView.getOriginalBitmap();
   }

   public int getCurrentOriginBitmapHashCode() {
      return this.operationView != null ? this.operationView.getOriginalBitmapHashCode() : -1;
   }

   /**
    * Only a tap-selected cell (state 4) yields a bitmap; null otherwise or when the bitmap is
    * recycled.
    */
   public Bitmap getCurrentSourceBitmap() {
      if (this.touchState == 4 && this.operationView != null) {
         Bitmap bm = this.operationView.loadBitmap(0L);
         return bm != null && !bm.isRecycled() ? bm : null;
      } else {
         return null;
      }
   }

   public int getDistanceProgress() {
      return this.distanceProgress;
   }

   /**
    * Ratio of bgGif's getCurrentPosition to its getDuration, scaled to 1000: 500 of 2000 gives
    * 250. Without bgGif, 0.
    */
   public float getGifBgFrame() {
      return this.bgGif != null ? this.bgGif.getCurrentPosition() * 1.0F / this.bgGif.getDuration() * 1000.0F : 0.0F;
   }

   /**
    * Longest duration among bgGif and the CollagePathViews whose hasGifPlayer is true, or 0 when
    * hasGifContent is false. A positive result is doubled until it reaches 1000: 300 becomes 600
    * and then 1200.
    */
   public int getGifDuration() {
      if (!this.hasGifContent()) {
         return 0;
      } else {
         int duration = this.bgGif == null ? 0 : this.bgGif.getDuration();
         int childCount = this.getChildCount();

         for(int i = 0; i < childCount; ++i) {
            View view = this.getChildAt(i);
            if (view != null && view instanceof CollagePathView) {
               CollagePathView childView = (CollagePathView)view;
               if (childView.hasGifPlayer() && childView.getGifDuration() > duration) {
                  duration = childView.getGifDuration();
               }
            }
         }

         if (duration > 0) {
            while(duration < 1000) {
               duration *= 2;
            }
         }

         return duration;
      }
   }

   public int getMode() {
      return this.mode;
   }

   public Rect getOutputSize() {
      return this.computeOutputSize(false);
   }

   /**
    * Output pixel size for the current ratio. CUSTOM uses contentRect's aspect, and a ratio of 0
    * falls back to 1. Animated or video beans use ExportSize.baseSize on one side; stills get an
    * area of about a quarter of BitmapUtils.getMaxPixels, divided by computeScale when it differs
    * from 1 and, when adjust is set, passed through ExportSize.adjustSize.
    */
   public Rect computeOutputSize(boolean adjust) {
      float ratioValue = this.ratio.getRatio();
      if (CropFormat.CUSTOM.equals(this.ratio)) {
         ratioValue = this.contentRect.width() / this.contentRect.height();
      }

      if (ratioValue == 0.0F) {
         ratioValue = 1.0F;
      }

      int w;
      int h;
      if (this.hasAnimatedBitmap()) {
         // With base size 480 and ratio 0.75, fixedWidth false gives 480 by 640 and fixedWidth
         // true gives 360 by 480.
         if (ExportSize.fixedWidth) {
            h = ExportSize.baseSize;
            w = (int)((float)h * ratioValue + 0.5F);
         } else {
            w = ExportSize.baseSize;
            h = (int)((float)w / ratioValue);
         }
      } else {
         // w times h comes to about getMaxPixels / 4, because h = w / ratio and w squared =
         // getMaxPixels / 4 × ratio; if getMaxPixels returned 16,000,000 at ratio 1 the size would
         // be 2000 by 2000.
         w = this.computeBaseWidth(ratioValue);
         float baseWidth = (float)w;
         h = (int)(baseWidth / ratioValue + 0.5F);
         float scale = BitmapUtils.computeScale(w, h, 1.0F);
         if (scale != 1.0F) {
            w = (int)(baseWidth / scale);
            h = (int)((float)h / scale);
         }

         if (adjust) {
            int[] size = ExportSize.adjustSize(w, h);
            w = size[0];
            h = size[1];
         }
      }

      return new Rect(0, 0, w, h);
   }

   /**
    * Square root of a quarter of the pixel budget times the ratio, truncated to int.
    */
   public int computeBaseWidth(float ratioValue) {
      return (int)Math.sqrt(BitmapUtils.getMaxPixels() / 4.0F * ratioValue);
   }

   /**
    * Same animated sizing as computeOutputSize, but always from ratio.getRatio, without the CUSTOM
    * or zero checks.
    */
   public Rect getOutputSizeForGif() {
      float ratioValue = this.ratio.getRatio();
      int w;
      int h;
      if (ExportSize.fixedWidth) {
         h = ExportSize.baseSize;
         w = (int)((float)h * ratioValue + 0.5F);
      } else {
         w = ExportSize.baseSize;
         h = (int)((float)w / ratioValue);
      }

      return new Rect(0, 0, w, h);
   }

   public int getPrevDistanceProgress() {
      return this.prevDistanceProgress;
   }

   public int getPrevRoundProgress() {
      return this.prevRoundProgress;
   }

   public CropFormat getRatio() {
      return this.ratio;
   }

   public int getRoundProgress() {
      return this.roundProgress;
   }

   public ArrayList<Bitmap> getSourceBitmaps() {
      return this.sourceBitmaps;
   }

   public ContourSet getTemplate() {
      return this.template;
   }

   /**
    * Number of contours, or 0 without a template.
    */
   public int getTempletNumber() {
      return this.template != null ? this.template.size() : 0;
   }

   /**
    * Largest fileSize among the beans, the field this class uses as a duration; 0 for no beans.
    */
   public int getVideoDuration() {
      float duration = 0.0F;

      for(BitmapBean bean : this.bitmapBeans) {
         long fileSize = bean.fileSize;
         if ((float)fileSize > duration) {
            duration = (float)fileSize;
         }
      }

      return (int)duration;
   }

   public RectF getViewRect() {
      return new RectF(this.viewRect);
   }

   /**
    * Drops the snapshot so dispatchDraw draws the live children again.
    */
   public void recycleDrawingCache() {
      if (this.drawingCacheBitmap != null && !this.drawingCacheBitmap.isRecycled()) {
         this.destroyDrawingCache();
         this.drawingCacheBitmap.recycle();
         this.drawingCacheBitmap = null;
         this.invalidate();
      }

   }

   /**
    * Stops all animations, then, for a background bean of media type 1, builds bgGif and shaderGif
    * from its displayName, calls pS(this) on bgGif and starts it; an IOException is printed and
    * the rest of that setup is skipped. Finally calls startGif on every CollagePathView.
    */
   public void restartAnimations() {
      this.stopAnimations();
      if (this.backgroundBean != null && this.backgroundBean.mediaType == 1) {
         try {
            this.bgGif = new B(this.backgroundBean.displayName);
            this.shaderGif = new B(this.backgroundBean.displayName);
            this.bgGif.pS(this);
            this.bgGif.start();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         View view = this.getChildAt(i);
         if (view != null && view instanceof CollagePathView) {
            ((CollagePathView)view).startGif();
         }
      }

   }

   /**
    * Highlights the selected cell and finds its crossings with the template at the current spacing
    * and at spacing 0; the overlay shows the first set. Needs a template whenever a cell is
    * selected.
    */
   public void showDragPoints() {
      if (this.operationView != null) {
         this.operationView.setIsTouch(true);
         this.dragPoints = this.template.findCrossings(this.operationView.getCollage(), this.contentRect.width(), this.contentRect.height(), this.distanceProgress);
         this.baseDragPoints = this.template.findCrossings(this.operationView.getCollage(), this.contentRect.width(), this.contentRect.height(), 0);
         if (this.dragPointView != null) {
            this.dragPointView.setVisibility(View.VISIBLE);
            this.dragPointView.setDragPointList(this.dragPoints);
         }

         this.invalidate();
      }
   }

   /**
    * Resumes every cell whose bean has media type 1 or 4, and gives media type 1 path cells a
    * start offset of 0, so all start from the same point, unlike resumeOrPauseChildren.
    */
   public void resumeChildren() {
      for(int i = 0; i < this.getChildCount(); ++i) {
         View child = this.getChildAt(i);
         if (child instanceof CollageItem) {
            CollageItem childItem = (CollageItem)child;
            BitmapBean bitmapBean = childItem.getBitmapBean();
            if (bitmapBean != null && (bitmapBean.mediaType == 1 || bitmapBean.mediaType == 4)) {
               childItem.onResume();
            }

            if (bitmapBean != null && bitmapBean.mediaType == 1) {
               ((CollagePathView)child).setStartOffset(0);
            }
         }
      }

   }

   @Override
   public void invalidate() {
      super.invalidate();
   }

   /**
    * Leaves drag mode and hides the overlay; the stored crossings are kept.
    */
   public void hideDragPoints() {
      this.dragging = false;
      if (this.dragPointView != null) {
         this.dragPointView.setVisibility(View.INVISIBLE);
      }

   }

   /**
    * Run while a drag point moves. Same as refreshChildLayouts except that with distanceProgress
    * -1 each cell's rect is recomputed from its contour's current fractions rather than taken from
    * its default rect.
    */
   public void refreshChildPaths() {
      CollageItem child;
      CollageLayout layout;
      int childCount;
      if (this.distanceProgress == -1) {
         childCount = this.getChildCount();

         for(int i = 0; i < childCount; ++i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               child = (CollageItem)this.getChildAt(i);
               layout = child.getCollage();
               RectF rectLocal = layout.getRect();
               RectF rect = new RectF(this.contentRect.left + rectLocal.left * this.contentRect.width(), this.contentRect.top + rectLocal.top * this.contentRect.height(), this.contentRect.left + rectLocal.right * this.contentRect.width(), this.contentRect.top + rectLocal.bottom * this.contentRect.height());
               this.roundRectOut(rect);
               View v = (View)child;
               LayoutParams lp = (LayoutParams)v.getLayoutParams();
               lp.width = (int)rect.width();
               lp.height = (int)rect.height();
               lp.topMargin = (int)rect.top;
               lp.leftMargin = (int)rect.left;
               child.updateRects(rect, this.contentRect);
               ImageAttributes attrs = this.template.getAttribute(i);
               child.updateLayout(rect, child.getPath(), new RectF(rect), this.contentRect, layout, attrs);
               v.setLayoutParams(lp);
               CollagePathUtils.updatePath(child.getPath(), layout, this.contentRect.width(), this.contentRect.height(), this.roundProgress, this.distanceProgress);
               child.setPath(child.getPath());
               child.reset();
            }
         }
      } else {
         childCount = this.getChildCount();

         for(int i = 0; i < childCount; ++i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               child = (CollageItem)this.getChildAt(i);
               layout = child.getCollage();
               CollagePathUtils.updatePath(child.getPath(), layout, this.contentRect.width(), this.contentRect.height(), this.roundProgress, this.distanceProgress);
               child.setPath(child.getPath());
               RectF pathLocalRect = new RectF();
               Path path = child.getPath();
               path.computeBounds(pathLocalRect, false);
               RectF pathContentRect = new RectF(pathLocalRect);
               pathContentRect.offset(this.contentRect.left, this.contentRect.top);
               int w = (int)Math.ceil((double)pathContentRect.width());
               int h = (int)Math.ceil((double)pathContentRect.height());
               int l = (int)pathContentRect.left;
               int t = (int)pathContentRect.top;
               if ((float)(w + l) < pathContentRect.right) {
                  ++w;
               }

               if ((float)(h + t) < pathContentRect.bottom) {
                  ++h;
               }

               View v = (View)child;
               LayoutParams lp = (LayoutParams)v.getLayoutParams();
               lp.width = w;
               lp.height = h;
               lp.topMargin = t;
               lp.leftMargin = l;
               pathContentRect.set((float)l, (float)t, (float)(w + l), (float)(h + t));
               child.updateRects(pathContentRect, this.contentRect);
               ImageAttributes attrs = this.template.getAttribute(i);
               child.updateLayout(pathContentRect, child.getPath(), new RectF(pathContentRect), this.contentRect, layout, attrs);
               v.setLayoutParams(lp);
               child.reset();
            }
         }
      }

   }

   public boolean isFilterMode() {
      return this.filterMode;
   }

   /**
    * Calls refresh on every cell.
    */
   public void recycleChildGifs() {
      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         if (this.getChildAt(i) instanceof CollageItem) {
            ((CollageItem)this.getChildAt(i)).refresh();
         }
      }

   }

   /**
    * Repositions existing cells for a template with the same contour count, keeping contentRect as
    * it is; setTemplet uses it outside single-bitmap mode.
    */
   public void relayoutTemplate() {
      if (this.template != null) {
         this.childRects.clear();
         int contourCount = this.template.size();

         for(int i = 0; i < contourCount; ++i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               CollageLayout layout = this.template.getContour(i);
               ImageAttributes attrs = this.template.getAttribute(i);
               RectF r = layout.getRect();
               RectF rect = new RectF(this.contentRect.left + r.left * this.contentRect.width(), this.contentRect.top + r.top * this.contentRect.height(), this.contentRect.left + r.right * this.contentRect.width(), this.contentRect.top + r.bottom * this.contentRect.height());
               this.roundRectOut(rect);
               this.childRects.add(rect);
               CollageItem view = (CollageItem)this.getChildAt(i);
               LayoutParams lp = (LayoutParams)((View)view).getLayoutParams();
               if (this.distanceProgress == -1) {
                  CollagePathUtils.updatePath(view.getPath(), layout, this.contentRect.width(), this.contentRect.height(), this.roundProgress, this.distanceProgress);
                  RectF rectF = new RectF(rect);
                  lp.width = (int)rectF.width();
                  lp.height = (int)rectF.height();
                  lp.topMargin = (int)rectF.top;
                  lp.leftMargin = (int)rectF.left;
                  view.applyLayout(rect, view.getPath(), rectF, this.contentRect, layout, attrs);
                  ((View)view).setLayoutParams(lp);
               } else {
                  CollagePathUtils.updatePath(view.getPath(), layout, this.contentRect.width(), this.contentRect.height(), this.roundProgress, this.distanceProgress);
                  RectF pathLocalRect = new RectF();
                  Path path = view.getPath();
                  path.computeBounds(pathLocalRect, false);
                  RectF pathContentRect = new RectF(pathLocalRect);
                  pathContentRect.offset(this.contentRect.left, this.contentRect.top);
                  int w = (int)Math.ceil((double)pathContentRect.width());
                  int h = (int)Math.ceil((double)pathContentRect.height());
                  int l = (int)pathContentRect.left;
                  int t = (int)pathContentRect.top;
                  if ((float)(w + l) < pathContentRect.right) {
                     ++w;
                  }

                  if ((float)(h + t) < pathContentRect.bottom) {
                     ++h;
                  }

                  lp.width = w;
                  lp.height = h;
                  lp.topMargin = t;
                  lp.leftMargin = l;
                  pathContentRect.set((float)l, (float)t, (float)(w + l), (float)(t + h));
                  view.applyLayout(rect, view.getPath(), pathContentRect, this.contentRect, layout, attrs);
                  ((View)view).setLayoutParams(lp);
               }
            }
         }

         this.invalidate();
      }

   }

   /**
    * Goes back to the template saved before the first setTemplet, then forgets the backup. Because
    * backupTemplate is set during the call, setTemplet does not replace it.
    */
   public void retryTemplate() {
      if (this.backupTemplate != null) {
         this.setTemplet(this.backupTemplate);
      }

      this.clearBackupTemplate();
   }

   /**
    * Renders time 0; with forExport, video cells are left out of the bitmap.
    */
   public Bitmap renderCollage(boolean forExport) {
      return this.renderBitmap(0L, forExport);
   }

   /**
    * Draws background and cells into the shared cacheBitmap at output size, returning null when
    * either side is 0. Each visible cell gets its own layer, is scaled from content to output
    * pixels, clipped to its path, shifted by its translate values and drawn with its draw matrix
    * at the given time.
    */
   public Bitmap renderBitmap(long time, boolean forExport) {
      Rect outSize = this.getOutputSize();
      int newWidth = outSize.width();
      int newHeight = outSize.height();
      if (newWidth == 0 || newHeight == 0) {
         return null;
      }

      float originalWidth = this.contentRect.width();
      float originalHeight = this.contentRect.height();
      // The cache keeps its size until relayout or rebuildChildren clears it.
      if (this.cacheBitmap == null) {
         this.cacheBitmap = Bitmap.createBitmap(newWidth, newHeight, Config.ARGB_8888);
      }

      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Style.FILL);
      paint.setColor(this.bgColor);
      Canvas canvas = new Canvas(this.cacheBitmap);
      if (this.useBgColor) {
         canvas.drawColor(this.bgColor);
      } else {
         canvas.drawColor(-1);
         // The bitmap that shaderGif's nL returns for time modulo its duration becomes the tiled
         // background shader.
         if (this.shaderGif != null) {
            long duration = (long)this.shaderGif.getDuration();
            int frameIndex = (int)(time % duration);
            Bitmap bgFrame = this.shaderGif.nL(frameIndex);
            BitmapShader shader = new BitmapShader(bgFrame, TileMode.REPEAT, TileMode.REPEAT);
            this.fillPaint.setShader(shader);
         }

         int restoreCount = canvas.save();
         // The background shader is drawn in content coordinates: scaled by output over content
         // size, e.g. 1080 / 540 = 2, and translated so contentRect's corner lands at 0,0.
         canvas.scale((float)newWidth / originalWidth, (float)newHeight / originalHeight);
         canvas.translate(-this.contentRect.left, -this.contentRect.top);
         RectF rect = new RectF(0.0F, 0.0F, this.contentRect.left + originalWidth, this.contentRect.top + originalHeight);
         canvas.drawRect(rect, this.fillPaint);
         canvas.restoreToCount(restoreCount);
      }

      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         View child = this.getChildAt(i);
         // Visibility 0 is View.VISIBLE, so cells hidden by setHideTemplate are not rendered.
         if (child instanceof CollageItem && child.getVisibility() == 0) {
            CollageItem item = (CollageItem)child;
            if (!forExport || !(item instanceof CollageVideoView)) {
               int rc = canvas.saveLayer(0.0F, 0.0F, (float)newWidth, (float)newHeight, null, 31);
               int restoreCount = canvas.save();
               canvas.scale((float)newWidth / originalWidth, (float)newHeight / originalHeight);
               // No translation by contentRect is applied here, because cell paths are already
               // relative to contentRect; stitch cells are not clipped.
               if (this.picEditType != PicEditType.STITCH) {
                  Path clipPath = item.getPath();
                  canvas.clipPath(clipPath);
               }

               // Video cells are also clipped to their region bounds shrunk by one pixel on each
               // side.
               if (item instanceof CollageVideoView) {
                  Rect rect = item.getRegion().getBounds();
                  ++rect.left;
                  ++rect.top;
                  --rect.right;
                  --rect.bottom;
                  canvas.clipRect(rect);
               }

               float ty = -item.getTranslateY();
               // Stitched cell i is moved up by i times stitchGap.
               if (this.picEditType == PicEditType.STITCH && i > 0) {
                  ty -= this.stitchGap * (float)i;
               }

               canvas.translate(-item.getTranslateX(), ty);
               Bitmap bitmap = item.loadBitmap(time);
               if (bitmap != null && !bitmap.isRecycled()) {
                  Matrix matrix = item.getDrawMatrix();
                  canvas.drawBitmap(bitmap, matrix, paint);
               }

               canvas.restoreToCount(restoreCount);
               canvas.restoreToCount(rc);
            }
         }
      }

      // Time 0 returns a mutable copy that the caller keeps after later renders; other times
      // return the shared cache itself.
      return time == 0L && this.cacheBitmap != null && !this.cacheBitmap.isRecycled() ? this.cacheBitmap.copy(Config.ARGB_8888, true) : this.cacheBitmap;
   }

   /**
    * Captures the view's drawing cache once and shows it through dispatchDraw until
    * recycleDrawingCache.
    */
   public void updateDrawingCache() {
      if (this.drawingCacheBitmap == null || this.drawingCacheBitmap.isRecycled()) {
         this.buildDrawingCache();
         this.drawingCacheBitmap = this.getDrawingCache();
         this.invalidate();
      }

   }

   /**
    * Plays animated cells one after another: only the first cell with media type 4 or 1 resumes,
    * and every other cell is rewound (video seeks to start, path cells reset) and paused. Media
    * type 1 path cells get offsets summed from earlier animated cells' fileSize, so 2000 and 3000
    * give offsets 0 and 2000, and a third would get 5000.
    */
   public void resumeOrPauseChildren() {
      int startOffset = 0;
      boolean canPlay = true;

      for(int i = 0; i < this.getChildCount(); ++i) {
         View child = this.getChildAt(i);
         if (child instanceof CollageItem) {
            CollageItem childItem = (CollageItem)child;
            if (canPlay && childItem.getBitmapBean() != null && (childItem.getBitmapBean().mediaType == 4 || childItem.getBitmapBean().mediaType == 1)) {
               childItem.onResume();
               canPlay = false;
            } else {
               if (child instanceof CollageVideoView) {
                  CollageVideoView cv = (CollageVideoView)childItem;
                  cv.seekVideoToStart();
               } else if (child instanceof CollagePathView) {
                  CollagePathView cv = (CollagePathView)childItem;
                  cv.resetGifPosition();
               }

               childItem.onPause();
            }

            BitmapBean bitmapBean = childItem.getBitmapBean();
            if (bitmapBean != null && (bitmapBean.mediaType == 1 || bitmapBean.mediaType == 4)) {
               if (child instanceof CollagePathView) {
                  CollagePathView cv = (CollagePathView)childItem;
                  cv.setStartOffset(startOffset);
               }

               startOffset = (int)((long)startOffset + bitmapBean.fileSize);
            }
         }
      }

   }

   /**
    * null resets to white. Otherwise the first call since clearBackgroundState saves the previous
    * background for restoreBackground. A colour item sets the colour, turning one equal to
    * edit_collage_bg_first_color into white (-1); an item whose getNeedsDownload is true is loaded
    * from StorageDirs.downloadDir and applied, scaled to cover the view, when loading ends. Other
    * items only change currentBackground.
    */
   public void setBackgroundBean(ColorItemGroup background) {
      if (background == null) {
         this.currentBackground = null;
         this.setBgColor(-1);
      } else {
         if (this.backgroundNotSet) {
            this.lastBackground = this.currentBackground;
            this.backgroundNotSet = false;
         }

         this.currentBackground = background;
         if (background.isColorItem()) {
            int color = background.getColorIndex();
            this.setBgColor(color == ResourceUtils.getColor(com.kooky.R.color.edit_collage_bg_first_color) ? -1 : color);
         } else if (background.getNeedsDownload()) {
            String name = background.getFileName();
            String path = StorageDirs.downloadDir + File.separator + StoreManager.getInstance().getLocalName(name);
            ImageLoader.preloadBitmap(this.context, path, (data) -> {
               this.setBackgroundFromObject(data);
            });
         }

      }
   }

   /**
    * Only a Bitmap result is applied; anything else is ignored.
    */
   private void setBackgroundFromObject(Object data) {
      if (data instanceof Bitmap) {
         this.setBackgroundBitmap((Bitmap)data, null, true);
      }

   }

   /**
    * Stops animations and switches to a solid colour; hasBackground is false only for white (-1).
    */
   public void setBgColor(int color) {
      this.stopAnimations();
      this.useBgColor = true;
      this.bgColor = color;
      this.bgPaint.setColor(color);
      this.hasBackground = color != -1;
      this.invalidate();
   }

   /**
    * Stops animations. A BitmapDrawable's bitmap is tiled, a ColorDrawable becomes the solid
    * colour, and any other drawable is drawn into a bitmap of its intrinsic size; a drawable
    * without an intrinsic size reports -1, which createBitmap rejects.
    */
   public void setBgDrawable(Drawable bgDrawable) {
      this.stopAnimations();
      if (bgDrawable instanceof BitmapDrawable) {
         Bitmap bitmap = ((BitmapDrawable)bgDrawable).getBitmap();
         this.setBackgroundBitmap(bitmap, null, false);
      } else if (bgDrawable instanceof ColorDrawable) {
         int color = ((ColorDrawable)bgDrawable).getColor();
         this.setBgColor(color);
      } else {
         Bitmap bitmap = Bitmap.createBitmap(bgDrawable.getIntrinsicWidth(), bgDrawable.getIntrinsicHeight(), Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmap);
         bgDrawable.setBounds(0, 0, bgDrawable.getIntrinsicWidth(), bgDrawable.getIntrinsicHeight());
         bgDrawable.draw(canvas);
         this.setBackgroundBitmap(bitmap, null, false);
      }

   }

   /**
    * Installs a tiled bitmap background, or the default colour when the bitmap is null or
    * recycled. Then stores bean, recycles the old bgGif and shaderGif and calls restartAnimations,
    * which builds new ones only for a media type 1 bean.
    */
   public void setBackgroundBitmap(Bitmap backgroundBitmap, BitmapBean bean, boolean scaleAndCut) {
      this.backgroundBitmap = backgroundBitmap;
      if (this.backgroundBitmap == null || this.backgroundBitmap.isRecycled()) {
         this.stopAnimations();
         this.fillPaint.setShader(null);
         this.bgColor = this.defaultBgColor;
         this.bgPaint.setColor(this.bgColor);
         this.useBgColor = true;
      } else {
         this.fillPaint.setShader(null);
         BitmapShader shader = new BitmapShader(this.backgroundBitmap, TileMode.REPEAT, TileMode.REPEAT);
         // Cover scaling centres the bitmap over the laid-out view: a 500 by 500 bitmap in 1080 by
         // 1920 takes the larger factor 3.84, becomes 1920 wide and shifts left by 420.
         if (scaleAndCut && this.getWidth() != 0 && this.getHeight() != 0) {
            double v1 = (double)this.getHeight() * 1.0D / (double)this.backgroundBitmap.getHeight();
            double v2 = (double)this.getWidth() * 1.0D / (double)this.backgroundBitmap.getWidth();
            float scale = (float)Math.max(v1, v2);
            float dx = ((float)this.backgroundBitmap.getWidth() * scale - (float)this.getWidth()) / 2.0F;
            float dy = ((float)this.backgroundBitmap.getHeight() * scale - (float)this.getHeight()) / 2.0F;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
         }

         this.fillPaint.setShader(shader);
         this.useBgColor = false;
      }

      this.backgroundBean = bean;
      if (this.bgGif != null && !this.bgGif.isRecycled()) {
         this.bgGif.recycle();
         this.bgGif = null;
      }

      if (this.shaderGif != null && !this.shaderGif.isRecycled()) {
         this.shaderGif.recycle();
         this.shaderGif = null;
      }

      this.restartAnimations();
      // Set on the reset path too.
      this.hasBackground = true;
      this.invalidate();
   }

   /**
    * Loads the drawable resource and applies it through setBgDrawable.
    */
   public void setBgResource(int bgResource) {
      this.setBgDrawable(this.getResources().getDrawable(bgResource));
   }

   /**
    * The first change since resetPrevProgress saves the old value for restoreProgress. After the
    * first layout every cell's bounds and path follow the new spacing.
    */
   public void setDistanceProgress(int distanceProgress) {
      if (this.prevProgressPending) {
         this.prevDistanceProgress = this.distanceProgress;
         this.prevProgressPending = false;
      }

      this.distanceProgress = distanceProgress;
      if (this.laidOut) {
         this.refreshChildLayouts();
      }

   }

   /**
    * Sets the filter on the selected cell, falling back to the first cell, which then stays
    * selected.
    */
   public void setFilter(GPUImageFilter filter) {
      if (this.operationView == null) {
         for(int i = this.getChildCount() - 1; i >= 0; --i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               this.operationView = (CollageItem)this.getChildAt(i);
            }
         }
      }

      if (this.operationView != null) {
         this.operationView.setFilter(filter);
      }

   }

   /**
    * Only for a tap-selected cell (state 4) and a non-null bitmap.
    */
   public void setFilterBitmap(Bitmap bitmap) {
      if (this.touchState == 4 && this.operationView != null && bitmap != null) {
         this.operationView.setFilterBitmap(bitmap);
      }

   }

   /**
    * After the first layout, single-bitmap mode gives every cell the first bitmap; otherwise cell
    * i gets bitmap i and cells past the end of the list are left alone.
    */
   public void setFilterBitmaps(List<Bitmap> bitmaps) {
      if (this.laidOut && bitmaps != null && bitmaps.size() > 0) {
         int childCount = this.getChildCount();

         for(int i = 0; i < childCount; ++i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               CollageItem item = (CollageItem)this.getChildAt(i);
               if (this.singleBitmapMode) {
                  item.setFilterBitmap(bitmaps.get(0));
               } else if (i < bitmaps.size()) {
                  item.setFilterBitmap(bitmaps.get(i));
               }
            }
         }
      }

   }

   public void setFilterMode(boolean filterMode) {
      this.filterMode = filterMode;
   }

   /**
    * Same first-cell fallback as setFilter.
    */
   public void setFilterValue(int currentProress) {
      if (this.operationView != null) {
         this.operationView.setFilterValue(currentProress);
      } else {
         for(int i = this.getChildCount() - 1; i >= 0; --i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               this.operationView = (CollageItem)this.getChildAt(i);
            }
         }

         if (this.operationView != null) {
            this.operationView.setFilterValue(currentProress);
         }
      }

   }

   /**
    * Hides or shows every child, the drag overlay included; renderBitmap skips hidden cells.
    */
   public void setHideTemplate(boolean hiden) {
      this.templateHidden = hiden;

      for(int i = 0; i < this.getChildCount(); ++i) {
         View view = this.getChildAt(i);
         if (hiden) {
            view.setVisibility(View.INVISIBLE);
         } else {
            view.setVisibility(View.VISIBLE);
         }
      }

   }

   /**
    * true suspends layout updates in updateLayoutIfNeeded.
    */
   public void setIsFilter(boolean filter) {
      this.filter = filter;
   }

   public void setIsSingeleBitmapMode(boolean mode) {
      this.singleBitmapMode = mode;
   }

   /**
    * true makes onTouch use the default touch handling and limits layout updates to viewRect.
    */
   public void setList(boolean listMode) {
      this.listMode = listMode;
   }

   public void setMediaContainerView(MediaContainerView mediaContainerView) {
      this.mediaContainerView = mediaContainerView;
   }

   public void setMediaPlayerCallback(GPUVideoView.CellListener callback) {
      this.mediaPlayerCallback = callback;
   }

   /**
    * Modes 0 and 1 select different branches in the touch handlers.
    */
   public void setMode(int m) {
      this.mode = m;
   }

   public void setOnBitmapExchangeListener(OnBitmapExchangeListener onBitmapExchangeListener) {
      this.onBitmapExchangeListener = onBitmapExchangeListener;
   }

   public void setOnOperationListener(OnOperationListener onOperationListener) {
      this.onOperationListener = onOperationListener;
   }

   /**
    * Read by layout, drawing and touch code; set before the first layout so rebuildChildren
    * chooses the cell types and stitch layout from it.
    */
   public void setPicEditType(PicEditType picEditType) {
      this.picEditType = picEditType;
   }

   /**
    * Changes are detected by format id. In FREESTYLE the ORIGINAL format is given the view's own
    * aspect, which changes the passed format object itself; 1080 by 1920 gives 0.5625. After the
    * first layout the cells are repositioned.
    */
   public void setRatio(CropFormat format) {
      if (this.ratio.getFormatId() != format.getFormatId()) {
         this.ratio = format;
         if (this.picEditType == PicEditType.FREESTYLE && CropFormat.sameFormat(format, CropFormat.ORIGINAL)) {
            this.ratio.setRatio((float)this.getWidth() / 1.0F / (float)this.getHeight());
         }

         if (this.laidOut) {
            this.relayout();
         }

      }
   }

   /**
    * The first change since resetPrevProgress saves the old value. After the first layout only the
    * paths are rebuilt.
    */
   public void setRoundProgress(int roundProgress) {
      if (this.prevProgressPending) {
         this.prevRoundProgress = this.roundProgress;
         this.prevProgressPending = false;
      }

      this.roundProgress = roundProgress;
      if (this.laidOut) {
         this.refreshPaths();
      }

   }

   /**
    * Reapplies the saved rounding and spacing that are not -1, then clears both saves.
    */
   public void restoreProgress() {
      int prevRound = this.prevRoundProgress;
      if (prevRound != -1) {
         this.setRoundProgress(prevRound);
      }

      int prevDistance = this.prevDistanceProgress;
      if (prevDistance != -1) {
         this.setDistanceProgress(prevDistance);
      }

      this.resetPrevProgress();
   }

   /**
    * -1 marks nothing saved; the next setter call will save its current value.
    */
   public void resetPrevProgress() {
      this.prevRoundProgress = -1;
      this.prevDistanceProgress = -1;
      this.prevProgressPending = true;
   }

   public boolean isUseBgColor() {
      return this.useBgColor;
   }

   public void setShareOperation(boolean shareOperation) {
      this.shareOperation = shareOperation;
   }

   /**
    * Takes the list itself, not a copy, and gives cell i bean i; cells past the end get null.
    */
   public void setSourceBitmapBeans(ArrayList<BitmapBean> beans) {
      this.bitmapBeans = beans;
      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         if (this.getChildAt(i) instanceof CollageItem) {
            CollageItem cv = (CollageItem)this.getChildAt(i);
            if (i >= this.bitmapBeans.size()) {
               cv.setBitmapBean(null);
            } else {
               cv.setBitmapBean(this.bitmapBeans.get(i));
            }
         }
      }

   }

   /**
    * Copies the given bitmaps and sets single-bitmap mode from their count. With fromChildren,
    * after the first layout, the list is rebuilt from the cells' original bitmaps without repeats,
    * each cell is handed its own original, and onBitmapsChanged reports the list; the mode set
    * from the argument stays. Otherwise each cell gets bitmap i, or bitmap 0 in single-bitmap
    * mode.
    */
   public void updateSourceBitmaps(ArrayList<Bitmap> bitmaps, boolean fromChildren) {
      if (this.sourceBitmaps == null) {
         this.sourceBitmaps = new ArrayList<>();
      }

      this.sourceBitmaps.clear();
      if (bitmaps != null) {
         this.sourceBitmaps.addAll(bitmaps);
         // A single bitmap turns single-bitmap mode on, and several turn it off.
         if (bitmaps.size() == 1) {
            this.singleBitmapMode = true;
         } else {
            this.singleBitmapMode = false;
         }
      }

      if (this.laidOut) {
         int childCount = this.getChildCount();
         if (fromChildren) {
            this.sourceBitmaps.clear();

            for(int i = 0; i < childCount; ++i) {
               if (this.getChildAt(i) instanceof CollageItem) {
                  CollageItem cv = (CollageItem)this.getChildAt(i);
                  Bitmap originalBitmap = cv.getOriginalBitmap();
                  if (!this.sourceBitmaps.contains(originalBitmap)) {
                     this.sourceBitmaps.add(originalBitmap);
                  }

                  cv.swapBitmaps(originalBitmap, originalBitmap, true);
               }
            }

            this.editListener.onBitmapsChanged(this.sourceBitmaps);
         } else {
            for(int i = 0; i < childCount; ++i) {
               if (this.getChildAt(i) instanceof CollageItem) {
                  CollageItem cv = (CollageItem)this.getChildAt(i);
                  // The list must match the item count, not counting the drag point overlay, or
                  // nothing is swapped.
                  if (this.sourceBitmaps.size() != this.getAllCollageView().size()) {
                     return;
                  }

                  if (this.singleBitmapMode) {
                     cv.swapBitmaps(this.sourceBitmaps.get(0), this.sourceBitmaps.get(0), false);
                  } else {
                     cv.swapBitmaps(this.sourceBitmaps.get(i), this.sourceBitmaps.get(i), false);
                  }
               }
            }
         }
      }

   }

   /**
    * Always ends in single-bitmap mode; after the first layout every cell gets this bitmap with
    * null as the second argument.
    */
   public void setSourceBitmaps(Bitmap sourceBitmap) {
      this.sourceBitmaps = new ArrayList<>(1);
      this.sourceBitmaps.add(sourceBitmap);
      if (this.sourceBitmaps.size() == 1) {
         this.singleBitmapMode = true;
      }

      if (this.laidOut) {
         int childCount = this.getChildCount();

         for(int i = 0; i < childCount; ++i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               CollageItem cv = (CollageItem)this.getChildAt(i);
               if (this.singleBitmapMode) {
                  cv.swapBitmaps(this.sourceBitmaps.get(0), null, false);
               } else {
                  cv.swapBitmaps(this.sourceBitmaps.get(i), null, false);
               }
            }
         }
      }

   }

   /**
    * Copies the list and sets single-bitmap mode when it has one entry. In multi-bitmap mode after
    * the first layout cell i takes bitmap i, so the list needs one bitmap per cell.
    */
   public void setSourceBitmaps(List<Bitmap> sourceBitmaps) {
      this.sourceBitmaps = new ArrayList<>(1);
      this.sourceBitmaps.addAll(sourceBitmaps);
      if (this.sourceBitmaps.size() == 1) {
         this.singleBitmapMode = true;
      } else {
         this.singleBitmapMode = false;
      }

      if (this.laidOut) {
         int childCount = this.getChildCount();

         for(int i = 0; i < childCount; ++i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               CollageItem cv = (CollageItem)this.getChildAt(i);
               if (this.singleBitmapMode) {
                  cv.swapBitmaps(this.sourceBitmaps.get(0), null, false);
               } else {
                  cv.swapBitmaps(this.sourceBitmaps.get(i), null, false);
               }
            }
         }
      }

   }

   /**
    * Read by renderBitmap only; no relayout follows.
    */
   public void setStitchGap(float stitchGap) {
      this.stitchGap = stitchGap;
   }

   /**
    * null is ignored. Stores a clone, saving the previous template as backup only when none is
    * saved. After the first layout a different contour count, or single-bitmap mode, rebuilds
    * every cell; the same count repositions the existing cells. Before the first layout the
    * template waits for onLayout.
    */
   public void setTemplet(ContourSet template) {
      if (template != null) {
         boolean noAllDiffrent = this.template != null && template.size() == this.template.size();
         if (this.backupTemplate == null) {
            this.backupTemplate = this.template;
         }

         this.template = template.clone();
         if (this.laidOut) {
            if (noAllDiffrent) {
               if (this.singleBitmapMode) {
                  this.rebuildChildren();
               } else {
                  this.relayoutTemplate();
               }
            } else {
               this.rebuildChildren();
            }

         }
      }
   }

   /**
    * false makes onTouch refuse every event.
    */
   public void setTouchAble(boolean b) {
      this.touchEnabled = b;
   }

   /**
    * Forgets the saved template, so the next setTemplet saves the current one.
    */
   public void clearBackupTemplate() {
      this.backupTemplate = null;
   }

   @Override
   public void onTouchEnd(float x, float y) {
   }

   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      return true;
   }

   /**
    * Pauses only cells whose bean has media type 1 or 4.
    */
   public void pauseGifChildren() {
      for(int i = 0; i < this.getChildCount(); ++i) {
         View child = this.getChildAt(i);
         if (child instanceof CollageItem) {
            CollageItem childItem = (CollageItem)child;
            BitmapBean bitmapBean = childItem.getBitmapBean();
            if (bitmapBean != null && (bitmapBean.mediaType == 1 || bitmapBean.mediaType == 4)) {
               childItem.onPause();
            }
         }
      }

   }

   /**
    * Pauses every cell regardless of media type.
    */
   public void onPause() {
      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         if (this.getChildAt(i) instanceof CollageItem) {
            ((CollageItem)this.getChildAt(i)).onPause();
         }
      }

   }

   /**
    * Gates touches: disabled returns false, list mode uses RelativeLayout's default handling, and
    * before the first layout or in filter mode events are consumed with no effect. Otherwise the
    * action updates drag points, swap target or selection, then the event goes to touchHelper
    * unless state 4 is active.
    */
   @Override
   public boolean onTouch(View view, MotionEvent event) {
      if (!this.touchEnabled) {
         return false;
      } else if (this.listMode) {
         return super.onTouchEvent(event);
      } else if (this.laidOut && !this.filterMode) {
         int pointCount = event.getPointerCount();
         // Coordinates relative to contentRect, matching cell regions.
         int touchX = (int)(event.getX() - this.contentRect.left);
         int touchY = (int)(event.getY() - this.contentRect.top);
         // Masking with 255 removes the pointer index bits, giving the MotionEvent action: 0 down,
         // 1 up, 2 move, 3 cancel, 5 a further pointer down.
         int action = event.getAction() & 255;
         switch(action) {
         case 0:
            // In swap state the down picks the other cell under the finger as swapView; the
            // listener is told true or false for each other cell, and a miss leaves an earlier
            // swapView in place.
            if (this.touchState == 5 && this.operationView != null) {
               int childCount = this.getChildCount();

               for(int i = 0; i < childCount; ++i) {
                  if (this.getChildAt(i) instanceof CollageItem) {
                     CollageItem cv = (CollageItem)this.getChildAt(i);
                     Region imageRegion = cv.getRegion();
                     if (this.operationView != cv) {
                        if (imageRegion.contains(touchX, touchY)) {
                           cv.setIsTouch(true);
                           this.swapView = cv;
                           if (this.onOperationListener != null) {
                              this.onOperationListener.onSelectionChanged(true);
                           }
                        } else {
                           cv.setIsTouch(false);
                           if (this.onOperationListener != null) {
                              this.onOperationListener.onSelectionChanged(false);
                           }
                        }
                     }
                  }
               }
            } else if (this.touchState == 4 && this.dragPointView != null) {
               int contourCount = this.template.size();
               Point point = new Point(touchX, touchY);
               DragOffset offset = new DragOffset();
               int index = this.dragPointView.hitTest(point, offset);
               if (index != -1) {
                  if (this.onOperationListener != null) {
                     this.onOperationListener.onSelectionChanged(true);
                  }

                  this.dragging = true;
                  DragPoint newPos = this.baseDragPoints.get(index);
                  DragPoint oldPos = this.dragPoints.get(index);
                  offset.setDelta(newPos.x - oldPos.x, newPos.y - oldPos.y);

                  for(int j = 0; j < contourCount; ++j) {
                     this.template.getContour(j).dragTo(point, offset, newPos.value, this.contentRect.width(), this.contentRect.height());
                  }
               } else {
                  this.dragging = false;
                  if (this.onOperationListener != null) {
                     this.onOperationListener.onSelectionChanged(false);
                  }
               }
            } else if (pointCount == 1) {
               if (this.onOperationListener != null) {
                  this.onOperationListener.onSelectionChanged(true);
               }

               this.selectChildForDrag(event.getX(), event.getY());
            } else {
               this.touchState = 0;
               if (this.onOperationListener != null) {
                  this.onOperationListener.onSelectionChanged(false);
               }
            }
            break;
         case 1:
         case 3:
            // Finishing a drag-point move ends the drag on every contour; otherwise in mode 0 a
            // tap selection is cleared. The listener then hears false.
            if (this.dragging) {
               this.dragging = false;
               int contourCount = this.template.size();

               for(int i = 0; i < contourCount; ++i) {
                  this.template.getContour(i).finishDrag();
               }
            } else if (this.getMode() == 0) {
               if (this.touchState == 4) {
                  this.resetSelection();
               }
            } else {
               this.getMode();
            }

            if (this.onOperationListener != null) {
               this.onOperationListener.onSelectionChanged(false);
            }
            break;
         case 2:
            // While a drag point moves, every contour is asked isPointNear; if any answers true,
            // all contours commit. Then crossings are recomputed for the selected cell and the
            // cells are resized around the new paths.
            if (this.dragging) {
               Point point = new Point(touchX, touchY);
               int contourCount = this.template.size();
               boolean moved = false;

               for(int i = 0; i < contourCount; ++i) {
                  moved |= this.template.getContour(i).isPointNear(point, this.contentRect.width(), this.contentRect.height());
               }

               if (moved) {
                  for(int i = 0; i < contourCount; ++i) {
                     this.template.getContour(i).commitLayout();
                  }
               }

               if (this.operationView != null) {
                  this.dragPoints = this.template.findCrossings(this.operationView.getCollage(), this.contentRect.width(), this.contentRect.height(), this.distanceProgress);
                  this.baseDragPoints = this.template.findCrossings(this.operationView.getCollage(), this.contentRect.width(), this.contentRect.height(), 0);
               }

               if (this.dragPointView != null) {
                  this.dragPointView.setDragPointList(this.dragPoints);
               }

               this.refreshChildPaths();
            }
            break;
         case 5:
            // A second finger in mode 0 outside tap selection and change state starts pinch
            // selection; a pointer count other than two resets to idle.
            if (this.getMode() == 0) {
               if (this.touchState != 4 && this.touchState != 3) {
                  if (pointCount == 2) {
                     this.selectChildOnPinch(event);
                  } else {
                     this.touchState = 0;
                  }
               }
            } else {
               this.getMode();
            }
            break;
         default:
            break;
         }

         // In state 4 events are not passed to touchHelper; the switch above runs first, so the
         // helper sees the touchState it leaves, such as idle after an up clears a tap selection.
         if (this.touchState != 4) {
            this.touchHelper.handleTouch(event);
         }

         return true;
      } else {
         return true;
      }
   }

   @Override
   public boolean shouldIgnoreScroll(float firstX, float firstY) {
      return false;
   }

   @Override
   public void postInvalidate() {
      super.postInvalidate();
   }

   /**
    * Reapplies the background saved by the first setBackgroundBean since the last clear, if one
    * was saved, then clears the save.
    */
   public void restoreBackground() {
      if (!this.backgroundNotSet) {
         this.setBackgroundBean(this.lastBackground);
      }

      this.clearBackgroundState();
   }

   /**
    * Calls recycle on the selected cell, falling back to the first cell, which then stays
    * selected.
    */
   public void refreshCurrent() {
      if (this.operationView != null) {
         this.operationView.recycle();
      } else {
         for(int i = this.getChildCount() - 1; i >= 0; --i) {
            if (this.getChildAt(i) instanceof CollageItem) {
               this.operationView = (CollageItem)this.getChildAt(i);
            }
         }

         if (this.operationView != null) {
            this.operationView.recycle();
         }
      }

   }

   /**
    * Ends the change highlight on cells whose hasBorder is true.
    */
   public void clearChangeState() {
      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         if (this.getChildAt(i) instanceof CollageItem) {
            CollageItem cv = (CollageItem)this.getChildAt(i);
            if (cv.hasBorder()) {
               cv.setIsInChange(false);
            }
         }
      }

   }

   /**
    * Empties sourceBitmaps and calls release on every cell; bitmapBeans is left as is.
    */
   public void clearSourceBitmaps() {
      if (this.sourceBitmaps != null) {
         this.sourceBitmaps.clear();
      }

      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         if (this.getChildAt(i) instanceof CollageItem) {
            CollageItem cv = (CollageItem)this.getChildAt(i);
            cv.release();
         }
      }

   }

   /**
    * Replaces the selected cell's content, allowed in tap-selection state or in EDIT.
    * Single-bitmap mode changes every cell and index 0 of both lists and returns 0; otherwise the
    * bean's index in bitmapBeans is updated and returned. A null bitmap or no selection returns -1
    * without changes.
    */
   public int replaceCurrentBitmap(Bitmap currentBitmap, BitmapBean currentBitmapBean) {
      int index = -1;
      if (this.touchState != 4 && this.picEditType != PicEditType.EDIT) {
         return index;
      } else if (this.operationView != null && currentBitmap != null) {
         if (this.singleBitmapMode) {
            int childCount = this.getChildCount();

            for(int i = 0; i < childCount; ++i) {
               if (this.getChildAt(i) instanceof CollageItem) {
                  CollageItem cv = (CollageItem)this.getChildAt(i);
                  cv.swapBitmaps(currentBitmap, null, false);
                  cv.setBitmap(currentBitmap);
                  cv.setBitmapBean(currentBitmapBean);
                  // Both lists need at least one entry here.
                  this.sourceBitmaps.set(0, currentBitmap);
                  this.bitmapBeans.set(0, currentBitmapBean);
               }
            }

            index = 0;
         } else {
            BitmapBean mediaProfile = this.operationView.getBitmapBean();
            // indexOf compares with equals. When the bean is absent a debug build throws;
            // otherwise -1 is returned after onFinish and resetSelection still run.
            index = this.bitmapBeans.indexOf(mediaProfile);
            if (index != -1) {
               this.sourceBitmaps.set(index, currentBitmap);
               this.bitmapBeans.set(index, currentBitmapBean);
               // A video item, or an item receiving a video, is rebuilt, because its view type
               // follows the media type.
               if (this.operationView instanceof CollageVideoView || currentBitmapBean != null && currentBitmapBean.mediaType == 4) {
                  this.rebuildChildren();
               } else {
                  this.operationView.swapBitmaps(currentBitmap, null, false);
                  this.operationView.setBitmap(currentBitmap);
                  this.operationView.setBitmapBean(currentBitmapBean);
               }
            } else if (DebugUtils.isDebug()) {
               throw new RuntimeException(this.getClass().getName() + ":index == -1");
            }
         }

         this.editListener.onFinish();
         this.resetSelection();
         return index;
      } else {
         return index;
      }
   }

   /**
    * A change of state pauses the media type 1 and 4 cells at once; 100 ms later the flag is
    * stored and cells are either all resumed or played in sequence. The delayed step runs even
    * when the flag does not change, which rebuildChildren uses to set up new cells.
    */
   public void setPlaying(boolean toPlay) {
      if (this.playing != toPlay) {
         this.pauseGifChildren();
      }

      this.postDelayed(new Runnable() {
         @Override
         public void run() {
            CollageRelativeLayout.this.playing = toPlay;
            if (toPlay) {
               CollageRelativeLayout.this.resumeChildren();
            } else {
               CollageRelativeLayout.this.resumeOrPauseChildren();
            }

         }
      }, 100L);
   }

   /**
    * onSelectionChanged is called from the touch handlers as touches start and end; onModeChanged
    * receives touchState 4 from onSlideEnd.
    */
   public interface OnOperationListener {
      void onSelectionChanged(boolean selected);

      void onModeChanged(int touchState);
   }

   /**
    * Receives the two indices exchanged in bitmapBeans and sourceBitmaps.
    */
   public interface OnBitmapExchangeListener {
      void onBitmapsExchanged(int firstIndex, int secondIndex);
   }
}
