package tsx.gui.components;

/**
 * Holds the point type of the two-way LUT curves.
 */
public class TwoWayLutEditorGraph {

  /** A point of a two-way LUT curve. */
  public static class Node {
    public double x;
    public double y;

    public Node(double x, double y) {
      this.x = x;
      this.y = y;
    }
  }
}
