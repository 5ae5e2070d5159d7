// Stand-in for a Picasso rounded-corners transformation: all corners, or the top ones only.
package d.a.b.a;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class a_2 implements Transformation {
    /** Corner type */
    public enum b_2 {
        ALL, TOP
    }

    private final int radius;
    private final int margin;
    private final b_2 corners;

    public a_2(int radius, int margin) {
        this(radius, margin, b_2.ALL);
    }

    public a_2(int radius, int margin, b_2 corners) {
        this.radius = radius;
        this.margin = margin;
        this.corners = corners;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(out);
        RectF box = new RectF(margin, margin, w - margin, h - margin);
        canvas.drawRoundRect(box, radius, radius, paint);
        if (corners == b_2.TOP) {
            // Square off the bottom corners.
            canvas.drawRect(box.left, Math.min(box.top + radius, box.bottom), box.right, box.bottom, paint);
        }
        source.recycle();
        return out;
    }

    @Override
    public String key() {
        return "RoundedCorners(radius=" + radius + ", margin=" + margin + ", corners=" + corners + ")";
    }
}
