/*
 * Rewrites the display text of date facet filters in a search response so that it matches the unit
 * of the Solr range gap requested for that facet. init reads optional per-unit date patterns from
 * the processor parameters. processFacet then looks up the facet's per-field gap in the query's
 * custom parameters and extracts its unit. It records the unit on the facet and stores a UTC
 * SimpleDateFormat in a field before calling processFilter on each filter. processFilter reads
 * only that field, so it formats nothing until processFacet has set it, and the format carries
 * over between calls on one instance.
 */
package renretia.search.processors.response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Query;
import renretia.model.Value;
import renretia.model.values.Range;
import renretia.search.processors.AbstractNamedFacetFiltersProcessor;
import renretia.util.DateUnit;
import renretia.util.alias.AliasParameterMapper;

/**
 * Formats the display values of date facet filters according to the unit of the Solr range gap.
 */
public class ApplyDynamicSolrDateFormattingResponseProcessor extends AbstractNamedFacetFiltersProcessor {

    private static final Logger logger = LoggerFactory.getLogger(ApplyDynamicSolrDateFormattingResponseProcessor.class);

    /**
     * Default SimpleDateFormat patterns, one per gap unit; the hour pattern prints the minutes as
     * a literal 00, so every time in an hour shows the same.
     */
    private static final String SECOND_FORMAT_DEFAULT = "dd-MM-yyyy HH:mm:ss";
    private static final String MINUTE_FORMAT_DEFAULT = "dd-MM-yyyy HH:mm";
    private static final String HOUR_FORMAT_DEFAULT = "dd-MM-yyyy HH:00";
    private static final String DAY_FORMAT_DEFAULT = "dd-MM-yyyy";
    private static final String MONTH_FORMAT_DEFAULT = "MM-yyyy";
    private static final String YEAR_FORMAT_DEFAULT = "yyyy";

    /**
     * Parameter names that, when present, make init replace the matching default pattern.
     */
    private static final String SECOND_FORMAT_PARAM = "second-format";
    private static final String MINUTE_FORMAT_PARAM = "minute-format";
    private static final String HOUR_FORMAT_PARAM = "hour-format";
    private static final String DAY_FORMAT_PARAM = "day-format";
    private static final String MONTH_FORMAT_PARAM = "month-format";
    private static final String YEAR_FORMAT_PARAM = "year-format";

    /**
     * Key of the fact under which processFacet stores the gap unit name.
     */
    private static final String GAP = "gap";

    /**
     * Each instance holds its own formats, so a parameter set in init changes only its own.
     */
    private String secondFormat = SECOND_FORMAT_DEFAULT;
    private String minuteFormat = MINUTE_FORMAT_DEFAULT;
    private String hourFormat = HOUR_FORMAT_DEFAULT;
    private String dayFormat = DAY_FORMAT_DEFAULT;
    private String monthFormat = MONTH_FORMAT_DEFAULT;
    private String yearFormat = YEAR_FORMAT_DEFAULT;

    /**
     * Takes the unit letters after the amount, without a plural "S", e.g. "+1MONTH" gives "MONTH"
     * and "+100DAYS" gives "DAY".
     */
    private static Pattern gapPattern = Pattern.compile("\\+\\d+([A-Z]+?)S?\\b");

    /**
     * Set by processFacet and read by processFilter; nothing resets it between facets.
     */
    private SimpleDateFormat format;

    @Override
    public void init() {

        super.init();

        if (hasParameter(SECOND_FORMAT_PARAM)) {
            secondFormat = getParameterStringValue(SECOND_FORMAT_PARAM);
        }

        if (hasParameter(MINUTE_FORMAT_PARAM)) {
            minuteFormat = getParameterStringValue(MINUTE_FORMAT_PARAM);
        }

        if (hasParameter(HOUR_FORMAT_PARAM)) {
            hourFormat = getParameterStringValue(HOUR_FORMAT_PARAM);
        }

        if (hasParameter(DAY_FORMAT_PARAM)) {
            dayFormat = getParameterStringValue(DAY_FORMAT_PARAM);
        }

        if (hasParameter(MONTH_FORMAT_PARAM)) {
            monthFormat = getParameterStringValue(MONTH_FORMAT_PARAM);
        }

        if (hasParameter(YEAR_FORMAT_PARAM)) {
            yearFormat = getParameterStringValue(YEAR_FORMAT_PARAM);
        }

    }

