/*
 * Builds and runs a full-screen prompt inside a host Activity: a title, a rounded body box with
 * localized text, and a large yes button and a smaller later button, both circular, in a dark or
 * light theme. The constructor reads density, localized strings and screen size and orientation
 * from the host's resources. onCreate then reads the intent extras, builds the color palette and
 * the whole view tree, and records the start time that onKeyDown compares against. showHighlightAt
 * moves a background layer that onCreate creates, so it only works after onCreate has run.
 */
package com.appbrain.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appbrain.ActivityDelegate;
import com.appbrain.AppBrain;
import com.appbrain.RemoteSettings;
import com.appbrain.util.DrawableUtils;

import java.util.Arrays;
import java.util.Locale;

/**
 * Dialog-like screen with a title, a body text and yes/later buttons, shown
 * inside an activity.
 */
public final class InterstitialActivity extends ActivityDelegate {
  /** How many pixels one Dp is. */
  float density = 1;

  /** Analytics value passed in the intent. */
  String analyticsTag;

  /** The current launch parameters. */
  protected LaunchParams launchParams;

  /** Tells whether to treat this as a maybe mode. */
  protected boolean maybeMode;

  /** Tells whether to use the light mode instead of the dark mode. */
  private boolean lightMode;

  /** Settings from the server. */
  protected RemoteSettings settings;

  /** The root view of the dialog. */
  LinearLayout root;

  /** The background for the dialog. */
  LayerDrawable background;

  /** Text for the title. */
  private final String titleText;

  /** Text for the body area. */
  private final String bodyText;

  /** Text for the yes button. */
  private final String yesText;

  /** Text for the later button. */
  private final String laterText;

  /** The time when the Activity started, for ignoring early click backs. */
  private long startTime;

  /** Tells whether to show the horizontal layout. */
  private boolean horizontalLayout;

  /** Tells whether to show the small layout. */
  private boolean smallScreen;

  /**
   * Host Activity; every view is created with it, and the window, intent and content view all come
   * from it.
   */
  protected final Activity activity;

  protected boolean dismissed = false;

