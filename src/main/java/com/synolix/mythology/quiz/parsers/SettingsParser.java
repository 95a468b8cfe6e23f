/*
 * Loads assets/settings.xml into the AppConfig singleton. Each element's text is stored under that
 * element's name, which AnswerDialog later reads, for example as "nativeAdsTextColor".
 * loadSettings opens the asset and drives this handler. startElement clears the text buffer,
 * characters appends to it, and endElement passes the result to AppConfig.
 */
package com.synolix.mythology.quiz.parsers;

import android.content.Context;

import com.synolix.mythology.quiz.helpers.AppConfig;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class SettingsParser extends DefaultHandler {
    StringBuffer textBuffer = null;
    Context context;
     boolean initialized = false;
    boolean loaded = false;

    public SettingsParser(Context cntx)
    {
        this.context = cntx;
       }

    @Override
    public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) {
        // Clearing the buffer here means each end tag stores only the text since the most recent
        // start tag.
        textBuffer = new StringBuffer();


    }

    @Override
    public void endElement(String namespaceURI, String sName, String qName) {

        // Every element other than the root is stored as a setting
        if(!sName.equals("settings")) {
            // For example, an element named nativeAdsTextColor with content FFFFFF stores "FFFFFF"
            // under the key "nativeAdsTextColor".
            AppConfig.getInstance().setValue(sName, textBuffer.toString());
        }

    }

    @Override
    public void characters(char[] buf, int offset, int len) {
        // Text can arrive in several chunks, so it is accumulated until the end tag.
        textBuffer.append(buf, offset, len);

    }

    public void loadSettings() throws IOException, ParserConfigurationException, SAXException {
        final SAXParserFactory spf = SAXParserFactory.newInstance();
        final SAXParser sp = spf.newSAXParser();
        final Parser xr = sp.getParser();
        final XMLReader xmlReader = new ParserAdapter(xr);
        xmlReader.setContentHandler(this);

        final InputStream inputS = context.getResources().getAssets().open("settings.xml");
        final InputSource in = new InputSource(inputS);
        // The asset is decoded as UTF-8, and the finally block closes the stream even when parsing
        // throws.
        in.setEncoding("UTF-8");
        try {
            xmlReader.parse(in);
        } finally {
            inputS.close();
        }

    }


}
