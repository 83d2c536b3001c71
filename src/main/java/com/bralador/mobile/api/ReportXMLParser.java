/*
 * Returns the text between the first src=" in the content and the next quote, so <img src="a.png">
 * gives a.png.
 */
package com.bralador.mobile.api;

class ReportXMLParser {
    private static final String START = "src=\"";
    private static final String END = "\"";

    public static String parse(String content) {
        int a = content.indexOf(START);
        int b = content.indexOf(END, a + START.length());
        return content.substring(a + START.length(), b);
    }
}
