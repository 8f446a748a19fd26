package standin;

/**
 * Thrown by a handler to refuse a call: JSON answers carry status and text in the envelope,
 * XML answers carry the text as &lt;error&gt;.
 */
public class Refused extends RuntimeException {

    public final int status;
    public final String text;

    public Refused(int status, String text) {
        super(status + " " + text);
        this.status = status;
        this.text = text;
    }

    /** 5001 参数错误: a parameter is missing or malformed. */
    public static Refused parameter(String name) {
        return new Refused(5001, "参数错误: " + name);
    }
}
