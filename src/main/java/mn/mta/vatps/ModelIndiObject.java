/*
 * Five constants each pair a string resource for a title with a layout resource; four share one
 * title resource and three share one layout, so neither value identifies a constant.
 */
package mn.mta.vatps;

public enum ModelIndiObject {

	RED(R.string.red, R.layout.faq),
	BLUE(R.string.blue, R.layout.loginpage),
	GREEN(R.string.blue, R.layout.imgr),
	BLACK(R.string.blue, R.layout.imgr),
	BROWN(R.string.blue, R.layout.imgr);


    private int mTitleResId;
    private int mLayoutResId;

    ModelIndiObject(int titleResId, int layoutResId) {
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
