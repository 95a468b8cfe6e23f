/*
 * Feeds hand-written question XML through QuestionParser with the platform SAX parser and checks
 * which questions it keeps and how it reads their fields. Each test builds a fragment and hands it
 * to parse. The result is a list of question lists, which the tests index by level.
 */
package com.synolix.mythology.quiz;

import static org.junit.Assert.assertEquals;

import com.synolix.mythology.quiz.model.PlayerProfile;
import com.synolix.mythology.quiz.parsers.QuestionParser;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

public class QuestionParserTest extends GameTestBase {

    /**
     * The fragment is wrapped in a questions element because XML needs a single root. The parser,
     * set as content handler, receives every SAX event, and its lists are read only after parse
     * returns.
     */
    static ArrayList<ArrayList<PlayerProfile>> parse(String questions) throws Exception {
        QuestionParser parser = new QuestionParser(app());
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(parser);
        reader.parse(new InputSource(new StringReader("<questions>" + questions + "</questions>")));
        return parser.getQuestionsByLevel();
    }

    @Test
    public void questionsWithoutTextOrAnExistingImageAreDropped() throws Exception {
        ArrayList<ArrayList<PlayerProfile>> levels = parse(
                "<question><id>1</id><text></text><src></src><level>2</level><correct>a</correct></question>"
                + "<question><id>2</id><text></text><src>no_such_image</src><level>2</level><correct>b</correct></question>"
                + "<question><id>3</id><text></text><src>logo</src><level>2</level><correct>c</correct></question>"
                + "<question><id>4</id><text>Who?</text><src></src><level>2</level><correct>d</correct></question>");
        // Question 1 has neither text nor image and question 2 names an image the app lacks, so
        // both are expected to go. That leaves 3 and 4 in file order.
        assertEquals(2, levels.get(2).size());
        assertEquals("logo", levels.get(2).get(0).getImageName());
        assertEquals("Who?", levels.get(2).get(1).getText());
    }

    @Test
    public void aLevelThatIsNotANumberFallsBackToOneAndEmptyAnswersAreSkipped() throws Exception {
        ArrayList<ArrayList<PlayerProfile>> levels = parse(
                "<question><id>1</id><text>Q</text><src></src><level> 3</level><correct>c</correct>"
                + "<wrong><ans>x</ans><ans></ans><ans>y</ans></wrong></question>");
        // The test expects " 3", with its leading space, to count as not a number, so the question
        // lands in level 1. The empty ans between x and y is left out of the wrong answers.
        assertEquals(1, levels.get(1).size());
        assertEquals(Arrays.asList("x", "y"), levels.get(1).get(0).getWrongAnswers());
    }
}
