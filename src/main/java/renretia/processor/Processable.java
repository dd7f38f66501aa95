package renretia.processor;

/**
 * A tag whose payload nested processor tags work on.
 */
public interface Processable {

    Object getPayload();

    /**
     * Nested tags may replace the payload; the outer tag reads it back afterwards.
     */
    void setPayload(Object payload);
}
