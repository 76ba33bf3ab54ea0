/*
 * Binds a Section to a tappable category header row in a RecyclerView list. setSection stores the
 * section, shows its title in upper case and picks one of two styles. A tap later uses the stored
 * section to decide where to navigate.
 */
package com.sydania.news.widget.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.App;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.model.config.Section;
import com.sydania.news.routing.AppRouteManager;
import com.sydania.news.ui.ColorUtils;
import com.sydania.news.ui.NewsItemUtils;
import com.sydania.news.widget.CustomTextView;

import app.resources.ResString;
import app.resources.ViewIds;
import org.apache.commons.lang3.StringUtils;

public final class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Set by setSection and read by onClick; it stays null until setSection has been called.
     */
    private Section section;

    public final CustomTextView categoryName;
    public ImageView arrowIcon;
    private final RelativeLayout root;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);

        Context context = App.getContext();
        itemView.setContentDescription(context.getResources().getString(ResString.frn_category_bar_view));

        root = itemView.findViewById(ViewIds.frn_layout_root);
        categoryName = itemView.findViewById(ViewIds.frn_text_category_name);
        categoryName.setContentDescription(context.getResources().getString(ResString.frn_category_name));

        arrowIcon = itemView.findViewById(ViewIds.frn_image_arrow);
        arrowIcon.setContentDescription(context.getResources().getString(ResString.frn_category_arrow_icon));
    }

    /**
     * Breaking-news look: the given colour fills the row, the name turns white and the arrow is
     * removed from layout.
     */
    public void applyBreakingNewsStyle(@ColorInt Integer backgroundColor) {
        root.setBackgroundColor(backgroundColor);
        categoryName.setTextColor(Color.WHITE);
        arrowIcon.setVisibility(View.GONE);
    }

    /**
     * Both styles set background, text colour and arrow visibility, so a recycled holder never
     * keeps values from the other style. A null colour falls back to NewsItemUtils.colorPrimary.
     */
    public void applyNormalStyle(@Nullable Integer foregroundColor) {
        root.setBackgroundColor(Color.WHITE);
        categoryName.setTextColor(foregroundColor == null ? NewsItemUtils.colorPrimary : foregroundColor);
        arrowIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Sections with a valid route go through the route manager. Every other case, including a
        // null section, opens SectionActivity, which needs the view's context to be an Activity.
        if (section != null && section.hasValidRoute()) {
            AppRouteManager.INSTANCE.navigate(v.getContext(), section.route, section);
        } else {
            Activity activity = (Activity) v.getContext();
            activity.startActivity(SectionActivity.newIntent(activity, section));
        }
    }

    /**
     * Expects a non-null section, since its title and breaking-news flag are read at once.
     */
    public void setSection(Section section) {
        this.section = section;
        String categoryNameText = StringUtils.upperCase(section.title);
        this.categoryName.setText(categoryNameText);
        if (!section.isBreakingNews()) {
            applyNormalStyle(section.highlightColor);
        } else {
            // Breaking sections without their own background use colorTamarillo. The chosen colour
            // is then passed through adjustColorBrightness with factor 0.8 before it is applied.
            Integer bgColor = section.backgroundColor == null ? NewsItemUtils.colorTamarillo : section.backgroundColor;
            Integer brighterContrastBgColor = ColorUtils.adjustColorBrightness(bgColor, 0.8f);
            applyBreakingNewsStyle(brighterContrastBgColor);
        }
    }
}
