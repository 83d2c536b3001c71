package com.bralador.mobile3.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bralador.mobile3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent overlay view that darkens the existing View underneath it and
 * highlights specific views or points of interest.<br>
 * <br>
 * <b>Example Usage</b>
 * 
 * <pre>
 * public void onClick(View v) {
 *   FeatureOverlayView overlay = new FeatureOverlayView(this);
 *   overlay.addFeature(new FeaturePoint(myButton, &quot;Click the button to get info.&quot;));
 *   overlay.addFeature(new FeaturePoint(myImage, &quot;See the image to get some info.&quot;));
 *   overlay.install(this);
 * }
 * 
 * public boolean onLongClick(View v) {
 *   FeatureOverlayView overlay = new FeatureOverlayView(this);
 *   overlay.addFeature(new FeaturePoint(10, 200, &quot;Tools menu help...&quot;));
 *   overlay.install(this);
 *   return true;
 * }
 * </pre>
 */
public class FeatureOverlayView extends View implements View.OnClickListener, View.OnLongClickListener {

  private static final int DEFAULT_FONT_SIZE = 18;
  private static final int DEFAULT_CORNER_RADIUS = 7;
  private static final float DEFAULT_TEXT_MARGIN = 7f;

  /**
   * This class represents a feature marked by a point/location. Initialize it
   * with either a view and/or some x,y coordinates.
   */
  public static class FeaturePoint extends Point implements Parcelable {

    private String text;
    /**
     * This is true for the view and view-id constructors and false for coordinate and
     * activity-percent constructors.
     */
    private boolean isViewExpected = true;
    private View view;
    private ArrayList<Integer> viewIds = new ArrayList<Integer>();
    private PointF offsetLocation;
    private boolean textOnly = false;

    public FeaturePoint(View view, float widthOffset, float heightOffset, final String text) {
      this.view = view;
      this.offsetLocation = new PointF(widthOffset, heightOffset);
      setText(text);
    }

    public FeaturePoint(int viewId, float widthOffset, float heightOffset, final String text) {
      addViewId(viewId);
      this.offsetLocation = new PointF(widthOffset, heightOffset);
      setText(text);
    }

    /**
     * Marked text-only, so getLocation always returns null and the text is drawn centered with no
     * hotspot.
     */
    public FeaturePoint(final String text) {
      this(0, 0, text);
      textOnly = true;
    }

    public FeaturePoint(View view, float widthOffset, float heightOffset) {
      this(view, widthOffset, heightOffset, null);
    }

    public FeaturePoint(View view) {
      this(view, .5f, .5f, null);
    }

    public FeaturePoint(View view, String text) {
      this(view, .5f, .5f, text);
    }

    public FeaturePoint(int viewId, float widthOffset, float heightOffset) {
      this(viewId, widthOffset, heightOffset, null);
    }

    public FeaturePoint(int viewId, String text) {
      this(viewId, .5f, .5f, text);
    }

    public FeaturePoint(Activity activity, float widthPercent, float heightPercent, String text) {
      isViewExpected = false;
      Display display = activity.getWindowManager().getDefaultDisplay();
      int width = 0;
      int height = 0;
      // Display.getSize exists only from API 14 on, so older releases use the deprecated getters.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
      } else {
        width = display.getWidth();
        height = display.getHeight();
      }
      // Casting truncates. For example, 1080px * 0.25 gives x = 270.
      this.x = (int) (width * widthPercent);
      this.y = (int) (height * heightPercent);
      setText(text);
    }

    public FeaturePoint(Activity activity, float widthPercent, float heightPercent) {
      this(activity, widthPercent, heightPercent, null);
    }

    public FeaturePoint(int x, int y, final String text) {
      this.x = x;
      this.y = y;
      setText(text);
      isViewExpected = false;
    }

    public FeaturePoint(int x, int y) {
      this(x, y, null);
    }

    public FeaturePoint(Point location, final String text) {
      super(location);
      setText(text);
      isViewExpected = false;
    }

    public FeaturePoint(Point location) {
      this(location, null);
    }

    public String getText() {
      return text;
    }

    public void setText(final String text) {
      this.text = text;
    }

    public void addViewId(int id) {
      viewIds.add(id);
    }

