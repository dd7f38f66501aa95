package renretia.util;

import renretia.model.Query;
import renretia.search.QueryFactory;

/**
 * Makes queries by copying them.
 */
public class QueryFactoryImpl implements QueryFactory {

    private final Encoder encoder;

    public QueryFactoryImpl() {
        this(new JavaEncoder());
    }

    /**
     * @param encoder the encoder for query text taken from requests
     */
    public QueryFactoryImpl(Encoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public Query clone(Query query) {
        // Relies on Query's copy constructor copying filters, sorts and parameters, as clone
        // promises.
        return new Query(query);
    }
}
