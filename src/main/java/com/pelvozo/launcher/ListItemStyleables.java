package com.pelvozo.launcher;

/**
 * Names for the styleable arrays that custom views pass to obtainStyledAttributes. Each one is
 * the array aapt generates from a declare-styleable in res/values/attrs.xml, so it is sorted by
 * attr id and its indices are those listed there.
 */
public final class ListItemStyleables {

    private ListItemStyleables() {
    }

    public static final class ItemViewAttrs {

        private ItemViewAttrs() {
        }

        /** IconSingleListItemView: 0 itemLayout, 1 itemNumColumns. */
        public static final int[] itemViewAttrs = R.styleable.IconSingleListItemView;

        /** HolographicImageView and HolographicLinearLayout: 0 sourceImageViewId, 1 stateHotwordOn. */
        public static final int[] holographicView = R.styleable.HolographicImageView;

        /** DrawableStateProxyView: 0 sourceViewId. */
        public static final int[] drawableStateProxyView = R.styleable.DrawableStateProxyView;

        /** SearchRingView: 0 backColor (ring colour), 1 secondaryColor, 2 progressColor, 3 strokeWidth. */
        public static final int[] SearchRingView = R.styleable.SearchRingView;

        /**
         * CircularBar: 0 backColor, 1 secondaryColor, 2 progressColor, 3 strokeWidth, 4 textColor,
         * 5 textSize, 6 max, 7 showText, 8 style.
         */
        public static final int[] circularBar = R.styleable.CircularBar;

        /** RecommendAppView: 0 adUri, 1 icon, 2 region, 3 adTarget. */
        public static final int[] recommendAppView = R.styleable.RecommendAppView;
    }
}