    /**
     * Find the best target view (by id) for this feature point. Prefers a
     * visible view with a non-zero size, then any visible one.
     */
    private View findBestTarget(View root, boolean considerSize) {
      // Ids are tried in the order they were added, so the first match wins.
      View target = null;
      for (int i = 0; i < viewIds.size(); i++) {
        target = root.findViewById(viewIds.get(i));
        if (target != null && target.getVisibility() == View.VISIBLE
            && (!considerSize || (target.getWidth() > 0 && target.getHeight() > 0))) {
          return target;
        }
      }
      // The second pass drops the size check, so the recursion is at most one level deep. If no
      // listed id resolves to a visible view, the result is null.
      if (considerSize) {
        target = findBestTarget(root, false);
      } else {
        target = null;
      }
      return target;
    }

    /**
     * Get the location of this feature point, or null if it is not available.
     */
    public Point getLocation(View root) {
      Point location = null;
      if (!textOnly) {
        View target = view;
        if (target == null && viewIds.size() > 0) {
          target = findBestTarget(root, true);
        }
        // A view-based point whose view cannot be found returns null. The text is then centered
        // and no hotspot is drawn. Coordinate points keep their fixed x,y.
        if (!isViewExpected || target != null) {
          location = new Point(x, y);
          if (target != null) {
            int[] loc = new int[2];
            target.getLocationOnScreen(loc);
            // Offsets in 0..1 are fractions of the target's measured size. Any other value is in
            // dp from an edge: a positive value is measured past the far edge and a negative one
            // goes before the near edge. For example, 0.5 on a 200px-wide view gives left+100. At
            // density 2, an offset of 10 gives left+20+width and -10 gives left-20.
            if (offsetLocation.x >= 0 && offsetLocation.x <= 1) {
              location.x = loc[0] + Math.round(offsetLocation.x * target.getMeasuredWidth());
            } else {
              float scale = root.getResources().getDisplayMetrics().density;
              location.x = loc[0] + Math.round(offsetLocation.x * scale);
              if (offsetLocation.x > 0) {
                location.x += target.getMeasuredWidth();
              }
            }
            if (offsetLocation.y >= 0 && offsetLocation.y <= 1) {
              location.y = loc[1] + Math.round(offsetLocation.y * target.getMeasuredHeight());
            } else {
              float scale = root.getResources().getDisplayMetrics().density;
              location.y = loc[1] + Math.round(offsetLocation.y * scale);
              if (offsetLocation.y > 0) {
                location.y += target.getMeasuredHeight();
              }
            }
          }
        }
      }
      return location;
    }
  }

  private ViewGroup rootGroup;
  private FrameLayout overlayFrame;
  private View originalContent;
  private ViewGroup.LayoutParams originalLayoutParams;

  private String name = null;
  private boolean showAllFeatures = false;
  private List<FeaturePoint> featurePoints = new ArrayList<FeaturePoint>();
  private int currentFeature = 0;
  private float scale;

  private int screenWidth = 0;
  private int screenHeight = 0;
  private int hotspotSize = 110;
  private int hotspotThickness = 6;
  private int maxTextWidth = 100;
  private int textMargin = 0;
  private int fontSize = DEFAULT_FONT_SIZE;
  private boolean textOnCorners = false;
  private boolean clearHotspot = true;

  private TextPaint textPaint;
  private Paint hotspotPaint;
  private Paint backgroundPaint;
  private Paint clearPaint;
  private Paint labelBackgroundPaint;
  private Paint labelBorderPaint;

  protected RectF renderedBounds = new RectF();

  /**
   * Create a new FeatureOverlayView and configure it. At this point, you will
   * need to add all of the features.
   */
  public FeatureOverlayView(Context context) {
    super(context);
    initialize();
  }

  public FeatureOverlayView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public FeatureOverlayView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize();
  }

  private void initialize() {
    // Clickable, so taps are consumed here and never reach the content under the overlay.
    setClickable(true);
    setOnClickListener(this);
    setOnLongClickListener(this);
    Resources res = getContext().getResources();
    scale = res.getDisplayMetrics().density;

    initPaints();

    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      Point size = new Point();
      display.getSize(size);
      screenWidth = size.x;
      screenHeight = size.y;
    } else {
      screenWidth = display.getWidth();
      screenHeight = display.getHeight();
    }
    // The label width limit is half the screen in portrait and a third in landscape. It is
    // computed once, at construction.
    if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      maxTextWidth = screenWidth / 2;
    } else {
      maxTextWidth = screenWidth / 3;
    }
    // The margin is in dp, so it scales with density. For example, 7dp at density 2 is 14px.
    textMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_MARGIN, res
        .getDisplayMetrics());
  }

  /**
   * Initialize all of the paint objects.
   */
  @SuppressWarnings("deprecation")
  private void initPaints() {
    clearPaint = new Paint();
    // CLEAR is only useful here because onDraw draws into its own layer.
    clearPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));

    hotspotPaint = new Paint();
    hotspotPaint.setStrokeWidth(hotspotThickness);
    hotspotPaint.setStyle(Paint.Style.STROKE);
    hotspotPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    hotspotPaint.setColor(getResources().getColor(R.color.overlay_hotspot));

    backgroundPaint = new Paint();
    backgroundPaint.setColor(getContext().getResources().getColor(R.color.overlay_bg));

    labelBackgroundPaint = new Paint();
    labelBackgroundPaint.setColor(getResources().getColor(R.color.overlay_label_bg));
    labelBorderPaint = new Paint();
    labelBorderPaint.setStyle(Paint.Style.STROKE);
    labelBorderPaint.setColor(getResources().getColor(R.color.overlay_label_border));

    textPaint = new TextPaint();
    textPaint.setColor(getResources().getColor(R.color.overlay_label_text));
    textPaint.setShadowLayer(2, 0, 2, getResources().getColor(R.color.overlay_label_text_shadow));
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontSize, getResources()
        .getDisplayMetrics()));
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getFontSize() {
    return fontSize;
  }

  public void setFontSize(int fontSize) {
    this.fontSize = fontSize;
    // The size is treated as dp, the same as in initPaints.
    textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontSize, getResources()
        .getDisplayMetrics()));
    refresh();
  }

  /**
   * Add a new feature to the view.
   */
  public FeaturePoint addFeature(FeaturePoint feature) {
    featurePoints.add(feature);
    return feature;
  }

  public int getFeatureCount() {
    return featurePoints.size();
  }

  /**
   * Set if all features shall be shown or just one at a time.
   */
  public void setShowAllFeatures(boolean yes) {
    if (showAllFeatures != yes) {
      showAllFeatures = yes;
      refresh();
    }
  }

  public boolean isShowAllFeatures() {
    return showAllFeatures;
  }

  /**
   * Show the next feature.
   */
  public boolean nextFeature() {
    return showFeature(currentFeature + 1);
  }

  /**
   * Show the previous feature.
   */
  public boolean previousFeature() {
    return showFeature(currentFeature - 1);
  }

  /**
   * Restart at the first feature.
   */
  public void resetFeatures() {
    showFeature(0);
  }

  /**
   * Dismiss the overlay, close it.
   */
  public void dismiss() {
    // Hidden first so nothing draws while the view tree is being rebuilt.
    setVisibility(View.GONE);
    uninstall();
  }

  /**
   * Show a specific feature by index number.
   */
  public boolean showFeature(int feature) {
    boolean handled = false;
    // Returns false without redrawing in show-all mode, for the index already shown, or for an
    // out-of-range index.
    if (!isShowAllFeatures() && currentFeature != feature && feature >= 0 && feature < featurePoints.size()) {
      this.currentFeature = feature;
      refresh();
      handled = true;
    }
    return handled;
  }

  @Override
  public void onClick(View v) {
    // The last feature, or any tap in show-all mode, closes the overlay. Otherwise the tap
    // advances one feature. With no features, any tap closes the overlay.
    if (isShowAllFeatures() || currentFeature >= (featurePoints.size() - 1)) {
      dismiss();
    } else {
      nextFeature();
    }
  }

  @Override
  public boolean onLongClick(View v) {
    // In show-all mode this returns false, so the long press is not consumed.
    if (!isShowAllFeatures()) {
      resetFeatures();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Called when features are changed.
   */
  private void refresh() {
    refreshDrawableState();
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Drawing into an offscreen layer makes the CLEAR paint erase only what this view has drawn,
    // which cuts see-through holes in the dim background. Without the layer, CLEAR would punch
    // through to the window itself.
    canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 255, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
    super.onDraw(canvas);
    canvas.drawPaint(backgroundPaint);

    renderedBounds.setEmpty();
    if (isShowAllFeatures()) {
      for (int i = 0; i < featurePoints.size(); i++) {
        drawFeature(canvas, i);
      }
    } else {
      if (currentFeature >= 0 && currentFeature < featurePoints.size()) {
        drawFeature(canvas, currentFeature);
      }
    }
    drawInstructions(canvas);
  }

  /**
   * Draw a particular feature.
   */
  protected void drawFeature(Canvas canvas, int index) {
    // loc may be null. Both draw calls handle that: the text centers and the hotspot is skipped.
    Point loc = featurePoints.get(index).getLocation(rootGroup);
    drawFeatureText(canvas, index, loc);
    drawHotspot(canvas, loc);
  }

  /**
   * Draw the instructions on how to move-on.
   */
  protected void drawInstructions(Canvas canvas) {
    int instructionsTextId = R.string.overlay_next;
    if (isShowAllFeatures() || currentFeature == getFeatureCount() - 1) {
      instructionsTextId = R.string.overlay_close;
    }
    Layout text = getTextLayout(getResources().getString(instructionsTextId), (int) (canvas.getWidth() * .9f));
    if (text != null) {
      float x = canvas.getWidth() / 2 - text.getWidth() / 2;
      float y = (float) canvas.getHeight() * .95f - (float) text.getHeight();
      RectF loc = new RectF(x, y, x + text.getWidth(), y + text.getHeight());
      // renderedBounds holds every label and hotspot drawn so far. If the bottom-placed
      // instructions would overlap them, they move to 7.5% from the top.
      if (RectF.intersects(renderedBounds, loc)) {
        y = canvas.getHeight() * .075f;
      }
      drawTextLayout(canvas, text, x, y, false);
    }
  }

  /**
   * Draw the feature text.
   */
  protected void drawFeatureText(Canvas canvas, int index, Point location) {
    // A label with no location is centered, so it may use 90% of the canvas width instead of the
    // orientation-based limit.
    int maxWidth = location == null ? (int) (canvas.getWidth() * .9f) : maxTextWidth;
    Layout text = getTextLayout(featurePoints.get(index).getText(), maxWidth);
    if (text != null) {
      Point loc = getTextLocation(location, text);
      if (loc != null) {
        // when in show-all mode then erase a background section since it might
        // overlap a previous
        // feature.
        boolean clearBehind = (isShowAllFeatures() && index > 0);
        drawTextLayout(canvas, text, loc.x, loc.y, clearBehind);
      }
    }
  }

  /**
   * Draw a text layout on the canvas at a certain location. If specified, the
   * background will be cleared beforehand.
   */
  protected void drawTextLayout(Canvas canvas, Layout text, float x, float y, boolean clearBackground) {
    canvas.save();
    canvas.translate(x, y);
    if (labelBackgroundPaint != null) {
      final int margin = DEFAULT_CORNER_RADIUS;
      final int marginx2 = margin * 2;
      RectF background = new RectF(-margin, -margin, text.getWidth() + marginx2, text.getHeight() + marginx2);

      if (clearBackground) {
        // Erasing and then repainting the dim background removes any earlier hotspot hole or label
        // under this one, so overlapping features don't show through.
        canvas.drawRoundRect(background, margin * 2, margin * 2, clearPaint);
        canvas.drawRoundRect(background, margin * 2, margin * 2, backgroundPaint);
      }
      canvas.drawRoundRect(background, margin * 2, margin * 2, labelBackgroundPaint);
      canvas.drawRoundRect(background, margin * 2, margin * 2, labelBorderPaint);
      // save rendered bounds
      renderedBounds.union(x, y, x + text.getWidth(), y + text.getHeight());
    }
    text.draw(canvas);
    canvas.restore();
  }

  /**
   * Get a layout that represents the text in the appropriate font size and
   * wrapping.
   */
  protected Layout getTextLayout(String text, int maxWidth) {
    Layout layout = null;
    if (!TextUtils.isEmpty(text)) {
      // measure the text and see how big it should really be
      Rect textBounds = new Rect();
      textPaint.getTextBounds(text, 0, text.length(), textBounds);
      // The 10px of slack keeps a measured single line from wrapping, and the width is capped at
      // maxWidth. For example, text 150px wide with a 540 limit gets a 160px layout.
      int width = Math.min(textBounds.width() + 10, maxWidth);
      layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, false);
    }
    return layout;
  }

  /**
   * Get the top left location for the feature text. If there is no feature
   * location then the text is centered.
   */
  protected Point getTextLocation(Point location, Layout text) {
    // Converts the dp hotspot size to px, rounded. For example, 110dp at density 2 gives 220px, so
    // s2 = 110.
    int size = (int) (hotspotSize * scale + .5f);
    int s2 = size / 2;
    int margin = DEFAULT_CORNER_RADIUS; // this is the bg corner margin
    Point pos = new Point(0, 0);
    if (location == null) {
      pos.x = (screenWidth / 2) - (text.getWidth() / 2) - margin;
      pos.y = (screenHeight / 2) - (text.getHeight() / 2) - margin;
    } else if (textOnCorners) {
      // Corner mode places the label diagonally toward the screen center from the point, a quarter
      // of the hotspot size plus textMargin away.
      int dx = (size / 4) + textMargin;
      int dy = (size / 4) + textMargin;
      pos.x = (location.x > screenWidth / 2 ? location.x - dx - text.getWidth() : location.x + dx);
      pos.y = (location.y > screenHeight / 2 ? location.y - dy - text.getHeight() : location.y + dy);
    } else {
      int margin2 = margin * 2;
      int w = text.getWidth() + margin2;
      int h = text.getHeight() + margin2;
      int offset = hotspotThickness / 2;
      // By default the label is centered below the circle. For example, point (540,300), 200px
      // text, density 2: w = 214 gives x = 433, and y = 300+110+3 = 413. If that overflows the
      // bottom, the label flips above the circle. Horizontal overflow moves it to one side of the
      // point, and the last check keeps x at least margin.
      pos.x = location.x - (w / 2);
      pos.y = location.y + (s2) + offset;
      if (pos.y + h >= screenHeight) {
        pos.y = location.y - s2 - h + offset;
      }
      if (pos.x < 0) {
        pos.x = location.x - margin;
      }
      if (pos.x + w >= screenWidth) {
        pos.x = location.x - w + margin;
      }
      if (pos.x < 0) {
        pos.x = margin;
      }
    }
    return pos;
  }

  /**
   * Draw the feature hotspot circle.
   */
  protected void drawHotspot(Canvas canvas, Point location) {
    if (location != null) {
      // hotspotSize/2 is integer division before scaling. For example, 55 * 2 gives a radius of
      // 110px.
      int s2 = (int) ((hotspotSize / 2) * scale + .5f);
      int x = location.x;
      int y = location.y;
      if (clearHotspot) {
        // Clearing the circle shows the real content beneath through the dim layer; the ring is
        // drawn on top.
        canvas.drawCircle(x, y, s2, clearPaint);
      }
      canvas.drawCircle(x, y, s2, hotspotPaint);
      // Hotspots are added to the bounds so the instructions avoid them.
      renderedBounds.union(x - s2, y - s2, x + s2, y + s2);
    }
  }

  public boolean install(Activity activity) {
    ViewGroup parentViewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
    return installImpl(activity, parentViewGroup.getRootView());
  }

  public boolean install(Fragment fragment) {
    return install(fragment.getActivity());
  }

  public boolean uninstall() {
    if (rootGroup != null) {
      // restore content
      overlayFrame.removeAllViews();
      rootGroup.removeView(overlayFrame);
      // Puts the content back with the layout params saved at install time. This does nothing if
      // install never succeeded.
      rootGroup.addView(originalContent, originalLayoutParams);
    }
    return true;
  }

  private boolean installImpl(Context context, View rootView) {
    boolean success = false;
    if (rootView != null && rootView instanceof ViewGroup) {
      // keep the original root content and its layout params
      rootGroup = (ViewGroup) rootView;
      // The root's first child is taken as the whole content. It is moved into a new frame with
      // this overlay stacked on top, and its own layout params are kept for uninstall.
      originalContent = rootGroup.getChildAt(0);
      originalLayoutParams = originalContent.getLayoutParams();

      // remove the original root content,
      rootGroup.removeView(originalContent);
      // create a frame as the new Overlay depiction
      overlayFrame = new FrameLayout(context);
      // add the original root content to the frame
      overlayFrame.addView(originalContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
      // add the overlay to the frame
      overlayFrame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));

      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);

      rootGroup.addView(overlayFrame, params);

      success = true;
    }
    return success;
  }

}
