package com.bralador.standin.server;

/**
 * Part of the back-end stand-in (see BackEndServer): builds the XML answers that the app's
 * XmlMarshaller reads (element names as the @Bind names of the *DO classes).
 */
final class Xml {
    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    /** Opens an element; attributes as name/value pairs. */
    Xml open(String name, String... attributes) {
        sb.append('<').append(name);
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            if (attributes[i + 1] != null) {
                sb.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
            }
        }
        sb.append('>');
        return this;
    }

    Xml close(String name) {
        sb.append("</").append(name).append('>');
        return this;
    }

    /** A leaf element with text; a null value writes nothing. */
    Xml leaf(String name, Object value) {
        if (value == null) {
            return this;
        }
        String text = value instanceof Double ? Market.fmt((Double) value) : String.valueOf(value);
        sb.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
        return this;
    }

    /** Text inside the element opened last. */
    Xml text(String value) {
        sb.append(escape(value));
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }

    static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
