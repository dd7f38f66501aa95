/*
 * Hands each named facet of the current response to ParallelFilterUtils, together with a platform
 * and an injected query factory.
 */
package renretia.search.processors.response;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.platform.Platform;
import renretia.search.QueryFactory;
import renretia.search.processors.AbstractNamedFacetProcessor;
import renretia.util.ParallelFilterUtils;

public class ParallelFilterProcessor extends AbstractNamedFacetProcessor {

  private static final Logger logger = LoggerFactory.getLogger(ParallelFilterProcessor.class);

  private Platform platform;

  @Inject
  private QueryFactory queryFactory;

  @Override
  public void init() {
    // The platform comes from the platform parameter and is cast, so that parameter must hold a
    // Platform object rather than a string.
    platform = (Platform) getParameterValue("platform");
  }

  @Override
  public void processFacet(Facet facet) {
    ParallelFilterUtils.process(platform, queryFactory, this.getResponse(), facet);
  }
}
