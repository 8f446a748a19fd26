package standin;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The stand-in reads what OKHttpUtils writes. */
public class CodecTest {

    /** Base64Coder.encodeString then '+' to '-', '/' to '_' (padding kept), as initGetUrl does. */
    private static String appEncode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)).replace('+', '-').replace('/', '_');
    }

    @Test
    public void decodesThePOfAGet() {
        // "~?>" and "中文" give '+' and '/' in standard Base64
        String json = "{\"title\":\"~?>中文\",\"jsonFlag\":\"1\"}";
        String p = appEncode(json);
        assertEquals(true, p.contains("-") || p.contains("_"));
        assertEquals(json, Codec.unBase64Url(p));
    }

    @Test
    public void decodesTheDoubleEncodedFormFieldP() {
        String json = "{\"content\":\"日报 ~?>\",\"jsonFlag\":\"1\"}";
        assertEquals(json, Codec.unBase64UrlTwice(appEncode(appEncode(json))));
    }

    @Test
    public void decodesFormsAsAServletDoes() {
        Map<String, String> form = Codec.parseForm("mobile=138&remark=%2B1+2%20x&name=%E5%BC%A0%E4%B8%89&rate=50%");
        assertEquals("138", form.get("mobile"));
        assertEquals("+1 2 x", form.get("remark"));
        assertEquals("张三", form.get("name"));
        assertEquals("50%", form.get("rate"));
    }

    @Test
    public void splitsAMultipartBody() {
        String body = "--xyz\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\nabc\r\n"
                + "--xyz\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n"
                + "\r\n--xy\r\n\r\n--xyz--\r\n";
        List<Codec.Part> parts = Codec.parseMultipart("multipart/form-data; boundary=xyz", body.getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(2, parts.size());
        assertEquals("abc", parts.get(0).text());
        assertEquals("a.jpg", parts.get(1).fileName);
        assertEquals("\r\n--xy\r\n", parts.get(1).text());
    }
}