  public InterstitialActivity(Activity activity) {
    this.activity = activity;
    // Initialize density, we need it soon.
    density = activity.getResources().getDisplayMetrics().density;

    // Determine language and strings.
    Locale loc = activity.getResources().getConfiguration().locale;
    String language = loc.getLanguage();
    // Each text is fetched by a numeric key plus the device language, once per instance, so the
    // texts follow the locale in effect at construction.
    titleText = LocalizedStrings.get(10, language);
    bodyText = LocalizedStrings.get(4, language);
    laterText = LocalizedStrings.get(0, language);
    yesText = LocalizedStrings.get(1, language);

    // Determine if we should display in horizontal mode.
    horizontalLayout = false;
    Configuration config = activity.getResources().getConfiguration();
    // Keeps only the size bits of screenLayout so they can be compared with the
    // SCREENLAYOUT_SIZE_* constants.
    int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    // Side-by-side layout is used only in landscape on undefined, small or normal screens; a large
    // tablet in landscape, like any screen in portrait, gets the stacked vertical layout.
    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      horizontalLayout = screenSize == Configuration.SCREENLAYOUT_SIZE_UNDEFINED
          || screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
          || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }
    // Independent of orientation; in onCreate it only shrinks the top margin of the body row.
    smallScreen = screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL;
  }

  /** Converts a size in dp to pixels. */
  float dpToPx(float dp) {
    return density * dp;
  }

  /** Creates a circular button with a button on top. */
  private View createCircleButton(int buttonSize, Button button, int[] colors) {
    // Size of the shadow in dp
    final int shadowSize = 5;

    // Side of the largest square inside the circle, so that the text stays
    // within the circle.
    int innerSquareSide = (int) Math.sqrt(Math.pow(density * buttonSize, 2) / 2);
    // Example: buttonSize 120 at density 2 gives a 240 px circle, an inner square of (int)
    // sqrt(28800) = 169 px and padding (240 - 169) / 2 = 35 px per side, so the label stays inside
    // the square that fits in the circle.
    int bitmapPadding = ((int) (density * buttonSize) - innerSquareSide) / 2;

    FrameLayout outerWrapper = new FrameLayout(activity);
    FrameLayout.LayoutParams buttonLayoutParams =
        new FrameLayout.LayoutParams((int) (density * buttonSize),
            (int) (buttonSize * density));

    button.setGravity(Gravity.CENTER);
    button.setLayoutParams(buttonLayoutParams);
    button.setPadding(bitmapPadding, bitmapPadding, bitmapPadding,
        bitmapPadding);

    // The oval fill is painted by a shader built from the gradient colors and then wrapped by
    // DrawableUtils to form the button's background.
    ShapeDrawable backDrawable = new ShapeDrawable(new OvalShape());
    backDrawable.setShaderFactory(new CircleShaderFactory(colors));

    button.setBackgroundDrawable(DrawableUtils.createButtonBackground(activity, backDrawable));

    // Only draw a shadow if the background is not alpha.
    if ((colors[0] & 0xff000000) == 0xff000000
        && (colors[1] & 0xff000000) == 0xff000000) {
      // Reached only when the first two gradient colors both have a full alpha byte, so colors
      // needs at least two entries; the shadow circle is 5 dp wider than the button.
      int diameter = (int) ((buttonSize + shadowSize) * density);
      View shadowView = new View(activity);
      ViewGroup.MarginLayoutParams lp =
          new ViewGroup.MarginLayoutParams(diameter, diameter);
      // The cast happens before the negation and division, so at density 1.5 this is -(7) / 2 = -3
      // px; the shadow shifts left by half its size and down by its full size.
      int marginX = -(int) (density * shadowSize) / 2;
      int marginY = (int) (density * shadowSize);
      lp.setMargins(marginX, marginY, 0, 0);
      shadowView.setLayoutParams(lp);
      ShapeDrawable shadowDrawable = new ShapeDrawable(new OvalShape());

      shadowDrawable.setShaderFactory(new ShadowShaderFactory(this));
      shadowView.setBackgroundDrawable(shadowDrawable);
      // Added before the button so the frame draws the shadow underneath it.
      outerWrapper.addView(shadowView);
    }
    outerWrapper.addView(button);
    return outerWrapper;
  }

  /** Shows the highlight layer of the background centred on the given screen position. */
  void showHighlightAt(int x, int y) {
    // Makes the highlight layer, which onCreate hides with alpha 0, fully opaque; this happens
    // even when the root has no visible rect, and the layer then keeps its previous insets.
    background.getDrawable(1).setAlpha(255);
    Rect visibleRect = new Rect();
    Point offset = new Point();
    // x and y are screen coordinates; subtracting the offset returned here makes them relative to
    // the root's visible area.
    if (root.getGlobalVisibleRect(visibleRect, offset)) {
      int left = x - offset.x;
      int top = y - offset.y;
      int halfSize = (int) (300 * density) / 2;
      int bottom = visibleRect.height() - (top + halfSize);
      int right = visibleRect.width() - (left + halfSize);
      // The insets leave a 300 dp square centred on the point: at density 2 halfSize is 300 px, so
      // a point at (500, 300) in the root gives left and top insets of 200 and 0, and right and
      // bottom insets of width - 800 and height - 600.
      background.setLayerInset(1, left - halfSize, top - halfSize, right, bottom);
    }
  }

  @Override
  public final void onCreate() {
    // Both window calls come before setContentView at the end, because requestWindowFeature has to
    // be called before content is set.
    activity.getWindow().setFormat(PixelFormat.RGBA_8888);
    activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

    AppBrain.init(activity);

    // Parse parameters from intent.
    Intent intent = activity.getIntent();
    // Without an intent the extras keep their defaults: dark mode, maybeMode false and a null
    // analyticsTag; fromIntent is still called with the null.
    if (intent != null) {
      maybeMode = intent.getBooleanExtra("maybe", false);
      lightMode = intent.getBooleanExtra("light", false);
      analyticsTag = intent.getStringExtra("ana");
    }
    launchParams = LaunchParams.fromIntent(intent);
    settings = SdkManager.getInstance().getRemoteSettings();

    // Create view.
    // Root Layout
    root = new LinearLayout(activity);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    // Generate the color scheme from the palette.
    ColorScheme bodyScheme =
        ColorPalette.newScheme().gradient(0xff80af3f, 0xff80af3f).textColor(0xffeef1f5).fillColor(0)
            .build();
    // Each scheme carries a two-color gradient, a text color and a fill color; in this method the
    // circles use the gradients, and only the body scheme's fill color is read, for the comment
    // box.
    ColorScheme yesButtonScheme =
        ColorPalette.newScheme().gradient(0xffb3d47f, 0xff88ae4d).textColor(0xffffffff).fillColor(
                0xff5c7b2b).build();
    ColorScheme laterButtonScheme =
        ColorPalette.newScheme().gradient(0xff818181, 0xff3b3b3b).textColor(0xffffffff).fillColor(
                0xff222222).build();
    // Only the background scheme depends on lightMode; the body and button colors are the same in
    // both modes.
    ColorScheme backgroundScheme;
    // In light mode, use dark text.
    if (lightMode) {
      backgroundScheme =
          ColorPalette.newScheme()
              .gradient(0xffeef1f5, 0xffc8c8ca).textColor(0xff363636).build();
    } else {
      backgroundScheme =
          ColorPalette.newScheme()
              .gradient(0xff444444, 0xff121212).textColor(0xffffffff).build();
    }

    PaletteBuilder colorPaletteBuilder = new PaletteBuilder().background(backgroundScheme)
        .body(bodyScheme).yesButton(yesButtonScheme).laterButton(laterButtonScheme);
    ColorPalette palette = new ColorPalette(colorPaletteBuilder);

    // Layer 0 is the top-to-bottom page gradient; layer 1 is an oval highlight that starts
    // invisible and is shown and placed only by showHighlightAt, which refers to it by index 1.
    GradientDrawable backgroundDrawable = new GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM, palette.background.gradient);
    ShapeDrawable topCircleDrawable = new ShapeDrawable(new OvalShape());

    topCircleDrawable.setShaderFactory(new HighlightShaderFactory());
    Drawable[] drawables = {backgroundDrawable, topCircleDrawable};
    background = new LayerDrawable(drawables);
    background.getDrawable(1).setAlpha(0);

    root.setBackgroundDrawable(background);

    // Title
    TextView titleText = new TextView(activity);
    LinearLayout.LayoutParams titleLayoutParams =
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    // These margins are passed as raw pixels, unlike the density-scaled values in the rest of the
    // layout.
    titleLayoutParams.setMargins(10, 20, 10, 10);
    titleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    titleText.setLayoutParams(titleLayoutParams);
    // The local TextView hides the String field of the same name, so the field has to be reached
    // through this.
    titleText.setText(this.titleText);
    titleText.setTextColor(palette.background.textColor);
    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);

    // On Layout with Body and Comment box
    LinearLayout onLayout = new LinearLayout(activity);
    if (horizontalLayout) {
      onLayout.setOrientation(LinearLayout.HORIZONTAL);
    } else {
      onLayout.setOrientation(LinearLayout.VERTICAL);
    }
    onLayout.setGravity(Gravity.CENTER);

    // Padding for all parts around the Body + Comment area
    LinearLayout.LayoutParams onLayoutParams =
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    // Small screens get a 5 dp top margin instead of 20 dp; the side margins are 6 dp either way.
    if (smallScreen) {
      onLayoutParams.setMargins((int) (6 * density), (int) (5 * density),
          (int) (6 * density), 0);
    } else {
      onLayoutParams.setMargins((int) (6 * density), (int) (20 * density),
          (int) (6 * density), 0);
    }

    onLayout.setPadding((int) (5 * density),
        (int) (10 * density), (int) (5 * density),
        (int) (10 * density));

    onLayout.setLayoutParams(onLayoutParams);

    // Body
    TextView body = new TextView(activity);
    body.setText(bodyText);
    body.setTextColor(palette.body.textColor);
    body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

    // Comment box.
    ColorScheme commentScheme = palette.body;
    final int cornerRadius = 8;

    // The box is three stacked round rectangles: index 0 is a solid fill, index 1 a 1 dp border
    // ring, and index 2 the shader-painted content inset by 3 dp.
    ShapeDrawable[] layerDrawables = new ShapeDrawable[3];

    float[] outerRoundRect = new float[8];
    float[] innerRoundRect = new float[8];
    float[] strokeRoundRect = new float[8];

    Arrays.fill(outerRoundRect, cornerRadius * density);
    // Inner radii shrink by their inset so the curves stay concentric; at density 2 the radii are
    // 16 px outer, 10 px for the content 3 dp in, and 14 px for the border's inner edge 1 dp in.
    Arrays.fill(innerRoundRect, outerRoundRect[0] - 3 * density);
    Arrays.fill(strokeRoundRect, outerRoundRect[0] - 1 * density);
    final int paddingDp = 3;
    // Content.
    ShapeDrawable contentDrawable =
        new ShapeDrawable(new RoundRectShape(innerRoundRect, null, null));

    contentDrawable.setShaderFactory(new CommentShaderFactory(commentScheme));
    layerDrawables[2] = contentDrawable;
    // Background.
    ShapeDrawable fillDrawable =
        new ShapeDrawable(new RoundRectShape(outerRoundRect, null, null));
    fillDrawable.getPaint().setColor(commentScheme.fillColor);
    layerDrawables[0] = fillDrawable;
    // Border.
    ShapeDrawable borderDrawable =
        new ShapeDrawable(new RoundRectShape(outerRoundRect, new RectF(
            1 * density, 1 * density, 1 * density, 1 * density),
            strokeRoundRect));
    // The RectF insets the ring's hole by 1 dp on each side, so only a 1 dp band along the edge is
    // painted.
    borderDrawable.setShaderFactory(new BorderShaderFactory());

    layerDrawables[1] = borderDrawable;

    LayerDrawable commentLayerDrawable =
        new LayerDrawable(layerDrawables);
    // This inset matches paddingDp, so the content layer sits inside the 1 dp border with 2 dp of
    // the fill layer showing between them.
    commentLayerDrawable.setLayerInset(2,
        (int) (paddingDp * density), (int) (paddingDp * density),
        (int) (paddingDp * density), (int) (paddingDp * density));
    contentDrawable.setPadding((int) (15 * density), (int) (15 * density),
        (int) (15 * density), (int) (15 * density));
    body.setBackgroundDrawable(commentLayerDrawable);

    LinearLayout.LayoutParams bodyLayoutParams =
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    bodyLayoutParams.setMargins((int) (10 * density), (int) (10 * density),
        (int) (10 * density), (int) (10 * density));

    // In the horizontal layout the body is top-aligned and, with width 0 and weight 1, takes
    // whatever row width the 188 dp button box leaves; in the vertical layout it wraps its text
    // and is centred.
    bodyLayoutParams.gravity = horizontalLayout ? Gravity.TOP : Gravity.CENTER_HORIZONTAL;
    if (horizontalLayout) {
      bodyLayoutParams.width = 0;
      bodyLayoutParams.weight = 1;
    }
    body.setLayoutParams(bodyLayoutParams);
    body.setGravity(Gravity.CENTER);

    // ButtonLayout
    RelativeLayout buttonLayout = new RelativeLayout(activity);
    buttonLayout.setGravity(Gravity.CENTER);
    // Fixed 188 x 150 dp box: the 120 dp yes circle sits top-left and the 80 dp later circle
    // bottom-right, needing 200 dp both across and down, so the two circles overlap.
    LinearLayout.LayoutParams buttonLayoutParams =
        new LinearLayout.LayoutParams((int) (188 * density),
            (int) (150 * density));
    buttonLayoutParams.setMargins((int) (6 * density), (int) (6 * density),
        (int) (6 * density), (int) (6 * density));
    buttonLayout.setLayoutParams(buttonLayoutParams);

    Button yesButton = new Button(activity);
    yesButton.setText(yesText);
    yesButton.setTextColor(palette.yesButton.textColor);
    yesButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    yesButton.setTypeface(yesButton.getTypeface(), Typeface.BOLD);

    View yesButtonOut = createCircleButton(120, yesButton, palette.yesButton.gradient);
    // Registered on the button's view tree observer, so the listener is notified on global layout
    // passes of that tree.
    yesButton.getViewTreeObserver().addOnGlobalLayoutListener(
        new YesButtonLayoutListener(this, yesButton));

    yesButton.setOnClickListener(new YesClickListener(this));

    Button laterButton = new Button(activity);
    laterButton.setText(laterText);
    laterButton.setTextColor(palette.laterButton.textColor);
    // Counts the tab-separated parts of the later text, capped at 3, as the line count for
    // fitting; text with no tab, even empty text, counts as one line.
    int lines =
        Math.min(laterText.split("\t").length, 3);
    float textSize =
        cmn.TextSizer.fitTextSize(laterText, 80, 80, lines, 16, laterButton.getPaint());
    laterButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    laterButton.setTypeface(yesButton.getTypeface(), Typeface.BOLD);

    View laterButtonOut = createCircleButton(80, laterButton, palette.laterButton.gradient);
    laterButton.setOnClickListener(new LaterClickListener(this));

    RelativeLayout.LayoutParams yesButtonLayout =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    RelativeLayout.LayoutParams laterButtonLayout =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    yesButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    laterButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    yesButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    laterButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    yesButtonOut.setLayoutParams(yesButtonLayout);
    laterButtonOut.setLayoutParams(laterButtonLayout);

    // The later button is added first, so the yes button added after it is drawn on top where the
    // circles overlap.
    buttonLayout.addView(laterButtonOut);
    buttonLayout.addView(yesButtonOut);

    // Add to Views to our Layout
    onLayout.addView(body);
    onLayout.addView(buttonLayout);

    // When proguardConfigured is false, the title is replaced with a configuration warning and the
    // body row with its buttons is never added, so only that message shows.
    if (!SdkManager.getInstance().proguardConfigured) {
      titleText
          .setText("AppLift SDK requires changes to your proguard config "
              + "as detailed in the documentation!");
      root.addView(titleText);
    } else {
      root.addView(titleText);
      root.addView(onLayout);
    }
    activity.setContentView(root);
    root.invalidate();

    // Recorded after the content view is set, so the window checked in onKeyDown counts from when
    // the screen was built.
    startTime = SystemClock.elapsedRealtime();
  }

  @Override
  public final boolean onKeyDown(int keyCode) {
    // Returns true only for the back key within 1500 ms of startTime; other keys, and back presses
    // after that window, return false.
    return keyCode == KeyEvent.KEYCODE_BACK
        && SystemClock.elapsedRealtime() < startTime + 1500;
  }
}
