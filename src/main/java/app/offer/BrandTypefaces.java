package app.offer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.fonts.FontFamily;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

/**
 * Loads the bundled brand typefaces for native views and caches one instance per weight.
 *
 * From API 29 the Noto Sans Arabic UI face is used first, with a variable Plus Jakarta Sans at the
 * requested weight as a custom fallback and the system sans-serif after that. Below API 29 only
 * Noto Sans Arabic UI is loaded. If loading fails, the default system typeface is used.
 */
public abstract class BrandTypefaces {

    /**
     * Read and written in getBrandTypeface only while holding the map's own lock.
     */
    public static final HashMap<Integer, Typeface> typefaceCache = new HashMap<>();

    /** Returns the brand typeface for a weight, building it once and caching it. */
    public static Typeface getBrandTypeface(Context context, int weight) {
        // Loading happens under the lock, so concurrent callers wait instead of building the same
        // weight twice, even when they ask for different weights.
        synchronized (typefaceCache) {
            Typeface typeface = typefaceCache.get(weight);
            if (typeface == null) {
                typeface = loadBrandTypeface(context.getApplicationContext(), weight);
                // A system fallback from a failed load is cached as well, so that weight is not
                // retried.
                typefaceCache.put(weight, typeface);
            }
            return typeface;
        }
    }

    public static Typeface loadBrandTypeface(Context appContext, int weight) {
        Typeface loaded;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FontPlatformApi.requireFontsApi();
                FontPlatformApi.requireVariableFonts();
                AssetManager assets = appContext.getAssets();
                // 700 and above is Bold, 600 to 699 is SemiBold, and anything lower is Regular.
                // For example, 650 selects SemiBold.
                String uiAssetName = weight >= 700 ? "NotoSansArabicUI-Bold.ttf"
                        : weight >= 600 ? "NotoSansArabicUI-SemiBold.ttf"
                        : "NotoSansArabicUI-Regular.ttf";
                FontFamily uiFamily = FontPlatformApi.newFontFamilyBuilder(
                                FontPlatformApi.newFontBuilder(assets,
                                        "flutter_assets/packages/design_system/assets/fonts/" + uiAssetName)
                                        .build())
                        .build();
                FontPlatformApi.requireFontsApi();
                FontPlatformApi.requireVariableFonts();
                FontFamily variableFamily = FontPlatformApi.newFontFamilyBuilder(
                                FontPlatformApi.newBrandFontBuilder(appContext.getAssets())
                                        .setFontVariationSettings("'wght' " + weight)
                                        .setWeight(weight)
                                        .build())
                        .build();
                FontPlatformApi.requireFallbackApi();
                // Lookup order is Noto Sans Arabic UI, then the variable face, then system
                // sans-serif.
                Typeface.CustomFallbackBuilder builder = FontPlatformApi.applySansFallback(
                        FontPlatformApi.newFallbackBuilder(uiFamily).addCustomFallback(variableFamily));
                FontPlatformApi.requireStyleApi();
                // A weight that FontStyle rejects throws here and ends in the system fallback.
                loaded = builder.setStyle(FontPlatformApi.newFontStyle(weight)).build();
            } else {
                AssetManager assets = appContext.getAssets();
                String uiAssetName = weight >= 700 ? "NotoSansArabicUI-Bold.ttf"
                        : weight >= 600 ? "NotoSansArabicUI-SemiBold.ttf"
                        : "NotoSansArabicUI-Regular.ttf";
                // Below API 29 only the three static weights exist, so 500 and 300 both load
                // Regular.
                loaded = Typeface.createFromAsset(assets,
                        "flutter_assets/packages/design_system/assets/fonts/" + uiAssetName);
            }
        } catch (Throwable t) {
            Log.w("CourierFonts", "brand font unavailable, using the system font", t);
            // 600 and above becomes bold. For example, 650 is bold and 500 is normal.
            loaded = Typeface.create(Typeface.DEFAULT, weight >= 600 ? Typeface.BOLD : Typeface.NORMAL);
        }
        return loaded;
    }

}
