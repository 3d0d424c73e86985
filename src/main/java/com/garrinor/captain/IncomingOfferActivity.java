/*
 * Shows a full-screen offer prompt that can appear over the lock screen and wake the display. The
 * layout is built in code: a header with spinner rings, logo, title and pay, a body with place,
 * distances and countdown, and a footer with Open and Silence buttons. bindOffer loads the stored
 * offer from OfferNotifier.secondary and fills the views, and it runs from onCreate, onResume,
 * onNewIntent and the static refreshOffer. A static weak reference lets static callers reach the
 * shown instance. onResume starts the ring animator and posts refreshTask, and onPause stops both.
 */
package com.garrinor.captain;

import app.offer.ActiveOffer;
import app.offer.BrandTypefaces;
import app.offer.CutoutCompat;
import app.offer.EdgeToEdgeCompat;
import app.offer.LocaleHelper;
import app.offer.LockScreenCompat;
import app.offer.OfferButtonListener;
import app.offer.OfferInsetsListener;
import app.offer.OfferNotifier;
import app.offer.OfferTextFormatter;
import app.offer.RefreshTask;
import app.offer.SpinnerAnimationListener;
import app.offer.SpinnerView;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;

import kotlin.Pair;

public final class IncomingOfferActivity extends Activity {

  /** The instance currently on screen; cleared when it is destroyed. */
  @Nullable public static volatile WeakReference<IncomingOfferActivity> activeInstance;

  @NonNull
  public final Handler handler = new Handler(Looper.getMainLooper());

  public TextView titleView;
  public TextView payView;
  public TextView placeView;
  public TextView distancesView;
  public TextView countdownView;
  public Button silenceButton;
  public SpinnerView ringsView;
  public ActiveOffer currentOffer;

  @NonNull
  public final RefreshTask refreshTask = new RefreshTask(0, this);

  @Override
  public final void attachBaseContext(@NonNull Context newBase) {
    // The context from LocaleHelper.createLocalizedContext replaces newBase, so every resource and
    // string lookup in this activity goes through it.
    super.attachBaseContext(LocaleHelper.createLocalizedContext(newBase));
  }

  /**
   * The animators have a null target because StateListAnimator sets the button as their target
   * when attached. The result scales both axes to scale over 120 ms, for example 0.97 while
   * pressed and 1.0 on release.
   */
  public static AnimatorSet createPressAnimator(float scale) {
    AnimatorSet animatorSet = new AnimatorSet();
    ObjectAnimator scaleX = ObjectAnimator.ofFloat(null, View.SCALE_X, scale);
    ObjectAnimator scaleY = ObjectAnimator.ofFloat(null, View.SCALE_Y, scale);
    animatorSet.playTogether(scaleX, scaleY);
    animatorSet.setDuration(120);
    return animatorSet;
  }

