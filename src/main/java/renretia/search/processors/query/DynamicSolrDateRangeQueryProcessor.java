/*
 * Rewrites the query's Solr custom parameters so that each configured date field gets a range
 * facet whose start, end and bucket gap follow the date filters already applied to that field.
 * init reads the configuration once into fields, defaultUnit, dynamicBuckets and maxDataPoints,
 * and change depends on those values, so init has to run before change. When filters exist, their
 * intersection supplies start and end, and if both ends are known, a unit is chosen that keeps the
 * bucket count near maxDataPoints. Each per-field parameter is removed before it is added, so the
 * query ends up holding a single value for it.
 */
package renretia.search.processors.query;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.values.Range;
import renretia.processor.QueryProcessor;
import renretia.ui.jsp.util.Functions;
import renretia.util.DateRangeUtils;
import renretia.util.DateUnit;
import renretia.util.DateUtils;

public class DynamicSolrDateRangeQueryProcessor extends QueryProcessor {

    private static final Logger             logger                = LoggerFactory
            .getLogger(DynamicSolrDateRangeQueryProcessor.class);

    public static final String              PARAM_FIELDS              = "fields";
    public static final String              PARAM_MAX_DATA_POINTS     = "max-data-points";
    public static final String              PARAM_DYNAMIC_BUCKETS     = "dynamic-buckets";                   // enable or disable dynamic bucket intervals
    public static final String              PARAM_DEFAULT_START_DATE  = "default-start-date";
    public static final String              PARAM_DEFAULT_END_DATE    = "default-end-date";
    public static final String              PARAM_DEFAULT_OTHER       = "default-other";
    public static final String              PARAM_DEFAULT_UNIT        = "default-unit";                      // this unit is used by default
    private static final DateUnit           DEFAULT_UNIT              = DateUnit.YEAR;

    /**
     * Upper target for the number of buckets, passed to smallestDateUnit and also used as the day
     * threshold when a week is replaced.
     */
    private int                             maxDataPoints         = 36;
    private boolean                         dynamicBuckets        = true;
    private DateUnit                        defaultUnit;

    private String                          fields;

    public void init() {
        // Reset to YEAR on every init; an unrecognised unit name keeps YEAR, and names are matched
        // ignoring case, so WEEK or QUARTER cannot be chosen as a default here.
        defaultUnit = DEFAULT_UNIT;

        if (hasParameter(PARAM_DEFAULT_UNIT)) {
            final String unitName = getParameterStringValue(PARAM_DEFAULT_UNIT);

            if (unitName.equalsIgnoreCase(DateUnit.MONTH.toString()))
                defaultUnit = DateUnit.MONTH;
            else if (unitName.equalsIgnoreCase(DateUnit.DAY.toString()))
                defaultUnit = DateUnit.DAY;
            else if (unitName.equalsIgnoreCase(DateUnit.HOUR.toString()))
                defaultUnit = DateUnit.HOUR;
            else if (unitName.equalsIgnoreCase(DateUnit.MINUTE.toString()))
                defaultUnit = DateUnit.MINUTE;
            else if (unitName.equalsIgnoreCase(DateUnit.SECOND.toString()))
                defaultUnit = DateUnit.SECOND;
        }

        // Comma-separated entries, each either "name" or "name=alias"; no default is applied, and
        // change splits this value directly.
        fields = getParameterStringValue(PARAM_FIELDS);

        if (hasParameter(PARAM_DYNAMIC_BUCKETS))
            dynamicBuckets = getParameterBooleanValue(PARAM_DYNAMIC_BUCKETS);
        
        if (hasParameter(PARAM_MAX_DATA_POINTS))
            maxDataPoints = getParameterIntegerValue(PARAM_MAX_DATA_POINTS);
    }

