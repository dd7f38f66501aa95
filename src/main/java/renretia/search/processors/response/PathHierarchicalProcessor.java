package renretia.search.processors.response;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.search.processors.AbstractNamedFacetProcessor;

/**
 * Allows you to display a branch on a path hierarchy, so you see the children rather than the whole
 * list
 *
 * {@property.open facetName}
 * Facets that need to be processed
 */

public class PathHierarchicalProcessor extends AbstractNamedFacetProcessor {

  private static final Logger logger = LoggerFactory.getLogger(PathHierarchicalProcessor.class);

  public static final String LEVEL_SEPARATOR = "levelSeparator";

  public PathHierarchicalProcessor() {
    // The Java literal "\\\\" is the regex \\, which matches one backslash. The value goes to
    // split(), so it is read as a regex.
    setParameterValue(LEVEL_SEPARATOR, "\\\\");
  }

  @Override
  public void processFacet(Facet f) {
    String separator = getParameterStringValue(LEVEL_SEPARATOR);
    // The copy collects only top-level filters. Children hang off their parent filters.
    Facet facet = f.copy();
    facet.getFilters().clear();
    facet.setParameterValue("type", "hierarchical");
    facet.setParameterValue("recursive", false);

    Map<String, FacetFilter> parents = new HashMap<>();
    // Sorting alphabetically puts "a" before "a\b", so a parent is in the map before its children.
    // This sorts the original facet's list in place.
    Collections.sort(f.getFilters(), FacetFilter.getAlphabeticalComparator());

    for (FacetFilter filter : f.getFilters()) {
      logger.trace("Processing filter {} from facet {}", filter.getValue(), facet.getField());

      filter = filter.copy();
      filter.getRelatedFilters().clear();
      // A display of "a\b\c" gives path [a, b, c], level 3, parent path "a\b" and name "c".
      String[] path = filter.getValue().getDisplay().split(separator);
      int level = path.length;

      if (level > 0) {
        // Get the path of the parent; if there is none, then it is blank because it is root level
        String parentPath = getParentPath(path, separator);

        // Get the name of the entity minus the parent ancestors
        String name = path[path.length - 1];

        // The current path is important for adding it to the hash lookup later on
        String currentPath = (parentPath.length() > 0) ? (parentPath + separator + name) : name;

        filter.getValue().setDisplay(name);

        if (level > 1) {
          if (parents.containsKey(parentPath)) {
            // Children are attached to the parent copy, which keeps its full path as map key even
            // though its display is now just its last segment.
            parents.get(parentPath).addRelatedFilter(filter);
          } else {
            logger.warn("Omitting filter {} since no parent filter was found for path {} - skipping",
                filter.getValue(), parentPath);
          }
        } else {
          logger.trace("Adding filter {} to facet {}", filter.getValue(), facet.getField());
          facet.addFilter(filter);
        }

        // Filters without a parent are still stored, so their own children can attach to them.
        parents.put(currentPath, filter);
      }
    }

    // Update the original facet and replace its filters with the hierarchical ones from the modified facet
    f.setParameterValue("type", "hierarchical");
    f.setParameterValue("recursive", false);
    // Filters that were omitted for lacking a parent are dropped from the original facet.
    f.setFilters(facet.getFilters());
  }

  /**
   * Joins every segment but the last with the separator string. A one-segment path gives "".
   */
  private static final String getParentPath(String[] path, String separator) {
    StringBuffer buf = new StringBuffer();

    for (int i = 0; i < (path.length - 1); i++) {
      if (buf.length() > 0) {
        buf.append(separator);
      }

      buf.append(path[i]);
    }

    return buf.toString();
  }
}
