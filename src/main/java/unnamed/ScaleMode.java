package unnamed;

/**
 * How BitmapDecoder fits a picture to the size asked for.
 */
public enum ScaleMode {
    /** Exactly the size asked for, proportions not kept. */
    FIT_EXACT
}
