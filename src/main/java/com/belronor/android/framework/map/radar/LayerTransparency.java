/*
 * Computes and applies the alpha of a composite layer's drawable. The constructor snapshots the
 * composite's sub-layer ids in map order, together with each sub-layer's settings, as parallel
 * arrays and averages their alpha into the composite's own. applyAlpha then gives each child
 * drawable its sub-layer's alpha, found through the composite's id index. It applies the composite
 * alpha on top, leaving archived sub-layers at their own alpha. The composite must have built its
 * layers before construction.
 */
package com.belronor.android.framework.map.radar;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.SparseArray;

import com.belronor.android.framework.map.util.MapLog;
import com.belronor.android.framework.map.util.TransparencyUnit;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Set;

class LayerTransparency extends LayerAppearance {

	private static final String logTag = "m";
	
	/**
	 * Index i belongs to layerIdArray[i]; both keep the composite map's key order.
	 */
	private final LayerAppearance[] transparencies;
	private final Set<String> layerIds;
	private final String[] layerIdArray;
	private final String[] idBuffer;
	private final DisplayIdMap layerIndex;
	
	LayerTransparency(CompositeLayer layer, TransparencyUnit sourceUnits) {
		super(sourceUnits, 0);
		
		LinkedHashMap<String, MapLayer> map = layer.getLayerMap();
		layerIndex = layer.getLayerIndex();
		layerIds = layer.getLayerIds();
		
		Set<String> ids = map.keySet();
		
		layerIdArray = ids.toArray(new String[ids.size()]);
		transparencies = new LayerAppearance[layerIdArray.length];
		idBuffer = new String[layerIdArray.length];
		for (int i = 0; i < layerIdArray.length; i++) {
			transparencies[i] = map.get(layerIdArray[i]).getSettings();
		}
		
		alpha = computeAverageAlpha();
	}

	private LayerDrawable applyToLayerDrawable(LayerDrawable layerDrawable, String[] orderedIds) {

		// If some sub-layers are listed in layerIds, 
		// the composite alpha is applied only to the other sub-layers
		if (layerIds != null && layerIds.size() > 0) {
			// Drawables are sorted by position: archived ids go to replaceable and the rest to
			// opaque, assuming drawable i belongs to orderedIds[i].
			SparseArray<Drawable> replaceable = new SparseArray<Drawable>();
			SparseArray<Drawable> opaque = new SparseArray<Drawable>();
			for (int i = 0; i < orderedIds.length; i++) {			
				if (layerIds.contains(orderedIds[i])) {
					replaceable.append(i, layerDrawable.getDrawable(i));
				} else {
					opaque.append(i, layerDrawable.getDrawable(i));
				}
			}
			
			Drawable[] opaqueArray = new Drawable[opaque.size()];
			for (int i =0; i < opaque.size(); i ++) {
				opaqueArray[i] = opaque.valueAt(i);
			}			
			
			// Setting alpha on a LayerDrawable passes it to its children, so this wrapper gives
			// only the non-archived drawables the composite alpha; the wrapper itself is then
			// dropped.
			LayerDrawable opaqueLayers = new LayerDrawable(opaqueArray);
			opaqueLayers.setAlpha(source.toAlpha(this.alpha));
			
			// Reassembles the drawables in their original order in a new LayerDrawable, which
			// replaces the one passed in.
			Drawable[] result = new Drawable[orderedIds.length];
			for (int i = 0; i < orderedIds.length; i++) {
				if (layerIds.contains(orderedIds[i])) {
					result[i] = replaceable.get(i);
				} else {
					result[i] = opaque.get(i);
				}		
			}
			layerDrawable = new LayerDrawable(result);
			
		} else {
			// Without archived sub-layers, the composite alpha goes to the whole drawable.
			layerDrawable.setAlpha(source.toAlpha(this.alpha));			
		}
		
		return layerDrawable;
	}	

	private void applyLayerAlpha(Drawable drawable, String orderedId) {
		// An id with no match is logged and leaves the drawable's alpha unchanged.
		int i = this.indexOfLayer(orderedId);		
		if (-1 != i) {		
			int subLayerAlpha = source.alphaIfMatches(
					transparencies[i].getAlpha(), transparencies[i].getSource());
			drawable.setAlpha(source.toAlpha(subLayerAlpha));
		} else {
			MapLog.error(logTag, "applyToDrawable :: failed to find transparency settings for layerID " + orderedId);
		}	
	}
	
	private void applyToChildren(LayerDrawable layerDrawable, String[] orderedIds) {
		// Setup alpha for each bitmap within composite drawable
		for (int i = 0; i < orderedIds.length; i++) {
			applyLayerAlpha(layerDrawable.getDrawable(i), orderedIds[i]);
		}
	}
	
	/**
	 * Averages the non-archived layers' alpha, e.g. 40 and 80 give 60; an undefined unit gives 0.
	 * With every layer archived, or no layers, the result is 0.
	 */
	private int computeAverageAlpha() {
		if (TransparencyUnit.UNDEFINED == this.source) {
			return 0;
		}
		
		int sum = 0;
		int count = 0;
		for (int i = 0; i < transparencies.length; i++) {
			if (layerIds != null && layerIds.contains(layerIdArray[i])) {
				continue;
			}
			LayerAppearance sub = transparencies[i];			
			sum += source.alphaIfMatches(sub.getAlpha(), sub.getSource());			
			count++;
		}
		// Math.max avoids dividing by zero, and integer division truncates, e.g. 40 and 81 give
		// 60.
		sum /= Math.max(count, 1);
		return sum;
	}
	
	/**
	 * Returns the index of the layer with the given id, or -1 if there is none.
	 */
	private int indexOfLayer(String id) {
		// Ids are first resolved through the composite's index, so the ids drawn may differ from
		// the map keys; an unresolved id gives -1.
		id = layerIndex.getAbsoluteLayerId(id);
		if (id != null) {
			for (int i = 0; i < layerIdArray.length; i++) {
				if (layerIdArray[i].equals(id)) {
					return i;
				}
			}
		}
		
		return -1;
	}

	@Override
	public Drawable applyAlpha(Drawable drawable, Set<String> orderedIds) {
		// idBuffer is reused between calls when the id count matches the layer count; otherwise
		// a new array of the exact size is allocated.
		String[] idArray = orderedIds.size() == idBuffer.length
				? orderedIds.toArray(idBuffer) : orderedIds.toArray(new String[orderedIds.size()]);
		// The composite alpha is applied after the per-child alpha, so it has the last word on
		// non-archived children.
		if (drawable instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			applyToChildren(layerDrawable, idArray);
			drawable = applyToLayerDrawable(layerDrawable, idArray);
		} else if (drawable instanceof BitmapDrawable) {
			// A single bitmap receives each listed id's alpha in turn, so the last id that
			// resolves decides its alpha.
			for (int i = 0; i < idArray.length; i++) {
				applyLayerAlpha(drawable, idArray[i]);
			}
		} else {
			MapLog.error(logTag, 
					"applyToDrawable :: unexpected drawable type; drawable = " + drawable);
			super.applyAlpha(drawable, orderedIds);
		}
		return drawable;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		LayerTransparency other = (LayerTransparency) obj;
		// Only the sub-layer settings are compared beyond the base fields; the ids and the index
		// are ignored.
		if (!Arrays.equals(transparencies, other.transparencies))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(transparencies);
		return result;
	}
}