  @NonNull
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());

  /** The shown instance, if any, rebinds to the stored offer. */
  public static void refreshOffer() {
    // Copying the field to a local keeps the null check and get() on one reference even if
    // onDestroy clears the field meanwhile.
    WeakReference<IncomingOfferActivity> ref = activeInstance;
    IncomingOfferActivity shown = ref == null ? null : ref.get();
    if (shown != null) {
      shown.bindOffer();
    }
  }

  /** The shown instance, if any, closes. */
  public static void dismissFromDart() {
    WeakReference<IncomingOfferActivity> ref = activeInstance;
    IncomingOfferActivity shown = ref == null ? null : ref.get();
    if (shown != null) {
      shown.finish();
    }
  }

  public final int dp(int value) {
    // The cast truncates toward zero. At density 2.625, dp(10) is 26.25, which becomes 26 px.
    return (int) (value * getResources().getDisplayMetrics().density);
  }

  public static void setTextOrHide(@NonNull TextView textView, @Nullable String text) {
    textView.setText(text);
    // Null or empty text sets the view to GONE, so it takes no layout space and the neighbouring
    // margins close up.
    textView.setVisibility((text == null || text.length() == 0) ? View.GONE : View.VISIBLE);
  }

  public final void updateCountdown() {
    ActiveOffer offer = currentOffer;
    // Nothing happens until bindOffer has stored an offer.
    if (offer == null) {
      return;
    }
    Long expiresMs = offer.expiresMs;
    if (expiresMs == null) {
      countdownView.setVisibility(View.GONE);
    } else {
      // timeLeftText returns the display text and an urgency flag. The flag switches the colour to
      // the error colour.
      Pair<String, Boolean> timeLeft = offerText.timeLeftText(expiresMs, System.currentTimeMillis());
      String timeLeftText = timeLeft.getFirst();
      boolean urgent = timeLeft.getSecond();
      countdownView.setVisibility(View.VISIBLE);
      countdownView.setText(timeLeftText);
      countdownView.setTextColor(getColor(urgent ? R.color.garrinor_error : R.color.garrinor_text));
    }
    // The expiry check runs even when expiresMs is null and the countdown is hidden, because it
    // uses offer.expiryMs(). The clock is read again here. Once the offer is past expiry, the
    // stored offer is cleared and the screen closes.
    if (System.currentTimeMillis() >= offer.expiryMs()) {
      OfferNotifier.secondary.clearOffer(this);
      finish();
    }
  }

  public final void bindOffer() {
    // Refresh calls that arrive while the activity is closing are ignored.
    if (isFinishing()) {
      return;
    }
    ActiveOffer offer = OfferNotifier.secondary.loadActiveOffer(this);
    // With no stored offer there is nothing to show, so the screen closes.
    if (offer == null) {
      finish();
      return;
    }
    boolean silenced = offer.silenced;
    currentOffer = offer;
    // The same title is set as the window title and as the header text.
    setTitle(offerText.titleText(offer));
    titleView.setText(offerText.titleText(offer));
    setTextOrHide(payView, offerText.priceText(offer));
    String place = offerText.bodyText(offer);
    // fallbackBody replaces only a null body. An empty body is kept and hides placeView.
    if (place == null) {
      place = offer.fallbackBody;
    }
    setTextOrHide(placeView, place);
    setTextOrHide(distancesView, offerText.kmSubtitle(offer));
    // Disable the Silence action altogether if the user has already silenced the offer.
    silenceButton.setEnabled(!silenced);
    silenceButton.setText(offerText.resourceString(silenced ? R.string.offer_silenced : R.string.offer_action_silence));
    // Runs last, so the expiry check uses the offer just loaded. It may finish the activity.
    updateCountdown();
  }

  public final TextView createTextView(float textSize, int weight, int color) {
    TextView textView = new TextView(this);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    // weight selects the brand typeface, for example 700 for the title and 400 for distances.
    textView.setTypeface(BrandTypefaces.getBrandTypeface(this, weight));
    textView.setTextColor(color);
    textView.setGravity(Gravity.CENTER);
    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    return textView;
  }

  public final Button createButton(int fillColor, int textColor, String label) {
    Button button = new Button(this);
    button.setText(label);
    button.setAllCaps(false);
    button.setTypeface(BrandTypefaces.getBrandTypeface(this, 600));
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
    int stateEnabled = android.R.attr.state_enabled;
    // The first matching state set wins. {-state_enabled} matches a disabled button, so the
    // Silence button turns the disabled colour once silenced. The empty set matches everything
    // else, so it must come last.
    button.setTextColor(new ColorStateList(
        new int[][]{new int[]{-stateEnabled}, new int[0]},
        new int[]{getColor(R.color.garrinor_text_disabled), textColor}));
    // TextView and View each keep their own minimum height. Both are set to 48dp so neither bound
    // falls below it.
    button.setMinHeight(dp(48));
    button.setMinimumHeight(dp(48));
    button.setPadding(dp(16), dp(8), dp(16), dp(8));
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setCornerRadius(dp(10));
    gradientDrawable.setColor(fillColor);
    button.setBackground(gradientDrawable);
    StateListAnimator stateListAnimator = new StateListAnimator();
    // The pressed spec comes first because StateListAnimator plays the first match. The empty-set
    // spec is the fallback that scales back to 1.
    stateListAnimator.addState(new int[]{android.R.attr.state_pressed}, createPressAnimator(0.97f));
    stateListAnimator.addState(new int[0], createPressAnimator(1.0f));
    button.setStateListAnimator(stateListAnimator);
    return button;
  }

  /** Rebinds to the current offer when the activity is brought forward again. */
  @Override
  public final void onNewIntent(@NonNull Intent intent) {
    super.onNewIntent(intent);
    // getIntent then returns the intent that brought the activity forward, not the one that
    // created it.
    setIntent(intent);
    bindOffer();
  }

  @Override
  public final void onResume() {
    super.onResume();
    bindOffer();
    SpinnerView spinnerView = ringsView;
    // Starts the rings only when animations are enabled and no animator is running. It goes 0 to 1
    // linearly over 1800 ms, repeating forever, and the listener passes each frame to the spinner.
    // onPause cancels the animator and nulls it, so the next resume starts a fresh one.
    if (spinnerView.animationsEnabled && spinnerView.animator == null) {
      ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
      animator.setDuration(1800L);
      animator.setRepeatCount(ValueAnimator.INFINITE);
      animator.setInterpolator(new LinearInterpolator());
      animator.addUpdateListener(new SpinnerAnimationListener(spinnerView));
      animator.start();
      spinnerView.animator = animator;
    }
    // Removing before posting stops repeated resumes from queuing duplicate refreshes.
    handler.removeCallbacks(refreshTask);
    handler.post(refreshTask);
  }

  @Override
  public final void onPause() {
    // No refreshes are posted while the activity is paused.
    handler.removeCallbacks(refreshTask);
    SpinnerView spinnerView = ringsView;
    ValueAnimator animator = spinnerView.animator;
    if (animator != null) {
      animator.cancel();
    }
    spinnerView.animator = null;
    super.onPause();
  }

  @Override
  public final void onDestroy() {
    WeakReference<IncomingOfferActivity> weakReference = activeInstance;
    // The field is cleared only if it still points to this instance. A newer instance that
    // registered in its own onCreate stays reachable after an older one is destroyed.
    if ((weakReference == null ? null : weakReference.get()) == this) {
      activeInstance = null;
    }
    super.onDestroy();
  }

  public final LinearLayout.LayoutParams createTopMarginParams(int topMarginDp) {
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.topMargin = dp(topMarginDp);
    return layoutParams;
  }

  public LinearLayout header;
  public LinearLayout body;
  public LinearLayout footer;

  /**
   * In onCreate this gets an empty Rect for the base padding, and OfferInsetsListener is attached
   * to the root later. The header adds the side and top insets, the body only the side insets, and
   * the footer the side and bottom insets. At density 2 with a top inset of 63 px, the header's
   * top padding is 64 + 63 = 127 px.
   */
  public final void applyPadding(@NonNull Rect insets) {
    // We want a fixed minimum padding to be "north" of actual insets
    // (avoiding e.g. status bar overlap).
    header.setPadding(dp(24) + insets.left, dp(32) + insets.top, dp(24) + insets.right, dp(32));
    body.setPadding(dp(24) + insets.left, dp(24), dp(24) + insets.right, dp(16));
    footer.setPadding(dp(16) + insets.left, dp(8), dp(16) + insets.right, dp(16) + insets.bottom);
  }

  public OfferTextFormatter offerText;

  @Override
  public final void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // From O_MR1 on, LockScreenCompat is used; older versions get the equivalent window flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      LockScreenCompat.setShowWhenLocked(this);
      LockScreenCompat.setTurnScreenOn(this);
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
          | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
    // Keep the screen awake while the offer is in front.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    offerText = new OfferTextFormatter(this);

    int primary = getColor(R.color.garrinor_primary);
    int onPrimary = getColor(R.color.garrinor_on_primary);
    int surface = getColor(R.color.garrinor_surface);
    int text = getColor(R.color.garrinor_text);
    int textSecondary = getColor(R.color.garrinor_text_secondary);

    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setBackgroundColor(surface);

    ScrollView scroll = new ScrollView(this);
    scroll.setFillViewport(true);
    scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);

    LinearLayout content = new LinearLayout(this);
    content.setOrientation(LinearLayout.VERTICAL);

    // Header: primary fill with rings animation
    LinearLayout headerLayout = new LinearLayout(this);
    headerLayout.setOrientation(LinearLayout.VERTICAL);
    headerLayout.setGravity(Gravity.CENTER);
    headerLayout.setBackgroundColor(primary);
    header = headerLayout;

    FrameLayout sigilHolder = new FrameLayout(this);
    // Spinner rings
    SpinnerView ringsSpinner = new SpinnerView(this, onPrimary, dp(64) / 2f);
    ringsView = ringsSpinner;
    sigilHolder.addView(ringsSpinner, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    // Logo in a round badge
    ImageView sigil = new ImageView(this);
    sigil.setImageResource(R.drawable.ic_stat_garrinor);
    sigil.setImageTintList(ColorStateList.valueOf(primary));
    sigil.setScaleType(ImageView.ScaleType.FIT_CENTER);
    GradientDrawable sigilBg = new GradientDrawable();
    sigilBg.setShape(GradientDrawable.OVAL);
    sigilBg.setColor(onPrimary);
    sigil.setBackground(sigilBg);
    int padOffset = dp(16);
    sigil.setPadding(padOffset, padOffset, padOffset, padOffset);
    // The logo is decorative, so screen readers skip it.
    sigil.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    FrameLayout.LayoutParams sigilLp = new FrameLayout.LayoutParams(dp(64), dp(64), Gravity.CENTER);
    sigilHolder.addView(sigil, sigilLp);

    LinearLayout.LayoutParams sigilBlockLp = new LinearLayout.LayoutParams(dp(160), dp(160));
    header.addView(sigilHolder, sigilBlockLp);

    titleView = createTextView(24f, 700, onPrimary);
    ViewCompat.setAccessibilityHeading(titleView, true);
    LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    titleLp.topMargin = dp(16);
    header.addView(titleView, titleLp);

    payView = createTextView(28f, 700, onPrimary);
    payView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
    LinearLayout.LayoutParams payLp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    payLp.topMargin = dp(4);
    header.addView(payView, payLp);

    // Height 0 with weight 1 lets the header take whatever height is left in content. Because the
    // scroll view fills its viewport, the header grows on tall screens.
    content.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

    // Body block
    LinearLayout bodyLayout = new LinearLayout(this);
    bodyLayout.setOrientation(LinearLayout.VERTICAL);
    bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    body = bodyLayout;

    placeView = createTextView(18f, 700, text);
    body.addView(placeView, createTopMarginParams(0));

    distancesView = createTextView(14f, 400, textSecondary);
    body.addView(distancesView, createTopMarginParams(8));

    countdownView = createTextView(16f, 600, text);
    body.addView(countdownView, createTopMarginParams(12));

    content.addView(body, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    scroll.addView(content, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    // The scroll view takes the remaining height, so the footer buttons stay pinned at the bottom
    // while header and body scroll.
    root.addView(scroll, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

    // Footer block
    LinearLayout footerLayout = new LinearLayout(this);
    footerLayout.setOrientation(LinearLayout.VERTICAL);
    footer = footerLayout;

    Button openBtn = createButton(primary, onPrimary, offerText.resourceString(R.string.offer_action_open));
    openBtn.setOnClickListener(new OfferButtonListener(0, this));
    footer.addView(openBtn, createTopMarginParams(0));

    String silenceLabel = offerText.resourceString(R.string.offer_action_silence);
    Button silenceBtn = createButton(getColor(R.color.garrinor_secondary_fill), text, silenceLabel);
    silenceBtn.setOnClickListener(new OfferButtonListener(1, this));
    silenceButton = silenceBtn;
    footer.addView(silenceBtn, createTopMarginParams(8));

    root.addView(footer, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    // Base padding before any real insets arrive.
    applyPadding(new Rect());

    setContentView(root);

    // Lay the content out edge to edge behind the system bars.
    Window window = getWindow();
    // From R on, EdgeToEdgeCompat configures the window. Older versions use layout flags, adding
    // the light navigation bar flag from O.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      EdgeToEdgeCompat.setEdgeToEdge(window);
    } else {
      int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
      }
      window.getDecorView().setSystemUiVisibility(flags);
    }
    // Below VANILLA_ICE_CREAM, the bar colours are set here: a transparent status bar, and the
    // surface colour for the navigation bar from O on.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      window.setStatusBarColor(Color.TRANSPARENT);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        window.setNavigationBarColor(getColor(R.color.garrinor_surface));
      }
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      // The cutout mode is set on the attributes object and written back with setAttributes so the
      // window applies it.
      WindowManager.LayoutParams attributes = window.getAttributes();
      CutoutCompat.setCutoutMode(attributes);
      window.setAttributes(attributes);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      WindowInsetsController insetsController = window.getInsetsController();
      if (insetsController != null) {
        EdgeToEdgeCompat.setBarAppearance(insetsController);
      }
    }
    root.setOnApplyWindowInsetsListener(new OfferInsetsListener(this));
    // Asks for an insets dispatch so the listener sets padding from the real insets.
    root.requestApplyInsets();

    // Registered before bindOffer, so static callers can reach this instance even if bindOffer
    // finishes it at once.
    activeInstance = new WeakReference<>(this);
    bindOffer();

  }
}
