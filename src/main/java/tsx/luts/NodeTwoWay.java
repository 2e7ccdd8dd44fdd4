package tsx.luts;

/**
 * A point of a two-way LUT: motor input x and lens output y.
 */
public class NodeTwoWay {
    public final double x;
    public final double y;

    public NodeTwoWay(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
