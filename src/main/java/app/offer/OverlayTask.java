/*
 * Runs one of several jobs chosen by taskId. The overlay job reads the stored active offer and
 * removes the card when there is no unsilenced offer, when MainActivity is resumed, or when
 * overlay permission is missing. Otherwise it builds the floating card once, on first show, and
 * then fills its text views on every run through the OverlayHolder saved in OverlayViews.current.
 * The attached view, the holder and dismissTask live as static state in OverlayViews, and the
 * card's buttons get OverlayActionListener instances that end the offer and dismiss it. The other
 * branches hand work to a one-thread executor or, on Android 13 and later, do the locale work once
 * per install, guarded by a component's enabled state.
 */
package app.offer;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrinor.captain.MainActivity;
import com.garrinor.captain.R;

import i.c0_2;

import j0.b0_2;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import result.Result;
import kotlin.Unit;

/* One task whose taskId picks what runs:
 * 0 shows or updates the offer overlay (or removes it),
 * 1 runs task 2 on a background thread,
 * any other syncs the app's locales with the system. */
public final class OverlayTask implements Runnable {

  /**
   * Used for system services and for loading the offer. Case 1 passes it unchanged to the
   * background task.
   */
  public final Context context;
  /**
   * 0 builds or updates the overlay, 1 hands off to a new OverlayTask with id 2, and 2 calls
   * f1.f_2.t. Every other value takes the default branch.
   */
  public final int taskId;

  public OverlayTask(Context context, int taskId) {
    this.taskId = taskId;
    this.context = context;
  }

