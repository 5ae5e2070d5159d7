// Stand-in for the blur library's settings: output size and blur radius.
package image.effect.blur.core;

public class BlurConfig {
    public int width;
    public int height;
    public int radius;
}
