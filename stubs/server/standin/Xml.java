package standin;

/**
 * Builds old-API XML answers: new Xml("list").add("total", 2).open("leave").add("id", "7").close()...
 * toString() closes what is still open.
 */
public final class Xml {

    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    private final java.util.ArrayDeque<String> open = new java.util.ArrayDeque<String>();

    public Xml(String root) {
        open(root);
    }

    public Xml open(String name) {
        sb.append('<').append(name).append('>');
        open.push(name);
        return this;
    }

    public Xml close() {
        sb.append("</").append(open.pop()).append('>');
        return this;
    }

    /** &lt;name&gt;text&lt;/name&gt;; null gives an empty element. */
    public Xml add(String name, Object text) {
        sb.append('<').append(name).append('>');
        if (text != null) {
            sb.append(escape(String.valueOf(text)));
        }
        sb.append("</").append(name).append('>');
        return this;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(sb);
        for (String name : open) {
            out.append("</").append(name).append('>');
        }
        return out.toString();
    }

    public Reply reply() {
        return Reply.xml(toString());
    }

    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
