/**
 * Builds a colour table of four identical rows, each size entries long, in which every entry
 * combines one base RGB value with an alpha byte shifted into the top eight bits.
 */
public final class GradientEffect extends ColorEffect {

    public int[] colors;

    public int size;

    public GradientEffect(int size) {
        this.size = size;
        this.colors = new int[this.size * 4];
        int base = 8947712;
        // 四行相同的半透明颜色，alpha 放在最高字节
        for (int i = 0; i < this.size; i++) {
            int argb = base | (128 - (255 * (Math.abs(i - this.size / 2) / this.size))) << 24;
            this.colors[i] = argb;
            this.colors[i + this.size] = argb;
            this.colors[i + this.size * 2] = argb;
            this.colors[i + this.size * 3] = argb;
        }
    }
}
