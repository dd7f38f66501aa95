/*
 * STAND-IN: this class stands in for the search engine behind a real platform, which is not part
 * of this project. It keeps its documents in memory, loaded from the JSON file that its parameter
 * "documents" names on the class path, and does the search work itself.
 */
package renretia.stub;

import com.google.common.eventbus.EventBus;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SerializationUtils;

import renretia.model.Content;
import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Field;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Response;
import renretia.model.Result;
import renretia.model.Value;
import renretia.model.values.Range;
import renretia.platform.AbstractPlatform;
import renretia.platform.PlatformException;

/**
 * An in-memory search engine. A search keeps the documents that hold every term of the query text
 * and match the query's filters, counts them, cuts the page asked for and counts a facet for each
 * field that the query facets on. Storing or updating content adds or replaces documents by id.
 */
public class InMemoryPlatform extends AbstractPlatform {

    public static final String DOCUMENTS = "documents";

    private Map<String, Result> documents;

    @Inject
    public InMemoryPlatform(EventBus eventBus) {
        super(eventBus);
    }

    @Override
    public synchronized Response search(Query query) throws PlatformException {
        long start = System.currentTimeMillis();
        List<Result> hits = documents().values().stream().filter(document -> matches(document, query))
                .collect(Collectors.toList());
        long perPage = Math.max(1, query.getResultsPerPage());
        long from = Math.min(hits.size(), (Math.max(1, query.getPage()) - 1) * perPage);
        Response response = new Response();
        response.setQuery(query);
        response.setPlatform(this);
        response.setHits(hits.size());
        response.setPage(query.getPage());
        response.setLastPage(Math.max(1, (hits.size() + perPage - 1) / perPage));
        // Each search hands out copies, so processors can change them without changing the store.
        for (Result hit : hits.subList((int) from, (int) Math.min(hits.size(), from + perPage))) {
            response.addResult(SerializationUtils.clone(hit));
        }
        for (String field : query.getFacets().split(",")) {
            if (!field.trim().isEmpty()) {
                response.addFacet(facet(field.trim(), hits));
            }
        }
        response.setQueryTime(System.currentTimeMillis() - start);
        return response;
    }

    @Override
    public synchronized void store(Content... contents) throws PlatformException {
        for (Content content : contents) {
            documents().put(content.getId(), SerializationUtils.clone(content));
        }
    }

    @Override
    public void update(Content... contents) throws PlatformException {
        store(contents);
    }

    private static boolean matches(Result document, Query query) {
        String text = document.getFields().values().stream().map(Object::toString).collect(Collectors.joining(" "));
        List<String> words = Arrays.asList(text.toLowerCase().split("\\W+"));
        for (String term : query.getValue().getActualAsString().toLowerCase().split("\\W+")) {
            if (!term.isEmpty() && !words.contains(term)) {
                return false;
            }
        }
        boolean optional = false;
        boolean anyOptional = false;
        for (Filter filter : query.getFilters()) {
            if (filter.getOptional() == Filter.Optional.VALUE) {
                optional = true;
                anyOptional |= holds(document, filter);
            } else if (holds(document, filter) == filter.isExclude()) {
                return false;
            }
        }
        return !optional || anyOptional;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean holds(Result document, Filter filter) {
        Field field = document.getFields().get(filter.getField());
        Object wanted = filter.getValue() == null ? null : filter.getValue().getActual();
        for (Value value : field == null ? new ArrayList<Value>() : (List<Value>) field.getValues()) {
            if (wanted instanceof Range && value.getActual() instanceof Comparable) {
                Range range = (Range) wanted;
                Comparable actual = (Comparable) value.getActual();
                if ((range.getFrom() == null || actual.compareTo(range.getFrom()) >= 0)
                        && (range.getTo() == null || actual.compareTo(range.getTo()) < 0)) {
                    return true;
                }
            } else if (wanted != null && Objects.equals(value.getActualAsString(), wanted.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the values of the field over all hits, the most frequent first.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Facet facet(String field, List<Result> hits) {
        Map<String, FacetFilter> filters = new LinkedHashMap<>();
        for (Result hit : hits) {
            Field values = hit.getFields().get(field);
            for (Value value : values == null ? new ArrayList<Value>() : (List<Value>) values.getValues()) {
                FacetFilter filter = filters.computeIfAbsent(value.getActualAsString(), key -> new FacetFilter());
                filter.setField(field);
                filter.setValue(new Value(value.getActual()));
                filter.setCount(filter.getCount() + 1);
            }
        }
        Facet facet = new Facet();
        facet.setId(field);
        facet.setField(field);
        facet.setDisplayName(field);
        filters.values().stream().sorted((a, b) -> Long.compare(b.getCount(), a.getCount())).forEach(facet::addFilter);
        return facet;
    }

    private synchronized Map<String, Result> documents() {
        if (documents == null) {
            documents = new LinkedHashMap<>();
            String resource = getParameterStringValue(DOCUMENTS);
            InputStream in = resource == null ? null : getClass().getClassLoader().getResourceAsStream(resource);
            if (in == null) {
                throw new PlatformException(PlatformException.Type.INVALID_CONFIGURATION, this, null,
                        "No documents found on the class path under " + resource);
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                    Result document = document(element.getAsJsonObject());
                    documents.put(document.getId(), document);
                }
            } catch (java.io.IOException e) {
                throw new PlatformException(PlatformException.Type.INVALID_CONFIGURATION, this, e,
                        "Unable to read the documents in " + resource);
            }
        }
        return documents;
    }

    /**
     * A JSON object becomes a document: "id" is its id, and every other member a field; a list
     * gives several values, and a number a Long or a Double.
     */
    private static Result document(JsonObject object) {
        Result document = new Result();
        document.setId(object.get("id").getAsString());
        for (Map.Entry<String, JsonElement> member : object.entrySet()) {
            if (!member.getKey().equals("id")) {
                JsonArray items = member.getValue().isJsonArray() ? member.getValue().getAsJsonArray() : new JsonArray();
                if (!member.getValue().isJsonArray()) {
                    items.add(member.getValue());
                }
                List<Serializable> values = new ArrayList<>();
                for (JsonElement item : items) {
                    JsonPrimitive primitive = item.getAsJsonPrimitive();
                    values.add(!primitive.isNumber() ? primitive.getAsString()
                            : primitive.getAsString().contains(".") ? (Serializable) primitive.getAsDouble()
                            : (Serializable) primitive.getAsLong());
                }
                document.addField(new Field<>(member.getKey(), values.toArray(new Serializable[0])));
            }
        }
        return document;
    }
}
