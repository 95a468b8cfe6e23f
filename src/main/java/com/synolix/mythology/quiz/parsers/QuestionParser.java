/*
 * Parses assets/questions.xml with SAX into six per-level question lists. loadQuestions hands the
 * asset to this handler. startElement resets the text buffer for every element and starts a fresh
 * question at each question tag. endElement copies the buffered text into the current question,
 * then files that question on its closing tag only when valid is set. Calling getQuestionsByLevel
 * before loadQuestions returns the six empty lists.
 */
package com.synolix.mythology.quiz.parsers;

import android.content.Context;

import com.synolix.mythology.quiz.model.PlayerProfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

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

/**
 * SAX handler that fills questionsByLevel from assets/questions.xml. Each question is a
 * PlayerProfile, and its getLevel value selects the bucket it goes into.
 */
public class QuestionParser extends DefaultHandler {
    /**
     * Indexed by level 0 to 5. A parsed level outside that range makes get throw
     * IndexOutOfBoundsException when the question is filed.
     */
    private ArrayList<ArrayList<PlayerProfile>> questionsByLevel;
    StringBuffer textBuffer = null;
    PlayerProfile currentQuestion = null;
    Context context;
    /**
     * Reset for each question; set by a non-empty text element or by a src naming an existing
     * drawable.
     */
    boolean valid = false;

    public QuestionParser(Context cntx) {
        this.context = cntx;
        questionsByLevel = new ArrayList<ArrayList<PlayerProfile>>();
        final int max = 6;
        for (int i = 0; i < max; i++) {
            questionsByLevel.add(new ArrayList<PlayerProfile>());
        }

    }

    @Override
    public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) {
        // Because the buffer is cleared at every start tag, each end tag sees only the text since
        // the most recent start tag.
        textBuffer = new StringBuffer();

        if (!sName.equals("questions")) {
            if (sName.equals("question")) {
                valid = false;
                currentQuestion = new PlayerProfile();
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String sName, String qName) {

        if (sName.equals("question")) {
            if (valid) {
                questionsByLevel.get(currentQuestion.getLevel()).add(currentQuestion);
            }

        } else if (sName.equalsIgnoreCase("id")) {
            try {
                currentQuestion.setId(Integer.parseInt(textBuffer.toString()));
            } catch (NumberFormatException e) {
                // The fallback id is the number of level lists plus one, which is always 7 because
                // the outer list holds six lists.
                currentQuestion.setId(questionsByLevel.size() + 1);
            }
        } else if (sName.equalsIgnoreCase("text")) {


            if (textBuffer.toString().length() > 0) {
                valid = true;
            }

            currentQuestion.setText(textBuffer.toString());
        } else if (sName.equalsIgnoreCase("src")) {

            // A question with an image is valid only if the drawable exists
            if (textBuffer.toString().length() > 0) {
                if(context.getResources().getIdentifier(textBuffer.toString(), "drawable", context.getPackageName()) > 0)  {
                    valid = true;
                }
            }
            currentQuestion.setImageName(textBuffer.toString());
        } else if (sName.equalsIgnoreCase("level")) {
            try {
                currentQuestion.setLevel(Integer.parseInt(textBuffer.toString()));
            } catch (NumberFormatException e) {
                // A missing or non-numeric level puts the question in list 1.
                currentQuestion.setLevel(1);
            }
        } else if (sName.equalsIgnoreCase("correct")) {
            currentQuestion.setCorrectAnswer(textBuffer.toString());
        } else if (sName.equalsIgnoreCase("wrong")) {

        } else if (sName.equalsIgnoreCase("ans")) {
            if (textBuffer.toString().length() > 0) {
                currentQuestion.addWrongAnswer(textBuffer.toString());
            }
        }

    }

    @Override
    public void characters(char[] buf, int offset, int len) {
        // SAX may deliver one element's text in several chunks, so they are appended rather than
        // replaced.
        textBuffer.append(buf, offset, len);

    }

    public void loadQuestions() throws IOException, ParserConfigurationException, SAXException {
        final SAXParserFactory spf = SAXParserFactory.newInstance();
        final SAXParser sp = spf.newSAXParser();
        // The SAX1 Parser is wrapped in a ParserAdapter to get an XMLReader that can drive this
        // ContentHandler.
        final Parser xr = sp.getParser();
        final XMLReader xmlReader = new ParserAdapter(xr);
        xmlReader.setContentHandler(this);
        final InputStream inputS = context.getResources().getAssets().open("questions.xml");
        final InputSource in = new InputSource(inputS);

        // The asset stream is decoded as UTF-8, and closed once parsed.
        in.setEncoding("UTF-8");
        try {
            xmlReader.parse(in);
        } finally {
            inputS.close();
        }

    }


    public ArrayList<ArrayList<PlayerProfile>> getQuestionsByLevel() {
        return questionsByLevel;
    }
}
