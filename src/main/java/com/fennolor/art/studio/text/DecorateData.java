package com.fennolor.art.studio.text;

import android.graphics.Matrix;

/**
 * Where a decoration (sticker or text) is: its screen matrix, and the same placement relative to
 * the photo (base), so it can follow the photo's matrix.
 */
public class DecorateData {
    /**
     * Package-private so DecorateView, MemeText and TextEditor change it directly.
     */
    final TransformMatrix matrix = new TransformMatrix();
    private final Matrix base = new Matrix();

    /** The screen matrix. */
    public TransformMatrix getTransformMatrix() {
        return matrix;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /** The placement relative to the photo matrix last given to setPaddingMatrix. */
    public Matrix getBaseMatrix() {
        return base;
    }

    /** Takes the photo's current matrix (not kept): base becomes the screen matrix without it. */
    public void setPaddingMatrix(Matrix photo) {
        Matrix inverse = new Matrix();
        photo.invert(inverse);
        // base = screen matrix followed by the inverse photo matrix; following base with the photo
        // matrix gives the screen placement back.
        base.set(matrix);
        base.postConcat(inverse);
    }
}
