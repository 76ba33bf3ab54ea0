/*
 * Defines past and future as the two time directions, each with its own index arithmetic, start
 * index, tile-map collection, validity test and layer display name. PAST names a layer by its data
 * source description and FUTURE by its data source name, and DisplayIdMap and LayerIdSets obtain
 * their per-direction IDs this way.
 */
package com.belronor.android.framework.map.radar;

import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;
import com.belronor.android.framework.map.overlay.dataprovider.TileCellData;
import com.belronor.android.framework.map.overlay.dataprovider.TileMapsCollector;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;

import java.util.List;
import java.util.Map;

/**
 * Represents the set of time directions.
 */
public enum TimeDirection {

    /** Past data. */
    PAST {
        @Override
        public int computeIndex(int totalTime, int canonicalIndex, int maxSize) {
            // Counts back from the canonical index: canonicalIndex 10 with totalTime 3 gives 7.
            // maxSize is ignored, and the result goes negative when totalTime exceeds
            // canonicalIndex.
            return canonicalIndex - totalTime;
        }

        @Override
        public String getDisplayName(MapLayer layer) {
            // Null when the layer has no data source or provider.
            return layer.getDataSourceDescription();
        }

        @Override
        public Map<String, List<ITileMap>> getTileMaps(Map<ITilesDataProvider, TileCellData> cells,
                                                       TileMapsCollector toDisplay) {
            return toDisplay.collectPast(cells);
        }

        @Override
        public int getStartIndex(int size) {
            // Returns size itself, so 5 items start at index 5, while FUTURE starts at 0.
            return size;
        }

        /** @return true always */
        @Override
        public boolean isValid(MapLayer mod, RadarController radarController) {
            return true;
        };
    },

    /** Forecast data. */
    FUTURE {

        /** Counts from the end of the range. */
        @Override
        public int computeIndex(int totalTime, int canonicalIndex, int maxSize) {
            // Example: maxSize 10 and totalTime 3 give 6; canonicalIndex is ignored.
            return maxSize - totalTime - 1;
        }

        @Override
        public String getDisplayName(MapLayer layer) {
            // Null when the layer has no data source or provider.
            return layer.getDataSourceName();
        }

        @Override
        public Map<String, List<ITileMap>> getTileMaps(Map<ITilesDataProvider, TileCellData> cells,
                                                       TileMapsCollector toDisplay) {
            return toDisplay.collectFuture(cells);
        }

        @Override
        public int getStartIndex(int size) {
            return 0;
        }

        /** @return true if the layer's data source is available and the controller is flagged */
        @Override
        public boolean isValid(MapLayer mod, RadarController radarController) {
            boolean ret;

            // A null layer or controller counts as invalid instead of throwing.
            if (mod == null || radarController == null) {
                ret = false;
            } else {
                boolean enabled = mod.isDataSourceAvailable();

                ret = enabled && radarController.isFlagged();
            }

            return ret;
        };
    };

    public abstract int computeIndex(int totalTime, int canonicalIndex, int maxTime);

    public abstract Map<String, List<ITileMap>> getTileMaps(Map<ITilesDataProvider, TileCellData> cells, TileMapsCollector toDisplay);

    public abstract int getStartIndex(int size);

    public abstract String getDisplayName(MapLayer canonicalLayer);

    public abstract boolean isValid(MapLayer canonicalLayer, RadarController radarController);
}
