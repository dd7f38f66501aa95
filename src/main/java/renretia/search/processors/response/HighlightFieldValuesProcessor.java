/*
 * Picks the terms to highlight for each field value and passes them with the value's text to
 * highlight, which builds a Lucene query from them and marks matching words; the marked text
 * becomes the value's display, and the actual value is kept.
 */
package renretia.search.processors.response;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.NullFragmenter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLEncoder;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Query;
import renretia.model.Value;
import renretia.search.processors.AbstractNamedFieldValueProcessor;

/**
 * Wraps query terms in a field's display text with em tags, using Lucene's highlighter over the
 * whole text. The text is HTML-escaped, so markup in it is shown and not rendered.
 */
public class HighlightFieldValuesProcessor extends AbstractNamedFieldValueProcessor<String> {

    private static final Logger logger = LoggerFactory.getLogger(HighlightFieldValuesProcessor.class);

    public static final String QUERY_PARAM = "query";
    public static final String TERMS_TO_HIGHLIGHT_PARAM = "terms";

    @Override
    public Value<String> processValue(Value<String> value) {
        String termsToHighlight;
        // Terms come from the terms parameter if set, else from the query parameter, else from the
        // response's query, and in both query cases from its display text.
        if (hasParameter(TERMS_TO_HIGHLIGHT_PARAM)) {
            termsToHighlight = this.getParameterStringValue(TERMS_TO_HIGHLIGHT_PARAM);
        } else {
            Query query = this.getResponse().getQuery();
            if (hasParameter(QUERY_PARAM)) {
                query = (Query) getParameterValue(QUERY_PARAM);
            }
            termsToHighlight = query.getValue().getDisplay();
        }
        logger.trace("Terms to highlight: {}", termsToHighlight);
        // A value without a display is highlighted from its actual value.
        value.setDisplay(highlight(termsToHighlight, value.hasDisplay() ? value.getDisplay() : value.getActualAsString()));
        return value;
    }

    private String highlight(String termsToHighlight, String stringToHighlight) {

        String text = null;
        Analyzer analyzer = new StandardAnalyzer();

        // The empty default field lets terms without a field prefix match the single unnamed text
        // passed to getBestFragment.
        QueryParser parser = new QueryParser("", analyzer);
        Highlighter highlighter = null;

        try {
            highlighter = new Highlighter(
                    new SimpleHTMLFormatter("<em class=\"renretia-highlighted-term\">","</em>"),
                    new SimpleHTMLEncoder(),
                    new QueryScorer(parser.parse(termsToHighlight)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            if (highlighter != null) {
                // NullFragmenter keeps the whole text as one fragment, so getBestFragment returns
                // all of it rather than an excerpt.
                highlighter.setTextFragmenter(new NullFragmenter());
                logger.trace("String to highlight: {}", stringToHighlight);
                text = highlighter.getBestFragment(analyzer, "", stringToHighlight);
                logger.trace("Highlighted: {}", text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getBestFragment gives null when no term occurs, and a parse failure leaves highlighter
        // null; both fall back to the HTML-encoded plain text.
        return ((text != null && text.length()>0) ? text : SimpleHTMLEncoder.htmlEncode(stringToHighlight));
    }

}
