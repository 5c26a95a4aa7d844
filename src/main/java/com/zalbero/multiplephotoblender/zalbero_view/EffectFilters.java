package com.zalbero.multiplephotoblender.zalbero_view;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The editor's effects: each puts its own colour filter on the photo, replacing the one before.
 */
public class EffectFilters {

    private static void apply(ImageView imageView, float[] matrix) {
        imageView.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(matrix)));
    }

    private static void applySaturation(ImageView imageView, float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Scales each channel and adds an offset to it.
     */
    private static void applyTint(ImageView imageView, float r, float g, float b, float offset) {
        apply(imageView, new float[]{
                r, 0, 0, 0, offset,
                0, g, 0, 0, offset,
                0, 0, b, 0, offset,
                0, 0, 0, 1, 0});
    }

    /**
     * The photo as it is.
     */
    public static void applyEffect0(ImageView imageView) {
        imageView.clearColorFilter();
    }

    // Grey scale.
    public static void applyEffect1(ImageView imageView) {
        applySaturation(imageView, 0);
    }

    // Sepia.
    public static void applyEffect2(ImageView imageView) {
        apply(imageView, new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
    }

    // Negative.
    public static void applyEffect3(ImageView imageView) {
        apply(imageView, new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0});
    }

    // Vivid colours.
    public static void applyEffect4(ImageView imageView) {
        applySaturation(imageView, 2);
    }

    // Faded colours.
    public static void applyEffect5(ImageView imageView) {
        applySaturation(imageView, 0.4f);
    }

    // Warm.
    public static void applyEffect6(ImageView imageView) {
        applyTint(imageView, 1.2f, 1.05f, 0.8f, 0);
    }

    // Cool.
    public static void applyEffect7(ImageView imageView) {
        applyTint(imageView, 0.8f, 1.0f, 1.25f, 0);
    }

    // Red and blue swapped.
    public static void applyEffect8(ImageView imageView) {
        apply(imageView, new float[]{
                0, 0, 1, 0, 0,
                0, 1, 0, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0});
    }

    // Channels rotated: red from green, green from blue, blue from red.
    public static void applyEffect9(ImageView imageView) {
        apply(imageView, new float[]{
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0});
    }

    // Green tint.
    public static void applyEffect10(ImageView imageView) {
        applyTint(imageView, 0.8f, 1.3f, 0.8f, 0);
    }

    // Purple tint.
    public static void applyEffect11(ImageView imageView) {
        applyTint(imageView, 1.2f, 0.8f, 1.3f, 0);
    }

    // Washed out: lighter, lower contrast.
    public static void applyEffect12(ImageView imageView) {
        applyTint(imageView, 0.7f, 0.7f, 0.7f, 70);
    }

    // Dark.
    public static void applyEffect13(ImageView imageView) {
        applyTint(imageView, 0.6f, 0.6f, 0.6f, 0);
    }

    // Strong contrast.
    public static void applyEffect14(ImageView imageView) {
        applyTint(imageView, 1.6f, 1.6f, 1.6f, -77);
    }

    // Red channel only.
    public static void applyEffect15(ImageView imageView) {
        applyTint(imageView, 1, 0, 0, 0);
    }

    // Black and white with strong contrast.
    public static void applyEffect16(ImageView imageView) {
        apply(imageView, new float[]{
                0.6f, 1.2f, 0.2f, 0, -128,
                0.6f, 1.2f, 0.2f, 0, -128,
                0.6f, 1.2f, 0.2f, 0, -128,
                0, 0, 0, 1, 0});
    }

    // Old photo: yellowed and faded.
    public static void applyEffect17(ImageView imageView) {
        applyTint(imageView, 0.9f, 0.85f, 0.6f, 30);
    }

    // Blue channel only.
    public static void applyEffect18(ImageView imageView) {
        applyTint(imageView, 0, 0, 1, 0);
    }
}