  @Override
  public final void run() {
    Context context = this.context;
    switch (taskId) {
      case 0:
        // The handler is used only after a successful addView, to queue dismissTask.
        Handler handler = OverlayViews.handler;
        ActiveOffer active = OfferNotifier.secondary.loadActiveOffer(context);
        // A silenced offer counts as no offer, so silencing hides the card on the next run instead
        // of refreshing it.
        if (active != null && active.silenced) {
          active = null;
        }
        // All three must hold: there is an unsilenced offer, MainActivity's resumed flag is false,
        // and the app may draw over other apps. If any fails, a card already on screen is removed.
        boolean shouldShow = active != null && !MainActivity.resumed && Settings.canDrawOverlays(context);
        if (!shouldShow) {
          OverlayViews.dismiss();
          return;
        }
        // Screen and lock checks apply only before the first show, so a card already on screen
        // keeps being updated after the screen turns off or locks. A missing PowerManager counts
        // as not interactive, while a missing KeyguardManager counts as unlocked.
        if (OverlayViews.overlayView == null) {
          PowerManager powerManager = context.getSystemService(PowerManager.class);
          KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
          if (powerManager == null || !powerManager.isInteractive() || (keyguardManager != null && keyguardManager.isKeyguardLocked())) {
            OverlayViews.dismiss();
            return;
          }
        }
        // The card is built only when none is attached. Later runs skip straight to the text
        // update and reuse the saved views.
        if (OverlayViews.overlayView == null) {
          boolean shown = false;
          WindowManager wm = context.getSystemService(WindowManager.class);
          if (wm != null) {
            // The formatter's context supplies colors, sizes and views. The same formatter is kept
            // in the holder, so later text updates use it too.
            final OfferTextFormatter formatter = new OfferTextFormatter(context);
            final Context uiContext = (Context) formatter.context;
            int primary = uiContext.getColor(R.color.garrinor_primary);
            int onPrimary = uiContext.getColor(R.color.garrinor_on_primary);
            int surface = uiContext.getColor(R.color.garrinor_surface);
            int text = uiContext.getColor(R.color.garrinor_text);
            int textSecondary = uiContext.getColor(R.color.garrinor_text_secondary);
            // One radius is shared by the card and the header's top corners, so their edges line
            // up.
            float radius = OverlayViews.dp(uiContext, 20);
            LinearLayout overlay = new LinearLayout(uiContext);
            overlay.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable card = new GradientDrawable();
            card.setCornerRadius(radius);
            card.setColor(surface);
            overlay.setBackground(card);
            // Clipping to the outline keeps child backgrounds, such as the header, inside the
            // rounded card.
            overlay.setClipToOutline(true);
            overlay.setElevation(OverlayViews.dp(uiContext, 12));
            overlay.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            // A polite live region lets screen readers announce text changes made by later updates
            // without cutting off current speech.
            overlay.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
            LinearLayout header = new LinearLayout(uiContext);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            GradientDrawable headerBg = new GradientDrawable();
            // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left. Only
            // the top two are rounded, so the header sits flush in the card's top edge with a
            // square bottom.
            headerBg.setCornerRadii(new float[] {radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f});
            headerBg.setColor(primary);
            header.setBackground(headerBg);
            int headerPadding = OverlayViews.dp(uiContext, 16);
            header.setPadding(headerPadding, headerPadding, headerPadding, headerPadding);
            ImageView headerMark = new ImageView(uiContext);
            headerMark.setImageResource(R.drawable.ic_stat_garrinor);
            // The icon is tinted primary on an onPrimary circle, the reverse of the header's own
            // colors.
            headerMark.setImageTintList(ColorStateList.valueOf(primary));
            GradientDrawable markBg = new GradientDrawable();
            markBg.setShape(GradientDrawable.OVAL);
            markBg.setColor(onPrimary);
            headerMark.setBackground(markBg);
            int markPadding = OverlayViews.dp(uiContext, 8);
            headerMark.setPadding(markPadding, markPadding, markPadding, markPadding);
            // The mark is decorative, so it is hidden from screen readers.
            headerMark.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            header.addView(headerMark, new LinearLayout.LayoutParams(OverlayViews.dp(uiContext, 40), OverlayViews.dp(uiContext, 40)));
            LinearLayout headerText = new LinearLayout(uiContext);
            headerText.setOrientation(LinearLayout.VERTICAL);
            // Title and price start empty. Their text is set in the update step after the card is
            // attached.
            TextView title = OverlayViews.textView(uiContext, 16.0f, 600, onPrimary);
            /* Marks the title as a heading for screen readers. */
            new b0_2(R.id.tag_accessibility_heading, Boolean.class, 0, 28, 2).f(title, Boolean.TRUE);
            headerText.addView(title);
            TextView price = OverlayViews.textView(uiContext, 24.0f, 700, onPrimary);
            // The price follows the locale's text direction rather than the direction guessed from
            // its first characters.
            price.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            headerText.addView(price);
            // Width 0 with weight 1 lets the text column take all the header width left after the
            // mark and its start margin.
            LinearLayout.LayoutParams headerTextParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            headerTextParams.setMarginStart(OverlayViews.dp(uiContext, 12));
            header.addView(headerText, headerTextParams);
            overlay.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout body = new LinearLayout(uiContext);
            body.setOrientation(LinearLayout.VERTICAL);
            int bodyPadding = OverlayViews.dp(uiContext, 16);
            body.setPadding(bodyPadding, OverlayViews.dp(uiContext, 12), bodyPadding, 0);
            TextView itemTitle = OverlayViews.textView(uiContext, 16.0f, 700, text);
            // At most two lines, so a long item name cannot stretch the card.
            itemTitle.setMaxLines(2);
            body.addView(itemTitle);
            TextView km = OverlayViews.textView(uiContext, 14.0f, 400, textSecondary);
            LinearLayout.LayoutParams kmParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            kmParams.topMargin = OverlayViews.dp(uiContext, 4);
            body.addView(km, kmParams);
            TextView earnings = OverlayViews.textView(uiContext, 14.0f, 600, text);
            LinearLayout.LayoutParams earningsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            earningsParams.topMargin = OverlayViews.dp(uiContext, 8);
            body.addView(earnings, earningsParams);
            overlay.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout actions = new LinearLayout(uiContext);
            actions.setOrientation(LinearLayout.HORIZONTAL);
            int actionPadding = OverlayViews.dp(uiContext, 16);
            actions.setPadding(actionPadding, OverlayViews.dp(uiContext, 16), actionPadding, actionPadding);
            // Listeners get the application context rather than the view-building context. That is
            // why OverlayActionListener adds NEW_TASK when starting the activity.
            final Context appContext = uiContext.getApplicationContext();
            View open = OverlayViews.actionButton(uiContext, formatter.resourceString(R.string.offer_action_open), primary, onPrimary);
            open.setOnClickListener(new OverlayActionListener(appContext, 0));
            // Both buttons use width 0 and weight 1, so they split the row evenly. The start
            // margin on the second button is the gap between them.
            actions.addView(open, new LinearLayout.LayoutParams(0, OverlayViews.dp(uiContext, 48), 1.0f));
            View silence = OverlayViews.actionButton(uiContext, formatter.resourceString(R.string.offer_action_silence), uiContext.getColor(R.color.garrinor_secondary_fill), text);
            silence.setOnClickListener(new OverlayActionListener(appContext, 1));
            LinearLayout.LayoutParams silenceParams = new LinearLayout.LayoutParams(0, OverlayViews.dp(uiContext, 48), 1.0f);
            silenceParams.setMarginStart(OverlayViews.dp(uiContext, 8));
            actions.addView(silence, silenceParams);
            overlay.addView(actions, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The holder keeps the formatter and text views so later runs can change text without
            // rebuilding. It is stored before addView is tried.
            OverlayHolder next = new OverlayHolder();
            next.formatter = formatter;
            next.titleView = title;
            next.priceView = price;
            next.itemTitleView = itemTitle;
            next.kmView = km;
            next.earningsView = earnings;
            OverlayViews.current = next;
            // The card is the screen width less dp(32), capped at dp(400). For example, on a
            // 1080-pixel screen where dp(32)=96 and dp(400)=1200, width = min(984, 1200) = 984.
            int width = Math.min(uiContext.getResources().getDisplayMetrics().widthPixels - OverlayViews.dp(uiContext, 32), OverlayViews.dp(uiContext, 400));
            // TYPE_APPLICATION_OVERLAY is required for app overlays from Android 8.0, and
            // TYPE_PHONE is used before that. NOT_FOCUSABLE leaves key input with the app
            // underneath, and NOT_TOUCH_MODAL passes touches outside the card to the windows
            // behind it.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    width,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.CENTER;
            lp.windowAnimations = android.R.style.Animation_Dialog;
            lp.setTitle(formatter.resourceString(R.string.offer_new));
            /* When adding fails, the error is logged and the overlay counts as not shown. */
            Object addResult;
            try {
                wm.addView(overlay, lp);
                addResult = Result.constructor_impl(Unit.INSTANCE);
            } catch (Throwable e) {
                addResult = androidx.datastore.preferences.protobuf.c_2.c(e);
            }
            Throwable addViewFailure = Result.exceptionOrNull_impl(addResult);
            if (addViewFailure != null) {
                Log.w("GarrinorOverlay", "addView", addViewFailure);
            }
            // Only a successful add records the view. After a failure, overlayView stays null and
            // the next run tries a full rebuild.
            if (Result.isSuccess_impl(addResult)) {
                OverlayViews.overlayView = overlay;
                // Removing before posting leaves at most one pending dismissTask from this path.
                handler.removeCallbacks(OverlayViews.dismissTask);
                handler.post(OverlayViews.dismissTask);
                addResult = Boolean.TRUE;
            }
            // Turns the add result into a flag. A stored failure gives false, and success gives
            // the TRUE set just above.
            Object shownResult = Result.constructor_impl(addResult);
            shown = (Boolean) (Result.isFailure_impl(shownResult) ? Boolean.FALSE : shownResult);
          }
          // Without an attached card there is nothing to fill, so no text is set.
          if (!shown) {
            return;
          }
        }
        // Reached after a fresh build and on every later run while the card is shown. This is
        // where each offer update changes the visible text.
        OverlayHolder holder = OverlayViews.current;
        if (holder == null) {
          return;
        }
        OfferTextFormatter formatter = (OfferTextFormatter) holder.formatter;
        ((TextView) holder.titleView).setText(formatter.titleText(active));
        OverlayViews.setText((TextView) holder.priceView, formatter.priceText(active));
        TextView itemTitle = (TextView) holder.itemTitleView;
        String body = formatter.bodyText(active);
        // bodyText may return null, and then the offer's fallbackBody is shown instead.
        OverlayViews.setText(itemTitle, body == null ? active.fallbackBody : body);
        OverlayViews.setText((TextView) holder.kmView, formatter.kmSubtitle(active));
        View view = OverlayViews.overlayView;
        if (view != null) {
            // The content description repeats the title, so the card is announced by the offer
            // title.
            view.setContentDescription(formatter.titleText(active));
        }
        // Runs after all texts are set, so it sees the new content.
        OverlayViews.refresh(context);
        return;
      case 1:
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        // The executor has no core threads, one maximum thread and zero keep-alive, so its worker
        // ends once the queued task is done.
        new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, queue).execute(new OverlayTask(context, 2));
        return;
      case 2:
        f1.f_2.t(context, new f1.d_2(), f1.f_2.a, false);
        return;
      default:
        // Locale work runs only on Android 13 and later. On older versions only the flag at the
        // end is set.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
            // The component's enabled state marks the work as done. Once it is ENABLED, later
            // runs skip this block. The default state does not count as enabled.
            if (context.getPackageManager().getComponentEnabledSetting(componentName)
                    != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                f0.d_2 requestedLocales;
                if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                    // Walks the weak references in i.p.k, skipping cleared ones, and takes
                    // LOCALE_SERVICE from the first entry whose context o is non-null. If none has
                    // one, f0.d_2.b is used.
                    Object localeManager = null;
                    q.f_2 delegates = i.p.k;
                    q.a_2 delegateIterator = new q.a_2(delegates);
                    while (delegateIterator.hasNext()) {
                        i.p delegate = (i.p) ((WeakReference) delegateIterator.next()).get();
                        if (delegate == null) {
                            continue;
                        }
                        Context delegateContext = ((c0_2) delegate).o;
                        if (delegateContext != null) {
                            localeManager = delegateContext.getSystemService(Context.LOCALE_SERVICE);
                            break;
                        }
                    }
                    if (localeManager != null) {
                        LocaleList localeList = i.m_2.a(localeManager);
                        requestedLocales = new f0.d_2(new f0.e_2(localeList));
                    } else {
                        requestedLocales = f0.d_2.b;
                    }
                } else {
                    requestedLocales = i.p.g;
                    if (requestedLocales == null) {
                        requestedLocales = f0.d_2.b;
                    }
                }
                // The value from y.c_2.f is written to the locale service only when the list read
                // above is empty. A non-empty list is left unchanged.
                if (requestedLocales.a.a.isEmpty()) {
                    String resolved = y.c_2.f(context);
                    Object localeService = context.getSystemService(Context.LOCALE_SERVICE);
                    if (localeService != null) {
                        i.m_2.b(localeService, i.l_2.a(resolved));
                    }
                }
                // DONT_KILL_APP: marking the component does not restart the process.
                context.getPackageManager().setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        }
        // Set on every path through this branch: on older versions, after the component check, and
        // when it finds the component already enabled.
        i.p.j = true;
        return;
    }
  }
}