    @Override
    public void processFacet(Facet facet) {

        logger.trace("Processing facet: {}", facet.getId());

        // The loop runs over a copy of the filter list, so later changes to the facet's own list
        // do not affect it.
        List<FacetFilter> filters = new ArrayList<>(facet.getFilters());

        Query query = response.getQuery();
        // The facet id is mapped through an AliasParameterMapper for the response's platform, and
        // the result builds the parameter key, e.g. a mapped id of created gives
        // f.created.facet.range.gap.
        AliasParameterMapper mapper = new AliasParameterMapper(response.getPlatform(), AliasParameterMapper.Direction.FROM_ALIASED);
        String mappedFacet = mapper.map(facet.getId());

        // With no custom parameters, or no gap for this field, the year pattern is used below.
        if (query.getCustomParameters() != null && query.getCustomParameters().containsKey("f." + mappedFacet + ".facet.range.gap")) {

            String gap = query.getCustomParameters().getParameterStringValue("f." + mappedFacet + ".facet.range.gap");
            // For a gap of "+1MONTH" group 1 is "MONTH", and for "+7DAYS" it is "DAY"; the group
            // must be the name of a DateUnit constant.
            Matcher matcher = gapPattern.matcher(gap);

            if (matcher.find()) {

                // valueOf throws for a unit name DateUnit does not declare, so this never yields
                // null.
                DateUnit unit = DateUnit.valueOf(matcher.group(1));

                if (unit != null) {
                    // Publishes the unit name, e.g. "MONTH", as the facet's gap fact.
                    facet.getFacts().addValue(GAP, unit.toString());
                }

                // Picks the configured pattern for the unit; a unit other than these six leaves
                // format as an earlier call set it, or null if none did.
                if (unit == DateUnit.SECOND) {
                    format = new SimpleDateFormat(secondFormat);
                } else if (unit == DateUnit.MINUTE) {
                    format = new SimpleDateFormat(minuteFormat);
                } else if (unit == DateUnit.HOUR) {
                    format = new SimpleDateFormat(hourFormat);
                } else if (unit == DateUnit.DAY) {
                    format = new SimpleDateFormat(dayFormat);
                } else if (unit == DateUnit.MONTH) {
                    format = new SimpleDateFormat(monthFormat);
                } else if (unit == DateUnit.YEAR) {
                    format = new SimpleDateFormat(yearFormat);
                }

            } else {
                // A gap without a readable unit leaves every filter of this facet unformatted.
                logger.error("Could not extract gap unit value from {}", gap);
                return;
            }

        } else {
            format = new SimpleDateFormat(yearFormat);
        }

        // Dates are rendered in UTC rather than the JVM's default zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        for (FacetFilter filter : filters) {
            processFilter(filter);
        }

    }

    @Override
    public void processFilter(FacetFilter filter) {

        // Filters are left untouched while no format has been built.
        if (format != null) {

            final Value value = filter.getValue();

            if (value != null) {

                if (value.getActual() instanceof Range) {

                    // The cast is unchecked, so bounds that are not Dates fail with a
                    // ClassCastException when they are read below.
                    @SuppressWarnings("unchecked")
                    Range<Date> range = (Range) value.getActual();

                    Date fromDate = range.getFrom();
                    Date toDate = range.getTo();

                    // A range with both bounds shows only its start. A range with only a start
                    // gets "> " before it, and one with only an end gets "< " before it. A range
                    // with neither bound keeps its display.
                    if (fromDate != null && toDate != null) {
                        value.setDisplay(format.format(fromDate));
                    } else if (fromDate != null) {
                        value.setDisplay("> " + format.format(fromDate));
                    } else if (toDate != null) {
                        value.setDisplay("< " + format.format(toDate));
                    }

                } else if (value.getActual() instanceof Date) {

                    Date date = (Date) value.getActual();

                    if (date != null) {
                        value.setDisplay(format.format(date));
                    }

                }

            }

            // Related filters are formatted recursively with the same pattern, even when this
            // filter has no value.
            if (filter.hasRelatedFilters()) {
                for (FacetFilter related : filter.getRelatedFilters()) {
                    processFilter(related);
                }
            }

        }

    }

}
