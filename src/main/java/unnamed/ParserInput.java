package unnamed;

/**
 * What a ResponseParser is given beside the response.
 */
public interface ParserInput {
}
