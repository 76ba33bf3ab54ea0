/*
 * Wraps a GeoCategory as an OverlayCategoryKey whose equality and hash code follow the wrapped
 * category, so keys for equal categories match in hash-based collections. Equality and hashing
 * still work after clear() drops the category, while getName and toString read through to it.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.geodata.GeoCategory;

class CategoryKey implements OverlayCategoryKey {
    private GeoCategory category;

    CategoryKey(GeoCategory geoCategory) {
        this.category = geoCategory;
    }

    public String getName() {
        return this.category.getName();
    }

    /**
     * Drops the category; afterwards the key equals only other cleared keys and hashCode gives 31.
     */
    void clear() {
        this.category = null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (CategoryKey.class != obj.getClass()) {
            return false;
        }
        GeoCategory geoCategory = this.category;
        GeoCategory otherCategory = ((CategoryKey) obj).category;
        if (geoCategory == null) {
            if (otherCategory != null) {
                return false;
            }
        } else if (!geoCategory.equals(otherCategory)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        GeoCategory geoCategory = this.category;
        return 31 + (geoCategory == null ? 0 : geoCategory.hashCode());
    }

    @Override
    public String toString() {
        return getName();
    }
}
