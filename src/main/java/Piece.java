/**
 * Holds a piece's colour value together with its column and row.
 */
public final class Piece {
    public int color;
    public int column;
    public int row;
}
