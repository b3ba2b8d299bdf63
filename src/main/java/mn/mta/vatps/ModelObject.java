/*
 * Pairs each of the two constants with a title string resource and a layout resource, which the
 * getters return unchanged.
 */
package mn.mta.vatps;

public enum ModelObject {

    RED(R.string.red, R.layout.tax_talarhal),
    BLUE(R.string.blue, R.layout.tax_barimt);


    /**
     * Only the constructor assigns these ids, so each constant keeps its pair.
     */
    private int mTitleResId;
    private int mLayoutResId;

    ModelObject(int titleResId, int layoutResId) {
        mTitleResId = titleResId;
        mLayoutResId = layoutResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }
}
