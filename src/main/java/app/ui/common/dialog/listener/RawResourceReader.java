/*
 * Loads a raw resource looked up by name at run time and returns its UTF-8 text, with every line
 * ending turned into a newline.
 */
package app.ui.common.dialog.listener;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class RawResourceReader {

    public static final Charset charset = Charset.forName("UTF-8");

    // res/raw配下のファイルを読み込む
    // 失敗した場合は空文字を返す
    public static String readRawResource(Context context, String fileName) {
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // An unknown name yields id 0, so openRawResource throws and the method returns an
            // empty string.
            int rawResId = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
            bufferedReader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawResId), charset));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            // Each line ends with a newline and three more are appended, e.g. a one-line file "a"
            // returns "a" followed by four newlines.
            stringBuilder.append("\n\n\n");
        } catch (Exception e) {
            e.toString();
            return "";
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.toString();
                    // Returning from finally discards the text already read whenever close fails.
                    return "";
                }
            }
        }
        return stringBuilder.toString();
    }
}
