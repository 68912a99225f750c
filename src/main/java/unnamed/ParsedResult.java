package unnamed;

/**
 * What a ResponseParser builds from a response.
 */
public interface ParsedResult {
}
