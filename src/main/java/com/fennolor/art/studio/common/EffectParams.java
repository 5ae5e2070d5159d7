/*
 * Holds two integer indices and passes them between components as a Parcelable. A caller can keep
 * a snapshot with copyFrom, test it for changes with differsFrom, and use reset to set both back
 * to 0.
 */
package com.fennolor.art.studio.common;

import android.os.Parcel;
import android.os.Parcelable;

/** The adjustment chosen in the effect panel: a texture and a light overlay, 0 meaning none. */
public class EffectParams implements Parcelable {
    public int textureIndex;
    public int overlayIndex;

    public EffectParams() {
    }

    /**
     * A null source throws NullPointerException, since copyFrom reads its fields directly.
     */
    public EffectParams(EffectParams src) {
        copyFrom(src);
    }

    public void copyFrom(EffectParams src) {
        textureIndex = src.textureIndex;
        overlayIndex = src.overlayIndex;
    }

    public boolean differsFrom(EffectParams other) {
        return textureIndex != other.textureIndex || overlayIndex != other.overlayIndex;
    }

    public void reset() {
        textureIndex = 0;
        overlayIndex = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written texture first, then overlay; createFromParcel must read in the same order or the
        // two indices swap.
        dest.writeInt(textureIndex);
        dest.writeInt(overlayIndex);
    }

    public static final Creator<EffectParams> CREATOR = new Creator<EffectParams>() {
        @Override
        public EffectParams createFromParcel(Parcel in) {
            EffectParams p = new EffectParams();
            p.textureIndex = in.readInt();
            p.overlayIndex = in.readInt();
            return p;
        }

        @Override
        public EffectParams[] newArray(int size) {
            return new EffectParams[size];
        }
    };
}
