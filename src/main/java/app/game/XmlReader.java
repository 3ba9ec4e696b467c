package app.game;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A pull reader over kxml2 with XmlPull's event numbers: 1 end of document, 2 start tag, 3 end tag,
 * 4 text.
 */
public final class XmlReader {
    private final KXmlParser parser = new KXmlParser();

    public XmlReader(Reader reader) throws IOException {
        try {
            parser.setInput(reader);
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage());
        }
    }

    public int next() throws IOException {
        try {
            return parser.next();
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage());
        }
    }

    public int eventType() throws IOException {
        try {
            return parser.getEventType();
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage());
        }
    }

    public String name() {
        return parser.getName();
    }

    public String text() {
        return parser.getText();
    }

    public String attribute(String name) {
        return parser.getAttributeValue(null, name);
    }

    public int attributeCount() {
        return parser.getAttributeCount();
    }

    /** The text that sign() digests: the request line followed by the key. */
    public static String combine(String text, String key) {
        return text + key;
    }
}
