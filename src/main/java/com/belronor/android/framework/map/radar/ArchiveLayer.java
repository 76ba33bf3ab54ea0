package com.belronor.android.framework.map.radar;

/**
 * Represents an archive layer.
 */
public class ArchiveLayer extends MapLayer {
    /**
     * The only shown override that reports archived, which places these layers in
     * LayerIdSets.getArchivedIds rather than getLiveIds.
     */
    @Override
    public boolean isArchived() {
        return true;
    }
}
