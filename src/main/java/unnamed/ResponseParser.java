/*
 * Turns a parser input and a JSON response into a ParsedResult, propagating JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public interface ResponseParser {
    ParsedResult parse(ParserInput parserInput, JSONObject responseJson) throws JSONException;
}
