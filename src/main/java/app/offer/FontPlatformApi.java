/*
 * Wraps API 29 constructors and builder calls in static methods so callers can build fonts,
 * fallback typefaces and image readers in one place. BrandTypefaces chains them: a Font.Builder
 * from an asset, then a FontFamily.Builder, then a CustomFallbackBuilder with sans-serif as the
 * system fallback, then a FontStyle for the requested weight. The require methods do nothing when
 * called.
 */
package app.offer;

import android.content.res.AssetManager;
import android.graphics.ImageFormat;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;

/**
 * Thin static wrappers around font, insets and image reader APIs that exist from API 29.
 */
public abstract class FontPlatformApi {

    /** Insets with only a bottom edge. */
    public static Insets createBottomInsets(int bottom) {
        return Insets.of(0, 0, 0, bottom);
    }

    /** Falls back to the system `sans-serif` family. */
    public static Typeface.CustomFallbackBuilder applySansFallback(Typeface.CustomFallbackBuilder builder) {
        // setSystemFallback returns the same builder, so the caller can chain setStyle and build.
        return builder.setSystemFallback("sans-serif");
    }

    public static Typeface.CustomFallbackBuilder newFallbackBuilder(FontFamily family) {
        return new Typeface.CustomFallbackBuilder(family);
    }

    public static Font.Builder newBrandFontBuilder(AssetManager assets) {
        // The path is fixed, and BrandTypefaces sets the weight afterwards through the 'wght'
        // variation setting.
        return new Font.Builder(assets, "flutter_assets/packages/design_system/assets/fonts/PlusJakartaSans-Variable.ttf");
    }

    public static android.graphics.fonts.Font.Builder newFontBuilder(
            AssetManager assets, String path) {
        return new Font.Builder(assets, path);
    }

    public static FontFamily.Builder newFontFamilyBuilder(android.graphics.fonts.Font font) {
        return new FontFamily.Builder(font);
    }

    public static FontStyle newFontStyle(int weight) {
        // A weight outside the platform range of 1 to 1000 is rejected here, and BrandTypefaces
        // then falls to its catch and the default typeface.
        return new FontStyle(weight, FontStyle.FONT_SLANT_UPRIGHT);
    }

    public static ImageReader newImageReader(int width, int height) {
        // Three RGBA_8888 buffers that the GPU can both render into and sample from.
        return ImageReader.newInstance(
                width, height, PixelFormat.RGBA_8888, 3,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT);
    }

    // Empty on purpose, like the other require methods below.
    public static void requireFallbackApi() {}

    public static void addCustomFallbackFamily(
            android.graphics.Typeface.CustomFallbackBuilder builder,
            FontFamily family) {
        // The returned builder is dropped, since the call changes the passed builder in place.
        builder.addCustomFallback(family);
    }

    public static void setSystemFallbackName(
            android.graphics.Typeface.CustomFallbackBuilder builder,
            String fontFamilyName) {
        builder.setSystemFallback(fontFamilyName);
    }

    public static ImageReader newYuvImageReader(int width, int height) {
        // PRIVATE leaves the buffer layout to the device, with seven buffers for GPU sampling
        // only.
        return ImageReader.newInstance(
                width,
                height,
                ImageFormat.PRIVATE,
                7,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    public static void requireStyleApi() {}
    public static void requireVariableFonts() {}

    public static void requireFontsApi() {}
}
