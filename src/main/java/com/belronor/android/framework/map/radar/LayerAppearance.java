/*
 * Pairs a transparency unit with a raw value, and sets the alpha that the unit derives from that
 * value on a Drawable; equality and hashing use both fields.
 */
package com.belronor.android.framework.map.radar;

import android.graphics.drawable.Drawable;

import com.belronor.android.framework.map.util.TransparencyUnit;

import java.util.Set;

/**
 * Transparency settings of a layer.
 */
public class LayerAppearance {

    TransparencyUnit source;

    /** Value converted to an alpha by the source unit. */
    int alpha;

    public LayerAppearance() {
    }

    public LayerAppearance(TransparencyUnit source, int alpha) {
        this.source = source;
        this.alpha = alpha;
    }

    /**
     * Changes and returns the same Drawable. Requires a source unit: after the no-argument
     * constructor source is null, and the call throws NullPointerException.
     */
    public Drawable applyAlpha(Drawable d, Set<String> cellMapInLegend) {
        d.setAlpha(source.toAlpha(alpha));

        return d;
    }

    public TransparencyUnit getSource() {
        return source;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * alpha feeds hashCode, so changing it on an instance held in a hash set or used as a map key
     * leaves it under the wrong hash.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        LayerAppearance other = (LayerAppearance) obj;

        if (source != other.source)
            return false;
        if (alpha != other.alpha)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((source == null) ? 0 : source.hashCode());
        result = prime * result + alpha;
        return result;
    }

}
