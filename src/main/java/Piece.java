/**
 * Holds three int fields only, with no methods or checks.
 */
public final class Piece {
    public int third;
    public int second;
    public int first;
}
