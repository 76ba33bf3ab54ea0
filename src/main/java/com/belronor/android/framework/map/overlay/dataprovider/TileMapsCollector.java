package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;

import java.util.List;
import java.util.Map;

/**
 * Picks, from the providers' frames, the tile maps to show for past or for future time, by layer
 * id.
 */
public interface TileMapsCollector {

    /**
     * The keys are layer ids, and each list holds that layer's tile maps for past time.
     */
    Map<String, List<ITileMap>> collectPast(Map<ITilesDataProvider, TileCellData> cells);

    /**
     * The keys are layer ids, and each list holds that layer's tile maps for future time.
     */
    Map<String, List<ITileMap>> collectFuture(Map<ITilesDataProvider, TileCellData> cells);
}
