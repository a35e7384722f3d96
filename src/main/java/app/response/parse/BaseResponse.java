/*
 * Base for response parsers, holding the success flag they set; false until parsed.
 */
package app.response.parse;

/**
 * レスポンスパーサー基底クラス
 */
public class BaseResponse {
    public boolean success;
}
