/*
 * A Matrix type for decorations, with an empty constructor and a copying constructor.
 */
package com.fennolor.art.studio.text;

import android.graphics.Matrix;

/** A decoration's matrix. */
public class TransformMatrix extends Matrix {
    public TransformMatrix() {
    }

    /**
     * Starts with the values of src. Later changes to either matrix do not affect the other.
     */
    public TransformMatrix(Matrix src) {
        super(src);
    }
}
