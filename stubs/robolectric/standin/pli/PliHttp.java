package standin.pli;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * HTTP exchange of the pli stand-ins with the printer: http://&lt;printer&gt;/pli/&lt;path&gt;
 * (port 80; "printer.port.80" points it elsewhere) with the device and job IDs as parameters.
 */
final class PliHttp {
    private PliHttp() {
    }

    static byte[] exchange(String printer, String path, String deviceId, String jobId, byte[] body) throws IOException {
        int port = Integer.getInteger("printer.port.80", 80);
        URL url = new URL("http://" + printer + ":" + port + "/pli/" + path + "?device="
                + URLEncoder.encode(deviceId, "UTF-8") + "&job=" + URLEncoder.encode(jobId, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        try {
            if (c.getResponseCode() != 200) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    b.write(buf, 0, n);
                }
                return b.toByteArray();
            }
        } finally {
            c.disconnect();
        }
    }

    /** Calls a static callback of a pli class by name (the classes may be left out of the build). */
    static void callback(String className, String method, Object... args) {
        try {
            for (java.lang.reflect.Method m : Class.forName(className).getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.invoke(null, args);
                    return;
                }
            }
            throw new IllegalStateException("no " + className + "." + method);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