    /**
     * Handles a change to the query. The result is a query containing the necessary Solr's query params.
     * Solr's date faceting module will return data points on the response packet which may then
     * be used to render a date histogram by the UI.
     */
    @Override
    public Query change(final Query query) {
        for (final String field : fields.split(",")) {
            // For example, "created=date" gives fieldName "created" and alias "date": filters are
            // looked up by the alias, while Solr parameters use fieldName. An entry with two "="
            // signs has three parts, so its own name is used as the alias.
            final String[] names = field.split("=");
            final String fieldName = names[0];

            // set the alias to use in query param for this field, use the original name if it's not provided
            final String aliasedFieldName = names.length == 2 ? names[1] : fieldName;

            logger.trace("Adding query date dynamic faceting for field {} and alias {}", aliasedFieldName, fieldName);

            DateUnit unit   = defaultUnit;
            String start    = getParameterStringValue(PARAM_DEFAULT_START_DATE);
            String end      = getParameterStringValue(PARAM_DEFAULT_END_DATE);
            String other    = "all";
            
            // Falls back to "all", but this value is only sent when the field has no filters.
            if (hasParameter(PARAM_DEFAULT_OTHER))
                other = getParameterStringValue(PARAM_DEFAULT_OTHER);
            
            Range<Date> bound      = null;

            // Looks filters up by the alias, not by the Solr field name.
            final List<Filter> filters = Arrays.asList(Functions.getFiltersFromQueryByField(query, aliasedFieldName));

            // only check for the min/max in a range if we actually have a filter
            if (!filters.isEmpty()) {
                // find the interval that intersects all the date range filters applied
                bound = DateRangeUtils.getIntersectingInterval(filters);

                final DateFormat dateFormat = DateUtils.getDateFormatInUTC();

                // Only the bounded ends replace the defaults, so an open-ended filter keeps the
                // configured date on its open side.
                if (bound.getFrom() != null)
                    start = dateFormat.format(bound.getFrom());
                
                if (bound.getTo() != null)
                    end = dateFormat.format(bound.getTo());
                

                // calculate date unit for section intersecting the bounds
                if (bound.getFrom() != null && bound.getTo() != null) 
                {
                    // The unit is only recalculated when both ends are known; the current unit is
                    // passed in as the fallback.
                    unit = DateRangeUtils.smallestDateUnit(bound, maxDataPoints, unit);
                    logger.trace("Date unit is {}", unit.toString());

                    // Adjust date units
                    if (unit == DateUnit.WEEK) {
                        // weeks are replaced by months or days, depending on the number of days in the bounds
                        if (bound != null) {
                            // Example with maxDataPoints 36: a 20-day span gives nbDays 20, which
                            // is not above 36, so buckets are days; a 100-day span gives months.
                            // TimeUnit.convert truncates partial days.
                            long diff  = bound.getTo().getTime() - bound.getFrom().getTime();
                            long nbDays      = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                            if (nbDays > maxDataPoints)
                                unit = DateUnit.MONTH;
                            else
                                unit = DateUnit.DAY;
                        }
                    } else if (unit == DateUnit.QUARTER) {
                        // Quarters are broken down into months.
                        unit = DateUnit.MONTH;
                    }
                }
            }

            // With MONTH this yields gap "+1MONTH", and start and end become "<date>/MONTH", which
            // Solr date math rounds down to the start of the month.
            final String dateUnit 	= unit.toString().toUpperCase();
            final String gap     	= "+1" + dateUnit;

            logger.trace("Adding date faceting parameters for field {}, unit {}, start {}, end {}",
                    fieldName, dateUnit, start, end);

            // add the range facet and replace its per-field parameters
            logger.trace("facet.range: {}", "{!tag="+fieldName+"}" + fieldName);
            // The facet.range value carries a local-param tag named after the field.
            query.addCustomParameter("facet.range", "{!tag="+fieldName+"}" + fieldName);

            // Removing the parameter first means the added value replaces any earlier one instead
            // of sitting beside it.
            query.getCustomParameters().removeParameter("f." + fieldName + ".facet.range.mincount");
            logger.trace("f." + fieldName + ".facet.range.mincount: {}", "0");
            query.addCustomParameter("f." + fieldName + ".facet.range.mincount", "0");

            query.getCustomParameters().removeParameter("f." + fieldName + ".facet.range.start");
            logger.trace("f." + fieldName + ".facet.range.start: {}", start + "/" + dateUnit);
            query.addCustomParameter("f." + fieldName + ".facet.range.start", start + "/" + dateUnit);

            query.getCustomParameters().removeParameter("f." + fieldName + ".facet.range.end");
            logger.trace("f." + fieldName + ".facet.range.end: {}", end + "/" + dateUnit);
            query.addCustomParameter("f." + fieldName + ".facet.range.end", end + "/" + dateUnit);
            
            // When dynamic buckets are off, no gap is written here, and any gap already on the
            // query is left as it is.
            if (dynamicBuckets)
            {
                query.getCustomParameters().removeParameter("f." + fieldName + ".facet.range.gap");
                logger.trace("f." + fieldName + ".facet.range.gap: {}", gap);
                query.addCustomParameter("f." + fieldName + ".facet.range.gap", gap);
            }
            
            // "other" is only set when the field had no filters; with filters, any existing value
            // stays untouched.
            if (bound == null)
            {
                query.getCustomParameters().removeParameter("f." + fieldName + ".facet.range.other");
                logger.trace("f." + fieldName + ".facet.range.other: {}", other);
                query.addCustomParameter("f." + fieldName + ".facet.range.other", other);
            }
            
            // Index order sorts the buckets by date rather than by count.
            query.getCustomParameters().removeParameter("f." + fieldName + ".facet.range.sort");
            logger.trace("f." + fieldName + ".facet.range.sort: {}", "index");
            query.addCustomParameter("f." + fieldName + ".facet.range.sort", "index");
            
            query.getCustomParameters().removeParameter("f." + fieldName + ".facet.mincount");
            logger.trace("f." + fieldName + ".facet.mincount: {}", "0");
            query.addCustomParameter("f." + fieldName + ".facet.mincount", "0");
        }

        // The same query instance is changed in place and returned.
        return query;
    }
}
