/*
 * Builds a signed XML request carrying vCard text and four extra fields, posts it to the server
 * address derived through UrlUtil, and reads the reply. doUpload runs doSrvXMLAPI on an AsyncTask
 * background thread and returns at once, while doSrvXMLAPI itself blocks on the network. The
 * verify value is the upper-case MD5 hex of the action name, a random UUID, the current time in
 * milliseconds and a fixed key. The same rand and t values are also sent in their own tags. Text
 * fields pass through escapeXml before being wrapped in tags.
 */
package com.fenvatia.aipim.b.other;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvatia.aipim.m.util.UrlUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 服务端XML接口类
 */
public class BSrvXMLAPI {

    private final static String tag = "BSrvXMLAPI";

    /**
     * Passed through UrlUtil.server before use, so the final URL is whatever that method derives
     * from this value.
     */
    private final static String uriAPI = UrlUtil.AIPIM_URL; //接口地址


    public static void doUpload(final Context context, final String toAddr, final String template, final String vCardContent,
                                final String extra1, final String extra2, final String extra3, final String extra4) {
        // The call is fire-and-forget: the caller of doUpload gets no success flag from the
        // upload.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                doSrvXMLAPI(context, toAddr, template, vCardContent, extra1, extra2, extra3, extra4);
                return null;
            }
        }.execute();
    }

    /**
     * upload VCard
     * @return
     */
    public static boolean doSrvXMLAPI(final Context context, final String toAddr, final String template, final String vCardContent,
                                      final String extra1, final String extra2, final String extra3, final String extra4) {


        // rand and t appear both in the hash input and in their own tags, so each is computed once
        // and reused in both places.
        String rand = getUUID();
        long t = System.currentTimeMillis();
        // The hash depends on the exact order action, rand, t, key; changing the order or the
        // action text yields a different verify value.
        String verify = Md5("sendmail.invitePublic" + rand + t
                + "YOUR_API_SECRET").toUpperCase();

        StringBuffer sb = new StringBuffer();
        sb.append("<action>sendmail.invitePublic</action>");
        sb.append("<rand>").append(rand).append("</rand>");
        sb.append("<t>").append(t).append("</t>");
        sb.append("<verify>").append(verify).append("</verify>");
        sb.append("<toAddr>").append(escapeXml(toAddr)).append("</toAddr>");
        sb.append("<template>").append(escapeXml(template)).append("</template>");
        // The f element groups the attachment: a fixed "vcf" extension and the escaped vCard text
        // as content.
        sb.append("<f>");

        sb.append("<ext>").append("vcf").append("</ext>");
        sb.append("<c>").append(escapeXml(vCardContent)).append("</c>");
        sb.append("</f>");
        sb.append("<p1>").append(escapeXml(extra1)).append("</p1>");
        sb.append("<p2>").append(escapeXml(extra2)).append("</p2>");
        sb.append("<p3>").append(escapeXml(extra3)).append("</p3>");
        sb.append("<p4>").append(escapeXml(extra4)).append("</p4>");
        HttpURLConnection httpUrlConn = null;
        DataOutputStream dataos = null;
        BufferedReader reader = null;
        StringBuffer result = new StringBuffer();
        try {
            URL url = new URL(UrlUtil.server(uriAPI));
            httpUrlConn = (HttpURLConnection) url.openConnection();
            // Only connecting is bounded, to 3000 ms; this code sets no read timeout.
            httpUrlConn.setConnectTimeout(3000);
            httpUrlConn.setDoInput(true);
            httpUrlConn.setDoOutput(true);
            httpUrlConn.setUseCaches(true);
            httpUrlConn.setRequestMethod("POST");
            httpUrlConn.setRequestProperty("Charset", "UTF-8");
            httpUrlConn.setRequestProperty("Content-type", "multipart/form-data");
            httpUrlConn.connect();
            dataos = new DataOutputStream( httpUrlConn.getOutputStream());

            Log.i(tag, "BsrvXMLAPI:   " + sb.toString());

            // The body is the bare tag sequence encoded with the platform default charset.
            dataos.write(sb.toString().getBytes());
            dataos.flush();
            // The output is closed before the response is read; the finally block closes it again
            // if an exception skipped this point.
            dataos.close();
            reader = new BufferedReader(new InputStreamReader(httpUrlConn.getInputStream()));
            String line;

            // Reply lines are joined with no separator, because readLine strips line endings.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
        } catch (Exception e) {
            // Any failure, such as a bad URL, a connect timeout, or an error status that makes
            // getInputStream throw, ends here and returns false.
            e.printStackTrace();
            return false;
        } finally {
            if (dataos != null) {
                try {
                    dataos.close();
                } catch (IOException ignored) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (httpUrlConn != null) {
                httpUrlConn.disconnect();
            }
        }
        // true means the request was sent and a reply was read; the reply text is only printed,
        // not parsed.
        System.out.println(result.toString());
        return true;
    }


    /**
     * Md5 to string
     *
     * @param str
     * @return
     */
    public static String Md5(String str) {
        try {
            // Each digest byte is shifted into 0..255 and padded to two hex digits. For example,
            // byte -1 becomes 255 and gives "ff", and byte 10 gives "0a", so the result is 32
            // lower-case characters.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] b = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable.
        return null;
    }

    /**
     * get UUID
     *
     * @return
     */
    private static String getUUID() {
        // A random UUID in its 36-character hyphenated text form.
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Ampersands are replaced first so the entities added by later replacements are not escaped
     * twice. For example, "a<b&c" becomes "a&lt;b&amp;c". A null input is returned as null.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }


    /**
     * test
     *
     * @param args
     */
    public static void main(String[] args) {
    }
}
