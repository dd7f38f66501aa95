package renretia.processor;

import java.util.List;

import renretia.model.Content;

/**
 * A processor that changes content before a platform stores it.
 */
public abstract class ContentProcessor extends AbstractProcessor<List<Content>> {
}
